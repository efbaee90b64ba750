package oracle.dbtools.installer.config;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;

/**
 * Steps shared by the installer's commands: their install parameters and the passwords they ask
 * for.
 */
final class SetupUtils {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private SetupUtils() {
	}

	/**
	 * @return the install parameters of a command: silent ({@code --silent}) or interactive, from
	 *         {@code --parameterFile} (else {@code params/ords_params.properties} beside the
	 *         archive), logging to {@code --logDir}
	 */
	static Map<String, String> getInstallerParameters(Path war, Map<String, Object> values) {
		return getInstallerParameters(war, values, null);
	}

	/**
	 * @param typeKey the option naming the install type ({@code simple} or {@code advanced}), null
	 *                when {@code --silent} decides it
	 */
	static Map<String, String> getInstallerParameters(Path war, Map<String, Object> values, String typeKey) {
		boolean silent = Boolean.TRUE.equals(values.get("silent"));
		// An explicit typeKey wins even when its value is null; without one, --silent gives
		// "simple" and anything else "advanced".
		String type = typeKey != null ? (String) values.get(typeKey) : silent ? "simple" : "advanced";
		try {
			// The last argument is true only for the simple type, and a null archive path passes a
			// null file.
			return InstallParams.getInstallParameters(war == null ? null : war.toFile(), type,
					(String) values.get("parameterFile"), (String) values.get("logDir"), "simple".equals(type));
		} catch (IOException e) {
			// An I/O failure while loading the parameter file reaches callers as an
			// InstallerException.
			throw new InstallerException(e);
		}
	}

	/**
	 * @return true when the user name or password is missing and a terminal is there to ask for them
	 */
	static boolean promptForMissingParam(Map<String, String> installParams, String userKey, String passwordKey) {
		// Without a terminal this is false even when values are missing, so callers do not try to
		// prompt.
		return (NullOrEmpty.nullOrEmpty(installParams.get(userKey))
				|| NullOrEmpty.nullOrEmpty(installParams.get(passwordKey))) && Console.instance() != null;
	}

	/**
	 * Sets the password of a database user that the install creates, kept in its stored form ("@"
	 * and the hidden text): the one given, else the one typed twice on the terminal.
	 *
	 * @param ask ask even when a password is given
	 */
	static void settingPassword(Console console, Map<String, String> installParams, String user, String key,
			boolean ask, boolean silentMode) throws InstallerException {
		String password = installParams.get(key);
		if (!ask && !NullOrEmpty.nullOrEmpty(password)) {
			// A value already starting with "@" is kept as is, so a second call does not wrap it
			// again.
			if (!password.startsWith("@")) {
				installParams.put(key, "@" + Passwords.goingOut(password));
			}
			return;
		}
		if (console == null) {
			// In silent mode the message names the missing key; otherwise it reports that no
			// terminal is attached.
			throw new InstallerException(silentMode ? SetupMessages.format("ERR_MISSING_PARAM", key)
					: SetupMessages.getString("ERR_NO_CONSOLE"));
		}
		installParams.put(key, PROMPT_USER_PASSWORD.prompt(console, user));
	}

	/**
	 * @param add the answer when the parameter is not given
	 * @return whether the install parameter key (such as {@code plsql.gateway.add}) asks for a step
	 */
	static boolean isAdded(Map<String, String> installParams, String key, boolean add) {
		String value = installParams.get(key);
		// Any text other than "true" in any case reads as false, so "yes" turns the step off.
		return NullOrEmpty.nullOrEmpty(value) ? add : Boolean.valueOf(value);
	}

	/**
	 * The configuration of the pool confName plus suffix (such as {@code apex_pu}): the pool's own
	 * settings, overlaid by those it already has, signing in as the user with the password, given in
	 * clear or in its stored form.
	 *
	 * @return confs with that configuration added or replaced
	 */
	static Configurations userConf(Configurations confs, String confName, String suffix, String user,
			String password) {
		// The stored form is turned back into clear text before it enters the configuration.
		if (password != null && password.startsWith("@")) {
			password = Passwords.comingIn(password.substring(1));
		}
		// The layers run defaults, then the pool confName, then confName plus suffix, each later
		// one overriding the earlier.
		ConfigurationBuilder pool = ConfigurationBuilder.builder(ConfigurationBuilder.defaults(confs), confs, confName);
		ConfigurationBuilder conf = ConfigurationBuilder.builder(pool, confs, confName + suffix);
		conf.add("db.username", user).add("db.password", password);
		return ConfigurationsBuilder.builder(confs).configuration(confName + suffix, conf.build()).build();
	}

	private static final Setting PROMPT_USER_PASSWORD = Setting.setting("PROMPT_USER_PASSWORD", null, null, true);
}
