/*
 * Checks that route patterns sort from most to least specific, how they capture named and wildcard
 * parameters, and how the header builder treats a removed name.
 */
package oracle.dbtools.http.routes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.http.entities.Entities;

/**
 * The route patterns the dispatcher and the authorization mappings match with.
 */
class RoutePatternsTest {

    final RoutePatterns patterns = new RoutePatterns();

    @Test
    void mostSpecificFirstAndParameters() {
        List<RoutePattern> sorted = new ArrayList<>(Arrays.asList(patterns.routePattern("a/*"),
                patterns.routePattern("/a/:id"), patterns.routePattern("/a/b/"), patterns.routePattern("/a/b")));
        sorted.sort(null);
        assertEquals("[/a/b/, /a/b, /a/:id, /a/*]", sorted.toString());

        // The query string takes no part in the match; :id captures one segment only, so
        // /a/42/more fails, while * keeps the whole rest including slashes, and a pattern's
        // trailing slash must also be in the path.
        assertEquals("42", patterns.routePattern("/a/:id").matches("/a/42?x=1").parameters().get("id"));
        assertEquals("b/c", patterns.routePattern("/a/*").matches("/a/b/c").parameters().get("*"));
        assertNull(patterns.routePattern("/a/:id").matches("/a/42/more"));
        assertNull(patterns.routePattern("/a/b/").matches("/a/b"));
    }

    @Test
    void headerRemovedThenAddedHoldsOnlyTheNewValue() {
        // Names are compared without case, so removing X-TEST drops the old value; the built text
        // prints the name as X-Test and ends the line with CRLF.
        assertEquals("X-Test: v\r\n", Entities.headers().add("x-test", "old").remove("X-TEST").add("x-test", "v")
                .build().toString());
    }
}
