package oracle.dbtools.crest.model.design.compare.storage;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;

/**
 * Compares the physical (storage design) properties of two proxies of one model object.
 */
public abstract class StoragePropertiesComparator extends PropertiesComparator {

	/**
	 * Subclasses call initPropertiesList themselves, once their own fields are set, because the
	 * list reads those fields.
	 */
	protected StoragePropertiesComparator(ModelIDObject source, ModelIDObject target) {
		super(source, target);
	}
}
