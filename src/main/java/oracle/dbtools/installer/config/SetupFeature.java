package oracle.dbtools.installer.config;

import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * The features of a pool: {@code feature.sdw}, {@code restEnabledSql.active} and
 * {@code database.api.enabled}, as the install parameters give them; those not given are asked for
 * unless silent, else left to their defaults.
 */
final class SetupFeature {

	private SetupFeature() {
	}

	/**
	 * @return confs with the pool's configuration replaced
	 */
	static Configurations featureConf(Console console, Configurations confs, String confName,
			Map<String, String> installParams, boolean silentMode) throws InstallerException {
		ConfigurationBuilder conf = ConfigurationBuilder.builder(null, confs, confName);
		for (String feature : FEATURES) {
			String value = installParams.get(feature);
			if (!NullOrEmpty.nullOrEmpty(value)) {
				// A given value is used as it stands, without a check against true or false.
				conf.add(feature, value);
			} else if (!silentMode) {
				if (console == null) {
					throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE"));
				}
				Setting.setting("PROMPT_FEATURE", feature, "false", false, "true", "false").prompt(console, conf, feature);
			}
		}
		// Only confName's configuration is replaced; all other configurations in confs are carried
		// over.
		return ConfigurationsBuilder.builder(confs).configuration(confName, conf.build()).build();
	}

	private static final String[] FEATURES = { "feature.sdw", "restEnabledSql.active", "database.api.enabled" };
}
