/*
 * Provides the SwaggerModelGenerator used for this catalog, with most generation work inherited
 * from SwaggerModelGeneratorBase. It sets the response to the JSON media type, and
 * canTransformRequest accepts every request. It also writes the Swagger 2.0 securityDefinitions
 * block, but only when the inherited containsSecuredEndpoints flag is set. The injected
 * constructor passes the database connection and helpers to the base class; the second constructor
 * passes only routes, JSON streams and a secure flag.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import java.sql.Connection;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides(SwaggerModelGenerator.class)
public class SwaggerModelGeneratorImpl extends SwaggerModelGeneratorBase implements SwaggerModelGenerator {

    /**
     * @param conn - The Database Connection named "ords"
     * @param jdbc - JDBC Statement bindings
     */
    @Inject
    public SwaggerModelGeneratorImpl(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts,
            JSONStreams json, ResourceModulePatterns routes, BindExtractor bindExtractor, SQLParameters sqlParams,
                                     ORDSTypes types, SecurityChecker security) {

        // All injected collaborators go to the base class, which holds them; this subclass keeps
        // no state of its own.
        super(conn, jdbc, stmts, json, routes, bindExtractor, sqlParams, types, security);
    }

    /**
     * Builds the generator without a connection, statements or the SQL helpers; the secure flag is
     * passed to the base class unchanged.
     */
    public SwaggerModelGeneratorImpl(ResourceModulePatterns routes, JSONStreams json, Boolean secure) {
        super(routes, json, secure);
    }

    @Override
    protected void setResponseContentType(HttpServletResponse response) {
        response.setContentType(ContentTypes.JSON.mediaType());
    }

    @Override
    public boolean canTransformRequest(HttpServletRequest request) {
        // Returns true unconditionally, so this generator claims any request it is asked about.
        return true;
    }

    @Override
    protected void writeSecurityDefinitions(JSONWriter json) {
        // With no secured endpoint, the securityDefinitions property is left out entirely rather
        // than written as an empty object.
        if (!containsSecuredEndpoints) {
            return;
        }

        // Four schemes are written: BasicAuth, plus three OAuth2 flows (implicit, accessCode and
        // application). They use the inherited authorizationURL and tokenURL. Every startObject
        // here must stay paired with an endObject, or the rest of the document nests wrongly.
        json.propertyName("securityDefinitions");
        json.startObject();

        json.propertyName("BasicAuth");
        json.startObject();
        json.property("type", "basic");
        json.endObject();

        json.propertyName("OAuth2Implicit");
        json.startObject();
        json.property("type", "oauth2");
        json.property("flow", "implicit");
        json.property("authorizationUrl", authorizationURL);
        // Scopes are always written as an empty object; the same holds for the other two OAuth2
        // schemes.
        json.propertyName("scopes");
        json.startObject();
        json.endObject();
        json.endObject();

        json.propertyName("OAuth2Code");
        json.startObject();
        json.property("type", "oauth2");
        json.property("flow", "accessCode");
        json.property("authorizationUrl", authorizationURL);
        json.property("tokenUrl", tokenURL);
        json.propertyName("scopes");
        json.startObject();
        json.endObject();
        json.endObject();

        json.propertyName("OAuth2ClientCredentials");
        json.startObject();
        json.property("type", "oauth2");
        json.property("flow", "application");
        json.property("tokenUrl", tokenURL);
        json.propertyName("scopes");
        json.startObject();
        json.endObject();
        json.endObject();
        // Closes securityDefinitions itself; the endObject just before it closes
        // OAuth2ClientCredentials.
        json.endObject();
    }

}
