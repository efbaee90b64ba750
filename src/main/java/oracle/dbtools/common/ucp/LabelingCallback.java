/*
 * Implements UCP's connection labeling callback. cost scores how far a pooled connection's current
 * labels are from the requested ones. configure changes a chosen connection to match, retrying as
 * the RetryStrategy allows. A differing container switches the container, and a differing schema
 * closes any proxy session and opens one for the new schema. A blacklisted schema is priced at
 * Integer.MAX_VALUE and refused in configure.
 */
package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;
import oracle.ucp.ConnectionLabelingCallback;
import oracle.ucp.jdbc.LabelableConnection;

/**
 * Brings pooled connections to the requested labels: the container ({@code alter session set
 * container}), the schema (a proxy session; never for a blacklisted schema) and the cleanup mode.
 */
class LabelingCallback implements ConnectionLabelingCallback {

	LabelingCallback(Log log, Connections connections, RetryStrategy retries, Set<String> schemaBlacklist) {
		this.log = log;
		this.connections = connections;
		// A null strategy is replaced by RetryStrategy.NEVER, so retries is never null.
		this.retries = retries == null ? RetryStrategy.NEVER : retries;
		this.schemaBlacklist = schemaBlacklist;
	}

	@Override
	public int cost(Properties requested, Properties current) {
		int cost = 0;
		// A null request costs 0, so any connection matches it.
		if (requested == null) {
			return cost;
		}
		if (differs(Connections.SCHEMA_LABEL, requested, current)) {
			if (blacklisted(requested.getProperty(Connections.SCHEMA_LABEL))) {
				// A blacklisted schema is rejected outright, before the container and cleanup
				// costs are added.
				return Integer.MAX_VALUE;
			}
			// Costs add up. For example, a schema and container that both differ cost
			// PROXY_CONNECT_COST + CONTAINER_SWITCH_COST.
			cost += Connections.PROXY_CONNECT_COST;
		}
		if (differs(Connections.CONTAINER_LABEL, requested, current)) {
			cost += Connections.CONTAINER_SWITCH_COST;
		}
		if (differs(Connections.CLEANUP_LABEL, requested, current)) {
			cost += Connections.CLEANUP_MODE_COST;
		}
		return cost;
	}

	@Override
	public boolean configure(Properties requested, Object connection) {
		final Connection conn = (Connection) connection;
		// Attempts count from 1. The loop ends only on success or when the strategy declines
		// another try.
		for (int attempt = 1;; attempt++) {
			try {
				configure(requested, conn);
				return true;
			} catch (SQLException | RuntimeException e) {
				log.fine(e);
				if (!retries.retry(attempt, e)) {
					return false;
				}
			}
		}
	}

	private void configure(Properties requested, Connection conn) throws SQLException {
		// Nothing is changed here, and the outer configure still reports success.
		if (requested == null || !(conn instanceof LabelableConnection)) {
			return;
		}
		final LabelableConnection labelled = (LabelableConnection) conn;
		final Properties current = labelled.getConnectionLabels();
		if (differs(Connections.CONTAINER_LABEL, requested, current)) {
			String container = requested.getProperty(Connections.CONTAINER_LABEL);
			// When only the current labels name a container, the connection is switched to
			// CDB_ROOT.
			connections.setContainer(conn, container == null ? Connections.CDB_ROOT : container);
		}
		if (differs(Connections.SCHEMA_LABEL, requested, current)) {
			final String schema = requested.getProperty(Connections.SCHEMA_LABEL);
			// Any existing proxy session is closed first, so both a schema change and a dropped
			// schema label end it.
			if (connections.isProxied(conn)) {
				connections.closeProxySession(conn);
			}
			if (schema != null) {
				if (blacklisted(schema)) {
					// This SQLException is caught by the outer configure and goes through the
					// retry strategy.
					throw new SQLException("Proxy connection to schema not permitted: " + schema);
				}
				Properties props = new Properties();
				props.setProperty(OracleConnection.PROXY_USER_NAME, schema);
				JDBCTypes.downcast(conn, OracleConnection.class).openProxySession(OracleConnection.PROXYTYPE_USER_NAME, props);
				labelled.applyConnectionLabel(Connections.SCHEMA_LABEL, schema);
			}
		}
		// The cleanup label is set or removed on every configure, not only when it differs.
		final String cleanup = requested.getProperty(Connections.CLEANUP_LABEL);
		if (cleanup == null) {
			labelled.removeConnectionLabel(Connections.CLEANUP_LABEL);
		} else {
			labelled.applyConnectionLabel(Connections.CLEANUP_LABEL, cleanup);
		}
	}

	private boolean blacklisted(String schema) {
		// A schema matches as given or upper-cased. So "hr" matches a blacklist entry "HR", but
		// "HR" does not match an entry "hr".
		return schema != null && schemaBlacklist != null
				&& (schemaBlacklist.contains(schema) || schemaBlacklist.contains(schema.toUpperCase()));
	}

	private static boolean differs(String key, Properties requested, Properties current) {
		// Null current labels count as none, and a key absent on both sides does not differ.
		return !Objects.equals(requested.getProperty(key), current == null ? null : current.getProperty(key));
	}

	private final Connections connections;
	private final Log log;
	private final RetryStrategy retries;
	private final Set<String> schemaBlacklist;
}
