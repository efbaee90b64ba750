package oracle.dbtools.rest.resource.modules;

import org.w3c.dom.Document;

/**
 * The source of a resource handler: its text (a query, a block) or an XML script.
 */
public interface ResourceHandlerContent {

	enum ContentKind {
		TEXT, XML
	}

	/**
	 * Tells which of text() and xml() gives a non-null value.
	 */
	ContentKind contentKind();

	/**
	 * @return the text, null for XML content
	 */
	String text();

	/**
	 * @return the XML script, null for text content
	 */
	Document xml();
}
