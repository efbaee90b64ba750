package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * Is told of the changes of the design objects it listens to.
 */
public interface ObjectListener {

	/**
	 * Test the event's kind with isType; its affected object may be null.
	 */
	void changed(DesignObject object, ObjectChangeEvent event);
}
