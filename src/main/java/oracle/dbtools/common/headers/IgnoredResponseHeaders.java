package oracle.dbtools.common.headers;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Response headers left out of traces: the hop-by-hop headers, which describe the connection
 * rather than the response.
 */
public final class IgnoredResponseHeaders {

	public static IgnoredResponseHeaders getInstance() {
		return INSTANCE;
	}

	/**
	 * @param name a header name, in any case
	 * @return true when the header is left out
	 */
	public boolean isIgnored(CharSequence name) {
		// Locale.ROOT keeps the lowering fixed: under a Turkish locale "KEEP-ALIVE" would lower
		// with a dotless ı and miss. A null name is never ignored.
		return name != null && names.contains(name.toString().toLowerCase(Locale.ROOT));
	}

	private IgnoredResponseHeaders() {
	}

	private static final IgnoredResponseHeaders INSTANCE = new IgnoredResponseHeaders();
	private final Set<String> names = new TreeSet<>(Arrays.asList("connection", "keep-alive", "proxy-connection",
			"te", "trailer", "transfer-encoding", "upgrade"));
}
