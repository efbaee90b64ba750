package oracle.dbtools.installer.api;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;

/**
 * A part of the program that adds its own options, prompts and settings to an installer run. The
 * settings returned are configuration settings by name.
 */
public interface InstallationProvider {

	/**
	 * @return the settings from the answers to this provider's prompts
	 */
	Map<String, String> prompts(InstallType installType, Map<String, String> defaultValues) throws Exception;

	/**
	 * @return the settings from the answers to prompts for the given settings
	 */
	Map<String, String> prompts(InstallType installType, Map<String, String> cmdOptions,
			Map<String, ConfigurationSetting> settings) throws Exception;

	/**
	 * @return the settings from this provider's command-line options, without prompting
	 */
	Map<String, String> nonInteractive(InstallType installType, Map<String, String> cmdOptions) throws Exception;

	/**
	 * Adds this provider's options to the command line.
	 */
	void getCommandLineOptions(InstallType installType, CommandLineInterface.Definition definition);

	/**
	 * @return the names of this provider's options
	 */
	Set<String> getOptions();

	/**
	 * @return true when the values given for this provider's options are valid
	 */
	boolean validOptions(Map<String, String> cmdLineOptions) throws Exception;
}
