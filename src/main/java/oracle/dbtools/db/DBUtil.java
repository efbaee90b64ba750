package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Runs SQL on a connection with named binds ({@code :NAME}, values from a map by name). Failures
 * are logged and give null (or false, or -1); {@link #getLastException()} tells what went wrong.
 */
public class DBUtil {
    private static final Logger LOGGER = Logger.getLogger(DBUtil.class.getName());

    private final Connection conn;
    /**
     * Holds the latest failure only; a later success does not clear it.
     */
    private SQLException lastException;

    private DBUtil(Connection conn) {
        this.conn = conn;
    }

    public static DBUtil getInstance(Connection conn) {
        return new DBUtil(conn);
    }

    public SQLException getLastException() {
        return lastException;
    }

    public String executeReturnOneCol(String sql) {
        return executeReturnOneCol(sql, Collections.<String, Object>emptyMap());
    }

    /** The first column of the first row as text, or null when there is no row or the query fails. */
    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        try (PreparedStatement stmt = prepare(sql, binds); ResultSet rs = stmt.executeQuery()) {
            // Null comes both from no row and from a SQL NULL value; only lastException tells a
            // failure apart.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            return failed(sql, e, null);
        }
    }

    public String executeOracleReturnOneCol(String sql, Map<String, ?> binds) {
        return executeReturnOneCol(sql, binds);
    }

    /** @return true when the statement (without binds) ran */
    public boolean execute(String sql) {
        return execute(sql, Collections.<String, Object>emptyMap());
    }

    /** @return true when the statement ran */
    public boolean execute(String sql, Map<String, ?> binds) {
        try (PreparedStatement stmt = prepare(sql, binds)) {
            stmt.execute();
            return true;
        } catch (SQLException e) {
            return failed(sql, e, false);
        }
    }

    /** @return the update count, or -1 when the statement fails */
    public int executeUpdate(String sql, Map<String, ?> binds) {
        try (PreparedStatement stmt = prepare(sql, binds)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            return failed(sql, e, -1);
        }
    }

    /** The open result set (closed with {@link #closeResultSet}), or null when the query fails. */
    public ResultSet executeQuery(String sql, Map<String, ?> binds) {
        PreparedStatement stmt = null;
        try {
            stmt = prepare(sql, binds);
            // Closing the result set then closes the statement too, so callers close only the
            // result set.
            stmt.closeOnCompletion();
            return stmt.executeQuery();
        } catch (SQLException e) {
            // stmt is null when preparing failed; a failure to close is kept on the original
            // exception.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException closeFailure) {
                    e.addSuppressed(closeFailure);
                }
            }
            return failed(sql, e, null);
        }
    }

    private <T> T failed(String sql, SQLException e, T value) {
        lastException = e;
        LOGGER.log(Level.FINE, sql, e);
        return value;
    }

    private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
        List<String> names = new ArrayList<>();
        // Each :name becomes a '?' and its name is recorded; a name used twice gets two positions,
        // both bound to the same value.
        PreparedStatement stmt = conn.prepareStatement(positional(sql, names));
        for (int i = 0; i < names.size(); i++) {
            stmt.setObject(i + 1, value(binds, names.get(i)));
        }
        return stmt;
    }

    /** Sets the statement's binds, in the order of the map's entries. */
    public static void bind(PreparedStatement stmt, Map<String, ?> binds) throws SQLException {
        // Names in the map are ignored; with a HashMap the order is undefined, so an ordered map
        // such as LinkedHashMap is needed.
        int i = 1;
        for (Object value : binds.values()) {
            stmt.setObject(i++, value);
        }
    }

    /** Sets the statement's binds, in the list's order. */
    public static void bind(PreparedStatement stmt, List<Object> binds) throws SQLException {
        int i = 1;
        for (Object value : binds) {
            stmt.setObject(i++, value);
        }
    }

    public static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                LOGGER.log(Level.FINE, e.getMessage(), e);
            }
        }
    }

    /** The name quoted when it is not a plain upper-case name. */
    public static String addDoubleQuote(String name) {
        return oracle.dbtools.util.Service.addDoubleQuote(name);
    }

    private static Object value(Map<String, ?> binds, String name) {
        // An exact key wins; otherwise the first key equal ignoring case, in the map's order; with
        // no match, null is bound.
        if (binds.containsKey(name)) {
            return binds.get(name);
        }
        for (Map.Entry<String, ?> e : binds.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The SQL with each {@code :name} bind (outside strings and comments) made a '?', names in order. */
    static String positional(String sql, List<String> names) {
        StringBuilder ret = new StringBuilder();
        int copied = 0;
        List<LexerToken> src = Lexer.parse(sql);
        for (int i = 0; i + 1 < src.size(); i++) {
            LexerToken colon = src.get(i);
            LexerToken name = src.get(i + 1);
            // The name must follow the colon with no gap, so ': x' stays as text, and ':1' counts
            // as a bind of digits.
            if (":".equals(colon.content) && colon.end == name.begin
                    && (name.type == Token.IDENTIFIER || name.type == Token.DIGITS)) {
                // For example, 'select :id from t where n = :2' becomes 'select ? from t where n =
                // ?' with names id and 2.
                ret.append(sql, copied, colon.begin).append('?');
                names.add(name.content);
                copied = name.end;
                // Skips the name token so it is not read as the start of another bind.
                i++;
            }
        }
        return ret.append(sql.substring(copied)).toString();
    }
}
