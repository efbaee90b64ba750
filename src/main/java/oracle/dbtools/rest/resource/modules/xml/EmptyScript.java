package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

import oracle.dbtools.common.xml.JAXP;

/**
 * The XML script with no statements, {@code EmptyScript.xml} beside this class: the root that a
 * handler's XML content is copied into.
 */
class EmptyScript {

	Document asDocument() {
		// Each call parses the resource again, so every caller gets its own document to fill.
		try (InputStream in = EmptyScript.class.getResourceAsStream("EmptyScript.xml")) {
			return JAXP.instance().parse(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
