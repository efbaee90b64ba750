/*
 * Each public routine reads its arguments from the PackageCall and looks objects up in
 * PUBLIC.X$DRC through member, value and primary. It changes rows with put, which updates an
 * attribute's row or inserts one when none matched. Each routine hands back, through call.result,
 * an error number, a property value or a result document. Adding, removing, reinstating or moving
 * a member recomputes every member's SHIP_TO with shipTo, so the primary always lists the others.
 */
package oracle.jdbc.driver;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Part of the stand-in for the database maker's server: the Data Guard broker's package dbms_drs,
 * a plain stand-in (the broker commands other machines; this one only keeps the configuration).
 * The configuration is the rows of {@code PUBLIC.X$DRC} (object id, attribute, value, status,
 * error number, error time), made by {@code database.sql}: the configuration is object 0x1000,
 * member n is {@code n << 24 | 0x1000}, instance i of member n is {@code n << 24 | i << 16 | 0x1000}.
 * A member's properties are its rows. The routines return 0 or the number of the broker error;
 * {@code do_control} answers a request document with a result document
 * ({@code <RESULT ><MESSAGE ><SUCCESS/></MESSAGE></RESULT >} or {@code <FAILURE error_num="n"/>}).
 * No database is started, stopped or reached: a role change only swaps the roles in the rows.
 */
public final class DbmsDrs {

	static final int CONFIGURATION = 0x1000;

	/** ORA-16532: no broker configuration */
	static final int NO_CONFIGURATION = 16532;

	/** ORA-16596: not a member of the configuration */
	static final int NO_MEMBER = 16596;

	/** ORA-16606: no such property */
	static final int NO_PROPERTY = 16606;

	/** ORA-16501: the request failed (a severity) */
	static final int FAILED = 16501;

	private DbmsDrs() {
	}

	public static void createConfiguration(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final String name = (String) call.arg(0, "drc_name");
		final String ci = (String) call.arg(1, "connect_identifier");
		if (value(conn, CONFIGURATION, "DRC") != null) {
			call.out(2, "severity", FAILED);
			call.result(16504);
			return;
		}
		put(conn, CONFIGURATION, "DRC", name);
		put(conn, CONFIGURATION, "ENABLED", "NO");
		put(conn, CONFIGURATION, "INTENDED_STATE", "OFFLINE");
		put(conn, CONFIGURATION, "PROTECTION_MODE", "MaxPerformance");
		put(conn, CONFIGURATION, "FAST_START_FAILOVER", "DISABLED");
		final String db;
		try (PreparedStatement stmt = conn.prepareStatement("SELECT LOWER(DATABASE()) FROM DUAL");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			db = rs.getString(1);
		}
		addMember(conn, "DATABASE", db, ci, "PRIMARY", "READ-WRITE-XPTON");
		call.out(2, "severity", 0);
		call.result(0);
	}

	public static void addDatabase(PackageCall call) throws SQLException {
		call.result(add(call, "DATABASE", "PHYSICAL", "PHYSICAL-APPLY-ON"));
	}

	public static void addFarSync(PackageCall call) throws SQLException {
		call.result(add(call, "FAR_SYNC", "FAR_SYNC", "PHYSICAL-APPLY-ON"));
	}

	public static void addRecoveryAppliance(PackageCall call) throws SQLException {
		call.result(add(call, "RECOVERY_APPLIANCE", "RECOVERY_APPLIANCE", "PHYSICAL-APPLY-ON"));
	}

	public static void remove2(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final int id = member(conn, (String) call.arg(0, "member_name"));
		if (id == 0) {
			call.result(configured(conn) ? NO_MEMBER : NO_CONFIGURATION);
			return;
		}
		update(conn, "DELETE FROM PUBLIC.X$DRC WHERE BITAND(OBJECT_ID, -16777216) = ?", id & 0xff000000);
		shipTo(conn);
		call.result(0);
	}

	public static void removeConfiguration(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		if (!configured(conn)) {
			call.result(NO_CONFIGURATION);
			return;
		}
		update(conn, "DELETE FROM PUBLIC.X$DRC");
		call.result(0);
	}

	public static void enableConfiguration(PackageCall call) throws SQLException {
		call.result(enableAll(call.connection(), "YES"));
	}

	public static void disableConfiguration(PackageCall call) throws SQLException {
		call.result(enableAll(call.connection(), "NO"));
	}

	public static void enable(PackageCall call) throws SQLException {
		call.result(setMember(call.connection(), (String) call.arg(0, "member_name"), "ENABLED", "YES"));
	}

	public static void disable(PackageCall call) throws SQLException {
		call.result(setMember(call.connection(), (String) call.arg(0, "member_name"), "ENABLED", "NO"));
	}

	public static void enableFsFailover(PackageCall call) throws SQLException {
		call.result(setConfiguration(call.connection(), "FAST_START_FAILOVER", "ENABLED"));
	}

	public static void disableFsFailover(PackageCall call) throws SQLException {
		call.result(setConfiguration(call.connection(), "FAST_START_FAILOVER", "DISABLED"));
	}

	public static void getConfigurationProperty(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final String value = value(conn, CONFIGURATION, attribute((String) call.arg(0, "property_name")));
		call.out(1, "value", value);
		call.result(!configured(conn) ? NO_CONFIGURATION : value == null ? NO_PROPERTY : 0);
	}

	public static void setConfigurationProperty(PackageCall call) throws SQLException {
		call.result(setConfiguration(call.connection(), attribute((String) call.arg(0, "property_name")),
				(String) call.arg(1, "value")));
	}

	/** @return The row of a configuration property: ProtectionMode is kept as PROTECTION_MODE. */
	private static String attribute(String property) {
		return "ProtectionMode".equalsIgnoreCase(property) ? "PROTECTION_MODE" : property;
	}

	public static void getProperty2(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final int id = member(conn, (String) call.arg(0, "member_name"));
		final String value = id == 0 ? null : value(conn, id, (String) call.arg(1, "property_name"));
		call.out(2, "value", value);
		call.result(id == 0 ? NO_MEMBER : value == null ? NO_PROPERTY : 0);
	}

	/** Releases before 21: a property of a broker object, by its id; a result document when there is none. */
	public static void getPropertyObj(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final int id = ((Number) call.arg(0, "object_id")).intValue();
		final String value = value(conn, id, (String) call.arg(1, "property_name"));
		call.result(value != null ? value : result(id == CONFIGURATION || exists(conn, id) ? NO_PROPERTY : NO_MEMBER));
	}

	public static void setProperty(PackageCall call) throws SQLException {
		call.result(setMember(call.connection(), (String) call.arg(0, "member_name"),
				(String) call.arg(1, "property_name"), (String) call.arg(2, "value")));
	}

	public static void setDatabaseProperty(PackageCall call) throws SQLException {
		setProperty(call);
	}

	public static void setFarSyncProperty(PackageCall call) throws SQLException {
		setProperty(call);
	}

	/**
	 * A request document: {@code DO_MONITOR} (VERIFY), {@code DO_CONTROL} with {@code DO_COMMAND}
	 * (Enable, Disable, Reinst-Enable of an object id) or {@code DO_MOVE} (Switchover, Failover to
	 * a site id).
	 */
	public static void doControl(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final Element request;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			request = (Element) factory.newDocumentBuilder()
					.parse(new InputSource(new StringReader((String) call.arg(0, "indoc")))).getDocumentElement()
					.getElementsByTagName("*").item(0);
		} catch (Exception e) {
			throw new SQLException("ORA-16535: invalid broker request: " + e.getMessage(), "99999", 16535, e);
		}
		if (!configured(conn)) {
			call.result(result(NO_CONFIGURATION));
			return;
		}
		final String type = request == null ? "" : request.getAttribute("type");
		int error = 0;
		if (request == null) {
			error = 16535;
		} else if (request.getTagName().equals("VERIFY")) {
			error = 0;
		} else if (request.getTagName().equals("DO_COMMAND")) {
			final int id = Integer.parseInt(request.getAttribute("object_id"));
			if (id != CONFIGURATION && !exists(conn, id)) {
				error = NO_MEMBER;
			} else if (type.equals("Enable") || type.equals("Disable")) {
				final String enabled = type.equals("Enable") ? "YES" : "NO";
				if (id == CONFIGURATION) {
					enableAll(conn, enabled);
				} else {
					put(conn, id, "ENABLED", enabled);
				}
			} else if (type.equals("Reinst-Enable")) {
				put(conn, id, "ROLE", "PHYSICAL");
				put(conn, id, "INTENDED_STATE", "PHYSICAL-APPLY-ON");
				put(conn, id, "ENABLED", "YES");
				shipTo(conn);
			} else {
				error = 16535;
			}
		} else if (request.getTagName().equals("DO_MOVE")) {
			final int id = Integer.parseInt(request.getAttribute("site_id"));
			final int primary = primary(conn);
			if (!exists(conn, id)) {
				error = NO_MEMBER;
			} else if ("session-drain".equals(request.getAttribute("level")) || id == primary) {
				error = 0;
			} else if (type.equals("Switchover") || type.equals("Failover")) {
				if (primary != 0) {
					put(conn, primary, "ROLE", "PHYSICAL");
					put(conn, primary, "INTENDED_STATE", "PHYSICAL-APPLY-ON");
					if (type.equals("Failover")) {
						// the old primary must be reinstated
						put(conn, primary, "ENABLED", "NO");
					}
				}
				put(conn, id, "ROLE", "PRIMARY");
				put(conn, id, "INTENDED_STATE", "READ-WRITE-XPTON");
				shipTo(conn);
			} else {
				error = 16535;
			}
		} else {
			error = 16535;
		}
		call.result(result(error));
	}

	private static String result(int error) {
		return error == 0 ? "<RESULT ><MESSAGE ><SUCCESS/></MESSAGE></RESULT>"
				: "<RESULT ><MESSAGE ><FAILURE error_num=\"" + error + "\"/></MESSAGE></RESULT>";
	}

	private static int add(PackageCall call, String kind, String role, String state) throws SQLException {
		final Connection conn = call.connection();
		final String name = (String) call.arg(0, "member_name");
		if (!configured(conn)) {
			return NO_CONFIGURATION;
		}
		if (member(conn, name) != 0) {
			return 16698;
		}
		addMember(conn, kind, name, (String) call.arg(1, "connect_identifier"), role, state);
		return 0;
	}

	private static void addMember(Connection conn, String kind, String name, String ci, String role, String state)
			throws SQLException {
		int n = 1;
		try (PreparedStatement stmt = conn.prepareStatement(
				"SELECT COALESCE(MAX(BITAND(OBJECT_ID, -16777216) / 16777216), 0) + 1 FROM PUBLIC.X$DRC");
				ResultSet rs = stmt.executeQuery()) {
			if (rs.next()) {
				n = rs.getInt(1);
			}
		}
		final int id = n << 24 | CONFIGURATION;
		update(conn, "INSERT INTO PUBLIC.X$DRC VALUES (?, ?, ?, 'SUCCESS', 0, 0)", id, kind, name);
		put(conn, id, "ROLE", role);
		put(conn, id, "ENABLED", "NO");
		put(conn, id, "INTENDED_STATE", state);
		put(conn, id, "DGConnectIdentifier", ci);
		put(conn, id | 1 << 16, "INSTANCE", name);
		shipTo(conn);
	}

	/** The primary ships redo to every other member; they ship to none. */
	private static void shipTo(Connection conn) throws SQLException {
		final int primary = primary(conn);
		final List<String> others = new ArrayList<>();
		final List<Integer> ids = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement("SELECT OBJECT_ID, VALUE FROM PUBLIC.X$DRC"
				+ " WHERE ATTRIBUTE IN ('DATABASE', 'FAR_SYNC', 'RECOVERY_APPLIANCE') ORDER BY OBJECT_ID");
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				ids.add(rs.getInt(1));
				if (rs.getInt(1) != primary) {
					others.add(rs.getString(2));
				}
			}
		}
		for (int id : ids) {
			put(conn, id, "SHIP_TO", id == primary && !others.isEmpty() ? String.join(",", others) : "-N/A-");
		}
	}

	private static int enableAll(Connection conn, String enabled) throws SQLException {
		if (!configured(conn)) {
			return NO_CONFIGURATION;
		}
		update(conn, "UPDATE PUBLIC.X$DRC SET VALUE = ? WHERE ATTRIBUTE = 'ENABLED'", enabled);
		put(conn, CONFIGURATION, "INTENDED_STATE", "YES".equals(enabled) ? "ONLINE" : "OFFLINE");
		return 0;
	}

	private static int setConfiguration(Connection conn, String attribute, String value) throws SQLException {
		if (!configured(conn)) {
			return NO_CONFIGURATION;
		}
		put(conn, CONFIGURATION, attribute, value);
		return 0;
	}

	private static int setMember(Connection conn, String name, String attribute, String value) throws SQLException {
		final int id = member(conn, name);
		if (id == 0) {
			return configured(conn) ? NO_MEMBER : NO_CONFIGURATION;
		}
		put(conn, id, attribute, value);
		return 0;
	}

	private static boolean configured(Connection conn) throws SQLException {
		return value(conn, CONFIGURATION, "DRC") != null;
	}

	private static boolean exists(Connection conn, int id) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SELECT 1 FROM PUBLIC.X$DRC WHERE OBJECT_ID = ?")) {
			stmt.setInt(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static int member(Connection conn, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SELECT OBJECT_ID FROM PUBLIC.X$DRC"
				+ " WHERE ATTRIBUTE IN ('DATABASE', 'FAR_SYNC', 'RECOVERY_APPLIANCE') AND UPPER(VALUE) = UPPER(?)")) {
			stmt.setString(1, name);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	private static int primary(Connection conn) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(
				"SELECT OBJECT_ID FROM PUBLIC.X$DRC WHERE ATTRIBUTE = 'ROLE' AND VALUE = 'PRIMARY'");
				ResultSet rs = stmt.executeQuery()) {
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	private static String value(Connection conn, int id, String attribute) throws SQLException {
		try (PreparedStatement stmt = conn
				.prepareStatement("SELECT VALUE FROM PUBLIC.X$DRC WHERE OBJECT_ID = ? AND UPPER(ATTRIBUTE) = UPPER(?)")) {
			stmt.setInt(1, id);
			stmt.setString(2, attribute);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static void put(Connection conn, int id, String attribute, String value) throws SQLException {
		if (update(conn, "UPDATE PUBLIC.X$DRC SET VALUE = ? WHERE OBJECT_ID = ? AND UPPER(ATTRIBUTE) = UPPER(?)", value,
				id, attribute) == 0) {
			update(conn, "INSERT INTO PUBLIC.X$DRC (OBJECT_ID, ATTRIBUTE, VALUE) VALUES (?, ?, ?)", id, attribute,
					value);
		}
	}

	private static int update(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				stmt.setObject(i + 1, args[i]);
			}
			return stmt.executeUpdate();
		}
	}
}
