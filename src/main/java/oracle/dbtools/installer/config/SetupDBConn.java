package oracle.dbtools.installer.config;

import java.util.Map;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * The database that the installer connects to: {@code db.hostname}, {@code db.port} and
 * {@code db.servicename} (or {@code db.sid}). Missing ones are asked for on the terminal; in
 * silent mode the host and port default and the service name or SID must be given.
 */
final class SetupDBConn {

	private SetupDBConn() {
	}

	static void databaseConf(Console console, Map<String, String> installParams, boolean silentMode)
			throws InstallerException {
		ask(console, installParams, silentMode, "db.hostname", PROMPT_HOSTNAME);
		ask(console, installParams, silentMode, "db.port", PROMPT_PORT);
		// When a SID is given the service name is neither asked for nor required.
		if (NullOrEmpty.nullOrEmpty(installParams.get("db.sid"))) {
			// Silent mode cannot default the service name: DEFAULTS has no entry for it, so ask
			// would store null.
			if (silentMode && NullOrEmpty.nullOrEmpty(installParams.get("db.servicename"))) {
				throw new InstallerException(SetupMessages.format("ERR_MISSING_PARAM", "db.servicename"));
			}
			ask(console, installParams, silentMode, "db.servicename", PROMPT_SERVICENAME);
		}
	}

	private static void ask(Console console, Map<String, String> installParams, boolean silentMode, String key,
			Setting prompt) throws InstallerException {
		// A value already given is kept and never prompted for.
		if (!NullOrEmpty.nullOrEmpty(installParams.get(key))) {
			return;
		}
		if (silentMode) {
			// Only the host and port have defaults here; the service name is checked by the caller
			// before this can run.
			installParams.put(key, DEFAULTS.get(key));
			return;
		}
		if (console == null) {
			throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE"));
		}
		installParams.put(key, prompt.prompt(console));
	}

	/**
	 * These match the defaults offered by the hostname and port prompts, so silent and interactive
	 * runs agree.
	 */
	private static final Map<String, String> DEFAULTS = Map.of("db.hostname", "localhost", "db.port", "1521");
	private static final Setting PROMPT_HOSTNAME = Setting.setting("PROMPT_DB_HOSTNAME", null, "localhost");
	private static final Setting PROMPT_PORT = Setting.setting("PROMPT_DB_PORT", null, "1521");
	private static final Setting PROMPT_SERVICENAME = Setting.setting("PROMPT_DB_SERVICENAME", null, null);
}
