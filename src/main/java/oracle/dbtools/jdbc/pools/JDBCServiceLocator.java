/*
 * Wraps another pool locator so one service can be reached through it. When the wrapped
 * configuration has db.serviceNameSuffix and a service is given, a new identifier and
 * configuration are built for that service; otherwise both come from the wrapped locator
 * unchanged. Configurator, tenant and pool filter are always taken from the wrapped locator.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulatorUrl;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.plugin.api.conf.Configuration;

class JDBCServiceLocator implements JDBCPoolLocator {
	
	private final JDBCPoolLocator locator;
	
	private final Configuration conf;
	private final DataSourceIdentifier id;

	private JDBCServiceLocator(JDBCPoolLocator locator, String service) {
		super();
		this.locator = locator;
		
		final Configuration conf = locator.conf();
		
		// Only a configuration holding a suffix setting counts as templated; a null service also
		// keeps the wrapped identifier and settings as they are.
		final boolean isTemplated = conf.get("db.serviceNameSuffix") != null;
		
		if (!isTemplated || service == null) {
			this.conf = conf;
			id = locator.id();
			return;
		}
		
		// db.servicename is taken from the rebuilt identifier, not the raw argument, and the
		// suffix key is removed, so the new configuration is no longer templated.
		final DataSourceIdentifier id = locator.id().modify().service(service).build();
		final String serviceName = id.service();
		
		final ConfigurationMap.Builder modified = ConfigurationMap.builder()
				.add(conf)
				.add("db.servicename", serviceName)
				.remove("db.serviceNameSuffix");
		
		final String customUrl = conf.get("db.customURL");
		
		// add(conf) has already copied the old custom URL, so a valid emulator URL is overwritten
		// with one built for the service; any other custom URL is kept as is.
		if (customUrl != null && OracleEmulatorUrl.isValid(customUrl)) {
			final String serviceCustomUrl = OracleEmulator.url(service);
			modified.add("db.customURL", serviceCustomUrl);
		}
		
		this.conf = modified.build();
		this.id = id;
	}
	
	static JDBCServiceLocator of(JDBCPoolLocator locator, String service) {
		return new JDBCServiceLocator(locator, service);
	}
	
	@Override
	public Optional<DataSourceConfigurator> configurator() { return locator.configurator(); }

	@Override
	public Optional<TenantIdentifier> tenant() { return locator.tenant(); }
	
	@Override
	public String toString() {
		return "JDBCServiceLocator [id=" + id + ", locator=" + locator + "]";
	}

	@Override
	public Configuration conf() {
		return conf;
	}

	@Override
	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public JDBCPoolFilter poolFilter() {
		return locator.poolFilter();
	}
}
