package oracle.dbtools.plugin.api.jdbc;

/**
 * The database that a tenant mapping leads to.
 */
public interface JDBCDataSource {
}
