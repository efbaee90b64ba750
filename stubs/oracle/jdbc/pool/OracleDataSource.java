package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

/**
 * Stand-in for the database maker's data source (oracle.jdbc.pool.OracleDataSource), with only the
 * members this program calls: connections of the stand-in driver for a URL and properties.
 */
public class OracleDataSource {

	private String url;

	private Properties props = new Properties();

	public OracleDataSource() throws SQLException {
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setConnectionProperties(Properties props) {
		this.props = props == null ? new Properties() : props;
	}

	public Properties getConnectionProperties() {
		return props;
	}

	public Connection getConnection() throws SQLException {
		return new OracleDriver().connect(url, props);
	}
}
