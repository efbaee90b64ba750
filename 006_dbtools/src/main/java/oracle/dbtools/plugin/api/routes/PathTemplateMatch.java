package oracle.dbtools.plugin.api.routes;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The path template that a request was dispatched by, with the values of its parameters.
 */
public final class PathTemplateMatch {

	PathTemplateMatch(String name, MultiMap<String, String> parameters) {
		this.name = name;
		this.parameters = parameters;
	}

	/**
	 * @return the template's name, "" when it has none
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the parameter values as they stand in the request's path, not decoded
	 */
	public MultiMap<String, String> parameters() {
		return parameters;
	}

	/**
	 * @param decoded true for the values with their %-escapes decoded
	 */
	public MultiMap<String, String> parameters(boolean decoded) {
		if (!decoded) {
			return parameters;
		}
		@SuppressWarnings("unchecked")
		ImmutableMultiMap.Builder<String, String> values = Immutables.multiMaps().builder();
		for (Map.Entry<String, List<String>> entry : parameters.map().entrySet()) {
			for (String value : entry.getValue()) {
				// a "+" in a path is a plus sign, not a space
				values.add(entry.getKey(), URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
		}
		return values.build();
	}

	@Override
	public String toString() {
		return name + " " + parameters;
	}

	private final String name;
	private final MultiMap<String, String> parameters;
}
