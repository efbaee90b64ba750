package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.ConnectionInterface;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;
import oracle.dbtools.crest.swingui.TopView;

/**
 * A type substitution: the child container (a view or table of a subtype) stands for its parent
 * (the container of the supertype). A diagram shows it as a line from child to parent.
 */
public class TypeSubstitution extends DesignObject implements ConnectionInterface {

	private ContainerObject childContainerObject;

	private ContainerObject parentContainerObject;

	public TypeSubstitution(DesignPart designPart) {
		super(designPart);
	}

	public ContainerObject getChildContainerObject() {
		return childContainerObject;
	}

	/**
	 * Makes the container the substitution's child; the child then knows this substitution.
	 */
	public void setChildContainerObject(ContainerObject child) {
		this.childContainerObject = child;
		// A null child changes only this side; the old child keeps its link to this substitution.
		if (child != null) {
			// Only the child is linked back; setParentContainerObject leaves the parent container
			// untouched.
			child.setTypeSubstitution(this);
		}
	}

	public ContainerObject getParentContainerObject() {
		return parentContainerObject;
	}

	public void setParentContainerObject(ContainerObject parent) {
		this.parentContainerObject = parent;
	}

	/**
	 * @return the line that shows the substitution in the diagram, null for none
	 */
	public TopView getViewFor(DesignPartView dpv) {
		// dpv must not be null; the diagram, not this object, keeps the views.
		return dpv.getViewFor(this);
	}

	/**
	 * The diagram keeps the views of its objects: nothing is held here.
	 */
	public void removeTopView(TopView view) {
	}

	public TopView getSourceTopView(DesignPartView dpv) {
		// The child is the line's source and the parent its target; a missing end gives null.
		return childContainerObject == null ? null : dpv.getViewFor(childContainerObject);
	}

	public TopView getTargetTopView(DesignPartView dpv) {
		return parentContainerObject == null ? null : dpv.getViewFor(parentContainerObject);
	}
}
