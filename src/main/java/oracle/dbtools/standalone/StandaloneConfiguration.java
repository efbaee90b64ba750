package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * A server ready to start: the Jetty connectors and handlers are made from the properties
 * {@code jetty.port}, {@code jetty.secure.port}, {@code ssl.host}, {@code ssl.cert},
 * {@code ssl.cert.key}, {@code standalone.binds}, {@code standalone.context.path},
 * {@code standalone.static.context.path}, {@code standalone.static.path} and
 * {@code standalone.doc.root}. An empty value counts as not given.
 */
public class StandaloneConfiguration {

	private final Log log;
	private final boolean requireConfiguration;
	private final Instances instances;
	private final ConfigurationContext configurationContext;
	private final Properties props;

	StandaloneConfiguration(Log log, boolean requireConfiguration, Instances instances,
			ConfigurationContext configurationContext, Properties props) {
		this.log = log;
		this.requireConfiguration = requireConfiguration;
		this.instances = instances;
		this.configurationContext = configurationContext;
		this.props = props;
	}

	/**
	 * Starts the server. The secure port, when given, wins over the HTTP port.
	 *
	 * @throws PortInUseException
	 *             the port is held by another process
	 * @throws StandaloneException
	 *             no configuration while one is required, an unreadable certificate, or another
	 *             start failure
	 */
	public StandaloneServer start() throws PortInUseException, StandaloneException {
		if (requireConfiguration && (configurationContext == null
				|| configurationContext.state() == ConfigurationContext.ConfigurationState.NONE)) {
			throw new StandaloneException(StandaloneMessages.getString("ERR_NO_CONFIGURATION"));
		}
		String securePort = value("jetty.secure.port");
		boolean secure = securePort != null;
		int port = Integer.parseInt(secure ? securePort : value("jetty.port", "8080"));

		Server server = new Server();
		HttpConfiguration http = new HttpConfiguration();
		SslContextFactory.Server ssl = null;
		if (secure) {
			http.setSecureScheme("https");
			http.setSecurePort(port);
			http.addCustomizer(new SecureRequestCustomizer(false));
			ssl = sslContextFactory();
		}
		String binds = value("standalone.binds");
		List<String> hosts = new ArrayList<>();
		if (binds == null) {
			hosts.add(null); // every interface
		} else {
			for (String host : binds.split(",")) {
				if (!host.trim().isEmpty()) {
					hosts.add(host.trim());
				}
			}
		}
		for (String host : hosts) {
			ConnectionFactory[] factories = secure
					? new ConnectionFactory[] { new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(http) }
					: new ConnectionFactory[] { new HttpConnectionFactory(http) };
			ServerConnector connector = new ServerConnector(server, factories);
			connector.setHost(host);
			connector.setPort(port);
			server.addConnector(connector);
		}
		server.setHandler(handlers());

		try {
			server.start();
		} catch (Exception e) {
			stop(server);
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof BindException) {
					throw new PortInUseException(hosts.get(0), port, e);
				}
			}
			throw new StandaloneException(StandaloneMessages.format("ERR_START", e.getMessage()), e);
		}
		for (Connector connector : server.getConnectors()) {
			ServerConnector c = (ServerConnector) connector;
			log.info(StandaloneMessages.format("SERVER_STARTED", (secure ? "https://" : "http://")
					+ (c.getHost() == null ? "0.0.0.0" : c.getHost()) + ":" + c.getLocalPort()));
		}
		return new StandaloneServer(server, log);
	}

	/**
	 * The web application at the context path, the static images at the static context path, the
	 * doc root at {@code /}; anything else is not found.
	 */
	private Handler handlers() {
		ContextHandlerCollection contexts = new ContextHandlerCollection();

		// The program's web application (the dispatcher); its services are registered on this context.
		ServletContextHandler app = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		app.setContextPath(value("standalone.context.path", "/ords"));
		app.setAttribute(Instances.class.getName(), instances);
		app.setAttribute(ConfigurationContext.class.getName(), configurationContext);
		app.setAttribute(Properties.class.getName(), props);
		app.addServlet(new ServletHolder(WebApplication.create(instances != null ? instances : Instances.builder().build())), "/*");
		contexts.addHandler(app);

		String staticPath = value("standalone.static.path");
		if (staticPath != null) {
			contexts.addHandler(files(value("standalone.static.context.path", "/i"), staticPath));
		}
		String docRoot = value("standalone.doc.root");
		if (docRoot != null) {
			contexts.addHandler(files("/", docRoot));
		}

		DefaultHandler notFound = new DefaultHandler();
		notFound.setServeIcon(false);
		notFound.setShowContexts(false);
		return new HandlerList(contexts, notFound);
	}

	private ContextHandler files(String contextPath, String folder) {
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(Paths.get(folder).toAbsolutePath().toString());
		files.setDirectoriesListed(false);
		files.setMimeTypes(MimeTypes.jettyMimeTypes());
		ContextHandler context = new ContextHandler(contextPath);
		context.setHandler(files);
		return context;
	}

	/**
	 * The key store holds the given PEM certificate and PKCS#8 key; without them, a self-signed
	 * certificate for {@code ssl.host} (default localhost).
	 */
	private SslContextFactory.Server sslContextFactory() throws StandaloneException {
		String cert = value("ssl.cert");
		String key = value("ssl.cert.key");
		char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
		KeyStore keyStore;
		if (cert == null && key == null) {
			keyStore = selfSigned(value("ssl.host", "localhost"), password);
		} else {
			try {
				keyStore = KeyStore.getInstance("PKCS12");
				keyStore.load(null, null);
				keyStore.setKeyEntry("server", privateKey(Paths.get(key)), password, certificates(Paths.get(cert)));
			} catch (IOException | GeneralSecurityException | RuntimeException e) {
				throw new StandaloneException(StandaloneMessages.format("ERR_CERTIFICATE", cert, key, e.getMessage()),
						e);
			}
		}
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStore(keyStore);
		ssl.setKeyStorePassword(new String(password));
		return ssl;
	}

	private static Certificate[] certificates(Path pem) throws IOException, GeneralSecurityException {
		try (InputStream in = Files.newInputStream(pem)) {
			return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new Certificate[0]);
		}
	}

	private static PrivateKey privateKey(Path pem) throws IOException, GeneralSecurityException {
		String text = new String(Files.readAllBytes(pem), "US-ASCII").replaceAll("-----[A-Z ]+-----", "")
				.replaceAll("\\s", "");
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(text));
		GeneralSecurityException failure = null;
		for (String algorithm : new String[] { "RSA", "EC", "Ed25519", "DSA" }) {
			try {
				return KeyFactory.getInstance(algorithm).generatePrivate(spec);
			} catch (GeneralSecurityException e) {
				failure = e;
			}
		}
		throw failure;
	}

	/**
	 * Makes a self-signed certificate with the JDK's keytool.
	 */
	private static KeyStore selfSigned(String host, char[] password) throws StandaloneException {
		Path file = null;
		try {
			file = Files.createTempFile("standalone", ".p12");
			Files.delete(file);
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			String san = host.matches("[0-9.]+|.*:.*") ? "ip:" + host : "dns:" + host;
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "365", "-dname", "CN=" + host, "-ext", "SAN=" + san, "-keystore",
					file.toString(), "-storetype", "PKCS12", "-storepass", new String(password)).redirectErrorStream(true)
							.start();
			String output = new String(process.getInputStream().readAllBytes());
			if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
				throw new IOException(output.trim());
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file)) {
				keyStore.load(in, password);
			}
			return keyStore;
		} catch (IOException | GeneralSecurityException | InterruptedException e) {
			throw new StandaloneException(StandaloneMessages.format("ERR_SELF_SIGNED", host, e.getMessage()), e);
		} finally {
			if (file != null) {
				file.toFile().delete();
			}
		}
	}

	private String value(String name) {
		return value(name, null);
	}

	private String value(String name, String defaultValue) {
		String value = props.getProperty(name);
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}

	private void stop(Server server) {
		try {
			server.stop();
		} catch (Exception e) {
			log.finest(e);
		}
	}
}
