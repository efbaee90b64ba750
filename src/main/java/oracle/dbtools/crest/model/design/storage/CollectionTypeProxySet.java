package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The proxies of the collection types of a storage design.
 */
public class CollectionTypeProxySet extends RelationalObjectProxySet {

	public CollectionTypeProxySet(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	protected RelationalObjectProxy createProxy(DesignObject object) {
		return getStorageDesign().getOrCreateProxy(object);
	}

	/**
	 * @return the proxy of the type of that name owned by that user (names compared ignoring
	 *         case), null for none
	 */
	public CollectionTypeProxy getByOwnerAndName(String owner, String name) {
		for (Iterator it = iterator(); it.hasNext();) {
			CollectionTypeProxy proxy = (CollectionTypeProxy) it.next();
			// A proxy with no owner never matches. A null owner argument matches nothing, because
			// equalsIgnoreCase(null) is false. The name argument must not be null.
			if (proxy.getOwner() != null && proxy.getOwner().getName().equalsIgnoreCase(owner)
					&& name.equalsIgnoreCase(proxy.getName())) {
				return proxy;
			}
		}
		return null;
	}

	@Override
	protected Object[] getElementsPrototype() {
		// Gives arrays from this set the CollectionTypeProxy element type.
		return new CollectionTypeProxy[0];
	}
}
