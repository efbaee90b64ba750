package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The storage of a relational object that holds columns (a table, a view): the proxies of its
 * columns are found in the storage design under their IDs.
 */
public class RelationalContainerProxy extends RelationalObjectProxy {

	public RelationalContainerProxy(DesignObject object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public RelationalContainerProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	/**
	 * @return the proxies of the object's columns, in their order; a column without one is left
	 *         out
	 */
	public ColumnProxy[] getColumnProxies() {
		List<ColumnProxy> list = new ArrayList<ColumnProxy>();
		// An object that holds no elements gives an empty array; getObject may load the object
		// from the design first.
		if (getObject() instanceof ContainerObject) {
			for (ContainedObject element : ((ContainerObject) getObject()).getElements()) {
				ColumnProxy cp = getColumnProxy(element.getObjectID());
				if (cp != null) {
					list.add(cp);
				}
			}
		}
		return list.toArray(new ColumnProxy[list.size()]);
	}

	/**
	 * @return the proxy of the column with that ID, null for none
	 */
	public ColumnProxy getColumnProxy(String id) {
		// Without a storage design no column has a proxy; getStorageObject can make a column's
		// proxy on this first request.
		Object proxy = getStorageDesign() == null ? null : getStorageDesign().getStorageObject(id);
		return proxy instanceof ColumnProxy ? (ColumnProxy) proxy : null;
	}
}
