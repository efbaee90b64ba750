/*
 * Answers GET requests under the metadata-catalog path with a JSON description of one published
 * REST service. service() scans every published GET handler and matches the request path against
 * each route pattern. The match is classified as a module service, an object collection or an
 * object item. Module services are answered by querying the handler's module prefix and template
 * and handing the row to a generic item resource. Object services are described by reading the
 * table's columns and primary-key membership, aliasing the column names, and writing name, primary
 * keys, members and hyperlinks directly. All queries run on the injected connection and share one
 * servlet instance across requests.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides
@Dispatches({
    @PathTemplate("/metadata-catalog/:path*")
})
public class MetadataCatalogItemsServlet extends HttpServlet {
    private final Statement candidate;
    
    private final Connection conn;
    
    private final JDBCItemResource item;
    
    private final JDBCStatements jdbc;
    
    private final JSONStreams json;
    
    private final CatalogHyperlinks links;
    
    private final Statement module;
    
    private final Statement object;
    
    private final PathTemplates paths;
    
    private final ResourceModulePatterns routes;
    
    // Ordered by base_path and pattern, so when several services match a path, the first in this
    // order wins.
    private static final String CANDIDATES = "select /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ name, base_path, pattern, source_type, handler_id from ORDS_METADATA.user_ords_services where method = 'GET' and status = 'PUBLISHED' order by base_path, pattern";
    
    // Joins handler to template to module, returning the module prefix and template for the
    // handler bound to :id.
    private static final String MODULE = "select m.uri_prefix base_path, t.uri_template pattern from ORDS_METADATA.user_ords_handlers h, ORDS_METADATA.user_ords_templates t, ORDS_METADATA.user_ords_modules m where h.id = :id and h.template_id = t.id and t.module_id = m.id";
    
    // For each column of the enabled object, the scalar subquery counts primary-key constraints
    // that include it, so is_pk_field is 0 for non-key columns. Ordering by column_id keeps
    // members in table order.
    private static final String OBJECT = "SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ t.column_name, t.data_type, (SELECT /*+ opt_param('container_data', 'CURRENT_DICTIONARY') */ count(*) FROM user_cons_columns cc, user_constraints c WHERE c.constraint_type = 'P' AND cc.table_name = t.table_name AND cc.column_name = t.column_name AND c.constraint_name = cc.constraint_name) is_pk_field FROM user_tab_columns t, ORDS_METADATA.user_ords_enabled_objects o WHERE t.table_name = o.parsing_object AND o.id = :id order by t.column_id";
    
    private static final long serialVersionUID = 653007099592405407L;
    
    @Inject
    public MetadataCatalogItemsServlet(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts, ResourceModulePatterns routes, PathTemplates paths, JDBCCollectionResources resources, JSONStreams json) {
        this.links = new CatalogHyperlinks();
        this.conn = conn;
        this.jdbc = jdbc;
        this.candidate = stmts.query().append(CANDIDATES).build();
        this.module = stmts.query().append(MODULE).<Number>parameter("id", Number.class).build();
        this.object = stmts.query().append(OBJECT).<Number>parameter("id", Number.class).build();
        this.routes = routes;
        this.paths = paths;
        // The item resource filters with ConcreteResource and names the catalog root as its parent
        // link.
        this.item = resources.item().itemFilter(new ConcreteResource(routes)).parent(links.metadataCatalog()).build();
        this.json = json;
    }
    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The matched path parameter lacks a leading slash; adding one makes it comparable to
        // route patterns, so "hr/emp/" becomes "/hr/emp/".
        String path = "/" + paths.matchedTemplate(request).parameters().get("path");
        
        Service service = service(path);
        
        // No published GET service matched, so the request is answered as not found.
        if ( service == null ) {
            throw new NotFoundException();
        }

        // Both object kinds share the object description; every other kind is treated as a module.
        switch ( service.type ) {
        case OBJECT_ITEM:
        case OBJECT_COLLECTION:
            object(request, response, service);
            break;
        default:
            module(request, response, service);
            break;
        }
    }
    
    private void module(HttpServletRequest request, HttpServletResponse response, Service service) throws IOException {
        try (BindableQuery query = jdbc.query(conn, module)) {
            ImmutableMap<String,Object> parameters = Immutables
                .<String,Object>maps()
                .builder()
                .add("id", service.id)
                .build();
            
            query.bind(parameters);
            try ( ResultSet rs = query.executeQuery() ) {
                response.setContentType(ContentTypes.JSON.mediaType());
                // The module query returns the module's base path and pattern, which the item
                // resource renders as JSON.
                item.generate(request, response, rs);
            }
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }
    }
    
    private void object(HttpServletRequest request, HttpServletResponse response, Service service) throws IOException {
        // primaryKeys keeps column order from the query; members is a LinkedHashMap for the same
        // reason, while memberAliasing only needs lookups.
        List<String> primaryKeys = new ArrayList<>();
        Map<String,String> members = new LinkedHashMap<>();
        Map<String,String> memberAliasing = new HashMap<>();
        
        try (BindableQuery query = jdbc.query(conn, object)) {
            ImmutableMap<String,Object> parameters = Immutables
                .<String,Object>maps()
                .builder()
                .add("id", service.id)
                .build();
            
            query.bind(parameters);
            try ( ResultSet rs = query.executeQuery() ) {
                while ( rs.next() ) {
                    String column = rs.getString("column_name");
                    
                    // Each column is added with a null alias, to be filled in by generateAliasings
                    // once all names are known.
                    memberAliasing.put(column, null);
                    
                    String datatype = rs.getString("data_type");
                    int count = rs.getInt("is_pk_field");
                    
                    // Any count above zero means the column belongs to the primary key.
                    if ( count > 0 ) {
                        primaryKeys.add(column);
                    }
                    
                    members.put(column, datatype);
                }
                
                // Replaces the map with one holding a generated alias for every column, and both
                // the primarykey and members output read their names from it.
                memberAliasing = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.NAME2ALIASING, memberAliasing);
            }
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }
        
        // The links are relative to the schema's root, not to this request's path.
        UriRequest uri = UriRequest.uriRequest(CatalogHyperlinks.root(request));
        String path = service.path;
        // Only item paths suppress the describes link below; collections get all four links.
        boolean isItem = ServiceType.OBJECT_ITEM == service.type;
        
        response.setContentType(ContentTypes.JSON.mediaType());
        
        // Output is streamed straight to the response writer, so the content type must already be
        // set.
        JSONWriter json = this.json.jsonWriter(response.getWriter());
        
        json.startObject();
        json.property("name", service.name);
        json.propertyName("primarykey");
        
        json.startArray();
        
        for ( String primaryKey : primaryKeys ) {
            json.value(AliasingGenerator.getAlias(memberAliasing, primaryKey));
        }
        
        json.endArray();
        
        json.propertyName("members");
        
        json.startArray();
        
        for ( Map.Entry<String, String> member : members.entrySet() ) {
            json.startObject();
            json.property("name", AliasingGenerator.getAlias(memberAliasing, member.getKey()));
            json.property("type", member.getValue());
            json.endObject();
        }
        
        json.endArray();
        
        json.propertyName("links");
        
        json.startArray();
        json.startObject();
        json.property("rel", "collection");
        json.property("href", uri.resolveLocation(links.metadataCatalog()));
        json.property("mediaType", ContentTypes.JSON.mediaType());
        json.endObject();
        json.startObject();
        json.property("rel", "canonical");
        json.property("href", uri.resolveLocation(links.metadataCatalog(path, isItem)));
        json.property("mediaType", ContentTypes.JSON.mediaType());
        json.endObject();
        json.startObject();
        json.property("rel", "alternate");
        json.property("href", uri.resolveLocation(links.openApiCatalog(service.basePath)));
        json.property("mediaType", ContentTypes.OPEN_API_JSON.mediaType());
        json.endObject();
        
        // The describes link points at the collection path and is written without a mediaType.
        if ( !isItem ) {
            json.startObject();
            json.property("rel", "describes");
            json.property("href", uri.resolveLocation(links.describes(path)));
            json.endObject();
        }
        
        json.endArray();
        json.endObject();
        // Flushes buffered JSON so that the full document reaches the response.
        json.flush();
    }
    
    // Scans every published GET service and returns the first whose route pattern matches, or null
    // when none does.
    private Service service(String path) {
        try (BindableQuery query = jdbc.query(conn, candidate);
             ResultSet rs = query.executeQuery() ) {
            while ( rs.next() ) {
                String basePath = rs.getString("base_path");
                String pattern = rs.getString("pattern");
                // Builds the full route pattern from the base path and template so that it can be
                // compared as text with the request path.
                String routePattern = routes.servicePattern(basePath, pattern).toString();
                String itemObjectPath = links.isItemMetadata(path);
                String name = rs.getString("name");
                // Read as a generic object and cast, so numeric column types of any precision are
                // accepted.
                Number id = (Number)rs.getObject("handler_id");
                String sourceType = rs.getString("source_type");
                boolean isObjectResource = BuiltInResourceGenerators.isObjectGenerator(sourceType);

                if (isObjectResource) {
                    // A collection matches only when isItemMetadata yields null for the path and
                    // the pattern equals the whole path; otherwise the pattern must equal the item
                    // path that isItemMetadata returned.
                    if (itemObjectPath == null && routePattern.equals(path)) {
                        return new Service(ServiceType.OBJECT_COLLECTION, name, basePath, path, id);
                    } else if (routePattern.equals(itemObjectPath)) {
                        return new Service(ServiceType.OBJECT_ITEM, name, basePath, itemObjectPath, id);
                    }
                } else {
                    // Non-object services match only on an exact pattern equality.
                    if (routePattern.equals(path)) {
                        return new Service(ServiceType.MODULE, name, basePath, path, id);
                    }
                }
            }
            
            return null;
        } catch (SQLException e) {
            throw JDBCServletResponseExceptions.handle(e);
        }
    }

    
    // Holds the matched service's handler id, name, base path, matched path and kind for use by
    // the writers.
    private static class Service {
        final Number id;
        final String name;
        final String basePath;
        final String path;
        final MetadataCatalogItemsServlet.ServiceType type;
        
        Service(MetadataCatalogItemsServlet.ServiceType type, String name, String basePath, String path, Number id) {
            this.type = type;
            this.name = name;
            this.basePath = basePath;
            this.path = path;
            this.id = id;
        }
    }
    
    
    // OBJECT_ITEM and OBJECT_COLLECTION route to object(); MODULE routes to module().
    private enum ServiceType {
        MODULE,
        OBJECT_COLLECTION,
        OBJECT_ITEM;
    }

}
