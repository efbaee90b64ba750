package oracle.dbtools.crest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a selection tree over model objects: a node holds one object, or is a folder of a
 * given type (e.g. "Columns") whose children are object nodes. A node may be paired with the node
 * of the same object in another tree (its correspondent) and can be selected.
 */
public class ModelIdObjectSelection {

	/**
	 * Type names of folder nodes; getChildByType finds a folder by comparing these with equals.
	 */
	public static final String ARCS = "Arcs"; //$NON-NLS-1$
	public static final String TRIGGERS = "Triggers"; //$NON-NLS-1$

	private final ModelIDObject object;
	private final String type;
	private ModelIdObjectSelection parent;
	private ModelIdObjectSelection correspondent;
	private final List<ModelIdObjectSelection> childs = new ArrayList<ModelIdObjectSelection>();
	private boolean selected;

	/** A node for the object; type names the kind of node (a folder's type, or null). */
	public ModelIdObjectSelection(ModelIDObject object, String type) {
		this.object = object;
		this.type = type;
	}

	public ModelIDObject getObject() {
		return object;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		// Folder nodes have no object, so they show their type as their name.
		return object != null ? object.getName() : type;
	}

	public ModelIdObjectSelection getParent() {
		return parent;
	}

	public void add(ModelIdObjectSelection child) {
		// Only the child's parent link is set; the list takes the same node twice if it is added
		// twice.
		child.parent = this;
		childs.add(child);
	}

	public List<ModelIdObjectSelection> getChilds() {
		return childs;
	}

	public ModelIdObjectSelection getChild(int index) {
		// Indexes out of range, including the -1 from getChildIndex, give null rather than
		// throwing.
		return index >= 0 && index < childs.size() ? childs.get(index) : null;
	}

	public int getNumberOfChildren() {
		return childs.size();
	}

	public boolean isLeaf() {
		return childs.isEmpty();
	}

	/** The index of the child folder of that type, -1 when there is none. */
	public int getChildIndex(String childType) {
		for (int i = 0; i < childs.size(); i++) {
			// childType must not be null; a child whose type is null never matches.
			if (childType.equals(childs.get(i).getType())) {
				return i;
			}
		}
		return -1;
	}

	public ModelIdObjectSelection getChildByType(String childType) {
		return getChild(getChildIndex(childType));
	}

	public ModelIdObjectSelection getCorrespondentObjectSelection() {
		return correspondent;
	}

	/** Pairs this node and the other one both ways. */
	public void setCorrespondentObjectSelection(ModelIdObjectSelection other) {
		correspondent = other;
		if (other != null) {
			other.correspondent = this;
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return getName();
	}
}
