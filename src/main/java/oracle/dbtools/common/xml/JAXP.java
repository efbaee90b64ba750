package oracle.dbtools.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * XML documents read, copied and written with the program's {@link JAXPFactory}.
 */
public final class JAXP {

	private JAXP() {
	}

	public static JAXP instance() {
		return INSTANCE;
	}

	/**
	 * @return the document the stream holds; a document type declaration is refused
	 */
	public Document parse(InputStream in) throws IOException {
		try {
			return builder().parse(in);
		} catch (SAXException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return an empty document
	 */
	public Document newDocument() {
		try {
			return builder().newDocument();
		} catch (IOException e) {
			// Only a builder configuration failure reaches here, and newDocument declares no
			// checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a deep copy of the node: a new document for a document
	 */
	public Node clone(Node node) throws TransformerException {
		final DOMResult copy = new DOMResult();
		// Without a stylesheet the transformer copies its source unchanged into the result.
		transformer().transform(new DOMSource(node), copy);
		return copy.getNode();
	}

	/**
	 * @return the node as XML text, without an XML declaration
	 */
	public String toString(Node node) throws TransformerException {
		// A new transformer is made per call, so the output property set here does not carry over
		// to other calls.
		final Transformer transformer = transformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter text = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(text));
		return text.toString();
	}

	private static DocumentBuilder builder() throws IOException {
		try {
			final javax.xml.parsers.DocumentBuilderFactory factory = JAXPFactory.instance().documentBuilderFactory();
			// Set on every builder, so every parse refuses a document type declaration. A parser
			// without this feature makes setFeature throw ParserConfigurationException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Transformer transformer() throws TransformerException {
		return JAXPFactory.instance().transformerFactory().newTransformer();
	}

	private static final JAXP INSTANCE = new JAXP();
}
