package oracle.json.rest;

import java.io.IOException;
import java.util.List;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

/**
 * A document as an item of a collection's JSON:
 * {@code {"id":..,"etag":..,"lastModified":..,"created":..,"value":<the document>}}.
 */
class DocumentWrapper {

	DocumentWrapper(List<AutoCloseable> closer) {
		this.closer = closer;
	}

	/**
	 * The wrapper is reused: a later wrap replaces the document, so json() must be called before
	 * the next one.
	 */
	DocumentWrapper wrap(OracleDocument doc) {
		this.doc = doc;
		return this;
	}

	/**
	 * @return the item's JSON text
	 */
	String json() throws IOException {
		final String content;
		try {
			content = doc.getContentAsString();
		} catch (OracleException e) {
			throw new IOException(e);
		}
		// The content goes in as is, being JSON already. The metadata strings are escaped and
		// quoted, and null ones are written as null.
		return "{\"id\":" + string(doc.getKey()) + ",\"etag\":" + string(doc.getVersion()) + ",\"lastModified\":"
				+ string(doc.getLastModified()) + ",\"created\":" + string(doc.getCreatedOn()) + ",\"value\":"
				+ (content == null ? "null" : content) + "}";
	}

	private static String string(String text) {
		// The encoder escapes quotes, backslashes and control characters but adds no surrounding
		// quotes, so they are added here.
		return text == null ? "null" : "\"" + new String(JsonStringEncoder.getInstance().quoteAsString(text)) + "\"";
	}

	/** what the documents hold open, for the stream to close */
	@SuppressWarnings("unused")
	private final List<AutoCloseable> closer;
	private OracleDocument doc;
}
