package oracle.dbtools.sqlcl.commands.dg;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A document the broker answers with: a {@link DgResult} ({@code <RESULT >}), a {@link DgOpTable}
 * ({@code <OP_TABLE >}, work the client must do), or another document, kept by its root name.
 */
public class DgXmlObject {
	private static final Logger LOGGER = Logger.getLogger(DgXmlObject.class.getName());

	private String name;

	protected DgXmlObject(Element root) {
		this.name = root == null ? null : root.getTagName();
	}

	public String getName() {
		return name;
	}

	/** @return the object of the document; one without a root (not XML) is a failed result */
	public static DgXmlObject create(String xml) {
		Element root = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "not a broker document: " + xml, e);
			return new DgResult(null);
		}
		if ("RESULT".equals(root.getTagName())) {
			return new DgResult(root);
		}
		if ("OP_TABLE".equals(root.getTagName())) {
			return new DgOpTable(root);
		}
		return new DgXmlObject(root);
	}
}
