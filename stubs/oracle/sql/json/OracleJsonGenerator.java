package oracle.sql.json;

/**
 * Stand-in for the database maker's JSON generator: the members that the program calls.
 */
public interface OracleJsonGenerator extends AutoCloseable {

	/**
	 * Writes the value.
	 */
	OracleJsonGenerator write(OracleJsonValue value);

	/**
	 * Ends the output: what was written is in the stream.
	 */
	@Override
	void close();
}
