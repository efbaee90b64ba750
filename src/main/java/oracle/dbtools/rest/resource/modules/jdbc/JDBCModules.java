/*
 * Serves an HTTP resource that lists, reads, creates, replaces and deletes resource modules kept
 * in the ORDS_METADATA schema, exchanging a single module as an XML document. The constructor
 * prepares a collection query description and six PL/SQL call statements, which the request
 * handlers bind by name and run on the one injected connection. Writes go module first, then each
 * template, its handlers and their parameters, passing each generated id down a level. A write
 * request is committed when it completes and rolled back otherwise. Reads fetch one module row
 * with three nested cursors and rebuild the tree by grouping parameters under handler ids and
 * handlers under template ids.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;
import oracle.dbtools.rest.resource.modules.ResourceParameter;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceHandler;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModule;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModules;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceParameter;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceTemplate;

@Provides
@Dispatches({
  // The route name matched here, collection or item, is what doGet switches on, and the :id
  // segment of the item route is what id(request) parses.
  @PathTemplate(value="/rt/modules/",    name="collection", methods={"GET", "POST"}),
  @PathTemplate(value="/rt/modules/:id", name="item",       methods={"GET", "PUT", "DELETE"})
})
@Accepts("application/vnd.oracle.apex+xml")
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
public class JDBCModules extends HttpServlet {
  
  private final Statement                   addHandler;
  private final Statement                   addParameter;
  private final Statement                   addTemplate;
  private final ResourceGeneratorMetadata   collectionMetadata;
  // Every handler runs on this one connection and ends a write with commit or rollback, so all
  // calls made during one write request form a single transaction.
  private final Connection                  conn;
  private final Statement                   createModule;
  private final Statement                   deleteModule;
  private final ResourceGenerators          generators;
  private final JDBCStatements              jdbc;
  private final Statement                   updateModule;
  private final PathTemplates               pathTemplates;
  private final XMLResourceModules          xml;
  // Takes one positional parameter, the module id, and yields at most one row. That row holds the
  // module columns plus cursor columns named templates, handlers and parameters, each read as a
  // nested ResultSet. Handlers and parameters are reached by joining back through the templates of
  // the same module.
  private final static String               MODULE_QUERY = "SELECT m.*,   CURSOR   (SELECT t.* FROM ORDS_METADATA.user_ords_templates t WHERE t.module_id = m.id   ) templates,   CURSOR   (SELECT h.*   FROM ORDS_METADATA.user_ords_handlers h,     ORDS_METADATA.user_ords_templates t   WHERE h.template_id = t.id   AND t.module_id     = m.id   ) handlers,   CURSOR   (SELECT p.*   FROM ORDS_METADATA.user_ords_parameters p,     ORDS_METADATA.user_ords_handlers h,     ORDS_METADATA.user_ords_templates t   WHERE p.handler_id = h.id   AND h.template_id  = t.id   AND t.module_id    = m.id   ) parameters FROM ORDS_METADATA.user_ords_modules m where m.id = ?";
  
  private static final long serialVersionUID = -656381649621138293L;

  @Inject
  JDBCModules (PathTemplates pathTemplates,
               ResourceGenerators generators,
               @Named("ords") Connection conn, 
               XMLResourceModules xml,
               JDBCStatements jdbc,
               Statements stmts) {
    this.pathTemplates = pathTemplates;
    this.generators    = generators;
    this.conn          = conn;
    this.xml           = xml;
    this.jdbc          = jdbc;
    
    // Collection listing: the id column is aliased "$self" and name becomes "title", ordered by
    // name, with item offset pagination and Long.MAX_VALUE passed as the second argument to
    // PaginationMetadata.of.
    this.collectionMetadata =
      generators.builder().content("select id \"$self\", name \"title\" from ORDS_METADATA.user_ords_modules order by name")
        .pagination(PaginationMetadata.of(PaginationStrategy.ITEM_OFFSET, Long.MAX_VALUE)).build();
    // Creates the module, sets its allowed origins using the new id, and hands that id back
    // through the OUT parameter :id declared as BigDecimal.
    this.createModule =
      stmts.call().append(
        "declare l_id number; begin l_id := ORDS_METADATA.ords_services.create_module(p_name => :name, p_uri_prefix => :uri_prefix, p_status => :status, p_items_per_page => :items_per_page); ORDS_METADATA.ords_services.set_module_origins_allowed(p_module_id => l_id, p_origins_allowed => :origins_allowed); :id := l_id; end;").
          parameter("name").
          parameter("uri_prefix").
          parameter("status").
          parameter("items_per_page", BigDecimal.class).
          parameter("id", BigDecimal.class, ParameterAccess.OUT).
        build();
    // Updates the module row and its origins, then deletes all of the module's templates. That is
    // why doPut re-adds every template from the request body instead of merging with what was
    // stored.
    this.updateModule =
      stmts.call().append(
        "begin ORDS_METADATA.ords_services.update_module(p_id => :id, p_name => :name, p_uri_prefix => :uri_prefix, p_status => :status, p_items_per_page => :items_per_page); ORDS_METADATA.ords_services.set_module_origins_allowed(p_module_id => :id, p_origins_allowed => :origins_allowed); ORDS_METADATA.ords_services.delete_templates(p_module_id => :id); end;").
          parameter("id", BigDecimal.class).
          parameter("name").
          parameter("uri_prefix").
          parameter("status").
          parameter("items_per_page", BigDecimal.class).
        build();
    // Adds one template under :module_id and returns the generated template id through the OUT
    // parameter :id.
    this.addTemplate =
      stmts.call().append(
        "declare l_id number; begin l_id := ORDS_METADATA.ords_services.add_template(p_module_id => :module_id, p_etag_query => :etag_query, p_etag_type => :etag_type, p_uri_template => :uri_template , p_priority => :priority); :id := l_id; end;").
          parameter("module_id", BigDecimal.class).
          parameter("etag_query").
          parameter("etag_type").
          parameter("uri_template").
          parameter("priority", BigDecimal.class).
          parameter("id", BigDecimal.class, ParameterAccess.OUT).
        build();
    // The source parameter is declared with the Reader type, matching the StringReader that
    // addHandler puts into the map.
    this.addHandler =
      stmts.call().append(
        "declare l_id number; begin l_id := ORDS_METADATA.ords_services.add_handler(p_template_id => :template_id, p_source_type => :source_type, p_source => :source, p_method => :method, p_items_per_page => :items_per_page, p_mimes_allowed => :mimes_allowed); :id := l_id; end;").
          parameter("template_id", BigDecimal.class).
          parameter("source_type").
          parameter("source", Reader.class).
          parameter("method").
          parameter("items_per_page", BigDecimal.class).
          parameter("mimes_allowed").
          parameter("id", BigDecimal.class, ParameterAccess.OUT).
        build();
    // The generated parameter id stays in the local l_id and is not handed back, since nothing is
    // nested below a parameter.
    this.addParameter =
      stmts.call().append(
        "declare l_id number; begin l_id := ORDS_METADATA.ords_services.add_parameter(p_handler_id => :handler_id, p_source_type => :source_type, p_param_type => :param_type, p_name => :name , p_bind_variable_name => :bind_variable_name, p_access_method => :access_method); end;").
          parameter("handler_id", BigDecimal.class).
          parameter("source_type").
          parameter("param_type").
          parameter("name").
          parameter("bind_variable_name").
          parameter("access_method").
        build();
    this.deleteModule = 
      stmts.call().append(
        "begin ORDS_METADATA.ords_services.delete_module(p_id => :id); end;").
          parameter("id", BigDecimal.class).
        build();
  }
  
  @Override
  protected void doDelete (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException  {

    // The id is parsed before the try block, so a bad path value fails before any statement runs
    // and before the commit or rollback logic.
    BigDecimal id = id(request);
    // Set only once execute has returned; the finally block reads it to choose commit or rollback,
    // so a failed delete leaves nothing half applied.
    boolean    success = false;
    try (final BindableCall call = jdbc.call(conn, deleteModule)) {
      final Map<String,Object> parameters = new LinkedHashMap<String,Object>();
      
      parameters.put("id", id);
      
      call.bind(parameters);
      call.execute();
      
      success = true;
      
      // 204 No Content, since nothing is written to the body.
      response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    } catch (SQLException e) {
      // The finally block still runs its rollback before this mapped exception leaves the method.
      throw JDBCServletResponseExceptions.handle(e);
    } finally {
      try {
        if (success) {
          conn.commit();
        } else {
          conn.rollback();
        }
      } catch (SQLException e) {
        // A failing commit or rollback throws from the finally block, replacing any exception
        // already on its way out.
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  
  }

  @Override
  protected void doGet (HttpServletRequest request, HttpServletResponse response)
    throws  ServletException, IOException {

    PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
    // Any other route name falls to default and returns without writing a response.
    switch (matched.name()) {
    case "collection": getModules(request, response); break;
    case "item":       getModule(request, response);break;  
    default:
      break;
    }
    
  }
  
  @Override
  protected void doPost (HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

    boolean    success = false;
    // The body is parsed before the try block, so a parse failure happens before any database call
    // and skips the commit or rollback.
    XMLResourceModule module = xml.read(req.getInputStream());
    
    try {
      // The module must exist first because its generated id is the parent key for every template
      // added next.
      BigDecimal moduleId = createModule(module);
      addTemplates(moduleId, module.templates());
      success = true;
      // toPlainString keeps the id free of exponent notation, so an id of 1000 is sent as "1000"
      // and not "1E+3".
      InternalHeaders.FORWARD.set(resp,moduleId.toPlainString());
      resp.setStatus(HttpServletResponse.SC_CREATED);
    } catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    } finally {
      Closeables.close(createModule);
      try {
        if (success) {
          conn.commit();
        } else {
          conn.rollback();
        }
      } catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  
  }

  @Override
  protected void doPut (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    // For example, /rt/modules/42 yields 42 here, which is bound as the id of the module to
    // replace.
    BigDecimal moduleId = id(request);
    boolean    success = false;
    
    XMLResourceModule module = xml.read(request.getInputStream());
    
    try {
      // updateModule also deletes the module's existing templates, so a module stored with
      // templates A and B and sent back with only A ends up with only A.
      updateModule(moduleId, module);
      addTemplates(moduleId, module.templates());
      success = true;
      InternalHeaders.FORWARD.set(response, moduleId.toString());
      // 200 OK for a replaced module, unlike the 201 Created that doPost sets.
      response.setStatus(HttpServletResponse.SC_OK);
    } catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    } finally {
      try {
        Closeables.close(createModule);
        if (success) {
          conn.commit();
        } else {
          conn.rollback();
        }
      } catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  
  }

  private Number addHandler (Number                templateId,
                             XMLResourceHandler    handler) throws SQLException {
    try(BindableCall call = jdbc.call(conn, addHandler)) {
      Map<String, Object> params = new LinkedHashMap<String, Object>();
      
      params.put("template_id", templateId);
      
      // A null or empty handler type defaults to "json/collection".
      String sourceType = NullOrEmpty.nullOrEmpty(handler.type()) ? "json/collection" : handler.type();
      
      params.put("source_type", sourceType);
      params.put("source", new StringReader(handler.content().text()));
      // The method is stored upper-cased, so "post" becomes "POST"; a null method becomes GET.
      params.put("method", handler.method() == null ? HttpMethod.GET.method().toUpperCase() : handler.method().toUpperCase());
      // A negative page size binds null, so -1 is stored as no page size; zero and above pass
      // through unchanged.
      params.put("items_per_page", handler.pageSize() < 0 ? null : handler.pageSize()); 
      // Acceptable media types are joined with commas, so a list of two types becomes "a,b"; a
      // null list binds null.
      params.put("mimes_allowed", handler.acceptable() == null ? null : Iterables.join(handler.acceptable(), ","));
      
      call.bind(params);
      
      // execute returns the OUT values keyed by parameter name, so "id" carries the generated
      // handler id.
      Number id = (Number) call.execute().get("id");
      
      return id;
    }
  }
  
  private void addParameter (Number                    handlerId,
                             XMLResourceParameter    parameter) throws SQLException {
    
    try (final BindableCall call = jdbc.call(conn, addParameter)) {
      final Map<String, Object> params = new LinkedHashMap<String,Object>();
      
      params.put("handler_id", handlerId);
      params.put("source_type", parameter.kind().toString());            // TODO: valid kinds(cookie,header)?
      params.put("param_type", ResourceGeneratorParameter.Kind.databaseTypeName(parameter.type(), parameter.typeSystem()));  // No check for valid param types?
      // The XML aliasing value goes into the name column and the XML name goes into
      // bind_variable_name; getModule maps them back the other way when reading.
      params.put("name", parameter.aliasing());
      params.put("bind_variable_name", parameter.name());
      // The access value is upper-cased before it is stored, and getModule parses the stored text
      // back with ParameterAccess.value.
      params.put("access_method", parameter.access().toString().toUpperCase());
      
      call.bind(params);
      call.execute();
    }
  }
  
  private Number addTemplate (Number                 moduleId,
                              XMLResourceTemplate    template) throws SQLException {
    try(BindableCall call = jdbc.call(conn, addTemplate)) {
      final Map<String, Object> params = new LinkedHashMap<String, Object>();
      
      params.put("module_id", moduleId);
      
      // Three etag modes: a null etag binds NONE, an empty etag binds HASH, and any other text
      // binds QUERY with that text as the query. etag_query is bound only in the QUERY case, and
      // getModule inverts this mapping.
      params.put("etag_query", !NullOrEmpty.nullOrEmpty(template.etag()) ? template.etag() : null);
      params.put("etag_type",  template.etag() == null ? "NONE" : template.etag().isEmpty() ? "HASH" : "QUERY");
      params.put("uri_template", template.pattern());
      // The priority is converted to BigDecimal to match the type declared for the priority
      // parameter.
      params.put("priority", new BigDecimal(template.priority()));
      
      call.bind(params);
      
      final Number id = (Number) call.execute().get("id");
      
      return id;
    }
  }
  
  // Walks the tree depth first: each level's generated id becomes the parent id for the next, so a
  // template is inserted before its handlers and a handler before its parameters.
  private void addTemplates (Number moduleId, Iterable<? extends XMLResourceTemplate> templates) throws SQLException {
    for (XMLResourceTemplate template : templates) {
      Number templateId = addTemplate(moduleId, template);
      
      for (XMLResourceHandler handler : template.handlers()) {
        Number handlerId = addHandler(templateId, handler);
        for (XMLResourceParameter parameter : handler.parameters()) {
          addParameter(handlerId, parameter);
        }
      }
    }
  }

  // Binds the module fields, runs the create call and returns the new module id read from the OUT
  // parameter.
  private BigDecimal createModule (XMLResourceModule module) throws SQLException {
    try (BindableCall call = jdbc.call(conn, createModule)) {
      final Map<String, Object> params = new LinkedHashMap<String, Object>();
      
      params.put("name",            module.name());
      params.put("uri_prefix",      module.uriPrefix());
      // The published flag is stored as the status text PUBLISHED or NOT_PUBLISHED, which
      // getModule compares against when reading back.
      params.put("status",          module.published() ? "PUBLISHED" : "NOT_PUBLISHED");
      // Only a positive page size is kept, so 0 or -1 both store 25.
      params.put("items_per_page",  module.pageSize() > 0 ? new BigDecimal(module.pageSize()) : 25);
      
      // When the list is null or empty, no origins_allowed entry is put in the map at all.
      if (!NullOrEmpty.nullOrEmpty(module.originsAllowed())) {
        params.put("origins_allowed", Iterables.join(module.originsAllowed(), ","));
      }
      
      call.bind(params);
      
      // The cast to BigDecimal follows from the id OUT parameter being declared with BigDecimal.
      final BigDecimal id = (BigDecimal) call.execute().get("id");
      
      return id;
      
    }
  }
  
  private void getModule (HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {

    BigDecimal id = id(request);

    try(PreparedStatement ps = conn.prepareStatement(MODULE_QUERY)) {
      ps.setBigDecimal(1, id);
      try(ResultSet rs = ps.executeQuery()) {
        // No matching module row means the id does not exist, reported through
        // JDBCItemDoesNotExistException.
        if (!rs.next()) {
          throw new JDBCItemDoesNotExistException();
        }
        // Parameters are read first and grouped by handler_id so that each handler built below can
        // look up its own parameters.
        ImmutableMultiMap.Builder<Number, XMLResourceParameter> parameters = Immutables.multiMaps().builder();
        try(ResultSet parameterSet = (ResultSet) rs.getObject("parameters")) {
          while(parameterSet.next()) {
            final XMLResourceParameter.Builder parameter = xml.parameterBuilder();
            
            parameter.name(parameterSet.getString("bind_variable_name"));
            parameter.aliasing(parameterSet.getString("name"));
            parameter.kind(ResourceGeneratorParameter.Kind.value(parameterSet.getString("source_type")));
            parameter.access(ParameterAccess.value(parameterSet.getString("access_method")));
            // The stored param_type is turned into a type name within the DATABASE type system,
            // which is also set as the parameter's type system.
            parameter.type(ResourceGeneratorParameter.Kind.databaseTypeName(parameterSet.getString("param_type"), ResourceParameter.TypeSystem.DATABASE));
            parameter.typeSystem(ResourceParameter.TypeSystem.DATABASE);
            
            XMLResourceParameter param = parameter.build();
            
            parameters.add(parameterSet.getBigDecimal("handler_id"), param);
          }
        } 
        
        ImmutableMultiMap<Number, XMLResourceParameter> allParameters = parameters.build();
        ImmutableMultiMap.Builder<Number, XMLResourceHandler> handlers = Immutables.multiMaps().builder();
        
        // Handlers get their parameters attached here and are then grouped by template_id for the
        // template loop.
        try(ResultSet handlerSet = (ResultSet) rs.getObject("handlers")) {
          while(handlerSet.next()) {
            
            Number handlerId = handlerSet.getBigDecimal("id");
            XMLResourceHandler.Builder handler = xml.handlerBuilder();

            handler.method(handlerSet.getString("method"));
            handler.type(handlerSet.getString("source_type"));
            // getInt gives 0 when items_per_page is SQL NULL.
            handler.pageSize(handlerSet.getInt("items_per_page"));
            // The comma-separated mimes_allowed text becomes the list of acceptable types,
            // mirroring the join in addHandler.
            handler.acceptable(Text.commaDelimited(handlerSet.getString("mimes_allowed")));
            handler.content(handlerSet.getString("source"));
            
            final ImmutableCollection<XMLResourceParameter> handlerParameters = allParameters.values(handlerId);
            
            // Parameters are added only when this handler has at least one.
            if (!NullOrEmpty.nullOrEmpty(handlerParameters)) {
              handler.add(handlerParameters);
            }
            
            handlers.add(handlerSet.getBigDecimal("template_id"), handler.build()); 
          }
        }
        
        ImmutableMultiMap<Number, XMLResourceHandler> allHandlers = handlers.build();
        List<XMLResourceTemplate> templates = new ArrayList<XMLResourceTemplate>();
        
        // Templates are kept in the order the cursor returns them, and each picks up the handlers
        // grouped under its id.
        try(ResultSet templateSet = (ResultSet) rs.getObject ("templates")) {
          while(templateSet.next()) {
            
            Number templateId = templateSet.getBigDecimal("id");
            
            XMLResourceTemplate.Builder template = xml.templateBuilder();
            
            template.pattern(templateSet.getString("uri_template"));
            template.priority(templateSet.getInt("priority"));
            
            String etagType = templateSet.getString("etag_type");
            
            // HASH restores an empty etag, QUERY restores the stored query text, and anything else
            // restores null, inverting addTemplate.
            if ("HASH".equals(etagType)) {
              template.etag("");
            } else if ("QUERY".equals(etagType)) {
              template.etag(templateSet.getString("etag_query"));
            } else /* NONE */ {
              template.etag(null);
            }
            
            final ImmutableCollection<XMLResourceHandler> templateHandlers = allHandlers.values(templateId);
            
            if (!NullOrEmpty.nullOrEmpty(templateHandlers)) {
              template.add(templateHandlers);
            }
            
            templates.add(template.build());
          }
        }
        
        // pre_hook is read only when the row has that column and its value is not null.
        boolean hasPreHook = hasColumn("pre_hook", rs);
        XMLResourceModule.Builder module = xml.moduleBuilder();
        module.name(rs.getString("name"));
        module.uriPrefix(rs.getString("uri_prefix"));
        // As with handlers, a NULL items_per_page reads as 0.
        int pageSize = rs.getInt("items_per_page");
        module.pageSize(pageSize);
        
        if (hasPreHook) {
          module.preHook(rs.getString("pre_hook"));
        }
        module.originsAllowed(Text.commaDelimited(rs.getString("origins_allowed")));
        String status = rs.getString("status");
        // Any status other than PUBLISHED, including null, reads back as unpublished.
        if ("PUBLISHED".equals(status)) {
          module.published(true);
        } else {
          module.published(false);
        }
        module.add(templates);
        // The content type must be set before the output stream is opened and written.
        response.setContentType(xml.contentType().mediaType());
        try (OutputStream out = response.getOutputStream()) {
          xml.write(module.build(), out);
          out.flush();
        }
      }
    } catch (SQLException  e) {
      throw JDBCServletResponseExceptions.handle(e);
    } 
  }
  
  // The module list is produced by the json/query generator from collectionMetadata rather than
  // read here.
  private void getModules (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    generators.generate("json/query", collectionMetadata, request, response);
  }

  // Reads the id segment of the matched item route and parses it as a BigDecimal. A non-numeric
  // segment makes the BigDecimal constructor throw NumberFormatException.
  private BigDecimal id (HttpServletRequest request) {
    PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
    MultiMap<String,String> params  = matched.parameters();
    BigDecimal id = new BigDecimal(params.get("id"));
    return id;
  }

  /**
   * True when the result set has the named column (compared case-insensitively) and its value is not null.
   */
  protected boolean hasColumn(String columnName, ResultSet rs) throws SQLException {
    ResultSetMetaData metaData = rs.getMetaData();
    // JDBC column indexes start at 1, hence the i + 1 in both lookups below.
    for (int i = 0; i < metaData.getColumnCount() ; i++){  
      String name = metaData.getColumnName(i + 1);
      if (columnName.equalsIgnoreCase(name) ) {
        Object value = rs.getObject(i + 1);
        return (value != null);
      }
    }
    return false;
  }
  
  // Binds the module fields for the update call, which also clears the module's templates so the
  // caller can add them again.
  private void updateModule (BigDecimal               moduleId,
                             XMLResourceModule        module) throws SQLException {
    
    // Unlike create, no id is read back, because the module id is already known from the path.
    try (BindableCall call = jdbc.call(conn, updateModule)) {
      final Map<String, Object> params = new LinkedHashMap<String,Object>();
      
      params.put("id",              moduleId);
      params.put("name",            module.name());        
      params.put("uri_prefix",      module.uriPrefix());
      params.put("status",          module.published() ? "PUBLISHED" : "NOT_PUBLISHED");
      // Here zero passes through as 0, and only a negative page size falls back to 25.
      params.put("items_per_page",  module.pageSize() >= 0 ? new BigDecimal(module.pageSize()) : 25);

      // As in createModule, an empty or null origins list puts no origins_allowed entry in the
      // map.
      if (!NullOrEmpty.nullOrEmpty(module.originsAllowed())) {
        params.put("origins_allowed", Iterables.join(module.originsAllowed(), ","));
      }
      
      call.bind(params);
      
      call.execute();
    }
  
  }

}
