/*
 * Singleton that builds one java.net.http HttpClient when the class loads and gives that same
 * instance to every caller.
 */
package oracle.dbtools.web.client;

import java.net.http.HttpClient;
import java.time.Duration;

/**
 * Holds the HTTP client shared by the program's outgoing requests.
 */
public final class WebClients {

	public static WebClients getInstance() {
		return INSTANCE;
	}

	public HttpClient httpClient() {
		return client;
	}

	private WebClients() {
	}

	/**
	 * Redirects are followed except from HTTPS to HTTP, and a connection attempt gives up after 30
	 * seconds.
	 */
	private final HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
			.connectTimeout(Duration.ofSeconds(30)).build();

	private static final WebClients INSTANCE = new WebClients();
}
