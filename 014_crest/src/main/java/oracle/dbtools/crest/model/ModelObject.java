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

	private ModelObject parent;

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

	/**
	 * @return the object that holds this one (its set or collection), null for none
	 */
	public ModelObject getParent() {
		return parent;
	}

	public void setParent(ModelObject parent) {
		this.parent = parent;
	}

	public String getLongName() {
		return getName();
	}

	/**
	 * @return the number of the object's children in a tree of the model; none for a leaf
	 */
	public int getNumberOfChildren() {
		return 0;
	}

	/**
	 * @return the child at that position, null for none
	 */
	public ModelObject getChild(int index) {
		return null;
	}

	/**
	 * @return the position of the child, -1 when it is not one
	 */
	public int getIndexForChild(ModelObject child) {
		return -1;
	}

	public boolean isLeaf() {
		return true;
	}

	/**
	 * @return whether the object is a collection of other objects
	 */
	public boolean isObjectCollection() {
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}
}
