package oracle.dbtools.raptor.datatypes;

/**
 * A connection that data types need could not be had.
 */
public class DataTypeConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
}
