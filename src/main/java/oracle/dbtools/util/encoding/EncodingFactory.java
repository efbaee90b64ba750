package oracle.dbtools.util.encoding;

/**
 * Gives the encoder of an {@link EncodingType}.
 */
public final class EncodingFactory {

	private EncodingFactory() {
	}

	/**
	 * @param mimeType where the text goes; {@link MimeType#MIME_TEXT} gives one line
	 * @return the encoder: a {@link BASE64Encoding} for {@link EncodingType#ENCODING_BASE64}
	 */
	public static Object getEncoder(EncodingType type, MimeType mimeType) {
		// The mime type does not affect the choice. A null type throws NullPointerException.
		switch (type) {
		case ENCODING_BASE64:
			return new BASE64Encoding();
		default:
			throw new IllegalArgumentException(String.valueOf(type));
		}
	}
}
