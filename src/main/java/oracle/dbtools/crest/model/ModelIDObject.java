package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.metadata.ID_ObjectPropertyTranslator;
import oracle.dbtools.crest.util.GUID;

/**
 * A model object with an identity (its object ID), a comment and the comment kept in the
 * database. Removing it tells those that listen to its changes.
 */
public abstract class ModelIDObject extends ModelObject implements ID_ObjectPropertyTranslator {

	/**
	 * Each instance starts with a fresh GUID. setObjectID can replace it, but never with null or
	 * an empty string.
	 */
	protected String id = new GUID().toString();

	/**
	 * Both comments start empty, and their setters turn null into empty, so their getters never
	 * return null.
	 */
	private String comment = "";

	private String commentInRDBMS = "";

	private String generatorID;

	private boolean isBeingRemoved;

	private boolean removed;

	/**
	 * New objects are generated and merged by default.
	 */
	private boolean markedGenerate = true;

	private boolean shouldMerge = true;

	private boolean loadedCompletely;

	private boolean readOnly;

	private String ownerDesignName;

	public String getObjectID() {
		return id;
	}

	/**
	 * A null or empty ID is ignored.
	 */
	public void setObjectID(String id) {
		if (id != null && !id.isEmpty()) {
			this.id = id;
		}
	}

	/**
	 * Gives the object a new identity.
	 */
	protected void createGlobalID() {
		id = new GUID().toString();
	}

	/**
	 * @return the name of the kind of object, e.g. Table
	 */
	public String getObjectTypeName() {
		// E.g. an instance of a subclass named Table gives Table, so renaming a class changes this
		// value.
		return getClass().getSimpleName();
	}

	/**
	 * @return what the names the design gives objects of this kind start with
	 */
	public String getIDPrefix() {
		return getObjectTypeName();
	}

	/**
	 * Shows the object's properties for editing; the library has no dialogs.
	 */
	public void showPropertyDialog() {
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * @return the name of the design the object belongs to when it is shared (a standard logical
	 *         type belongs to the system), null when not told
	 */
	public String getOwnerDesignName() {
		return ownerDesignName;
	}

	public void setOwnerDesignName(String name) {
		ownerDesignName = name;
	}

	/**
	 * @param tag the name of the property that refers to an object
	 * @return the design object with that ID, null for none
	 */
	public Object translateIdToObject(String tag, String id) {
		// Null when the object has no design. The tag is not used.
		return getDesign() == null ? null : getDesign().getDesignObject(id);
	}

	/**
	 * @return the object's ID when it is a model object, else its text
	 */
	public String translateObjectToID(String tag, Object object) {
		// Null maps to null. A non-model value, such as a String, comes back through toString.
		if (object == null) {
			return null;
		}
		return object instanceof ModelIDObject ? ((ModelIDObject) object).getObjectID() : object.toString();
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public void setCommentInRDBMS(String comment) {
		this.commentInRDBMS = comment == null ? "" : comment;
	}

	/**
	 * @return the ID of the object that this one was generated from (a table from an entity), null
	 *         for none
	 */
	public String getGeneratorID() {
		return generatorID;
	}

	public void setGeneratorID(String generatorID) {
		this.generatorID = generatorID;
	}

	/**
	 * Tells those that listen to the object's changes of the change; a plain model object has
	 * none.
	 */
	protected void fireChange(ObjectChangeEvent event) {
	}

	/**
	 * Removes the object: its listeners are told ({@link ObjectChangeEvent#OBJECT_REMOVED}, the
	 * object as the affected one), once, however often it is called while the removal runs.
	 */
	public void remove() {
		// The flag stops re-entry, so a listener that calls remove() during fireChange does
		// nothing. OBJECT_REMOVED is a shared static event, which is why its affected object is
		// cleared after firing.
		if (!isBeingRemoved) {
			setIsBeingRemoved(true);
			ObjectChangeEvent event = ObjectChangeEvent.OBJECT_REMOVED;
			event.setAffected(this);
			fireChange(event);
			event.setAffected(null);
			setIsBeingRemoved(false);
			// Set only after the listeners have run, so isRemoved() is still false during
			// fireChange.
			removed = true;
		}
	}

	protected void setIsBeingRemoved(boolean value) {
		isBeingRemoved = value;
	}

	/**
	 * @return whether the object's removal is running
	 */
	public boolean getIsBeingRemoved() {
		return isBeingRemoved;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	/**
	 * @return whether the DDL holds the object
	 */
	public boolean isMarkedGenerate() {
		return markedGenerate;
	}

	public void setMarkedGenerate(boolean markedGenerate) {
		this.markedGenerate = markedGenerate;
	}

	/**
	 * @return whether a merge of two designs (and the DDL of a compare) takes the object in
	 */
	public boolean shouldBeMerge() {
		return shouldMerge;
	}

	public void setShouldMerge(boolean shouldMerge) {
		this.shouldMerge = shouldMerge;
	}

	/**
	 * @return whether the object was read whole from its file
	 */
	public boolean isLoadedCompletely() {
		return loadedCompletely;
	}

	public void setLoadedCompletely(boolean loadedCompletely) {
		this.loadedCompletely = loadedCompletely;
	}

	/**
	 * @param value the IDs of objects as read from a file
	 * @return the IDs as the design knows them: the same, as the design keeps the IDs it read
	 */
	public String replaceIDsInValue(String value) {
		return value;
	}
}
