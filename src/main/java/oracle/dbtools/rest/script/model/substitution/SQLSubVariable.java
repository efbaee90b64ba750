package oracle.dbtools.rest.script.model.substitution;

/**
 * A substitution variable (DEFINE) given with a request: {@code &name} in the SQL becomes the
 * value.
 */
public class SQLSubVariable {

	/**
	 * Name and value are kept as given, with no check for null or empty.
	 */
	public SQLSubVariable(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	private final String name;
	private final String value;
}
