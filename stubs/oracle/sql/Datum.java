package oracle.sql;

import java.sql.SQLException;

/**
 * Stand-in for the database maker's client type of a value in the database's own format: the
 * members that the program calls. The stand-in driver hands out standard JDBC values, never a
 * Datum.
 */
public abstract class Datum {

	/**
	 * @return true when the value can be given as an instance of the class
	 */
	public abstract boolean isConvertibleTo(Class<?> type);

	/**
	 * @return the value as text
	 */
	public abstract String stringValue() throws SQLException;
}
