package oracle.dbtools.crest.model.design.storage;

/**
 * A set of the objects of a storage design.
 */
public interface StorageSet {
}
