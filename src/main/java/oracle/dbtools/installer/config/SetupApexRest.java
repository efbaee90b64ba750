package oracle.dbtools.installer.config;

import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;

/**
 * The pools of the application express RESTful services: {@code <pool>_al} as APEX_LISTENER
 * ({@code user.apex.listener.password}) and {@code <pool>_rt} as APEX_REST_PUBLIC_USER
 * ({@code user.apex.restpublic.password}), set up when {@code rest.services.apex.add} is true.
 */
final class SetupApexRest {

	private SetupApexRest() {
	}

	/**
	 * @param add whether to set up the pools when {@code rest.services.apex.add} is not given
	 * @return confs with the pools' configurations added or replaced, confs when they are not set up
	 */
	static Configurations apexRestfulServicesConf(Console console, Configurations confs, String confName,
			Map<String, String> installParams, boolean add, boolean silentMode) throws InstallerException {
		// When the pools are not set up, no password is asked for and confs is returned unchanged.
		if (!SetupUtils.isAdded(installParams, "rest.services.apex.add", add)) {
			return confs;
		}
		// Both passwords are settled before userConf reads them back from installParams.
		SetupUtils.settingPassword(console, installParams, "APEX_LISTENER", "user.apex.listener.password", false,
				silentMode);
		SetupUtils.settingPassword(console, installParams, "APEX_REST_PUBLIC_USER", "user.apex.restpublic.password",
				false, silentMode);
		Configurations listener = SetupUtils.userConf(confs, confName, "_al", "APEX_LISTENER",
				installParams.get("user.apex.listener.password"));
		// The _rt pool is added on top of the result with _al, so the returned configurations hold
		// both pools.
		return SetupUtils.userConf(listener, confName, "_rt", "APEX_REST_PUBLIC_USER",
				installParams.get("user.apex.restpublic.password"));
	}
}
