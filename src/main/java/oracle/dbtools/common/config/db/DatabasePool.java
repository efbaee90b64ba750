package oracle.dbtools.common.config.db;

import javax.sql.DataSource;

/**
 * A pool of connections to a database.
 */
public interface DatabasePool extends DataSource {
}
