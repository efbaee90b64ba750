package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.WeakHashMap;

import org.h2.jdbc.JdbcConnection;
import org.h2.tools.SimpleResultSet;

/**
 * Part of the stand-in for the database maker's server: each session's statistics, which
 * {@code V$MYSTAT} shows with their names in {@code V$STATNAME} ({@code database.sql}): the
 * statements the session executed ({@code execute count}) and its calls (executions, commits and
 * rollbacks: {@code user calls}), counted by the stand-in's JDBC proxies.
 */
public final class SessionStatistics {

	private SessionStatistics() {
	}

	/** The statistic numbers, as in V$STATNAME. */
	static final int USER_CALLS = 0;
	static final int EXECUTE_COUNT = 1;

	/**
	 * Counts one more of the statistic for the session of the H2 connection.
	 */
	static void count(Connection h2, int statistic) {
		if (h2 instanceof JdbcConnection) {
			synchronized (SESSIONS) {
				SESSIONS.computeIfAbsent(((JdbcConnection) h2).getSession(), s -> new long[2])[statistic]++;
			}
		}
	}

	/**
	 * The table function behind V$MYSTAT.
	 *
	 * @return the calling session's statistics: SID, STATISTIC#, VALUE
	 */
	public static ResultSet myStat(Connection conn) throws SQLException {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("SID", Types.INTEGER, 10, 0);
		rs.addColumn("STATISTIC#", Types.INTEGER, 10, 0);
		rs.addColumn("VALUE", Types.BIGINT, 19, 0);
		if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
			return rs; // H2 asks for the columns only
		}
		long[] values;
		synchronized (SESSIONS) {
			values = SESSIONS.getOrDefault(((JdbcConnection) conn).getSession(), new long[2]).clone();
		}
		int sid;
		try (java.sql.Statement stmt = conn.createStatement(); ResultSet id = stmt.executeQuery("SELECT SESSION_ID()")) {
			id.next();
			sid = id.getInt(1);
		}
		// Only these two statistics get a row here, whereas the maker's V$MYSTAT lists many more
		// for each session.
		for (int i = 0; i < values.length; i++) {
			rs.addRow(sid, i, values[i]);
		}
		return rs;
	}

	private static final Map<Object, long[]> SESSIONS = new WeakHashMap<>();
}
