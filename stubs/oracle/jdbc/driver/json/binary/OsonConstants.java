package oracle.jdbc.driver.json.binary;

/**
 * Stand-in for the database maker's constants of its binary JSON format: the member that the
 * program calls. The stand-in's binary form (see {@link oracle.sql.json.OracleJsonFactory}) starts
 * with these bytes, which no JSON text can start with.
 */
public final class OsonConstants {

	/** The bytes that a value in the binary form starts with. */
	public static final byte[] MAGIC_BYTES = { (byte) 0xFE, 'J', 'B' };

	private OsonConstants() {
	}
}
