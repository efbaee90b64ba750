package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.NameValidator;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;

/**
 * An object of a storage design (the physical properties of a model object, or a physical object
 * of its own), whose listeners are told of its changes.
 */
public abstract class StorageObject extends ModelIDObject implements RepositoryObject {

	private StorageDesign storageDesign;

	private final List<StorageObjectListener> listeners = new ArrayList<StorageObjectListener>();

	/** The synonyms that refer to the object. */
	private final List<StorageObject> synonyms = new ArrayList<StorageObject>();

	private boolean dirty = false;

	private boolean nameHasQuotes = false;

	private boolean rawObject = false;

	private RepositoryObject pacElement;

	protected StorageObject() {
	}

	protected StorageObject(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	public StorageDesign getStorageDesign() {
		return storageDesign;
	}

	public void setStorageDesign(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	@Override
	public Design getDesign() {
		// Null while the object has no storage design, as after the no-argument constructor.
		return storageDesign == null ? null : storageDesign.getDesign();
	}

	/**
	 * @return the name of the kind of object, as DDL names it
	 */
	public String getObjectTypeName() {
		return getClass().getSimpleName();
	}

	public void addObjectListener(StorageObjectListener listener) {
		// A listener is held once, compared by equals, so it is told of each change only once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeObjectListener(StorageObjectListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners of a change of the object.
	 */
	public void fireChange(ObjectChangeEvent event) {
		// Every listener sees this object as the event's affected object.
		event.setAffected(this);
		// Iterates a copy so a listener may add or remove listeners during the call without a
		// ConcurrentModificationException.
		for (StorageObjectListener listener : new ArrayList<StorageObjectListener>(listeners)) {
			listener.changed(this, event);
		}
	}

	/**
	 * Takes the object out of its storage design.
	 */
	public void remove() {
		if (storageDesign != null) {
			// An object of no storage design has nothing to unregister, so this does nothing then.
			storageDesign.unregisterModelIDObject(this);
		}
	}

	/**
	 * Takes the object out of its storage design; {@code force} takes it out even when other
	 * objects refer to it.
	 */
	public void remove(boolean force) {
		// The flag is ignored here: this always does the same as remove().
		remove();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return whether the name was given in quotes (its case kept)
	 */
	public boolean getNameHasQuotes() {
		return nameHasQuotes;
	}

	public void setNameHasQuotes(boolean nameHasQuotes) {
		this.nameHasQuotes = nameHasQuotes;
	}

	/**
	 * @return the set of the storage design that holds the object, null for none
	 */
	public ModelObjectSet getObjectSet() {
		// Null both when there is no parent and when the parent is not a set.
		return getParent() instanceof ModelObjectSet ? (ModelObjectSet) getParent() : null;
	}

	/**
	 * @return whether the object was read from the database and is not yet fully made
	 */
	public boolean isRawObject() {
		return rawObject;
	}

	public void setRawObject(boolean rawObject) {
		this.rawObject = rawObject;
	}

	/**
	 * @return the storage design as one of the maker's database, null for another
	 */
	public StorageDesignOracle getStorageDesignOracle() {
		// Null for no design as well as for a design that is not a StorageDesignOracle.
		return storageDesign instanceof StorageDesignOracle
				? (StorageDesignOracle) storageDesign : null;
	}

	/**
	 * Marks the object changed after one of its properties changed.
	 */
	public void fireDataFieldChange() {
		// Only marks the object dirty; no listener is told.
		setDirty(true);
	}

	/**
	 * @return whether the name may be given to the object: another object of its set may not have
	 *         it
	 */
	public boolean allowName(String name, boolean isLongName) {
		// Every name is accepted here, of either kind.
		return true;
	}

	/**
	 * @return the longest name the object's database takes
	 */
	public int getMaxNameLength() {
		// Without a storage design the default limit StorageDesign.MAX_NAME_LENGTH applies.
		return storageDesign == null ? StorageDesign.MAX_NAME_LENGTH : storageDesign.getMaxNameLength();
	}

	/**
	 * @return the child at that position in a tree of the model
	 */
	public Object getChildPlain(int index) {
		return getChild(index);
	}

	/**
	 * @return the position of the child in a tree of the model, -1 when it is not one
	 */
	public int getIndexForChild(Object child) {
		// Null and anything not a ModelObject give -1 without a lookup.
		return child instanceof ModelObject ? getIndexForChild((ModelObject) child) : -1;
	}

	/**
	 * Forgets the object's children.
	 */
	public void clearChildren() {
	}

	/**
	 * @return whether the object holds data (a table, a view), not code or a structure
	 */
	public boolean isDataObject() {
		return false;
	}

	/**
	 * Copies the object into another storage design; an object of no design of its own has
	 * nothing to copy.
	 */
	public void copy(StorageDesign targetDesign) {
	}

	/**
	 * Shows the object's properties for a new object: nothing is shown, the program has no window.
	 */
	public void showPropertyDialogOnNew() {
	}

	/**
	 * Records a synonym that refers to the object.
	 */
	public void addSynonym(StorageObject synonym) {
		// A synonym is recorded once, compared by equals.
		if (!synonyms.contains(synonym)) {
			synonyms.add(synonym);
		}
	}

	public void removeSynonym(StorageObject synonym) {
		synonyms.remove(synonym);
	}

	/**
	 * @return the object that this one is kept with in a repository (its table, its cluster),
	 *         null for none
	 */
	public RepositoryObject getPAC_Element() {
		return pacElement;
	}

	public void setPAC_Element(RepositoryObject element) {
		this.pacElement = element;
	}

	/**
	 * @return the name of the user (schema) that owns the object, "" for none
	 */
	public String getOwnerName() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return the longest name of a constraint the object's database takes
	 */
	public int getMaxConstraintNameLength() {
		return getMaxNameLength();
	}

	/**
	 * @return the object's name for DDL: with its schema when the design's settings ask for it
	 */
	public String getLongNameDDL() {
		// Without a storage design the plain name is used, with no schema.
		return storageDesign == null ? getName() : storageDesign.getFormatedLongNameDDL(this);
	}

	/**
	 * @return the name, in quotes when asked, when it was given in quotes or when it is no valid
	 *         plain name
	 */
	public String getFormatedName(NameValidator validator, boolean quoted) {
		String name = getName();
		// Any one condition quotes the name: a name first given in quotes stays quoted even when
		// quoted is false, and a name the validator rejects is always quoted.
		if (quoted || getNameHasQuotes() || !validator.isValidName(name)) {
			return '"' + name + '"';
		}
		return name;
	}
}
