package oracle.dbtools.crest.util.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// The extra 16 leaves room for a few escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			// These two become entities rather than JSON escapes; decodeAttributeValueJSON turns
			// them back.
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
		// name must not be null.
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
		// &amp; is decoded last so "&amp;apos;" comes back as the text "&apos;" and not as a
		// quote; swapping the order would break the round trip.
		return value.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * @return whether the text holds more than blanks
	 */
	public static boolean isNotEmpty(String text) {
		// trim removes every character up to the space, so control characters count as blanks too.
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * @return the text without its leading white space
	 */
	public static String ltrim(String text) {
		int i = 0;
		// text must not be null; all white space gives the empty string.
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return text.substring(i);
	}

	/**
	 * @return the text without its trailing white space
	 */
	public static String rtrim(String text) {
		int i = text.length();
		while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
			i--;
		}
		return text.substring(0, i);
	}

	/**
	 * @return whether the text is null or holds only blanks
	 */
	public static boolean isEmpty(String text) {
		return !isNotEmpty(text);
	}

	/**
	 * @return the position of the first occurrence of the words as whole words (ignoring case and
	 *         the blanks between them), e.g. of "WITH READ ONLY"; -1 when they do not occur
	 */
	public static int indexOf(String text, String words) {
		// Letters, digits, _, $ and # count as word characters on either side, so "ONLY" is not
		// found inside "ONLY_X". Pattern.quote keeps regex symbols in the words literal. The
		// pattern is compiled on every call.
		Matcher m = Pattern.compile("(?i)(?<![\\w$#])" + String.join("\\s+", quoteAll(words.trim().split("\\s+"))) + "(?![\\w$#])").matcher(text);
		return m.find() ? m.start() : -1;
	}

	private static String[] quoteAll(String[] words) {
		String[] quoted = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			quoted[i] = Pattern.quote(words[i]);
		}
		return quoted;
	}

	/**
	 * @return the value of an XML attribute as read, with the entities of the characters that XML
	 *         escapes turned back into them
	 */
	public static String decodeAttributeValue(String value) {
		if (value == null) {
			return null;
		}
		// &amp; goes last so "&amp;lt;" decodes to "&lt;" and not to "<".
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#10;", "\n").replace("&#13;", "\r").replace("&amp;", "&");
	}
}
