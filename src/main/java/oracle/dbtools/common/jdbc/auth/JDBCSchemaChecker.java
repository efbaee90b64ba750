/*
 * Decides whether a database schema has the ords enabled flag, holds an administrator role or is a
 * prohibited user, and builds a role-based principal from those flags. check() resolves the role
 * name, opens a connection from the factory and runs one of two SQL scripts through
 * checkConnectionStatement. It reads the script's integer out parameters as flags and hands them
 * to one of two principal builders. The service console flag, fixed at construction, chooses both
 * the script and how many out parameters are registered and read. A connection that is not an
 * Oracle connection skips the SQL, and all its flags are false.
 */
package oracle.dbtools.common.jdbc.auth;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.util.Text;
import oracle.jdbc.OracleConnection;

public class JDBCSchemaChecker {
    private final String administratorRoleName;
    private final RoleBasedPrincipals principals;
    private final SchemaConnectionFactory schema;
    private final boolean isServiceConsoleEnabled;
    
    public final static String DEFAULT_CONTAINER_ROLE = "PDB_DBA";
    public final static String DEFAULT_NON_CONTAINER_ROLE = "DBA";
    
    /**
     * Leaves the service console check turned off, so only the first three out parameters are
     * used.
     */
    public JDBCSchemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName)  {
    	this(principals, schema, administratorRoleName, false);
    }
    public JDBCSchemaChecker(RoleBasedPrincipals principals, SchemaConnectionFactory schema, String administratorRoleName, boolean isServiceConsoleEnabled)  {
        this.principals = principals;
        this.schema = schema;
        this.administratorRoleName = administratorRoleName;
        this.isServiceConsoleEnabled = isServiceConsoleEnabled;
    }

    /**
     * The connection and the statement are closed by try-with-resources on every return path.
     */
    public SchemaStatus check() throws SQLException {
        ConnectionDescriptor descriptor = schema.connectionDescriptor();

        String administratorRoleName;
        // A configured role name wins; when it is null the descriptor's defaultDBARole() supplies
        // the role passed to the SQL.
        if (this.administratorRoleName !=null) {
            administratorRoleName = this.administratorRoleName;
        } else {
            administratorRoleName = descriptor.defaultDBARole();
        }

        try (Connection conn = schema.getConnection()) {
            // With no SQL run, the principal gets only "SQL Developer", and only when the schema
            // uses request credentials; otherwise it gets no roles.
            if (!OracleConnection.class.isAssignableFrom(conn.getClass())) {
                return new SchemaStatus(false, false, false, principal(schema, false, false));
            }

            boolean ordsEnabled;
            boolean dba;
            boolean prohibitedUser;
            boolean consoleMonitorRole;
            boolean consoleDeveloperRole;
            boolean consoleOperatorRole;
            boolean consoleAdminRole;
            // The statement comes back already executed, so the out parameters can be read at
            // once.
            try (CallableStatement stmt = checkConnectionStatement(conn, administratorRoleName, isServiceConsoleEnabled)) {

                // Each out parameter counts as true when greater than zero: 0 gives false, while 1
                // or 2 give true.
                ordsEnabled = stmt.getInt(2) > 0;
                dba = stmt.getInt(3) > 0;
                prohibitedUser = stmt.getInt(4) > 0;
                if(!isServiceConsoleEnabled) {
	                // A prohibited user always gets a null principal, whatever the other flags
	                // say.
	                RoleBasedPrincipal principal = prohibitedUser ? null : principal(schema, ordsEnabled, dba);
	
	                return new SchemaStatus(ordsEnabled, dba, prohibitedUser, principal);
                }
                // Parameters 5 to 8 are registered only in service console mode, which is why the
                // other path returns before reading them.
                consoleAdminRole = stmt.getInt(5) > 0;
                consoleOperatorRole = stmt.getInt(6) > 0;
                consoleMonitorRole = stmt.getInt(7) > 0;
                consoleDeveloperRole = stmt.getInt(8) > 0;
                RoleBasedPrincipal principal = prohibitedUser ? null : principal(schema, ordsEnabled, dba, consoleAdminRole, consoleOperatorRole, consoleMonitorRole, consoleDeveloperRole);

                return new SchemaStatus(ordsEnabled, dba, prohibitedUser, principal);
            }
        }
    }

    /**
     * Binds the role name at index 1, registers INTEGER out parameters 2 to 4 (plus 5 to 8 in
     * console mode) and executes. The caller reads the results and must close the statement.
     */
    protected CallableStatement checkConnectionStatement(Connection conn, String administratorRoleName, boolean isServiceConsoleEnabled) throws SQLException {
    	String sqlText = isServiceConsoleEnabled ? CHECK_CONN_SERVICE_CONSOLE_STMT : CHECK_CONN_STMT;
    	CallableStatement stmt = conn.prepareCall(sqlText);
        stmt.setString(1, administratorRoleName);
        stmt.registerOutParameter(2, Types.INTEGER);
        stmt.registerOutParameter(3, Types.INTEGER);
        stmt.registerOutParameter(4, Types.INTEGER);
        if(isServiceConsoleEnabled) {
            stmt.registerOutParameter(5, Types.INTEGER);
            stmt.registerOutParameter(6, Types.INTEGER);
            stmt.registerOutParameter(7, Types.INTEGER);
            stmt.registerOutParameter(8, Types.INTEGER);
	    }
        stmt.execute();
        return stmt;
    }

    /**
     * Example: with the flag set and the DBA role, the roles are "SQL Developer", "SODA Developer"
     * and "SQL Administrator". Without the flag, only request credentials earn "SQL Developer".
     */
    private RoleBasedPrincipal principal(SchemaConnectionFactory schema, boolean ordsEnabled, boolean hasDBARole) {
    	RoleBasedPrincipal.Builder principal = principals.builder(schema.id().schema());
        if (ordsEnabled) {
	        principal.add("SQL Developer");
	        principal.add("SODA Developer");
	        if(hasDBARole) {
	        	principal.add("SQL Administrator");
	        }
        } else if(schema.useRequestCredentials()) {
        	principal.add("SQL Developer");
        }
        RoleBasedPrincipal schemaPrincipal = principal.build();
        return schemaPrincipal;
    }

    /**
     * Console roles are added only when the ords enabled flag is set. The monitor and developer
     * flags both map to the single "Console Monitor" role.
     */
    private RoleBasedPrincipal principal(SchemaConnectionFactory schema, boolean ordsEnabled, boolean hasDBARole, boolean hasConsoleAdminRole, boolean hasConsoleOperatorRole, boolean hasConsoleMonitorRole, boolean hasConsoleDeveloperRole) {
    	RoleBasedPrincipal.Builder principal = principals.builder(schema.id().schema());
        if (ordsEnabled) {
	        principal.add("SQL Developer");
	        principal.add("SODA Developer");
	        if(hasDBARole) {
	        	principal.add("SQL Administrator");
	        }
	        if(hasConsoleAdminRole) {
	        	principal.add("Console Admin");
	        }
	        if(hasConsoleOperatorRole) {
	        	principal.add("Console Operator");
	        }
	        if(hasConsoleMonitorRole || hasConsoleDeveloperRole) {
	        	principal.add("Console Monitor");
	        }
        } else if(schema.useRequestCredentials()) {
        	principal.add("SQL Developer");
        }
        RoleBasedPrincipal schemaPrincipal = principal.build();
        return schemaPrincipal;
    }
    
    private static final String CHECK_CONN_STMT;
    private static final String CHECK_CONN_SERVICE_CONSOLE_STMT;

    static {
        CHECK_CONN_STMT = Text.load(JDBCSchemaChecker.class, "check_schema.sql");
        CHECK_CONN_SERVICE_CONSOLE_STMT = Text.load(JDBCSchemaChecker.class, "check_service_console_schema.sql");
    }
    
    /**
     * The constructor is package-private, so outside code only reads these final fields.
     */
    public static class SchemaStatus {
        public final boolean hasDBARole;
        public final boolean ordsEnabled;
        public final RoleBasedPrincipal principal;
        public final boolean prohibitedUser;

        SchemaStatus(boolean ordsEnabled, boolean hasDBARole, boolean prohibitedUser, RoleBasedPrincipal principal) {
            this.ordsEnabled = ordsEnabled;
            this.hasDBARole = hasDBARole;
            this.prohibitedUser = prohibitedUser;
            this.principal = principal;
        }
    }
}
