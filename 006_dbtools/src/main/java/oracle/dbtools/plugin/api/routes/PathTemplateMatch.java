package oracle.dbtools.plugin.api.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The {@code @PathTemplate} that a dispatched request matched.
 */
public final class PathTemplateMatch {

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

	private final String name;
	private final MultiMap<String, String> parameters;
}
