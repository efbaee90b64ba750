package oracle.dbtools.apex;

import java.util.Arrays;
import java.util.List;

/**
 * Rules for the headers that a gateway page sets.
 */
public final class HeaderUtils {

	private HeaderUtils() {
	}

	/**
	 * @return true for a header that the server sets itself and a page's value of which is
	 *         dropped: the connection-level headers and the body's length
	 */
	public static boolean isIgnored(String name) {
		// Null is never ignored. The match ignores case, so content-length is dropped too.
		return name != null && IGNORED.stream().anyMatch(name::equalsIgnoreCase);
	}

	private static final List<String> IGNORED = Arrays.asList("Connection", "Content-Length", "Keep-Alive",
			"Transfer-Encoding");
}
