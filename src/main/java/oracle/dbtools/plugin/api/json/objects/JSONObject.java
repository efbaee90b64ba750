package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON object as read by {@link JSONObjects}.
 */
public interface JSONObject {
	/**
	 * @return the property value: a String, Number, Boolean, JSONObject, List of values, or null
	 */
	Object get(String name);
}
