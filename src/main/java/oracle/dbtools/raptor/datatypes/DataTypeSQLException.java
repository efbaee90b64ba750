package oracle.dbtools.raptor.datatypes;

import java.sql.SQLException;

/**
 * A database error met while working out a data type, thrown unchecked.
 */
public class DataTypeSQLException extends RuntimeException {

	public DataTypeSQLException(SQLException cause) {
		// A null cause throws NullPointerException here.
		super(cause.getMessage(), cause);
	}

	private static final long serialVersionUID = 1L;
}
