package oracle.dbtools.common.functions;

/**
 * The state of a loaded value.
 */
public enum Validity {
	/** Loaded. */
	VALID,
	/** Loading failed. */
	INVALID,
	/** There is no value (nothing, or an error marked as meaning "not present"). */
	NOT_PRESENT;

	public boolean isValid() {
		return this == VALID;
	}

	/**
	 * True for both INVALID and NOT_PRESENT.
	 */
	public boolean isNotValid() {
		return this != VALID;
	}
}
