package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelObjectSet;

/**
 * The storage designs of a relational model.
 */
public class StorageDesignSet extends ModelObjectSet {

	@Override
	public Object[] getProtoTypeArray() {
		return StorageDesign.PROTOTYPE_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		// Default names of new storage designs start with this prefix.
		return "Physical Model"; //$NON-NLS-1$
	}
}
