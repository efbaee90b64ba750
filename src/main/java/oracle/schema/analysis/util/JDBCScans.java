/*
 * Lists an Oracle schema's tables through JDBC metadata or a data-dictionary query, finds a
 * table's first primary-key column, and turns each table's foreign keys into join strings of the
 * form table.column=pktable.pkcolumn. The overloads that take a Connection or lack a schema get
 * the DatabaseMetaData and the connection's current schema, then delegate to the four-argument
 * form. Each name is passed through SQLOperations helpers with
 * removeDoubleQuoteForPrepareStatement before binding, and the results through
 * addDoubleQuoteForOracle. Per-table failures during the foreign-key scan are logged and skipped,
 * not thrown.
 */
package oracle.schema.analysis.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.schema.analysis.log.AnalysisLogger;

public class JDBCScans {

    public static ArrayList<String> getTableByPattern(Connection conn, String targetTableSchema, String pattern) throws SQLException {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        return getTableByPattern(targetTableSchema, dbMetaData, pattern);
    }

    public static ArrayList<String> getTableByPattern(Connection conn, String pattern) throws SQLException {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        // The connection's current schema is used, so the result depends on the session the caller
        // opened.
        String targetTableSchema = conn.getSchema();
        return getTableByPattern(targetTableSchema, dbMetaData, pattern);
    }

    public static ArrayList<String> getTableByPattern(DatabaseMetaData dbMetaData, String pattern) throws SQLException {
        String targetTableSchema = dbMetaData.getConnection().getSchema();
        return getTableByPattern(targetTableSchema, dbMetaData, pattern);
    }

    /*
    Returns the quoted names of the tables and views of the schema that match the LIKE pattern
    and have at least two columns. A pattern in double quotes is taken as a single table name.
    */
    public static ArrayList<String> getTableByPattern(String targetTableSchema, DatabaseMetaData dbMetaData, String pattern) throws SQLException {

        // A null pattern becomes the LIKE wildcard, so every qualifying table and view is
        // returned.
        if (pattern == null) {
            pattern = "%";
        }

        ArrayList<String> list = new ArrayList();
        // A quote at either end selects exact-name lookup; anything else is matched with LIKE,
        // where % and _ are wildcards.
        if (pattern.startsWith("\"") || pattern.endsWith("\"")) {
            if (!pattern.isEmpty()) {
                // The name is passed through SQLOperations.sanitizeSimpleSqlName; a null or empty
                // result gives an empty list rather than an error.
                pattern = SQLOperations.sanitizeSimpleSqlName(dbMetaData.getConnection(), SQLOperations.addDoubleQuoteForOracle(pattern));
                if (pattern == null || pattern.isEmpty()) {
                    return list;
                }
                try (ResultSet crs = dbMetaData.getColumns(null, SQLOperations.removeDoubleQuoteForPrepareStatement(targetTableSchema), SQLOperations.removeDoubleQuoteForPrepareStatement(pattern), null)) {
                    // Two successful next() calls prove at least two column rows; for a table with
                    // only column A the second call is false, so the table is logged and dropped.
                    if (crs.next() && crs.next()) {
                        list.add(SQLOperations.addDoubleQuoteForOracle(pattern));
                    } else {
                        AnalysisLogger.log("Removed table " + pattern + ", has less then 2 columns");
                    }
                }
            }
        } else {
            // Joins column and object views on the name, keeps only views and tables owned by the
            // schema, and keeps a name only when its joined row count is over one, which is how
            // the two-column rule is applied in one round trip.
            String query = "select TABLE_NAME from  ALL_TAB_COLUMNS ,ALL_OBJECTS  where ALL_OBJECTS.OWNER=? and ALL_TAB_COLUMNS.OWNER=? and TABLE_NAME=OBJECT_NAME and  (OBJECT_TYPE = 'VIEW' or OBJECT_TYPE = 'TABLE') and TABLE_NAME like ? group by TABLE_NAME having count(*)>1";
            try (PreparedStatement preparedStatement = dbMetaData.getConnection().prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
                // The same schema is bound to both owner placeholders so the columns and the
                // object come from one owner.
                preparedStatement.setString(1, SQLOperations.removeDoubleQuoteForPrepareStatement(targetTableSchema));
                preparedStatement.setString(2, SQLOperations.removeDoubleQuoteForPrepareStatement(targetTableSchema));
                preparedStatement.setString(3, SQLOperations.removeDoubleQuoteForPrepareStatement(pattern));
                try (ResultSet rs = preparedStatement.executeQuery()) {
                    while (rs.next()) {
                        String tableName = rs.getString(1);
                        list.add(SQLOperations.addDoubleQuoteForOracle(tableName));
                    }

                }
            }
        }
        return list;
    }

    /**
     * Same exact-name branch, but the LIKE branch uses getTables for type TABLE only, so views are
     * not returned, and it checks column counts with one getColumns call per table; the schema is
     * passed unchanged.
     */
    public static ArrayList<String> getTableByPatternOld(String targetTableSchema, DatabaseMetaData dbMetaData, String pattern) throws SQLException {

        String[] types = {"TABLE"};

        if (pattern == null) {
            pattern = "%";
        }

        ArrayList<String> list = new ArrayList();
        if (pattern.startsWith("\"") || pattern.endsWith("\"")) {
            if (!pattern.isEmpty()) {
                pattern = SQLOperations.sanitizeSimpleSqlName(dbMetaData.getConnection(), SQLOperations.addDoubleQuoteForOracle(pattern));
                if (pattern == null || pattern.isEmpty()) {
                    return list;
                }
                try (ResultSet crs = dbMetaData.getColumns(null, targetTableSchema, SQLOperations.removeDoubleQuoteForPrepareStatement(pattern), null)) {
                    if (crs.next() && crs.next()) {
                        list.add(SQLOperations.addDoubleQuoteForOracle(pattern));
                    } else {
                        AnalysisLogger.log("Removed table " + pattern + ", has less then 2 columns");
                    }
                }
            }
        } else {
            try (ResultSet rs = dbMetaData.getTables(null, targetTableSchema, pattern, types)) {
                while (rs.next()) {
                    String tableName = rs.getString("TABLE_NAME");
                    // skip recycle bin and system generated objects
                    if (!tableName.contains("$") && !tableName.startsWith("SYS_") && !tableName.startsWith("ORA_")) {
                        try (ResultSet crs = dbMetaData.getColumns(null, targetTableSchema, tableName, null)) {
                            if (crs.next() && crs.next()) {
                                list.add(SQLOperations.addDoubleQuoteForOracle(tableName));
                            } else {
                                // Dropped tables are logged only for a pattern without %, so a
                                // wildcard scan does not log every one-column table.
                                if (!pattern.contains("%")) {
                                    AnalysisLogger.log("Removed table " + tableName + ", has less then 2 columns");
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public static String getTablePrimaryKeys(String targetTableSchema, Connection conn, String table) throws SQLException {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        return getTablePrimaryKeys(targetTableSchema, dbMetaData, table);
    }

    /**
     * Returns only the COLUMN_NAME of the first row, so a composite key yields one column; an
     * empty string means no primary key was found. The table name is passed unchanged while the
     * schema goes through removeDoubleQuoteForPrepareStatement.
     */
    public static String getTablePrimaryKeys(String targetTableSchema, DatabaseMetaData dbMetaData, String table) throws SQLException {
        String pKName = "";
        try (ResultSet rset = dbMetaData.getPrimaryKeys(null, SQLOperations.removeDoubleQuoteForPrepareStatement(targetTableSchema), table)) {
            if (rset.next()) {
                pKName = rset.getString("COLUMN_NAME");
                AnalysisLogger.log("Constraint PK=" + pKName + "." + table);
            }
        }
        return pKName;
    }

    public static ArrayList<String> getTableConstraints(String targetTableSchema, Connection conn, ArrayList<String> list) throws SQLException {
        DatabaseMetaData dbMetaData = conn.getMetaData();
        return getTableConstraints(targetTableSchema, dbMetaData, list);
    }

    /**
     * For each input table, each imported-key row becomes one entry, with the input table kept as
     * given and the other three names passed through addDoubleQuoteForOracle; the output order
     * follows the input list.
     */
    public static ArrayList<String> getTableConstraints(String targetTableSchema, DatabaseMetaData dbMetaData, ArrayList<String> list) throws SQLException {

        ArrayList<String> outputlist = new ArrayList();
        for (String table : list) {
            try (ResultSet rset = dbMetaData.getImportedKeys(null, SQLOperations.removeDoubleQuoteForPrepareStatement(targetTableSchema), SQLOperations.removeDoubleQuoteForPrepareStatement(table))) {
                while (rset.next()) {
                    String column_name = SQLOperations.addDoubleQuoteForOracle(rset.getString("FKCOLUMN_NAME"));
                    String pk_table = SQLOperations.addDoubleQuoteForOracle(rset.getString("PKTABLE_NAME"));
                    String pk_column = SQLOperations.addDoubleQuoteForOracle(rset.getString("PKCOLUMN_NAME"));
                    rset.getString("PKTABLE_SCHEM");
                    String constraint_name = rset.getString("FK_NAME");

                    AnalysisLogger.log("Constraint=" + column_name + " ==> " + pk_column + "(TBL:" + pk_table + ")(:" + constraint_name + ")");
                    outputlist.add(table + "." + column_name + "=" + pk_table + "." + pk_column);
                }
            } catch (SQLException ex) {
                AnalysisLogger.log("SQLException at getTableConstraints:" + ex.getMessage());

            } catch (Exception ex) {
                AnalysisLogger.log("Exception at getTableConstraints:" + ex.getMessage());
            }
        }
        return outputlist;
    }
}
