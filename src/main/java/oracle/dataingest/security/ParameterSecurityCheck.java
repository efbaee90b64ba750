package oracle.dataingest.security;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dataingest.metadata.model.CloudDatabaseLink;
import oracle.dataingest.model.SourceObject;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Checks the values that a request puts into SQL text: a schema, table or database link must be a
 * SQL name (quoted, or a letter then letters, digits, _, $ or #; a link's parts may be joined by
 * "." or "@"), and must exist; a WHERE clause is left to the token parser.
 */
public class ParameterSecurityCheck {

    /**
     * @param parameterValue the value
     * @param parameterType  SCHEMA, TABLE, DATABASE_LINK or WHERE_CLAUSE
     * @param emptyAllowed   whether a null or empty value passes
     * @param parameterName  the value's name in the log, "" for its type
     */
    public ParameterSecurityCheck(String parameterValue, String parameterType, boolean emptyAllowed,
            String parameterName, Log log) {
        this.parameterValue = parameterValue;
        this.parameterType = parameterType;
        this.emptyAllowed = emptyAllowed;
        this.parameterName = parameterName;
        this.log = log;
    }

    /**
     * @return true when the value is of its type's form; the WHERE clause, which may be empty,
     *         passes here
     */
    public boolean checkParameter() {
        boolean valid;
        // WHERE_CLAUSE passes before the empty check, so emptyAllowed has no effect on it.
        if ("WHERE_CLAUSE".equals(parameterType)) {
            valid = true;
        } else if (parameterValue == null || parameterValue.isEmpty()) {
            valid = emptyAllowed;
        } else if ("SCHEMA".equals(parameterType) || "TABLE".equals(parameterType)) {
            // The 130-character limit counts the quotes of a quoted name. EMP_1 and "My Table"
            // match; 1EMP does not.
            valid = parameterValue.length() <= MAX_NAME && NAME.matcher(parameterValue).matches();
        } else if ("DATABASE_LINK".equals(parameterType)) {
            // Each part has the NAME form, joined by . or @, e.g. REMOTE.EXAMPLE@CONN or "a"."b".
            valid = parameterValue.length() <= MAX_NAME && LINK.matcher(parameterValue).matches();
        } else {
            // An unknown type never passes.
            valid = false;
        }
        if (!valid) {
            log.warning("Data Ingest: invalid " + (parameterName.isEmpty() ? parameterType : parameterName)
                    + " value: " + parameterValue);
        }
        return valid;
    }

    /**
     * @return true when the current user sees a database link of that name
     */
    public boolean checkIfDatabaseLinkExists(String linkName) {
        return exists(LINK_EXISTS, linkKey(linkName), null);
    }

    /**
     * This gives the name as it is stored. Quoted parts lose their quotes and keep their case, and
     * the rest is upper-cased, so "my".link becomes my.LINK.
     */
    private static String linkKey(String linkName) {
        StringBuilder key = new StringBuilder();
        Matcher m = Pattern.compile("\"([^\"]*)\"|[^\"]+|\"").matcher(linkName);
        while (m.find()) {
            key.append(m.group(1) != null ? m.group(1) : m.group().toUpperCase());
        }
        return key.toString();
    }

    /**
     * @return true when the source's owner has a table, view or synonym of its name (read through
     *         the link, if one is set)
     */
    public boolean checkSourceOwnerAndTableNameExists(SourceObject source, CloudDatabaseLink link) {
        // Only the object view name is formatted into the SQL text. Owner and name are bound and
        // compared exactly, so they must be in stored case.
        return exists(String.format(OBJECT_EXISTS, link.appendDBLinkName("SYS.ALL_OBJECTS")), source.getOwner(),
                source.getName());
    }

    /**
     * This is true when the query returns at least one row. An SQLException is logged and counts
     * as not found. A null second binds only the first placeholder.
     */
    private boolean exists(String sql, String first, String second) {
        // setConnection must be called before any existence check.
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, first);
            if (second != null) {
                stmt.setString(2, second);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            log.warning("Data Ingest: " + e.getMessage());
            return false;
        }
    }

    public void setEmptyAllowed(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void setParameterType(String parameterType) {
        this.parameterType = parameterType;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public void setTableObj(SourceObject tableObj) {
        this.tableObj = tableObj;
    }

    private static final int MAX_NAME = 130;
    private static final Pattern NAME = Pattern.compile("\"[^\"]+\"|\\p{L}[\\p{L}\\p{N}_$#]*");
    private static final Pattern LINK = Pattern.compile("(\"[^\"]+\"|\\p{L}[\\p{L}\\p{N}_$#]*)([.@](\"[^\"]+\"|\\p{L}[\\p{L}\\p{N}_$#]*))*");
    private static final String LINK_EXISTS = "select db_link from sys.all_db_links where db_link = ?";
    private static final String OBJECT_EXISTS = "select object_name from %s where owner = ? and object_name = ?"
            + " and object_type in ('TABLE', 'VIEW', 'MATERIALIZED VIEW', 'SYNONYM')";

    private String parameterValue;
    private String parameterType;
    private boolean emptyAllowed;
    private final String parameterName;
    private final Log log;
    private Connection connection;
    private SourceObject tableObj;
}
