package oracle.dbtools.crest.model;

import java.util.Comparator;

/**
 * A set of model objects that have identities.
 */
public abstract class ModelIDObjectSet extends ModelObjectSet {

	/**
	 * Orders model objects by their object IDs.
	 */
	public static final Comparator OBJECT_ID_COMPARATOR = new Comparator() {
		public int compare(Object one, Object two) {
			// Both arguments must be ModelIDObject instances, or the casts throw
			// ClassCastException.
			return ((ModelIDObject) one).getObjectID().compareTo(((ModelIDObject) two).getObjectID());
		}
	};
}
