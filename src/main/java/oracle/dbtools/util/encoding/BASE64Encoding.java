package oracle.dbtools.util.encoding;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 (RFC 4648) encoding.
 */
public final class BASE64Encoding {

	/**
	 * Package-private: instances come from EncodingFactory.
	 */
	BASE64Encoding() {
	}

	/**
	 * @return the bytes as base64 text; null gives null
	 */
	public String encodeToString(byte[] bytes) throws EncodingException, IOException {
		// This uses the standard alphabet with padding and no line breaks.
		return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
	}
}
