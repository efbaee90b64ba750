/*
 * Prepares a pooled connection for reuse. If the connection is still valid, it first commits when
 * so configured. Then, unless the connection is a proxy session, it runs a PL/SQL block that
 * reinitializes package state through dbms_session. Any SQLException is logged at fine level and
 * swallowed, so the caller never sees a cleanup failure.
 */
package oracle.dbtools.common.ucp;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.ValidConnection;

public class ConnectionCleanup {

    public ConnectionCleanup(Log log, boolean commit) {
        this.log = log;
        this.commit = commit;
    }

    public void cleanup(Connection conn) {
        try {
            if (isValid(conn)) {
                if (commit) {
                    conn.commit();
                }
                if (!isProxySession(conn)) {
                    try (CallableStatement stmt = conn.prepareCall(PKG_RESET_STMT)) {
                        stmt.execute();
                    }
                }
            }
        } catch (SQLException e) {
            log.fine(e);
        }
    }

    private boolean isProxySession(Connection conn) {
        return Connections.getInstance().isProxied(conn);
    }

    /**
     * Connections that are not UCP ValidConnection instances are assumed valid and are cleaned up.
     */
    private boolean isValid(Connection conn) throws SQLException {
        if (conn != null && conn instanceof ValidConnection) {
            return ((ValidConnection) conn).isValid();
        }
        return true;
    }

    private final boolean commit;
    private final Log log;
    private static final String PKG_RESET_STMT = "begin\n dbms_session.modify_package_state(dbms_session.reinitialize);\nend;";
}
