/*
 * Supplies installer settings for the optional features, registered for injection with priority
 * 999. For an INSTALL it asks the user on a console built from the system console; every other
 * install type gets an empty map. Non-interactive runs turn command-line options into settings
 * through SDWInstallNonInteractive. The feature options are registered through SDWInstallOptions
 * and checked by ValidateCmdOptions. The three-argument prompts variant always returns an empty
 * map.
 */
package oracle.dbtools.sdw.util;

import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(999)
public class SDWInstall implements InstallationProvider {
	
	private final Log log;
	private final SystemState system;
	
	@Inject
	SDWInstall(Log log, SystemState system) {
		this.log = log;
		this.system = system;
	}
	

	@Override
	public Map<String, String> prompts (InstallType installType, Map<String, String> defaultValues) throws Exception {
		Map<String, String> settings;
		
		if (installType == InstallType.INSTALL) {
			// Wraps the system console together with the shared Secrets instance so that
			// SDWInstallPrompts can read the user's answer.
			final CommandConsole console = CommandConsole.using(Secrets.getInstance(), system.console());
			final SDWInstallPrompts install = SDWInstallPrompts.builder(console, log).defaultValues(defaultValues).build();
			settings = install.sdwInstallPrompts();
		} else {
			// Non-INSTALL types, such as an upgrade, get no feature prompts and contribute no
			// settings.
			settings = Maps.empty();
		}
		
		return settings;
	}
	
	@Override
	public Map<String, String> prompts(InstallType installType, Map<String, String> cmdOptions, Map<String, ConfigurationSetting> settings) throws Exception {
		Map<String, String> resultsMap = Maps.empty();

		return resultsMap;
	}
	
	@Override
	public Map<String, String> nonInteractive(InstallType installType, Map<String, String> cmdOptions) throws Exception {
		// The installType argument is not passed on; the builder is given INSTALL, and sdwOptions
		// derives its result only from cmdOptions.
		SDWInstallNonInteractive sdwNonInteractive = SDWInstallNonInteractive.builder()
				.cmdOptions(cmdOptions)
				.installType(InstallType.INSTALL)
				.build();
		return sdwNonInteractive.sdwOptions();
	}

	@Override
	public void getCommandLineOptions(InstallType installType, CommandLineInterface.Definition definition) {
		// Options are added to the definition only for INSTALL; other types leave it untouched.
		if (installType == InstallType.INSTALL) {
			final SDWInstallOptions install = SDWInstallOptions.builder(installType).build();
			install.getOptions(definition);
		}
	}
	
	@Override
	public Set<String> getOptions(){
		return SDWInstallOptions.OPTIONS;
	}
	
	@Override	
	public boolean validOptions(Map<String, String> cmdLineOptions) throws Exception {
		// An empty option map counts as valid, and no validator is built for it.
		if (cmdLineOptions.isEmpty()) {
			return true;
		} else {
			final ValidateCmdOptions validateOptions = ValidateCmdOptions.builder(log).options(cmdLineOptions).build();
			return validateOptions.isValidOptions();
		}
	}
}
