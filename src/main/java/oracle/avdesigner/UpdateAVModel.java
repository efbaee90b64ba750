package oracle.avdesigner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The state of the analytic-view models that the designer builds: a model (or the progress key
 * its analysis reported under) of an owner is marked complete once its JSON is made.
 */
public final class UpdateAVModel {

	private UpdateAVModel() {
	}

	/**
	 * Sets the model's status to COMPLETE, adding its row when there is none.
	 */
	public static void markComplete(Connection conn, String owner, String name) throws SQLException {
		// The update runs first. A row is inserted only when the update changed no row.
		try (PreparedStatement update = conn.prepareStatement(UPDATE)) {
			update.setString(1, owner);
			update.setString(2, name);
			if (update.executeUpdate() > 0) {
				return;
			}
		}
		// Nothing here commits. The connection's auto-commit setting or the caller decides when
		// the change is kept.
		try (PreparedStatement insert = conn.prepareStatement(INSERT)) {
			insert.setString(1, owner);
			insert.setString(2, name);
			insert.executeUpdate();
		}
	}

	/**
	 * systimestamp is the database server's time, not the application server's.
	 */
	private static final String UPDATE = "update ords_metadata.av_models set status = 'COMPLETE',"
			+ " updated_on = systimestamp where owner = ? and name = ?";

	private static final String INSERT = "insert into ords_metadata.av_models (owner, name, status, updated_on)"
			+ " values (?, ?, 'COMPLETE', systimestamp)";
}
