package oracle.dbtools.crest.util.propertymap;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A property map of its own, for an object that keeps a set of named string properties as one
 * of its properties.
 */
public class PropertyMapWrapper implements PropertyMap {

	/**
	 * A TreeMap keeps the names sorted, so getPropertyNames iterates in key order; a null key
	 * throws NullPointerException.
	 */
	private final Map<String, String> properties = new TreeMap<String, String>();

	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	public boolean hasProperty(String key, String value) {
		// A null value never matches, even when the key is absent.
		return value != null && value.equals(properties.get(key));
	}

	public void removeProperty(String key) {
		properties.remove(key);
	}

	public void clearProperties() {
		properties.clear();
	}

	public Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}
}
