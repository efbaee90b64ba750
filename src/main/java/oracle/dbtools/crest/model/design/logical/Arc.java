package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An arc of a logical model: relations of one entity of which exactly one applies to an instance
 * (a relation knows its arc).
 */
public class Arc extends DesignObject {

	/**
	 * Carries only what DesignObject gives it.
	 */
	public Arc(DesignPart designPart) {
		super(designPart);
	}
}
