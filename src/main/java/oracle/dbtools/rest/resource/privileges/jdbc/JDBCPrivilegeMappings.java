/*
 * Loads privilege definitions and their URL pattern mappings from the ords_metadata privilege
 * views over an optional JDBC connection, and turns them into AuthorizationMappings. mappings()
 * reads every privilege, with nested cursors for its roles and patterns, while
 * authorizationConstraint() queries only the privileges whose pattern prefixes the request path
 * and resolves the request against those. Per-path results are wrapped as
 * CacheablePrivilegeConstraint, and a path with no privilege is recorded with the null constraint.
 * Without a connection the class yields an empty mapping set or a null constraint; a missing table
 * becomes ORDSMetadataNotFoundException, and other SQL errors go to JDBCServletResponseExceptions.
 */
package oracle.dbtools.rest.resource.privileges.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.EndUserAuthorizationConstraintImpl;
import oracle.dbtools.auth.privileges.NullPrivilegeConstraint;
import oracle.dbtools.auth.privileges.PrivilegeConstraintImpl;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.auth.AuthorizationMappings;
import oracle.dbtools.http.auth.CacheablePrivilegeConstraint;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.MatchedTarget;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.ORDSMetadataNotFoundException;

@Provides({JDBCPrivilegeMappings.class})
public class JDBCPrivilegeMappings implements HasAuthorizationMappings
{
  // Supplies the builders that collect pattern-to-constraint mappings.
  private final AuthorizationConstraints auth;
  // Optional and injected under the name ords, so it may be null; both public methods check for
  // null before querying.
  private final Connection             conn;
  // Parses pattern text from the metadata into RoutePattern values for the per-path lookup.
  private final RoutePatterns            patterns;
  private final Log                    log;

  // Returns one row per privilege, ordered by name; the cursor() columns come back as nested
  // result sets holding its role names and its patterns.
  private static final String PRIVILEGE_MAPPINGS_QUERY =
      "select p.name,\n"                                                                    +
      "p.label,\n"                                                                          +
      "p.description,\n"                                                                    +
      "cursor(select r.name from ords_metadata.user_ords_privilege_roles pr,\n"             +
      "                          ords_metadata.user_ords_roles r\n"                         +
      "                     where pr.privilege_id = p.id\n"                                 +
      "                           and pr.role_id = r.id) roles,\n"                          +
      "cursor(select pm.pattern from ords_metadata.user_ords_privilege_mappings pm\n"       +
      "                     where pm.privilege_id = p.id) patterns\n"                       +
      "from ords_metadata.user_ords_privileges p\n"                                         +
      "order by p.name";

  private static final String PRIVILEGES_FOR_PATH =
      "select\n"                                                                            +
      "p.name,\n"                                                                           +
      "p.label,\n"                                                                          +
      "p.description,\n"                                                                    +
      "pm.pattern,\n"                                                                       +
      "cursor(select r.name from ords_metadata.user_ords_privilege_roles pr,\n"             +
      "                          ords_metadata.user_ords_roles r\n"                         +
      "                     where pr.privilege_id = p.id\n"                                 +
      "                           and pr.role_id = r.id) roles\n"                           +
      "from ords_metadata.user_ords_privileges p,\n"                                        +
      "     ords_metadata.user_ords_privilege_mappings pm\n"                                +
      "where instr(?,trim(trailing '*' from pm.pattern)) = 1 and pm.privilege_id = p.id\n"   +
      "order by pm.pattern desc\n";

  // Database error code for a missing table or view, which is reported as absent metadata.
  private static final int     TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

  @Inject
  JDBCPrivilegeMappings(@Optional @Named("ords") Connection conn,
                      AuthorizationConstraints auth,
                      RoutePatterns patterns,
                      Log log)
  {
    this.conn = conn;
    this.auth=auth;
    this.patterns = patterns;
    this.log = log;
  }

  // Builds mappings for this request's path only, resolves the request against them and unwraps
  // the matched target; returns null without a connection or when the match result is null.
  @Override
  public AuthorizationConstraint authorizationConstraint(HttpServletRequest request)
  {
    if(conn != null)
    {
      AuthorizationMappings mappings = mappings(conn, request);
  
      return cacheable( mappings.authorizationConstraint(request));
    }
    return null;
  }

  // Without a connection an empty mapping set is built instead of null.
  public AuthorizationMappings mappings()
  {
    if(conn == null)
    {
      return auth.mappingsBuilder().build();
    }
    return mappings(conn);
  }

  // Takes the constraint out of the match result and passes null through.
  private AuthorizationConstraint cacheable(
    MatchedTarget<AuthorizationConstraint> authorizationConstraint)
  {
    if(null == authorizationConstraint)
    {
      return null;
    }
    else
    {
      return authorizationConstraint.target();
    }
  }
  
  private AuthorizationMappings mappings(Connection conn)
  {
    AuthorizationMappings.Builder mappings = auth.mappingsBuilder();
   
    try(PreparedStatement ps = conn.prepareStatement(PRIVILEGE_MAPPINGS_QUERY);
        ResultSet rs = ps.executeQuery())
    {
      while (rs.next())
      {
        String name = rs.getString("name");
        String label = rs.getString("label");
        String description = rs.getString("description");
        
        List<String> roles = new ArrayList<>();
        
        // Each nested cursor is closed before the next outer row is read.
        try(ResultSet rolesCursor = (ResultSet) rs.getObject("roles"))
        {
          while(rolesCursor.next())
          {
            String roleName = rolesCursor.getString("name");
            roles.add(roleName);
          }
        }
        
        List<String> patterns = new ArrayList<>();
        
        try(ResultSet patternsCursor = (ResultSet) rs.getObject("patterns"))
        {
          while(patternsCursor.next())
          {
            String pattern = patternsCursor.getString("pattern");
            patterns.add(pattern);
          }
        }
        
        AuthorizationConstraint privilegeConstraint = null;
        
        // When both label and description are present, an end-user constraint is built carrying
        // them as untranslated text; otherwise a plain privilege constraint is built. Both get an
        // empty challenge array.
        if(!NullOrEmpty.nullOrEmpty(label) && !NullOrEmpty.nullOrEmpty(description)) 
        {
          privilegeConstraint =
            new EndUserAuthorizationConstraintImpl(name, 
              roles,
              Translatables.notTranslatable(label),
              Translatables.notTranslatable(description), 
              new AuthenticationChallenge[0]);
          
        }
        else
        {
          privilegeConstraint =
            new PrivilegeConstraintImpl(name, roles,
              new AuthenticationChallenge[0]);
        }
        
        // One constraint instance is mapped under each of the privilege's patterns; a privilege
        // with no patterns adds no mapping.
        for(String pattern : patterns)
        {
          mappings.add(pattern, privilegeConstraint);
        }
      }
    }
    catch (SQLException e)
    {
      switch (SQLExceptions.getErrorCode(e))
      {
      case TABLE_OR_VIEW_DOES_NOT_EXIST:
          throw new ORDSMetadataNotFoundException(e);
      default:
          throw JDBCServletResponseExceptions.handle(e);
      }
    }
    
    return mappings.build();
  }

  private AuthorizationMappings mappings(Connection conn,
                                             HttpServletRequest request)
  {
    // TODO: need a MUCH more efficient query...

    // Note: the following only considers the path of the request
    // to perform an authorization check.

    UriRequest uri = UriRequest.uriRequest(request);
    // The query matches against the decoded path info, whereas the no-match entry below is keyed
    // on the raw path info.
    String path = uri.getPathInfo();

    AuthorizationMappings.Builder mappings = auth.mappingsBuilder();

    try (PreparedStatement ps = conn.prepareStatement(PRIVILEGES_FOR_PATH))
    {
      ps.setString(1, path);

      try (ResultSet rs = ps.executeQuery())
      {
        // Records whether any row matched, which decides whether the no-match entry is added.
        boolean privilegeDefined = false;

        while (rs.next())
        {
          String name = rs.getString("name");
          String label = rs.getString("label");
          String description = rs.getString("description");
          
          // Each row carries one matching pattern, so a privilege with several matching patterns
          // appears once per pattern.
          RoutePattern pattern =
            patterns.routePattern(rs.getString("pattern"));
          
          List<String> roles = new ArrayList<>();
          
          try(ResultSet rolesCursor = (ResultSet) rs.getObject("roles"))
          {
            while(rolesCursor.next())
            {
              String roleName = rolesCursor.getString("name");
              roles.add(roleName);
            }
          }
          
          AuthorizationConstraint privilegeConstraint = null;
          
          // Follows the same label and description rule as mappings(), but each constraint is
          // wrapped in CacheablePrivilegeConstraint together with its pattern.
          if(!NullOrEmpty.nullOrEmpty(label) && !NullOrEmpty.nullOrEmpty(description)) 
          {
            privilegeConstraint =
              new CacheablePrivilegeConstraint(pattern, 
                new EndUserAuthorizationConstraintImpl(name, 
                  roles,
                  Translatables.notTranslatable(label),
                  Translatables.notTranslatable(description), 
                  new AuthenticationChallenge[0]));
          }
          else
          {
            privilegeConstraint =
              new CacheablePrivilegeConstraint(pattern, 
                new PrivilegeConstraintImpl(name, roles,
                  new AuthenticationChallenge[0]));
          }
          
          privilegeDefined = true;
          
          mappings.add(pattern, privilegeConstraint);
        }
        
        if(!privilegeDefined)
        {
          // no privilege defined, mark this pattern as null to avoid requerying the database
          
          try
          {
            // The entry is keyed on the raw path info; if any exception occurs while building it,
            // the exception is logged at finest level and the mappings are built without this
            // entry.
            RoutePattern pattern = patterns.routePattern(uri.getRawPathInfo());
            AuthorizationConstraint privilegeConstraint =
              new CacheablePrivilegeConstraint(pattern, 
                NullPrivilegeConstraint.instance());
            mappings.add(pattern, privilegeConstraint);
          } catch (Exception e){
            // it is just an optimisation, so only log the failure
            log.finest(new CachingPrivilegeException(e));
          }
        }
      }
    } catch (SQLException e)
    {
      switch (SQLExceptions.getErrorCode(e))
      {
      case TABLE_OR_VIEW_DOES_NOT_EXIST:
        throw new ORDSMetadataNotFoundException(e);
      default:
        throw JDBCServletResponseExceptions.handle(e);
      }
    }

    return mappings.build();
  }
  
  
  // Carries the cause of a failed no-match entry so it can be logged; it is only passed to the log
  // and never thrown.
  private class CachingPrivilegeException extends Exception{
    public CachingPrivilegeException(Exception cause)
    {
      super("Issue caching Privilege", cause);
    }
  }
}
