package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;

/**
 * A view of a relational model: its columns, the tables and views it selects from (each under an
 * alias), its keys and its foreign keys.
 */
public class TableView extends AbstractView {

	/**
	 * Used both by the key set and by getKeyArrayPrototype, so every key array of a view is typed
	 * ViewIndex[].
	 */
	private static final ViewIndex[] KEY_ARRAY_PROTOTYPE = new ViewIndex[0];

	private boolean createOnly;

	private String oidText = "";

	private final List<FKIndexAssociation> impliedFKeys = new ArrayList<FKIndexAssociation>();

	public TableView(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return whether the DDL creates the view without replacing one that stands
	 */
	public boolean isCreateOnly() {
		return createOnly;
	}

	public void setCreateOnly(boolean createOnly) {
		this.createOnly = createOnly;
	}

	/**
	 * @return the object identifier clause of a view of a structured type, "" for none
	 */
	public String getOidText() {
		return oidText;
	}

	public void setOidText(String oidText) {
		// Null is stored as "", so getOidText never returns null.
		this.oidText = oidText == null ? "" : oidText;
	}

	/**
	 * @return the foreign keys that the joins of the view's query imply, the list itself
	 */
	public List<FKIndexAssociation> getImpliedFKeys() {
		return impliedFKeys;
	}

	/**
	 * Drops the implied foreign keys that one of the view's own foreign keys stands for already:
	 * the same parent and the same columns, in order.
	 */
	public void removeFK_DuplicatingJoins() {
		// Removal goes through the iterator so the list can shrink while it is scanned. The break
		// matters: a second it.remove for the same element would throw IllegalStateException.
		for (Iterator<FKIndexAssociation> it = impliedFKeys.iterator(); it.hasNext();) {
			FKIndexAssociation join = it.next();
			for (FKIndexAssociation fk : getFKAssociationsList()) {
				// The parent is compared by identity. Columns are compared by name and in order,
				// so (A, B) and (B, A) count as different and both keys stay.
				if (fk.getRemoteTable() == join.getRemoteTable()
						&& columnNames(fk).equals(columnNames(join))) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Names come in the order of the key's columns, which is what the duplicate test compares.
	 */
	private static List<String> columnNames(FKIndexAssociation fk) {
		List<String> names = new ArrayList<String>();
		for (FKElement column : fk.getColumns()) {
			names.add(column.getName());
		}
		return names;
	}

	public ContainedObject[] getColumns() {
		return getElements();
	}

	/**
	 * @return a new key of the view, among its keys
	 */
	public ViewIndex createIndex() {
		// createKeyObject ignores the key type, so null is accepted.
		return (ViewIndex) createKeyObject(null);
	}

	/**
	 * @return the view's key of that name, null for none
	 */
	public ViewIndex getIndexByName(String name) {
		for (KeyObject key : getKeys()) {
			if (key.getName().equals(name)) {
				return (ViewIndex) key;
			}
		}
		return null;
	}

	@Override
	public String getIDPrefix() {
		return getPreference("view id prefix"); //$NON-NLS-1$
	}

	@Override
	public DesignObjectSet getContainedSet() {
		return getRelationalModel().getTableViewSet();
	}

	@Override
	public DesignObjectSet getTableSet() {
		return getRelationalModel().getTableSet();
	}

	/**
	 * Makes the table or view one the view selects from, under the alias.
	 */
	@Override
	public void addToContainers(ContainerObject container, String alias) {
		if (container == null) {
			return;
		}
		// A second call with the same alias replaces the ID kept for that alias.
		containerMap.put(alias, container.getObjectID());
		// Views and tables are kept in separate lists, chosen by whether the container is a
		// TableView. A list never holds a container twice.
		List list = container instanceof TableView ? views : tables;
		if (!list.contains(container)) {
			list.add(container);
		}
		if (getContainerHolderFor(container) == null) {
			usedContainers.add(new ContainerHolder(container, alias));
		}
	}

	/**
	 * Makes the table or view of that ID one the view selects from; a view not yet known is taken
	 * in once the design has loaded.
	 */
	@Override
	public void addToContainers(String containerID, String alias) {
		// With no design yet, or an ID that names no container, the pair is kept in viewsNotAdded
		// instead.
		DesignObject object = getDesign() == null ? null : getDesign().getDesignObject(containerID);
		if (object instanceof ContainerObject) {
			addToContainers((ContainerObject) object, alias);
		} else {
			viewsNotAdded.add(new ViewNotAdded(containerID, alias));
		}
	}

	@Override
	public void clearContainers() {
		// The map, both lists and the holders are cleared together so they stay in step.
		// viewsNotAdded is left as it is.
		containerMap.clear();
		tables.clear();
		views.clear();
		usedContainers.clear();
	}

	/**
	 * Removes the view's columns that show a column of the container.
	 */
	@Override
	public void clearElements(ContainerObject container) {
		for (ContainedObject element : getElements()) {
			// Matched by identity with the container, not by name.
			if (((AbstractViewElement) element).getReferencedContainer() == container) {
				remove(element);
			}
		}
	}

	@Override
	public void clearOrderByElements(ContainerObject container) {
		for (Iterator it = orderByList.iterator(); it.hasNext();) {
			AbstractViewElement element = (AbstractViewElement) it.next();
			if (element.getReferencedContainer() == container) {
				// The sort order is dropped together with the entry so orderByList and orderByMap
				// stay in step.
				it.remove();
				orderByMap.remove(element.getObjectID());
			}
		}
	}

	/**
	 * Gives the view a column for each attribute of its structured type that none stands for.
	 */
	@Override
	public void updateElements(List typeElements) {
		for (Object object : typeElements) {
			TypeElement typeElement = (TypeElement) object;
			// Matched by the attribute's object ID rather than its name. A renamed attribute gets
			// no second column, and a repeated call adds nothing.
			if (getElementByStructAttributeID(typeElement.getObjectID()) == null) {
				AbstractViewElement element = createViewElement();
				element.setName(typeElement.getName());
				element.setStructAttributeID(typeElement.getObjectID());
			}
		}
	}

	@Override
	public AbstractViewElement createViewElement(DesignPart designPart) {
		return new ColumnView(designPart);
	}

	@Override
	public void addToOrderBy(ContainedObject object, String sortOrder) {
		// An object is listed once. Calling again only replaces its sort order and keeps its
		// position.
		if (!orderByList.contains(object)) {
			orderByList.add(object);
		}
		orderByMap.put(object.getObjectID(), sortOrder);
	}

	@Override
	public KeyObject createKeyObject(String keyType) {
		// keyType is ignored. Every key of a view is a ViewIndex in the view's design part.
		ViewIndex key = new ViewIndex(getDesignPart());
		add(key);
		return key;
	}

	@Override
	protected KeyObjectSet createKeySet() {
		// The anonymous set exists only to give its arrays the ViewIndex element type.
		return new KeyObjectSet() {
			@Override
			public Object[] getProtoTypeArray() {
				return KEY_ARRAY_PROTOTYPE;
			}
		};
	}

	@Override
	public KeyObject[] getKeyArrayPrototype() {
		return KEY_ARRAY_PROTOTYPE;
	}
}
