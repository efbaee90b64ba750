/*
 * Builds one set of server properties from command-line options, stored configuration and install
 * parameters, then starts the embedded server and blocks until it stops. execute picks one of two
 * paths from the configuration context. The non-legacy path maps global settings to the property
 * names the server reads and overlays command-line values, with no prompting or file writing. The
 * legacy path merges migrated properties, the stored standalone.properties, system properties, a
 * parameter file and console answers, then writes the result back before starting. Both paths end
 * in start(Properties), which hands the merged properties and the shared log, level, clock and
 * context to the server builder.
 */
package oracle.dbtools.standalone;

import static java.lang.Boolean.TRUE;
import static oracle.dbtools.common.util.Files.file;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;
import static oracle.dbtools.common.util.PrimitiveTypes.string;
import static oracle.dbtools.standalone.Prompt.prompt;
import static oracle.dbtools.standalone.StandaloneMessages.get;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.install.InstallConstants;
import oracle.dbtools.common.install.InstallerFilePermission;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.legacy.LegacyConfiguration;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Start an embedded Jetty server
 * 
 */
@Provides
@Command(name = "standalone", description = @TranslatableText(type = StandaloneMessages.class, id = "STANDALONE", arguments = "Oracle REST Data Services"), options = {
		@Option(name = "secure-port", type = Integer.class, description = @TranslatableText(type = StandaloneMessages.class, id = "HTTPS_PORT")), //
		@Option(name = "secure-host", description = @TranslatableText(type = StandaloneMessages.class, id = "SSL_HOSTNAME")), //
		@Option(name = "secure-cert-path", description = @TranslatableText(type = StandaloneMessages.class, id = "SSL_CERT_PATH")), //
		@Option(name = "secure-cert-key-path", description = @TranslatableText(type = StandaloneMessages.class, id = "SSL_CERT_KEY_PATH")), //
		@Option(name = "port", type = Integer.class, description = @TranslatableText(type = StandaloneMessages.class, id = "HTTP_PORT")), //
		@Option(name = "bind-hosts", type = String.class, 
				description = @TranslatableText(type = StandaloneMessages.class, id = "BIND_HOSTS")), //
		@Option(name = "apex-images", description = @TranslatableText(type = StandaloneMessages.class, id = "APEX_IMAGES")), //		
		@Option(name = "context-path", description = @TranslatableText(type = StandaloneMessages.class, id = "CONTEXT_PATH", arguments = "Oracle REST Data Services")), //
		@Option(name = "static-context-path", description = @TranslatableText(type = StandaloneMessages.class, id = "IMAGES_CONTEXT_PATH")), //
		@Option(name = "doc-root", description = @TranslatableText(type = StandaloneMessages.class, id = "DOC_ROOT")), //
		@Option(name = "parameterFile", description = @TranslatableText(type = StandaloneMessages.class, id = "PARAMETERFILE")) //
})
public class Standalone implements CommandProvider {
	// Prompt with no default; legacyStart asks it only when no static path is set, the
	// do-not-prompt flag is off and a configuration file uses the APEX_PUBLIC_USER account.
	private static final Prompt APEX_IMAGES = prompt("PROMPT_APEX_IMAGES", null);
	private static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";
	// Choices "1" and "2", default "1"; in legacyStart "1" means HTTPS without a certificate
	// (empty cert and key) and "2" asks for certificate and key paths.
	private static final Prompt CERT_TYPE_PROMPT = prompt("PROMPT_SSL_CERT_TYPE", "1", false, "1", "2");
	// Doc root relative to the configuration folder in the legacy layout; legacyStart resolves the
	// same relative path.
	private static final String DEFAULT_DOC_ROOT = "standalone/doc_root";
	// Doc root relative to the configuration folder in the current layout; the non-legacy start
	// resolves the same relative path.
	private static final String REVISED_DEFAULT_DOC_ROOT = "global/doc_root";
	private static final int DEFAULT_PORT = 8080;
	private static final int DEFAULT_SECURE_PORT = 8443;
	private static final String EMPTY = "";
	private static final Prompt HTTP_PORT_PROMPT = prompt("PROMPT_HTTP_PORT", Integer.toString(DEFAULT_PORT));
	private static final Prompt HTTPS_PORT_PROMPT = prompt("PROMPT_HTTPS_PORT", Integer.toString(DEFAULT_SECURE_PORT));
	private static final String RESOURCE_TEMPLATES_ENABLED = "resource.templates.enabled";
	// Choices "1" and "2", default "1"; legacyStart treats "2" as HTTPS and any other number as
	// HTTP.
	private static final Prompt SCHEME_TYPE_PROMPT = prompt("PROMPT_SCHEME_TYPE", "1", false, "1", "2");
	private static final Prompt SSL_CERT_KEY_PROMPT = prompt("PROMPT_SSL_CERT_KEY", null, false);
	private static final Prompt SSL_CERT_PROMPT = prompt("PROMPT_SSL_CERT", null, false);
	private static final Prompt SSL_HOST_PROMPT = prompt("PROMPT_SSL_HOST", null, false);
	// Relative to the configuration folder; legacyStart reads stored values from here and writes
	// the merged properties back to it.
	private static final String STANDALONE_PROPERTIES = "standalone/standalone.properties";

	private final ConfigurationContext configurationContext;

	private final Level level;

	private final Log log;

	private final CommandLineLog commandLineLog;

	private final LogSink sink;

	private final SystemState system;

	// Injected only when available; the default parameter file path is resolved next to it and its
	// file system builds parameter file paths.
	private final Path war;

	/**
		 * Construct a new instance
		 * 
		 * @param war
		 *            the location of the war file, if any
		 */
		@Inject
		protected Standalone(Log log, CommandLineLog commandLineLog, LogSink sink, Level level, SystemState system,
				@Optional @Named("war") Path war, ConfigurationContext configurationContext) {
			this.log = log;
			this.commandLineLog = commandLineLog;
			this.sink = sink;
			this.level = level;
			this.system = system;
			this.war = war;
			// Refreshing here means both start paths read the settings as they are on disk when
			// the command runs.
			this.configurationContext = ensureLatest(configurationContext);
		}

	// A context with a folder is reloaded through refresh; one without a folder has nothing to
	// reload and is returned unchanged.
	private ConfigurationContext ensureLatest(ConfigurationContext configurationContext) {
		if (configurationContext.folder() != null) {
			// reload the configuration from its folder
			ConfigurationContext latest = configurationContext.refresh();
			return latest;
		}
		return configurationContext;
	}

	@Override
	public void execute(Map<String, Object> values) throws Exception {
		// Legacy configurations take the path that prompts and rewrites standalone.properties;
		// others only read settings.
		if (configurationContext.isLegacy()) {
			legacyStart(values);
		} else {
			start(values);
		}
	}

	// Command-line values are applied after the configured settings, so any option given on the
	// command line wins over the stored setting of the same meaning.
	private void start(Map<String, Object> values) throws Exception {
		Path conf = configurationContext.folder();

		Integer httpsPort = values.get("secure-port") == null ? null : (Integer) values.get("secure-port");
		String sslCertPath = values.get("secure-cert-path") == null ? null : (String) values.get("secure-cert-path");
		String sslKeyPath = values.get("secure-cert-key-path") == null ? null
				: (String) values.get("secure-cert-key-path");
		Integer httpPort = values.get("port") == null ? null : (Integer) values.get("port");
		String bindHosts = values.get("bind-hosts") == null ? null : (String) values.get("bind-hosts");

		String staticPath = values.get("apex-images") == null ? null : (String) values.get("apex-images");
		String contextPath = values.get("context-path") == null ? null : (String) values.get("context-path");
		String staticContextPath = values.get("static-context-path") == null ? null
				: (String) values.get("static-context-path");
		String docRoot = values.get("doc-root") == null ? null : (String) values.get("doc-root");
		// The default doc root is the real path of global/doc_root when it exists; with no
		// configuration folder it is null, so the doc root gets no default.
		String defaultDocRoot = conf == null//
				? null//
				: realPath(conf.resolve("global/doc_root")).toString();

		// Rejected before any property is built, since the server runs one scheme per start.
		if (httpsPort != null && httpPort != null) {
			// User needs to choose http or https, but not both.
			throw new Exception(get("ERR_MULTI_PORTS"));
		}
		Properties props = new Properties();
		Configuration globalSettings = configurationContext.globalSettings();
		// Each known setting is stored under its legacy name, falling back to the setting's
		// declared default; a null result leaves the key out so the server applies its own
		// handling.
		for (Entry<String, ConfigurationSetting> setting : StandaloneSettings.settings().entrySet()) {
			String name = setting.getKey();
			if (!"standalone.https.port".equals(name)) { // Take care of this outside of regular props loop
				String legacyName = StandaloneSettings.legacySettingName(name);
				String defaultValue = "standalone.doc.root".equals(name)//
						? defaultDocRoot //
						: PrimitiveTypes.string(setting.getValue().defaultValue());
				String value = globalSettings.get(name, defaultValue);
				if (value != null) {
					props.setProperty(legacyName, value);
				}
			}
		}
		// Read without a default, so only an explicitly configured value turns HTTPS on.
		String configuredHttpsPort = globalSettings.get("standalone.https.port");
		if (configuredHttpsPort != null) {
			props.setProperty("jetty.secure.port", configuredHttpsPort);
		}
		// Example: a configured HTTPS port of 8443 plus --port 8080 gives useHttps true, so the
		// HTTP port option is not applied and jetty.secure.port stays 8443.
		boolean useHttps = (httpsPort != null || configuredHttpsPort != null);

		if (useHttps) {
			configure(props, "jetty.secure.port", httpsPort);
		} else {
			configure(props, "jetty.port", httpPort);
		}
		// Passed as the raw option object; the generic configure converts any non-null value with
		// string.
		configure(props, "ssl.host", values.get("secure-host"));
		configure(props, "ssl.cert", sslCertPath);
		configure(props, "ssl.cert.key", sslKeyPath);

		configure(props, "standalone.binds", bindHosts);
		configure(props, "standalone.static.path", staticPath);
		configure(props, "standalone.context.path", contextPath);
		configure(props, "standalone.static.context.path", staticContextPath);
		configure(props, "standalone.doc.root", docRoot);

		start(props);
	}

	// A null value leaves whatever the settings loop already stored for the name.
	private <T> void configure(Properties props, String name, T value) {
		if (value != null) {
			props.setProperty(name, string(value));
		}
	}

	// Example: a war at /opt/app/ords.war gives /opt/app/params/ords_params.properties as an
	// absolute path.
	Path defaultInstallParametersPath() {
		return war.getParent().resolve("params/ords_params.properties").toAbsolutePath();
	}

	// The extension after the last dot is stripped only when the dot is not the first character:
	// "ords.war" gives "/ords", ".war" gives "/.war" and "ords" gives "/ords".
	protected String contextPath(File war) {
		String name = war.getName();
		int lastDot = name.lastIndexOf('.');
		if (lastDot > 0) {
			name = name.substring(0, lastDot);
		}
		return "/" + name;
	}

	// Scans folder/conf for configuration files, skips names ending in _pu.xml, _al.xml or
	// _rt.xml, and returns true at the first whose db.username is APEX_PUBLIC_USER.
	private boolean apexPublicUserExist(Path folder) {
		if (folder == null) {
			return false;
		}

		if (Files.exists(folder)) {
			Path conf = folder.resolve("conf");
			if (Files.exists(conf)) {
				try (DirectoryStream<Path> matches = java.nio.file.Files.newDirectoryStream(conf,
						LegacyConfiguration.IS_CONFIGURATION_FILE)) {
					Properties props = new Properties();
					for (Path file : matches) {
						String filename = file.getFileName().toString();
						if (!(filename.endsWith("_pu.xml") || filename.endsWith("_al.xml")
								|| filename.endsWith("_rt.xml"))) {
							ConfigFiles.load(props, file);
							if (APEX_PUBLIC_USER.equals(props.getProperty("db.username"))) {
								return true;
							}
						}
					}
				} catch (IOException e) {
					// A listing or read failure is logged at finest and reported as no match, so
					// legacyStart then skips the static path prompt.
					log.finest(e);
				}
			}

		}
		return false;
	}

	// Runs after parameters may have been saved to the default file, and removes the
	// --parameterFile file only when its file.creator is sqldev.
	private void cleanup(Map<String, Object> values, Properties installProps) throws IOException {

		String paramFile = (String) values.get("parameterFile");
		if (paramFile != null && installProps != null) {
			String paramCreator = (String) installProps.get("file.creator");
			if ("sqldev".equals(paramCreator)) {
				File sqldevFile = file(paramFile);
				if (sqldevFile.exists()) {
					sqldevFile.delete();
				}
			}
		}
	}

	// Precedence is override, then the value already in props, then defaultValue. Example: no
	// --context-path and no stored standalone.context.path gives "/ords"; a stored "/api" is kept.
	private void configure(Properties props, String name, String override, String defaultValue) {
		if (override == null) {
			String value = props.getProperty(name);
			if (value == null && defaultValue != null) {
				props.put(name, defaultValue);
			}
		} else {
			props.put(name, override);
		}
	}

	// Install parameters handed in by the caller take precedence; otherwise they are read from the
	// --parameterFile path or the default path next to the war.
	private Properties getInstallParams(Map<String, Object> values) throws IOException {
		Properties installProps = (Properties) values.get("install.params");

		// If there is no installProps create it from the paramFile command line param.
		if (installProps == null) {
			String paramFileName = (String) values.get("parameterFile");
			if (nullOrEmpty(paramFileName)) {
				// set to default.
				paramFileName = defaultInstallParametersPath().toString();
			}

			if (!nullOrEmpty(paramFileName)) {
				installProps = readProperties(war.getFileSystem().getPath(paramFileName));
				if (installProps != null) {
					String paramCreator = (String) installProps.get("file.creator");
					if (paramCreator != null && paramCreator.equals("sqldev")) {
						// Marking sqldev files as a simple install makes getValue return their
						// stored values without prompting.
						installProps.put("install.type", "install.simple");
					}
				}
			}
		}
		// Callers always get a non-null object; an empty one makes getValue prompt directly.
		if (installProps == null) {
			// default no install prop file
			return new SortedProperties();
		}
		return installProps;
	}

	// Builds at most two {username, password, role label} entries, each added only when both its
	// username and password are non-empty.
	private List<String[]> getUserList(Properties installParams) {
		List<String[]> users = new ArrayList<String[]>();
		String user = (String) installParams.get("ords.admin.username");
		String passwd = (String) installParams.get("ords.admin.password");
		if (!nullOrEmpty(user) && !nullOrEmpty(passwd)) {
			String[] userInfo = { user, passwd, "Listener Administrator" };
			users.add(userInfo);
		}

		user = (String) installParams.get("ords.sqldev.username");
		passwd = (String) installParams.get("ords.sqldev.password");
		if (!nullOrEmpty(user) && !nullOrEmpty(passwd)) {
			String[] userInfo = { user, passwd, "SQL Developer" };
			users.add(userInfo);
		}

		return users;
	}

	// With no install parameters the answer is not recorded. Otherwise a stored non-empty value is
	// returned as is for a simple install or becomes the prompt default, and the answer is stored
	// back under key so it can be saved. Example: standalone.http.port=8081 with install.simple
	// returns "8081" without prompting.
	private String getValue(Console console, Properties installParams, Prompt prompter, String key,
			String installType) {
		if (installParams == null || installParams.isEmpty()) {
			return prompter.prompt(console);
		} else {
			String value = (String) installParams.get(key);
			if (!nullOrEmpty(value)) {

				if (installType != null && installType.equals("install.simple")) {
					return value;
				}
				prompter.setDefaultValue(value);
			}
			value = prompter.prompt(console);
			installParams.put(key, value);
			return value;
		}
	}

	// Later layers override earlier ones: migrated properties, then stored standalone.properties,
	// then system properties, then command-line and parameter-file values, then console answers.
	private void legacyStart(Map<String, Object> values) throws Exception, IOException {
		final Path conf = configurationContext.folder();
		final Path home = conf;
		Integer httpsPort = values.get("secure-port") == null ? null : (Integer) values.get("secure-port");
		String sslHostname = values.get("secure-host") == null ? null : (String) values.get("secure-host");
		String sslCertPath = values.get("secure-cert-path") == null ? null : (String) values.get("secure-cert-path");
		String sslKeyPath = values.get("secure-cert-key-path") == null ? null
				: (String) values.get("secure-cert-key-path");
		Integer httpPort = values.get("port") == null ? null : (Integer) values.get("port");
		String bindHosts = values.get("bind-hosts") == null ? null : (String) values.get("bind-hosts");

		String staticPath = values.get("apex-images") == null ? null : (String) values.get("apex-images");
		String contextPath = values.get("context-path") == null ? null : (String) values.get("context-path");
		String staticContextPath = values.get("static-context-path") == null ? null
				: (String) values.get("static-context-path");
		String docRoot = values.get("doc-root") == null ? null : (String) values.get("doc-root");

		String defaultDocRoot = conf == null ?//
				null :
				realPath(conf.resolve("standalone/doc_root")).toString();

		if (httpsPort != null && httpPort != null) {
			// User needs to choose http or https, but not both.
			throw new Exception(get("ERR_MULTI_PORTS"));
		}
		// With a configuration folder, the start is the properties migrated by ApexProperties for
		// that folder; otherwise an empty sorted set.
		Properties props = home ==null?new SortedProperties():new ApexProperties(home).migrate();
		Properties stored = conf == null ? new SortedProperties() : readProperties( conf.resolve( STANDALONE_PROPERTIES ));
		Enumeration<String> names = (Enumeration<String>) stored.propertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = stored.getProperty(name);
			props.put(name, value);
		}
		// Copied last among the stored layers, so a system property overrides a stored value of
		// the same name.
		props.putAll(System.getProperties());

		boolean saveParameters = values.get("saveParameters") != null && (Boolean) values.get("saveParameters");

		boolean skipStaticPath = false;
		Properties installParams = getInstallParams(values);
		String installType = null;
		if (installParams != null) {
			String paramCreator = installParams.getProperty("file.creator");
			// sqldev-created parameter files fill the scheme, ports, host, certificate paths and
			// static path only where the command line left them unset.
			if ("sqldev".equals(paramCreator)) {
				skipStaticPath = PrimitiveTypes.valueOf( installParams.getProperty("standalone.skip.static.resources", "false"), Boolean.class );
				if (!skipStaticPath && nullOrEmpty(staticPath)) {
					staticPath = installParams.getProperty("standalone.static.images");
				}
				// The certificate paths are taken only when the file also says a certificate is
				// used; otherwise they stay as given on the command line.
				if (installParams.containsKey("standalone.use.https")
						&& Boolean.parseBoolean((String) installParams.get("standalone.use.https"))) {
					if (httpsPort == null && !nullOrEmpty((String) installParams.get("standalone.https.port"))) {
						httpsPort = Integer.parseInt((String) installParams.get("standalone.https.port"));
					}
					if (sslHostname == null && !nullOrEmpty((String) installParams.get("standalone.ssl.host"))) {
						sslHostname = (String) installParams.get("standalone.ssl.host");
					}
					if (installParams.containsKey("standalone.use.ssl.cert")
							&& Boolean.parseBoolean((String) installParams.get("standalone.use.ssl.cert"))) {
						if (sslCertPath == null
								&& !nullOrEmpty((String) installParams.get("standalone.ssl.cert.path")))
							sslCertPath = (String) installParams.get("standalone.ssl.cert.path");
						if (sslKeyPath == null
								&& !nullOrEmpty((String) installParams.get("standalone.ssl.key.path"))) {
							sslKeyPath = (String) installParams.get("standalone.ssl.key.path");
						}
					}
				} else {
					// default to http when the scheme is not set
					if (!installParams.containsKey("standalone.use.https")) {
						// Recording the HTTP default lets a later simple-install run skip the
						// scheme prompt.
						installParams.put("standalone.use.https", "false");
					}
					if (httpPort == null && !nullOrEmpty((String) installParams.get("standalone.http.port"))) {
						httpPort = Integer.parseInt((String) installParams.get("standalone.http.port"));
					}
				}
			}
			installType = (String) installParams.get("install.type");
		}
		// A missing or empty install type in the parameters falls back to the installtype value
		// passed in.
		if (nullOrEmpty(installType)) {
			installType = (String) values.get("installtype");
		}

		boolean cmdLineSchemePromptUser = false;
		// If parameters such as sslHostname or sslCertPath is provided, we'll change
		// useScheme to "2" (for HTTPS).
		// and we will need to prompt user for other parameters
		boolean useHttps = false;
		// Reconciles a command-line port with the scheme stored last time.
		if (!nullOrEmpty(props)) {
			if (httpsPort != null) {
				// Stored scheme is HTTP only but --secure-port was given: without a host the user
				// is prompted; a host with neither cert nor key means no certificate (both empty);
				// a host with just one of them prompts. jetty.port is dropped so only HTTPS
				// remains.
				if (nullOrEmpty((String) props.get("jetty.secure.port") )
						&& !nullOrEmpty((String) props.get("jetty.port"))) {
					// UseScheme doesn't exists or use HTTP, but HTTPS parameters also provided.
					if (nullOrEmpty(sslHostname)){
						// Need to prompt user for these.
						// Otherwise, no prompt is needed since all are provided.
						cmdLineSchemePromptUser = true;
					} else if (sslCertPath == null && sslKeyPath == null) {
						// Consider as if the hostname only exist
						sslCertPath = EMPTY;
						sslKeyPath = EMPTY;
					} else if ((sslCertPath == null && sslKeyPath != null)
							|| (sslCertPath != null && sslKeyPath == null)) {
						cmdLineSchemePromptUser = true;
					}
					props.remove("jetty.port");
				}
				// Set for any command-line secure port, including when the stored scheme was
				// already HTTPS.
				useHttps = true;
			} else if (httpPort != null && nullOrEmpty((String) props.get("jetty.port") )
					&& !nullOrEmpty((String) props.get("jetty.secure.port") ) ) {
				props.remove("jetty.secure.port" );
				props.remove("ssl.host");
				props.remove("ssl.cert");
				props.remove("ssl.cert.key");
			}
		}

		// Bind hosts from the parameters are used only when none were given on the command line.
		if (installParams != null && bindHosts == null 
				&& !nullOrEmpty((String) installParams.get("standalone.binds") )) {
			bindHosts = (String) installParams.get("standalone.binds");
		}

		// Keeps the parameters consistent with the scheme implied by the command line when the
		// user will be asked for the rest.
		if (installParams != null && cmdLineSchemePromptUser) {
			// Save the scheme choice as a param to be consistent with other install types
			installParams.put("standalone.use.https", Boolean.toString(useHttps));
		}

		// Each resolved value replaces the stored one; configure keeps the stored value when the
		// override passed in is null.
		configure(props, "jetty.port", string(httpPort), null);
		configure(props, "standalone.binds", string(bindHosts), null);
		configure(props, "jetty.secure.port", string(httpsPort), null);
		configure(props, "ssl.host", string(sslHostname), null);
		configure(props, "ssl.cert", string(sslCertPath), null);
		configure(props, "ssl.cert.key", string(sslKeyPath), null);

		// The "/ords" and "/i" defaults apply only when neither the command line nor stored
		// properties supply a path.
		configure(props, "standalone.context.path", contextPath, "/ords");
		configure(props, "standalone.static.context.path", staticContextPath, "/i");

		configure(props, "standalone.static.path", staticPath, null);

		// These flags are written to standalone.properties, so a choice made in one run suppresses
		// the prompt in later runs.
		boolean doNotPrompt = PrimitiveTypes.valueOf( props.getProperty("standalone.static.do.not.prompt", "false"), Boolean.class );
		boolean doNotPromptScheme = PrimitiveTypes.valueOf( props.getProperty("standalone.scheme.do.not.prompt", "false"), Boolean.class );

		// set property if not set but command line provided
		if (defaultDocRoot !=null){
			// Runs only with a configuration folder, because the default doc root is derived from
			// it.
			configure(props, "standalone.doc.root", docRoot, defaultDocRoot);
		}
		Console console = Console.instance();
		// Skipping static resources also sets the do-not-prompt flag, so the images question is
		// not asked again.
		if (skipStaticPath) {
			// never prompt for the static resources path
			props.put("standalone.static.do.not.prompt", "true");
		} else if (props.getProperty("standalone.static.path") == null //
				&& !doNotPrompt && apexPublicUserExist(conf)) { // not set and we have not yet prompted
			// Pressing enter stores the do-not-prompt flag; any answer becomes the static path.
			String input = getValue(console, installParams, APEX_IMAGES, "standalone.static.images", installType); // prompt
			if (nullOrEmpty(input)) {
				// Pressed enter with no input
				props.put("standalone.static.do.not.prompt", "true");
			} else {
				staticPath = input;
				props.put("standalone.static.path", input);
			}
		}

		// Any HTTP port from the command line or parameters suppresses the scheme prompts.
		// Otherwise the user is asked unless the scheme flag is set, a command-line HTTPS case
		// needs more input, or no port is stored. Example: a first run with no ports prompts; a
		// later run with the flag and jetty.port=8080 does not.
		boolean isSimpleInstall = installType != null && installType.equals("install.simple");
		boolean promptUser = false;
		if (httpPort != null) {
			promptUser = false;
		} else {
			promptUser = !doNotPromptScheme || cmdLineSchemePromptUser
					|| (nullOrEmpty(props.getProperty("jetty.port") ) 
							&& nullOrEmpty(props.getProperty("jetty.secure.port")));
		}

		if (promptUser) {
			String input;
			boolean promptScheme = true;
			int schemeOption = 1;
			// A simple install that already records a scheme skips the question: "true" chooses
			// HTTPS (2), anything else HTTP (1).
			if (isSimpleInstall && installParams.containsKey("standalone.use.https")) {
				schemeOption = Boolean.parseBoolean((String) installParams.get("standalone.use.https")) ? 2 : 1;
				promptScheme = false;
			}

			if (promptScheme) {
				// prompt for scheme. only prompt for cert if https
				String schemaTypeChoice = SCHEME_TYPE_PROMPT.prompt(console);
				schemeOption = PrimitiveTypes.valueOf(schemaTypeChoice, Integer.class);
			}

			switch (schemeOption) {
			// A stored value is copied into the parameters as the prompt default; this also makes
			// them non-empty, so getValue offers it as a default instead of asking bare.
			case 2:
				// prompt for all secure parameters
				if (!nullOrEmpty(props.getProperty("jetty.secure.port") )) {
					// use the configured secure port as the default
					installParams.put("standalone.https.port", props.getProperty("jetty.secure.port"));
				}
				input = getValue(console, installParams, HTTPS_PORT_PROMPT, "standalone.https.port", installType);
				httpsPort = PrimitiveTypes.valueOf(input, Integer.class);
				props.put("jetty.secure.port", input);

				if (!nullOrEmpty(props.getProperty("ssl.host") )) {
					// use the configured host name as the default
					installParams.put("standalone.ssl.host", props.getProperty("ssl.host"));
				}
				String host = getValue(console, installParams, SSL_HOST_PROMPT, "standalone.ssl.host", installType);
				props.put("ssl.host", host);

				// prompt for cert
				int certOption = 1;
				if (isSimpleInstall && installParams.containsKey("standalone.use.ssl.cert")) {
					certOption = Boolean.parseBoolean((String) installParams.get("standalone.use.ssl.cert")) ? 2 : 1;
				} else {
					String certTypeChoice = CERT_TYPE_PROMPT.prompt(console);
					certOption = PrimitiveTypes.valueOf(certTypeChoice, Integer.class);
				}

				// No certificate is stored as empty cert and key paths, and jetty.port is removed
				// so the server listens on HTTPS only.
				if (certOption == 1) {
					// If no cert, there won't be any option for cert key path.
					props.put("ssl.cert", EMPTY);
					props.put("ssl.cert.key", EMPTY);
					props.remove("jetty.port");
				} else {
					String ssl_cert;
					// The stored certificate and key paths are offered as defaults the same way as
					// the port and host.
					if (props.getProperty("ssl.cert") != null) {
						installParams.put("standalone.ssl.cert.path",
								props.getProperty("ssl.cert"));
					}
					ssl_cert = getValue(console, installParams, SSL_CERT_PROMPT, "standalone.ssl.cert.path",
							installType);

					String ssl_key;
					if (props.getProperty("ssl.cert.key") != null) {
						installParams.put("standalone.ssl.key.path",
								props.getProperty("ssl.cert.key"));
					}
					ssl_key = getValue(console, installParams, SSL_CERT_KEY_PROMPT, "standalone.ssl.key.path",
							installType);

					props.put("ssl.cert", ssl_cert);
					props.put("ssl.cert.key", ssl_key);
					props.remove("jetty.port");
				}
				break;
			// The default branch also catches unexpected choices; all secure keys are removed so
			// the server starts on HTTP only.
			case 1:
			default:
				// only prompt for http
				if (!nullOrEmpty(props.getProperty("jetty.port") )) {
					// use the configured http port as the default
					installParams.put("standalone.http.port", props.getProperty("jetty.port"));
				}
				String httpValue = getValue(console, installParams, HTTP_PORT_PROMPT, "standalone.http.port",
						installType);
				httpPort = PrimitiveTypes.valueOf(httpValue, Integer.class);
				props.put("jetty.port", httpValue);

				props.remove("jetty.secure.port");
				props.remove("ssl.host");
				props.remove("ssl.cert");
				props.remove("ssl.cert.key");
				break;
			}

			// Saved so later runs skip the scheme prompts unless the conditions computed for
			// promptUser force them.
			props.put("standalone.scheme.do.not.prompt", "true");
		}

		// Files are written only with a configuration folder; without one the merged properties
		// are used for this run only.
		if (home != null){
			writeProperties(home, STANDALONE_PROPERTIES, props);

			// If the user wants to save the parameters,
			// we update the properties with the latest val and then write it
			if (saveParameters) {
				// The install parameters are brought in line with the final properties before
				// writing, so the saved file reflects what the server will use.
				updateInstallProperties(props, installParams);
				writeInstallProperties(values, installParams);
			}

			String configStatus = installParams == null ?//
					null ://
					(String) installParams.get("config.status");
			// Users are created only when the parameters mark the configuration as REQUIRES_CONFIG
			// and at least one complete user entry exists.
			if (!nullOrEmpty(configStatus) && configStatus.equals("REQUIRES_CONFIG")) {
				List<String[]> userList = getUserList(installParams);
				if (!nullOrEmpty(userList)) {
					ModifyUser.createUsers(home, userList);
				}
			}

			// Runs after the parameters are saved to the default path, so a sqldev file's values
			// survive its deletion.
			cleanup(values, installParams);
		}
		// Resource templates default to enabled when no layer set the key; this default is applied
		// after the properties are written, so it is not saved.
		if (!props.containsKey(RESOURCE_TEMPLATES_ENABLED)){
			props.put(RESOURCE_TEMPLATES_ENABLED, TRUE.toString() );
		}
		start(props);
	}

	// Existing paths are resolved through links to their real location; a missing path, or one
	// whose resolution fails (logged at fine), is returned unchanged.
	private Path realPath(Path path) {
		if (Files.exists(path)) {
			try {
				return path.toRealPath();
			} catch (IOException e) {
				log.fine(e);
				return path;
			}
		}
		return path;
	}

	// Shares the command's log, sink, level, clock, context and system state with the server
	// through one Instances set, then blocks in join until the server stops; try-with-resources
	// closes it afterwards.
	private void start(Properties props) throws IOException {
		Instances injectable = Instances.builder() //
				.set(Log.class, log) //
				.set(LogSink.class, sink) //
				.set(Level.class, level) //
				.set(Clock.class, system.clock()) //
				.set(ConfigurationContext.class, configurationContext) //
				.set(SystemState.class, system) //
				.build();
		StandaloneConfiguration serverConfiguration = StandaloneServer.newServer()//
				.log(log)//
				.requireConfiguration(true)//
				.injectableInstances(injectable)//
				.using(configurationContext, props) //
				.build();
		try (StandaloneServer server = serverConfiguration.start();) {
			server.join();
		} catch (PortInUseException e) {
			// A busy port is reported by its message alone, with the full exception at finest;
			// other I/O errors propagate to the caller.
			log.severe(e.getMessage());
			log.finest(e);
		} catch (StandaloneException e) {
			log.severe(e);
		}
	}
	
	// Mirrors the final scheme into the install parameters and removes keys of the unused scheme,
	// so a saved file never holds both HTTP and HTTPS settings. With neither port set, only an
	// error is logged and the scheme keys are left as they were.
	private void updateInstallProperties(Properties props, Properties installParams) {
		if (nullOrEmpty(props) || (installParams == null)) {
			return;
		}

		if (!nullOrEmpty((String) props.get("jetty.secure.port"))) {
			installParams.put("standalone.use.https", "true");
			installParams.put("standalone.https.port", props.get("jetty.secure.port"));
			installParams.put("standalone.ssl.host", props.get("ssl.host"));

			if (!nullOrEmpty((String) props.get("ssl.cert"))) {
				installParams.put("standalone.use.ssl.cert", "true");
				installParams.put("standalone.ssl.cert.path", props.get("ssl.cert"));
				installParams.put("standalone.ssl.key.path", props.get("ssl.cert.key"));
			} else {
				installParams.put("standalone.use.ssl.cert", "false");
				installParams.remove("standalone.ssl.cert.path");
				installParams.remove("standalone.ssl.key.path");
			}
			installParams.remove("standalone.http.port");

		} else if (!nullOrEmpty((String) props.get( "jetty.port"))) {
			installParams.put("standalone.use.https", "false");
			installParams.put("standalone.http.port", props.get("jetty.port"));

			installParams.remove("standalone.https.port");
			installParams.remove("standalone.ssl.host");
			installParams.remove("standalone.ssl.cert.path");
			installParams.remove("standalone.ssl.key.path");
			installParams.remove("standalone.use.ssl.cert");
		} else {
			commandLineLog.severe("The scheme port (https/http) is missing.");
		}

		// Static images and bind hosts are copied when set and removed when empty, so a value
		// cleared for this run is not kept in the file.
		if (!nullOrEmpty((String) props.get("standalone.static.path"))) {
			installParams.put("standalone.static.images", props.get("standalone.static.path"));
		} else {
			installParams.remove("standalone.static.images");
		}
		if (!nullOrEmpty((String) props.get("standalone.binds"))) {
			installParams.put("standalone.binds", props.get("standalone.binds"));
		} else {
			installParams.remove("standalone.binds");
		}
	}
	
	// Nothing is written for empty parameters. The target is --parameterFile, except when it is
	// missing or the parameters came from a sqldev file; then the default path next to the war is
	// used.
	private void writeInstallProperties(Map<String, Object> values, Properties installProps) throws IOException {
		if (installProps == null || installProps.isEmpty()) {
			return;
		}

		String paramFileName = (String) values.get("parameterFile");
		String paramCreator = (String) installProps.get("file.creator");

		// If parameters was originally entered from commandline or an sqldev file
		// parameter or user entered parameters from the command line,
		// we need to save it to this file, which is the default
		if (nullOrEmpty(paramFileName) || (paramCreator != null && paramCreator.equals("sqldev"))) {
			paramFileName = defaultInstallParametersPath().toString();
		}

		if (!nullOrEmpty(paramFileName)) {
			SortedProperties sortedProps = createInstallProperties(installProps);
			if (!nullOrEmpty(sortedProps)) {
				Path paramFile = war.getFileSystem().getPath(paramFileName);
				try (OutputStream out = Files.outputStream(paramFile)) {
					sortedProps.store(out, null);
					// File permissions are set right after the content is stored, while the stream
					// is still open.
					InstallerFilePermission.parameterFilePermision(paramFile);
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}
	
	// Only keys in INSTALL_PARAM_SET are kept. A blank value is written as empty for a required
	// key and dropped for an optional one; null values are dropped. Example: a required key
	// holding "  " is saved as an empty string.
	private static SortedProperties createInstallProperties(Properties installParams) {
		if (nullOrEmpty(installParams)) {
			return null;
		} else {
			SortedProperties props = new SortedProperties();
			Iterator<String> iter = InstallConstants.INSTALL_PARAM_SET.iterator();
			while (iter.hasNext()) {
				// blank values are kept only for required keys
				String key = iter.next();
				String value = (String) installParams.get(key);
				if (value!=null  && value.trim().isEmpty()) {
					if (!InstallConstants.INSTALL_PARAM_OPTIONAL.contains(key)) {
						props.put(key, EMPTY);
					}
				} else if (value != null) {
					props.put(key, value);
				}
			}
			return props;
		}
	}
	
	private static Properties readProperties(Path propFile) throws IOException {
		return StandaloneProperties.instance().read(propFile);
	}

	private static void writeProperties(Path propFile, Properties props) throws IOException {
		StandaloneProperties.instance().write(props, propFile);
	}

	// The filename is resolved against home before writing.
	private static void writeProperties(Path home, String filename, Properties props) throws IOException {
		writeProperties(home.resolve(filename), props);
	}
}
