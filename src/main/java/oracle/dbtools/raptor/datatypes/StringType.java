package oracle.dbtools.raptor.datatypes;

/**
 * The kind of string a value is turned into; null stands for {@link #DEFAULT}.
 */
public enum StringType {
	/**
	 * The only kind; null is taken to mean it.
	 */
	DEFAULT
}
