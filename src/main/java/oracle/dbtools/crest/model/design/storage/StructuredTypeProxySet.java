package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The proxies of the structured types of a storage design.
 */
public class StructuredTypeProxySet extends RelationalObjectProxySet {

	public StructuredTypeProxySet(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	protected RelationalObjectProxy createProxy(DesignObject object) {
		// The proxy comes from the design rather than being built by this set.
		return getStorageDesign().getOrCreateProxy(object);
	}

	/**
	 * @return the proxy of the type of that name owned by that user (names compared ignoring
	 *         case), null for none
	 */
	public StructuredTypeProxy getBySchemaAndName(String schema, String name) {
		for (Iterator it = iterator(); it.hasNext();) {
			StructuredTypeProxy proxy = (StructuredTypeProxy) it.next();
			// Types without an owner never match. A null schema matches nothing, while a null name
			// throws once an owner's name matches.
			if (proxy.getOwner() != null && proxy.getOwner().getName().equalsIgnoreCase(schema)
					&& name.equalsIgnoreCase(proxy.getName())) {
				return proxy;
			}
		}
		return null;
	}

	@Override
	protected Object[] getElementsPrototype() {
		return new StructuredTypeProxy[0];
	}
}
