package oracle.dbtools.installer.plugin;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;

/**
 * What the installer needs from the standalone server: serving after an install and mapping the
 * standalone settings.
 */
public interface StandaloneProvider {

	/**
	 * Removes a setting from the configuration being installed.
	 */
	interface SettingRemover {
		/**
		 * Errors while removing are passed on to removeEmptySettings' caller as IOException.
		 */
		void removeSetting(String name) throws IOException;
	}

	/**
	 * Uses the given remover for each install setting it drops, and lets removal errors through.
	 */
	void removeEmptySettings(Map<String, String> installSettings, SettingRemover settingRemover) throws IOException;

	void serve(LogSink sink, Level level, SystemState system, ConfigurationContext configurationContext,
			Properties props) throws IOException;

	/**
	 * Maps a standalone setting name to its legacy form; fromLegacySetting maps it back.
	 */
	String toLegacySetting(String setting);

	String fromLegacySetting(String setting);

	String getContextPathLegacySetting();
}
