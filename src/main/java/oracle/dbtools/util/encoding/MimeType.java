package oracle.dbtools.util.encoding;

/**
 * Where encoded text goes, which decides its line breaking.
 */
public enum MimeType {
	/** plain text: one line */
	MIME_TEXT
}
