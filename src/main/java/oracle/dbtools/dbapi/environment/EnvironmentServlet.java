/*
 * Serves three read-only JSON index resources: the environment root and the DBCA root, either for
 * the default home or for a named home. doGet matches the request against the declared path
 * templates and hands off to the writer for that template. Each response is one object holding an
 * "items" array of link-only entries for child resources, plus "links" with self and describedby.
 * Output is streamed through a JsonGenerator over the response writer, while the ObjectMapper
 * serialises each hyperlink set into that same stream.
 */
package oracle.dbtools.dbapi.environment;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.UnixOnlyHttpServlet;
import oracle.dbtools.dbapi.util.ApiUtils;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.IntroducedSince;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.VersionedPlugins;

@Dispatches({
    @PathTemplate(name = "environment", value = "/environment/", pagination = PaginationStrategy.NOT_PAGINATED, methods = "GET"),
    @PathTemplate(name = "defaultHomeDBCA", value = "/environment/dbca/", pagination = PaginationStrategy.NOT_PAGINATED, methods = "GET"),
    @PathTemplate(name = "oracleHomeDBCA", value = "/environment/homes/:homeName/dbca/", pagination = PaginationStrategy.NOT_PAGINATED, methods = "GET"),
})
@Provides(HttpServlet.class)
@BelongsTo("ords-db-api")
@DisabledBy("database.api.management.services.disabled")
@IntroducedSince("19.2.0")
public class EnvironmentServlet extends UnixOnlyHttpServlet {
    private final ObjectMapper jsonMapper;
    // One factory is built per servlet instance and reused for every request.
    private final JsonFactory jsonFactory = new JsonFactory();
    private final PathTemplates pathTemplates;
    private final VersionedPlugins versionedPlugins;
    private static final long serialVersionUID = -2359727830325305239L;

    @Inject
    public EnvironmentServlet(final PathTemplates pathTemplates, final VersionedPlugins versionedPlugins, final ObjectMapper jsonMapper) {
        this.jsonMapper = jsonMapper;
        this.pathTemplates = pathTemplates;
        this.versionedPlugins = versionedPlugins;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The content type is set before the writer is taken, so the writer uses its charset.
        resp.setContentType(ContentTypes.JSON.mediaType());
        // Closing the generator at the end of the try block flushes the JSON to the response
        // writer.
        try (JsonGenerator json = jsonFactory.createGenerator(resp.getWriter());) {
            PathTemplateMatch uriTemplate = pathTemplates.matchedTemplate(req);
            UriRequest uri = UriRequest.uriRequest(req);
            // Both DBCA templates give the same body, because the children are resolved against
            // the request's own URI. A template name that matches no case writes nothing.
            switch (uriTemplate.name()) {
                case "environment": 
                	getEnvironment(req, resp, uri, json);
                	break;
                case "defaultHomeDBCA": 
                case "oracleHomeDBCA": 
                	getDbca(req, resp, uri, json);
                	break;
            }
        }
    }

    // Writes {"items":[jobs, templates],"links":[self, describedby]} for the DBCA root. Generator
    // failures become InternalServerException.
    private void getDbca(HttpServletRequest req, HttpServletResponse resp, UriRequest uri, JsonGenerator json) {
        try {
            json.writeStartObject();
            json.writeArrayFieldStart("items");
            // The placeholders are written in the order they will appear in the items array.
            writePlaceholder(json, uri, "jobs/");
            writePlaceholder(json, uri, "templates/");
            json.writeEndArray();
            
            HyperlinkSet.Builder olinks = Hyperlinks.setBuilder();
            olinks.add("self", uri.getURI());
            olinks.add("describedby", ApiUtils.getDescribedByLink(req, versionedPlugins));
            // The link set is written as the "links" field of the object that is still open, next
            // to "items".
            json.writeFieldName("links");
            jsonMapper.writeValue(json, olinks.build());
            json.writeEndObject();
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
	}

	// Same shape as getDbca, but lists the databases, dbca and homes children.
	private void getEnvironment(HttpServletRequest req, HttpServletResponse resp, UriRequest uri,
			JsonGenerator json) {
        try {
            json.writeStartObject();
            json.writeArrayFieldStart("items");
            writePlaceholder(json, uri, "databases/");
            writePlaceholder(json, uri, "dbca/");
            writePlaceholder(json, uri, "homes/");
            json.writeEndArray();
            
            HyperlinkSet.Builder olinks = Hyperlinks.setBuilder();
            olinks.add("self", uri.getURI());
            olinks.add("describedby", ApiUtils.getDescribedByLink(req, versionedPlugins));
            json.writeFieldName("links");
            jsonMapper.writeValue(json, olinks.build());
            json.writeEndObject();
        } catch (IOException e) {
            throw new InternalServerException(e);
        }
	}

    // Writes one {"links":[self]} item whose self link is the placeholder resolved against the
    // request URI. For example, a request for /environment/ with "dbca/" gives /environment/dbca/.
    // This depends on the request path ending in a slash, as every declared template does; without
    // it, the last segment would be replaced.
    private void writePlaceholder(final JsonGenerator json, UriRequest uri, final String placeholder) throws IOException {
        json.writeStartObject();
        HyperlinkSet.Builder olinks = Hyperlinks.setBuilder();
        olinks.add("self", uri.getURI().resolve(placeholder));
        json.writeFieldName("links");
        jsonMapper.writeValue(json, olinks.build());
        json.writeEndObject();
    }
}
