package oracle.dbtools.crest.model;

import oracle.dbtools.crest.model.design.DesignObject;

/**
 * An object added to or removed from a set of design objects. The two events are shared: the set
 * puts the affected object into the event before it tells its listeners.
 */
public class SetEvent {

	public static final SetEvent OBJECT_ADDED = new SetEvent(true);

	public static final SetEvent OBJECT_REMOVED = new SetEvent(false);

	private final boolean added;

	private DesignObject affected;

	/**
	 * Private, so OBJECT_ADDED and OBJECT_REMOVED are the only instances and events can be
	 * compared with ==.
	 */
	private SetEvent(boolean added) {
		this.added = added;
	}

	public DesignObject getAffected() {
		return affected;
	}

	public void setAffected(DesignObject affected) {
		this.affected = affected;
	}

	public boolean isAdded() {
		return added;
	}

	public boolean isRemoved() {
		// Any event that is not the add event is the remove event.
		return !added;
	}
}
