package oracle.dbtools.crest.model.design;

import oracle.dbtools.crest.model.ModelObject;

/**
 * A part of a design (relational, data types): its objects belong to it.
 */
public abstract class DesignPart extends ModelObject {

	private final Design design;

	protected DesignPart(Design design) {
		this.design = design;
	}

	public Design getDesign() {
		return design;
	}
}
