package oracle.dbtools.sqlcl.commands.dg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A broker result: {@code <RESULT ><MESSAGE ><SUCCESS/>|<WARNING error_num="n">text</WARNING>|
 * <FAILURE error_num="n">text</FAILURE></MESSAGE>...</RESULT>}. The severity is 0 for success,
 * 16502 with a warning and 16501 with a failure; errNum is the first error number given.
 */
public class DgResult extends DgXmlObject {
	public int severity;

	public int errNum;

	private final List<String> messages = new ArrayList<String>();

	DgResult(Element root) {
		super(root);
		if (root == null) {
			severity = 16501;
			return;
		}
		NodeList all = root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			Node parent = e.getParentNode();
			if (!(parent instanceof Element) || !"MESSAGE".equals(((Element) parent).getTagName())) {
				continue;
			}
			int level = "FAILURE".equals(e.getTagName()) ? 16501 : "WARNING".equals(e.getTagName()) ? 16502 : 0;
			if (level == 16501 || (level == 16502 && severity == 0)) {
				severity = level;
			}
			String num = e.getAttribute("error_num");
			if (!num.isEmpty()) {
				int n = Integer.parseInt(num.trim());
				if (errNum == 0) {
					errNum = n;
				}
				String text = e.getTextContent().trim();
				messages.add(String.format("ORA-%05d: %s", n, text));
			}
		}
	}

	/** @return the result's error lines, one a line; empty for a success */
	public String getErrorMessage() {
		return String.join("\n", messages);
	}
}
