package oracle.dbtools.common.util;

/**
 * Standard Base64 (RFC 4648, with padding) between bytes and text.
 */
public final class Base64 {

	private Base64() {
	}

	public static String byteArrayToBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static byte[] base64ToByteArray(String text) {
		// Surrounding whitespace is dropped first, so text with a trailing newline still decodes.
		return java.util.Base64.getDecoder().decode(text.trim());
	}
}
