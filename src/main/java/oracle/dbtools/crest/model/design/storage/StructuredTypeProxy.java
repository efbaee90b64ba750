package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;

/**
 * The storage of a structured type of the data types model in a storage design: the type is created in
 * the schema of its owner, and is known by the owner's name and its own.
 */
public class StructuredTypeProxy extends RelationalObjectProxy {

	/**
	 * Null until setOwner is called, since neither constructor sets it. Until then, getLongName
	 * gives the type's own name.
	 */
	private ModelObject owner;

	public StructuredTypeProxy(StructuredType type, StorageDesign storageDesign) {
		super(type, storageDesign);
	}

	public StructuredTypeProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public StructuredType getStructuredType() {
		// The cast throws ClassCastException if the wrapped object is not a StructuredType.
		return (StructuredType) getObject();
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
		return owner == null ? getName() : owner.getName() + '.' + getName();
	}

	@Override
	public String getOwnerName() {
		// Without an owner this uses the base class's owner name, while getLongName then drops the
		// prefix.
		return owner == null ? super.getOwnerName() : owner.getName();
	}
}
