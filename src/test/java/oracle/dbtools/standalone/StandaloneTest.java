/*
 * Starts the standalone server through RunningServer on free ports and checks it over real HTTP
 * and HTTPS with the JDK client. The cases cover static files from doc_root and an images folder,
 * and the refusal of a plain and a secure port given together. They also cover HTTPS with a given
 * PEM certificate and key or with a generated certificate, and a start from a legacy folder driven
 * by a parameter file. get sends each request through RunningServer.send, and write creates the
 * parent folders before writing a file. After each test stop closes whichever server was started.
 */
package oracle.dbtools.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Stream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.entrypoint.Main;
import oracle.dbtools.entrypoint.RunningServer;

/**
 * The standalone command, run as a user runs it, over real HTTP.
 */
class StandaloneTest {

	@TempDir
	Path dir;

	/**
	 * Stays null when a test fails before starting a server or never starts one, as with the
	 * refused ports.
	 */
	private RunningServer server;

	@AfterEach
	void stop() throws InterruptedException {
		if (server != null) {
			server.close();
		}
	}

	@Test
	void servesDocRootAndImages() throws Exception {
		Path conf = dir.resolve("conf");
		write(conf.resolve("global/doc_root/hello.txt"), "hello");
		write(dir.resolve("images/logo.css"), "body{}");
		int port = RunningServer.freePort();
		HttpClient client = HttpClient.newHttpClient();
		// --apex-images serves the given folder under /i, which the CSS request below depends on.
		server = RunningServer.start(conf, "--port", "" + port, "--apex-images", dir.resolve("images").toString());

		HttpResponse<String> hello = get(client, "http://localhost:" + port + "/hello.txt");
		assertEquals(200, hello.statusCode());
		assertEquals("hello", hello.body());
		HttpResponse<String> css = get(client, "http://localhost:" + port + "/i/logo.css");
		assertEquals("body{}", css.body());
		// The content type is chosen from the .css extension.
		assertEquals("text/css", css.headers().firstValue("Content-Type").get());
		assertEquals(404, get(client, "http://localhost:" + port + "/missing.txt").statusCode());
		// Neither a missing file nor /ords/ is answered in this configuration; both give 404.
		assertEquals(404, get(client, "http://localhost:" + port + "/ords/").statusCode());
	}

	@Test
	void refusesBothPorts() throws Exception {
		// The folder is created up front so that it can be listed after the refused start.
		Path conf = Files.createDirectories(dir.resolve("conf"));
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		int code;
		System.setErr(new PrintStream(captured, true));
		try {
			code = Main.run("--config", conf.toString(), "standalone", "--port", "" + RunningServer.freePort(),
					"--secure-port", "" + RunningServer.freePort());
		} finally {
			System.setErr(err);
		}
		assertNotEquals(0, code);
		// The error is compared with the text from StandaloneMessages, not a literal.
		assertTrue(captured.toString().contains(StandaloneMessages.get("ERR_MULTI_PORTS")), captured.toString());
		// The refused start must leave the configuration folder empty, so nothing is written
		// before the ports are checked.
		try (Stream<Path> files = Files.list(conf)) {
			assertEquals(0, files.count());
		}
	}

	@Test
	void servesHttpsWithGivenCertificate() throws Exception {
		Path conf = dir.resolve("conf");
		write(conf.resolve("global/doc_root/hello.txt"), "secure");
		// a PEM certificate and PKCS#8 key, made with the JDK's keytool
		Path p12 = dir.resolve("server.p12");
		// keytool makes an EC key pair whose certificate names localhost in both CN and SAN; the
		// HTTP client checks the host name against the SAN.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "s", "-keyalg", "EC", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-keystore", p12.toString(), "-storetype", "PKCS12", "-storepass", "secret").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The PKCS12 store is read back only to get the certificate and key that are then written
		// as PEM files.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(p12)) {
			store.load(in, "secret".toCharArray());
		}
		Certificate cert = store.getCertificate("s");
		write(dir.resolve("cert.pem"), pem("CERTIFICATE", cert.getEncoded()));
		// A private key's getEncoded gives PKCS#8 DER, which matches the PRIVATE KEY label.
		write(dir.resolve("key.pem"), pem("PRIVATE KEY", store.getKey("s", "secret".toCharArray()).getEncoded()));
		int port = RunningServer.freePort();
		server = RunningServer.start(conf, "--secure-port", "" + port, "--secure-cert-path",
				dir.resolve("cert.pem").toString(), "--secure-cert-key-path", dir.resolve("key.pem").toString());

		// the client trusts only the given certificate
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		// Loading with null input creates an empty store that then holds just the one certificate.
		trusted.load(null, null);
		trusted.setCertificateEntry("s", cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null key managers mean the client presents no certificate; the trust managers accept
		// only the server certificate made above.
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpResponse<String> hello = get(HttpClient.newBuilder().sslContext(ssl).build(),
				"https://localhost:" + port + "/hello.txt");
		assertEquals("secure", hello.body());
	}

	@Test
	void servesHttpsWithSelfSignedCertificateWithoutOne() throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		int port = RunningServer.freePort();
		// With no certificate paths the server makes its own certificate, whose subject is checked
		// below.
		server = RunningServer.start(conf, "--secure-port", "" + port, "--secure-host", "localhost");

		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpResponse<String> response = get(HttpClient.newBuilder().sslContext(ssl).build(),
				"https://localhost:" + port + "/none");
		// /none is not a file, so 404 is expected; the TLS handshake still completes, which is
		// what this test checks.
		assertEquals(404, response.statusCode());
		// The first peer certificate is the server's own, and its subject must be CN=localhost,
		// taken from --secure-host.
		X509Certificate peer = (X509Certificate) response.sslSession().get().getPeerCertificates()[0];
		assertEquals("CN=localhost", peer.getSubjectX500Principal().getName());
	}

	/**
	 * A folder of the legacy layout: the parameter file answers the prompts, the merged properties
	 * are written back to standalone/standalone.properties and the SQL Developer file is removed.
	 */
	@Test
	void legacyStartAnswersFromParameterFile() throws Exception {
		Path conf = dir.resolve("conf");
		// A standalone/standalone.properties file and standalone/doc_root put the folder in the
		// legacy layout.
		write(conf.resolve("standalone/standalone.properties"), "standalone.context.path=/api\n");
		write(conf.resolve("standalone/doc_root/hello.txt"), "legacy");
		int port = RunningServer.freePort();
		Path params = dir.resolve("params.properties");
		// The parameter file answers the start prompts: plain HTTP on the chosen port, with static
		// resources skipped.
		write(params, "file.creator=sqldev\nstandalone.use.https=false\nstandalone.http.port=" + port
				+ "\nstandalone.skip.static.resources=true\n");
		server = RunningServer.start(conf, "--parameterFile", params.toString());

		assertEquals("legacy", get(HttpClient.newHttpClient(), "http://localhost:" + port + "/hello.txt").body());
		Properties stored = new Properties();
		try (InputStream in = Files.newInputStream(conf.resolve("standalone/standalone.properties"))) {
			stored.load(in);
		}
		// The port from the parameter file is stored under jetty.port, and the existing context
		// path is kept.
		assertEquals("" + port, stored.getProperty("jetty.port"));
		assertEquals("/api", stored.getProperty("standalone.context.path"));
		// The static context path and the do-not-prompt flag are written back as well.
		assertEquals("/i", stored.getProperty("standalone.static.context.path"));
		assertEquals("true", stored.getProperty("standalone.static.do.not.prompt"));
		// The parameter file itself is deleted once it has been read.
		assertFalse(Files.exists(params));
	}

	/** Retries until the server listens. */
	private static HttpResponse<String> get(HttpClient client, String uri) throws Exception {
		return RunningServer.send(client, HttpRequest.newBuilder(URI.create(uri)).build());
	}

	private static String pem(String type, byte[] der) {
		// The MIME encoder wraps base64 lines at 76 characters, giving the line-wrapped body a PEM
		// file has.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type
				+ "-----\n";
	}

	private static void write(Path file, String text) throws Exception {
		// Parent folders are created first, so any path under the temporary directory can be
		// written.
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}
}
