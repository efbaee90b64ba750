package oracle.dbtools.rest.metadata.catalog.swagger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;

/**
 * Holds the schema's protection patterns after the first lookup, so one instance should only be
 * used for a single schema.
 */
@Provides(SecurityChecker.class)
public class SecurityChecker {

    @Inject
    public SecurityChecker(RoutePatterns patterns) {
        this.patterns = patterns;
    }

    /**
     * Is the Rest-enabled Schema protected?
     * 
     * @param module - The Module under test
     * @param rs     - The result set containing security attributes
     * @return true if protected
     */
    public boolean isModuleProtected(Module module, ResultSet rs) {
        // AutoREST modules skip the direct-protection column and rely only on pattern matching
        // against their prefix.
        Boolean isProtected = false;
        String prefix = module.prefix;
        try {
            if (!module.isAutoREST) {
                isProtected = rs.getBoolean(MODULE_PROTECTED_COLUMN);
            }
        } catch (SQLException e) {
            throw new InternalServerException(e);
        }
        // A module that is not directly protected can still be protected when its prefix matches a
        // schema pattern.
        if (!isProtected) {
            isProtected = isPathProtected(prefix, rs);
        }
        return isProtected;
    }

    /**
     * Is the template protected?
     * 
     * @param template - The template under test
     * @param module   - The module that hosts the template
     * 
     * @return true if the template is protected
     */
    public boolean isTemplateProtected(Template template, Module module, ResultSet rs) {
        String prefix = module.prefix;
        String uri = template.uriTemplate;
        // Builds the full path the patterns are written against. For example, "/hr/" plus "/emp"
        // becomes "/hr/emp".
        String baseUri = mergePaths(prefix, uri);
        return isPathProtected(baseUri, rs);

    }

    /**
     * Merge a module prefix and a template URI
     * 
     * @param modulePath   - The module URI
     * @param templatePath - the template URI
     * @return a path as OpenAPI wants it
     */
    private String mergePaths(String modulePath, String templatePath) {
        return (modulePath + templatePath).replace("//", "/");
    }

    /**
     * Is the path protected?
     * 
     * @param baseUri - The path under test
     * @param rs      - The result set containing the protection patterns
     * 
     * @return true if the path is protected
     */
    private boolean isPathProtected(String baseUri, ResultSet rs) {
        Boolean isProtected = false;
        // Patterns are read from the result set once and reused on later calls, even when later
        // calls pass a different result set.
        if (cachedSchemaPatterns != null) {
            for (String pattern : cachedSchemaPatterns) {
                if (patternMatches(baseUri, pattern)) {
                    isProtected = true;
                    break;
                }
            }
        } else {
            // get protection patterns for the current schema
            cachedSchemaPatterns = new ArrayList<>();
            try (ResultSet patterns = (ResultSet) rs.getObject(PROTECTED_PATTERNS)) {
                while (patterns.next()) {
                    String protectedPattern = patterns.getString(PATTERN_COLUMN);
                    cachedSchemaPatterns.add(protectedPattern);
                    if (!isProtected && patternMatches(baseUri, protectedPattern)) {
                        isProtected = true;
                    }
                }
            } catch (SQLException e) {
                // Resets the cache so a partially filled list is not taken as the complete set of
                // patterns on the next call.
                cachedSchemaPatterns = null;
                throw new InternalServerException(e);
            }
        }
        return isProtected;
    }

    private boolean patternMatches(String baseUri, String pattern) {
        Boolean matches = false;

        RoutePattern r = this.patterns.routePattern(pattern);
        // Colons are stripped so that bind segments such as ":id" are compared as plain text
        // against the route pattern.
        RoutePatternMatch m = r.matches(baseUri.replace(":", ""));
        if (m != null) {
            matches = true;
        }
        return matches;
    }

    private List<String> cachedSchemaPatterns = null;
    private final RoutePatterns patterns;

    private static final String MODULE_PROTECTED_COLUMN = "MODULE_DIRECTLY_PROTECTED";
    private static final String PROTECTED_PATTERNS = "patterns";
    private static final String PATTERN_COLUMN = "pattern";
}
