package oracle.dbtools.http.versioning;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.http.WebApplication;

/**
 * The APIs of the program: the groups that its services belong to ({@link WebApplication#GROUPS}).
 * Their services are the servlets of each group; the repository holds no resource module or
 * privilege files of theirs, so each lists none.
 */
@Provides
@ApplicationScoped
public class APIDescriptions {

	@Inject
	public APIDescriptions() {
		// All descriptions are built at construction from GROUPS. The linked map keeps GROUPS'
		// iteration order for names().
		for (String name : WebApplication.GROUPS.keySet()) {
			apis.put(name, new APIDescription(name, Collections.emptyList(), Collections.emptyList(),
					Collections.emptyList(), Collections.emptyList()));
		}
	}

	/**
	 * @return the names of the APIs, in order
	 */
	public Iterable<String> names() {
		// A read-only view, so callers cannot add or remove APIs through it.
		return Collections.unmodifiableSet(apis.keySet());
	}

	/**
	 * @return the API of that name, null for none
	 */
	public APIDescription api(String name) {
		// A name that is not in GROUPS gives null.
		return apis.get(name);
	}

	private final Map<String, APIDescription> apis = new LinkedHashMap<>();
}
