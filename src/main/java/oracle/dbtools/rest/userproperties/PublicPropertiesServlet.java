/*
 * Answers GET requests on the public-properties path with a JSON listing of the public properties
 * that the injected SchemaOverride returns for this pool and connection. The pool identifier is
 * fixed once, at construction, from the URL mapping target. The response is streamed with a
 * Jackson generator, and each property is serialized through the injected ObjectMapper.
 */
package oracle.dbtools.rest.userproperties;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.config.db.SchemaOverride;
import oracle.dbtools.common.config.db.UserOrdsProperty;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

@Provides(HttpServlet.class)
@Dispatches(@PathTemplate("/_/public-properties/"))
public class PublicPropertiesServlet extends HttpServletBase {
	
	private final Connection conn;
	private final ObjectMapper jsonMapper;
	private final String poolIdentifier;
	private final SchemaOverride schemaOverride;
	private static final long serialVersionUID = -6978918525206263140L;
	
	@Inject
	PublicPropertiesServlet(@Named("ords") Connection conn, SchemaOverride schemaOverride, ObjectMapper jsonMapper, URLMappingTargetIdentifier targetIdentifier) {
		this.conn = conn;
		this.schemaOverride = schemaOverride;
		this.jsonMapper = jsonMapper;
		poolIdentifier = targetIdentifier.toString();
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The content type is set before getWriter is called, because the servlet API ignores a
		// charset given in the content type once the writer has been obtained.
		resp.setContentType(ContentTypes.JSON.mediaType());
		
		List<UserOrdsProperty> publicProperties = schemaOverride.publicProperties(poolIdentifier, conn); 
		try (JsonGenerator json = jsonMapper.getFactory().createGenerator(resp.getWriter())) {
			// The body has the form {"items":[...],"count":n,"hasMore":false}, and an empty list
			// gives an empty items array with count 0. hasMore is always false because the whole
			// list is written in this one response.
			json.writeStartObject();
			json.writeArrayFieldStart("items");
			for (UserOrdsProperty prop : publicProperties) {
				jsonMapper.writeValue(json, prop);
			}
			json.writeEndArray();
			json.writeNumberField("count", publicProperties.size());
			json.writeBooleanField("hasMore", false);
			json.writeEndObject();
		}
	}

}
