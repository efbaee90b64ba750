package oracle.dbtools.common.stmt;

/**
 * Direction of a statement parameter.
 */
public enum ParameterAccess {
	IN, OUT, INOUT;

	public boolean inbound() {
		return this != OUT;
	}

	public boolean outbound() {
		return this != IN;
	}

	/**
	 * @return the access of that name, in any case; IN for null
	 */
	public static ParameterAccess value(String name) {
		// Surrounding blanks are ignored; any other name throws IllegalArgumentException from
		// valueOf.
		return name == null ? IN : valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
	}
}
