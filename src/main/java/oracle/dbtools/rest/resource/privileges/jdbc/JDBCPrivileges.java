/*
 * Serves REST create, read, update and delete for OAuth privileges kept in the ords_metadata
 * tables. GET on the collection is handed to a resource generator that runs a paged listing query.
 * GET on an item runs one query whose cursor columns yield the role, module and pattern lists, and
 * streams them as JSON. POST, PUT and DELETE bind request values into prebuilt PL/SQL calls to
 * ords_services. Every handler uses the one injected connection, and each write handler commits on
 * success or rolls back otherwise in its finally block.
 */
package oracle.dbtools.rest.resource.privileges.jdbc;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * The collection template routes GET and POST, and the item template routes GET, PUT and DELETE;
 * doGet uses the template name to pick the list or single-item path.
 */
@Provides
@Dispatches({
  @PathTemplate(name="collection",value="/oauth2/scopes/",methods={"GET","POST"}),
  @PathTemplate(name="item",value="/oauth2/scopes/:id",methods={"GET","PUT","DELETE"})})
@Accepts({"application/vnd.oracle.apex.oauth.scope+json","application/json"})
@RequiresPrivilege("oracle.dbtools.auth.privileges.builtin.ResourceModules")
public class JDBCPrivileges extends HttpServlet {
  
  // Filtered on one bound id; each cursor column comes back as a nested ResultSet that
  // getPrivilege reads by its alias, "name" for modules and roles and "pattern" for patterns.
  private static final String PRIVILEGE_QUERY =
    "select p.*,\n" + 
      "cursor(select pm.module_name name"
      + "    from ords_metadata.user_ords_privilege_modules pm\n"
      + "                                     where pm.privilege_id = p.id) modules,\n" + 
      "cursor(select pm2.pattern     pattern"
      + " from ords_metadata.user_ords_privilege_mappings pm2\n"
      + "                                     where pm2.privilege_id = p.id) patterns,\n" + 
      "cursor(select pr.role_name   name"
      + "    from ords_metadata.user_ords_privilege_roles pr\n"
      + "                                     where pr.privilege_id = p.id) roles\n"
      + "                                     from ords_metadata.user_ords_privileges p\n"
      + "                                     where p.id = ? order by p.name\n";
  
  // Returned by getStringArray for a missing or empty JSON array, so the array binds get an empty
  // array rather than null.
  private static final String[] EMPTY = new String[0];
  // Vendor error code that doPost turns into a bad-request error instead of the generic SQL error
  // mapping.
  private static final int UNIQUE_CONSTRAINT_VIOLATED = 1;
  private static final long serialVersionUID=-7889113195252325814L;

  private final PathTemplates pathTemplates;
  private final ResourceGenerators generators;
  private final ResourceGeneratorMetadata collectionMetadata;
  private final JDBCStatements jdbc;
  private final Statement createPrivilege;
  private final Statement updatePrivilege;
  private final Statement deletePrivilege;
  // Single connection shared by every handler; each write's transaction ends with the commit or
  // rollback in that handler's finally block.
  private final Connection conn;
  private final JSONObjects jsonObjects;
  private final JSONStreams json;
   
  @Inject
  JDBCPrivileges(final PathTemplates pathTemplates, final ResourceGenerators generators, @Named("ords") final Connection conn,
    final JSONStreams json, final JSONObjects jsonObjects,
    final JDBCStatements jdbc,final Statements stmts) {
    this.pathTemplates = pathTemplates;
    // The listing query aliases id as "$self" and label as "title", so listed items use the same
    // field name for the label as the item JSON does.
    this.collectionMetadata = generators.builder()
      .content("select id \"$self\", name, label \"title\", description from ords_metadata.user_ords_privileges order by name")
      .pagination(PaginationMetadata.of(PaginationStrategy.ITEM_OFFSET, Long.MAX_VALUE))
      .build();
    this.conn = conn;
    this.generators = generators;
    this.json = json;
    this.jsonObjects = jsonObjects;
    this.jdbc = jdbc;
    // The block copies the three array binds into owa.vc_arr locals before calling
    // create_privilege, and returns the new id through the OUT bind :id; the parameter names must
    // match the keys doPost puts in its map.
    this.createPrivilege = stmts.call()
      .append("declare\n"
      + " l_id number;\n"
      + " l_modules owa.vc_arr;\n"
      + " l_roles owa.vc_arr;\n"
      + " l_patterns owa.vc_arr;\n"
      + "begin\n"
      + " l_modules := :modules;\n"
      + " l_roles := :roles;\n"
      + " l_patterns := :patterns;\n"
      + " l_id := ords_metadata.ords_services.create_privilege("
      + "p_name => :name, p_label => :label, p_description => :description, "
      + "p_roles => l_roles, p_modules => l_modules, p_patterns => l_patterns);\n"
      + " :id := l_id;\n"
      + "end;\n")
      .parameter("name")
      .parameter("label")
      .parameter("description")
      .parameter("roles",String[].class)
      .parameter("modules",String[].class)
      .parameter("patterns",String[].class)
      .parameter("id",BigDecimal.class,ParameterAccess.OUT)
      .build();
    // Unlike the create call, the arrays and an IN-only id are bound straight into
    // update_privilege.
    this.updatePrivilege = stmts.call()
      .append("begin ords_metadata.ords_services.update_privilege("
      + "p_id => :id, p_name => :name, p_label => :label, "
      + "p_description => :description, p_roles => :roles, p_modules => :modules, p_patterns => :patterns); end;")
      .parameter("id",BigDecimal.class)
      .parameter("name")
      .parameter("label")
      .parameter("description")
      .parameter("roles",String[].class)
      .parameter("modules",String[].class)
      .parameter("patterns",String[].class)
      .build();
    this.deletePrivilege = stmts.call()
      .append("begin ords_metadata.ords_services.delete_privilege("
      + "p_id => :id); end;")
      .parameter("id",BigDecimal.class)
      .build();
  }
  
  protected void doDelete(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    // Parsed before the try, so a non-numeric path id throws before any database work and neither
    // commit nor rollback runs.
    final BigDecimal id = id(request);
    boolean success = false;
    try (BindableCall call=jdbc.call(conn,deletePrivilege)) {
      Map<String,Object> parameters = new LinkedHashMap<>();
      parameters.put("id", id);
       
      call.bind(parameters);
      call.execute();
      // Set only after execute returns; any exception leaves it false, so the finally block rolls
      // back.
      success = true;
      response.setStatus(HttpServletResponse.SC_NO_CONTENT);
    } catch (final SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    } finally {
      // Runs on both the normal and the error path; an exception thrown here replaces any
      // exception already thrown from the catch block.
      try {
      if (success) {
        conn.commit();
      }
      else {
        conn.rollback();
      }
      } catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  }
  
  protected void doGet(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    final PathTemplateMatch matched = this.pathTemplates.matchedTemplate(request);
    // A template name other than the two listed writes nothing to the response.
    switch (matched.name()) {
      case "collection":
        getPrivileges(request,response);
        break;
      case "item":
        getPrivilege(request,response);
        break;
    }
  }
  
  protected void doPost(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    boolean success = false;
    // The cast requires the body's top-level value to be a JSON object; any other value raises
    // ClassCastException.
    final JSONObject json = (JSONObject)this.jsonObjects.read(request.getReader());
    Map<String,Object> parameters = new LinkedHashMap<>();
    
    final String name = (String)json.get("name");
    // The JSON field "title" feeds the label parameter, matching the "title" alias in the listing
    // query and the item output.
    final String label = (String)json.get("title");
    final String description = (String)json.get("description");
    parameters.put("name", name);
    parameters.put("label", label);
    parameters.put("description", description);
    
    // Absent arrays become empty arrays, so the create call always receives three non-null arrays.
    final String[] roles = getStringArray("roles", json);
    final String[] modules = getStringArray("modules", json);
    final String[] patterns = getStringArray("patterns", json);
    parameters.put("roles", roles);
    parameters.put("modules", modules);
    parameters.put("patterns", patterns);
    try (BindableCall call=jdbc.call(conn,createPrivilege))
    {
      call.bind(parameters);      
      Map<String,Object> results = call.execute();
      // toPlainString avoids exponent notation when the id becomes header text, e.g. a BigDecimal
      // of 1E+3 gives "1000" rather than "1E+3".
      final BigDecimal privilegeId = (BigDecimal)results.get("id");
      success = true;
      
      InternalHeaders.FORWARD.set(response, privilegeId.toPlainString());
      response.setStatus(HttpServletResponse.SC_CREATED);
    }
    catch (SQLException e) {
      // Only error code 1 becomes a bad request; every other SQL error goes through the shared
      // mapping.
      switch (SQLExceptions.getErrorCode(e)) {
      case UNIQUE_CONSTRAINT_VIOLATED:
        throw new BadRequestException(e);
      default:
        throw JDBCServletResponseExceptions.handle(e);  
      }
    }
    finally {
      try {
        if (success) {
          conn.commit();
        }
        else {
          conn.rollback();
        }
      } catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  }
  
  protected void doPut(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    final BigDecimal id = id(request);
    boolean success = false;
    // Every field is sent on update: an omitted string binds as null and an omitted array as an
    // empty array, and nothing here merges with stored values.
    final JSONObject json = (JSONObject)this.jsonObjects.read(request.getReader());
    Map<String,Object> parameters = new LinkedHashMap<>();
    final String name = (String)json.get("name");
    final String label = (String)json.get("title");
    final String description = (String)json.get("description");
    parameters.put("id", id);
    parameters.put("name", name);
    parameters.put("label", label);
    parameters.put("description", description);
    
    final String[] roles = getStringArray("roles", json);
    final String[] modules = getStringArray("modules", json);
    final String[] patterns = getStringArray("patterns", json);
    parameters.put("roles", roles);
    parameters.put("modules", modules);
    parameters.put("patterns", patterns);
    try (BindableCall call=jdbc.call(conn,updatePrivilege))
    {
      call.bind(parameters);      
      call.execute();
      success = true;
      
      // The same forward header as POST, carrying the existing id rather than a generated one.
      InternalHeaders.FORWARD.set(response, id.toPlainString());
      response.setStatus(HttpServletResponse.SC_OK);
    }
    catch (SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);  
    }
    finally {
      try {
        if (success) {
          conn.commit();
        }
        else {
          conn.rollback();
        }
      } catch (SQLException e) {
        throw JDBCServletResponseExceptions.handle(e);
      }
    }
  }
  
  private void getPrivilege(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    final BigDecimal id = id(request);
    // Set before getWriter is obtained, as the servlet API requires for the content type's charset
    // to apply to the writer.
    response.setContentType(ContentTypes.JSON.mediaType());
    // The resources close in reverse order: JSON writer, then the response writer, then the
    // statement.
    try (PreparedStatement ps=this.conn.prepareStatement(PRIVILEGE_QUERY);
         Writer out = response.getWriter();
         JSONWriter json = this.json.jsonWriter(out);) {
      ps.setBigDecimal(1, id);
      try (ResultSet rs=ps.executeQuery()) {
        // When no row matches, nothing is written between the flushes, so the response body is
        // empty and the status is left at its default.
        if (rs.next()) {
          final String name = rs.getString("name");
          final String title = rs.getString("label");
          final String description = rs.getString("description");
          json.startObject();
          json.property("name", name);
          json.property("title", title);
          json.property("description", description);
          
          // The cursor column is fetched with getObject and cast to ResultSet; each nested set
          // closes once its array is written, and reading by column name lets the output order
          // roles, modules, patterns differ from the query's column order.
          try (final ResultSet roles = (ResultSet)rs.getObject("roles");) {
            json.propertyName("roles");
            json.startArray();
            while (roles.next()) {
              final String roleName = roles.getString("name");
              json.value(roleName);
            }
            json.endArray();
          }
          
          try (final ResultSet modules = (ResultSet)rs.getObject("modules");) {
            json.propertyName("modules");
            json.startArray();
            while (modules.next()) {
              final String moduleName = modules.getString("name");
              json.value(moduleName);
            }
            json.endArray();
          }
          
          try (final ResultSet patterns = (ResultSet)rs.getObject("patterns");) {
            json.propertyName("patterns");
            json.startArray();
            while (patterns.next()) {
              // This cursor aliases its column "pattern", not "name" like the other two.
              final String pattern = patterns.getString("pattern");
              json.value(pattern);
            }
            json.endArray();
          }
           
          json.endObject();
        }
      }
      json.flush();
      out.flush();
    } catch (final SQLException e) {
      throw JDBCServletResponseExceptions.handle(e);
    }  
  }
  
  private void getPrivileges(
    final HttpServletRequest request, final HttpServletResponse response)
    throws ServletException, IOException {
    // Rendering and paging come from the "json/query" generator, using the metadata built in the
    // constructor.
    this.generators.generate("json/query", this.collectionMetadata, request,
      response);
  }

  // Converts a JSON array of strings to a Java array in the same order, e.g. ["a","b"] gives
  // {"a","b"}, while a missing or empty array gives EMPTY; a non-array value or a non-string
  // element raises ClassCastException.
  private String[] getStringArray(String name, final JSONObject json) {
    final JSONArray array = (JSONArray)json.get(name);
    if (array == null || array.isEmpty())
      return EMPTY;

    String[] elements = new String[array.size()];
    int i = 0;
    for (Object element:array.values()) {
      elements[i] = (String)element;
      i++;
    }
    return elements;
  }
  
  // Reads the "id" parameter from the matched path template; new BigDecimal("42") gives 42, and a
  // non-numeric value throws NumberFormatException.
  private BigDecimal id(final HttpServletRequest request) {
    final PathTemplateMatch matched = this.pathTemplates.matchedTemplate(request);
    final MultiMap<String, String> params = matched.parameters();
    final BigDecimal id = new BigDecimal(params.get("id"));
    return id;
  }
}
