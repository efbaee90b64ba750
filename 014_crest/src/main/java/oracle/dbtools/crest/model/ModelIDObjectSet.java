package oracle.dbtools.crest.model;

/**
 * A set of model objects that have identities.
 */
public abstract class ModelIDObjectSet extends ModelObjectSet {
}
