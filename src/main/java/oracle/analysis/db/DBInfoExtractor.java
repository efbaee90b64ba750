package oracle.analysis.db;

import java.sql.Connection;

import oracle.schema.analysis.queryanalysis.DBInfo;

/**
 * The database's column information for the query analysis, loaded schema by schema from the
 * connection as the queries name them. Without a connection it knows no schema.
 */
public class DBInfoExtractor {

	/**
	 * Every extractor starts with its own empty DBInfo, and the field is never replaced.
	 */
	public final DBInfo dbInfo = new DBInfo();

	public final Connection conn;

	public DBInfoExtractor(Connection conn) {
		this.conn = conn;
	}
}
