/*
 * Builds code-insight suggestion queries against the database dictionary and runs them to produce
 * a sorted set of BasicSuggestedItem values. Callers first call the prepare and exclude methods,
 * which append SELECT branches to a shared query buffer and add matching values to a bind list in
 * the same order. They then call fetch, which runs the buffer either as one union query or branch
 * by branch. fetch maps each row to items, using the table aliases from setTableAliases to qualify
 * column names. Every SELECT returns the same six columns (type, owner, object_name, column_name,
 * column_id, data_type), which is what lets the branches be joined with union all and read by one
 * loop.
 */
package oracle.dbtools.insight;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.BasicSuggestedItem;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;

public class BasicInsightableOracleDatabase {

    static boolean debug = false;
    private String connectionName;

    /**
     * Looks up the synonym cache for the connection and fills it once if absent; the users cache
     * is taken as found and may stay null, which switches every query builder to the
     * dictionary-view form.
     */
    public BasicInsightableOracleDatabase(String connection, boolean colNameOrdering) {
        this.connectionName = connection;
        this.colNameOrdering = colNameOrdering;
        synonyms = SynonymsCache.synonymsAtConnection.get(connection);
        if (synonyms == null) {
            SynonymsCache.fillIn(connection);
            synonyms = SynonymsCache.synonymsAtConnection.get(connection);
        }
        users = UsersCache.usersAtConnection.get(connection);
    }

    /**
     * Accumulated SQL text; its branches are separated by "union all" and each placeholder in it
     * is matched, in order, by one entry in binds.
     */
    private StringBuffer query = new StringBuffer(); 
    private List<Object> binds = new ArrayList<Object>();
    /**
     * When true, column items get position -1 so they sort by name rather than by column_id; it
     * also forces alias qualification for prefixed aliases in translate.
     */
    public boolean colNameOrdering = true;

    public static enum Mode {
        UNION, SERIAL
    }
    public final int minLimit = 50;
    /**
     * Row cap spliced into every query as rownum; also sets the statement fetch size, the cancel
     * timeout and the point at which fetch adds a "..." item.
     */
    public int limit = 50;
    private int limit() {
        return limit;
    }

    UsersCache users = null;
    SynonymsCache synonyms = null;
    
    /**
     * Returns the current schema's tables, read from user_objects or, when the users cache allows
     * it, from sys.obj$ filtered by the numeric owner id users.schema.
     */
    private final String queryUserTables() {
    	if ( users == null || !users.isObjQueriable ) {
            return "SELECT object_type type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA') "
            		+" owner, object_name, null column_name, null column_id, null data_type "
                    +"\nFROM user_objects " 
                    +"\nWHERE \t" + "object_type = 'TABLE' and object_name not like 'BIN$%' and rownum <=" + limit() +"\n";
    	} else {
            // The obj$ form pairs type# 2 with the 'TABLE' label and keeps the same six-column
            // shape as the view form so it can be unioned.
            return "select 'TABLE' type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA') "
            		+" owner, name object_name, null column_name, null column_id, null data_type"
            		+" FROM sys.obj$ o " 
            		+"\nWHERE o.owner# = "+users.schema+" " 
            		+"\nand o.name not like 'BIN%' " 
            		+"\nand o.type# = 2 " 
            		+"\nand rownum <="+limit()+"\n";

    	}
    }
    private final String queryUserViews() {
    	if ( users == null || !users.isObjQueriable ) {
            return "SELECT object_type type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA') "
            		+" owner, object_name, null column_name, null column_id, null data_type "
                    +"\nFROM user_objects " 
                    +"\nWHERE " + "\tobject_type = 'VIEW' and object_name not like 'BIN$%' and rownum <=" + limit() +"\n";
    	} else {
            return "select 'VIEW' type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA')  owner, "
            		+"name object_name, "
            		+"null column_name, "
            		+"null column_id, "
            		+"null data_type"
            		+" FROM sys.obj$ o " 
            		+"\nWHERE o.owner# = "+users.schema+" " 
            		+"\nand o.name not like 'BIN%' " 
            		+"\nand o.type# = 4 " 
            		+"\nand rownum <="+limit()+"\n";
    	}
     }
    /**
     * Like queryUserTables but for all visible owners; in the obj$ form the owner comes back as a
     * numeric id turned into text, which fetch maps back to a user name.
     */
    private final String queryAllTables() {
    	if ( users == null || !users.isObjQueriable ) {
            return "SELECT object_type type, owner, object_name, null column_name, null column_id, null data_type " 
            		+"\nFROM all_objects " + "\nWHERE " + 
            		"\tobject_type = 'TABLE' and object_name not like 'BIN$%' and rownum <=" + limit() +"\n";
    	} else {
            return "select 'TABLE' type, ''||o.owner# owner, "
            		+"name object_name, "
            		+"null column_name, "
            		+"null column_id, "
            		+"null data_type"
            		+" FROM sys.obj$ o " 
            		+"\nWHERE o.name not like 'BIN%' " 
            		+"\nand o.type# = 2 " 
            		+"\nand rownum <="+limit()+"\n";
    	}
    }

    private final String queryAllViews() {
    	if ( users == null || !users.isObjQueriable ) {
            return "SELECT object_type type, owner, object_name, null column_name, null column_id, null data_type " 
                   +"\nFROM all_objects " + "\nWHERE " + 
                   "\tobject_type =\'VIEW\' and object_name not like 'BIN$%' and rownum <=" + limit() +"\n";
    	} else {
            return "select 'VIEW' type, ''||o.owner# owner, "
            		+"name object_name, "
            		+"null column_name, "
            		+"null column_id, "
            		+"null data_type"
            		+" FROM sys.obj$ o " 
            		+"\nWHERE o.name not like 'BIN%' " 
            		+"\nand o.type# = 4 " 
            		+"\nand rownum <="+limit()+"\n";
    	}
     }

    /**
     * Caches per connection name whether dba_objects can be queried, so the probe in
     * queryAllSynonyms runs at most once per connection.
     */
    static Map<String, Boolean> dbaSynonymsAtConnection = new HashMap<String, Boolean>();
    private static final String USERNAME_CRITERIA = " and username like ? ";
    private static final String OBJ_TYPE_EQ_PKG = " and object_type = 'PACKAGE' ";
    private static final String OBJ_CRITERIA = " and object_name = ? ";
    private static final String PROCNAME_CRITERIA = " and procedure_name like ? ";
    private static final String VARNAME_CRITERIA = " and name like ? ";
    /**
     * Matches arguments of the named object inside the named package, or any argument owned by the
     * given owner; three binds in that order.
     */
    private static final String OWN_PKG_CRITERIA = " and (o.object_name = ? and a.package_name = ? or o.owner=?) ";
    private static final String STANDALONE_PROC_CRITERIA = " and o.object_name = ? ";
    private static final String PACKAGED_PROC_CRITERIA = " and o.object_name = ? and a.object_name = ? ";
    /**
     * Builds the synonym lookup with one bind for the name pattern, choosing dba_objects when a
     * probe query on it succeeded and all_objects otherwise.
     */
    private final String queryAllSynonyms() {
    	Boolean candidate = dbaSynonymsAtConnection.get(connectionName);
    	if (candidate == null) {
    		Connection conn = null;
    		PreparedStatement ps = null;
    		boolean locked = false;
    		try {
    			conn = ChameleonConnection.getConnection(connectionName);
    			// Test connections skip the lock, so locked stays false and the probe is not
    			// attempted.
    			if (!ChameleonConnection.isTestConnection()) {
    				locked = LockManager.tryLock(conn, 500);
    			}
    			// Not getting the lock within 500 ms counts as no access, and that false is cached
    			// for the connection like a real failure.
    			if (!locked)
    				candidate = false;
    			if (candidate == null) {
    				ps = conn.prepareStatement("select 1 FROM sys.DBA_OBJECTS WHERE 1=0");
    				ps.executeQuery();
    				candidate = true;
    			}
    		} catch (Exception e) {
    			candidate = false;
    		} finally {
    			if (ps != null) {
    				try {
    					ps.close();
    				} catch (SQLException e) {
    				}
    			}
    			if (locked)
    				LockManager.unlock(conn);
    			// Stored in finally so the result, true or false, is cached even when the probe
    			// throws.
    			dbaSynonymsAtConnection.put(connectionName, candidate);
    		}
    	}
        return "select 'TABLE' type, owner, object_name, null column_name, null column_id, null data_type "
                +"\nFROM "+ (candidate ? " dba_objects" : " all_objects")
                +"\nWHERE object_name like ? and object_type = 'SYNONYM' "
                +"\nand rownum <="+limit()+"\n";
    }

    /**
     * Gives "object_name" for the view-based queries and "name" for the obj$ form, so the criteria
     * helpers match whichever query shape is in use.
     */
    private final String objName(){
    	return ( users == null || !users.isObjQueriable? "object_" : "")+"name";
    }
    private final String OBJ_LIKE_CRITERIA() {
		return " and "+objName()+" like ? ";
	}
    private final String OWNER_CRITERIA() {
    	// The obj$ form filters on the numeric owner# column instead of the owner name.
    	return ( users == null || !users.isObjQueriable? " and owner = ? " : " and owner# = ? ");
    }
    /**
     * Keeps only names whose upper-case form differs from themselves, that is, names stored with
     * lower-case letters.
     */
    private final String MIXED_CASE_CRITERIA() {
       return " and upper("+objName()+")!="+objName()+" ";
    }
    
    /**
     * Column lookup for one table with two binds, owner then table, in that order; hidden columns
     * are left out.
     */
    private final String QUERY_COLUMNS_BY_OWNER_TABLE() {
        return "SELECT 'COLUMN' type, owner, table_name object_name, column_name, column_id, data_type \nFROM sys.all_tab_cols \nWHERE hidden_column = 'NO' and rownum <="+limit()+" and owner = ? and table_name = ? ";
    }

    /**
     * Offers NEXTVAL of each sequence in the current user's schema as a column-like item.
     */
    private final String QUERY_COLUMN_SEQUENCES() {
     return "SELECT 'SEQUENCE' type, USER owner,  object_name, 'NEXTVAL' column_name, null column_id, null data_type \nFROM sys.user_objects \nWHERE object_type = 'SEQUENCE' and rownum <="+limit()+"  ";
    }
    private final String COLUMN_LIKE_CRITERIA() {
        return " and column_name like ? ";
    }
    private final String COLUMN_TYPE_NOT_CRITERIA() {
        return " and data_type != ? ";
    }
    private final String COLUMN_NAME_NOT_CRITERIA() {
        return " and column_name != ? ";
    }

    /**
     * isUser restricts the result to the current schema; the view form reads user_objects or
     * all_objects, the obj$ form filters on owner# only when isUser is set.
     */
    private final String queryProcedures(boolean isUser) {
    	if ( users == null || !users.isObjQueriable ) {
    		return"SELECT object_type type, " 
    				+ (isUser? "SYS_CONTEXT('USERENV','CURRENT_SCHEMA')" : "owner") 
    				+" "+" owner, object_name, null column_name, null column_id, null data_type "
    				+"\nFROM "
    				+ ( isUser?"user":"all")
    				+"_objects "
    				+"\nWHERE rownum <=" + limit()
    				+" and object_name not like 'BIN$%'  and object_type IN ('PROCEDURE','FUNCTION','PACKAGE','OPERATOR') \n";
    	} else {
    		// The CASE labels type# 7, 8, 9 and 33 with the names fetch expects in the type
    		// column.
    		return "select case type# when 7 then 'PROCEDURE' "
    				+"\n               when 8 then 'FUNCTION' "
    				+"\n               when 9 then 'PACKAGE' "
    				+"\n               when 33 then 'OPERATOR' "
    				+"\nend type,"
    				+"\n ''||o.owner# owner, "
    				+"name object_name, "
    				+"null column_name, "
    				+"null column_id, "
    				+"null data_type"
    				+" FROM sys.obj$ o " 
    				+"\nWHERE "
    				+(isUser?("o.owner# = "+users.schema+" and ")  : 
    					""
    						) 
    						+ 		"name not like 'BIN%' " 
    						+"\nand type# in (7,8,9) " 
    						+"\nand rownum <="+limit()+"\n";

    	}
    }
    private final String QUERY_SCHEMAS() {
    	return "SELECT 'SCHEMA' type, username owner, username object_name, null column_name, null column_id, null data_type "
                +"\nFROM all_users WHERE rownum <="+limit()+"\n";
    }
    /**
     * The token OBJ_TYPE_EQ_PKG is kept literally in the SQL; fetch replaces it depending on the
     * database major version before running.
     */
    private final String QUERY_PACKAGED_PROCEDURES() {
     return "SELECT 'FUNCTION' type, "
              + "owner, "
              + "object_name/*||'.'||procedure_name*/ object_name, "
              + "/*null*/procedure_name column_name, "
              + "null column_id, "
              + "null data_type "
              + "\nFROM all_procedures " 
              + "\nWHERE rownum <=" + limit()+" OBJ_TYPE_EQ_PKG " 
              + " and " 
              +  "procedure_name" 
              + " is not null " 
              +"\n";
    }

    /**
     * Lists package-level variables declared at the top of each package; the 'NUMBER' label routes
     * these rows through alias translation in fetch.
     */
    private final String QUERY_PACKAGED_GLOBAL_VARIABLES() {
       return "select 'NUMBER' type, owner, object_name, name as column_name, null column_id, null data_type "
               +"\nFROM all_identifiers a"
               +"\n WHERE usage_context_id = 1"
               +"\n   and usage = 'DECLARATION'"
               +"\n   and type = 'VARIABLE'"
               +"\nand object_type = 'PACKAGE' and rownum <="+limit()+"\n";
    }
    
    private final String QUERY_ARGUMENTS() {
    	return "SELECT 'ARGUMENT' type, null owner, "
                +" a.owner||'.'||a.package_name||'.'||a.object_name||'.'||a.overload object_name, "
                + " a.argument_name||'=>'||substr(a.argument_name,1,1)||'/*'||a.data_type||' '||a.defaulted||'*/' column_name, a.position column_id, null data_type "
                + "\nFROM all_arguments a, all_objects o " + "\nWHERE a.object_id=o.object_id and rownum <="+limit()+" and "
                + "   argument_name is not null " 
                + "\n";
    }
    
    /**
     * Makes prepareUserTables a one-shot per instance, so repeated calls do not add duplicate
     * branches.
     */
    private boolean prepareUserTablesCalled = false;
    public void prepareUserTables() {
    if (prepareUserTablesCalled) {
    	return;
    }
    prepareUserTablesCalled = true;
    // The separator is added only when something is already in the buffer, so the query never
    // starts with "union all".
    if (query.length() > 0)
    query.append("\n union all \n");
    query.append(queryUserTables());
    query.append("\n union all \n");
    query.append(queryUserViews());
    
    }

    boolean prepareColumnsCalled = false;
    // relation
    public void prepareColumns(String name, String colPref) {
    	// Resolves name to an owner and table, through the synonym cache where possible, then
    	// appends a column lookup with owner, table and an optional column-name prefix as binds.
    	String prefix = null;
    	String postfix = null;
    List<LexerToken> tmp = LexerToken.parse(name);
    // A dotted name parses into three tokens, for example "HR.EMP" gives prefix HR and postfix
    // EMP.
    if (tmp.size() == 3 && ".".equals(tmp.get(1).content)) {
    prefix = tmp.get(0).content;
    postfix = tmp.get(2).content;
    if (synonyms != null) {
    String table = synonyms.getTable(prefix, postfix);
    if (table != null) {
    List<LexerToken> tmp1 = LexerToken.parse(table);
    if (tmp1.size() == 3) {
    prefix = tmp1.get(0).content;
    postfix = tmp1.get(2).content;
    }
    }
    }
    }
    else {
    // An unqualified name is looked up as a synonym with no owner; a hit such as "HR.EMPLOYEES" is
    // split at its first dot into owner and table.
    postfix = name;
    if (synonyms != null) {
    String table = synonyms.getTable(null, postfix);
    if (table != null) {
    prefix = table.substring(0, table.indexOf('.'));
    postfix = table.substring(table.indexOf('.') + 1);
    }
    }
    }
    // With no owner from the name or a synonym, the current schema is used.
    if (prefix == null) {
    prefix = getCurrentSchema();
    }
    if (query.length() > 0) {
    query.append("\n union all \n");
    }
    // Binds are added right after the SQL, owner then table, to stay in step with the placeholders
    // of QUERY_COLUMNS_BY_OWNER_TABLE.
    query.append(queryByOwnerTable(1));
      binds.add(Service.handleMixedCase(prefix));
      binds.add(Service.handleMixedCase(postfix));
      if (colPref != null && !"".equals(colPref)) {
      query.append(COLUMN_LIKE_CRITERIA() );
      // The trailing % turns the column prefix into a LIKE pattern, for example "SAL" becomes
      // "SAL%" after case handling.
      binds.add(Service.handleMixedCase(colPref) + "%");
      }
    }
    
    /**
     * Current schema cached after the first lookup; on a failed or null lookup it becomes "N/A"
     * and is not queried again.
     */
    private String schema = null;
    private String getCurrentSchema() {
    	if (schema == null) {
    	try {
    	schema = DBUtil.getInstance(getConnection()).executeOracleReturnOneCol("select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') current_schema FROM dual", new HashMap<>());
    	} catch (Exception e) {
    		Logger.warn(BasicInsightableOracleDatabase.class, e);
    		schema = "N/A";
		}
    	}
    	if (schema == null) {
    		Logger.warn(BasicInsightableOracleDatabase.class, "GetCurrentSchema: schema == null");
    		schema = "N/A";
    	}
    	return schema;
    }

    // no relation
    public void prepareFQColumns(Set<String> names, String prefix) {

    	// Adds one column lookup per qualified name, each branch taking an owner and a table bind
    	// from setFQBinds.
    	if (query.length() > 0) {
    	query.append("\n union all \n");
    	}

    query.append(queryByOwnerTable(names.size()));

    setFQBinds(names, binds);
    if (prefix != null && !"".equals(prefix)) {
    // The prefix condition is appended after all branches, so it joins only the last SELECT.
    query.append(COLUMN_LIKE_CRITERIA());
    binds.add(Service.handleMixedCase(prefix) + "%");
    }
    }
 
    /**
     * Each exclusion is appended at the end of the buffer, so it constrains only the most recently
     * appended SELECT branch; one bind per type.
     */
    public void excludeColTypes(List<String> types) {
        for (String type : types) {
            query.append(COLUMN_TYPE_NOT_CRITERIA());
            binds.add(type);
        }
    }
    public void excludeColNames(List<String> names) {
        for (String name : names) {
            query.append(COLUMN_NAME_NOT_CRITERIA());
            binds.add(name);
        }
    }

    /**
     * True once any branch has been appended; fetch returns an empty set otherwise.
     */
    public boolean isPrepared(){
    return query.length() > 0;
    }

    public boolean excludeVirtualColumns = false;
    /**
     * Returns size copies of the column query joined by union all, for example size 2 gives two
     * branches and four placeholders.
     */
    private String queryByOwnerTable(int size) {

    StringBuffer ret = new StringBuffer();

    for (int i = 0; i < size; i++) {
    if (i != 0) {
    ret.append("\n  union all\n");
    }
    ret.append(QUERY_COLUMNS_BY_OWNER_TABLE());
    if (excludeVirtualColumns) {
        ret.append(" and virtual_column='NO' ");
    }
    }
    return ret.toString();
    }
    /**
     * Each name must contain a dot; it is split at the first dot into owner and table, replaced by
     * a synonym target when one exists, and bound as owner then table.
     */
    private void setFQBinds(Set<String> names, List<Object> binds) {
    for (String name : names) {
    String prefix = name.substring(0, name.indexOf('.'));
    String postfix = name.substring(name.indexOf('.') + 1);
    if (synonyms != null) {
    String table = synonyms.getTable(prefix, postfix);
    if (table != null) {
    prefix = table.substring(0, table.indexOf('.'));
    postfix = table.substring(table.indexOf('.') + 1);
    }
    }
    binds.add(Service.handleMixedCase(prefix));
    binds.add(Service.handleMixedCase(postfix));
    }
    }

    /**
     * Public flag that no shown method reads.
     */
    public boolean adjustCase = true;

    private List<String> prefixedUsers = null;
    public Set<BasicSuggestedItem> fetch() throws Exception {

        // An empty buffer means nothing was prepared, so no connection or lock is touched.
        if (query == null || query.length() == 0) {
            return Collections.emptySet();
        }
        long t00 = System.currentTimeMillis();
    	Set<BasicSuggestedItem> ret = new TreeSet<BasicSuggestedItem>();
    	String qry = null;
    	Connection conn = getConnection();
    	if (conn==null) {
    		return Collections.emptySet();
    	}
    	// Major versions above 10 get the package-type filter in place of the OBJ_TYPE_EQ_PKG
    	// token; older versions drop the token.
    	if (conn.getMetaData().getDatabaseMajorVersion() > 10) {
    		qry = query.toString().replace("OBJ_TYPE_EQ_PKG", " and object_type = 'PACKAGE' ");
    	} else
    		qry = query.toString().replace("OBJ_TYPE_EQ_PKG", "");
    	
    	// SERIAL runs each union branch as its own statement, handing it as many binds from the
    	// front of a copied list as it has placeholders.
    	if (mode == Mode.SERIAL) {
    		List<Object> binds = new ArrayList<Object>();
    		binds.addAll(this.binds);
	        int indexOfUnionAll = qry.indexOf("union all");
	         while (0 < indexOfUnionAll) {
	               String sql = qry.substring(0, indexOfUnionAll);
	               qry = qry.substring(indexOfUnionAll + "union all".length()); 
	               // Padding with spaces makes the token count one more than the number of '?',
	               // even at the ends: " a ? b ? c " gives 3 tokens, so 2 binds.
	               int numBinds = new StringTokenizer(" " + sql + " ", "?").countTokens() - 1;
	               List<Object> sb = binds.subList(0, numBinds);
	               binds = binds.subList(numBinds, binds.size());
	               ret.addAll(fetch(conn, sql, sb));
	               indexOfUnionAll = qry.indexOf("union all");
	         }
	         if (10<qry.length()) // prevent unlucky case to return only white line that follows union all
	        	 ret.addAll(fetch(conn, qry, binds));
    	}
    	else if (mode == Mode.UNION) {
    		ret.addAll(fetch(conn, qry, binds));
    	}
    	else 
            throw new AssertionError("Unexpected ccase");

        // Stays null in the shown code, so no SCHEMA items are added here unless it is set.
        if (prefixedUsers != null) {
            for (String user : prefixedUsers) {
                ret.add(new BasicSuggestedItem("SCHEMA", null, user));
            }
        }
        return ret;
    }

    /**
     * When true, fetch starts a CancelOnTimeout thread per statement so slow queries are
     * cancelled.
     */
    public boolean isCancellable = false;
    static int wrkNo = 0;
    /**
     * Sleeps for a timeout derived from limit and mode, then cancels the statement unless fetch
     * has set quit by then.
     */
    private class CancelOnTimeout extends Thread {
    Statement stmt;
   boolean quit = false;

    CancelOnTimeout(Statement stmt) {
    super("CancelOnTimeout"+(wrkNo++));
    this.stmt = stmt;
    }

    /**
     * Base 500 ms, 10000 ms when limit exceeds 500, doubled in UNION mode, divided by 3 in SERIAL
     * mode, never below 400: limit 50 gives 1000 ms in UNION and 166 raised to 400 in SERIAL.
     */
    public void run() {
     try { 
	    int timeout = 500;
	     if (500<limit) {
	     timeout = 10000;
	     }
	     if (mode == Mode.UNION) {
	     timeout = 2*timeout;
	     }
	     else if (mode == Mode.SERIAL)
	     timeout = timeout/3;
	     int minTimeout = 400;
	     if (timeout < minTimeout) {
	    	 timeout = minTimeout;
	     }
	    try {
	    Thread.sleep(timeout);
	    } catch (InterruptedException ie) {
	    }
	    // quit is set by fetch after reading all rows, so a finished query is not cancelled.
	    if (quit) {
	    return;
	    }
	    if (debug) {
	    System.out.println("Canceling- " + stmt.toString());
	    }
	    long tc = System.currentTimeMillis();
	    stmt.cancel();
	    if (debug) {
	    System.out.println(
	    "-done  "
	    + (
	    System.currentTimeMillis() - tc));
	    }
	    }

	     catch (Exception e) {
	     e.printStackTrace();
	     }
    }
    }
    /**
     * When true, owners are cleared from object items; nothing shown sets it.
     */
    private boolean isSynonym = false;
    /**
     * Shared across instances, it maps each connection to the statement running on it during fetch
     * and is reset to null afterwards.
     */
    private static Map<Connection, Statement> pool = new HashMap<Connection, Statement>();

    /**
     * Runs one statement under the connection lock and turns its rows into items, returning an
     * empty set when the lock is not obtained within 300 ms and the rows gathered so far when
     * execution fails.
     */
    private Set<BasicSuggestedItem> fetch(Connection conn, String qry, List<Object> binds) throws Exception {
    Set<BasicSuggestedItem> ret = new TreeSet<BasicSuggestedItem>();
        ResultSet rs = null;
        boolean locked = false;
        CancelOnTimeout cancel = null;
        PreparedStatement statement = null;
        try {
            locked = LockManager.tryLock(conn, 300);
            if (!locked) {
                return Collections.emptySet();
            }
	        String curuser = conn.getMetaData().getUserName();
			long t00 = System.currentTimeMillis();
	
			statement = conn.prepareStatement(qry);
				
			if (isCancellable) {
	        cancel = new CancelOnTimeout(statement);
	            cancel.start();
				}
		// Fetch size just above the row cap, so a full result comes back in a single round trip.
		statement.setFetchSize(limit() + 5);
		long t0 = System.currentTimeMillis();
				pool.put(conn, statement); 
				if (binds != null) {
				DBUtil.bind(statement, binds);
				}
				
			try {
				rs = statement.executeQuery();
			} catch (Exception e) {
        Logger.warn(BasicInsightableOracleDatabase.class, e);
				return ret;
			}
		if (debug) {
			System.out.println(statement.toString() + " prepared " + (t0 - t00) + ", executed " + (System.currentTimeMillis() - t0));
		}
				String lastObj = null;
				Map<Integer, String> arguments = new HashMap<Integer, String>();
				long t11 = System.currentTimeMillis();
			while (rs.next()) {
				String type = rs.getString("type");
				String name = rs.getString("object_name");
				// Every name is passed through Service.addDoubleQuote unless the SQL contains the
				// packaged-procedure concatenation text.
				if (qry.indexOf("object_name||'.'||procedure_name") <= 0) { // not packagedProc
				name = Service.addDoubleQuote(name);
				}
				String colName = rs.getString("column_name");
				// Argument rows are grouped by object; when a new object name appears, the
				// arguments gathered so far are turned into signature items before the new row is
				// stored by position.
				if ("ARGUMENT".equals(type)) {
				String object = name;
				if (lastObj != null && !object.equals(lastObj)) {
				inlineArguments(ret, arguments);
				arguments.put(rs.getInt("column_id"), colName);
				}
				else {
				arguments.put(rs.getInt("column_id"), colName);
				}
				lastObj = object;
				}
				else {
				String owner = rs.getString("owner");
				// Columns, procedures and functions that carry a column name, and NUMBER rows, are
				// expanded by translate into one item per matching alias, so translate needs
				// setTableAliases to have run first.
				if (
				(
				colName != null && 
				(
				"COLUMN".equals(type) || 
				"PROCEDURE".equals(type) || 
				"FUNCTION".equals(type))) || 
				"NUMBER".equals(type)) {
				colName = Service.addDoubleQuote(colName);
					if (owner == null || name == null) {
						System.out.println(owner);
					}
					List<String> cols = translate(owner, name, colName);
				Integer pos = rs.getInt("column_id");
				// With colNameOrdering every item gets position -1, so column_id does not affect
				// ordering.
				if (pos == null || colNameOrdering) {
				pos = -1;
				}
				for (String col : cols) {
				BasicSuggestedItem item = new BasicSuggestedItem(type, null, col, pos);
				item.columnType = rs.getString("data_type");
				ret.add(item);
				}
				}
				else if ("SEQUENCE".equals(type)) {
				ret.add(new BasicSuggestedItem(type, name, colName));
				}
				else {
				// obj$ queries return owners as numeric text; those are mapped back to user names,
				// while a non-numeric owner leaves o1 at -1 and keeps its text.
				if (users != null) {
				int o1 = -1;
				try {
				o1 = Integer.parseInt(owner);
				} catch (NumberFormatException nfe) {
				} 
				if (o1 >= 0) {
				owner = users.getUserName(o1);
				}
				}
				// The owner is left empty for the connected user's own objects, so they are
				// offered unqualified.
				ret.add(new BasicSuggestedItem(type, curuser.equals(owner) || isSynonym ? "" : owner, name));
				}
				}
				}
		
				// Emits the signatures for the last object's arguments, which no later object
				// change would trigger.
				if (arguments.size() > 0) {
				inlineArguments(ret, arguments);
				arguments.clear();
				}
				if (cancel!=null) {
					cancel.quit = true;
				}
		if (debug) {
		System.out.println("Finished " + statement.toString() + ", time="+ (System.currentTimeMillis() - t00) + ", ret.size()=" + ret.size());
		}
    } catch (SQLException e) {
    e.printStackTrace();
    System.out.println("ret.size()=" +ret.size());
    } finally {
			if (rs != null)
			DBUtil.closeResultSet(rs);
			if (locked)
			LockManager.unlock(conn);
			pool.put(conn, null);
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
				}
			}
    }
		    // A result at or above the cap gets an extra "..." item of the first item's type to
		    // show that more rows exist.
		    if (ret.size() >= limit()) {
		    BasicSuggestedItem si = null;
		    for (Iterator iterator = ret.iterator(); iterator.hasNext();) {
		    BasicSuggestedItem tmp = (BasicSuggestedItem) iterator.next();
		    si = tmp;
		    break;
		    }
		    ret.add(new BasicSuggestedItem(si.getType(), null, "..."));
		    }
		    return ret;
	
	
		    }
	
    /**
     * Maps each alias, or a table written without alias, to its table name, with synonyms already
     * resolved to their targets.
     */
    private Map<String/*alias*/, String/*table*/>tableAliases = null;
    boolean setTableAliasesCalled = false;
    private boolean isPrefixed = false;
    public void setTableAliases(Map<String, String>arg){
    setTableAliases(arg, false);
    }
    /**
     * One-shot per instance: later calls are ignored. Without a synonym cache the caller's map is
     * used as is; otherwise each target is resolved through synonyms into a new map.
     */
    public void setTableAliases(Map<String, String>arg, boolean isPref){
	    if (setTableAliasesCalled) {
	    return;
	    }
    setTableAliasesCalled = true;
    isPrefixed = isPref;
    if (synonyms == null) {
    tableAliases = arg;
    } else {
    tableAliases = new HashMap<String, String>();
    for (String alias : arg.keySet()) {
    String tableOrSynonym = arg.get(alias);
    String prefix = null;
    String postfix = tableOrSynonym;
    // Only unquoted dotted names are split into owner and table; a name starting with a double
    // quote is looked up whole with a null owner.
    if (postfix.charAt(0) != '"' && postfix.indexOf('.') > 0) {
    prefix = postfix.substring(0, postfix.indexOf('.'));
    postfix = postfix.substring(postfix.indexOf('.') + 1);
    }
    String table = synonyms.getTable(prefix, postfix);
    if (table != null) {
    tableOrSynonym = table;
    }
    tableAliases.put(alias, tableOrSynonym);
    }
    }
   }

   /**
    * Returns the resolved table for an alias, or null when no aliases were set or the alias is
    * unknown.
    */
   String getTable(String alias) {
	  if (tableAliases == null)
		  return null;
	  return tableAliases.get(alias);
   }
    
    /**
     * Returns the column name once for each alias whose table matches owner and table, qualified
     * as alias.column when qualification is needed.
     */
    private List<String> translate(String owner, String table, String column) {
    boolean isQualified = false;
    int cnt = 0;
    for (String key : tableAliases.keySet()) {
    cnt++;
    String tAlias = tableAliases.get(key);
    // An entry whose key equals its value, a table used without alias, does not by itself call for
    // qualification.
    if (key.equalsIgnoreCase(tAlias)) {
    continue;
    }
    String prefix = null;
    String postfix = key;
    if (postfix.charAt(0) != '"' && postfix.indexOf('.') > 0) {
    prefix = postfix.substring(0, postfix.indexOf('.'));
    postfix = postfix.substring(postfix.indexOf('.') + 1);
    }
    String tbl = synonyms == null ? null : synonyms.getTable(prefix, postfix);
    if (!tAlias.equals(tbl)) {
    isQualified = true;
    break;
    }
    }
    // Note that cnt counts entries up to the break, including skipped ones, so two or more aliases
    // always give qualified names.
    if (colNameOrdering && isPrefixed) {
    isQualified = true;
    }
    if (1 < cnt) {
    isQualified = true;
    }
    List<String> ret = new ArrayList<String>();
    // With no aliases the bare column is returned; with aliases but no matching table the list is
    // empty and fetch adds no item.
    if (tableAliases.size() == 0) {
    ret.add(column);
    return ret;
    }
    for (String alias : tableAliases.keySet()) {
    String tbl = tableAliases.get(alias);
    // Matches the table in unquoted, bare and quoted forms, case-insensitively: for owner HR and
    // table EMP, "hr.emp", "EMP" and "\"HR\".\"EMP\"" all match.
    if (tbl.equalsIgnoreCase(owner + "." + table) || 
    tbl.equalsIgnoreCase(table) || 
    tbl.equalsIgnoreCase("\"" + owner + "\".\"" + table + "\"") || 
    tbl.equalsIgnoreCase("\"" + owner + "\"." + table) || 
    tbl.equalsIgnoreCase("\"" + table + "\"")) {
    String qualifiedColName = isQualified ? alias + "." + column : column;
    ret.add(qualifiedColName);
    }
    }
    return ret;
    }

    /**
     * Reads arguments by position 1 to size and builds a full signature plus a shorter one without
     * defaulted arguments, adding both when they differ and one item otherwise.
     */
    private void inlineArguments(Set<BasicSuggestedItem> ret, Map<Integer, String> arguments) {
    StringBuilder fullArgs = new StringBuilder();
    StringBuilder shortArgs = new StringBuilder();
    
    for (int i = 1; i <= arguments.size(); i++) {
    String arg = arguments.get(i);
    boolean isDefault = 0 < arg.indexOf(" Y*/");
    arg = arg.replace(" Y*/", "*/");
    arg = arg.replace(" N*/", "*/");
    if (fullArgs.length() > 0) {
    fullArgs.append(",");
    }
    fullArgs.append(arg);
    if (!isDefault) {
    if (shortArgs.length() > 0) {
    shortArgs.append(",");
    }
    shortArgs.append(arg);
    }
    }
    // Equal lengths mean no argument was dropped, so the full list is the only signature offered.
    if (fullArgs.length() != shortArgs.length()) {
    ret.add(new BasicSuggestedItem("ARGUMENT", null, "/*min sig:*/" + shortArgs.toString()));
    ret.add(new BasicSuggestedItem("ARGUMENT", null, "/*full sig:*/" + fullArgs.toString()));
    } else {
    ret.add(new BasicSuggestedItem("ARGUMENT", null, fullArgs.toString()));
    }
    }

    public Connection getConnection() throws Exception {
    	return ChameleonConnection.getConnection(connectionName);
    }

    /**
     * Samples with a stack depth of 5 frames per thread.
     */
    public static void profile(final int duration, final int granularity) {
    profile(duration, granularity, 5);
    }

    static boolean isRunning = false;
    /**
     * Chosen at class load from the system property sqldev.insight.mode, or from the
     * INSIGHTDBQUERYMODE setting when the property is absent; a value matching no Mode name leaves
     * UNION.
     */
    public static Mode mode = Mode.UNION;
    static {
    try {
    Properties pr = System.getProperties();
    Object m = pr.get("sqldev.insight.mode");
    if (debug) {
    System.out.println("pr.getProperty(\"sqldev.insight.mode\")="+m);
    }
    if (m != null) {
    for (Mode m1 : Mode.values()) {
    if (m1.toString().equals(m)) {
    mode = m1;
    }
    }
    } else {
    String md = ICommonConfig.Storage.getInstance().getString("INSIGHTDBQUERYMODE");
    for (Mode m1 : Mode.values()) {
    if (m1.toString().equals(md)) {
    mode = m1;
    }
    }
    }
    } catch (Exception e) {
    e.printStackTrace();
    }
    }

    /**
     * Starts a one-shot background thread that, every granularity ms for duration ms, dumps all
     * threads and prints up to stackDepth frames per thread, followed by the elapsed time.
     */
    public static void profile(final int duration, final int granularity, final int stackDepth) {
    if (isRunning) {
    System.out.println("********fired more than once********");
    return;
    }
    isRunning = true;
    final String threadName = Thread.currentThread().getName();
    System.out.println("threadName=" + threadName);
    new Thread() {

    public void run() {
    // This is the sampling thread's own name, so its own stack is left out of each dump.
    final String threadName = Thread.currentThread().getName();
    final long start = System.currentTimeMillis();
    while (System.currentTimeMillis() < start +duration) {
    try {
    Thread.sleep(granularity);
    ThreadInfo[] infos;
    ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    infos = bean.dumpAllThreads(true, true);
    boolean divide = false;
    boolean divide2 = false;
    for (
    ThreadInfo info: infos) {

    if (!threadName.equals(info.getThreadName())) {
    if (divide) {
    System.out.println("----------------" + info.getThreadName());
    }
    divide = false;
    StackTraceElement[] elems = info.getStackTrace();
    int i = 0;
    for (
    StackTraceElement elem: elems) {
    // Frames with the first group of prefixes end a thread's output, while the java, sun, JDBC and
    // listed wrapper prefixes are skipped without counting toward stackDepth.
    if (elem.toString().startsWith("org") || elem.toString().startsWith("oracle.dbtools.raptor.plsql.BackgroundParser")
    || elem.toString().startsWith("oracle.ide.model.FacadeBufferReference$PollingThread")
    || elem.toString().startsWith("oracle.ide.util.WeakDataReference$Cleaner")
    || elem.toString().startsWith("oracle.ide.status.StatusExecutor")
    || elem.toString().startsWith("oracle.ide.log.QueuedLoggingHandler")
    ) {
    break;
    } else if (elem.toString().startsWith("java") || elem.toString().startsWith("sun") 
    || elem.toString().startsWith("oracle.net.ns") || elem.toString().startsWith("oracle.jdbc")
    || elem.toString().startsWith("oracle.dbtools.raptor.backgroundTask")
    || elem.toString().startsWith("oracle.javatools.db.execute.QueryWrapper")
    || elem.toString().startsWith("oracle.javatools.db.execute.ConnectionWrapper")
    ) {
    ;
    } else {
    // Only frames that are printed count, so each thread shows at most stackDepth of them.
    if (i >= stackDepth) {
    break;
    }
    System.out.println(elem.toString());
    divide = true;
    divide2 = true;
    i++;
    }

    }
    }
    }
    // The separator line with elapsed milliseconds is printed only when some frame was printed in
    // this sample.
    if (divide2) {
    System.out.println("=================" + (System.currentTimeMillis() - start));
    }
    } catch (InterruptedException e) {}
    }
    }
    }.start();
    }
}
