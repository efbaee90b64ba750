/*
 * Holds one instance's name and host, set from INSTANCE and HOST rows; any other attribute is
 * ignored.
 */
package oracle.dbtools.sqlcl.commands.dg;

public class DgConfigInst {
	public int instID;
	
	public String name;

	public String host;

	public void addAttribute(int ojbid, String attr, String value) {
		if (attr.equalsIgnoreCase("INSTANCE")) {
			name = value;
		} else if (attr.equalsIgnoreCase("HOST")) {
			host = value;
		}
	}
}
