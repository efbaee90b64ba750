package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A schema of a relational model.
 */
public class SchemaObject extends DesignObject {

	/**
	 * Adds no state of its own to DesignObject.
	 */
	public SchemaObject(DesignPart designPart) {
		super(designPart);
	}
}
