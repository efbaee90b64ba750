/*
 * Resolves a PL/SQL procedure name into owner, package and procedure parts with
 * DBMS_UTILITY.NAME_RESOLVE, then reads its argument metadata from all_arguments into a map keyed
 * by argument name. The constructor runs resolution, then the load step, and the object is valid
 * only when both succeed. Static helpers take Procedure instances from a per-JDBC-URL LoadingCache
 * reached through the context. They evict invalid entries so that a later request retries
 * resolution, and reloadProcedure and invalidateCache evict one entry or all of them.
 */
package oracle.dbtools.apex;

import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Pair;
import oracle.jdbc.OracleCallableStatement;

public class Procedure {

	/**
	 * Filled from the schema, part1 and part2 outputs of NAME_RESOLVE. Any of them may be null,
	 * which resolvedName and hasPackage both tolerate.
	 */
	private String _owner;
	private String _pkgName;
	private String _proc;
	private final String _rawName;
	private final boolean _valid;

	/** resolves the input name into package and procedure name components */
	public Procedure(Connection conn, String jdbcUserName, String name) {
		//find the proc name
		_rawName = name;

		// USE DBMS_UTILITY.NAME_RESOLVE to resolve object names
		if (resolveNameNew(conn, jdbcUserName)) {
			// True only when resolution returned and load read every row without an SQLException.
			// A procedure with no named arguments still loads as valid, with an empty map.
			_valid = load(conn);
		} else {
			_valid = false;
		}
	}

	/**
	 * Upper-cases the requested name before lookup, so "p_id" finds a key stored as P_ID. The call
	 * returns null when no argument matches, and a null name throws NullPointerException.
	 */
	public Argument getArgument (String name) {
	  return params.get(name.toUpperCase());
	}
	                                     
	public boolean isValid () {
	  return _valid;
	}

	/** return the name of the procedure to invoke */
	public String name () {
	  return _rawName;
	}

	/** return all the parameter names (lowercase) */
	public Set<String> parameterNames () {
		// Keys that differ only in case collapse into one lower-cased entry, so the set can be
		// smaller than params.
		final Set<String> parameterNames=new LinkedHashSet<String>(params.keySet().size());

		for (final String key: params.keySet()) {
			parameterNames.add(key.toLowerCase());
		}
		return parameterNames;
	}

	/**
	 * Joins the non-null parts with dots. For example, owner HR, package null and proc DO_IT give
	 * "HR.DO_IT". A package without a proc leaves a trailing dot.
	 */
	public String resolvedName () 
	{
		StringBuilder b = new StringBuilder();
	    if (_owner != null) {
	    	b.append(_owner);
	    	b.append('.');
	    }
	    if (_pkgName != null) {
	        b.append(_pkgName);
	        b.append('.');                                   
	    }
	    if (_proc != null) {
	        b.append(_proc);
	    }
	    return b.toString();
	}

	private boolean load(Connection conn) {
	    boolean valid = false;
		LOG.fine("Procedure.load(), _pkgName=" + _pkgName + " _owner=" + _owner + " _proc=" + _proc);

		try {
			// read the argument metadata from all_arguments
			Pair<PreparedStatement, ResultSet>  result = getProcedureColumns(conn, _pkgName, _owner, _proc);
			// Try-with-resources closes both the statement and the result set, even when building
			// an Argument throws.
			try (Statement stmt = result.first();
				 ResultSet rs = result.second();) {

				while (rs.next()) {
					Argument a = new Argument(rs);
					// A later row with the same column name replaces the earlier one in the map.
					params.put(a.getCol(), a);
				}
				// Set only after every row is read. On an SQLException valid stays false, while
				// params may already hold some arguments.
				valid = true;
			}
		} catch (SQLException e) {
			  LOG.severe(e);
		}
		return valid;
	}

	/**
	 * Error codes for which a failed name resolution is not logged
	 */
	
	private static final int OBJECT_DOES_NOT_EXIST = 6564;
	/**
	 * Compared with the vendor code extracted by SQLExceptions. These four codes make resolution
	 * fail without logging, and every other code is logged as severe.
	 */
	private static final int INSUFFICIENT_PRIVILEGES = 1031;
	private static final int MISSING_IDENTIFIER = 931;
	private static final int OBJECT_INCOMPATIBLE = 4047;
	
	private static final String PLSQL_DBMS_UTILITY_RESOLVE = 
	"begin "
	+ " DBMS_UTILITY.NAME_RESOLVE ( "
	+ "  name          => :NAME, "
	+ "   context       => 1, "
	+ "  schema        => :SCHEMA, "
	+ "   part1         => :PART1, "
	+ "   part2         => :PART2, "
	+ "  dblink        => :DBLINK, "
	+ "   part1_type    => :PART1_TYPE, "
	+ "   object_number => :NUM);end;";   
	
	
	private boolean resolveNameNew(Connection conn, String jdbcUserName) {
		// Out parameters: schema (2), part1 (3), part2 (4), dblink (5), part1_type (6), object_number (7).
		// part1 holds the package name, part2 the procedure name.
		try (OracleCallableStatement call = (OracleCallableStatement) conn.prepareCall(PLSQL_DBMS_UTILITY_RESOLVE)) {
			call.registerOutParameter(2, Types.VARCHAR);
			call.registerOutParameter(3, Types.VARCHAR);
			call.registerOutParameter(4, Types.VARCHAR);
			call.registerOutParameter(5, Types.VARCHAR);
			call.registerOutParameter(6, Types.NUMERIC);
			call.registerOutParameter(7, Types.NUMERIC);
			// Only parameter 1 is an input. Positional indexes follow the order of the named
			// placeholders in the block, so the two must stay in step.
			call.setString(1, _rawName);
			call.execute();
			String schema = call.getString(2);
			String part1 = call.getString(3);
			String part2 = call.getString(4);
			_pkgName = part1;
			_proc = part2;
			_owner = schema;
			LOG.fine("==== Procedure.resolveName() FOUND procedure: _pkgName=" + _pkgName + " _owner=" + _owner+" _proc="+_proc);
			// Success depends only on the call not throwing. Parts returned as null are stored as
			// they are.
			return true;
		} catch (SQLException e) {
			final int errorCode = SQLExceptions.getErrorCode(e); 
			if (OBJECT_DOES_NOT_EXIST == errorCode || INSUFFICIENT_PRIVILEGES == errorCode || MISSING_IDENTIFIER == errorCode || OBJECT_INCOMPATIBLE == errorCode) {
				return false;
			} else {
				LOG.severe(e);
			}
		}
		// Reached only after an unexpected error code has been logged.
		return false;
	}
	

	/** load the procedure details and their metadata from the cache; the returned procedure may be invalid if it could not be resolved */
	public static Procedure getProcedure(final ModApexContext ctx, final String name)
			throws SQLException {
		// Passes isLogging as false, so no monitor info is recorded for this lookup.
		return getProcedure(ctx, name, false);
	}

	public static Procedure getProcedure(final ModApexContext ctx, final String name, boolean isLogging)
			throws SQLException {

		Procedure proc = null;
		Connection conn = ctx.getConnection();
		// The URL identifies the Oracle schema whose procedure metadata (e.g. arguments) is cached
		String URL = conn.getMetaData().getURL();

		if (ctx.isMonitorInfo() && isLogging) {  
			ctx.getRequest().setMonitorInfo("Procedure"); 
		}
		// The outer cache yields the procedure cache for this URL. On a miss, the inner
		// getUnchecked loads the Procedure for the request.
		LoadingCache<GetProcedureRequest, Procedure> procedureCache = ctx.getOWAProcedures().getJDBCURLToProceduresCache().getUnchecked(URL);

		if (procedureCache != null) {
			GetProcedureRequest procedureRequest = new GetProcedureRequest(conn, ctx.getDatabaseUser(), name);
			proc = procedureCache.getUnchecked(procedureRequest);

			// No longer valid for some reason, perhaps it doesn't exist? Then we will remove it from the cache
			if (!proc.isValid()) {
				// An invalid result is still returned to the caller, but it is evicted so the next
				// lookup resolves the name again.
				procedureCache.invalidate(procedureRequest);
			}
		}

		// proc is null only when no procedure cache exists for the URL.
		if ((ctx.isDebug() || ctx.isMonitorInfo()) && proc != null && proc.params != null){
			if(ctx.isDebug()) {
	  		  ctx.debug("*** Total number of arguments: " + proc.params.size() + " ");  // --trace--
			}
			if (ctx.isMonitorInfo() && isLogging) {
	  		    ctx.getRequest().setMonitorInfo("Args: " + proc.params.size() + " "); 
			}
	  		 
		}
		return proc;
	}

	// Invalidates every cached procedure for the connection's URL
	public static void invalidateCache(final ModApexContext ctx) throws SQLException {
		Connection conn = ctx.getConnection();
		String URL = conn.getMetaData().getURL();
		LoadingCache<GetProcedureRequest, Procedure> procedureCache = ctx.getOWAProcedures().getJDBCURLToProceduresCache().getUnchecked(URL);
		if (procedureCache != null) {
				// Clears every request for this URL, whatever the name or database user.
				procedureCache.invalidateAll();
		}
	}

	public static boolean reloadProcedure(final ModApexContext ctx, final String name)
			throws SQLException {

		Connection conn = ctx.getConnection();
		// The URL identifies the Oracle schema whose procedure metadata (e.g. arguments) is cached
		String URL = conn.getMetaData().getURL();

		LoadingCache<GetProcedureRequest, Procedure> procedureCache = ctx.getOWAProcedures().getJDBCURLToProceduresCache().getUnchecked(URL);

		if (procedureCache != null) {
			GetProcedureRequest req = new GetProcedureRequest(conn, ctx.getDatabaseUser(), name);
			// Invalidating first forces getUnchecked to load afresh instead of returning the
			// cached instance.
			procedureCache.invalidate(req);
			final Procedure newProc = procedureCache.getUnchecked(req); // perform new load and add new potential cache item
			// Reports only that the cache returned an instance, not whether it is valid. An
			// invalid reload stays cached until the next getProcedure.
			return newProc != null;
		} else {
			return false;
		}
	}

	/**
	 * The caller owns the returned statement and result set and must close both, as load does. The
	 * query maps Oracle type names to numeric JDBC type codes and uses data_length as precision
	 * when data_precision is null.
	 */
	private static Pair<PreparedStatement, ResultSet> getProcedureColumns(Connection conn, String pkgName, String owner, String proc) throws SQLException {

		final String sqlProc =
				"SELECT \n"
				+ " DECODE(data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, "
				+ " 'RAW', -3, 'LONG RAW', -4, 'TIMESTAMP', 93, 'TIMESTAMP WITH TIME ZONE', -101, " +
				" 'TIMESTAMP WITH LOCAL TIME ZONE', -102, 'INTERVAL YEAR TO MONTH', -103, " +
				" 'INTERVAL DAY TO SECOND', -104, 'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, " +
				" 1111) AS data_type,\n" + // OTHER
				" DECODE(data_type, 'OBJECT', type_owner || '.' || " +
				" type_name, data_type) AS type_name,\n" +
				" DECODE (data_precision, NULL, " +
				" data_length, data_precision) AS precision,\n" +
				" data_length AS length, " +
				" data_scale  AS scale,\n" +
				" 'YES' AS nullable, argument_name AS column_name\n" +
				" FROM all_arguments WHERE argument_name is not null and owner = ? /*OWNER*/\n" +
				" AND object_name =? /*PROC*/";

		// The same query as sqlProc with an added package_name filter, so same-named procedures in
		// other packages are excluded.
		final String sqlPackage =
				"SELECT \n"
				+ " DECODE(data_type, 'CHAR', 1, 'VARCHAR2', 12, 'NUMBER', 3, 'LONG', -1, 'DATE', 93, "
				+ " 'RAW', -3, 'LONG RAW', -4, 'TIMESTAMP', 93, 'TIMESTAMP WITH TIME ZONE', -101, " +
				" 'TIMESTAMP WITH LOCAL TIME ZONE', -102, 'INTERVAL YEAR TO MONTH', -103, " +
				" 'INTERVAL DAY TO SECOND', -104, 'BINARY_FLOAT', 100, 'BINARY_DOUBLE', 101, " +
				" 1111) AS data_type,\n" + // OTHER
				" DECODE(data_type, 'OBJECT', type_owner || '.' || " +
				" type_name, data_type) AS type_name,\n" +
				" DECODE (data_precision, NULL, " +
				" data_length, data_precision) AS precision,\n" +
				" data_length AS length, " +
				" data_scale  AS scale,\n" +
				" 'YES' AS nullable, argument_name AS column_name\n" +
				" FROM all_arguments WHERE argument_name is not null and owner = ? /*OWNER*/\n" +
				" AND object_name =? /*PROC*/ AND package_name =? /*PKG_NAME*/";

		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Both hasPackage checks must agree so that the number of bound values, 2 or 3, matches
		// the placeholders in the chosen query.
		if (hasPackage(pkgName)) {
			stmt = conn
					.prepareStatement(sqlPackage);
		} else {
			stmt = conn
					.prepareStatement(sqlProc);
		}
		stmt.setString(1, owner);
		stmt.setString(2, proc);
		if (hasPackage(pkgName)) {
			stmt.setString(3, pkgName);
		}
		rs = stmt.executeQuery();

		return Pair.pair(stmt, rs);
	}
	/**
	 * A null, empty or whitespace-only name counts as no package.
	 */
	private static boolean hasPackage(String pkgName) {
		return (pkgName == null || pkgName.trim().isEmpty()) ? false : true;
	}
	
	/**
	 * Although declared last, this field initializer runs before the constructor body, so the map
	 * already exists when load fills it.
	 */
	private final Map<String, Argument> params=new HashMap<String, Argument>();
	private static final Log LOG = Log.get(Procedure.class);

}
