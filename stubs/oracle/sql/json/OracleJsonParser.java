package oracle.sql.json;

/**
 * Stand-in for the database maker's JSON parser: the members that the program calls.
 */
public interface OracleJsonParser extends AutoCloseable {

	/**
	 * Moves to the next event of the input; the first one is the start of its value.
	 */
	void next();

	/**
	 * @return the value that starts at the current event
	 */
	OracleJsonValue getValue();

	@Override
	void close();
}
