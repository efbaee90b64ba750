package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON array as read by {@link JSONObjects}.
 */
public interface JSONArray {
	boolean isEmpty();

	/**
	 * The number of elements that values gives.
	 */
	int size();

	/**
	 * @return the elements in order: Strings, Numbers, Booleans, JSONObjects, JSONArrays or nulls
	 */
	Iterable<Object> values();
}
