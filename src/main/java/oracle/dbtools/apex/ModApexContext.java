package oracle.dbtools.apex;

import java.sql.Connection;

import oracle.dbtools.common.util.Log;

/**
 * What the gateway knows of one request while it runs a procedure: the database session and its
 * user, the program's procedure cache, and whether the request's debug and monitor output is on.
 */
public class ModApexContext {

	public ModApexContext(Connection conn, String databaseUser, OWAProcedures procedures, boolean debug,
			boolean monitorInfo) {
		this.conn = conn;
		this.databaseUser = databaseUser;
		this.procedures = procedures;
		this.debug = debug;
		this.monitorInfo = monitorInfo;
	}

	public Connection getConnection() {
		return conn;
	}

	public String getDatabaseUser() {
		return databaseUser;
	}

	public OWAProcedures getOWAProcedures() {
		return procedures;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isMonitorInfo() {
		return monitorInfo;
	}

	public Request getRequest() {
		return request;
	}

	/**
	 * Writes a line of the request's debug output to the log.
	 */
	public void debug(String text) {
		// The debug flag is not checked here; the log's level alone decides whether the line
		// appears.
		LOG.fine(text);
	}

	/**
	 * The request as the gateway monitors it.
	 */
	public static final class Request {
		/**
		 * Sets the request's current step, as a monitor shows it.
		 */
		public void setMonitorInfo(String info) {
			this.monitorInfo = info;
		}

		/**
		 * The field is volatile, so a read from another thread sees the latest step set.
		 */
		@SuppressWarnings("unused")
		private volatile String monitorInfo;
	}

	private final Connection conn;
	private final String databaseUser;
	private final OWAProcedures procedures;
	private final boolean debug;
	private final boolean monitorInfo;
	/**
	 * Each context has exactly one Request, created with it.
	 */
	private final Request request = new Request();
	private static final Log LOG = Log.get(ModApexContext.class);
}
