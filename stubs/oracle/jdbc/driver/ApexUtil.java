package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the package APEX_UTIL of its application
 * platform. The session's workspace (security group) is kept in an H2 session variable.
 */
public final class ApexUtil {

	private ApexUtil() {
	}

	/** SET_SECURITY_GROUP_ID(p_security_group_id): the session's workspace, when the workspace exists. */
	public static void setSecurityGroupId(PackageCall call) throws SQLException {
		final Object id = call.arg(0, "p_security_group_id");
		try (PreparedStatement stmt = call.connection().prepareStatement(
				"SELECT COUNT(*) FROM PUBLIC.APEX_WORKSPACES WHERE WORKSPACE_ID = ?")) {
			stmt.setObject(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				rs.next();
				if (rs.getInt(1) == 0) {
					return;
				}
			}
		}
		try (PreparedStatement stmt = call.connection().prepareStatement("SET @APEX_SECURITY_GROUP_ID = ?")) {
			stmt.setObject(1, id);
			stmt.execute();
		}
	}

	/** GET_SECURITY_GROUP_ID() in queries: the session's workspace, 0 when none is set. */
	public static java.math.BigDecimal getSecurityGroupId(Connection conn) throws SQLException {
		try (ResultSet rs = conn.createStatement().executeQuery("SELECT @APEX_SECURITY_GROUP_ID")) {
			rs.next();
			final java.math.BigDecimal id = rs.getBigDecimal(1);
			return id == null ? java.math.BigDecimal.ZERO : id;
		}
	}
}
