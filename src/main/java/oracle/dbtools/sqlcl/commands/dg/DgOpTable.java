package oracle.dbtools.sqlcl.commands.dg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Work the broker hands back to the client during a role change:
 * {@code <OP_TABLE ><TR ><TD>operation</TD><TD>object id</TD><TD>connect string</TD></TR>...</OP_TABLE>}.
 * Operations: OPENING, REDIRECT, STARTUP, STARTUP MOUNT, SHUTDOWN, SHUTDOWN ABORT.
 */
public class DgOpTable extends DgXmlObject {
	public List<List<String>> trList = new ArrayList<List<String>>();

	DgOpTable(Element root) {
		super(root);
		NodeList rows = root.getElementsByTagName("TR");
		for (int i = 0; i < rows.getLength(); i++) {
			NodeList cells = ((Element) rows.item(i)).getElementsByTagName("TD");
			List<String> row = new ArrayList<String>();
			for (int j = 0; j < cells.getLength(); j++) {
				row.add(cells.item(j).getTextContent().trim());
			}
			trList.add(row);
		}
	}
}
