/*
 * Loads a Data Guard broker configuration snapshot by reading every row of x$drc. Each row's
 * attribute is sorted onto the configuration, a member, or a member's instance, according to the
 * member and instance ids packed into the row's object id. Members are kept in memberMap keyed by
 * member id and can be looked up by id, by name or by primary role. read rebuilds the member map
 * on each call, and refresh first sends a verification request through DgDBUtils.doControl before
 * reading again.
 */
package oracle.dbtools.sqlcl.commands.dg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DgConfig {
	public String name;
		
	//list of members
	public Hashtable<Integer, DgConfigMember> memberMap = new Hashtable<Integer, DgConfigMember>();

	// configuration properties
	public boolean enabled;

	/**
	 * True unless the INTENDED_STATE row holds OFFLINE.
	 */
	public boolean istateOnline;

	/**
	 * One of the PMODE_ constants.
	 */
	public int protectMode;

	/**
	 * One of the FSFO_ constants.
	 */
	public int fsfoMode;

	public String fsfoTarget;

	/**
	 * Set by both OBSERVER and ExternalDestination rows, so whichever row is read last wins.
	 */
	public String observer;

	// config properties - protection mode
	public static final int PMODE_MAX_PERFORMANCE = 0;

	public static final int PMODE_MAX_AVAIL = 1;

	public static final int PMODE_MAX_PROTECT = 2;

	// config properties - fsfo mode
	public static final int FSFO_DISABLED = 0;

	public static final int FSFO_ENABLED = 1;

	public static final int FSFO_ENABLED_OBONLY = 2;

	public static final int ROLE_NULL = 0;

	/* DB role */
	public static final int ROLE_PRIAMRY = 1;

	public static final int ROLE_PHYSICAL = 2;

	public static final int ROLE_LOGICAL = 3;

	public static final int ROLE_SNAPSHOT = 4;

	public static final int ROLE_FAR_SYNC = 5;

	/* recovery appliance */
	public static final int ROLE_RA = 6;

	/* remote lrc in config */
	public static final int ROLE_REMOTE_CONFIG = 7;

	/* remote pdb in config */
	public static final int ROLE_REMOTE_PDB = 8;

	protected final static Logger LOGGER = Logger.getLogger(DgConfig.class.getName());

	public static DgConfig readConfig(Connection conn)
	{
		return readConfig(conn, false);
	}
	
	/**
	 * Returns null when read reports a failure, so callers must check the result.
	 */
	public static DgConfig readConfig(Connection conn, boolean read_status)
	{
		DgConfig config = new DgConfig();
		if (config.read(conn, read_status) == 0) {
			return config;
		}
		return null;
	}

	public void refresh(Connection conn, boolean read_status)
	{
		String indoc = String.format("<DO_MONITOR version=\"%s\"><VERIFY object_id=\"%d\" level=\"minor\"/></DO_MONITOR>", 
									 "23.1.0.0.0", 4096 );
		// The request is sent as an XML document with a literal version string and object id.
		String outdoc = DgDBUtils.doControl(conn, indoc, null);
		DgResult result = (DgResult)DgXmlObject.create(outdoc);
		// The result's severity is only logged; the re-read runs whatever it says.
		LOGGER.info("refresh severity: " + result.severity);
		read(conn, read_status);
	}
	
	/**
	 * Returns 0 after reading all rows, or -1 after logging a SQLException.
	 */
	public int read(Connection conn, boolean readStatus) {
		String sql = "select object_id, attribute, value FROM x$drc";
		String sql_st = "select object_id, attribute, value, status, errnum, errtime FROM x$drc";
		ResultSet rs = null;
		Statement stmt = null;

		// A fresh map drops members that no longer appear in x$drc. The scalar configuration
		// fields are not reset and keep their old values unless a row overwrites them.
		memberMap = new Hashtable<Integer, DgConfigMember>();

		try {
			stmt = conn.createStatement();
			// The status, errnum and errtime columns are read only when readStatus is set, and
			// only member attributes receive them.
			if (readStatus) {
				rs = stmt.executeQuery(sql_st);
			} else {
				rs = stmt.executeQuery(sql);
			}
			while (rs.next()) {
				int objid = rs.getInt("object_id");
				String attr = rs.getString("attribute");
				String value = rs.getString("value");
				String status = null;
				int errnum = 0;
				int errtime = 0;
				if (readStatus) {
					status = rs.getString("status");
					errnum = rs.getInt("errnum");
					errtime = rs.getInt("errtime");
				}
				// A member id of 0 marks a configuration row, and an instance id of 0 marks a
				// member-level row.
				int memID = DgUtils.extractMemberId(objid);
				int instID = DgUtils.extractInstanceId(objid);
				DgConfigMember member = null;
				DgConfigInst inst = null;
				if (memID == 0) {
					// config
					addAttribute(objid, attr, value);
				} else {
					// Members and instances are created the first time a row names them.
					member = memberMap.get(memID);
					if (member == null) {
						member = new DgConfigMember();
						member.memberID = memID;
						memberMap.put(memID, member);
					}
					if (instID == 0) {
						// member attribute
						member.addAttribute(objid, attr, value, status, errnum, errtime);
					} else {
						inst = member.getInst(instID);
						if (inst == null) {
							inst = new DgConfigInst();
							inst.instID = instID;
							member.addInst(inst);
						}
						inst.addAttribute(objid, attr, value);
					}
				}

			}
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return -1;
		} finally {
			// Runs on both the success and the failure path.
			DgDBUtils.cleanup(stmt, rs);
		}
		return 0;
	}
	
	public DgConfigMember getMember(int memID)
	{
		return memberMap.get(memID);
	}
	

	/**
	 * Compares names case-insensitively and returns the first match in Hashtable order, or null
	 * when nothing matches.
	 */
	public DgConfigMember getMember(String memberName) {
		Collection<DgConfigMember> values = memberMap.values();

		for (Iterator<DgConfigMember> iterator = values.iterator(); iterator
				.hasNext();) {
			DgConfigMember member = iterator.next();
			if (memberName.equalsIgnoreCase(member.name)) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Returns the first member whose role is ROLE_PRIAMRY, or null when there is none.
	 */
	public DgConfigMember getPrimary() {
		Collection<DgConfigMember> values = memberMap.values();

		for (Iterator<DgConfigMember> iterator = values.iterator(); iterator
				.hasNext();) {
			DgConfigMember member = iterator.next();
			if (member.role == ROLE_PRIAMRY) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Unrecognized attributes are ignored. PROTECTION_MODE "MaxAvailability" maps to
	 * PMODE_MAX_AVAIL, and any unknown value maps to PMODE_MAX_PERFORMANCE.
	 */
	private void addAttribute(int ojbid, String attr, String value) {
		if (attr.equalsIgnoreCase("DRC")) {
			name = value;
		} else if (attr.equalsIgnoreCase("INTENDED_STATE")) {
			if ("OFFLINE".equalsIgnoreCase(value)) {
				istateOnline = false;
			} else {
				istateOnline = true;
			}
		} else if (attr.equalsIgnoreCase("PROTECTION_MODE")) {
			if ("MaxProtection".equalsIgnoreCase(value)) {
				protectMode = PMODE_MAX_PROTECT;
			} else if ("MaxAvailability".equalsIgnoreCase(value)) {
				protectMode = PMODE_MAX_AVAIL;
			} else {
				protectMode = PMODE_MAX_PERFORMANCE;
			}
		} else if (attr.equalsIgnoreCase("ENABLED")) {
			enabled = DgUtils.parseYes(value);
		} else if (attr.equalsIgnoreCase("FAST_START_FAILOVER")) {
			if ("ENABLED_OBONLY".equalsIgnoreCase(value)) {
				fsfoMode = FSFO_ENABLED_OBONLY;
			} else if ("ENABLED".equalsIgnoreCase(value)) {
				fsfoMode = DgConfig.FSFO_ENABLED;
			} else {
				fsfoMode = DgConfig.FSFO_DISABLED;
			}
		} else if (attr.equalsIgnoreCase("FSFO_TARGET")) {
			fsfoTarget = value;
		} else if (attr.equalsIgnoreCase("OBSERVER")) {
			observer = value;
		} else if (attr.equalsIgnoreCase("ExternalDestination")) {
			observer = value;
		}
	}

	/**
	 * Logs this object's name, enabled flag and each member's fields at INFO level.
	 */
	public void print(DgConfig cfg) {
		LOGGER.info(String.format("Config - %s", name));
		LOGGER.info(String.format("  enabled: %b", enabled));
		Collection<DgConfigMember> values = memberMap.values();

		for (Iterator<DgConfigMember> iterator = values.iterator(); iterator
				.hasNext();) {
			DgConfigMember member = iterator.next();
			LOGGER.info(String.format("Member - %s", member.name));
			LOGGER.info(String.format("  role: %d", member.role));
			LOGGER.info(String.format("  enabled: %b", member.enabled));
			LOGGER.info(String.format("  ship_to: %s", member.shipTo));
			LOGGER.info(String.format("  status: %s", member.status));
			LOGGER.info(String.format("  severity: %s", member.severity));
			LOGGER.info(String.format("  message: %s", member.status_message));
		}
	}
}
