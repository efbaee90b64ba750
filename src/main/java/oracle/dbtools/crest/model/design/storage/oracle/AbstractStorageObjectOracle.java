package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;

/**
 * A physical object of its own in a storage design of the maker's database (a sequence, a
 * synonym, a materialized view, ...).
 */
public abstract class AbstractStorageObjectOracle extends StorageObject {

	protected AbstractStorageObjectOracle() {
	}

	protected AbstractStorageObjectOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * @return the prefix of the names made for new objects of the kind
	 */
	public String getIDPrefix() {
		// By default the prefix equals the type name. Subclasses may override it, as
		// BitmapJoinIndexOracle does with "BJI".
		return getObjectTypeName();
	}

	/**
	 * @return the name of the object's user, for an object that belongs to one
	 */
	@Override
	public String getOwnerName() {
		// An owned object with no user set falls back to the base rule.
		if (this instanceof OwnedObjectOracle && ((OwnedObjectOracle) this).getUser() != null) {
			return ((OwnedObjectOracle) this).getUser().getName();
		}
		return super.getOwnerName();
	}

	/**
	 * @return the list (items separated by ", ") with the item added at its end, unless it is
	 *         there already or empty
	 */
	protected static String addItem(String list, String item) {
		if (item == null || item.trim().isEmpty()) {
			return list;
		}
		if (list == null || list.isEmpty()) {
			return item.trim();
		}
		// Items are compared trimmed and ignoring case. For example, adding "b" to "a, B" returns
		// "a, B" unchanged, and adding " c " gives "a, B, c".
		for (String present : list.split(",")) { //$NON-NLS-1$
			if (present.trim().equalsIgnoreCase(item.trim())) {
				return list;
			}
		}
		return list + ", " + item.trim(); //$NON-NLS-1$
	}
}
