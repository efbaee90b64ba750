package oracle.dbtools.common.aliasing;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Gives database names the aliases they go by in JSON: a name's alias is its lower-case form, and
 * when two names would share one, the later gets the first free numbered form ({@code name2}, ...).
 */
public final class AliasingGenerator {

	/** The aliasing of a name to its lower-case form. */
	public static final String NAME2ALIASING = "name2aliasing";

	public static final AliasingGenerator ALIASINGGENERATOR = new AliasingGenerator();

	private AliasingGenerator() {
	}

	/**
	 * @return the names of the map, in its order, each with its alias (the aliases given are replaced)
	 */
	public Map<String, String> generateAliasings(String aliasing, Map<String, String> names) {
		final Map<String, String> aliases = new LinkedHashMap<>();
		final Set<String> taken = new HashSet<>();
		for (String name : names.keySet()) {
			// Locale.ROOT keeps the lower-casing the same whatever the default locale is.
			final String alias = name.toLowerCase(Locale.ROOT);
			String free = alias;
			// The suffix starts at 2: "ID" then "id" give "id" and "id2", and a later "ID2" gets
			// "id22".
			for (int n = 2; !taken.add(free); n++) {
				free = alias + n;
			}
			aliases.put(name, free);
		}
		return aliases;
	}

	/**
	 * @return the alias of the name, the name itself when it has none
	 */
	public static String getAlias(Map<String, String> aliases, String name) {
		final String alias = aliases.get(name);
		return alias == null ? name : alias;
	}
}
