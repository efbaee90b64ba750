package oracle.dbtools.objects;

import oracle.dbtools.common.util.KeyedLookup;

/**
 * Values by name in an object graph.
 */
public interface MapContainer extends ContainerNode, KeyedLookup<String, Object> {

	/**
	 * @return The value of the name, null when there is none
	 */
	Object get(CharSequence key);
}
