package oracle.dbtools.entrypoint;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The standalone command run as a user runs it, in a daemon thread, for the tests that send the
 * running server real HTTP requests; closing it stops the server.
 */
public class RunningServer implements AutoCloseable {

	/** The stand-in database's folder. */
	private static final String DB_FOLDER = "oracle.stub.db.folder";

	private final Thread running;

	private RunningServer(Thread running) {
		this.running = running;
	}

	/** Runs {@code --config conf standalone options...}. */
	public static RunningServer start(Path conf, String... options) {
		return start(Thread.currentThread().getContextClassLoader(), conf, options);
	}

	/** Runs {@code --config conf standalone options...} with the loader as the thread's context class loader. */
	public static RunningServer start(ClassLoader loader, Path conf, String... options) {
		// Three fixed words come before the options; options {"--port", "8081"} give a command
		// line of length 5.
		String[] commandLine = new String[options.length + 3];
		commandLine[0] = "--config";
		commandLine[1] = conf.toString();
		commandLine[2] = "standalone";
		System.arraycopy(options, 0, commandLine, 3, options.length);
		// Main.run blocks while the server runs, so it gets its own thread.
		Thread running = new Thread(() -> Main.run(commandLine));
		running.setContextClassLoader(loader);
		// Daemon, so a server left running does not keep the JVM alive after the tests.
		running.setDaemon(true);
		running.start();
		return new RunningServer(running);
	}

	@Override
	public void close() throws InterruptedException {
		running.interrupt(); // stops the server
		// Waits at most 10 seconds and returns even if the thread is still alive.
		running.join(10000);
	}

	/** Retries until the server listens. */
	public static HttpResponse<String> send(HttpClient client, HttpRequest request) throws Exception {
		// The server starts in the background, so early requests may be refused: up to 102
		// attempts, 100 ms apart, about 10 seconds.
		for (int i = 0;; i++) {
			try {
				return client.send(request, HttpResponse.BodyHandlers.ofString());
			} catch (ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** Writes a settings file of the given names and values. */
	public static void settings(Path file, String... namesAndValues) throws Exception {
		StringBuilder xml = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
		// Names and values alternate; an odd count throws ArrayIndexOutOfBoundsException. Values
		// are written unescaped, so they must hold no markup characters.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			xml.append("<entry key=\"").append(namesAndValues[i]).append("\">").append(namesAndValues[i + 1])
					.append("</entry>\n");
		}
		Files.createDirectories(file.getParent());
		Files.writeString(file, xml.append("</properties>\n"));
	}

	/** Points the stand-in database at the folder; closing what it returns restores the former one. */
	public static AutoCloseable databaseFolder(Path folder) {
		// The former value is kept so closing puts it back, or clears the property if there was
		// none.
		String former = System.getProperty(DB_FOLDER);
		System.setProperty(DB_FOLDER, folder.toString());
		return () -> {
			if (former == null) {
				System.clearProperty(DB_FOLDER);
			} else {
				System.setProperty(DB_FOLDER, former);
			}
		};
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes before returning so the
		// server can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
