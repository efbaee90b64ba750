/*
 * Looks up a privilege by name in the ORDS metadata tables over an optional injected JDBC
 * connection and turns the matching row into an authorization constraint. privilege() runs one
 * query whose nested cursor column lists role names. It builds a Privilege annotation from the
 * name and roles and wraps it with no authentication challenges. With no usable connection, or no
 * matching row, it returns null.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.auth.privileges.AnnotationPrivilegeConstraint;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

@Provides
public class JDBCPrivilegeConstraints {
  
  private final Annotations annotations;
  
  private final Connection conn;
  
  /**
   * The single parameter is the privilege name; the roles column is a cursor subquery that reaches
   * role names through the privilege-role link table.
   */
  private static final String STMT="select p.name, cursor(select r.name from ords_metadata." +
    "user_ords_roles r, ords_metadata.user_ords_privilege_roles pr where pr.privilege_id =" +
    " p." +
    "id and r.id = pr.role_id) roles from ords_metadata.user_ords_privileges p where p.name" +
    " =" +
    " ?";

  @Inject 
  JDBCPrivilegeConstraints(@Optional @Named("ords") Connection conn, Annotations annotations) {
    // A missing or non-Oracle connection is stored as null, which makes privilege() return null
    // without querying.
    this.conn  = conn != null && ConnectionType.ORACLE.matches(conn)? conn : null;
    this.annotations = annotations;
  }
  
  @SuppressWarnings("resource")
  public AuthorizationConstraint privilege(String name) {
    if (conn == null) {
      return null;
    }
    try (PreparedStatement ps = conn.prepareStatement(STMT)) {
      ps.setString(1, name);
      try (ResultSet rs = ps.executeQuery()) {
        if (rs.next()) {
          final String privilegeName = rs.getString("name");
          final List<String> roles = new ArrayList<>();
          // The roles column arrives as a nested ResultSet, which this try closes. Null role names
          // are skipped, so rows A, null, B give roles [A, B].
          try(final ResultSet privilegeRoles = (ResultSet)rs.getObject("roles")) {
            if (privilegeRoles != null) {
              while (privilegeRoles.next()) {
                final String roleName = privilegeRoles.getString("name");
                if (roleName != null) {
                  roles.add(roleName);
                }	  
              }
            }
          }
          Privilege privilege = annotations.create(Privilege.class).property("name", privilegeName).property("roles", roles.toArray(new String[roles.size()])).build();
          return new AnnotationPrivilegeConstraint(privilege, new AuthenticationChallenge[0]);
        }
      }
    } catch (SQLException e) {
      // A syntax error becomes a null result only when the connection does not match the Oracle
      // type; every other SQL failure is converted by the handler and thrown.
      if ( e instanceof SQLSyntaxErrorException && !ConnectionType.ORACLE.matches(conn)) {
        return null;
      }
      throw JDBCServletResponseExceptions.handle(e);
    }
    return null;
  }
}
