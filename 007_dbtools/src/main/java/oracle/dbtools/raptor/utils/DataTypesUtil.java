package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/** Values of the database as text. */
public final class DataTypesUtil {

	private DataTypesUtil() {
	}

	private static final List<StringValueRenderer> RENDERERS = new ArrayList<>();
	static {
		ServiceLoader.load(StringValueRenderer.class, DataTypesUtil.class.getClassLoader()).forEach(RENDERERS::add);
	}

	/** @return the value as text: a CLOB's characters, a BLOB's bytes in hex; null for null */
	public static String stringValue(Object value, Connection conn) {
		return stringValue(value, conn, Integer.MAX_VALUE);
	}

	/**
	 * @return as {@link #stringValue(Object, Connection)}, at most the given number of characters; a
	 *         value that a {@link StringValueRenderer} knows is written by it
	 */
	public static String stringValue(Object value, Connection conn, int size) {
		if (value == null) {
			return null;
		}
		String text = null;
		try {
			for (StringValueRenderer renderer : RENDERERS) {
				text = text != null ? text
						: renderer.stringValue(value, conn, size == Integer.MAX_VALUE ? -1 : size, true, 0, null);
			}
			if (text != null) {
				return text;
			} else if (value instanceof Clob) {
				StringBuilder b = new StringBuilder();
				try (Reader r = ((Clob) value).getCharacterStream()) {
					char[] buf = new char[8192];
					for (int n = r.read(buf); n > 0 && b.length() < size; n = r.read(buf)) {
						b.append(buf, 0, n);
					}
				}
				text = b.toString();
			} else if (value instanceof Blob || value instanceof byte[]) {
				byte[] bytes = value instanceof Blob ? ((Blob) value).getBytes(1, (int) Math.min(((Blob) value).length(), size))
						: (byte[]) value;
				StringBuilder b = new StringBuilder();
				for (byte x : bytes) {
					b.append(String.format("%02X", x)); //$NON-NLS-1$
				}
				text = b.toString();
			} else if (value instanceof java.math.BigDecimal) {
				text = ((java.math.BigDecimal) value).toPlainString();
			} else {
				text = value.toString();
			}
		} catch (SQLException | IOException e) {
			text = value.toString();
		}
		return text.length() > size ? text.substring(0, size) : text;
	}

	/** @return as {@link #stringValue(Object, Connection)}, but the text null for null */
	public static String stringValueChecked(Object value, Connection conn) {
		return value == null ? "null" : stringValue(value, conn); //$NON-NLS-1$
	}
}
