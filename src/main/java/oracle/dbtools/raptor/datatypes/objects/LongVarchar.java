package oracle.dbtools.raptor.datatypes.objects;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * A long character value: text in memory (a CharSequence), a UTF-8 file, or another object whose
 * text is its string form (subclasses read their own kinds of objects).
 */
public class LongVarchar {

	/**
	 * Writes content into the enclosing value: in memory up to the cut-over length, beyond that in
	 * a temporary file.
	 */
	public class LongVarcharBuilder {

		protected LongVarcharBuilder(int cutOverLen) {
			this.cutOverLen = cutOverLen;
		}

		public LongVarcharBuilder write(Reader other) throws IOException {
			final char[] buf = new char[8192];
			for (int n = other.read(buf); n >= 0; n = other.read(buf)) {
				// The switch to a file happens the first time held text plus this chunk would pass
				// cutOverLen. For example, with 32768, 30000 held and 5000 read gives 35000, so
				// all of it goes to the file. Reaching exactly cutOverLen stays in memory.
				if (out == null && text.length() + n > cutOverLen) {
					file = File.createTempFile("longvarchar", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
					// The temporary file is removed only at JVM exit.
					file.deleteOnExit();
					out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
					// Text already held is written first, so the file keeps the original order;
					// the buffer is then emptied.
					out.append(text);
					text.setLength(0);
				}
				if (out != null) {
					out.write(buf, 0, n);
				} else {
					text.append(buf, 0, n);
				}
			}
			return this;
		}

		public LongVarchar build() throws IOException {
			// The writer must be closed before the File becomes the value, so all content is
			// flushed to it.
			if (out != null) {
				out.close();
				value = file;
			} else {
				value = text.toString();
			}
			return LongVarchar.this;
		}

		private final int cutOverLen;
		private File file;
		private Writer out;
		private final StringBuilder text = new StringBuilder();
	}

	public LongVarchar() {
	}

	protected LongVarchar(LongVarchar source) {
		this.value = source.value;
	}

	protected LongVarchar(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * @return the length of the text in characters
	 */
	public long getLength() throws SQLException {
		// A CharSequence is measured directly. Any other value is read in full to count its
		// characters.
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length();
		}
		try {
			return text().length();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public Reader getReader() throws IOException, SQLException {
		if (value == null) {
			// A null value reads as empty text, so it equals a value of "".
			return new StringReader(""); //$NON-NLS-1$
		} else if (value instanceof File) {
			return Files.newBufferedReader(((File) value).toPath(), StandardCharsets.UTF_8);
		}
		return new StringReader(value.toString());
	}

	/**
	 * @return the value in the form asked for: JDBC a reader of the text, else the text
	 */
	protected Object customTypedValue(DataTypeConnectionProvider connectionProvider, ValueType valueType,
			Object existingTypedValue) throws IOException, SQLException {
		// JDBC gets a new reader on each call, which the caller closes.
		return valueType == ValueType.JDBC ? getReader() : text();
	}

	/**
	 * Equal to another value of the same text.
	 */
	@Override
	public boolean equals(Object obj) {
		try {
			// Compares the full texts, reading files each time. A read failure makes the two
			// unequal, and hashCode then gives 0.
			return this == obj || obj instanceof LongVarchar && text().equals(((LongVarchar) obj).text());
		} catch (IOException | SQLException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		try {
			return text().hashCode();
		} catch (IOException | SQLException e) {
			return 0;
		}
	}

	private String text() throws IOException, SQLException {
		final StringBuilder text = new StringBuilder();
		try (Reader reader = getReader()) {
			final char[] buf = new char[8192];
			for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
				text.append(buf, 0, n);
			}
		}
		return text.toString();
	}

	private Object value;
}
