package oracle.dbtools.raptor.datatypes;

/**
 * How a parameter's value moves: into the call, out of it, both ways, or as what a function returns.
 */
public enum BindingMode {
	IN, OUT, IN_OUT, RETURN;

	/**
	 * @return true when a value is bound in
	 */
	public boolean inbound() {
		return this == IN || this == IN_OUT;
	}

	/**
	 * @return true when a value is read back
	 */
	public boolean outbound() {
		// Everything except IN, so RETURN is read back even though nothing is bound in.
		return this != IN;
	}
}
