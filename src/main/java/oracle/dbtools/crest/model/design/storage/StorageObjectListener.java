package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.ObjectChangeEvent;

/**
 * Is told of the changes of the storage objects it listens to.
 */
public interface StorageObjectListener {

	/**
	 * The event's affected object is already set to the source when this is called.
	 */
	void changed(StorageObject source, ObjectChangeEvent event);
}
