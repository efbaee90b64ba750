package oracle.dbtools.crest.model.reference;

import java.util.Map;
import java.util.TreeMap;

/**
 * The base of references: the reference ID, the design part it belongs to and the properties.
 * References are ordered by their IDs.
 */
public abstract class AbstractReference implements Reference, Comparable {

	private final int referenceId;

	private String designPartId;

	/**
	 * The TreeMap keeps properties in name order, which is the order appendStringProps writes
	 * them. A null name throws NullPointerException.
	 */
	private final Map<String, String> properties = new TreeMap<String, String>();

	protected AbstractReference(int referenceId) {
		this.referenceId = referenceId;
	}

	public int getReferenceId() {
		return referenceId;
	}

	public String getIdString() {
		// Example: ID 7 gives "7". ReferenceSet keys refIdMap by this text.
		return String.valueOf(referenceId);
	}

	public void setDesignPartId(String designPartId) {
		this.designPartId = designPartId;
	}

	public boolean isCompositeReference() {
		return false;
	}

	public CompositeReference asCompositeReference() {
		return null;
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * @return whether this reference has the property (of the value, any when null)
	 */
	public boolean containsReferenceWithProperty(String propertyName, String value) {
		// A property stored with a null value matches only when value is null.
		return hasProperty(propertyName) && (value == null || value.equals(getProperty(propertyName)));
	}

	/**
	 * A reference without children has nothing to remove.
	 */
	public void removeReferenceWithProperty(String propertyName, String value) {
	}

	/**
	 * Appends each property as {@code name=value}, each after the separator.
	 */
	protected void appendStringProps(String separator, StringBuffer buffer) {
		// Each property comes right after the separator, with nothing written after the last one.
		for (Map.Entry<String, String> property : properties.entrySet()) {
			buffer.append(separator).append(property.getKey()).append('=').append(property.getValue());
		}
	}

	public int compareTo(Object other) {
		// Only the ID is compared, so a TreeSet holds one reference per ID and drops a later one
		// with the same ID. A non-AbstractReference argument throws ClassCastException.
		return Integer.compare(referenceId, ((AbstractReference) other).referenceId);
	}
}
