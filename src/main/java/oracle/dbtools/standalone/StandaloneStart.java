package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Clock;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Starts the standalone server from the global settings, as the {@code standalone} command does;
 * used by the installer to serve once it is done.
 */
public class StandaloneStart {

	public static class Builder {
		private final Log log;

		public StandaloneStart build() {
			return new StandaloneStart(log);
		}

		private Builder(Log log) {
			this.log = log;
		}
	}

	public static Builder builder(Log log) {
		return new Builder(log);
	}

	private final Log log;

	/**
	 * @return the server properties under their legacy names: the global settings (an HTTPS port
	 *         switches to HTTPS), then the given properties over them
	 */
	public Properties setup(Configuration globalSettings, Properties overrides) {
		Properties props = new Properties();
		for (Entry<String, ConfigurationSetting> setting : StandaloneSettings.settings().entrySet()) {
			String name = setting.getKey();
			if (!"standalone.https.port".equals(name)) {
				String value = globalSettings.get(name, PrimitiveTypes.string(setting.getValue().defaultValue()));
				if (value != null) {
					props.setProperty(StandaloneSettings.legacySettingName(name), value);
				}
			}
		}
		String httpsPort = globalSettings.get("standalone.https.port");
		if (httpsPort != null) {
			props.setProperty("jetty.secure.port", httpsPort);
		}
		if (overrides != null) {
			props.putAll(overrides);
		}
		return props;
	}

	/**
	 * Serves until the server stops. A taken port or a start failure is logged.
	 */
	public void start(LogSink sink, Level level, SystemState system, ConfigurationContext configurationContext,
			Properties props) throws IOException {
		Path conf = configurationContext.folder();
		if (conf != null && props.getProperty("standalone.doc.root") == null) {
			props.setProperty("standalone.doc.root", conf.resolve("global/doc_root").toString());
		}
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
			log.severe(e.getMessage());
			log.finest(e);
		} catch (StandaloneException e) {
			log.severe(e);
		}
	}

	private StandaloneStart(Log log) {
		this.log = log;
	}
}
