package oracle.dbtools.crest.model.design.datatypes;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * A user data type of the data types model: a structured or a collection type.
 */
public abstract class Datatype extends DesignObject {

	/**
	 * Only subclasses can construct it, and each type belongs to the design part given.
	 */
	protected Datatype(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return the type as Hive writes it, e.g. {@code array<int>}
	 */
	public abstract String getDataTypePresentationForHive();
}
