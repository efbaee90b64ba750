/*
 * Asks the user on the console to pick one of five feature combinations and returns that choice's
 * settings as an immutable map. A Builder creates instances; it rejects a null console with an
 * IOException and swaps null defaults for an empty map. The menu is a single static Prompt shared
 * by all instances.
 */
package oracle.dbtools.sdw.util;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

public class SDWInstallPrompts {
	
	private final CommandConsole console;
	private final Log log;
	private final Map<String, String> defaultSettings;
	
	private SDWInstallPrompts(
			CommandConsole console,
			Log log,
			Map<String, String> defaultSettings) 
	{
		this.console = console;
		this.log = log;
		this.defaultSettings = defaultSettings;
	}

	public Map<String, String> sdwInstallPrompts() throws IOException {
		final Map<String, String> featureMap = promptAdditionalFeatures();
		
		return Immutables.maps().builder()
				.add(featureMap)
				.build();		
   }
    
	private Map<String, String> promptAdditionalFeatures() throws IOException {
		// The console returns the chosen entry, and getOptionSettings maps it back to that
		// option's key/value pairs.
		final String choice = SDW_FEATURE_PROMPT.prompt(console);
		final Map<String, String> settings = SDW_FEATURE_PROMPT.getOptionSettings(choice);
			
		return settings;
	}

    /**
     * Each addOption takes a label followed by alternating keys and values. The five options cover
     * SQL Developer Web with everything on, REST-enabled SQL plus the database API, REST-enabled
     * SQL only, the database API only, and none. For example, picking the REST-enabled SQL option
     * gives feature.sdw=false, restEnabledSql.active=true, database.api.enabled=false.
     */
    private static final Prompt SDW_FEATURE_PROMPT = Prompt.builder()
    		.headingInstruction(SDWInstallMessages.from("PROMPT_ADD_FEATURE"))
    		.addOption(SDWInstallMessages.from("OPTION_SQLDEV_WEB"), 
    				"feature.sdw", "true", "restEnabledSql.active", "true", "database.api.enabled", "true")
    		.addOption(SDWInstallMessages.from("OPTION_REST_ENABLED_DBAPI"), 
    				"feature.sdw", "false", "restEnabledSql.active", "true", "database.api.enabled", "true")
    		.addOption(SDWInstallMessages.from("OPTION_REST_ENABLED_SQL"), 
    				"feature.sdw", "false", "restEnabledSql.active", "true", "database.api.enabled", "false")
    		.addOption(SDWInstallMessages.from("OPTION_DBAPI"), 
    				"feature.sdw", "false", "restEnabledSql.active", "false", "database.api.enabled", "true")
    		.addOption(SDWInstallMessages.from("OPTION_NONE"), 
    				"feature.sdw", "false", "restEnabledSql.active", "false", "database.api.enabled", "false")
			.build();

	public static Builder builder(CommandConsole console, Log log) throws IOException  {
		// The console is checked here, before any defaults are set, so a missing console fails at
		// builder() with a localized message.
		if(console == null) {
			throw new IOException(SDWInstallMessages.getString("ERR_CONSOLE_NULL")); //$NON-NLS-1$
		}		
        return new Builder(console, log);
    }
    
    public static class Builder {

    	private Map<String, String> defaultValues;
        private final CommandConsole console;
        private final Log log;

        Builder(CommandConsole console, Log log) {
        	this.console = console;
        	this.log = log;
        }
    	
        public SDWInstallPrompts build() {
            // If defaultValues was never called, or was given null, the instance gets an empty
            // map.
            if(this.defaultValues == null) {
            	this.defaultValues = Maps.empty();
            }	
            return new SDWInstallPrompts(this.console, this.log, this.defaultValues);
        }

        public Builder defaultValues(Map<String, String> defaultValues) {
          this.defaultValues = defaultValues;
          return this;
        }
    }
}
