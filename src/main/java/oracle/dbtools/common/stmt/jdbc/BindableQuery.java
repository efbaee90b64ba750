/*
 * Wraps a JDBC PreparedStatement prepared from a Statement, with its parameters bound by name and
 * executed as a query. The constructor prepares the statement on the connection. The bind
 * overloads here receive a position, a parameter and a value, and pass them to
 * JDBCStatements.bind. Callers bind, then call executeQuery, then close.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.jdbc.datatype.GenericJDBCDataTypeFactory;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBinder;
import oracle.dbtools.raptor.datatypes.BindContext;

/**
 * A query prepared on a connection, its parameters bound by name.
 */
public class BindableQuery extends StatementBinder implements AutoCloseable {

	BindableQuery(Connection conn, Statement stmt) throws SQLException {
		super(stmt);
		// The driver gets the template's positional form, with ? markers. The statement is owned
		// here and is released only by close().
		this.ps = conn.prepareStatement(template.positional());
	}

	@Override
	public BindableQuery bind(Map<String, ?> params) throws SQLException {
		// Returns this so that bind(...).executeQuery() can be chained.
		super.bind(params);
		return this;
	}

	/**
	 * @return the rows; parameters given no value are bound to null
	 */
	public ResultSet executeQuery() throws SQLException {
		beforeExecute();
		return ps.executeQuery();
	}

	@Override
	public void close() throws SQLException {
		ps.close();
	}

	@Override
	protected BindContext bindContext() {
		// The context is built on the first call and cached, so later binds reuse it.
		if (context == null) {
			context = GenericJDBCDataTypeFactory.getInstance().getBindContext(preparedStatementClass(), null);
		}
		return context;
	}

	@Override
	protected void bind(int bindIndex, Statement.Parameter parameter, Object o) throws SQLException {
		// With a null context, JDBCStatements.bind skips the data type's binding strategy. It
		// binds a null with setNull and the parameter's derived SQL type, and any other value with
		// setObject.
		JDBCStatements.bind(ps, null, bindIndex, parameter, o);
	}

	@Override
	protected void bind(BindContext bindContext, int bindIndex, Statement.Parameter parameter, Object o)
			throws SQLException {
		JDBCStatements.bind(ps, bindContext, bindIndex, parameter, o);
	}

	private BindContext context;
	private final PreparedStatement ps;
}
