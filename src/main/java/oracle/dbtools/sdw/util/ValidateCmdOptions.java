package oracle.dbtools.sdw.util;

import java.util.Map;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.sdw.installer.SDWInstallMessages;

/**
 * Checks the values given for the feature options: each must be {@code true} or {@code false}.
 */
public class ValidateCmdOptions {

	private ValidateCmdOptions(Log log, Map<String, String> options) {
		this.log = log;
		this.options = options;
	}

	public static Builder builder(Log log) {
		return new Builder(log);
	}

	/**
	 * @return true when every feature option given has a boolean value; each wrong one is logged
	 */
	public boolean isValidOptions() {
		boolean valid = true;
		// Only names listed in SDWInstallOptions.OPTIONS are checked, so other keys in the map are
		// ignored. An option that is absent from the map counts as valid.
		for (String name : SDWInstallOptions.OPTIONS) {
			String value = options.get(name);
			// The match is case-sensitive, so "TRUE" is rejected. The loop does not stop at the
			// first bad value, so every bad one gets logged.
			if (value != null && !"true".equals(value) && !"false".equals(value)) {
				log.severe(SDWInstallMessages.format(SDWInstallMessages.ERR_CMD_OPTIONS_INVALID, name, value));
				valid = false;
			}
		}
		return valid;
	}

	public static class Builder {

		Builder(Log log) {
			this.log = log;
		}

		/**
		 * This must be called before build, because isValidOptions reads the map with no null
		 * check.
		 */
		public Builder options(Map<String, String> options) {
			this.options = options;
			return this;
		}

		public ValidateCmdOptions build() {
			return new ValidateCmdOptions(log, options);
		}

		private final Log log;
		private Map<String, String> options;
	}

	private final Log log;
	private Map<String, String> options;
}
