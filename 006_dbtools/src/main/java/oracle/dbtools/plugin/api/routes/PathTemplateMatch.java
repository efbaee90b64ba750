package oracle.dbtools.plugin.api.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The path template that a dispatched request matched.
 */
public interface PathTemplateMatch {
	/**
	 * @return the {@code name} of the matched {@code @PathTemplate}
	 */
	String name();

	/**
	 * @return the values of the template's parameters, by name
	 */
	MultiMap<String, String> parameters();
}
