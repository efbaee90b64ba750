package oracle.dbtools.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Percent-encoding of URL parts.
 */
public final class URLEncoding {

	private URLEncoding() {
	}

	/**
	 * @return the text with every character but letters, digits and {@code - _ . *} percent-encoded
	 *         as UTF-8 (a space as {@code %20})
	 */
	public static String encode(String text) {
		// URLEncoder writes a space as '+' and a literal plus as "%2B", so this replace only
		// touches spaces.
		return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * @return the text with each {@code %XX} sequence turned back into its UTF-8 bytes; a
	 *         {@code +} stays a plus and a malformed sequence stays as written
	 */
	public static String decode(String text) {
		// There is nothing to decode without a '%', so the same instance is returned.
		if (text == null || text.indexOf('%') < 0) {
			return text;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(text.length());
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// hi is read only when two characters follow. lo is read only when hi is a hex digit,
			// so neither read can run past the end.
			int hi = i + 2 < text.length() ? Character.digit(text.charAt(i + 1), 16) : -1;
			int lo = hi < 0 ? -1 : Character.digit(text.charAt(i + 2), 16);
			if (c == '%' && lo >= 0) {
				// Consecutive escapes collect as bytes, so a multi-byte character such as %C3%A9
				// decodes as one character and not two broken ones.
				bytes.write(hi * 16 + lo);
				i += 2;
			} else {
				// Pending bytes are written out before any literal character, so text order is
				// kept.
				flush(bytes, b);
				b.append(c);
			}
		}
		flush(bytes, b);
		return b.toString();
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder b) {
		if (bytes.size() > 0) {
			b.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			bytes.reset();
		}
	}
}
