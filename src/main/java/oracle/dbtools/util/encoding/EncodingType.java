package oracle.dbtools.util.encoding;

/**
 * Encodings of binary data as text.
 */
public enum EncodingType {
	/**
	 * This is the only constant, and EncodingFactory switches on it, so a new one needs a case
	 * there.
	 */
	ENCODING_BASE64
}
