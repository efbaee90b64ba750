package oracle.dbtools.crest.model.design.compare;
public class CompareModelToModel {
}
