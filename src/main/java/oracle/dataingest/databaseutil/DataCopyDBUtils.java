package oracle.dataingest.databaseutil;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dataingest.messagequeue.MessageQueue;
import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.metadata.model.TableConstraint;
import oracle.dataingest.metadata.model.TableDetails;
import oracle.dataingest.model.ADPDIRunTimeException;
import oracle.dataingest.model.SourceFilter;
import oracle.dataingest.model.SourceObject;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;

/**
 * The SQL of a data copy: on the source side (read through the copy's database link, when one is
 * set) its settings and size, on the target side (the connection's schema) the target table, its
 * DML error log table (the prefix and the target's name), the copy or merge of the rows and the
 * constraints. Each statement run is recorded in the copy's SQL log; in preview mode the target's
 * statements are only recorded.
 */
public class DataCopyDBUtils {

    public DataCopyDBUtils(OracleConnection connection, MessageQueue messageQueue, CloudDatabaseLink cloudDBLink,
            String errorLogTablePrefix, Log log) {
        this.connection = connection;
        this.messageQueue = messageQueue;
        // A null link is replaced by one built with no name, so the SQL builders can call
        // appendDBLinkName without a null check.
        this.cloudDBLink = cloudDBLink == null ? new CloudDatabaseLink(null) : cloudDBLink;
        // A null prefix counts as no prefix.
        this.errorLogTablePrefix = errorLogTablePrefix == null ? "" : errorLogTablePrefix;
        this.log = log;
    }

    public DataCopyDBUtils(OracleConnection connection, MessageQueue messageQueue, String errorLogTablePrefix, Log log) {
        this(connection, messageQueue, null, errorLogTablePrefix, log);
    }

    /**
     * @return the name in double quotes, as it goes into SQL text; a name already quoted is
     *         returned as it is
     * @throws ADPDIRunTimeException for a name that cannot be quoted (it holds a double quote)
     */
    public static String enquoteName(OracleConnection conn, String name) {
        // The Statement is opened only for its enquoteIdentifier and is closed on return. With
        // alwaysDelimit set, case is kept: emp becomes "emp", a lower-case name.
        try (Statement stmt = conn.createStatement()) {
            return stmt.enquoteIdentifier(name, true);
        } catch (SQLException e) {
            throw new ADPDIRunTimeException("Data Ingest: invalid name " + name, e, true);
        }
    }

    /**
     * @return the longest start of the text that takes at most that many bytes in UTF-8, whole
     *         characters only
     */
    public static String getTruncatedMultiByteString(String text, int maxBytes) {
        // The text is walked by code point, so a surrogate pair is measured, and kept or cut, as
        // one character.
        int end = 0;
        int bytes = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            // For example, "héllo" with maxBytes 3 gives "hé": h takes 1 byte, é takes 2, and the
            // next l would make 4. A maxBytes of 0 or less gives "", and a null text throws
            // NullPointerException.
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /**
     * @return the database's NLS settings (character sets, length semantics), by name
     */
    public Map<String, String> getNLSParameterValues(SourceObject tableObj) {
        Map<String, String> values = new LinkedHashMap<>();
        // This is read on the source side: the dictionary view goes through the copy's link when
        // one is set.
        String sql = "select parameter, value from " + cloudDBLink.appendDBLinkName("SYS.NLS_DATABASE_PARAMETERS");
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                values.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e) {
            throw error("getNLSParameterValues", e);
        }
        return values;
    }

    /**
     * @return the source's size in bytes as the copy job gives it (rows times average row
     *         length); 0 when it is not known
     */
    public Long getSourceTableByteSize(SourceObject tableObj) {
        try {
            // trim lets padded numbers through. For example, "1000" rows and "80" bytes give
            // 80000. A null or non-numeric value lands in the catch and gives 0.
            return Long.parseLong(tableObj.getNumRows().trim()) * Long.parseLong(tableObj.getAvgRowLength().trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /**
     * @return the number with grouping separators, as 1,234,567
     */
    public String formatNumber(long number) {
        // Locale.ROOT fixes the comma separator whatever the JVM's default locale is.
        return String.format(Locale.ROOT, "%,d", number);
    }

    /**
     * @param mode all_table_namespace_objects (any object of the table namespace),
     *             table_objects_only, or all_objects_besides_views (a view may be replaced)
     * @return true when the target schema holds such an object of that name
     */
    public boolean checkIfTargetTableExists(SourceObject tableObj, String targetName, String mode) {
        // user_objects covers only the connection's schema, and object_name is compared exactly,
        // so the name must be given in its stored case.
        try (PreparedStatement stmt = connection.prepareStatement(OBJECT_TYPES)) {
            stmt.setString(1, targetName);
            try (ResultSet rs = stmt.executeQuery()) {
                // One name can have several rows, such as a package and its package body, so rows
                // are checked until one counts.
                while (rs.next()) {
                    String type = rs.getString(1);
                    boolean found;
                    // Any mode other than the two named here is treated as
                    // all_table_namespace_objects; a null mode throws NullPointerException.
                    switch (mode) {
                    case "table_objects_only":
                        found = "TABLE".equals(type);
                        break;
                    case "all_objects_besides_views":
                        // For example, with only a view of that name, all_objects_besides_views
                        // returns false.
                        found = TABLE_NAMESPACE.contains(type) && !"VIEW".equals(type);
                        break;
                    default:
                        found = TABLE_NAMESPACE.contains(type);
                        break;
                    }
                    if (found) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            throw error("checkIfTargetTableExists", e);
        }
    }

    /**
     * Drops the target table, if there is one.
     *
     * @param purge        whether the table skips the recycle bin
     * @param previewAware whether preview mode only records the statement
     */
    public void dropTable(SourceObject tableObj, String targetName, boolean purge, boolean previewAware) {
        // Only a table counts here, so a view or synonym of that name is never dropped; when there
        // is no table, nothing is run or recorded.
        if (!checkIfTargetTableExists(tableObj, targetName, "table_objects_only")) {
            return;
        }
        String sql = "DROP TABLE " + enquoteName(connection, targetName) + (purge ? " PURGE" : "");
        if (previewAware && tableObj.isPreviewSQLMode()) {
            return;
        }
        execute(tableObj, sql, "dropTable");
    }

    /**
     * @return true when the target table existed and was emptied
     */
    public boolean truncateTable(SourceObject tableObj) {
        String target = tableObj.getTargetObjectName();
        // When there is no table, nothing is recorded. In preview mode the statement is only
        // recorded, yet true is still returned.
        if (!checkIfTargetTableExists(tableObj, target, "table_objects_only")) {
            return false;
        }
        execute(tableObj, "TRUNCATE TABLE " + enquoteName(connection, target), "truncateTable");
        return true;
    }

    public void createTable(TableDetails sourceTableDetails, SourceObject tableObj) {
        execute(tableObj, sourceTableDetails.getCreateTableDDL(), "createTable");
    }

    /**
     * Drops and creates the target's DML error log table.
     *
     * @param skipUnsupported whether columns of types the log cannot hold are left out
     */
    public void recreateDataLoadingErrorLogTable(SourceObject tableObj, Boolean skipUnsupported) {
        String target = tableObj.getTargetObjectName();
        // In preview mode, when the target table does not exist yet, nothing about the error log
        // is recorded.
        if (tableObj.isPreviewSQLMode() && !checkIfTargetTableExists(tableObj, target, "table_objects_only")) {
            return;
        }
        // The old log table is purged so it does not stay in the recycle bin; previewAware keeps
        // preview mode from running the drop.
        dropTable(tableObj, errorLogTableName(tableObj), true, true);
        // Only the two names are bound. The skip flag is written into the text, and a null flag
        // counts as FALSE.
        String sql = "begin DBMS_ERRLOG.CREATE_ERROR_LOG(dml_table_name => ?, err_log_table_name => ?,"
                + " skip_unsupported => " + (Boolean.TRUE.equals(skipUnsupported) ? "TRUE" : "FALSE") + "); end;";
        log(tableObj, sql);
        if (tableObj.isPreviewSQLMode()) {
            return;
        }
        try (PreparedStatement stmt = connection.prepareCall(sql)) {
            // The names are passed quoted so the procedure takes them in their stored case.
            stmt.setString(1, enquoteName(connection, target));
            stmt.setString(2, enquoteName(connection, errorLogTableName(tableObj)));
            stmt.execute();
        } catch (SQLException e) {
            throw error("recreateDataLoadingErrorLogTable", e);
        }
    }

    /**
     * Inserts the source's rows (read through the link, filtered) into the target.
     *
     * @return the rows inserted
     */
    public long copyDataUsingDBLink(SourceObject tableObj, String qTargetTableName, StringBuilder targetColumnNames,
            String sourceOwner, String sourceTable, StringBuilder sourceColumnNames, String hint,
            SourceFilter sourceFilter, String whereClause, CloudDatabaseLink link, boolean errorLogTableSupported) {
        String sql = "INSERT " + hint + "INTO " + qTargetTableName + " (" + targetColumnNames + ") SELECT "
                + sourceColumnNames + " FROM " + source(sourceOwner, sourceTable, link) + whereClause
                + logErrors(tableObj, errorLogTableSupported);
        return update(tableObj, sql, sourceFilter, "copyDataUsingDBLink");
    }

    /**
     * Merges the source's rows (read through the link, filtered) into the target on the merge
     * keys: matched rows are updated, the others inserted.
     *
     * @return the rows merged
     */
    public long mergeDataUsingDBLink(SourceObject tableObj, String qTargetTableName, StringBuilder targetColumnNames,
            String sourceOwner, String sourceTable, StringBuilder sourceColumnNames, String hint,
            SourceFilter sourceFilter, String whereClause, CloudDatabaseLink link, boolean errorLogTableSupported,
            String onConditions, String updateColumns, String insertTargetColumns, String insertSourceColumns,
            String sourceAlias) {
        // An empty updateColumns leaves out WHEN MATCHED, so matched rows are left as they are.
        // sourceAlias must be the alias that onConditions and insertSourceColumns use.
        String sql = "MERGE " + hint + "INTO " + qTargetTableName + " USING (SELECT " + sourceColumnNames + " FROM "
                + source(sourceOwner, sourceTable, link) + whereClause + ") " + sourceAlias + " ON (" + onConditions
                + ")" + (updateColumns.isEmpty() ? "" : " WHEN MATCHED THEN UPDATE SET " + updateColumns)
                + " WHEN NOT MATCHED THEN INSERT (" + insertTargetColumns + ") VALUES (" + insertSourceColumns + ")"
                + logErrors(tableObj, errorLogTableSupported);
        return update(tableObj, sql, sourceFilter, "mergeDataUsingDBLink");
    }

    /**
     * @return true when the copy logged rows in the error log table
     */
    public boolean checkIfAnyDataErrors(SourceObject tableObj) {
        // Preview mode ran no copy, so there is nothing to count.
        if (tableObj.isPreviewSQLMode()) {
            return false;
        }
        // This counts every row the log table holds, not only those of the latest statement.
        String sql = "select count(*) from " + enquoteName(connection, errorLogTableName(tableObj));
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            return rs.next() && rs.getLong(1) > 0;
        } catch (SQLException e) {
            throw error("checkIfAnyDataErrors", e);
        }
    }

    /**
     * Adds the source's primary key and NOT NULL constraints to the target.
     */
    public void addTargetTableConstraints(SourceObject tableObj, List<TableConstraint> constraints) {
        for (TableConstraint constraint : constraints) {
            String ddl = constraint.getAlterTableAddConstraintDDL(tableObj.getTargetObjectName());
            // A constraint that yields empty DDL is skipped.
            if (!ddl.isEmpty()) {
                execute(tableObj, ddl, "addTargetTableConstraints");
            }
        }
    }

    /**
     * Creates (or replaces) the target as a view of the source's columns, read through the link;
     * the user's filter applies, the copy's row limit does not.
     */
    public void createViewForRemoteTable(SourceObject tableObj, StringBuilder sourceColumnNames, String linkName,
            String whereClause) {
        // A link is built from linkName here instead of using the one given to the constructor.
        String sql = "CREATE OR REPLACE VIEW " + enquoteName(connection, tableObj.getTargetObjectName()) + " AS SELECT "
                + sourceColumnNames + " FROM " + source(tableObj.getOwner(), tableObj.getName(), new CloudDatabaseLink(linkName))
                + whereClause.replace(" WHERE rownum <= ?  AND ", " WHERE ").replace(" WHERE rownum <= ? ", "");
        execute(tableObj, sql, "createViewForRemoteTable");
    }

    /**
     * @return true when the connection's schema already holds a constraint of that name
     */
    public boolean isPrimaryConstraintNameUsed(String targetTableName, String constraintName) {
        // The name is looked up across the whole schema; targetTableName plays no part.
        try (PreparedStatement stmt = connection.prepareStatement(CONSTRAINT_NAME)) {
            stmt.setString(1, constraintName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw error("isPrimaryConstraintNameUsed", e);
        }
    }

    private String errorLogTableName(SourceObject tableObj) {
        // The prefix and target name together are cut to 128 UTF-8 bytes without splitting a
        // character. With a 2-byte prefix and a 130-byte name, the name's last 4 bytes are
        // dropped, so two long names differing only there share one log table.
        return getTruncatedMultiByteString(errorLogTablePrefix + tableObj.getTargetObjectName(), 128);
    }

    private String source(String owner, String table, CloudDatabaseLink link) {
        // Owner and table are quoted before the link is appended, so the link name stays outside
        // the quotes.
        return link.appendDBLinkName(enquoteName(connection, owner) + "." + enquoteName(connection, table));
    }

    private String logErrors(SourceObject tableObj, boolean errorLogTableSupported) {
        // With REJECT LIMIT UNLIMITED, a failing row goes to the log table and the statement goes
        // on; checkIfAnyDataErrors tells whether any row failed.
        return errorLogTableSupported
                ? " LOG ERRORS INTO " + enquoteName(connection, errorLogTableName(tableObj)) + " REJECT LIMIT UNLIMITED"
                : "";
    }

    private long update(SourceObject tableObj, String sql, SourceFilter sourceFilter, String what) {
        log(tableObj, sql);
        // Preview mode records the statement and reports 0 rows.
        if (tableObj.isPreviewSQLMode()) {
            return 0;
        }
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            Object[] values = sourceFilter.getArgumentValues();
            // The values array must hold at least getArgumentCount entries; JDBC parameters are
            // numbered from 1.
            for (int i = 0; i < sourceFilter.getArgumentCount(); i++) {
                stmt.setObject(i + 1, values[i]);
            }
            long rows = stmt.executeUpdate();
            // Each copy or merge is committed on its own, so a later failure does not undo rows
            // already copied.
            connection.commit();
            return rows;
        } catch (SQLException e) {
            throw error(what, e);
        }
    }

    /**
     * Records the statement and runs it, unless in preview mode.
     */
    private void execute(SourceObject tableObj, String sql, String what) {
        // The statement is recorded before it runs, so a failed statement still shows in the SQL
        // log.
        log(tableObj, sql);
        if (!tableObj.isPreviewSQLMode()) {
            run(tableObj, sql, what);
        }
    }

    private void run(SourceObject tableObj, String sql, String what) {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            throw error(what, e);
        }
    }

    private void log(SourceObject tableObj, String sql) {
        if (messageQueue != null) {
            messageQueue.logCopySourceSql(tableObj.getOwner() + "." + tableObj.getName(), sql);
        }
    }

    /**
     * The exception is returned rather than thrown, so callers write throw error(...) and the
     * compiler sees the branch end.
     */
    private ADPDIRunTimeException error(String what, SQLException e) {
        String message = "Data Ingest: SQL Exception occurred in " + what + ", error message is " + e.getLocalizedMessage();
        if (log != null) {
            log.fine(message);
        }
        return new ADPDIRunTimeException(message, e, true);
    }

    /**
     * These object types share a table's namespace; a new table cannot take a name that any of
     * them holds.
     */
    private static final Set<String> TABLE_NAMESPACE = Set.of("TABLE", "VIEW", "SEQUENCE", "SYNONYM", "PROCEDURE",
            "FUNCTION", "PACKAGE", "TYPE", "MATERIALIZED VIEW", "OPERATOR");

    private static final String OBJECT_TYPES = "select object_type from sys.user_objects where object_name = ?";

    private static final String CONSTRAINT_NAME = "select constraint_name from sys.user_constraints"
            + " where constraint_name = ?";

    private final OracleConnection connection;
    private final MessageQueue messageQueue;
    private final CloudDatabaseLink cloudDBLink;
    private final String errorLogTablePrefix;
    private final Log log;
}
