package oracle.dbtools.crest.model.design.compare.ddl.oracle;
public class CSSBArcConstraintOracle extends AbstractCSSBOraclev9i {
}
