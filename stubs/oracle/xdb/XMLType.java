package oracle.xdb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the database maker's client type of an XMLTYPE value: the members that the program
 * calls. It holds the document as UTF-8 bytes; the stand-in driver hands out a value of an XMLTYPE
 * column as one of these.
 */
public class XMLType {

	private XMLType(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @param bytes the document, in UTF-8
	 */
	public static XMLType createXML(Connection conn, byte[] bytes) throws SQLException {
		return new XMLType(bytes);
	}

	/**
	 * @return the document, in UTF-8
	 */
	public InputStream getInputStream() throws SQLException {
		check();
		return new ByteArrayInputStream(bytes);
	}

	/**
	 * @return the length of the document in characters
	 */
	public long getLength() throws SQLException {
		check();
		return new String(bytes, StandardCharsets.UTF_8).length();
	}

	public void close() throws SQLException {
		bytes = null;
	}

	public void free() throws SQLException {
		bytes = null;
	}

	private void check() throws SQLException {
		if (bytes == null) {
			throw new SQLException("ORA-17068: Invalid argument(s) in call: the XMLType is freed", "99999", 17068);
		}
	}

	private byte[] bytes;
}
