package oracle.dbtools.rest.resource.modules.xml;

import org.w3c.dom.Document;

import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

/**
 * The content of a handler of a module read from XML.
 */
public interface XMLResourceHandlerContent extends ResourceHandlerContent {

	Builder modify();

	/**
	 * Builds handler content from either plain text or an XML document.
	 */
	interface Builder {
		XMLResourceHandlerContent build();

		Builder text(String text);

		Builder xml(Document doc);
	}
}
