package oracle.dbtools.standalone;

import java.util.Properties;

import org.eclipse.jetty.server.Server;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The running embedded Jetty server.
 */
public class StandaloneServer implements AutoCloseable {

	/**
	 * Collects what a server is made from.
	 */
	public static class Builder {
		private Log log;
		private boolean requireConfiguration;
		private Instances instances;
		private ConfigurationContext configurationContext;
		private Properties props = new Properties();

		public Builder log(Log log) {
			this.log = log;
			return this;
		}

		/**
		 * @param requireConfiguration
		 *            true: starting fails when no configuration folder or location is given
		 */
		public Builder requireConfiguration(boolean requireConfiguration) {
			this.requireConfiguration = requireConfiguration;
			return this;
		}

		/**
		 * @param instances
		 *            the objects handed to the web application's services
		 */
		public Builder injectableInstances(Instances instances) {
			this.instances = instances;
			return this;
		}

		/**
		 * @param props
		 *            the server properties under their legacy names ({@code jetty.port}, ...)
		 */
		public Builder using(ConfigurationContext configurationContext, Properties props) {
			this.configurationContext = configurationContext;
			this.props = props;
			return this;
		}

		public StandaloneConfiguration build() {
			return new StandaloneConfiguration(log, requireConfiguration, instances, configurationContext, props);
		}

		private Builder() {
		}
	}

	public static Builder newServer() {
		return new Builder();
	}

	private final Server server;
	private final Log log;

	StandaloneServer(Server server, Log log) {
		this.server = server;
		this.log = log;
	}

	/**
	 * Blocks until the server stops. Interrupting the waiting thread stops the server.
	 */
	public void join() {
		try {
			server.join();
		} catch (InterruptedException e) {
			close();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops the server; does nothing if it is already stopped.
	 */
	@Override
	public void close() {
		if (!server.isStopped()) {
			try {
				server.stop();
			} catch (Exception e) {
				log.severe(e);
			}
		}
	}
}
