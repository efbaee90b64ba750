/*
 * Imports Oracle database roles into a storage design model. extract lists role names as
 * DBObjects, from dba_roles for a DBA connection or otherwise from the roles granted to the user
 * and to its roles. generate takes each selected ROLE object and creates a role in the storage
 * design's role set. It fills in the role's authentication details (DBA only) and its system
 * privileges, then records the object as handled. postGenerateProcessing must run after generate,
 * because it links each handled role to the roles granted to it, and only grants whose role is
 * already in the role set are linked. Each query is prepared once per run and rebound for every
 * role.
 */
package oracle.dbtools.crest.imports.metadata.oracle.v9i;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.RoleOraclev9i;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Handler for the ROLE object type; dbaUser decides which data dictionary views every query reads.
 */
public class MOHRoleOraclev9i extends AbstractMOHandler {

	/**
	 * Used both to skip non-role objects in generate and as the type given to every DBObject built
	 * by extract.
	 */
	public static final String OBJECT_TYPE = "ROLE";
	private static final Logger LOGGER = new Logger(MOHRoleOraclev9i.class);	
	/**
	 * True selects the dba_* views, filtered by GRANTEE, and enables the authentication lookup;
	 * false falls back to user_role_privs, role_sys_privs and ROLE_ROLE_PRIVS, filtered by ROLE.
	 */
	protected boolean dbaUser = false;
	/**
	 * Shared between generate and setSystemPrivileges: prepared lazily by the latter on the first
	 * role, reused for the rest, and closed in generate's finally block.
	 */
	PreparedStatement systemPrivilegesStmt = null;
	
	public MOHRoleOraclev9i(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
		super(dbmeHandler);
		this.dbaUser = dbaUser;
	}
	
	@Override
	public String getType() {
		return OBJECT_TYPE;
	}
	
	@Override
	public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog) throws Exception {
		PreparedStatement statement = null;
		// Cleared at the start of every run so setSystemPrivileges prepares a fresh statement on
		// this run's connection instead of reusing a closed one.
		systemPrivilegesStmt = null;

         try {
                for (int i = 0; i < selectedObjects.size(); i++) {
                        DBObject dbo = (DBObject) selectedObjects.get(i);
                        // The type check ignores case, so "role" and "ROLE" both pass; all other
                        // objects are skipped without being counted or marked handled.
                        if (!OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {
                                continue;
                        }
	                    
	                    // When no storage design is found, only an error is logged, but the object
	                    // is still counted as imported and marked handled below.
	                    StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
	                    if( storageDesign != null ){    	
	                    	RoleOraclev9i role = storageDesign.getRoleSet().createRole();
		                    String name = dbo.getName();
		                    role.setName(name);
		                    // Seeded roles are still created and stamped, but flagged as null
		                    // instances so they are kept apart from user-defined roles.
		                    if( storageDesign.isSeededRole( name ) ) {
		                    	role.setIsNullInstance(true);
		                    	role.setStorableNullInstance(true);
		                    }
		                    
		                    // authentication details are only readable from the dba views
		                    if( dbaUser) {
		                            ResultSet rs = null;
		                            try{
		                                    // Prepared only on the first role that reaches here;
		                                    // later roles just rebind the role name at parameter
		                                    // 1.
		                                    if(statement == null) {
		                                            StringBuffer buffer = new StringBuffer();
		                                            buffer.append("SELECT").append(' ');
		    	                                	// Both branches yield a column labelled
		    	                                	// AUTHENTICATION_TYPE. For a non-12c design the text
		    	                                	// becomes "SELECT PASSWORD_REQUIRED AS
		    	                                	// AUTHENTICATION_TYPE,SCHEMA,PACKAGE FROM dba_roles
		    	                                	// a,dba_application_roles b WHERE a.ROLE=? AND
		    	                                	// a.ROLE=b.ROLE (+)". The (+) outer join keeps roles
		    	                                	// with no application-role row, whose SCHEMA and
		    	                                	// PACKAGE then come back null.
		    	                                	if (!(storageDesign instanceof StorageDesignOraclev12c)) {
		                                            	buffer.append("PASSWORD_REQUIRED").append(' ').append("AS").append(' ');
		    	                                	}                                            
		                                            buffer.append("AUTHENTICATION_TYPE").append(',');
		                                            buffer.append("SCHEMA").append(',');
		                                            buffer.append("PACKAGE").append(' ');
		                                            buffer.append("FROM").append(' ');
		                                            buffer.append("dba_roles").append(' ').append("a").append(',');
		                                            buffer.append("dba_application_roles").append(' ').append("b").append(' ');
		                                            buffer.append("WHERE").append(' ');
		                                            buffer.append("a.").append("ROLE").append('=').append('?').append(' ');
		                                            buffer.append("AND").append(' ');
		                                            buffer.append("a.").append("ROLE").append('=').append("b.").append("ROLE").append(' ').append("(+)");
		                                            statement = sqlConnection.prepareStatement(buffer.toString());
		                                    }
		                                    statement.setString(1, name);
		                                    rs = statement.executeQuery();
		                                    if (rs != null) {
		                                            // Only the first row is read; if no row matches, the
		                                            // role keeps its default authentication settings.
		                                            if (rs.next()) {
		                                                    String identification = rs.getString("AUTHENTICATION_TYPE");
		                                                    String role_schema = rs.getString("SCHEMA");
		                                                    String role_package = rs.getString("PACKAGE");
		                                                    
		                                                    
		                                                    // The mapping is PASSWORD to auth type 0, EXTERNAL
		                                                    // to 1, GLOBAL to 2, and APPLICATION or YES (the
		                                                    // value PASSWORD_REQUIRED can return) to a package
		                                                    // or type 0. Any other value, null included, leaves
		                                                    // the identified flag and auth type untouched.
		                                                    if("PASSWORD".equalsIgnoreCase(identification)){
		                                                            role.setIdentified("YES");
		                                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[0]);
		                                                    }else if("EXTERNAL".equalsIgnoreCase(identification)){
		                                                            role.setIdentified("YES");
		                                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[1]);    
		                                                    }else if("GLOBAL".equalsIgnoreCase(identification)){
		                                                            role.setIdentified("YES");
		                                                            role.setAuthType(RoleOraclev9i.getAuthTypes()[2]);      
		                                                    }else if("APPLICATION".equalsIgnoreCase(identification) || "YES".equalsIgnoreCase(identification)){
		                                                            role.setIdentified("YES");
		                                                            // Package authentication needs both schema and
		                                                            // package to be non-empty; for example, schema "HR"
		                                                            // with a null package falls back to auth type 0.
		                                                            if(role_schema == null || "".equalsIgnoreCase(role_schema) || role_package == null || "".equalsIgnoreCase(role_package)){
		                                                                    role.setAuthType(RoleOraclev9i.getAuthTypes()[0]);
		                                                            }else{
	        	                                                            role.setAuthType("USING PACKAGE");
		                                                            	role.setSchema(role_schema);
		                                                            	role.setPack(role_package);
		                                                            }
		                                                    }                                                
		                                            }
		                                            rs.close();
		                                    }
		                            } catch (SQLException se) {
		                            	// Failures are logged and not rethrown, so the role is
		                            	// still stored, only without authentication details. A
		                            	// missing-table error (ORA-00942) gets a message naming
		                            	// the views the user cannot read.
		                            	if( se.getMessage().startsWith("ORA-00942")) {
		                            		LOGGER.error("MOHRoleOraclev9i.generate(): current connection user has no SELECT privilege on dba_roles dba_application_roles");
		                            	} else {
		                            		LOGGER.error("MOHRoleOraclev9i.generate():", se);    
		                            	}
		                            } catch (Exception e) {
		                                    LOGGER.error("MOHRoleOraclev9i.generate():", e);    
		                            } finally{
		                                    Closeables.close(rs);
		                            }            
		                    }
	
	                        // Runs for every role whether or not dbaUser is set; only the view
	                        // queried differs.
	                        setSystemPrivileges(role, sqlConnection);
	                        
	                        // Stamping ties the new model role to the DBObject it was read from.
	                        stampModelObject(role, dbo);
	                    } else {
	                    	LOGGER.error("Unable to find Storage Design");
	                    }
	                    importLog.incrementImportedStatements();
	                    // postGenerateProcessing walks the handled objects, so a role that is not
	                    // added here never has its granted roles linked.
	                    addToHandledObjects(dbo);
	            }
         } finally {
        	 // Closes the statement prepared by setSystemPrivileges as well as the local one, even
        	 // when the loop throws.
        	 Closeables.close(new PreparedStatement[] {
        			 systemPrivilegesStmt,
                     statement
        	 });
         }

	}
	
	
	
	/**
	 * Loads the role's system privileges into the model, one privilege per row, splitting them by
	 * admin option. SQL errors are logged rather than thrown, which leaves the role with whatever
	 * privileges were read before the failure.
	 */
	private void setSystemPrivileges( RoleOracle role, Connection sqlConnection ) throws Exception {
        ResultSet rs = null;
        try{                
                if(systemPrivilegesStmt == null) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("SELECT").append(' ');
                        buffer.append("PRIVILEGE").append(',');
                        buffer.append("ADMIN_OPTION").append(' ');
                        buffer.append("FROM").append(' ');
                        // With dbaUser the text is "SELECT PRIVILEGE,ADMIN_OPTION FROM
                        // dba_sys_privs WHERE GRANTEE=?", otherwise "... FROM role_sys_privs WHERE
                        // ROLE=?".
                        buffer.append(dbaUser?"dba_sys_privs":"role_sys_privs").append(' ');
                        buffer.append("WHERE").append(' ');
                        buffer.append(dbaUser?"GRANTEE":"ROLE").append('=').append('?');
                        systemPrivilegesStmt = sqlConnection.prepareStatement(buffer.toString());
                }
                systemPrivilegesStmt.setString(1, role.getName());
                rs = systemPrivilegesStmt.executeQuery();
                if (rs != null) {
                        while (rs.next()) {
                                String privilege = rs.getString("PRIVILEGE");
                                String adminOption = rs.getString("ADMIN_OPTION");
                                
                                // Only an ADMIN_OPTION of YES, in any case, puts the privilege in
                                // the with-admin list; NO or null puts it in the plain list.
                                if( "YES".equalsIgnoreCase(adminOption)) {
                                        role.setPrivilegesWithAdminOption(privilege);
                                } else {
                                        role.setPrivileges(privilege);
                                }         
                        }
                        rs.close();
                }
        } catch (SQLException se) {
        	if( se.getMessage().startsWith("ORA-00942")) {
        		LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges(): current connection user has no SELECT privilege on "+(dbaUser?"dba_sys_privs":"role_sys_privs"));
        	} else {
        		LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges():", se);    
        	}
        } catch (Exception e) {
                LOGGER.error("MOHRoleOraclev9i.setSystemPrivileges():", e);   
        } finally{
                Closeables.close(rs);
        }
	}
	
	@Override
	public List extract(Connection sqlConnection, List schemas) throws Exception {
        List list = new ArrayList();
        Statement statement = sqlConnection.createStatement();
        ResultSet rs = null;
        
        try{
        	StringBuffer buffer = new StringBuffer();
        	buffer.append("SELECT").append(' ');
        	if (dbaUser) {
        		// A null filter condition means no WHERE clause, so every role in dba_roles is
        		// listed.
        		String filterCondition = getFilterConditionOracle("ROLE");
        		buffer.append("ROLE").append(' ');
        		buffer.append("FROM").append(' ');
        		buffer.append("dba_roles").append(' ');
        		if (filterCondition != null) {
        			buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
        		}
        	} else {
        		// The same filter, built on GRANTED_ROLE, is applied to both halves of the UNION.
        		// UNION drops a role that is granted both to the user and through another role,
        		// and the final ORDER BY ROLE sorts the combined result by the alias.
        		String filterCondition = getFilterConditionOracle("GRANTED_ROLE");
        		buffer.append("GRANTED_ROLE").append(' ').append("AS").append(' ').append("ROLE").append(' ');
        		buffer.append("FROM").append(' ');
        		buffer.append("user_role_privs").append(' ');
        		if (filterCondition != null) {
        			buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
        		}
        		buffer.append("UNION").append(' ');
        		buffer.append("SELECT").append(' ');
        		buffer.append("GRANTED_ROLE").append(' ').append("AS").append(' ').append("ROLE").append(' ');
        		buffer.append("FROM").append(' ');
        		buffer.append("ROLE_ROLE_PRIVS").append(' ');
        		if (filterCondition != null) {
        			buffer.append("WHERE").append(' ').append(filterCondition).append(' ');
        		}
        	}
        	buffer.append("ORDER BY").append(' ');
        	buffer.append("ROLE");
        	
        	rs = statement.executeQuery(buffer.toString());
        	if (rs != null) {
        		while (rs.next()) {
        			String roleName = rs.getString("ROLE");
                    // Every role starts selected or not according to the handler's global
                    // all-selected flag.
                    DBObject dboUser = new DBObject(AbstractDBMExtractionHandler.isAllSelected(), roleName, OBJECT_TYPE);
                    list.add(dboUser);
        		}
        		rs.close();
        	}
        } catch (SQLException se) {
        	if( se.getMessage().startsWith("ORA-00942")) {
        		LOGGER.error("MOHRoleOraclev9i.extract(): current connection user has no SELECT privilege on dba_roles");
        	} else {		
        		LOGGER.error("MOHRoleOraclev9i.extract():", se); 
        	}
        	// On failure the partial list is returned right away; the finally block still closes
        	// the result set and the statement.
        	return list;
        } catch(Exception e){
        	LOGGER.error("MOHRoleOraclev9i.extract():", e);
        	return list;
        } finally{
        	Closeables.close(new AutoCloseable[] {
        			rs,
        			statement
        	});
        }
        return list;
	}
	
	
	/**
	 * Get Roles
	 */
	
	@Override
    public void postGenerateProcessing(Connection sqlConnection) {
            try{
                    StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
                    if( storageDesign != null ){    
                            PreparedStatement getRoleRolePrivsStatement = null;
	                        try{
	                                // handledObjects holds the objects generate added, including
	                                // ones for which no role was created because the storage
	                                // design was missing.
	                                for (DBObject dbObj : handledObjects) {
	                                        if( dbObj != null ) {
	                                                RoleSetOracle roleSet = storageDesign.getRoleSet();
	                                            // The role is looked up by name in the role set that
	                                            // generate filled.
	                                            RoleOraclev9i role = (RoleOraclev9i) roleSet.getByName( dbObj.getName() );
	                                            
	                                            
	                                              // roles granted to this role
	                                              if(getRoleRolePrivsStatement == null) {
	                                                      try{
	                                                              StringBuffer buffer = new StringBuffer();
	                                                              buffer.append("SELECT");
	                                                              buffer.append(' ').append("GRANTED_ROLE");
	                                                              buffer.append(',').append("ADMIN_OPTION");
	                                                              buffer.append(' ').append("FROM").append(' ');
	                                                              // With dbaUser the text is "SELECT
	                                                              // GRANTED_ROLE,ADMIN_OPTION FROM dba_role_privs
	                                                              // WHERE GRANTEE=?", otherwise it reads
	                                                              // ROLE_ROLE_PRIVS filtered by ROLE.
	                                                              buffer.append(dbaUser?"dba_role_privs":"ROLE_ROLE_PRIVS").append(' ');
	                                                              buffer.append("WHERE").append(' ');
	                                                              buffer.append(dbaUser?"GRANTEE":"ROLE").append('=').append('?');
	                                                              getRoleRolePrivsStatement = sqlConnection.prepareStatement(buffer.toString());
	                                                      }catch (SQLException se) {
	                                                      	if( se.getMessage().startsWith("ORA-00942")) {
	                                                      		LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing(): current connection user has no SELECT privilege on "+(dbaUser?"dba_role_privs":"ROLE_ROLE_PRIVS"));
	                                                      	} else {
	                                                      		LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", se);    
	                                                      	}
	                                                      }catch (Exception e){
	                                                              LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", e);    
	                                                      }                                          
	                                              }              
	                                  
	                                              getRoleRolePrivsStatement.setString(1, dbObj.getName());
	                                              try(ResultSet rs = getRoleRolePrivsStatement.executeQuery()){
		                                              if (rs != null) {
	                                                      while (rs.next()) {
	                                                              String granted_role = rs.getString("GRANTED_ROLE");
	                                                              String adminOption = rs.getString("ADMIN_OPTION");
	                                                              
	                                                              // Null or empty names are skipped, and so are
	                                                              // granted roles missing from the role set. For
	                                                              // example, a grant of a role that was not selected
	                                                              // for import adds no link.
	                                                              if(granted_role != null && !"".equalsIgnoreCase(granted_role)){
	                                                                      RoleOraclev9i subRole = (RoleOraclev9i) roleSet.getByName(granted_role);
	                                                                      if( subRole != null ) {
	                                                                              // As with system privileges, only an ADMIN_OPTION of
	                                                                              // YES, in any case, records the link in the
	                                                                              // with-admin list.
	                                                                              if( "YES".equalsIgnoreCase(adminOption)) {
	                                                                                      role.setRolesWithAdminOption(subRole.getObjectID());
	                                                                              } else {
	                                                                                      role.setRoles(subRole.getObjectID());
	                                                                              }
	                                                                      }
	                                                              }
	                                                      }
	                                                      rs.close();
	                                              }
	                                              }
	                                      }
	                              }
	                    } finally {
	                            // Closed once after all handled roles are processed, whether the
	                            // loop finished or threw.
	                            Closeables.close(getRoleRolePrivsStatement);
	                    }
	            }
	            }catch (Exception e){
	            	// Catches anything from the loop, including a failed query, so post-processing
	            	// never stops the import.
	            	LOGGER.error("MOHRoleOraclev9i.postGenerateProcessing():", e);    
	            }   
    }
	
	
}
