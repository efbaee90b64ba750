/*
 * Serves a JSON listing of every authorization constraint and the route patterns it guards. The
 * constructor asks the instance locator for every provider of authorization mappings and merges
 * their mappings into one immutable set, which is built once and shared by all later requests.
 * Each GET walks that set's constraints, turns each one and its patterns into an
 * AuthorizationMapping bean, and writes the beans into the items array of a single JSON object.
 */
package oracle.dbtools.http.auth;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.PrivilegeConstraint;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/// Lists the authorization constraints that protect routes, gathered from every registered
/// provider of authorization mappings.
///
/// The set of constraints is NOT filtered by the roles of the client making the request.
///
/// The response holds an "items" array; each item gives the constraint's name, the roles
/// valid for it, and the route patterns it protects.
@Provides
public class AuthorizationMappingsServlet extends HttpServlet {
    /**
     * Qualifier used to select every instance the locator knows as providing
     * HasAuthorizationMappings.
     */
    private static final TypeQualifier<HasAuthorizationMappings> PROVIDES_HAS_AUTHORIZATION_MAPPINGS = TypeQualifier.provides(HasAuthorizationMappings.class);

    private final JSONStreams json;
    private final JSONObjects jsonObjects;
    private final AuthorizationMappings mappings;

    private static final long serialVersionUID = -5474187245706989767L;

    @Inject
    AuthorizationMappingsServlet(JSONStreams json,
        JSONObjects jsonObjects,
        AuthorizationConstraints auth,
        InstanceLocator services) {
        this.json = json;
        this.jsonObjects = jsonObjects;
        // Mappings from all providers accumulate in one builder; with no providers the built set
        // is empty and GET returns an empty items array.
        final AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
        final Iterable<HasAuthorizationMappings> allMappings = services.select(PROVIDES_HAS_AUTHORIZATION_MAPPINGS);
        for (HasAuthorizationMappings hasMappings : allMappings) {
            mappings.add(hasMappings.mappings());
        }
        this.mappings = mappings.build();
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        response.setContentType(ContentTypes.JSON.mediaType());
        // The try block closes the JSON writer even if writing a constraint throws.
        try (JSONWriter jsonWriter = json.jsonWriter(response.getWriter())) {
            jsonWriter.startObject();
            jsonWriter.propertyName("items");
            jsonWriter.startArray();
            // Each distinct constraint yields one item holding all patterns mapped to it, so a
            // constraint on two routes gives one item listing both patterns.
            final MultiMap<AuthorizationConstraint, RoutePattern> constraints = mappings.constraints();
            for (AuthorizationConstraint constraint : constraints.keySet()) {
                jsonObjects.write(jsonWriter, item(UriRequest.uriRequest(request), constraint, constraints.values(constraint)));
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
            // Flushed before the writer closes so the buffered JSON reaches the response.
            jsonWriter.flush();
        }
    }

    private AuthorizationMapping item(final UriRequest uri, final AuthorizationConstraint constraint, final Iterable<RoutePattern> values) {
        // Every constraint in the mappings must be a PrivilegeConstraint, since it is cast here so
        // its name and roles can be read.
        return new AuthorizationMapping((PrivilegeConstraint)constraint, values);
    }

    /**
     * Immutable view of one constraint and its patterns, written as a single item by jsonObjects;
     * its public accessors supply the item's name, roles and patterns.
     */
    private static class AuthorizationMapping implements ImmutableBean {
        private final PrivilegeConstraint privilege;
        private final Iterable<RoutePattern> patterns;

        AuthorizationMapping(final PrivilegeConstraint privilege, final Iterable<RoutePattern> patterns) {
            this.privilege = privilege;
            this.patterns = patterns;
        }

        public String name() {
            return privilege.name();
        }

        public Iterable<String> roles() {
            return privilege.roles();
        }

        public Iterable<String> patterns() {
            // Patterns are rendered as text through each RoutePattern's toString.
            return Iterables.transform(patterns, new Transform<RoutePattern, String>() {
                @Override public String apply(final RoutePattern x) {
                    return x.toString();
                }
            });
        }
    }
}
