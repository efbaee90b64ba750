package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.xml.stream.XMLStreamException;

import oracle.dbtools.raptor.datatypes.objects.XMLDatum;
import oracle.xdb.XMLType;

/** Values of the database as text. */
public final class DataTypesUtil {

	private DataTypesUtil() {
	}

	/**
	 * Filled once when the class loads. Renderers are asked in ServiceLoader order, and the first
	 * non-null text wins.
	 */
	private static final List<StringValueRenderer> RENDERERS = new ArrayList<>();
	static {
		ServiceLoader.load(StringValueRenderer.class, DataTypesUtil.class.getClassLoader()).forEach(RENDERERS::add);
	}

	/** @return the value as text: a CLOB's or XMLTYPE's characters, a BLOB's bytes in hex; null for null */
	public static String stringValue(Object value, Connection conn) {
		// Integer.MAX_VALUE means no limit, and renderers receive it as -1.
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
				// logOnly is true, so a failing renderer logs and returns null, and the next
				// renderer or the built-in conversion is tried. Renderer text is not cut below;
				// each renderer gets the limit itself.
				text = renderer.stringValue(value, conn, size == Integer.MAX_VALUE ? -1 : size, true, 0, null);
				if (text != null) {
					return text;
				}
			}
			if (value instanceof Clob || value instanceof XMLType) {
				StringBuilder b = new StringBuilder();
				try (Reader r = value instanceof Clob ? ((Clob) value).getCharacterStream()
						: XMLDatum.constructFrom(value).getReader()) {
					char[] buf = new char[8192];
					// Stops once size characters are gathered. The last read can overshoot by up
					// to 8191 characters, which the cut at the end removes.
					for (int n = r.read(buf); n > 0 && b.length() < size; n = r.read(buf)) {
						b.append(buf, 0, n);
					}
				}
				text = b.toString();
			} else if (value instanceof Blob || value instanceof byte[]) {
				// Reads at most size bytes of a BLOB, but the hex text is twice as long and is cut
				// at the end. A byte[] is converted whole.
				byte[] bytes = value instanceof Blob ? ((Blob) value).getBytes(1, (int) Math.min(((Blob) value).length(), size))
						: (byte[]) value;
				StringBuilder b = new StringBuilder();
				for (byte x : bytes) {
					// Gives two upper-case hex digits per byte; for example, bytes 0x0A and 0xFF
					// give "0AFF".
					b.append(String.format("%02X", x)); //$NON-NLS-1$
				}
				text = b.toString();
			} else if (value instanceof java.math.BigDecimal) {
				// Avoids exponent form, so 1E+3 prints as 1000.
				text = ((java.math.BigDecimal) value).toPlainString();
			} else {
				text = value.toString();
			}
		} catch (SQLException | IOException e) {
			// A failed read falls back to the object's own toString.
			text = value.toString();
		}
		// Applies the size to every built-in conversion; for example, size 4 turns "0AFF10" into
		// "0AFF".
		return text.length() > size ? text.substring(0, size) : text;
	}

	/**
	 * @param encoding the encoding of the stream's bytes
	 * @return the characters of an XML document
	 */
	public static Reader getXMLAsReader(InputStream in, String encoding) throws XMLStreamException {
		try {
			return new InputStreamReader(in, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new XMLStreamException(e);
		}
	}

	/** @return an XML document's bytes, in UTF-8 */
	public static byte[] getXMLAsBytes(Reader reader) throws XMLStreamException {
		try {
			StringWriter text = new StringWriter();
			reader.transferTo(text);
			return text.toString().getBytes(StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new XMLStreamException(e);
		}
	}

	/** @return as {@link #stringValue(Object, Connection)}, but the text null for null */
	public static String stringValueChecked(Object value, Connection conn) {
		return value == null ? "null" : stringValue(value, conn); //$NON-NLS-1$
	}
}
