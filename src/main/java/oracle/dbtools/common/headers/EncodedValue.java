package oracle.dbtools.common.headers;

/**
 * Header text in an encoded form (e.g. RFC 5987); {@link #content()} is the decoded text.
 */
public interface EncodedValue extends CharSequence {
	/**
	 * The decoded text, while the sequence itself is the encoded form.
	 */
	CharSequence content();
}
