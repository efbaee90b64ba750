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
}
