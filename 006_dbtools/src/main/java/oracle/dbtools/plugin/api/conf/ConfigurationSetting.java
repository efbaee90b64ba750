package oracle.dbtools.plugin.api.conf;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Declares a configuration setting: its default, description, scope and status. The name comes
 * from the {@code @Named} annotation of the static field that holds it.
 */
public final class ConfigurationSetting {

	/**
	 * Builder of {@link ConfigurationSetting}.
	 */
	public static final class Builder {
		private Object defaultValue;
		private Translatable description;
		private boolean global;
		private ConfigurationStatus status = ConfigurationStatus.DOCUMENTED;

		private Builder() {
		}

		public Builder defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Builder description(Translatable description) {
			this.description = description;
			return this;
		}

		/**
		 * @param global true when the setting applies to the whole program, not to one pool
		 */
		public Builder global(boolean global) {
			this.global = global;
			return this;
		}

		public Builder status(ConfigurationStatus status) {
			this.status = status;
			return this;
		}

		public ConfigurationSetting build() {
			return new ConfigurationSetting(defaultValue, description, global, status);
		}
	}

	/**
	 * @return a setting without default
	 */
	public static ConfigurationSetting setting() {
		return setting(null);
	}

	/**
	 * @param defaultValue the default, whose type is the setting's type
	 */
	public static ConfigurationSetting setting(Object defaultValue) {
		return setting(defaultValue, null);
	}

	public static ConfigurationSetting setting(Object defaultValue, Translatable description) {
		return new Builder().defaultValue(defaultValue).description(description).build();
	}

	private ConfigurationSetting(Object defaultValue, Translatable description, boolean global,
			ConfigurationStatus status) {
		this.defaultValue = defaultValue;
		this.description = description;
		this.global = global;
		this.status = status;
	}

	public Object defaultValue() {
		return defaultValue;
	}

	public Translatable description() {
		return description;
	}

	public boolean global() {
		return global;
	}

	public ConfigurationStatus status() {
		return status;
	}

	/**
	 * @return a builder holding this setting's values
	 */
	public Builder modify() {
		return new Builder().defaultValue(defaultValue).description(description).global(global).status(status);
	}

	private final Object defaultValue;
	private final Translatable description;
	private final boolean global;
	private final ConfigurationStatus status;
}
