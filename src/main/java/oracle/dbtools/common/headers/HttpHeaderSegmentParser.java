package oracle.dbtools.common.headers;

import java.util.regex.Pattern;

/**
 * Splits a header value into its list members at a literal delimiter (e.g. ",") outside
 * quoted-strings; blank members are dropped.
 */
public class HttpHeaderSegmentParser extends HeaderValueScanner {

	public HttpHeaderSegmentParser(CharSequence text, String delimiter) {
		// The delimiter is quoted, so "." or "|" matches literally rather than as a regular
		// expression.
		super(text, Pattern.compile(Pattern.quote(delimiter)));
	}
}
