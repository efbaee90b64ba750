package oracle.dbtools.crest.model.design.constraint;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * A check constraint's condition, written for each database type (an {@code RDBMSType}) or for
 * all of them ({@link GenericConstraint}).
 */
public class CheckConstraint extends ModelIDObject {

	/**
	 * The map keeps insertion order. Keys are database types or the generic constraint's single
	 * instance.
	 */
	private final Map<Object, String> implementations = new LinkedHashMap<Object, String>();

	/**
	 * Sets the condition for the database type, or for all when the type is the generic
	 * constraint.
	 */
	public void add(Object type, String text) {
		// A second call for the same type replaces the earlier condition.
		implementations.put(type, text);
	}

	/**
	 * @return the condition written for the database type, else the generic one, else ""
	 */
	public String getImplementation(Object type) {
		String text = implementations.get(type);
		if (text == null) {
			// A type without its own condition falls back to the generic one.
			text = implementations.get(GenericConstraint.getStaticInstance());
		}
		return text == null ? "" : text;
	}

	/**
	 * @return the condition of each database type (or of the generic constraint)
	 */
	public Map<Object, String> getImplementations() {
		// This returns the live map, so changes to it change the constraint.
		return implementations;
	}

	public boolean isEmpty() {
		return implementations.isEmpty();
	}

	/**
	 * Drops every condition.
	 */
	public void clearProperties() {
		implementations.clear();
	}
}
