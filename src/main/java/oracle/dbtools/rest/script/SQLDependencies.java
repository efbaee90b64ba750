package oracle.dbtools.rest.script;

import java.sql.Connection;

import javax.inject.Inject;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * What running REST-enabled SQL needs, gathered from the request's services: the request's
 * connection and settings, the log, statement builders and the paging rewrite.
 */
@Provides
public class SQLDependencies {

	/**
	 * Only collects the request's services. The fields are public and final so runners and writers
	 * read them directly, and the connection is the one supplied, not opened here.
	 */
	@Inject
	public SQLDependencies(Connection conn, Configuration conf, Log log, Statements stmts, JDBCStatements jdbc,
			JDBCPagination pagination) {
		this.conn = conn;
		this.conf = conf;
		this.log = log;
		this.stmts = stmts;
		this.jdbc = jdbc;
		this.pagination = pagination;
	}

	public final Connection conn;
	public final Configuration conf;
	public final Log log;
	public final Statements stmts;
	public final JDBCStatements jdbc;
	public final JDBCPagination pagination;
}
