package oracle.soda.rdbms.impl;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import oracle.soda.OracleCursor;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;

/**
 * Stand-in for the document store's cursor over a collection kept in a table: a query of the
 * table's {@code ID}, {@code VERSION}, {@code LAST_MODIFIED}, {@code CREATED} and
 * {@code JSON_DOCUMENT} columns, read row by row.
 */
public class OracleCursorImpl implements OracleCursor {

	/**
	 * Runs the query of the collection's table.
	 */
	public OracleCursorImpl(Connection conn, String table) throws OracleException {
		this.query = "select ID, VERSION, LAST_MODIFIED, CREATED, JSON_DOCUMENT from " + table + " order by ID";
		try {
			this.stmt = conn.prepareStatement(query);
			this.rows = stmt.executeQuery();
		} catch (SQLException e) {
			throw new OracleException(e);
		}
	}

	/**
	 * @return the SQL of the cursor
	 */
	public String getQuery() {
		return query;
	}

	@Override
	public boolean hasNext() throws OracleException {
		if (ahead == null && !done) {
			ahead = read();
			done = ahead == null;
		}
		return ahead != null;
	}

	@Override
	public OracleDocument next() throws OracleException {
		if (!hasNext()) {
			return null;
		}
		final OracleDocument doc = ahead;
		ahead = null;
		return doc;
	}

	@Override
	public void close() throws IOException {
		try {
			stmt.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	private OracleDocument read() throws OracleException {
		try {
			if (!rows.next()) {
				return null;
			}
			final String key = rows.getString(1);
			final String version = rows.getString(2);
			final String modified = time(rows.getTimestamp(3));
			final String created = time(rows.getTimestamp(4));
			final Object json = rows.getObject(5);
			final String content = json instanceof Clob ? ((Clob) json).getSubString(1, (int) ((Clob) json).length())
					: json == null ? null : json.toString();
			return new OracleDocument() {
				@Override
				public String getKey() {
					return key;
				}

				@Override
				public String getVersion() {
					return version;
				}

				@Override
				public String getLastModified() {
					return modified;
				}

				@Override
				public String getCreatedOn() {
					return created;
				}

				@Override
				public String getContentAsString() {
					return content;
				}
			};
		} catch (SQLException e) {
			throw new OracleException(e);
		}
	}

	/**
	 * @return the time, kept in UTC, as ISO 8601 text
	 */
	private static String time(Timestamp t) {
		return t == null ? null : DateTimeFormatter.ISO_INSTANT.format(t.toLocalDateTime().toInstant(ZoneOffset.UTC));
	}

	private OracleDocument ahead;
	private boolean done;
	private final String query;
	private final ResultSet rows;
	private final PreparedStatement stmt;
}
