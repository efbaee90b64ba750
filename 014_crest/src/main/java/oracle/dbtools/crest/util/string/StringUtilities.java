package oracle.dbtools.crest.util.string;

/**
 * String helpers of the design model.
 */
public class StringUtilities {

	/**
	 * Escapes a value for use inside a JSON string literal: quotes, backslashes and control
	 * characters, and the characters & and ' as the entities &amp; and &apos; (see
	 * decodeAttributeValueJSON); the surrounding quotes are not added.
	 */
	public static String encodeAttributeValueJSON(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @return the name with each single quote doubled, for use inside a string literal
	 */
	public static String fixSingleQuoteInName(String name) {
		return name.replace("'", "''");
	}

	/**
	 * @return the value of a JSON string as read, with the entities that encodeAttributeValueJSON
	 *         writes turned back into their characters
	 */
	public static String decodeAttributeValueJSON(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * @return whether the text holds more than blanks
	 */
	public static boolean isNotEmpty(String text) {
		return text != null && !text.trim().isEmpty();
	}
}
