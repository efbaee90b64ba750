package oracle.dbtools.installer.config;

import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;

/**
 * The RESTful services' pool {@code <pool>_pu}: the pool's database as ORDS_PUBLIC_USER
 * ({@code user.public.password}), set up when {@code rest.services.ords.add} is true.
 */
final class SetupRest {

	private SetupRest() {
	}

	/**
	 * @param ask ask for the password even when one is given
	 * @param add whether to set up the pool when {@code rest.services.ords.add} is not given
	 * @return confs with the pool's configuration added or replaced, confs when it is not set up
	 */
	static Configurations restfulServicesConf(Console console, Configurations confs, String confName,
			Map<String, String> installParams, boolean ask, boolean add, boolean silentMode) throws InstallerException {
		if (!SetupUtils.isAdded(installParams, "rest.services.ords.add", add)) {
			return confs;
		}
		// With ask true the password is asked for even when user.public.password is already set.
		SetupUtils.settingPassword(console, installParams, "ORDS_PUBLIC_USER", "user.public.password", ask, silentMode);
		// The pool's name is confName with "_pu" appended, as set up by userConf.
		return SetupUtils.userConf(confs, confName, "_pu", "ORDS_PUBLIC_USER", installParams.get("user.public.password"));
	}
}
