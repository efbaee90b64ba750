package oracle.dbtools.restsql.util;

import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.bind.SQLBind;

/**
 * Helpers for the binds of a request.
 */
public class BindUtil {

	private BindUtil() {
	}

	/**
	 * Names the binds given by position, as {@link SQLBind} names binds without a name: the n-th
	 * {@code ?} and {@code :n} become {@code :adhocbindn}. Text in quotes and comments is left as
	 * it is.
	 */
	public static String changeBindByIndexToBindByName(final String sql) {
		final StringBuilder out = new StringBuilder(sql.length() + 16);
		int position = 0;
		int i = 0;
		while (i < sql.length()) {
			final char c = sql.charAt(i);
			final int end;
			if (c == '\'' || c == '"') {
				// A quoted run ends at the next matching quote and is copied unchanged; an
				// unclosed quote copies the rest of the text.
				final int close = sql.indexOf(c, i + 1);
				end = close < 0 ? sql.length() : close + 1;
			} else if (sql.startsWith("--", i)) {
				// The comment ends before its newline, which is then copied as an ordinary
				// character.
				final int close = sql.indexOf('\n', i);
				end = close < 0 ? sql.length() : close;
			} else if (sql.startsWith("/*", i)) {
				final int close = sql.indexOf("*/", i + 2);
				end = close < 0 ? sql.length() : close + 2;
			} else if (c == '?') {
				// Question marks are counted on their own, so "a = ? and b = ?" gives the default
				// name followed by 1 and 2.
				out.append(':').append(SQLBind.DEFAULT_BIND_NAME).append(++position);
				i++;
				continue;
			} else if (c == ':' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int digits = i + 1;
				while (digits < sql.length() && Character.isDigit(sql.charAt(digits))) {
					digits++;
				}
				// The number is kept as written, so "?" and ":1" can name the same bind.
				out.append(':').append(SQLBind.DEFAULT_BIND_NAME).append(sql, i + 1, digits);
				i = digits;
				continue;
			} else {
				end = i + 1;
			}
			out.append(sql, i, end);
			i = end;
		}
		return out.toString();
	}

	/**
	 * @return true when a bind of the request is processed as a batch
	 */
	public static boolean hasBatchBinds(final SQLRequest sqlReq) {
		return !sqlReq.getBinds(SQLBind.BindProcess.BATCH).isEmpty();
	}
}
