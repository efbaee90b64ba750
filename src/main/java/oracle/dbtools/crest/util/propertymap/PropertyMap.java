package oracle.dbtools.crest.util.propertymap;

import java.util.Iterator;

/**
 * An object that holds named string properties.
 */
public interface PropertyMap {

	/**
	 * Sets the property; a null value removes it.
	 */
	void setProperty(String key, String value);

	String getProperty(String key);

	/**
	 * True whenever the key has a value; in the shown implementation a null value removes the key,
	 * so a set property never holds null.
	 */
	boolean hasProperty(String key);

	/**
	 * @return whether the property is set to the value
	 */
	boolean hasProperty(String key, String value);

	void removeProperty(String key);

	void clearProperties();

	/**
	 * @return the names of the properties set
	 */
	Iterator getPropertyNames();
}
