package oracle.dbtools.crest.model.design.logical;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.swingui.DesignPartView;

/**
 * The logical model of a design: its entities' attributes and the relations between the
 * entities.
 */
public class LogicalDesign extends DesignPart {

	/**
	 * Kept in insertion order, so iterating relations follows the order they were added.
	 * Relation.getParent returns this same set.
	 */
	private final Set<Relation> relationSet = new LinkedHashSet<Relation>();

	private final Set<Attribute> attributeSet = new LinkedHashSet<Attribute>();

	private DesignPartView mainView;

	public LogicalDesign(Design design) {
		super(design);
		setName("Logical");
	}

	public Set<Relation> getRelationSet() {
		// The live set is returned, not a copy, so callers add and remove relations through it
		// directly.
		return relationSet;
	}

	/**
	 * @return the attributes of the model's entities; adding one that is there already answers
	 *         false
	 */
	public Set<Attribute> getAttributeSet() {
		return attributeSet;
	}

	/**
	 * @return the main diagram of the model, null while none is shown
	 */
	public DesignPartView getMainView() {
		return mainView;
	}
}
