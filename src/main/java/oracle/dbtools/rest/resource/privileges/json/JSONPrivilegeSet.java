package oracle.dbtools.rest.resource.privileges.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Privileges read from JSON documents: one privilege object, or an array of them, each
 * {@code {"name": ..., "roles": [...], "patterns": [...], "modules": [...]}}. A privilege protects
 * the paths matching its patterns and the modules it names, and is satisfied by a signed-in user
 * in one of its roles.
 */
public final class JSONPrivilegeSet {

	/**
	 * The set keeps both tables as given; build passes it a fresh copy of the module table and
	 * freshly built mappings.
	 */
	private JSONPrivilegeSet(AuthorizationMappings mappings, Map<String, String> modulePrivileges) {
		this.mappings = mappings;
		this.modulePrivileges = modulePrivileges;
	}

	/**
	 * @return the constraint of the most specific pattern matching the request, null for none
	 */
	public AuthorizationConstraint authorizationConstraint(HttpServletRequest request) {
		// When no pattern matches, the request has no constraint and null is returned.
		final MatchedTarget<AuthorizationConstraint> matched = mappings.authorizationConstraint(request);
		return matched == null ? null : matched.target();
	}

	public AuthorizationMappings mappings() {
		return mappings;
	}

	/**
	 * @return the name of the privilege protecting the module, null for none
	 */
	public String modulePrivilege(String moduleName) {
		return modulePrivileges.get(moduleName);
	}

	/**
	 * What the privilege set needs.
	 */
	@Provides
	public static final class Dependencies {
		@Inject
		public Dependencies(RoutePatterns routes, AuthorizationConstraints constraints) {
			this.routes = routes;
			this.constraints = constraints;
		}

		/**
		 * The documents are read as JSON by this set itself, and their errors thrown to the
		 * caller.
		 */
		public Dependencies(JSONObjects json, AuthorizationConstraints constraints, Log log) {
			// Builds its own RoutePatterns rather than taking an injected one; the constraints are
			// used as given.
			this(new RoutePatterns(), constraints);
		}

		final RoutePatterns routes;
		final AuthorizationConstraints constraints;
	}

	public static final class Builder {
		public Builder(Dependencies deps) {
			this.deps = deps;
		}

		/**
		 * Adds the privileges of a document that an API lists; a privilege is known by its name,
		 * whatever its API.
		 */
		public Builder add(APIDescription api, InputStream in) throws IOException {
			// Privileges from every API go into the same pattern and module tables. A pattern or
			// module repeated in a later document replaces the earlier entry.
			return add(in);
		}

		public Builder add(InputStream in) throws IOException {
			// A null tree adds nothing. An array adds each element as a privilege, and any other
			// node is read as one privilege.
			final JsonNode json = new ObjectMapper().readTree(in);
			if (json != null && json.isArray()) {
				for (JsonNode privilege : json) {
					add(privilege);
				}
			} else if (json != null) {
				add(json);
			}
			return this;
		}

		private void add(JsonNode privilege) throws IOException {
			// An absent or JSON null name gives null and ends the add with an IOException.
			// Privileges read before it stay in the builder. A non-text name, such as a number, is
			// used as its text.
			final String name = privilege.path("name").asText(null);
			if (name == null) {
				throw new IOException("A privilege without a name: " + privilege);
			}
			// A missing roles, patterns or modules field iterates as empty, so the privilege gets
			// no roles, paths or modules from it.
			final List<String> roles = new ArrayList<>();
			privilege.path("roles").forEach(role -> roles.add(role.asText()));
			// The constraint is given no authentication challenges.
			final AuthorizationConstraint constraint = new PrivilegeConstraintImpl(name, roles,
					new AuthenticationChallenge[0]);
			for (JsonNode pattern : privilege.path("patterns")) {
				// A pattern already held by another privilege is reassigned to this one, keeping
				// its first insertion position in the map.
				patterns.put(pattern.asText(), constraint);
			}
			// Maps module to privilege name; the last privilege naming a module wins.
			privilege.path("modules").forEach(module -> modules.put(module.asText(), name));
		}

		public JSONPrivilegeSet build() {
			// Patterns are compiled to route patterns only here, in insertion order. build can be
			// called again after further adds.
			final AuthorizationMappings.Builder mappings = deps.constraints.mappingsBuilder();
			patterns.forEach((pattern, constraint) -> mappings.add(deps.routes.routePattern(pattern), constraint));
			// The copy keeps the returned set from seeing modules added to this builder later.
			return new JSONPrivilegeSet(mappings.build(), new LinkedHashMap<>(modules));
		}

		private final Dependencies deps;
		private final Map<String, AuthorizationConstraint> patterns = new LinkedHashMap<>();
		private final Map<String, String> modules = new LinkedHashMap<>();
	}

	private final AuthorizationMappings mappings;
	private final Map<String, String> modulePrivileges;
}
