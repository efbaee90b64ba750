package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

/**
 * A design object that holds elements (a table its columns, an entity its attributes, a view its
 * columns) in order, and tells its container listeners of the elements added and removed.
 */
public abstract class ContainerObject extends DesignObject implements ObjectListener, SetListener {

	/**
	 * The design's classification types (their IDs) and the data warehouse types they stand for.
	 */
	public static final Map<String, String> CLASSIFICATION_TO_DWH_TYPES = new HashMap<String, String>();

	public static final Map<String, String> DWH_TO_CLASSIFICATION_TYPES = new HashMap<String, String>();

	static {
		// Each pair is a classification ID then its data warehouse type; both maps are built from
		// the same pairs so each stays the reverse of the other.
		String[][] pairs = { { "1", "Dimension" }, { "2", "Fact" }, { "3", "Logging" }, { "4", "Summary" },
				{ "5", "Temporary" }, { "6", "External" } };
		for (String[] pair : pairs) {
			CLASSIFICATION_TO_DWH_TYPES.put(pair[0], pair[1]);
			DWH_TO_CLASSIFICATION_TYPES.put(pair[1], pair[0]);
		}
	}

	/**
	 * Shared by the container's changes: filled with the element and the kind of change before the
	 * listeners are told.
	 */
	protected final ContainerObjectEvent sharedEvent = new ContainerObjectEvent();

	private final List<ContainedObject> elements = new ArrayList<ContainedObject>();

	private final List<ContainerObjectListener> containerListeners = new ArrayList<ContainerObjectListener>();

	private final Map<String, DesignObject> localIDs = new HashMap<String, DesignObject>();

	private StructuredType basedOnStructuredType;

	private TypeSubstitution typeSubstitution;

	private SchemaObject schemaObject;

	private boolean remoteObject;

	private boolean shouldGenerateScript;

	private String beforeCreate = ""; //$NON-NLS-1$

	private String afterCreate = ""; //$NON-NLS-1$

	private String beforeDrop = ""; //$NON-NLS-1$

	private String endOfScript = ""; //$NON-NLS-1$

	public ContainerObject(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Adds the element as the last and makes this its container.
	 */
	public void add(ContainedObject element) {
		// An element already held is ignored, with no event, so it appears once and listeners are
		// told once.
		if (!elements.contains(element)) {
			elements.add(element);
			element.setContainer(this);
			putInLocalIDMap(element.getObjectID(), element);
			// Type 0 marks an addition and type 1 (in remove) a removal.
			fireElementChange(element, 0);
		}
	}

	/**
	 * Removes the element; its container is cleared.
	 */
	public void remove(ContainedObject element) {
		if (elements.remove(element)) {
			// The ID entry goes before the listeners are told, so they no longer find the element
			// by its ID.
			localIDs.remove(element.getObjectID());
			fireElementChange(element, 1);
		}
	}

	private void fireElementChange(ContainedObject element, int type) {
		sharedEvent.setElement(element);
		sharedEvent.setType(type);
		fireChange(sharedEvent);
	}

	/**
	 * Removes each element from the design (which takes it out of this container).
	 */
	public void removeAll() {
		// Works on a copy, so removals during the loop are allowed; if the element's own removal
		// already took it out, the remove call finds nothing and fires no second event.
		for (ContainedObject element : getElements()) {
			element.remove();
			remove(element);
		}
	}

	public ContainedObject[] getElements() {
		// A copy: changing the array leaves the container as it is.
		return elements.toArray(new ContainedObject[0]);
	}

	/**
	 * @return the list of the elements itself
	 */
	public List getElementsCollection() {
		// Changes made through this list bypass the ID map and the listeners.
		return elements;
	}

	/**
	 * @return the elements and the elements nested in them (the attributes of a structured element)
	 */
	public List getElementsAndNestedElementsCollection() {
		List<ContainedObject> all = new ArrayList<ContainedObject>();
		for (ContainedObject element : elements) {
			all.add(element);
			all.addAll(element.getNestedObjects());
		}
		return all;
	}

	public ContainedObject[] getElementsAndNestedElements() {
		return (ContainedObject[]) getElementsAndNestedElementsCollection().toArray(new ContainedObject[0]);
	}

	/**
	 * @return the element of that name, null for none
	 */
	public ContainedObject getElementByName(String name) {
		for (ContainedObject element : elements) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * @return the element made from the attribute of that ID of the container's structured type,
	 *         null for none
	 */
	public ContainedObject getElementByStructAttributeID(String id) {
		for (ContainedObject element : elements) {
			if (element.getStructAttributeID().equals(id)) {
				return element;
			}
		}
		return null;
	}

	public int size() {
		return elements.size();
	}

	public int getIndexOf(ContainedObject element) {
		return elements.indexOf(element);
	}

	/**
	 * Moves the element to that position among the elements.
	 */
	public void moveToIndex(ContainedObject element, int index) {
		if (elements.remove(element)) {
			// The index is clamped after the removal. With 5 elements, moving one to 10 puts it at
			// 4, the last place, and -2 puts it first. No event is fired, and an element not held
			// is not added.
			elements.add(Math.max(0, Math.min(index, elements.size())), element);
		}
	}

	/**
	 * @return the element of that object ID, null for none
	 */
	public ContainedObject getElementByID(String id) {
		for (ContainedObject element : elements) {
			if (element.getObjectID().equals(id)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Removes all the elements.
	 */
	public void clearAll() {
		// Each removal fires its own removal event.
		for (ContainedObject element : getElements()) {
			remove(element);
		}
	}

	@Override
	public void remove() {
		// Elements go before the container itself, so listeners hear of each one while the
		// container is still in the design.
		clearAll();
		super.remove();
	}

	public void addContainerListener(ContainerObjectListener listener) {
		// A listener is registered at most once.
		if (!containerListeners.contains(listener)) {
			containerListeners.add(listener);
		}
	}

	public void removeContainerListener(ContainerObjectListener listener) {
		containerListeners.remove(listener);
	}

	/**
	 * Tells the container listeners of the change.
	 */
	public void fireChange(ContainerObjectEvent event) {
		// Listeners are told from a copy, so one may add or remove listeners while being told.
		for (ContainerObjectListener listener : new ArrayList<ContainerObjectListener>(containerListeners)) {
			listener.changed(this, event);
		}
	}

	/**
	 * Makes the object (an element or a key) known in this container by its ID.
	 */
	public void putInLocalIDMap(String id, DesignObject object) {
		if (id != null) {
			localIDs.put(id, object);
		}
	}

	/**
	 * Files the object known by the old ID under its new one.
	 */
	public void updateLocalObjectId(String oldID, String newID) {
		// Nothing happens when the old ID is unknown; an object already under the new ID is
		// replaced.
		DesignObject object = localIDs.remove(oldID);
		if (object != null) {
			localIDs.put(newID, object);
		}
	}

	/**
	 * Makes a key or association known in this container by its ID.
	 */
	public void assignLocalID(DesignObject object) {
		putInLocalIDMap(object.getObjectID(), object);
	}

	@Override
	public int getNumberOfChildren() {
		return elements.size();
	}

	@Override
	public ModelObject getChild(int index) {
		// An index out of range gives null, not an exception.
		return index >= 0 && index < elements.size() ? elements.get(index) : null;
	}

	@Override
	public int getIndexForChild(ModelObject child) {
		// Gives -1 for an object that is not an element.
		return elements.indexOf(child);
	}

	@Override
	public boolean isLeaf() {
		return elements.isEmpty();
	}

	public StructuredType getBasedOnStructuredType() {
		return basedOnStructuredType;
	}

	public void setBasedOnStructuredType(StructuredType type) {
		this.basedOnStructuredType = type;
	}

	/**
	 * @return whether the container is based on a structured type
	 */
	public boolean isBST() {
		return basedOnStructuredType != null;
	}

	public TypeSubstitution getTypeSubstitution() {
		return typeSubstitution;
	}

	public void setTypeSubstitution(TypeSubstitution typeSubstitution) {
		this.typeSubstitution = typeSubstitution;
	}

	/**
	 * @return the element that holds the object identifier of a container based on a structured
	 *         type, null for none
	 */
	public ContainedObject getOidElement() {
		// Elements are searched in order, so the first one marked as OID wins.
		for (ContainedObject element : elements) {
			if (element.isOid()) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Told of a change of an object it listens to: an element removed from the design leaves the
	 * container.
	 */
	public void changed(DesignObject object, ObjectChangeEvent event) {
		// Only elements still held are removed, so a removal already made is not repeated.
		if (event.isType(ObjectChangeEvent.OBJECT_REMOVED) && object instanceof ContainedObject
				&& elements.contains(object)) {
			remove((ContainedObject) object);
		}
	}

	/**
	 * Told of the objects added to or removed from a set it listens to; a container keeps nothing
	 * of them.
	 */
	public void changed(DesignObjectSet set, SetEvent event) {
	}

	/**
	 * @return the schema the container belongs to, null for none
	 */
	public SchemaObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(SchemaObject schemaObject) {
		this.schemaObject = schemaObject;
	}

	/**
	 * @return the name of the container's schema, "" for none
	 */
	public String getSchema() {
		return schemaObject == null ? "" : schemaObject.getName();
	}

	/**
	 * @return whether the container stands for one of another design
	 */
	public boolean isRemoteObject() {
		return remoteObject;
	}

	public void setRemoteObject(boolean remoteObject) {
		this.remoteObject = remoteObject;
	}

	/**
	 * @return whether the DDL of the container holds its scripts (before and after create, before
	 *         drop, end of script)
	 */
	public boolean getShouldGenerateScript() {
		return shouldGenerateScript;
	}

	public void setShouldGenerateScript(boolean shouldGenerateScript) {
		this.shouldGenerateScript = shouldGenerateScript;
	}

	public String getBeforeCreate() {
		return beforeCreate;
	}

	public void setBeforeCreate(String script) {
		// A null script is stored as "", so the getters never return null.
		beforeCreate = script == null ? "" : script;
	}

	public String getAfterCreate() {
		return afterCreate;
	}

	public void setAfterCreate(String script) {
		afterCreate = script == null ? "" : script;
	}

	public String getBeforeDrop() {
		return beforeDrop;
	}

	public void setBeforeDrop(String script) {
		beforeDrop = script == null ? "" : script;
	}

	public String getEndOfScript() {
		return endOfScript;
	}

	public void setEndOfScript(String script) {
		endOfScript = script == null ? "" : script;
	}
}
