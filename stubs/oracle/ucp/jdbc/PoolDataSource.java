package oracle.ucp.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.ucp.ConnectionLabelingCallback;

/**
 * Stand-in for the connection pool's data source (oracle.ucp.jdbc.PoolDataSource), with the
 * members this program calls. {@link PoolDataSourceImpl} is a small working pool of it.
 */
public interface PoolDataSource extends DataSource {

	String getConnectionFactoryClassName();

	void setConnectionFactoryClassName(String className) throws SQLException;

	String getConnectionPoolName();

	void setConnectionPoolName(String name) throws SQLException;

	Properties getConnectionProperties();

	void setConnectionProperties(Properties props) throws SQLException;

	void setConnectionProperty(String name, String value) throws SQLException;

	String getURL();

	void setURL(String url) throws SQLException;

	String getUser();

	void setUser(String user) throws SQLException;

	void setPassword(String password) throws SQLException;

	int getInitialPoolSize();

	void setInitialPoolSize(int size) throws SQLException;

	int getMinPoolSize();

	void setMinPoolSize(int size) throws SQLException;

	int getMaxPoolSize();

	void setMaxPoolSize(int size) throws SQLException;

	int getMaxStatements();

	void setMaxStatements(int max) throws SQLException;

	/** Seconds an idle connection is kept; 0 keeps it. */
	int getInactiveConnectionTimeout();

	void setInactiveConnectionTimeout(int seconds) throws SQLException;

	/** Seconds a borrow waits for a connection when the pool is at its maximum size. */
	int getConnectionWaitTimeout();

	void setConnectionWaitTimeout(int seconds) throws SQLException;

	/** Borrows after which a connection is closed instead of returned; 0 for no limit. */
	int getMaxConnectionReuseCount();

	void setMaxConnectionReuseCount(int count) throws SQLException;

	/** Seconds after which a connection is closed instead of returned; 0 for no limit. */
	long getMaxConnectionReuseTime();

	void setMaxConnectionReuseTime(long seconds) throws SQLException;

	int getSecondsToTrustIdleConnection();

	void setSecondsToTrustIdleConnection(int seconds) throws SQLException;

	boolean getValidateConnectionOnBorrow();

	void setValidateConnectionOnBorrow(boolean validate) throws SQLException;

	void registerConnectionLabelingCallback(ConnectionLabelingCallback callback) throws SQLException;

	void removeConnectionLabelingCallback() throws SQLException;

	/**
	 * @return A pooled connection brought to the labels by the labeling callback
	 */
	Connection getConnection(Properties labels) throws SQLException;

	int getAvailableConnectionsCount() throws SQLException;

	int getBorrowedConnectionsCount() throws SQLException;
}
