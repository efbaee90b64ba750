package oracle.dbtools.crest.model;

/**
 * Is told of the objects added to, removed from or changed in a set of model objects.
 */
public interface ModelObjectSetListener {

	/**
	 * The event names the affected object, the kind of change and perhaps its position.
	 */
	void changed(ModelObjectSet set, ModelObjectSetEvent event);
}
