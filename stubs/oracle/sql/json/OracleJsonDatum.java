package oracle.sql.json;

/**
 * Stand-in for the database maker's client type of a JSON value as the database holds it: its
 * bytes, in the binary form of {@link OracleJsonFactory} or as UTF-8 JSON text. The stand-in
 * driver hands out a value of a JSON column as one of these.
 */
public class OracleJsonDatum {

	public OracleJsonDatum(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return the bytes themselves, not a copy
	 */
	public byte[] shareBytes() {
		return bytes;
	}

	private final byte[] bytes;
}
