package oracle.jdbc.driver;

import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the database maker's server: the package UTL_RAW (the database
 * character set is UTF-8), made H2 functions by {@code database.sql}.
 */
public final class UtlRaw {

	private UtlRaw() {
	}

	/** @return the bytes of the text */
	public static byte[] castToRaw(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** @return the text of the bytes */
	public static String castToVarchar2(byte[] raw) {
		return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
	}
}
