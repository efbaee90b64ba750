package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * Is told of the objects added to or removed from a set of design objects.
 */
public interface SetListener {

	/**
	 * Compare the event with SetEvent.OBJECT_ADDED or OBJECT_REMOVED, then read its affected
	 * object.
	 */
	void changed(DesignObjectSet set, SetEvent event);
}
