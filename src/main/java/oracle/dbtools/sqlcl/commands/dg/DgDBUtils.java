package oracle.dbtools.sqlcl.commands.dg;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.LockManager;

/**
 * The calls of the Data Guard commands to the database: the broker's documents through
 * dbms_drs, and the configuration in x$drc.
 */
public final class DgDBUtils {
	private static final Logger LOGGER = Logger.getLogger(DgDBUtils.class.getName());

	private DgDBUtils() {
	}

	/**
	 * Sends a request document to the broker.
	 *
	 * @param context how the broker is to treat the request (IGNORE_SESSION), or null
	 * @return the broker's answer document, or null when the call failed
	 */
	public static String doControl(Connection conn, String indoc, String context) {
		if (!LockManager.lock(conn)) {
			LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
			return null;
		}
		CallableStatement cstmt = null;
		try {
			cstmt = conn.prepareCall("begin ? := dbms_drs.do_control(?, ?); end;");
			cstmt.registerOutParameter(1, Types.VARCHAR);
			cstmt.setString(2, indoc);
			cstmt.setString(3, context);
			cstmt.execute();
			return cstmt.getString(1);
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return null;
		} finally {
			cleanup(cstmt, null);
			LockManager.unlock(conn);
		}
	}

	/** @return the broker object id of the member of that name, 0 when there is none */
	public static int getObjectIdMember(Connection conn, String name) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("select object_id from x$drc"
					+ " where attribute in ('DATABASE', 'FAR_SYNC', 'RECOVERY_APPLIANCE') and upper(value) = upper(?)");
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return 0;
		} finally {
			cleanup(stmt, rs);
		}
	}

	/** @return the version of the connection's database, or null when it cannot be read */
	public static DgDBVersion getVersion(Connection conn) {
		try {
			DatabaseMetaData md = conn.getMetaData();
			return new DgDBVersion(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion());
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return null;
		}
	}

	/** @return the first column of the query's first row, null when there is none */
	public static String queryOneRow(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			return rs.next() ? rs.getString(1) : null;
		} finally {
			cleanup(stmt, rs);
		}
	}

	/** @return the name of the configuration's primary database, null when there is none */
	public static String queryPrimary(Connection conn) throws SQLException {
		return queryOneRow(conn, "select value from x$drc where attribute = 'DATABASE' and object_id in"
				+ " (select object_id from x$drc where attribute = 'ROLE' and value = 'PRIMARY')");
	}

	/**
	 * Reads a property of a broker object the way releases before 21 do.
	 *
	 * @return the value, or a result document when the broker refused; null when the call failed
	 */
	public static String queryProperty19(Connection conn, int objid, String prop) {
		if (!LockManager.lock(conn)) {
			LOGGER.severe(Messages.getString("DGCmd.LOCK_FAIL"));
			return null;
		}
		CallableStatement cstmt = null;
		try {
			cstmt = conn.prepareCall("begin ? := dbms_drs.get_property_obj(?, ?); end;");
			cstmt.registerOutParameter(1, Types.VARCHAR);
			cstmt.setInt(2, objid);
			cstmt.setString(3, prop);
			cstmt.execute();
			return cstmt.getString(1);
		} catch (SQLException ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return null;
		} finally {
			cleanup(cstmt, null);
			LockManager.unlock(conn);
		}
	}

	/** Closes what is not null, quietly. */
	public static void cleanup(Statement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
	}
}
