/*
 * Converts between RFC 5987 extended values and plain text. decode reads the charset before the
 * first apostrophe, skips the language up to the second, and turns percent escapes into bytes read
 * with that charset. encode always writes UTF-8 with an empty language. Each instance holds both
 * forms: the encoded text as its characters and the decoded text as content().
 */
package oracle.dbtools.common.headers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.common.util.CharSequenceMixin;

/**
 * An RFC 5987 extended header value: {@code charset'language'percent-encoded-text}, e.g.
 * {@code UTF-8''%e2%82%ac%20rates}.
 */
public final class RFC5987Value extends CharSequenceMixin implements EncodedValue {

	private RFC5987Value(CharSequence encoded, CharSequence content) {
		super(encoded);
		this.content = content;
	}

	/**
	 * @return The value of the encoded text
	 * @throws IllegalArgumentException when the text is not an extended value
	 */
	public static RFC5987Value decode(String encoded) {
		final int first = encoded.indexOf('\'');
		// Both apostrophes are required: when first is negative, second is forced to -1, so text
		// with fewer than two apostrophes is rejected.
		final int second = first < 0 ? -1 : encoded.indexOf('\'', first + 1);
		if (second < 0) {
			throw new IllegalArgumentException("Not an RFC 5987 value: " + encoded);
		}
		// An unknown or malformed charset name makes Charset.forName throw, and that exception is
		// also an IllegalArgumentException.
		final Charset charset = Charset.forName(encoded.substring(0, first).trim());
		final String text = encoded.substring(second + 1);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A percent sign needs two characters after it: for UTF-8''a%20b the escape at index 1
			// becomes byte 0x20, giving "a b". Non-hex digits make parseInt throw
			// NumberFormatException, which is an IllegalArgumentException.
			if (c == '%' && i + 2 < text.length()) {
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '%') {
				throw new IllegalArgumentException("Bad percent escape: " + encoded);
			} else {
				bytes.write(c);
			}
		}
		return new RFC5987Value(encoded, new String(bytes.toByteArray(), charset));
	}

	/**
	 * @return The text as a UTF-8 extended value; null for null
	 */
	public static RFC5987Value encode(CharSequence text) {
		if (text == null) {
			return null;
		}
		final StringBuilder b = new StringBuilder("UTF-8''");
		for (byte x : text.toString().getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xff maps the signed byte to 0 to 255. Each UTF-8 byte outside
			// attr-char is then written as % plus two lowercase hex digits, so a space becomes
			// %20.
			int c = x & 0xff;
			if (HttpCharacterClasses.ATTR_CHAR.matches(c)) {
				b.append((char) c);
			} else {
				b.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
			}
		}
		return new RFC5987Value(b, text);
	}

	@Override
	public CharSequence content() {
		return content;
	}

	private final CharSequence content;
	private static final String HEX = "0123456789abcdef";
	private static final long serialVersionUID = 1L;
}
