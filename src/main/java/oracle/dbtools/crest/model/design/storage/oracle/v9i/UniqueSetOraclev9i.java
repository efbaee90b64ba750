package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The proxies of the unique keys of a storage design of release 9i and later.
 */
public class UniqueSetOraclev9i extends RelationalObjectProxySet {

	public UniqueSetOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	protected RelationalObjectProxy createProxy(DesignObject object) {
		// Delegates to the storage design, so a key gets whatever proxy that design keeps or makes
		// for it, not one built here.
		return getStorageDesign().getOrCreateProxy(object);
	}

	@Override
	protected Object[] getElementsPrototype() {
		// Holds no elements. It only carries the element type for typed arrays.
		return new UniqueOraclev9i[0];
	}
}
