package oracle.dbtools.raptor.liquibase.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import liquibase.diff.DiffResult;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.diff.output.report.DiffToReport;
import liquibase.exception.DatabaseException;

/**
 * Text helpers of the LIQUIBASE command.
 */
public final class LiquibaseStringUtils {

	private LiquibaseStringUtils() {
	}

	/** @return the text of the CLOB, null for null */
	public static String clobToString(Clob clob) throws SQLException, IOException {
		if (clob == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try (Reader in = clob.getCharacterStream()) {
			char[] buf = new char[8192];
			// Stops at the end of the stream, where read gives -1. With a non-empty buffer, read
			// never gives 0.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				sb.append(buf, 0, n);
			}
		}
		return sb.toString();
	}

	/** @return the differences as a changelog that makes the second database like the first */
	public static String diffToChangeLog(DiffResult diff)
			throws IOException, ParserConfigurationException, DatabaseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closed before the bytes are read back, so everything printed is flushed into out. The
		// same charset decodes them at the return.
		try (PrintStream print = new PrintStream(out, true, "UTF-8")) {
			new DiffToChangeLog(diff, new DiffOutputControl()).print(print);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** @return the differences as a report */
	public static String diffToString(DiffResult diff) throws DatabaseException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// As above: the stream must be closed before out is read.
		try (PrintStream print = new PrintStream(out, true, "UTF-8")) {
			new DiffToReport(diff, print).print();
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** @return the text without the white space at its start; null for null */
	public static String ltrim(String text) {
		// Unlike trim, \s matches only ASCII white space, so other control characters at the start
		// stay.
		return text == null ? null : text.replaceAll("^\\s+", "");
	}

	/** @return the trimmed text; null for null */
	public static String trim(String text) {
		return text == null ? null : text.trim();
	}

	/** @return the index of the nth (from 1) occurrence of the character, -1 when there is none */
	public static int nthOccurrence(String text, char c, int n) {
		// With n of 0 or less the loop never runs and -1 comes back. For example, "a,b,c" with ','
		// and 2 gives 3.
		int pos = -1;
		for (int i = 0; i < n; i++) {
			pos = text.indexOf(c, pos + 1);
			if (pos < 0) {
				return -1;
			}
		}
		return pos;
	}

	/** @return the text with every occurrence of the key replaced by the value (nothing for null) */
	public static String replaceVal(String key, String value, String text) {
		// Text and key must not be null. A null value removes every occurrence of the key.
		return text.replace(key, value == null ? "" : value);
	}

	/** @return the text cut into pieces of at most the size */
	public static List<String> splitString(String text, int size) {
		List<String> pieces = new ArrayList<String>();
		// size must be positive, since 0 would never advance i. For example, "abcde" with 2 gives
		// "ab", "cd", "e"; empty text gives an empty list.
		for (int i = 0; i < text.length(); i += size) {
			pieces.add(text.substring(i, Math.min(text.length(), i + size)));
		}
		return pieces;
	}

	/** @return the text with carriage returns removed */
	public static String stripCR(String text) {
		return text == null ? null : text.replace("\r", "");
	}

	/** @return the statement without its terminator: trailing white space, ";" and a "/" line */
	public static String trimEndofSql(String sql) {
		if (sql == null) {
			return null;
		}
		String out = sql.replaceAll("\\s+$", "");
		// A "/" terminator line goes first, then any semicolons before it. For example, "select 1
		// from dual;\n/" gives "select 1 from dual".
		if (out.endsWith("/")) {
			out = out.substring(0, out.length() - 1).replaceAll("\\s+$", "");
		}
		// Semicolons are cut one at a time, so ";;" goes too. The ";" of "END;" or "END name;" is
		// kept as part of a PL/SQL block, so "begin null; end;" is returned as is.
		while (out.endsWith(";") && !out.toUpperCase().matches("(?s).*\\bEND(\\s+\\w+)?;$")) {
			out = out.substring(0, out.length() - 1).replaceAll("\\s+$", "");
		}
		return out;
	}
}
