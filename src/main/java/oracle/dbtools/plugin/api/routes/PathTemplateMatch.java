package oracle.dbtools.plugin.api.routes;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The {@code @PathTemplate} that a dispatched request matched.
 */
public final class PathTemplateMatch {

	/**
	 * Parameter values are stored as matched, still %-escaped.
	 */
	PathTemplateMatch(String name, MultiMap<String, String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	/**
	 * @return the template's name
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the values of the template's parameters ({@code :id} …), by name
	 */
	public MultiMap<String, String> parameters() {
		return parameters;
	}

	/**
	 * @param decoded true for the values with their %-escapes decoded
	 */
	public MultiMap<String, String> parameters(boolean decoded) {
		// The undecoded map is the stored one. The decoded map is built fresh on each call.
		if (!decoded) {
			return parameters;
		}
		@SuppressWarnings("unchecked")
		ImmutableMultiMap.Builder<String, String> values = Immutables.multiMaps().builder();
		for (Map.Entry<String, List<String>> entry : parameters.map().entrySet()) {
			// For example, "a+b%20c" decodes to "a+b c". A malformed escape such as "%zz" makes
			// URLDecoder throw IllegalArgumentException.
			for (String value : entry.getValue()) {
				// a "+" in a path is a plus sign, not a space
				values.add(entry.getKey(), URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		return values.build();
	}

	private final String name;
	private final MultiMap<String, String> parameters;
}
