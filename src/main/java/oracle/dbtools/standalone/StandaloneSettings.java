/*
 * Declares the global standalone server settings as annotated static fields and gathers them by
 * reflection into a read-only map keyed by their current names. A static initializer scans the
 * class's declared fields for a Named annotation, so adding a setting only takes a new annotated
 * field. A fixed map translates the five settings whose names changed to and from their names in
 * the legacy properties file. Every other name is the same in both forms.
 */
package oracle.dbtools.standalone;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Global settings of the standalone server, and their names in the legacy
 * {@code standalone/standalone.properties} file.
 */
@Provides
public abstract class StandaloneSettings {

	/**
	 * Defaults to port 8080. Like every setting in this class, it is global.
	 */
	@Named("standalone.http.port")
	private static final ConfigurationSetting HTTP_PORT = ConfigurationSetting.setting(8080).modify().global(true)
			.build();

	/** Has no default: when set, the server uses HTTPS. */
	@Named("standalone.https.port")
	private static final ConfigurationSetting HTTPS_PORT = ConfigurationSetting.setting().modify()
			.global(true).build();

	/**
	 * Used only for HTTPS, with localhost as its default.
	 */
	@Named("standalone.https.host")
	private static final ConfigurationSetting HTTPS_HOST = ConfigurationSetting.setting("localhost").modify()
			.global(true).build();

	@Named("standalone.https.cert")
	private static final ConfigurationSetting HTTPS_CERT = ConfigurationSetting.setting().modify()
			.global(true).build();

	@Named("standalone.https.cert.key")
	private static final ConfigurationSetting HTTPS_CERT_KEY = ConfigurationSetting.setting().modify()
			.global(true).build();

	@Named("standalone.binds")
	private static final ConfigurationSetting BINDS = ConfigurationSetting.setting().modify().global(true)
			.build();

	/**
	 * Defaults to /ords, and /i for the static context path below.
	 */
	@Named("standalone.context.path")
	private static final ConfigurationSetting CONTEXT_PATH = ConfigurationSetting.setting("/ords").modify()
			.global(true).build();

	@Named("standalone.static.context.path")
	private static final ConfigurationSetting STATIC_CONTEXT_PATH = ConfigurationSetting.setting("/i").modify()
			.global(true).build();

	@Named("standalone.static.path")
	private static final ConfigurationSetting STATIC_PATH = ConfigurationSetting.setting().modify()
			.global(true).build();

	/** Its default is the configuration folder's {@code global/doc_root}. */
	@Named("standalone.doc.root")
	private static final ConfigurationSetting DOC_ROOT = ConfigurationSetting.setting().modify()
			.global(true).build();

	/** Current name to legacy name, where they differ. */
	private static final Map<String, String> LEGACY = Map.of(//
			"standalone.http.port", "jetty.port", //
			"standalone.https.port", "jetty.secure.port", //
			"standalone.https.host", "ssl.host", //
			"standalone.https.cert", "ssl.cert", //
			"standalone.https.cert.key", "ssl.cert.key");

	/**
	 * Filled once by the static initializer and read-only afterwards.
	 */
	private static final Map<String, ConfigurationSetting> SETTINGS;

	static {
		// The static block comes after the annotated fields, so they are already assigned when it
		// reads them. Moved above them, it would read nulls. LinkedHashMap keeps the order in
		// which reflection returns the fields.
		Map<String, ConfigurationSetting> settings = new LinkedHashMap<>();
		for (Field field : StandaloneSettings.class.getDeclaredFields()) {
			Named name = field.getAnnotation(Named.class);
			// Fields without Named, such as LEGACY and SETTINGS themselves, are skipped.
			if (name != null) {
				try {
					// The field is static, so the receiver is null.
					settings.put(name.value(), (ConfigurationSetting) field.get(null));
				} catch (IllegalAccessException e) {
					// Turns the checked exception into a failure of class initialization.
					throw new IllegalStateException(e);
				}
			}
		}
		SETTINGS = Collections.unmodifiableMap(settings);
	}

	/**
	 * @return the settings by their current names
	 */
	public static Map<String, ConfigurationSetting> settings() {
		return SETTINGS;
	}

	/**
	 * For example, standalone.http.port gives jetty.port, while standalone.context.path comes back
	 * unchanged.
	 */
	public static String legacySettingName(String name) {
		return LEGACY.getOrDefault(name, name);
	}

	/**
	 * A linear reverse lookup over the five entries. For example, ssl.cert gives
	 * standalone.https.cert, and an unknown name is returned as it is.
	 */
	public static String legacyToCurrentName(String legacyName) {
		for (Map.Entry<String, String> entry : LEGACY.entrySet()) {
			if (entry.getValue().equals(legacyName)) {
				return entry.getKey();
			}
		}
		return legacyName;
	}

	private StandaloneSettings() {
	}
}
