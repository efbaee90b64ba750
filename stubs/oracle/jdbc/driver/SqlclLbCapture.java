package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: the routines of the package
 * SQLCL_LB_CAPTURE that the LIQUIBASE command's GENSCHEMA makes (its PL/SQL source, in the
 * command's query file, is taken as it is: the stand-in runs no PL/SQL). They fill and order the
 * capture table SQLCL_LB_CAPTURE_TABLE of the calling schema.
 */
public final class SqlclLbCapture {

	private SqlclLbCapture() {
	}

	/**
	 * Adds a row for each object of the type (otype, as the command names types) in the calling
	 * schema, with its rank: the SXML of tables and views, the DDL of sequences and indexes; other
	 * types have no definition in the stand-in and are left out. A filter is a list of names.
	 */
	public static void loadCapture(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final String type = String.valueOf(call.arg(0, "otype"));
		final Object rank = call.arg(1, "rank");
		final Object filter = call.arg(18, "filter");
		final boolean sxml = type.equals("TABLE") || type.equals("VIEW");
		if (!sxml && !type.equals("SEQUENCE") && !type.equals("INDEX")) {
			return;
		}
		final List<String> names = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement("SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE = ?"
				+ " AND GENERATED = 'N' AND OBJECT_NAME NOT LIKE 'DATABASECHANGELOG%'"
				+ " AND OBJECT_NAME NOT LIKE 'SQLCL_LB_CAPTURE%' ORDER BY OBJECT_NAME")) {
			stmt.setString(1, type);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		for (String name : names) {
			if (filter != null && !("," + filter.toString().toUpperCase(Locale.ROOT) + ",").contains("," + name + ",")) {
				continue;
			}
			final String meta = sxml ? DbmsMetadata.getSxml(conn, type, name) : DbmsMetadata.getDdl(conn, type, name);
			try (PreparedStatement stmt = conn.prepareStatement("INSERT INTO SQLCL_LB_CAPTURE_TABLE (SEQ, NAME, TYPE,"
					+ " RANK, META) SELECT COALESCE(MAX(SEQ), 0) + 1, ?, ?, ?, ? FROM SQLCL_LB_CAPTURE_TABLE")) {
				stmt.setString(1, name);
				stmt.setString(2, type);
				stmt.setObject(3, rank);
				stmt.setString(4, meta);
				stmt.execute();
			}
		}
	}

	/** Numbers the rows again: by rank, then those depending on fewer first, then by name. */
	public static void sortCapture(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement("SELECT SEQ, TYPE FROM SQLCL_LB_CAPTURE_TABLE"
				+ " ORDER BY RANK, COALESCE(DEP_COUNT, 0), NAME");
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				rows.add(new Object[] { rs.getObject(1), rs.getString(2) });
			}
		}
		// first out of the way, then in order
		try (PreparedStatement stmt = conn.prepareStatement("UPDATE SQLCL_LB_CAPTURE_TABLE SET SEQ = -SEQ")) {
			stmt.execute();
		}
		int seq = 0;
		for (Object[] row : rows) {
			try (PreparedStatement stmt = conn
					.prepareStatement("UPDATE SQLCL_LB_CAPTURE_TABLE SET SEQ = ? WHERE SEQ = -? AND TYPE = ?")) {
				stmt.setInt(1, ++seq);
				stmt.setObject(2, row[0]);
				stmt.setString(3, (String) row[1]);
				stmt.execute();
			}
		}
	}
}
