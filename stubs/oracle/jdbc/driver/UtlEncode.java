package oracle.jdbc.driver;

import java.util.Base64;

/**
 * Part of the stand-in for the database maker's server: the package UTL_ENCODE, made H2 functions
 * by {@code database.sql}.
 */
public final class UtlEncode {

	private UtlEncode() {
	}

	/** @return the bytes that the base64 text (as bytes, line breaks allowed) stands for */
	public static byte[] base64Decode(byte[] raw) {
		return raw == null ? null : Base64.getMimeDecoder().decode(raw);
	}
}
