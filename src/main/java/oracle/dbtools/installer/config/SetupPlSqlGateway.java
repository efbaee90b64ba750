package oracle.dbtools.installer.config;

import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * The PL/SQL gateway of a pool: the pool signs in as {@code db.username} ({@code db.password}) in
 * the {@code plsql.gateway.mode} given, else {@code direct}; set up when {@code plsql.gateway.add}
 * is true.
 */
final class SetupPlSqlGateway {

	private SetupPlSqlGateway() {
	}

	/**
	 * @param add whether to set up the gateway when {@code plsql.gateway.add} is not given
	 * @return confs with the pool's configuration replaced, confs when the gateway is not set up
	 */
	static Configurations plsqlGatewayConf(Console console, Configurations confs, String confName,
			Map<String, String> installParams, boolean add, boolean silentMode) throws InstallerException {
		if (!SetupUtils.isAdded(installParams, "plsql.gateway.add", add)) {
			return confs;
		}
		String user = installParams.get("db.username");
		// The password is settled before userConf reads it back from installParams.
		SetupUtils.settingPassword(console, installParams, user, "db.password", false, silentMode);
		// The empty suffix puts the user on the pool's own configuration rather than on a derived
		// pool.
		Configurations withUser = SetupUtils.userConf(confs, confName, "", user, installParams.get("db.password"));
		String mode = installParams.get("plsql.gateway.mode");
		// Building on withUser keeps the user and password just added.
		ConfigurationBuilder conf = ConfigurationBuilder.builder(null, withUser, confName)
				.add("plsql.gateway.mode", NullOrEmpty.nullOrEmpty(mode) ? "direct" : mode);
		return ConfigurationsBuilder.builder(withUser).configuration(confName, conf.build()).build();
	}
}
