package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;

/**
 * The storage of an object of a relational model (a table, a view, a column, an index). It has
 * the object's ID and name; one made from an ID only finds its object in the design when first
 * asked for it.
 */
public class RelationalObjectProxy extends StorageObject {

	private DesignObject object;

	private Design base;

	private RelationalObjectProxySet proxySet;

	public RelationalObjectProxy(DesignObject object, StorageDesign storageDesign) {
		super(storageDesign);
		this.object = object;
		setObjectID(object.getObjectID());
		if (storageDesign != null) {
			// Only this constructor registers the proxy with the storage design; one made from an
			// ID is registered when a proxy set adds it.
			storageDesign.registerModelIDObject(this);
		}
	}

	/**
	 * A proxy whose object is loaded later from the design, by its ID.
	 */
	public RelationalObjectProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(storageDesign);
		this.base = base;
		setObjectID(id);
		// The long name is kept on the proxy and answered by getName and getLongName until the
		// object is loaded.
		super.setName(longName);
	}

	/**
	 * @return the relational object whose storage this is
	 */
	public DesignObject getObject() {
		if (object == null) {
			loadDesignObject();
		}
		return object;
	}

	public boolean isLoaded() {
		return object != null;
	}

	/**
	 * Finds the object of the proxy's ID in the design.
	 */
	public void loadDesignObject() {
		// The base given at construction wins over the storage design's design; with no design or
		// an unknown ID the proxy stays unloaded, and the next getObject call tries again.
		Design design = base != null ? base : getDesign();
		if (object == null && design != null) {
			object = design.getDesignObject(getObjectID());
		}
	}

	@Override
	public String getName() {
		// These getters never load the object; before loading they answer from the proxy's own
		// fields.
		return object != null ? object.getName() : super.getName();
	}

	/**
	 * @return the long name of the proxy's object (with its schema, as {@code HR.EMP})
	 */
	@Override
	public String getLongName() {
		return object != null ? object.getLongName() : super.getLongName();
	}

	@Override
	public String getGeneratorID() {
		return object != null ? object.getObjectID() : super.getGeneratorID();
	}

	public RelationalObjectProxySet getProxySet() {
		return proxySet;
	}

	public void setProxySet(RelationalObjectProxySet proxySet) {
		this.proxySet = proxySet;
	}

	@Override
	public String getObjectTypeName() {
		DesignObject o = getObject();
		return o != null ? o.getClass().getSimpleName() : super.getObjectTypeName();
	}

	/**
	 * @return the name of the user that implements the schema of the proxy's object, "" for none
	 */
	@Override
	public String getOwnerName() {
		// getObject here may load the object from the design.
		DesignObject o = getObject();
		if (o instanceof ContainerObject && ((ContainerObject) o).getSchemaObject() != null && getStorageDesign() != null) {
			return getStorageDesign().getSchemaImplementationNane(((ContainerObject) o).getSchemaObject());
		}
		return super.getOwnerName();
	}
}
