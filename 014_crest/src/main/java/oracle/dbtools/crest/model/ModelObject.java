package oracle.dbtools.crest.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * The root of the design model: a named object with properties (name-value pairs an import or
 * the user adds).
 */
public abstract class ModelObject {

	private String name = "";

	private final Map<String, String> properties = new TreeMap<String, String>();

	public String getName() {
		return name;
	}

	/**
	 * @return whether the name changed
	 */
	public boolean setName(String name) {
		if (name == null || name.equals(this.name)) {
			return false;
		}
		this.name = name;
		return true;
	}

	/**
	 * @return the property's value, null when it is not set
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	@Override
	public String toString() {
		return getName();
	}
}
