package oracle.dbtools.crest.model.design.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;

/**
 * A node of one side of a compare tree. The left (source) tree and the right (target) tree hold a
 * node for every object of either side, paired as correspondents; a node whose object is missing
 * on its side holds null. The status is kept on the nodes: 0 unchanged, 1 modified (its
 * comparator found selected differences), 2 new (the object is only in the source: created), 3
 * deleted (the object is only in the target: dropped). Folder nodes (type "Columns", ...) group
 * the children of one kind.
 */
public class CompareObjectSelection extends ModelIdObjectSelection {

	public static final int UNCHANGED = 0;
	public static final int MODIFIED = 1;
	public static final int NEW = 2;
	public static final int DELETED = 3;

	/**
	 * The status stays unchanged until CompareModelToModel pairs the node.
	 */
	private int status = UNCHANGED;
	private PropertiesComparator propertiesComparator;
	private final String dataTypeConversion = ""; //$NON-NLS-1$
	private boolean targetNode;

	public CompareObjectSelection(ModelIDObject object, String type) {
		super(object, type);
	}

	/** Whether the node belongs to the right (target) tree. */
	public boolean isTargetNode() {
		return targetNode;
	}

	public void setTargetNode(boolean targetNode) {
		this.targetNode = targetNode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public PropertiesComparator getPropertiesComparator() {
		return propertiesComparator;
	}

	/** The comparator is shared by a node and its correspondent. */
	public void setPropertiesComparator(PropertiesComparator propertiesComparator) {
		this.propertiesComparator = propertiesComparator;
	}

	public CompareObjectSelection getCorrespondentNode() {
		return (CompareObjectSelection) getCorrespondentObjectSelection();
	}

	@Override
	public CompareObjectSelection getParent() {
		return (CompareObjectSelection) super.getParent();
	}

	@Override
	public CompareObjectSelection getChild(int index) {
		return (CompareObjectSelection) super.getChild(index);
	}

	/** The node of the object among this node's descendants, null when it has none. */
	public CompareObjectSelection getChild(ModelIDObject object) {
		// The search is depth first: a child is checked before its own descendants, and folder
		// nodes are searched through.
		for (ModelIdObjectSelection child : getChilds()) {
			CompareObjectSelection node = (CompareObjectSelection) child;
			// This matches by identity. Passing null finds the first node without an object, such
			// as a folder or a node missing on its side.
			if (node.getObject() == object) {
				return node;
			}
			node = node.getChild(object);
			if (node != null) {
				return node;
			}
		}
		return null;
	}

	/** The node of the object among the children of the folder at that index. */
	public CompareObjectSelection getChildNested(ModelIDObject object, int folder) {
		// The index follows the folder order built by CompareModelToModel: 0 columns, 1 indexes, 2
		// primary and unique keys, 3 foreign keys, 4 table level constraints.
		CompareObjectSelection folderNode = getChild(folder);
		if (folderNode != null) {
			for (ModelIdObjectSelection child : folderNode.getChilds()) {
				// Only the folder's direct children are searched.
				if (child.getObject() == object) {
					return (CompareObjectSelection) child;
				}
			}
		}
		return null;
	}

	/** The children of the folder at that index (empty when there is none). */
	public List getChildObjects(int folder) {
		CompareObjectSelection folderNode = getChild(folder);
		// The empty list is not part of the tree, so adding to it changes nothing.
		return folderNode != null ? folderNode.getChilds() : new ArrayList();
	}

	/** The nearest node above this one that holds a table or a view (on either side). */
	public CompareObjectSelection getTableNode() {
		for (CompareObjectSelection node = getParent(); node != null; node = node.getParent()) {
			ModelIDObject obj = node.getObject();
			// A node missing its object on this side is recognised by its correspondent's object,
			// when a correspondent is set.
			if (obj == null && node.getCorrespondentNode() != null) {
				obj = node.getCorrespondentNode().getObject();
			}
			if (obj instanceof Table || obj instanceof TableView) {
				return node;
			}
		}
		return null;
	}

	/** The object's proxy in the storage design of its relational model, null for none. */
	public RelationalObjectProxy getProxy() {
		ModelIDObject obj = getObject();
		if (obj instanceof DesignObject) {
			DesignObject dobj = (DesignObject) obj;
			// The storage design is the one for the object's selected RDBMS site.
			return dobj.getDesign().getStorageDesign(dobj.getSelectedRDBMSSite(), dobj).getProxy(dobj);
		}
		return null;
	}

	public boolean isModified() {
		return status == MODIFIED;
	}

	public boolean canBeCreate() {
		return status == NEW;
	}

	public boolean canBeDrop() {
		// A modified object may still need dropping when its comparator asks for it, as when the
		// change can only be applied by re-creating it.
		return status == DELETED || propertiesComparator != null && propertiesComparator.hasToBeDrop();
	}

	/** The object changed in a way that only re-creating it can apply. */
	public boolean canBeRename() {
		return status == MODIFIED && propertiesComparator != null && propertiesComparator.hasToBeRename();
	}

	/** Only its name changed. */
	public boolean canBeRenameOnly() {
		return status == MODIFIED && propertiesComparator != null && propertiesComparator.hasToBeRenameOnly();
	}

	/** True when a node below has a status other than unchanged. */
	public boolean hasChildsWithChangeStatus() {
		for (ModelIdObjectSelection child : getChilds()) {
			CompareObjectSelection node = (CompareObjectSelection) child;
			// Folder nodes are unchanged themselves, so the recursion is what finds changes below
			// them.
			if (node.getStatus() != UNCHANGED || node.hasChildsWithChangeStatus()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The SQL expression that converts the old value of a column into its new data type; none is
	 * given ("") unless the user enters one.
	 */
	public String getDataTypeConversion() {
		return dataTypeConversion;
	}

	/** The value the merge gives the property: the source's when chosen, else the target's. */
	public String getChoosedPropertyValue(String name) {
		return getChoosedPropertyValue(name, isSelected());
	}

	/**
	 * With selected, the source's value when the property is chosen (or the object is new); else
	 * the target's. "" when the comparator has no such property.
	 */
	public String getChoosedPropertyValue(String name, boolean selected) {
		EngPropertyHolder ph = propertiesComparator == null ? null : propertiesComparator.getPropertyHolderByName(name);
		if (ph == null) {
			return ""; //$NON-NLS-1$
		}
		// For example, a modified node that is selected but whose holder is not gives the target's
		// value. A selected new node gives the source's value even for an unselected holder.
		return selected && (ph.isSelected() || status == NEW) ? ph.getLeftValue() : ph.getRightValue();
	}

	/** True when the property differs and the target's value is kept. */
	public boolean isTargetSelected(String name) {
		return propertiesComparator != null && propertiesComparator.isTargetSelected(name);
	}
}
