package oracle.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Stand-in for the database maker's client type of a number in the database's own format: the
 * members that the program calls. The stand-in driver hands out standard JDBC values, never a
 * NUMBER.
 */
public abstract class NUMBER extends Datum {

	/**
	 * @return the value as a decimal
	 */
	public abstract BigDecimal bigDecimalValue() throws SQLException;
}
