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
		/**
		 * A setting is DOCUMENTED unless status is called.
		 */
		private ConfigurationStatus status = ConfigurationStatus.DOCUMENTED;
		private boolean secure;
		private Class<?> type;

		/**
		 * Builders come only from the setting factories and from modify.
		 */
		private Builder() {
		}

		/**
		 * @param secure true for a secret value (a password), kept out of plain settings files
		 */
		public Builder secure(boolean secure) {
			this.secure = secure;
			return this;
		}

		/**
		 * @param type the type of the setting's values, when the default does not show it
		 */
		public Builder type(Class<?> type) {
			this.type = type;
			return this;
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
			return new ConfigurationSetting(defaultValue, description, global, status, secure, type);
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

	/**
	 * The result is neither global nor secure, and DOCUMENTED.
	 */
	public static ConfigurationSetting setting(Object defaultValue, Translatable description) {
		return new Builder().defaultValue(defaultValue).description(description).build();
	}

	/**
	 * @param type the type of the values, e.g. an enum
	 */
	public static <T> ConfigurationSetting setting(Class<T> type, T defaultValue, Translatable description) {
		// The declared type holds even when the default is null.
		return new Builder().type(type).defaultValue(defaultValue).description(description).build();
	}

	private ConfigurationSetting(Object defaultValue, Translatable description, boolean global,
			ConfigurationStatus status, boolean secure, Class<?> type) {
		this.defaultValue = defaultValue;
		this.description = description;
		this.global = global;
		this.status = status;
		this.secure = secure;
		// The type is the declared one, else the default's class, else String. For example,
		// setting(30) gets Integer.
		this.type = type != null ? type : defaultValue == null ? String.class : defaultValue.getClass();
	}

	// The builder steps below let a declaration read setting().description(..).build().

	public Builder defaultValue(Object defaultValue) {
		// Each builder step works on a fresh builder from modify. The setting itself never
		// changes, since its fields are final.
		return modify().defaultValue(defaultValue);
	}

	public Builder description(Translatable description) {
		return modify().description(description);
	}

	public Builder global(boolean global) {
		return modify().global(global);
	}

	public Builder status(ConfigurationStatus status) {
		return modify().status(status);
	}

	public Builder secure(boolean secure) {
		return modify().secure(secure);
	}

	public Builder type(Class<?> type) {
		return modify().type(type);
	}

	/**
	 * @return this setting
	 */
	public ConfigurationSetting build() {
		// Returning itself lets a declaration end in build() whether or not a builder step came
		// before it.
		return this;
	}

	public boolean isGlobal() {
		return global;
	}

	public boolean isSecure() {
		return secure;
	}

	/**
	 * @return the type of the values: the declared one, else the default's, else String
	 */
	public Class<?> type() {
		return type;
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
		// When String was only the fallback, the type is passed as null so a later default decides
		// it again. For example, setting().defaultValue(10).build() gets Integer, not String.
		return new Builder().defaultValue(defaultValue).description(description).global(global).status(status)
				.secure(secure).type(defaultValue == null && type == String.class ? null : type);
	}

	private final Object defaultValue;
	private final Translatable description;
	private final boolean global;
	private final ConfigurationStatus status;
	private final boolean secure;
	private final Class<?> type;
}
