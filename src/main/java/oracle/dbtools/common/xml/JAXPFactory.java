package oracle.dbtools.common.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Makes the XML parser, transformer and XPath factories the program uses.
 */
public interface JAXPFactory {

	/**
	 * @return The program's factory, which prefers the JDK's own implementations
	 */
	static JAXPFactory instance() {
		// A new factory object is made on every call; callers do not share one instance.
		return new ForceJAXPFactories();
	}

	DocumentBuilderFactory documentBuilderFactory();

	SAXParserFactory saxParserFactory();

	TransformerFactory transformerFactory();

	XMLInputFactory xmlInputFactory();

	XPathFactory xpathFactory();
}
