package oracle.dbtools.crest.model.design.compare;

import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;

/**
 * One compared property of a design-model compare.
 */
public class PropertyHolder extends EngPropertyHolder {

	/**
	 * Adds no state or behaviour of its own to EngPropertyHolder.
	 */
	public PropertyHolder(String name) {
		super(name);
	}
}
