/*
 * Maps authorization constraints to the route patterns they protect, and finds the constraint for
 * a request. A Builder gathers constraint and pattern pairs into an immutable multi-map, taking
 * them directly, from pattern text parsed by a shared RoutePatterns, or copied from other
 * mappings. build hands that map to the private constructor, which also copies its entries into a
 * list sorted by RoutePattern's own ordering. A lookup walks that sorted list and stops at the
 * first pattern that matches, so the ordering decides which constraint wins when several patterns
 * match one path.
 */
package oracle.dbtools.http.auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * Route patterns with the constraints that protect them. Made by
 * {@link AuthorizationConstraints#mappingsBuilder()}.
 */
public final class AuthorizationMappings {

    /**
     * Collects the mappings.
     */
    public static final class Builder implements CanBuild<AuthorizationMappings> {
        Builder() {
        }

        public Builder add(AuthorizationMappings mappings) {
            // Entries come as constraint then pattern, so key and value are swapped to fit the
            // add(pattern, constraint) order.
            for (Map.Entry<AuthorizationConstraint, RoutePattern> entry : mappings.constraints.entries()) {
                add(entry.getValue(), entry.getKey());
            }
            return this;
        }

        public Builder add(RoutePattern pattern, AuthorizationConstraint constraint) {
            // The multi-map is keyed on the constraint, so one constraint can hold many patterns.
            constraints.add(constraint, pattern);
            return this;
        }

        /**
         * @param pattern a route pattern's text
         */
        public Builder add(String pattern, AuthorizationConstraint constraint) {
            // The text is turned into a RoutePattern by the shared parser before it is stored.
            return add(PATTERNS.routePattern(pattern), constraint);
        }

        private static final RoutePatterns PATTERNS = new RoutePatterns();

        @Override
        public AuthorizationMappings build() {
            return new AuthorizationMappings(constraints.build());
        }

        private final ImmutableMultiMap.Builder<AuthorizationConstraint, RoutePattern> constraints = Immutables
                .multiMaps().builder();
    }

    private AuthorizationMappings(ImmutableMultiMap<AuthorizationConstraint, RoutePattern> constraints) {
        this.constraints = constraints;
        for (Map.Entry<AuthorizationConstraint, RoutePattern> entry : constraints.entries()) {
            byPattern.add(entry);
        }
        // Only the pattern is compared, and Collections.sort is stable, so entries with equal
        // patterns keep the multi-map's entry order; authorizationConstraint relies on this order.
        Collections.sort(byPattern, (a, b) -> a.getValue().compareTo(b.getValue()));
    }

    /**
     * @return the patterns of each constraint
     */
    public MultiMap<AuthorizationConstraint, RoutePattern> constraints() {
        return constraints;
    }

    /**
     * @param request the request
     * @return the most specific pattern matching the request's path with its constraint, null
     *         when none matches
     */
    public MatchedTarget<AuthorizationConstraint> authorizationConstraint(HttpServletRequest request) {
        for (Map.Entry<AuthorizationConstraint, RoutePattern> entry : byPattern) {
            // A non-null match result means the pattern applies; the first such entry in sorted
            // order is returned and later ones are never tried.
            if (entry.getValue().matches(request) != null) {
                return new MatchedTarget<>(entry.getValue(), entry.getKey());
            }
        }
        // Reached when the list is empty or no pattern matches the request.
        return null;
    }

    private final ImmutableMultiMap<AuthorizationConstraint, RoutePattern> constraints;
    private final List<Map.Entry<AuthorizationConstraint, RoutePattern>> byPattern = new ArrayList<>();
}
