/*
 * Runs schema-analysis functions of an Oracle PL/SQL package (called as DBMS_AV_AUTO) and turns
 * their JSON or table results into Java arrays for join and column-relationship detection.
 * Construction stores the connection, installs the package DDL when a feature needs it and it is
 * not found, and reads the package version. That version then chooses which argument list the join
 * and relationship queries send. calculateJoins and calculateRelationships build SQL text, run it,
 * log it with timing and rows, and count failures in a shared atomic counter; fillClassValues
 * merges relationship rows with per-column distinct counts into the o2m matrix and o2o array the
 * getters expose. The static flags are shared by all instances and can be switched off at run time
 * when the server version is too old or a version query fails.
 */
package oracle.schema.analysis;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.schema.analysis.log.AnalysisLogger;
import oracle.schema.analysis.queryanalysis.Column;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.util.PropEnv;
import oracle.schema.analysis.util.SQLOperations;

public class PLSQLAVPackage {

    /**
     * Feature flags read once at class load; the per-feature flags default to the general usePLSQL
     * setting, and the DEBUG flags let query failures be logged and counted without throwing.
     */
    public static boolean usePLSQLDEBUG = PropEnv.getPropEnv("usePLSQLDEBUG", false) && usePLSQL();
    public static boolean usePLSQL4O2M = PropEnv.getPropEnv("usePLSQL4O2M", usePLSQL());
    public static boolean usePLSQL4O2MDEBUG = PropEnv.getPropEnv("usePLSQL4O2MDEBUG", usePLSQLDEBUG);
    public static boolean usePLSQL4FKPK = PropEnv.getPropEnv("usePLSQL4FKPK", usePLSQL());
    public static boolean usePLSQL4FKPKDEBUG = PropEnv.getPropEnv("usePLSQL4FKPKDEBUG", usePLSQLDEBUG);
    /**
     * Unlike the fields above, each call reads the setting afresh rather than a cached value.
     */
    public static boolean usePLSQL() {
        return PropEnv.getPropEnv("usePLSQL", true);
    }

    /**
     * Static, so each new instance replaces the connection seen by all instances.
     */
    public static Connection currentConn = null;

    /**
     * Counts failed package queries and statement creations; calculateJoins and
     * calculateRelationships add to it through incrementPlsqlErrorCounter.
     */
    public final AtomicInteger plsqlErrorCounter = new AtomicInteger(0);

    public PLSQLAVPackage(Connection conn, String projectName) {
        currentConn = conn;
        this.projectName = projectName;
        resetPlsqlErrorCounter();
        installPackageIfNeeded(conn, false);
       
        // The version read here decides, through pLSQLVersionErlierThen, which argument list the
        // join and relationship queries send.
        if (this.usePLSQL4O2M || this.usePLSQL4FKPK || this.usePLSQL()) {
            this.version = this.getVersion(conn);
        }
    }

    // Accessor methods for the PL/SQL error counter
    public void resetPlsqlErrorCounter() {
        plsqlErrorCounter.set(0);
    }

    public int getPlsqlErrorCounter() {
        return plsqlErrorCounter.get();
    }

    public void incrementPlsqlErrorCounter() {
        // Atomically increment the counter, to make sure multi-threading is safe.
        // Use 'compareAndSet' to safely update the value based on the current one
        int existingValue;
        int newValue;
        // Retries until no other thread changed the value between the read and the
        // compare-and-set; with two callers racing on 0, one stores 1 and the other rereads 1 and
        // stores 2.
        do {
            existingValue = getPlsqlErrorCounter();
            newValue = existingValue + 1;
        } while (!plsqlErrorCounter.compareAndSet(existingValue, newValue));
    }

    private static long sampleSizeInRows4O2M = PropEnv.getPropEnv("sampleSizeInRows", 50000);
    /**
     * Passed to findhier_tf as its maxsize argument in both query forms.
     */
    private static long maxsize = PropEnv.getPropEnv("PLSQLAVPackageMaxSize", 9999999);
    private long sampleSizeInRows4FK2PK = PropEnv.getPropEnv("SchemaBrowseSampleSize", 100000);

    /**
     * Package version from which the join and relationship calls also send BUSINESSMODEL, and the
     * relationship call the column list; compared field by field in pLSQLVersionErlierThen.
     */
    private static String PLSQLAVChangeVersion = PropEnv.getPropEnv("PLSQLAVChangeVersion", "21.5.999.0.484");
    
    /**
     * Sent as the BUSINESSMODEL argument only to package versions at or after
     * PLSQLAVChangeVersion; empty unless set.
     */
    private String progressIndicatorName = "";
    public String getProgressIndicatorName() {
        return progressIndicatorName;
    }
    public void setProgressIndicatorName(String progressIndicatorName) {
        this.progressIndicatorName = progressIndicatorName;
    }

    private static String getDDLString() {
        return PLSQLPackageDDLString.getDDLString();
    }

    /**
     * Only an update count above one counts as installed; any exception counts as not installed,
     * so installPackageIfNeeded then tries to create the package.
     */
    private static boolean isPackageInstalled(Connection conn) {
        boolean installed = false;
        String query = "select * from SYS.DBA_PROCEDURES where object_type='PACKAGE' AND OBJECT_NAME ='AUTOAV'";

        try (Statement stmt = conn.createStatement()) {
            int res = stmt.executeUpdate(query);
            installed = (res>1);
        } catch (Exception ex) {
            AnalysisLogger.log("Failed AUTOAVPLSQL (INSTALL) Query: " + query + " ; ERROR " + ex.getMessage());
            installed = false;
        }

        return installed;
    }
    
    /**
     * Returns false only when running the DDL fails; a version check that disables a feature, or
     * disabled features, still return true.
     */
    public static boolean installPackageIfNeeded(Connection conn, boolean force) {
        boolean success = true;
        
        if (usePLSQL4O2M) {
            try {
                DatabaseMetaData dbMetaData = conn.getMetaData();
                int majorVersion = dbMetaData.getDatabaseMajorVersion();
                int minorVersion = dbMetaData.getDatabaseMinorVersion();
                // Version gate for O2M: 11.x or 12.1 turn it off, while 12.2 and any major version
                // above 12 keep it.
                if (majorVersion<12) {
                    AnalysisLogger.log("populatePLSQLPackage: Oracle Version too old (" + majorVersion + "." + minorVersion + ") - cannot use o2m plsql");
                    usePLSQL4O2MDEBUG = false;
                    usePLSQL4O2M = false;
                } else if (majorVersion==12) {
                    if (minorVersion<2) {
                        AnalysisLogger.log("populatePLSQLPackage: Oracle Version too old (" + majorVersion + "." + minorVersion + ") - cannot use o2m plsql");
                        usePLSQL4O2MDEBUG = false;
                        usePLSQL4O2M = false;
                    }
                }
            } catch (Exception ex) {
                // Unreadable metadata turns O2M off and also sets the system property usePLSQL to
                // false for later readers of that setting.
                AnalysisLogger.log("Failed populatePLSQLPackage: Cant read Oracle Server Version - cannot use o2m plsql");
                usePLSQL4O2MDEBUG = false;
                usePLSQL4O2M = false;
                System.setProperty("usePLSQL", "false");
            }
        }
            
        AnalysisLogger.log("usePLSQL           :" + usePLSQL());
        AnalysisLogger.log("usePLSQLDEBUG      :" + usePLSQLDEBUG);
        // Per-feature flags are logged only when they differ from the general flag they default
        // to.
        if (usePLSQL4O2M != usePLSQL()) {
            AnalysisLogger.log("usePLSQL4O2M       :" + usePLSQL4O2M);
        }
        if (usePLSQL4O2MDEBUG != usePLSQLDEBUG) {
            AnalysisLogger.log("usePLSQL4O2MDEBUG  :" + usePLSQL4O2MDEBUG);
        }
        if (usePLSQL4FKPK != usePLSQL()) {
            AnalysisLogger.log("usePLSQL4FKPK      :" + usePLSQL4FKPK);
        }
        if (usePLSQL4FKPKDEBUG != usePLSQLDEBUG) {
            AnalysisLogger.log("usePLSQL4FKPKDEBUG :" + usePLSQL4FKPKDEBUG);
        }
        if (usePLSQL()) {
            // getVersion may itself switch both features off when its query fails, which changes
            // the install decision below.
            AnalysisLogger.log("AUTOAVPLSQLversion :" + getVersion(conn));
        }
        
        if (usePLSQL()) {
            if (usePLSQL4O2M || usePLSQL4FKPK) {
                // force reinstalls even when the package is found.
                if (force || !isPackageInstalled(conn)) {
                    try (Statement stmt = conn.createStatement()) {
                        String ddl = getDDLString();
                        AnalysisLogger.log(ddl);
                        stmt.executeUpdate(ddl);
                    } catch (Exception ex) {
                        AnalysisLogger.log("Faild creating AUTOAV package, ERROR:" + ex.getMessage());
                        success = false;
                    }
                }
            }
        }
        return success;
    }

    private static String createJsonTableObject(String owner, String tableName) {
        String template = "{\"DimOwner\":\"%s\",\"DimTable\":\"%s\"}";
        String res = String.format(template, jsonQuoteEscape(owner),
                jsonQuoteEscape(SQLOperations.removeDoubleQuoteForPrepareStatement(tableName)));
        return res;
    }

    /*
     * Doubles single quotes so the value can be placed inside a SQL string literal.
     */
    private static String sqlLiteralEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /*
     * Writes single quotes as JSON unicode escapes so JSON text placed inside a
     * SQL string literal contains no quote character.
     */
    private static String jsonQuoteEscape(String value) {
        return value == null ? null : value.replace("'", "\\" + "u0027");
    }

    /*
     * Longest string literal placed in the query; longer JSON lists are split
     * into to_clob() pieces of this size.
     */
    private static final int maxLiteralBlock = 3000;
    /**
     * Joins the objects into a JSON array, skipping null and empty names so no stray commas
     * appear; for {"A", null, "B"} the array holds two objects. The returned text is already a
     * complete SQL string expression.
     */
    private static String createJsonTableObjectList(String owner, String[] tableName) {
        StringBuilder jsonTableObjectList = new StringBuilder("[");
        boolean first = true;
        for (String name : tableName) {
            if (name == null) {
                continue;
            }
            if (name.isEmpty()) {
                continue;
            }
            if (!first) {
                jsonTableObjectList.append(",");
            } else {
                first = false;
            }
            String tableObj = createJsonTableObject(owner, name);
            jsonTableObjectList.append(tableObj);
        }
        jsonTableObjectList.append("]");
        return convertToCLOBSIfNeeded(jsonTableObjectList);
    }

    private static String convertToCLOBSIfNeeded(StringBuilder jsonTableObjectList) {
        // Short lists become one quoted literal such as '[...]'.
        if (jsonTableObjectList.length() < maxLiteralBlock) {
            return "'" + jsonTableObjectList.toString() + "'";
        } else {
            // Too long for a single literal: concatenate to_clob() pieces
            String tmp = jsonTableObjectList.substring(0, maxLiteralBlock);
            // Capacity allows about 14 extra characters of to_clob wrapper per block.
            StringBuilder newJsonTableObjectList = new StringBuilder(jsonTableObjectList.length()+jsonTableObjectList.length()*14/maxLiteralBlock+14);
            jsonTableObjectList = jsonTableObjectList.delete(0, maxLiteralBlock);
            newJsonTableObjectList.append("to_clob('"+tmp);
            // Worked case: 7000 characters give pieces of 3000, 3000 and 1000; at exactly 6000 the
            // loop does not run and the last piece holds 3000. The deletes consume the caller's
            // builder.
            while (jsonTableObjectList.length() > maxLiteralBlock) {
                tmp = jsonTableObjectList.substring(0, maxLiteralBlock);
                newJsonTableObjectList.append("')||to_clob('"+tmp);
                jsonTableObjectList = jsonTableObjectList.delete(0, maxLiteralBlock);
            }
            newJsonTableObjectList.append("')||to_clob('"+jsonTableObjectList+"')");
            return newJsonTableObjectList.toString();
        }
    }

    /**
     * Indexed by column position from fillClassValues; o2o[j] holds the index of another column
     * linked one-to-one with j, or 0 for none.
     */
    private boolean o2m[][] = null;
    private int o2o[] = null;
    
    private int nf = 0;
    /**
     * Maps each column name given to fillClassValues to its index, used by getCD(String) and to
     * place package rows.
     */
    private HashMap<String, Integer> columns = null;
    private long columnStatisticsCD[] = null;

    private String projectName = null;

    private String version = null;

    /**
     * Returns an extra named argument such as , columnlist=>'["A","B"]' listing the schema's
     * columns for the table, or an empty string when none are known; the trailing comma is
     * overwritten by the closing bracket and quote.
     */
    private String generateLimitString(Schema schema, String table) {
        if (schema == null || schema.getTable(table) == null || schema.getTable(table).getColumns().size() == 0) {
            return "";
        }
        StringBuilder retVal = new StringBuilder();
        retVal.append(", columnlist=>'[");
        for (Column c : schema.getTable(table).getColumns()) {
            String colName = c.getName();
            retVal.append("\"" + jsonQuoteEscape(colName) + "\",");
        }
        retVal.replace(retVal.length() - 1, retVal.length(), "]'");
        return retVal.toString();
    }

    /**
     * Returns true when the package version is unknown (null) or lower than requiredVersion, and
     * false when either lacks a dot. Text from the first 'd' on is dropped, then numbers are
     * compared left to right: against 21.5.999.0.484, 21.4.1 is true at the second field, 21.6 is
     * false, an equal version is false, and 21.5.999 is true because it runs out of fields while
     * still equal. A field that fails to parse counts as equal.
     */
    private boolean pLSQLVersionErlierThen(String requiredVersion) {
        if ((version == null) || (requiredVersion == null)) {
            return true;
        }
        if (!version.contains(".") || !requiredVersion.contains(".")) {
            return false;
        }

        String tmp = version.toLowerCase();
        // loc > 0 means a 'd' at the very start cuts nothing.
        int loc = tmp.indexOf("d");
        if (loc > 0) {
            tmp = tmp.substring(0, loc);
        }
        String[] versionFields = tmp.split("\\.");
        String[] stringFields = requiredVersion.split("\\.");
        int index = 0;
        for (String part : stringFields) {
            if (index >= versionFields.length) {
                return true;
            }

            int required = 0;
            int current = 0;
            try {
                required = Integer.parseInt(part);
                current = Integer.parseInt(versionFields[index++]);
            } catch (Exception ex) {
                // Protect against version formats I did not think about
                AnalysisLogger.log(
                        "Failed to analyze AUTOAV PLSQL Package version number(" + version + "): " + ex.getMessage());
                current = required;
            }

            if (current < required) {
                return true;
            } else if (current > required) {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a json_table query over find_fact_joins: the dimension list, owner and fact table go
     * as positional literals, an empty literal follows, and BUSINESSMODEL is added only for
     * package versions at or after PLSQLAVChangeVersion. The six JSON fields map in order to the
     * six columns calculateJoins reads.
     */
    private String generateFindJoinQuery(String owner, String tableName, String[] dimTableName, String projectName) {
        StringBuilder query = new StringBuilder();
        query.append("select * from json_table(DBMS_AV_AUTO.find_fact_joins(");
        query.append(createJsonTableObjectList(owner, dimTableName));
        query.append(",'");
        query.append(sqlLiteralEscape(owner));
        query.append("','");
        query.append(sqlLiteralEscape(tableName));
        query.append("','");

        // From PLSQLAVChangeVersion on, the progress indicator name is passed as the business model.
        query.append("'");
        if (pLSQLVersionErlierThen(PLSQLAVChangeVersion) == false) {
            query.append(", BUSINESSMODEL=>'" + sqlLiteralEscape(progressIndicatorName) + "'" );
        }
        query.append("),'$[*]' columns (");
        query.append("DimOwner      varchar2(30) PATH '$.DimOwner',");
        query.append("DimTable      varchar2(30) PATH '$.DimTable',");
        query.append("DimColumn     varchar2(30) PATH '$.DimColumn',");
        query.append("col           varchar2(30) PATH '$.Column',");
        query.append("matchpct      number(22,3) path '$.MatchPercent',");
        query.append("DistinctRatio number(22,3) path '$.DistinctRatio'))");
        return query.toString();
    }

    /**
     * Returns one row per join the package suggests, holding DimOwner, DimTable, DimColumn, fact
     * column, match percent and distinct ratio, each passed through addDoubleQuoteForOracle.
     */
    public ArrayList<String[]> calculateJoins(Connection conn, String _table, String[] dimTableName, String projectName) throws Exception {
        long startTime = System.currentTimeMillis();
        ArrayList<String[]> res = new ArrayList<>();
        String[] row = new String[6];
        String table = _table;
        String user = SQLOperations.getUserFromTableName(table);

        // For SH.SALES with owner SH, the substring skips SH and the dot and leaves SALES; without
        // an owner the connection's current schema is used.
        if ( (user==null) || user.isEmpty() ){
            user = conn.getSchema();
        } else {
            table = table.substring(user.length() + 1);
        }

        StringBuilder query = new StringBuilder(generateFindJoinQuery(user, table, dimTableName, projectName));

        if (usePLSQL4FKPKDEBUG) {
            AnalysisLogger.log(query.toString());
        }

        String err = null;
        try (Statement stmt = conn.createStatement()) {
            // SQLExceptions pass through unchanged; other failures are logged and counted, then
            // rethrown as a plain Exception carrying the query unless FK-PK debug mode is on, in
            // which case the rows read so far are returned.
            try {
                try (ResultSet rset = stmt.executeQuery(query.toString())) {
                    while (rset.next()) {
                        row = new String[6];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = SQLOperations.addDoubleQuoteForOracle(rset.getString(i + 1));
                        }
                        res.add(row);
                    }
                }
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception ex) {
                err = "AUTOAVPLSQL (FK-PK) - Query: " + query + " ; " + ex.getMessage();
                AnalysisLogger.log(err);
                incrementPlsqlErrorCounter();
                if (!usePLSQL4FKPKDEBUG) {
                    throw new Exception(err);
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            // err is set only when the inner handler already logged and counted the failure, so
            // rethrowing here avoids counting it twice.
            if (err != null) {
                throw ex;
            }
            AnalysisLogger.log("Faild creating statement in AUTOAV package (FK-PK), error:" + ex.getMessage());
            incrementPlsqlErrorCounter();
        }
        // Logs the query with its run time and each returned row, tab-separated, one row per line.
        StringBuilder queryLog = new StringBuilder(query.toString() + ";  -- find_fact_joins(" + table + ") execution time:" + (System.currentTimeMillis() - startTime) + "[ms]\n");
        if (res != null) {
            for (String[] r : res) {
                if (r != null) {
                    for (String s : r) {
                        if (s != null) {
                            queryLog.append(s + "\t");
                        }
                    }
                }
                queryLog.append("\n");
            }
        }
        AnalysisLogger.log(queryLog.toString());
        return res;
    }

    /**
     * Returns rows of source column, relationship type and target column from findhier_tf, or null
     * when O2M analysis is off; fillClassValues consumes these rows.
     */
    public ArrayList<String[]> calculateRelationships(Connection conn, String table, String projectName, Schema schema) throws Exception {
        if (!usePLSQL4O2M) {
            return null;
        }
        long startTime = System.currentTimeMillis();
        ArrayList<String[]> res = new ArrayList<>();

        String[] row = new String[3];
        String tableLocal = table;
        String user = SQLOperations.getUserFromTableName(table);
        if ( (user!=null) && !user.isEmpty() ) {
            tableLocal = table.substring(user.length()+1);
        } else {
            user = conn.getSchema();
        }

        String query = "";

        String limitDimsColsString = generateLimitString(schema, tableLocal);
        // Older packages get only owner, table and maxsize; newer ones also receive BUSINESSMODEL
        // and the column list from generateLimitString.
        if (pLSQLVersionErlierThen(PLSQLAVChangeVersion)) {
            query = "select source_col, relationship, target_col from table(DBMS_AV_AUTO.findhier_tf(" + "'%s', " +
            "'%s', maxsize => %d)) test order by 1, 3, 2";
            query = String.format(query, sqlLiteralEscape(user), sqlLiteralEscape(tableLocal), maxsize);
        } else {
            query = ("select source_col, relationship, target_col from table(DBMS_AV_AUTO.findhier_tf(" + "'%s', " +
                    "'%s', BUSINESSMODEL=>'%s', maxsize => %d" + limitDimsColsString + ")) " +"test order by 1, 3, 2");
            query = String.format(query, sqlLiteralEscape(user), sqlLiteralEscape(tableLocal),
                    sqlLiteralEscape(progressIndicatorName), maxsize);
        }
        String err = null;

        try (Statement stmt = conn.createStatement()) {
            try {
                try (ResultSet rset = stmt.executeQuery(query)) {
                    while (rset.next()) {
                        row = new String[3];
                        String col1 = rset.getString(1);
                        String col2 = rset.getString(3);
                        // Rows missing a source or target column are dropped, so each kept row has
                        // both.
                        if (col1 != null && col2 != null) {
                            row[0] = col1;
                            row[1] = rset.getString(2);
                            row[2] = col2;
                            res.add(row);
                        }
                    }
                }
            } catch (SQLException ex) {
                throw ex;
            } catch (Exception ex) {
                err = "AUTOAVPLSQL Failed Executing (O2M) query: " + query + " ; " + ex.getMessage();
                AnalysisLogger.log(err);
                incrementPlsqlErrorCounter();
                if (!usePLSQL4O2MDEBUG) {
                    throw new Exception(err);
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } catch (Exception ex) {
            if (err != null) {
                throw ex;
            }
            AnalysisLogger
                    .log("Faild creating statement in AUTOAV package (O2M), error:" + ex.getMessage());
            incrementPlsqlErrorCounter();
        }
        StringBuilder queryLog = new StringBuilder(query
                + ";  -- findhier_tf(" + tableLocal + ") execution time:" + (System.currentTimeMillis() - startTime)
                + "[ms]\n");
        if (res != null) {
            for (String[] r : res) {
                if (r != null) {
                    for (String s : r) {
                        if (s != null) {
                            queryLog.append(s + "\t");
                        }
                    }
                }
                queryLog.append("\n");
            }
        }
        AnalysisLogger.log(queryLog.toString());
        return res;
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Returns the package version string, or null when the query gives no row or fails. On a query
     * failure both features are switched off; the exception raised outside debug mode is caught by
     * the outer handler and logged, so none reaches the caller.
     */
    public static String getVersion(Connection conn) {
        String res = null;
        String err = null;
        String query = "select dbms_av_auto.get_version from sys.dual";

        try (Statement stmt = conn.createStatement()) {
            try (ResultSet rset = stmt.executeQuery(query)) {

                if (rset.next()) {
                    res = rset.getString(1);
                }
                rset.close();
            } catch (Exception ex) {
                err = "Failed AUTOAVPLSQL (Version) Query: " + query + " ; ERROR " + ex.getMessage()
                        + " -- Reverting to java only mode";
                usePLSQL4O2M = false;
                usePLSQL4FKPK = false;
                System.setProperty("usePLSQL", "false");
                AnalysisLogger.log(err);
                if (!usePLSQLDEBUG) {
                    throw new Exception(err);
                }
            }
        } catch (Exception ex) {
            AnalysisLogger.log("Faild creating statement in AUTOAV package (Version), error:" + ex.getMessage());
        }
        return res;
    }

    /**
     * Builds the matrices for nf columns: each off-diagonal o2m entry starts true, distinct counts
     * then clear or group entries, and package rows from calculateRelationships finally override
     * them. columnStatisticsCD must hold at least one entry per name, and its last entry is taken
     * as the table row count. Index 0 is never examined by the count rules nor accepted from
     * package rows.
     */
    public void fillClassValues(ArrayList<String[]> res,
            String[] columnName,
            long[] columnStatisticsCD) {
        if (res == null) {
            return;
        }
        if (columnName == null) {
            return;
        }
        if (columnStatisticsCD == null) {
            return;
        }
        nf = columnName.length;
        this.columnStatisticsCD = columnStatisticsCD;

        o2m = new boolean[nf][nf];
        for (int i = 0; i < nf; i++) {
            for (int j = 0; j < nf; j++) {
                o2m[i][j] = i == j ? false : true;
            }
        }
        o2o = new int[nf];
        columns = new HashMap<>();
        int cId = 0;
        for (String name : columnName) {
            columns.put(name, cId++);
        }
        long rowCount = columnStatisticsCD[columnStatisticsCD.length - 1];
        // With four names and counts [a, 100, 100, 1, 100], row count 100: columns 1 and 2 are
        // both unique, so o2o[2]=1; column 3 has one distinct value, so o2m[1][3] and o2m[2][3]
        // become false.
        for (int i = 1; i < nf; i++) {
            for (int j = 1; j < nf; j++) {
                if (columnStatisticsCD[i] <= 1 && columnStatisticsCD[j] > 1) {
                    o2m[j][i] = false;
                } else if (columnStatisticsCD[i] == rowCount && columnStatisticsCD[j] < rowCount) {
                    o2m[i][j] = false;
                } else if (i < j && columnStatisticsCD[i] == rowCount && columnStatisticsCD[j] == rowCount) {
                    // Points j at the first column of its group, so a third unique column also
                    // links to 1 rather than to 2.
                    o2o[j] = o2o[i] == 0 ? i : o2o[i];
                } else if (i < j && columnStatisticsCD[i] <= 1 && columnStatisticsCD[j] <= 1) {
                    o2o[j] = o2o[i] == 0 ? i : o2o[i];
                }
            }
        }
        for (String[] row : res) {
            int i = -1, j = -1;

            // Package names go through addDoubleQuoteForOracle before lookup, so they match only
            // keys in that same form; an unmatched name leaves its index at -1.
            String row0 = SQLOperations.addDoubleQuoteForOracle(row[0]);
            String row2 = SQLOperations.addDoubleQuoteForOracle(row[2]);

            if (row[1].equalsIgnoreCase("o2o")) {
                Integer iObj = columns.get(row0);
                if (iObj != null) {
                    i = iObj;
                }
                Integer jObj = columns.get(row2);
                if (jObj != null) {
                    j = jObj;
                }
                // An o2o row records j as i's partner and clears o2m in both directions.
                if (i > 0 && j > 0) {
                    o2o[i] = j;
                    o2m[i][j] = false;
                    o2m[j][i] = false;
                }
                continue;
            }
            Integer iObj = columns.get(row0);
            if (iObj != null) {
                i = iObj;
            }
            Integer jObj = columns.get(row2);
            if (jObj != null) {
                j = jObj;
            }
            if (i > 0 && j > 0) {
                // o2m marks i-to-j true and j-to-i false; m2o does the reverse; other types are
                // logged and ignored.
                if (row[1].equalsIgnoreCase("o2m")) {
                    o2m[j][i] = false;
                    o2m[i][j] = true;
                    continue;
                }
                if (row[1].equalsIgnoreCase("m2o")) {
                    o2m[i][j] = false;
                    o2m[j][i] = true;
                    continue;
                }
                
                AnalysisLogger.log("Unknown PLSQL package table Analaysis return columnId " + row[1]);
                continue;
            }
            
            // Reached when either column is not among the names.
            AnalysisLogger.log("Unknown PLSQL package table Analaysis return type " + row[1]);
        }
    }

    public boolean[][] getO2m() {
        return o2m;
    }

    public int[] getO2o() {
        return o2o;
    }

    /**
     * Returns -1 for an index past the array; like getCD(String), usable only after
     * fillClassValues stored the counts.
     */
    public long getCD(int colId) {
        if (colId >= columnStatisticsCD.length) {
            return -1;
        }
        return columnStatisticsCD[colId];
    }

    public long getCD(String name) {
        long cd = -1;
        Integer cId = columns.get(name);
        if (cId != null) {
            cd = columnStatisticsCD[cId];
        }
        return cd;
    }

    /**
     * Turns calculateJoins rows into conditions factTable.col=DimTable.DimColumn using row fields
     * 3, 1 and 2; a row {SH, TIMES, TIME_ID, T_ID, ...} with fact SALES gives
     * SALES.T_ID=TIMES.TIME_ID.
     */
    public String[] fillClassValues(String factTable,
            ArrayList<String[]> relTbl,
            ConcurrentHashMap<String, String[]> columnNames,
            ConcurrentHashMap<String, long[]> columnDistinctCounts) {
        String[] joins = new String[relTbl.size()];
        int rId = 0;
        for (String[] row : relTbl) {
            joins[rId++] = factTable + "." + row[3] + "=" + row[1] + "." + row[2];
        }
        return joins;
    }

    /**
     * Asks dbms_data_profile.get_table_json for the bound owner and table with constraint,
     * relation and value details turned off, and reads each columnDetails entry as name, data
     * type, distinct count and null count.
     */
    private static String query =
    "select * from " +
    "json_table(dbms_data_profile.get_table_json(?, ?, 5, filters=>'{\"columnConstraints\":false,\"columnRelations\":false,\"columnValues\":false}'), " +
    "'$.columnDetails[*]' " +
    "columns (columnName varchar2(130), " +
    "dataType varchar2(130), " +
    "numDistinct number, " +
    "numNulls number))";


    /**
     * Returns one String[4] per column in the query's column order; owner and table name go
     * through removeDoubleQuoteForPrepareStatement before binding.
     */
    public static ArrayList<String[]> fillStatistics(Connection conn, String user, String tableName) throws SQLException {
        ArrayList<String[]> list = new ArrayList<String[]>();
        boolean gotResultSetException = false;
        // 1003 and 1007 are the JDBC constants for a forward-only, read-only result set.
        try (PreparedStatement preparedStatement = conn.prepareStatement(query, 1003, 1007)) {
            preparedStatement.setString(1, SQLOperations.removeDoubleQuoteForPrepareStatement(user));
            preparedStatement.setString(2, SQLOperations.removeDoubleQuoteForPrepareStatement(tableName));
            try (ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {
                    String[] stats = new String[4];
                    stats[0] = rs.getString(1);
                    stats[1] = rs.getString(2);
                    stats[2] = rs.getString(3);
                    stats[3] = rs.getString(4);
                    list.add(stats);
                }          
            } catch (SQLException ex) {
                AnalysisLogger.log("Failed AUTOAVPLSQL ResultSet (dbms_data_profile.get_table_json) Query: " + query
                        + " ; ERROR " + ex.getMessage());
                // The flag stops the outer handler from logging the same failure again; both
                // handlers rethrow it.
                gotResultSetException = true;
                throw ex;
            }
        } catch (SQLException ex) {
            if (!gotResultSetException) {
            AnalysisLogger.log("Failed AUTOAVPLSQL PreparedStatement (dbms_data_profile.get_table_json) Query: " + query
                    + " ; ERROR " + ex.getMessage());
            }
            throw ex;
        }
        return list;
    }

}
