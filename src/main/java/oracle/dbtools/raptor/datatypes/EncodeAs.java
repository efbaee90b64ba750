package oracle.dbtools.raptor.datatypes;

/**
 * How a value is written out: as a string, or as JSON text taken as it is.
 */
public enum EncodeAs {
	/**
	 * JSON text goes out as it is, not quoted as a string.
	 */
	STRING, JSON
}
