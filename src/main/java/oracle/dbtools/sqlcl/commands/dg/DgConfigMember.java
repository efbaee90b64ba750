package oracle.dbtools.sqlcl.commands.dg;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A member of the broker configuration (a database, far sync instance or recovery appliance), as
 * read from its x$drc rows, with its instances.
 */
public class DgConfigMember {
	public int memberID;

	public String name;

	public int role = DgConfig.ROLE_NULL;

	public boolean enabled;

	public String shipTo;

	/** SUCCESS, WARNING or FAILURE */
	public String status;

	public int errnum;

	public int errtime;

	public String istate;

	public String severity;

	public String status_message;

	/** The connect identifier the broker reaches the member by */
	public String dgbcid;

	public Map<Integer, DgConfigInst> instMap = new LinkedHashMap<Integer, DgConfigInst>();

	/**
	 * Takes one member row of x$drc. The status columns come with the row that names the member.
	 */
	public void addAttribute(int objid, String attr, String value, String status, int errnum, int errtime) {
		if (attr.equalsIgnoreCase("DATABASE") || attr.equalsIgnoreCase("FAR_SYNC")
				|| attr.equalsIgnoreCase("RECOVERY_APPLIANCE") || attr.equalsIgnoreCase("MEMBER")) {
			name = value;
			if (status != null) {
				this.status = status;
				this.severity = status;
				this.errnum = errnum;
				this.errtime = errtime;
			}
		} else if (attr.equalsIgnoreCase("ROLE")) {
			role = parseRole(value);
		} else if (attr.equalsIgnoreCase("ENABLED")) {
			enabled = DgUtils.parseYes(value);
		} else if (attr.equalsIgnoreCase("SHIP_TO")) {
			shipTo = value;
		} else if (attr.equalsIgnoreCase("INTENDED_STATE")) {
			istate = value;
		} else if (attr.equalsIgnoreCase("DGB_CONNECT") || attr.equalsIgnoreCase("DGConnectIdentifier")) {
			dgbcid = value;
		} else if (attr.equalsIgnoreCase("STATUS")) {
			status_message = value;
		}
	}

	public void addInst(DgConfigInst inst) {
		instMap.put(inst.instID, inst);
	}

	public DgConfigInst getInst(int instID) {
		return instMap.get(instID);
	}

	private static int parseRole(String value) {
		if (value == null) {
			return DgConfig.ROLE_NULL;
		}
		switch (value.toUpperCase()) {
		case "PRIMARY":
			return DgConfig.ROLE_PRIAMRY;
		case "PHYSICAL":
		case "PHYSICAL STANDBY":
			return DgConfig.ROLE_PHYSICAL;
		case "LOGICAL":
		case "LOGICAL STANDBY":
			return DgConfig.ROLE_LOGICAL;
		case "SNAPSHOT":
		case "SNAPSHOT STANDBY":
			return DgConfig.ROLE_SNAPSHOT;
		case "FAR_SYNC":
		case "FAR SYNC":
			return DgConfig.ROLE_FAR_SYNC;
		case "RECOVERY_APPLIANCE":
			return DgConfig.ROLE_RA;
		default:
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return DgConfig.ROLE_NULL;
			}
		}
	}
}
