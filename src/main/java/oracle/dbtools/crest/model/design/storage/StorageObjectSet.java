package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObjectSet;

/**
 * The storage objects of one kind of a storage design, which makes new ones.
 */
public abstract class StorageObjectSet extends ModelObjectSet {

	private StorageDesign storageDesign;

	protected StorageObjectSet() {
	}

	protected StorageObjectSet(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}

	/**
	 * @return a new object of the set's kind with that ID, in the set
	 */
	public abstract ModelIDObject createElement(String id);

	/**
	 * @return whether new objects of the set's kind may be made
	 */
	public boolean canCreateElement() {
		return true;
	}

	@Override
	public String getDefaultNamePrefix() {
		Object[] prototype = getProtoTypeArray();
		// The element type of the prototype array names the kind; for example, an empty
		// StorageObject[] gives "StorageObject".
		return prototype.getClass().getComponentType().getSimpleName();
	}

	/**
	 * @return the object of the set with that ID, null for none
	 */
	public ModelIDObject getById(String id) {
		return getObjectByID(id);
	}

	/**
	 * @return the object of that name (ignoring case) whose owner has that name, null for none
	 */
	public StorageObject getByOwnerAndName(String owner, String name) {
		for (Object element : elements) {
			StorageObject object = (StorageObject) element;
			// A null owner or name matches nothing; both comparisons ignore case.
			if (name != null && name.equalsIgnoreCase(object.getName()) && owner != null
					&& owner.equalsIgnoreCase(object.getOwnerName())) {
				// The first match in the set's order is returned.
				return object;
			}
		}
		return null;
	}

	/**
	 * @return as {@link #getByOwnerAndName(String, String)}: the owner is the user of the schema
	 */
	public StorageObject getByUserSchemaAndName(String user, String name) {
		return getByOwnerAndName(user, name);
	}
}
