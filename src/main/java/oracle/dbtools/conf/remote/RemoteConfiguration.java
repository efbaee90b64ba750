/*
 * Builds the settings URL from the home URI and sends one blocking GET through the shared HTTP
 * client. The body is parsed only on status 200; any other status, an I/O failure or an interrupt
 * makes the constructor throw IOException, so no instance exists without settings. After that the
 * parsed map is final, and get and propertyNames read it with no further network access.
 */
package oracle.dbtools.conf.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;

/**
 * Global settings fetched once over HTTP from {@code <home URI>/global/settings.xml}, the same
 * layout and file format as a local configuration folder. The overrides win over the fetched
 * settings; a setting in neither is looked up in the wallet.
 */
public class RemoteConfiguration implements Configuration {

	public RemoteConfiguration(Log log, WebClients webClients, URI home, Wallet wallet,
			Map<String, String> overrides) throws IOException {
		this.wallet = wallet;
		this.overrides = overrides;
		String base = home.toString();
		// Joins with exactly one slash: a home ending in "conf/" and one ending in "conf" both
		// give ".../conf/global/settings.xml".
		URI uri = URI.create(base.endsWith("/") ? base + GLOBAL_SETTINGS : base + "/" + GLOBAL_SETTINGS);
		log.fine("Reading configuration from " + uri);
		HttpResponse<InputStream> response;
		try {
			response = webClients.httpClient().send(HttpRequest.newBuilder(uri).GET().build(),
					HttpResponse.BodyHandlers.ofInputStream());
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the wrapped InterruptedException cleared, so
			// callers further up still see the interrupt.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		// The body stream is closed even when the status check throws.
		try (InputStream in = response.body()) {
			// Only an exact 200 is accepted; a 404, or even a 204, fails.
			if (response.statusCode() != 200) {
				throw new IOException("Configuration not available at " + uri + ": HTTP " + response.statusCode());
			}
			// Parsed inside the try, while the stream is still open.
			this.settings = ConfigurationMap.read(in);
		}
	}

	@Override
	public String get(String name) {
		String value = overrides.get(name);
		if (null == value) {
			value = settings.get(name);
		}
		if (null == value && null != wallet) {
			char[] secret = wallet.getSecret(name);
			// The wallet's char array is copied into a String; a null wallet or a null secret
			// leaves the value null.
			value = null == secret ? null : new String(secret);
		}
		return value;
	}

	@Override
	public Iterable<String> propertyNames() {
		// TreeSet sorts and merges names found in both places, e.g. overrides {b} and settings {a,
		// b} give [a, b]; wallet names are not listed.
		Set<String> names = new TreeSet<>(overrides.keySet());
		settings.propertyNames().forEach(names::add);
		return names;
	}

	private final Map<String, String> overrides;
	private final ConfigurationMap settings;
	private final Wallet wallet;

	private static final String GLOBAL_SETTINGS = "global/settings.xml";
}
