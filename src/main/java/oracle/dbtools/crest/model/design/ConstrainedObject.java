package oracle.dbtools.crest.model.design;

/**
 * A design object that carries value constraints (a check, a list of values, ranges).
 */
public interface ConstrainedObject {
}
