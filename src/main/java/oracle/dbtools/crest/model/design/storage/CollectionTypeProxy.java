package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;

/**
 * The storage of a collection type of the data types model in a storage design: the type is created in
 * the schema of its owner, and is known by the owner's name and its own.
 */
public class CollectionTypeProxy extends RelationalObjectProxy {

	/**
	 * Stays null until setOwner is called. Both the long name and the owner name depend on it.
	 */
	private ModelObject owner;

	public CollectionTypeProxy(CollectionType type, StorageDesign storageDesign) {
		super(type, storageDesign);
	}

	public CollectionTypeProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public CollectionType getCollectionType() {
		return (CollectionType) getObject();
	}

	/**
	 * @return the user (schema) that owns the type, null for none
	 */
	public ModelObject getOwner() {
		return owner;
	}

	public void setOwner(ModelObject owner) {
		this.owner = owner;
	}

	/**
	 * @return the owner's name, a dot and the type's name; the type's name alone without an owner
	 */
	@Override
	public String getLongName() {
		// For example, owner "HR" and type "PHONES" give "HR.PHONES".
		return owner == null ? getName() : owner.getName() + '.' + getName();
	}

	@Override
	public String getOwnerName() {
		// Without an owner, this falls back to the owner name that the superclass works out.
		return owner == null ? super.getOwnerName() : owner.getName();
	}
}
