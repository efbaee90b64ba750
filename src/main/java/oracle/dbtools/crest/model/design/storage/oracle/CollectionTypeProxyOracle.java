/*
 * Gives collection types a storage proxy class for the maker's database. Both constructors only
 * pass their arguments to CollectionTypeProxy, either wrapping an existing collection type or
 * building from a design, an ID and a long name.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.storage.CollectionTypeProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage of a collection type in the maker's database.
 */
public class CollectionTypeProxyOracle extends CollectionTypeProxy {

	public CollectionTypeProxyOracle(CollectionType object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public CollectionTypeProxyOracle(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
