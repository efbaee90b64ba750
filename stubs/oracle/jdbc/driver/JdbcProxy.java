package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.json.OracleJsonDatum;
import oracle.xdb.XMLType;

/**
 * Part of the stand-in for the database maker's JDBC driver: H2's connections, statements, result
 * sets and metadata are handed out as proxies of the oracle.jdbc types, every call handed on to
 * H2, with H2's error codes turned into the maker's codes that callers test. A proxy session
 * ({@link OracleConnection#openProxySession}) moves the session into the proxied user's schema and
 * makes it the session user that {@code sys_context('userenv', 'session_user')} reports. A call of
 * a package routine that a class of this package stands in for is run by {@link PackageCall}, other
 * PL/SQL blocks by {@link PlsqlBlock}; a query with {@code CURSOR(...)} columns by {@link CursorColumns}.
 * A value of a JSON column is an {@link OracleJsonDatum} holding its text, one of an XMLTYPE column
 * (a column of the domain PUBLIC.XMLTYPE, a CLOB) an {@link XMLType}.
 */
public final class JdbcProxy implements InvocationHandler {

	private static final Pattern COLLATE_BINARY = Pattern.compile("\\s+COLLATE\\s+BINARY\\b", Pattern.CASE_INSENSITIVE);

	private static final Pattern CALL_WITHOUT_PARENTHESES = Pattern
			.compile("(?is)^(\\s*\\{\\s*(?:\\?\\s*=\\s*)?call\\s+[\\w$#.\"]+)\\s*}\\s*$");

	/** H2 session variable holding the proxied user while a proxy session is open. */
	static final String SESSION_USER_VARIABLE = "@ORA_SESSION_USER";

	/**
	 * @return The H2 connection as an {@link OracleConnection}
	 */
	public static OracleConnection connection(Connection h2, String url) throws SQLException {
		final Session session = new Session(url, h2.getMetaData().getUserName());
		session.h2 = h2;
		session.connection = (OracleConnection) proxy(OracleConnection.class, new JdbcProxy(h2, null, session));
		return session.connection;
	}

	/**
	 * @return The exception with the maker's error code in place of H2's, where callers test one
	 */
	public static SQLException translate(SQLException e) {
		int code = e.getErrorCode();
		switch (code) {
		case 42102: // table or view not found
		case 42104:
		case 90079: // schema not found
			code = 942;
			break;
		case 42122: // column not found
			code = 904;
			break;
		case 23505: // unique index violated
			code = 1;
			break;
		case 28000: // wrong user name or password
			code = 1017;
			break;
		case 90013: // database not found
		case 90146:
			code = 12514;
			break;
		case 42000: // syntax error
		case 42001:
			code = 900;
			break;
		case 90096: // not enough rights: on an object, it is not there for the caller
			code = e.getMessage().contains("for object") ? 942 : 1031;
			break;
		case 22012: // division by zero
			code = 1476;
			break;
		default:
			// an error raised by a stand-in function keeps its own code
			for (Throwable t = e.getCause(); t != null; t = t.getCause()) {
				if (t instanceof SQLException && t.getMessage() != null && t.getMessage().startsWith("ORA-")) {
					return (SQLException) t;
				}
			}
			return e;
		}
		final String message = String.format("ORA-%05d: %s", code, e.getMessage());
		// a constraint's refusal keeps its JDBC class, as the maker's driver gives it
		return e instanceof java.sql.SQLIntegrityConstraintViolationException
				? new java.sql.SQLIntegrityConstraintViolationException(message, e.getSQLState(), code, e)
				: new SQLException(message, e.getSQLState(), code, e);
	}

	private JdbcProxy(Object target, Object parent, Session session) {
		this.target = target;
		this.parent = parent;
		this.session = session;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		final int arity = args == null ? 0 : args.length;
		switch (method.getName()) {
		case "equals":
			return arity == 1 && proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "oracle.jdbc stand-in for " + target;
		case "unwrap":
			if (((Class<?>) args[0]).isInstance(proxy)) {
				return proxy;
			}
			// Other types go on to H2, so unwrapping to one of H2's own classes gives the bare H2
			// object. The maker's driver throws for a type it does not implement.
			break;
		case "isWrapperFor":
			if (((Class<?>) args[0]).isInstance(proxy)) {
				return true;
			}
			break;
		case "getConnection":
			if (arity == 0 && !(target instanceof Connection)) {
				return session.connection;
			}
			break;
		case "getStatement":
			if (arity == 0 && target instanceof ResultSet) {
				return parent;
			}
			break;
		case "getURL":
			if (arity == 0 && target instanceof DatabaseMetaData) {
				return session.url;
			}
			break;
		case "getUserName":
			if (target instanceof DatabaseMetaData && session.proxyUser != null) {
				// a proxy session's user is the proxied user
				return session.proxyUser;
			}
			break;
		case "getDriverName":
			if (target instanceof DatabaseMetaData) {
				return "Oracle JDBC driver (stand-in over H2)";
			}
			break;
		case "getDatabaseProductName":
		case "getDatabaseProductVersion":
		case "getDatabaseMajorVersion":
		case "getDatabaseMinorVersion":
			if (target instanceof DatabaseMetaData) {
				// the server stood in for, release 21.0
				return method.getReturnType() == int.class ? (Object) (method.getName().contains("Major") ? 21 : 0)
						: method.getName().endsWith("Name") ? "Oracle" : "Oracle Database 21.0 (stand-in over H2)";
			}
			break;
		case "getIndexInfo":
			if (arity == 5 && target instanceof DatabaseMetaData) {
				return wrap(proxy, indexInfo(((DatabaseMetaData) target).getConnection(), (String) args[1], (String) args[2],
						(Boolean) args[3]));
			}
			break;
		case "getColumnTypeName":
			if (target instanceof ResultSetMetaData) {
				final ResultSetMetaData md = (ResultSetMetaData) target;
				final int column = (Integer) args[0];
				return typeName(md.getColumnTypeName(column), md.getScale(column), md.getSchemaName(column),
						md.getTableName(column), md.getColumnName(column));
			}
			break;
		case "getColumns":
			if (target instanceof DatabaseMetaData) {
				return wrap(proxy, columns(((DatabaseMetaData) target).getColumns((String) args[0], (String) args[1],
						(String) args[2], (String) args[3])));
			}
			break;
		case "setStringForClob":
			if (target instanceof PreparedStatement) {
				((PreparedStatement) target).setString((Integer) args[0], (String) args[1]);
				return null;
			}
			break;
		case "startup":
		case "shutdown":
			// the stand-in's database is open while it is in use: there is no instance to start or stop
			return null;
		case "isProxySession":
			return session.proxyUser != null;
		case "openProxySession":
			// The proxy type in args[0] is ignored, and only PROXY_USER_NAME is read, with no
			// password or role check. The maker's driver authenticates the proxied user by the
			// given type.
			session.open((Connection) target, (Properties) args[1]);
			return null;
		case "close":
			if (arity == 1) {
				// close(int): OracleConnection.PROXY_SESSION ends only the proxy session
				if (((Integer) args[0] & OracleConnection.PROXY_SESSION) != 0) {
					session.close((Connection) target);
					return null;
				}
				((Connection) target).close();
				return null;
			}
			break;
		case "prepareCall":
		case "prepareStatement":
			if (target instanceof Connection) {
				// H2 compares text as binary: the maker's COLLATE BINARY clause is dropped
				args[0] = UsingJoin.rewrite((Connection) target,
						SqlDialect.local((Connection) target, COLLATE_BINARY.matcher((String) args[0]).replaceAll("")));
			}
			OracleCallableStatement call = target instanceof Connection
					? PackageCall.prepare((Connection) target, session.connection, (String) args[0])
					: null;
			if (call == null && target instanceof Connection) {
				call = PlsqlBlock.prepare((Connection) target, session.connection, (String) args[0]);
			}
			if (call != null) {
				return call;
			}
			if (target instanceof Connection) {
				args[0] = TableFunction.rewrite((String) args[0]);
				if (method.getName().equals("prepareStatement")) {
					args[0] = SqlDialect.positionalBinds((String) args[0]);
				} else {
					// a routine called without parentheses, as the server takes it: {? = call schema.func}
					args[0] = CALL_WITHOUT_PARENTHESES.matcher((String) args[0]).replaceFirst("$1()}");
				}
			}
			final PreparedStatement cursors = target instanceof Connection && method.getName().equals("prepareStatement")
					? CursorColumns.prepare(session.connection, (String) args[0])
					: null;
			if (cursors != null) {
				return cursors;
			}
			break;
		case "createOracleArray":
			// the stand-in's collection types are all arrays of VARCHAR2
			return ((Connection) target).createArrayOf("VARCHAR", (Object[]) args[1]);
		case "cancel":
			if (target instanceof Connection) {
				// the stand-in runs a statement in its caller's thread: none is running on the
				// connection while that thread can call this
				return null;
			}
			break;
		case "execute":
		case "executeUpdate":
		case "executeQuery":
			if (arity >= 1 && target instanceof Statement && !(target instanceof PreparedStatement)
					&& args[0] instanceof String) {
				args[0] = UsingJoin.rewrite(((Statement) target).getConnection(),
						SqlDialect.local(((Statement) target).getConnection(), (String) args[0]));
			}
			if (method.getName().equals("executeQuery")) {
				break;
			}
			if (arity == 1 && target instanceof Statement && !(target instanceof PreparedStatement)) {
				OracleCallableStatement block = PackageCall.prepare(((Statement) target).getConnection(),
						session.connection, (String) args[0]);
				if (block == null) {
					block = PlsqlBlock.prepare(((Statement) target).getConnection(), session.connection,
							(String) args[0]);
				}
				if (block != null) {
					block.execute();
					return method.getReturnType() == boolean.class ? (Object) false : (Object) 0;
				}
			}
			break;
		default:
			break;
		}
		countStatistics(method.getName());
		final Object result;
		try {
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			final Throwable cause = e.getCause();
			throw cause instanceof SQLException ? translate((SQLException) cause) : cause;
		}
		if (result instanceof BigDecimal && ((BigDecimal) result).scale() < 0) {
			// a NUMBER without precision (H2's DECFLOAT, 1E+1) comes with a scale of 0 or more, as the server hands it out
			return ((BigDecimal) result).setScale(0);
		}
		if (result instanceof String && target instanceof ResultSet && arity == 1 && method.getName().equals("getString")) {
			final ResultSet rs = (ResultSet) target;
			if ("DECFLOAT".equals(rs.getMetaData().getColumnTypeName(
					args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0])))) {
				final BigDecimal number = new BigDecimal((String) result);
				return (number.scale() < 0 ? number.setScale(0) : number).toString();
			}
		}
		if ((result instanceof byte[] || result instanceof Clob) && target instanceof ResultSet && arity == 1
				&& method.getName().equals("getObject")) {
			// a value of a JSON or XMLTYPE column, as the maker's driver hands it out
			final ResultSet rs = (ResultSet) target;
			final int column = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
			if (result instanceof byte[] && "JSON".equals(rs.getMetaData().getColumnTypeName(column))) {
				return new OracleJsonDatum((byte[]) result);
			} else if (result instanceof Clob && xmlType(rs.getMetaData().getSchemaName(column),
					rs.getMetaData().getTableName(column), rs.getMetaData().getColumnName(column))) {
				final Clob clob = (Clob) result;
				return XMLType.createXML(session.connection,
						clob.getSubString(1, (int) clob.length()).getBytes(StandardCharsets.UTF_8));
			}
		}
		return wrap(proxy, result);
	}

	/**
	 * @return the maker's name of the H2 type, as the ALL_TAB_COLUMNS view of database.sql gives it
	 */
	private String typeName(String type, int scale, String schema, String table, String column) throws SQLException {
		switch (type) {
		case "CHARACTER VARYING": return "VARCHAR2";
		case "CHARACTER": return "CHAR";
		case "CHARACTER LARGE OBJECT": return xmlType(schema, table, column) ? "XMLTYPE" : "CLOB";
		case "BINARY LARGE OBJECT": return "BLOB";
		case "BINARY VARYING": return "RAW";
		case "DOUBLE PRECISION": return "BINARY_DOUBLE";
		case "REAL": return "BINARY_FLOAT";
		case "TIMESTAMP": return scale == 0 ? "DATE" : type;
		case "NUMERIC": case "DECFLOAT": case "INTEGER": case "BIGINT": case "SMALLINT": case "TINYINT": return "NUMBER";
		default: return type;
		}
	}

	/**
	 * @return the columns of {@link DatabaseMetaData#getColumns} as the maker's driver gives them:
	 *         its type names, and a size of 0 and -127 decimal digits for a NUMBER without precision
	 */
	private ResultSet columns(ResultSet rs) throws SQLException {
		try (rs) {
			final ResultSetMetaData md = rs.getMetaData();
			final SimpleResultSet columns = new SimpleResultSet();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				columns.addColumn(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
			}
			while (rs.next()) {
				final Object[] row = new Object[md.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				row[5] = typeName(rs.getString(6), rs.getInt(9), rs.getString(2), rs.getString(3), rs.getString(4));
				if ("DECFLOAT".equals(rs.getString(6))) {
					row[6] = 0;
					row[8] = -127;
				}
				columns.addRow(row);
			}
			return columns;
		}
	}

	/**
	 * @return true for a column of the domain PUBLIC.XMLTYPE (database.sql, SqlDialect)
	 */
	private boolean xmlType(String schema, String table, String column) throws SQLException {
		if (table == null || table.isEmpty()) {
			return false;
		}
		try (PreparedStatement stmt = session.h2.prepareStatement("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE "
				+ "TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ? AND DOMAIN_NAME = 'XMLTYPE'")) {
			stmt.setString(1, schema);
			stmt.setString(2, table);
			stmt.setString(3, column);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		}
	}

	/**
	 * Counts the session's executions and calls for V$MYSTAT (SessionStatistics).
	 */
	private void countStatistics(String name) throws SQLException {
		if (target instanceof Statement && name.startsWith("execute")) {
			SessionStatistics.count(((Statement) target).getConnection(), SessionStatistics.EXECUTE_COUNT);
			SessionStatistics.count(((Statement) target).getConnection(), SessionStatistics.USER_CALLS);
		} else if (target instanceof Connection && (name.equals("commit") || name.equals("rollback"))) {
			SessionStatistics.count((Connection) target, SessionStatistics.USER_CALLS);
		}
	}

	private Object wrap(Object proxy, Object result) {
		if (result == null || Proxy.isProxyClass(result.getClass()) || result == target) {
			return result == target ? proxy : result;
		}
		if (result instanceof CallableStatement) {
			return proxy(OracleCallableStatement.class, new JdbcProxy(result, null, session));
		}
		if (result instanceof PreparedStatement) {
			return proxy(OraclePreparedStatement.class, new JdbcProxy(result, null, session));
		}
		if (result instanceof Statement) {
			return proxy(OracleStatement.class, new JdbcProxy(result, null, session));
		}
		if (result instanceof ResultSet) {
			return proxy(OracleResultSet.class,
					new JdbcProxy(result, target instanceof Statement ? proxy : null, session));
		}
		if (result instanceof DatabaseMetaData) {
			return proxy(DatabaseMetaData.class, new JdbcProxy(result, null, session));
		}
		if (result instanceof ResultSetMetaData) {
			return proxy(ResultSetMetaData.class, new JdbcProxy(result, null, session));
		}
		return result;
	}

	/**
	 * The indexes of a table as the maker's server has them: the index of a primary or unique key
	 * is named as its constraint, and a foreign key has none (H2 makes one for it).
	 */
	private static ResultSet indexInfo(Connection conn, String schema, String table, boolean unique) throws SQLException {
		// CARDINALITY and PAGES are always 0 here. The maker's driver fills them from the index's
		// statistics.
		final PreparedStatement stmt = conn.prepareStatement("SELECT CAST(NULL AS VARCHAR) TABLE_CAT,"
				+ " I.TABLE_SCHEMA TABLE_SCHEM, I.TABLE_NAME, I.INDEX_TYPE_NAME NOT IN ('PRIMARY KEY', 'UNIQUE INDEX') NON_UNIQUE,"
				+ " CAST(NULL AS VARCHAR) INDEX_QUALIFIER, COALESCE(C.CONSTRAINT_NAME, I.INDEX_NAME) INDEX_NAME,"
				+ " CAST(3 AS SMALLINT) TYPE, IC.ORDINAL_POSITION, IC.COLUMN_NAME,"
				+ " CASE IC.ORDERING_SPECIFICATION WHEN 'DESC' THEN 'D' ELSE 'A' END ASC_OR_DESC, CAST(0 AS BIGINT) CARDINALITY,"
				+ " CAST(0 AS BIGINT) PAGES, CAST(NULL AS VARCHAR) FILTER_CONDITION"
				+ " FROM INFORMATION_SCHEMA.INDEXES I JOIN INFORMATION_SCHEMA.INDEX_COLUMNS IC"
				+ " ON IC.INDEX_SCHEMA = I.INDEX_SCHEMA AND IC.INDEX_NAME = I.INDEX_NAME"
				+ " LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS C ON C.INDEX_SCHEMA = I.INDEX_SCHEMA"
				+ " AND C.INDEX_NAME = I.INDEX_NAME AND C.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')"
				+ " WHERE I.TABLE_SCHEMA LIKE ? AND I.TABLE_NAME LIKE ? AND NOT (I.IS_GENERATED AND C.CONSTRAINT_NAME IS NULL)"
				+ " AND (I.INDEX_TYPE_NAME IN ('PRIMARY KEY', 'UNIQUE INDEX') OR NOT ?)"
				+ " ORDER BY NON_UNIQUE, INDEX_NAME, IC.ORDINAL_POSITION");
		stmt.setString(1, schema == null ? "%" : schema);
		stmt.setString(2, table == null ? "%" : table);
		stmt.setBoolean(3, unique);
		return stmt.executeQuery();
	}

	private static Object proxy(Class<?> type, JdbcProxy handler) {
		return Proxy.newProxyInstance(JdbcProxy.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/**
	 * What the connection's proxies share: the URL it was opened with and its proxy session.
	 */
	private static final class Session {

		Session(String url, String user) {
			this.url = url;
			this.user = user;
		}

		void open(Connection h2, Properties props) throws SQLException {
			final String name = props == null ? null : props.getProperty(OracleConnection.PROXY_USER_NAME);
			if (name == null) {
				throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
			}
			final String user = name.toUpperCase(Locale.ROOT);
			try {
				h2.setSchema(user);
			} catch (SQLException e) {
				throw new SQLException("ORA-28150: proxy not authorized to connect as client: " + name, "28000", 28150,
						e);
			}
			sessionUser(h2, user);
			proxyUser = user;
		}

		void close(Connection h2) throws SQLException {
			if (proxyUser == null) {
				return;
			}
			proxyUser = null;
			sessionUser(h2, null);
			try {
				h2.setSchema(user);
			} catch (SQLException e) {
				h2.setSchema("PUBLIC");
			}
		}

		private static void sessionUser(Connection h2, String user) throws SQLException {
			try (PreparedStatement stmt = h2.prepareStatement("SET " + SESSION_USER_VARIABLE + " = ?")) {
				stmt.setString(1, user);
				stmt.execute();
			}
		}

		OracleConnection connection;
		Connection h2;
		String proxyUser;
		final String url;
		final String user;
	}

	private final Object parent;
	private final Session session;
	private final Object target;
}
