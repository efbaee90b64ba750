package oracle.sql.json;

/**
 * Stand-in for the database maker's client type of a JSON value: the members that the program
 * calls. Its {@link #toString()} is the value as JSON text.
 */
public interface OracleJsonValue {

	/**
	 * @return the value as JSON text
	 */
	@Override
	String toString();
}
