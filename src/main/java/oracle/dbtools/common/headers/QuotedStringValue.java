package oracle.dbtools.common.headers;

/**
 * An HTTP quoted-string (RFC 7230): text in double quotes, with '"' and '\' escaped by '\'.
 */
public final class QuotedStringValue {

	private QuotedStringValue() {
	}

	/**
	 * @return The text as a quoted-string; null for null
	 */
	public static String encode(CharSequence text) {
		if (text == null) {
			return null;
		}
		// Room for the two quotes; each escape adds one more. Example: a"b becomes "a\"b".
		final StringBuilder b = new StringBuilder(text.length() + 2).append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\');
			}
			b.append(c);
		}
		return b.append('"').toString();
	}
}
