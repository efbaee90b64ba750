package oracle.dbtools.crest.model.design.constraint;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * A list of values that a column or domain may take, each with an optional description ("LIKE"
 * marks a pattern).
 */
public class ConstraintEnumeration extends ModelIDObject {

	/**
	 * The TreeSet keeps the values sorted as strings and drops duplicates.
	 */
	private final Set<String> values = new TreeSet<String>();

	private final Map<String, String> descriptions = new HashMap<String, String>();

	public void add(String value) {
		// A description already set for this value is kept.
		values.add(value);
	}

	public void add(String value, String description) {
		values.add(value);
		// Adding the same value again replaces its description.
		descriptions.put(value, description);
	}

	public Set getValues() {
		return values;
	}

	/**
	 * @return the description of each value that has one
	 */
	public Map getValuesDescriptionMap() {
		return descriptions;
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}
}
