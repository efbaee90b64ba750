package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.SetEvent;
import oracle.dbtools.crest.model.SetListener;

/**
 * The objects of one kind of a design part. Besides the set listeners of every model object set,
 * it tells its {@link SetListener}s of the objects added and removed.
 */
public abstract class DesignObjectSet extends ModelObjectSet {

	private final List<SetListener> setListeners = new ArrayList<SetListener>();

	public void addSetListener(SetListener listener) {
		if (!setListeners.contains(listener)) {
			setListeners.add(listener);
		}
	}

	public void removeSetListener(SetListener listener) {
		setListeners.remove(listener);
	}

	/**
	 * @return the design object of the set with that ID, null for none
	 */
	@Override
	public DesignObject getObjectByID(String objectID) {
		return (DesignObject) super.getObjectByID(objectID);
	}

	@Override
	protected void fireChange(ModelObject affected, int type, int childIndex) {
		super.fireChange(affected, type, childIndex);
		// Only types 0 and 1 reach the set listeners; other types go to the superclass only.
		if (type == 0 || type == 1) {
			SetEvent event = type == 1 ? SetEvent.OBJECT_ADDED : SetEvent.OBJECT_REMOVED;
			// Every listener gets the same shared event constant. Setting affected inside the loop
			// restores it if a nested fire during a listener's call reset it to null. The copy
			// lets listeners unregister while being told.
			for (SetListener listener : new ArrayList<SetListener>(setListeners)) {
				event.setAffected(affected instanceof DesignObject ? (DesignObject) affected : null);
				listener.changed(this, event);
			}
			event.setAffected(null);
		}
	}
}
