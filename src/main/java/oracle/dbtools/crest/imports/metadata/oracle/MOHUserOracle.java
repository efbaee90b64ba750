/*
 * Imports Oracle users into the storage design and records their privileges, roles, quotas and the
 * object and column grants made to them or to roles. The extract method lists user names from the
 * dictionary and fills allUserNames. The generate method makes sure each selected object's owner
 * has a UserOracle, and fills in details for objects of type USER by calling setProperties,
 * setSystemPrivileges, setRoles and setQuotas. Then postGenerateProcessing links users to
 * relational schema objects and reads grants for every handler's selected objects, calling
 * processObjectPrivileges and processColumnPrivileges. The dbaUser flag switches every query
 * between the dba_* views and the user_* or all_* views. Prepared statements are cached in fields
 * and reused across users, so calls must follow the order extract, generate,
 * postGenerateProcessing for grantees to be classed correctly.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.AbstractMOHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FunctionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PackageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.QuotaItemOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.util.TimeLog;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.common.util.Closeables;

/**
 * Registers under the USER type. One instance holds per-import state: the cached statements and
 * the set of known user names, which are shared between extract, generate and
 * postGenerateProcessing.
 */
public class MOHUserOracle extends AbstractMOHandler {

    public static final String OBJECT_TYPE = "USER";

    private static final Logger LOGGER = new Logger(MOHUserOracle.class);

    /**
     * When true, queries read dba_users, dba_sys_privs, dba_role_privs, dba_tab_privs,
     * dba_col_privs and dba_ts_quotas, filtered by user. When false, they read the current user's
     * views or the all_* views, and PASSWORD and PROFILE are selected as NULL.
     */
    protected boolean dbaUser;

    /**
     * Prepared on first use by setObjectPrivileges and reused for each object.
     * postGenerateProcessing sets it to null before its own work starts.
     */
    PreparedStatement objectPrivilegesStmt = null;

    /**
     * Prepared on first use by setColumnPrivileges and reused for each table. It is reset together
     * with objectPrivilegesStmt.
     */
    PreparedStatement columnPrivilegesStmt = null;

    /**
     * Built lazily by setSystemPrivileges, then bound to each user name in turn. generate sets it
     * to null on entry and closes it in its finally block, so every generate call prepares it
     * again on that call's connection.
     */
    PreparedStatement systemPrivilegesStmt = null;

    /**
     * Built lazily by setRoles. It follows the same life cycle inside generate as
     * systemPrivilegesStmt.
     */
    PreparedStatement rolesStmt = null;

    /**
     * Built lazily by setQuotas. Its WHERE clause is fixed when it is first built, including the
     * 11g DROPPED filter and the DBA user filter, and stays that way until generate closes it.
     */
    PreparedStatement quotasStmt = null;

    /**
     * Every user name returned by extract. The grant readers use it to decide whether a grantee is
     * a user or a role: PUBLIC or a member means user, anything else means role. Membership is
     * case-sensitive String equality. postGenerateProcessing clears it after grants are processed,
     * so a later run needs extract again, or every non-PUBLIC grantee is treated as a role.
     */
    Set<String> allUserNames = new TreeSet<String>();


    /**
     * Uses the non-DBA views: user_users, user_sys_privs, user_role_privs, user_ts_quotas, and
     * all_* for grants.
     */
    public MOHUserOracle(AbstractDBMExtractionHandler p_dbmeHandler) {
        super(p_dbmeHandler);
        dbaUser = false;
    }

    /**
     * Pass true only when the connection can read the dba_* dictionary views. Otherwise each query
     * logs the missing-access error and the related data is left unset.
     */
    public MOHUserOracle(AbstractDBMExtractionHandler p_dbmeHandler, boolean p_dbaUser) {
        super(p_dbmeHandler);
        dbaUser = p_dbaUser;
    }

    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    @Override
    public void generate(Connection sqlConnection, List selectedObjects, ImportLogger importLog)
            throws Exception {
        // Cleared after the first ORA-00942 on the user query, so the remaining USER objects skip
        // the query. They are still created, stamped, counted and marked handled.
        boolean dba_users_ok = true;
        PreparedStatement statement = null;
        // The helper statements are prepared against sqlConnection. Clearing them here makes
        // setSystemPrivileges, setRoles and setQuotas prepare new statements for this call's
        // connection.
        systemPrivilegesStmt = null;
        rolesStmt = null;
        quotasStmt = null;
        // Caches owner name to UserOracle within this call, so an owner with many selected objects
        // is looked up in the user set only once. It is cleared in the finally block.
        Map map = new TreeMap();
        try {
            for (int i = 0; i < selectedObjects.size(); i++) {
                DBObject dbo = (DBObject) selectedObjects.get(i);
                String userName = dbo.getSchema();
                StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();

                // Runs for every selected object whatever its type, so each owning schema gets a
                // user in the model. A null or empty schema is skipped.
                if (userName != null && !"".equals(userName)) {
                    UserOracle user = (UserOracle) map.get(userName);
                    if (user == null) {
                        if (storageDesign != null) {
                            user =
                                    (UserOracle) storageDesign.getUserSet().getByName(
                                            userName);
                            if (user == null) {
                                user = storageDesign.getUserSet().createUser();
                                user.setName(userName);
                                // Owner users are stamped only when created here. Users that
                                // already exist in the user set keep their existing stamp.
                                stampModelObject(user, "", userName);
                            }
                        }
                        if (user != null)
                            map.put(userName, user);
                    }

                    // Oracle stores unquoted identifiers in upper case, so a name that changes
                    // under toUpperCase must have been quoted. For example, Sales differs from
                    // SALES, so the user is flagged. A name like HR is left unflagged.
                    if (user != null && !userName.equals(userName.toUpperCase())) {
                        user.setNameHasQuotes(true);
                    }
                }

                if (OBJECT_TYPE.equalsIgnoreCase(dbo.getType())) {

                    // For a USER object the user itself is the object name. The schema field used
                    // above is not the user here.
                    userName = dbo.getName();

                    if (storageDesign != null) {
                        UserOracle user =
                                (UserOracle) storageDesign.getUserSet().getByName(
                                        userName);
                        if (user == null) {
                            user = storageDesign.getUserSet().createUser();
                            user.setName(userName);
                        }
                        // Unlike the owner path above, this stamps the user every time, whether it
                        // was found or created.
                        stampModelObject(user, "", userName);

                        if (dba_users_ok) {
                            ResultSet rs = null;
                            try {
                                // Prepared once per generate call and rebound for each user. With
                                // dbaUser false the text is SELECT NULL AS
                                // PASSWORD,DEFAULT_TABLESPACE,TEMPORARY_TABLESPACE,NULL AS
                                // PROFILE,EXTERNAL_NAME FROM user_users WHERE USERNAME=?, so only
                                // the connected user's own row can match.
                                if (statement == null) {
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.append("SELECT").append(' ');
                                    buffer.append(dbaUser ? "PASSWORD" : "NULL")
                                            .append(' ').append("AS").append(' ')
                                            .append("PASSWORD").append(',');
                                    buffer.append("DEFAULT_TABLESPACE").append(',');
                                    buffer.append("TEMPORARY_TABLESPACE").append(',');
                                    buffer.append(dbaUser ? "PROFILE" : "NULL")
                                            .append(' ').append("AS").append(' ')
                                            .append("PROFILE").append(',');
                                    buffer.append("EXTERNAL_NAME").append(' ');
                                    buffer.append("FROM").append(' ');
                                    buffer.append(dbaUser ? "dba_users" : "user_users")
                                            .append(' ');
                                    buffer.append("WHERE").append(' ');
                                    buffer.append("USERNAME").append('=').append('?');
                                    statement =
                                            sqlConnection.prepareStatement(buffer
                                                    .toString());
                                }
                                statement.setString(1, userName);
                                rs = statement.executeQuery();
                                if (rs != null) {
                                    // Only the first row is read. When no row matches, none of the
                                    // four loaders run, but the object is still counted and marked
                                    // handled below. setProperties must run first, because it
                                    // works on the open result set. Each later loader catches its
                                    // own errors, so a failure in one does not stop the others.
                                    if (rs.next()) {
                                        setProperties(user, storageDesign, rs);
                                        setSystemPrivileges(user, sqlConnection);
                                        setRoles(user, sqlConnection);
                                        setQuotas(user, sqlConnection);
                                    }
                                    rs.close();
                                }
                            }
                            catch (SQLException se) {
                                // ORA-00942 means the view is missing or not visible to the
                                // connection. It is treated as lack of SELECT access and stops
                                // further user queries. Any other SQL error is logged, and the
                                // loop goes on with the next user.
                                if (se.getMessage().startsWith("ORA-00942")) {
                                    dba_users_ok = false;
                                    LOGGER
                                            .error(
                                                    "MOHUserOracle.generate(): current connection user has no SELECT privilege on "
                                                            + (dbaUser ? "dba_users"
                                                                    : "user_users"));
                                }
                                else {
                                    LOGGER.error("MOHUserOracle.generate():", se);
                                }
                            }
                            catch (Exception e) {
                                LOGGER.error("MOHUserOracle.generate():", e);
                            }
                            finally {
                                Closeables.close(rs);
                            }
                        }
                    }
                    else {
                        LOGGER.error("Unable to find Storage Design");
                    }
                    // Runs even when the storage design is missing or the query failed, so the
                    // imported count equals the number of USER objects selected.
                    importLog.incrementImportedStatements();
                    addToHandledObjects(dbo);
                }
            }
        }
        finally {
            // Closes and clears the three helper statements so the next generate call prepares
            // them again. The user query statement is local and needs only closing.
            if (rolesStmt != null) {
                rolesStmt.close();
                rolesStmt = null;
            }
            if (quotasStmt != null) {
                quotasStmt.close();
                quotasStmt = null;
            }
            if (systemPrivilegesStmt != null) {
                systemPrivilegesStmt.close();
                systemPrivilegesStmt = null;
            }
            if (statement != null) {
                statement.close();
            }
            // The owner cache holds model references only for this call.
            map.clear();
        }
    }

    /**
     * Reads the current row of the user query. A column that is null leaves the matching user
     * property as it was. The result set must already be positioned on a row.
     */
    private void setProperties(UserOracle user, StorageDesignOracle storageDesign,
            ResultSet resultSet) throws Exception {
        String password = resultSet.getString("PASSWORD");
        String defaultTS = resultSet.getString("DEFAULT_TABLESPACE");
        String tempTS = resultSet.getString("TEMPORARY_TABLESPACE");
        String profile = resultSet.getString("PROFILE");
        String externalName = resultSet.getString("EXTERNAL_NAME");

        // The PASSWORD column holds EXTERNAL or GLOBAL for users authenticated outside the
        // database. Any other value, or the NULL selected in non-DBA mode, leaves the auth type
        // unchanged. Surrounding spaces and case are ignored.
        if (password != null) {
            if ("EXTERNAL".equalsIgnoreCase(password
                    .trim())) {
                user.setAuthType("EXTERNALLY");
            }
            else if ("GLOBAL".equalsIgnoreCase(password
                    .trim())) {
                user.setAuthType("GLOBALLY");
            }
        }

        // Tablespaces are matched by name against those already in the storage design. A name not
        // found there leaves the default tablespace unset; no tablespace is created.
        if (defaultTS != null && !"".equalsIgnoreCase(defaultTS)) {
            TableSpaceOracle defTableSpace =
                    (TableSpaceOracle) storageDesign.getTableSpaceSet().getByName(
                            defaultTS);
            if (defTableSpace != null) {
                user.setDefTableSpace(defTableSpace);
            }
        }

        // Temporary tablespaces come from their own set. As above, an unknown name is skipped
        // rather than created.
        if (tempTS != null && !"".equalsIgnoreCase(tempTS)) {
            TemporaryTablespaceOracle tempTableSpace =
                    (TemporaryTablespaceOracle) storageDesign
                            .getTemporaryTablespaceSet().getByName(tempTS);
            if (tempTableSpace != null) {
                user.setTempTableSpace(tempTableSpace);
            }
        }

        if (profile != null) {
            user.setProfile(profile);
        }

        if (externalName != null) {
            user.setExternalName(externalName);
        }

    }

    /**
     * Adds the roles granted to the user. Only roles already in the design's role set are linked;
     * unknown role names are skipped, unlike grantees in the grant readers, which create missing
     * roles. Does nothing without a storage design.
     */
    private void setRoles(UserOracle user, Connection sqlConnection) throws Exception {
        StorageDesignOracle storageDesign = (StorageDesignOracle) getStorageDesign();
        if (storageDesign != null) {
            ResultSet rs = null;
            try {
                // dbaUser true gives SELECT GRANTED_ROLE,ADMIN_OPTION,DEFAULT_ROLE FROM
                // dba_role_privs WHERE GRANTEE=?. The non-DBA view filters on USERNAME instead.
                if (rolesStmt == null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT");
                    buffer.append(' ').append("GRANTED_ROLE");
                    buffer.append(',').append("ADMIN_OPTION");
                    buffer.append(',').append("DEFAULT_ROLE");
                    buffer.append(' ').append("FROM").append(' ');
                    buffer.append(dbaUser ? "dba_role_privs" : "user_role_privs").append(
                            ' ');
                    buffer.append("WHERE").append(' ');
                    buffer.append(dbaUser ? "GRANTEE" : "USERNAME").append('=').append(
                            '?');
                    rolesStmt = sqlConnection.prepareStatement(buffer.toString());
                }
                rolesStmt.setString(1, user.getName());
                rs = rolesStmt.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        String grantedRoleName = rs.getString("GRANTED_ROLE");
                        String adminOption = rs.getString("ADMIN_OPTION");

                        if (grantedRoleName != null && !"".equalsIgnoreCase(grantedRoleName)) {
                            RoleOracle role =
                                    (RoleOracle) storageDesign.getRoleSet().getByName(
                                            grantedRoleName);
                            if (role != null) {
                                // ADMIN_OPTION YES puts the role's object ID in the with-admin
                                // list. Any other value, including null, goes to the plain role
                                // list, so each role lands in exactly one list.
                                if ("YES".equalsIgnoreCase(adminOption)) {
                                    user.setRolesWithAdminOption(role.getObjectID());
                                }
                                else {
                                    user.setRoles(role.getObjectID());
                                }
                            }
                        }
                    }
                    rs.close();
                }
            }
            catch (SQLException se) {
                // Missing-access errors get a message naming the view. The method returns normally
                // either way, so generate continues with quotas.
                if (se.getMessage().startsWith("ORA-00942")) {
                    LOGGER
                            .error("MOHUserOracle.setRoles(): current connection user has no SELECT privilege on "
                                    + (dbaUser ? "dba_role_privs" : "user_role_privs"));
                }
                else {
                    LOGGER.error("MOHUserOracle.setRoles():", se);
                }
            }
            catch (Exception e) {
                LOGGER.error("MOHUserOracle.setRoles():", e);
            }
            finally {
                Closeables.close(rs);
            }
        }
    }

    /**
     * Adds each system privilege granted directly to the user. The WHERE column is GRANTEE for
     * dba_sys_privs and USERNAME for user_sys_privs.
     */
    private void setSystemPrivileges(UserOracle user, Connection sqlConnection)
            throws Exception {
        ResultSet rs = null;
        try {
            if (systemPrivilegesStmt == null) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ');
                buffer.append("PRIVILEGE").append(',');
                buffer.append("ADMIN_OPTION").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append(dbaUser ? "dba_sys_privs" : "user_sys_privs").append(' ');
                buffer.append("WHERE").append(' ');
                buffer.append(dbaUser ? "GRANTEE" : "USERNAME").append('=').append('?');
                systemPrivilegesStmt =
                        sqlConnection.prepareStatement(buffer.toString());
            }
            systemPrivilegesStmt.setString(1, user.getName());
            rs = systemPrivilegesStmt.executeQuery();
            if (rs != null) {
                while (rs.next()) {
                    String privilege = rs.getString("PRIVILEGE");
                    String adminOption = rs.getString("ADMIN_OPTION");

                    // A privilege goes to the with-admin list only when ADMIN_OPTION is YES, in
                    // any case. Otherwise it goes to the plain list.
                    if ("YES".equalsIgnoreCase(adminOption)) {
                        user.setPrivilegesWithAdminOption(privilege);
                    }
                    else {
                        user.setPrivileges(privilege);
                    }
                }
                rs.close();
            }
        } catch (SQLException se) {
            if (se.getMessage().startsWith("ORA-00942")) {
                LOGGER.error("MOHUserOracle.setSystemPrivileges(): current connection user has no SELECT privilege on "
                        + (dbaUser ? "dba_sys_privs" : "user_sys_privs"));
            } else {
                LOGGER.error("MOHUserOracle.setSystemPrivileges():", se);
            }
        } catch (Exception e) {
            LOGGER.error("MOHUserOracle.setSystemPrivileges():", e);
        } finally {
            Closeables.close(rs);
        }
    }

    /**
     * Reads object grants for a batch of DBObjects with one query per schema, not one per object.
     * Each row is mapped back to its DBObject through nmap and passed to setPrivilege. The dbaUser
     * parameter picks the view for this call only and does not change the field.
     */
    public void processObjectPrivileges(Connection con, List selectedObjects,
            boolean dbaUser) {

        Map<String, List<String>> tmap = new HashMap<String, List<String>>();
        List<String> schList = new ArrayList<String>();
        PreparedStatement statement = null;
        Map nmap = new HashMap();
        for (int i = 0; i < selectedObjects.size(); i++) {
            DBObject dbo = (DBObject) selectedObjects.get(i);
            String objectType = dbo.getType();
            String schema = dbo.getSchema();
            // Oracle directories belong to SYS whatever schema the DBObject reports. Keying and
            // querying them under SYS lets the grant rows, whose owner is SYS, find the object
            // again.
            if ("DIRECTORY".equals(objectType))
                schema = "SYS";
            String name = dbo.getName();
            // The key is schema.name, e.g. SYS.DATA_DIR or HR.EMP. It must be built the same way
            // as the lookup key in the result loop below.
            nmap.put(schema + "." + name, dbo);
            List<String> list = tmap.get(schema);
            if (list == null) {
                list = new ArrayList<String>();
                tmap.put(schema, list);
            }
            list.add(name);
            // Keeps schemas in first-seen order with no repeats. tmap holds each schema's names in
            // selection order, which is also the order they are bound below.
            if (!schList.contains(schema))
                schList.add(schema);
        }
        ResultSet rs = null;
        for (String schema : schList) {
            List<String> list = tmap.get(schema);
            // expr build for table name list with 'or'
            String incl = "";
            // Oracle rejects IN lists of more than 1000 expressions. Above 990 names the
            // three-argument form of getInParamExpr is used, which the comment above describes as
            // joining groups with OR.
            if (list.size() > 990)
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name", 600);
            // build name in (?,?..)
            else
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name");

            String sql =
                    "select table_name,"
                            + (dbaUser ? "OWNER" : "TABLE_SCHEMA")
                            + ", grantee, PRIVILEGE, GRANTABLE, HIERARCHY from "
                            + (dbaUser ? "dba_tab_privs" : "all_tab_privs");
            sql +=
                    " where " + (dbaUser ? "OWNER" : "TABLE_SCHEMA") + " = ? and "
                            + incl;

            try {
                statement = con.prepareStatement(sql);

                // Parameter 1 is the owner, and names are bound from 2 in list order. For schema
                // HR with list [EMP, DEPT], 1 is HR, 2 is EMP and 3 is DEPT. The expression from
                // getInParamExpr must therefore hold exactly list.size() placeholders.
                statement.setString(1, schema);
                int k = 1;
                for (String tname : list) {
                    k++;
                    statement.setString(k, tname);
                }
                rs = statement.executeQuery();
                while (rs.next()) {
                    String tname = rs.getString(1);
                    // Column 1 is table_name. The key uses the loop's schema, so for directories
                    // it is SYS, as stored above.
                    DBObject dbo = (DBObject) nmap.get(schema + "." + tname);
                    // A failure on one grant row is printed and skipped, so the remaining rows of
                    // the schema are still processed.
                    try {
                        setPrivilege(rs, dbo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (rs != null)
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        // best effort
                    }
                // The statement is prepared again for each schema because the IN list length
                // differs, so it is closed at the end of every iteration.
                if (statement != null)
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    /**
     * Same per-schema batching as processObjectPrivileges, but against the column-grant views. It
     * keeps only objects whose getTable() is non-null, and passes each row to setColPrivileges.
     * There is no SYS remapping here.
     */
    public void processColumnPrivileges(Connection con, List selectedObjects,
            boolean dbaUser) {

        Map<String, List<String>> tmap = new HashMap<String, List<String>>();
        List<String> schList = new ArrayList<String>();
        PreparedStatement statement = null;
        Map nmap = new HashMap();
        for (int i = 0; i < selectedObjects.size(); i++) {
            DBObject dbo = (DBObject) selectedObjects.get(i);
            String schema = dbo.getSchema();
            if (dbo.getTable() != null) {
                String name = dbo.getName();
                nmap.put(schema + "." + name, dbo);
                List<String> list = tmap.get(schema);
                if (list == null) {
                    list = new ArrayList<String>();
                    tmap.put(schema, list);
                }
                list.add(name);
                if (!schList.contains(schema))
                    schList.add(schema);
            }
        }
        ResultSet rs = null;
        for (String schema : schList) {
            List<String> list = tmap.get(schema);
            // expr build for table name list with 'or'
            String incl = "";
            // Same IN-list size threshold as for object grants. The placeholders must again match
            // list.size().
            if (list.size() > 990)
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name", 600);
            // build name in (?,?..)
            else
                incl = MOHTableOracle.getInParamExpr(list.size(), "table_name");

            String sql =
                    "select table_name," + (dbaUser ? "OWNER" : "TABLE_SCHEMA")
                            + ",column_name, grantee, PRIVILEGE, GRANTABLE from "
                            + (dbaUser ? "dba_col_privs" : "all_col_privs");
            sql +=
                    " where " + (dbaUser ? "OWNER" : "TABLE_SCHEMA") + " = ? and "
                            + incl;

            try {
                statement = con.prepareStatement(sql);
                // Binds the owner first and the table names after it, in the same order as in
                // processObjectPrivileges.
                statement.setString(1, schema);
                int k = 1;
                for (String tname : list) {
                    k++;
                    statement.setString(k, tname);
                }
                rs = statement.executeQuery();
                while (rs.next()) {
                    String tname = rs.getString(1);
                    DBObject dbo = (DBObject) nmap.get(schema + "." + tname);
                    try {
                        setColPrivileges(rs, dbo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (rs != null)
                    try {
                        rs.close();
                    } catch (SQLException e) {
                        // best effort
                    }
                if (statement != null)
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        // best effort
                    }
            }

        }
    }

    /**
     * Turns one row of the object-grant query into model data. It finds the granted object,
     * resolves the grantee to a user or role and creating it when missing, reuses or creates the
     * PermissionsOracle for that pair, and adds the privilege. Rows for objects not found in the
     * design are ignored.
     */
    private void setPrivilege(ResultSet rs, DBObject dbo) throws Exception {
        if (rs != null) {
            String objectType = dbo.getType();
            StorageObject storageObject = null;
            if (storageObject == null) {
                storageObject = findStorageObject(dbo);
                if (storageObject == null) {
                    return;
                }
            }
            String grantee = rs.getString("GRANTEE");
            String privilegeName = rs.getString("PRIVILEGE");
            String withGrantOption = rs.getString("GRANTABLE");
            String withHierarchyOption = rs.getString("HIERARCHY");

            UserOracle user = null;
            RoleOracle role = null;
            // PUBLIC and any name collected by extract become a UserOracle. Every other grantee
            // becomes a RoleOracle. Exactly one of user and role is non-null when
            // getPermissionsObject is called.
            if (grantee.equals("PUBLIC")
                    || allUserNames.contains(grantee)) {
                UserSetOracle userSetOracle =
                        ((StorageDesignOracle) getStorageDesign()).getUserSet();
                user = (UserOracle) userSetOracle.getByName(grantee);
                if (user == null) {
                    user = userSetOracle.createUser();
                    user.setName(grantee);
                    stampModelObject(user, "", grantee);
                }
            }
            else {
                RoleSetOracle roleSetOracle =
                        ((StorageDesignOracle) getStorageDesign()).getRoleSet();
                role = (RoleOracle) roleSetOracle.getByName(grantee);
                if (role == null) {
                    role = roleSetOracle.createRole();
                    role.setName(grantee);
                    stampModelObject(role, "", grantee);
                }
            }

            // Looks for an existing permission with the same grantee and object, so several
            // privileges from separate rows collect on one PermissionsOracle.
            PermissionsOracle perm =
                    getPermissionsObject(objectType, storageObject, user, role);
            if (perm == null) {
                perm =
                        ((StorageDesignOracle) getStorageDesign()).getPermissionsSet()
                                .createPermissions();
                perm.setUser(user);
                perm.setRole(role);

                // A new permission is attached to the object through the setter for its type. For
                // TABLE, a storage object that is a SnapshotOracle is stored as a snapshot rather
                // than a table.
                if ("TABLE".equals(objectType)) {
                    if (storageObject instanceof SnapshotOracle) {
                        perm.setSnapshot((SnapshotOracle) storageObject);
                    }
                    else {
                        perm.setTable((TableProxyOracle) storageObject);
                    }
                }
                else if ("VIEW"
                        .equals(objectType)) {
                    perm.setView((TableViewProxyOracle) storageObject);
                }
                else if ("SEQUENCE"
                        .equals(objectType)) {
                    perm.setSequence((SequenceOracle) storageObject);
                }
                else if ("FUNCTION"
                        .equals(objectType)) {
                    perm.setFunctionOracle((FunctionOracle) storageObject);
                }
                else if ("PACKAGE"
                        .equals(objectType)) {
                    perm.setPackage((PackageOracle) storageObject);
                }
                else if ("PROCEDURE"
                        .equals(objectType)) {
                    perm.setProc((StoredProcedureOracle) storageObject);
                }
                else if ("COLLECTION"
                        .equals(objectType)) {
                    perm.setCollectionTypeOracle((CollectionTypeProxyOracle) storageObject);
                }
                else if ("OBJECT"
                        .equals(objectType)) {
                    perm.setStructuredTypeOracle((StructuredTypeProxyOracle) storageObject);
                }
                else if ("EXTERNAL TABLE"
                        .equals(objectType)) {
                    perm.setExternalTableOracle((ExternalTableOracle) storageObject);
                }
                else if ("DIRECTORY"
                        .equals(objectType)) {
                    perm.setDirectoryOracle((DirectoryOracle) storageObject);
                }
                else {
                    perm.remove(true);
                }

            }

            // GRANTABLE YES sends the privilege to the grant-option list, otherwise to the plain
            // list. HIERARCHY YES adds it to the hierarchy list as well. For example, a row with
            // SELECT, YES, NO records SELECT only with grant option.
            if (withGrantOption.equals("YES")) {
                perm.setPrivilegesWithGrantOption(privilegeName);
            }
            else {
                perm.setPrivileges(privilegeName);
            }
            if (withHierarchyOption.equals("YES")) {
                perm.setPrivilegesWithHierarchyOption(privilegeName);
            }
        }
    }

    /**
     * Column-level twin of setPrivilege. The permission is keyed by table, grantee and column
     * rather than object type, and each row adds a column and privilege pair to its column lists.
     */
    private void setColPrivileges(ResultSet rs, DBObject dbo) throws Exception {
        if (rs != null) {
            TableProxyOracle tableProxy = null;
            if (tableProxy == null) {
                tableProxy = (TableProxyOracle) findStorageObject(dbo);
                if (tableProxy == null) {
                    return;
                }
            }
            String grantee = rs.getString("GRANTEE");
            String columnName = rs.getString("COLUMN_NAME");
            String privilegeName = rs.getString("PRIVILEGE");
            String withGrantOption = rs.getString("GRANTABLE");

            UserOracle user = null;
            RoleOracle role = null;
            if (grantee.equals("PUBLIC")
                    || allUserNames.contains(grantee)) {
                UserSetOracle userSetOracle =
                        ((StorageDesignOracle) getStorageDesign()).getUserSet();
                user = (UserOracle) userSetOracle.getByName(grantee);
                if (user == null) {
                    user = userSetOracle.createUser();
                    user.setName(grantee);
                    stampModelObject(user, "", grantee);
                }
            }
            else {
                RoleSetOracle roleSetOracle =
                        ((StorageDesignOracle) getStorageDesign()).getRoleSet();
                role = (RoleOracle) roleSetOracle.getByName(grantee);
                if (role == null) {
                    role = roleSetOracle.createRole();
                    role.setName(grantee);
                    stampModelObject(role, "", grantee);
                }
            }

            // getColumnPermissionsObject matches on the first entry's column name. So every
            // privilege on one column joins one permission, while another column of the same table
            // gets its own. For example, SALARY UPDATE and SALARY SELECT share one permission, and
            // BONUS UPDATE creates a second.
            PermissionsOracle perm =
                    getColumnPermissionsObject(columnName, tableProxy, user, role);
            if (perm == null) {
                perm =
                        ((StorageDesignOracle) getStorageDesign()).getPermissionsSet()
                                .createPermissions();
                perm.setUser(user);
                perm.setRole(role);
                perm.setColumnsTable(tableProxy);
            }

            // Entries are stored as the column name, a comma and a space, then the privilege, e.g.
            // SALARY, UPDATE. getColumnPermissionsObject reads the column back from the text
            // before the first comma.
            String colNameAndPrivilege = columnName + ", " + privilegeName;
            if (withGrantOption.equals("YES")) {
                perm.setColumnListWithGrantOption(colNameAndPrivilege);
            }
            else {
                perm.setColumnList(colNameAndPrivilege);
            }
        }
    }

    /**
     * True for the ten object types that permissions can attach to, the same types handled by
     * setPrivilege, getPermissionsObject and findStorageObject. The check uses the handler's type,
     * not an object's.
     */
    boolean shouldProcess(AbstractMOHandler mh) {
        String objectType = mh.getType();
        if ("TABLE".equals(objectType)
                || ("VIEW".equals(objectType))
                || ("SEQUENCE".equals(objectType))
                || ("FUNCTION".equals(objectType))
                || ("PACKAGE".equals(objectType))
                || ("PROCEDURE"
                        .equals(objectType))
                || ("COLLECTION"
                        .equals(objectType))
                || ("OBJECT".equals(objectType))
                || ("EXTERNAL TABLE"
                        .equals(objectType))
                || ("DIRECTORY"
                        .equals(objectType))

        ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Per-object version of the grant import. It runs one parameterized query for a single object
     * on the cached objectPrivilegesStmt and applies the same user or role and permission logic as
     * setPrivilege. Other object types are ignored.
     */
    private void setObjectPrivileges(DBObject dbo, Connection sqlConnection)
            throws Exception {
        ResultSet rs = null;
        String objectType = dbo.getType();
        if ("TABLE".equals(objectType)
                || ("VIEW".equals(objectType))
                || ("SEQUENCE".equals(objectType))
                || ("FUNCTION".equals(objectType))
                || ("PACKAGE".equals(objectType))
                || ("PROCEDURE"
                        .equals(objectType))
                || ("COLLECTION"
                        .equals(objectType))
                || ("OBJECT".equals(objectType))
                || ("EXTERNAL TABLE"
                        .equals(objectType))
                || ("DIRECTORY"
                        .equals(objectType))) {
            try {
                // Text for dbaUser true: SELECT GRANTEE,PRIVILEGE,GRANTABLE,HIERARCHY FROM
                // dba_tab_privs WHERE OWNER=? AND TABLE_NAME=?. The cached statement keeps
                // whichever view was chosen on first use.
                if (objectPrivilegesStmt == null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("GRANTEE").append(',');
                    buffer.append("PRIVILEGE").append(',');
                    buffer.append("GRANTABLE").append(',');
                    buffer.append("HIERARCHY").append(' ');
                    buffer.append("FROM").append(' ');
                    buffer.append(dbaUser ? "dba_tab_privs" : "all_tab_privs").append(
                            ' ');
                    buffer.append("WHERE").append(' ');
                    buffer.append(dbaUser ? "OWNER" : "TABLE_SCHEMA").append('=')
                            .append('?').append(' ');
                    buffer.append("AND").append(' ').append("TABLE_NAME").append('=')
                            .append('?');
                    objectPrivilegesStmt =
                            sqlConnection.prepareStatement(buffer.toString());
                }
                String schema = dbo.getSchema();
                // As in processObjectPrivileges, directory grants are looked up under the SYS
                // owner.
                if ("DIRECTORY".equals(objectType))
                    schema = "SYS";

                objectPrivilegesStmt.setString(1, schema);
                objectPrivilegesStmt.setString(2, dbo.getName());
                rs = objectPrivilegesStmt.executeQuery();
                if (rs != null) {
                    StorageObject storageObject = null;
                    while (rs.next()) {
                        // The design object is looked up only on the first row, so objects with no
                        // grants skip the lookup. If it is not in the design, the method returns
                        // at once, and the finally block still closes the result set.
                        if (storageObject == null) {
                            storageObject = findStorageObject(dbo);
                            if (storageObject == null) {
                                return;
                            }
                        }
                        String grantee = rs.getString("GRANTEE");
                        String privilegeName = rs.getString("PRIVILEGE");
                        String withGrantOption = rs.getString("GRANTABLE");
                        String withHierarchyOption = rs.getString("HIERARCHY");

                        UserOracle user = null;
                        RoleOracle role = null;
                        // Grantee classification depends on allUserNames, so extract must have run
                        // first. PUBLIC is always treated as a user.
                        if (grantee.equals("PUBLIC")
                                || allUserNames.contains(grantee)) {
                            UserSetOracle userSetOracle =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getUserSet();
                            user = (UserOracle) userSetOracle.getByName(grantee);
                            if (user == null) {
                                user = userSetOracle.createUser();
                                user.setName(grantee);
                                stampModelObject(user, "", grantee);
                            }
                        }
                        else {
                            RoleSetOracle roleSetOracle =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getRoleSet();
                            role = (RoleOracle) roleSetOracle.getByName(grantee);
                            if (role == null) {
                                role = roleSetOracle.createRole();
                                role.setName(grantee);
                                stampModelObject(role, "", grantee);
                            }
                        }

                        PermissionsOracle perm =
                                getPermissionsObject(objectType, storageObject, user,
                                        role);
                        if (perm == null) {
                            perm =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getPermissionsSet().createPermissions();
                            perm.setUser(user);
                            perm.setRole(role);

                            if ("TABLE"
                                    .equals(objectType)) {
                                if (storageObject instanceof SnapshotOracle) {
                                    perm.setSnapshot((SnapshotOracle) storageObject);
                                }
                                else {
                                    perm.setTable((TableProxyOracle) storageObject);
                                }
                            }
                            else if ("VIEW"
                                    .equals(objectType)) {
                                perm.setView((TableViewProxyOracle) storageObject);
                            }
                            else if ("SEQUENCE"
                                    .equals(objectType)) {
                                perm.setSequence((SequenceOracle) storageObject);
                            }
                            else if ("FUNCTION"
                                    .equals(objectType)) {
                                perm.setFunctionOracle((FunctionOracle) storageObject);
                            }
                            else if ("PACKAGE"
                                    .equals(objectType)) {
                                perm.setPackage((PackageOracle) storageObject);
                            }
                            else if ("PROCEDURE"
                                    .equals(objectType)) {
                                perm.setProc((StoredProcedureOracle) storageObject);
                            }
                            else if ("COLLECTION"
                                    .equals(objectType)) {
                                perm
                                        .setCollectionTypeOracle((CollectionTypeProxyOracle) storageObject);
                            }
                            else if ("OBJECT"
                                    .equals(objectType)) {
                                perm
                                        .setStructuredTypeOracle((StructuredTypeProxyOracle) storageObject);
                            }
                            else if ("EXTERNAL TABLE"
                                    .equals(objectType)) {
                                perm
                                        .setExternalTableOracle((ExternalTableOracle) storageObject);
                            }
                            else if ("DIRECTORY"
                                    .equals(objectType)) {
                                perm.setDirectoryOracle((DirectoryOracle) storageObject);
                            }
                            else {
                                perm.remove(true);
                            }

                        }

                        // Same flag handling as setPrivilege: GRANTABLE chooses one of two lists,
                        // and HIERARCHY adds to a third.
                        if (withGrantOption.equals("YES")) {
                            perm.setPrivilegesWithGrantOption(privilegeName);
                        }
                        else {
                            perm.setPrivileges(privilegeName);
                        }
                        if (withHierarchyOption.equals("YES")) {
                            perm.setPrivilegesWithHierarchyOption(privilegeName);
                        }
                    }
                    rs.close();
                }
            }
            catch (SQLException se) {
                if (se.getMessage().startsWith("ORA-00942")) {
                    LOGGER
                            .error("MOHUserOracle.setObjectPrivileges(): current connection user has no SELECT privilege on "
                                    + (dbaUser ? "dba_tab_privs" : "all_tab_privs"));
                }
                else {
                    LOGGER.error("MOHUserOracle.setObjectPrivileges():", se);
                }
            }
            catch (Exception e) {
                LOGGER.error("MOHUserOracle.setObjectPrivileges():", e);
            }
            finally {
                Closeables.close(rs);
            }
        }
    }

    /**
     * Looks up plain table proxies, never a table's snapshot.
     */
    private StorageObject findStorageObject(DBObject dbObject) {
        return findStorageObject(dbObject, false);
    }

    /**
     * Maps a DBObject to its model object by type, using owner and name except for directories,
     * which are looked up by name alone. Returns null for other types or when nothing matches,
     * which callers treat as nothing to attach grants to.
     */
    private StorageObject findStorageObject(DBObject dbObject, boolean useSnapshot) {
        StorageDesignOracle storageDesign =
                (StorageDesignOracle) getStorageDesign();
        String objectType = dbObject.getType();
        String objectName = dbObject.getName();
        String owner = dbObject.getSchema();

        if ("TABLE".equals(objectType)) {
            // A proxy already attached to the DBObject wins. Otherwise the table set is searched
            // by owner and name.
            TableProxyOracle tableProxy = (TableProxyOracle) dbObject.getTableProxy();
            if (tableProxy == null) {
                tableProxy =
                        (TableProxyOracle) storageDesign.getTableProxySet()
                                .getByUserSchemaAndName(owner, objectName);
            }

            // With useSnapshot true, a table that has a snapshot returns the snapshot in place of
            // the table proxy.
            if (tableProxy != null && useSnapshot) {
                SnapshotOracle snapshot = tableProxy.getSnapshot();
                if (snapshot != null) {
                    return snapshot;
                }
            }
            return tableProxy;
        }
        else if ("VIEW".equals(objectType)) {
            return storageDesign.getTableViewProxySet().getBySchemaAndName(owner,
                    objectName);
        }
        else if ("SEQUENCE".equals(objectType)) {
            return (SequenceOracle) storageDesign.getSequenceSet()
                    .getByUserSchemaAndName(owner, objectName);
        }
        else if ("FUNCTION".equals(objectType)) {
            return storageDesign.getFunctionSet().getByOwnerAndName(owner, objectName);
        }
        else if ("PACKAGE".equals(objectType)) {
            return storageDesign.getPackageSet().getByOwnerAndName(owner, objectName);
        }
        else if ("PROCEDURE".equals(objectType)) {
            return storageDesign.getStoredProcedureSet().getByOwnerAndName(owner,
                    objectName);
        }
        else if ("COLLECTION"
                .equals(objectType)) {
            return storageDesign.getCollectionTypeProxySet().getByOwnerAndName(owner,
                    objectName);
        }
        else if ("OBJECT".equals(objectType)) {
            return storageDesign.getStructuredTypeProxySet().getBySchemaAndName(owner,
                    objectName);
        }
        else if ("EXTERNAL TABLE"
                .equals(objectType)) {
            return storageDesign.getExternalTableSet().getByOwnerAndName(owner,
                    objectName);
        }
        else if ("DIRECTORY".equals(objectType)) {
            return (DirectoryOracle) storageDesign.getDirectorySet().getByName(
                    objectName);
        }
        return null;
    }

    /**
     * Per-table version of the column-grant import, using the cached columnPrivilegesStmt. Only
     * TABLE objects are handled, and the schema is used unchanged.
     */
    private void setColumnPrivileges(DBObject dbo, Connection sqlConnection)
            throws Exception {
        if ("TABLE".equals(dbo.getType())) {
            ResultSet rs = null;
            try {
                if (columnPrivilegesStmt == null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT").append(' ');
                    buffer.append("GRANTEE").append(',');
                    buffer.append("COLUMN_NAME").append(',');
                    buffer.append("PRIVILEGE").append(',');
                    buffer.append("GRANTABLE").append(' ');
                    buffer.append("FROM").append(' ');
                    buffer.append(dbaUser ? "dba_col_privs" : "all_col_privs").append(
                            ' ');
                    buffer.append("WHERE").append(' ');
                    buffer.append(dbaUser ? "OWNER" : "TABLE_SCHEMA").append('=')
                            .append('?').append(' ');
                    buffer.append("AND").append(' ').append("TABLE_NAME").append('=')
                            .append('?');
                    columnPrivilegesStmt =
                            sqlConnection.prepareStatement(buffer.toString());
                }
                columnPrivilegesStmt.setString(1, dbo.getSchema());
                columnPrivilegesStmt.setString(2, dbo.getName());
                rs = columnPrivilegesStmt.executeQuery();
                if (rs != null) {
                    TableProxyOracle tableProxy = null;
                    while (rs.next()) {
                        // The table proxy is resolved lazily on the first row. If it is missing,
                        // the method returns without reading the remaining rows.
                        if (tableProxy == null) {
                            tableProxy = (TableProxyOracle) findStorageObject(dbo);
                            if (tableProxy == null) {
                                return;
                            }
                        }
                        String grantee = rs.getString("GRANTEE");
                        String columnName = rs.getString("COLUMN_NAME");
                        String privilegeName = rs.getString("PRIVILEGE");
                        String withGrantOption = rs.getString("GRANTABLE");

                        UserOracle user = null;
                        RoleOracle role = null;
                        if (grantee.equals("PUBLIC")
                                || allUserNames.contains(grantee)) {
                            UserSetOracle userSetOracle =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getUserSet();
                            user = (UserOracle) userSetOracle.getByName(grantee);
                            if (user == null) {
                                user = userSetOracle.createUser();
                                user.setName(grantee);
                                stampModelObject(user, "", grantee);
                            }
                        }
                        else {
                            RoleSetOracle roleSetOracle =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getRoleSet();
                            role = (RoleOracle) roleSetOracle.getByName(grantee);
                            if (role == null) {
                                role = roleSetOracle.createRole();
                                role.setName(grantee);
                                stampModelObject(role, "", grantee);
                            }
                        }

                        PermissionsOracle perm =
                                getColumnPermissionsObject(columnName, tableProxy, user,
                                        role);
                        if (perm == null) {
                            perm =
                                    ((StorageDesignOracle) getStorageDesign())
                                            .getPermissionsSet().createPermissions();
                            perm.setUser(user);
                            perm.setRole(role);
                            perm.setColumnsTable(tableProxy);
                        }

                        // Same column and privilege entry format as setColPrivileges, so
                        // getColumnPermissionsObject can parse it.
                        String colNameAndPrivilege = columnName + ", " + privilegeName;
                        if (withGrantOption.equals("YES")) {
                            perm.setColumnListWithGrantOption(colNameAndPrivilege);
                        }
                        else {
                            perm.setColumnList(colNameAndPrivilege);
                        }
                    }
                    rs.close();
                }
            }
            catch (SQLException se) {
                if (se.getMessage().startsWith("ORA-00942")) {
                    LOGGER
                            .error("MOHUserOracle.setColumnPrivileges(): current connection user has no SELECT privilege on "
                                    + (dbaUser ? "dba_col_privs" : "all_col_privs"));
                }
                else {
                    LOGGER.error("MOHUserOracle.setColumnPrivileges():", se);
                }
            }
            catch (Exception e) {
                LOGGER.error("MOHUserOracle.setColumnPrivileges():", e);
            }
            finally {
                Closeables.close(rs);
            }
        }
    }

    /**
     * Scans every permission in the design, so cost grows with the permission count for each grant
     * row. It matches table, user and role by reference, so callers must pass the same model
     * instances the permissions hold.
     */
    private PermissionsOracle getColumnPermissionsObject(String columnName,
            TableProxyOracle tableProxy, UserOracle user, RoleOracle role) {
        for (Iterator it =
                ((StorageDesignOracle) getStorageDesign()).getPermissionsSet()
                        .iterator(); it.hasNext();) {
            PermissionsOracle perm = (PermissionsOracle) it.next();
            if (perm.getColumnsTable() == tableProxy && perm.getUser() == user
                    && perm.getRole() == role) {
                String permColumnList = perm.getColumnList();
                // A permission created for a grant-option row has an empty plain list, so the
                // column name is read from the grant-option list instead.
                if (permColumnList.isEmpty()) {
                    permColumnList = perm.getColumnWithGrantOptionList();
                }
                // The column name is the text before the first comma, e.g. SALARY from SALARY,
                // UPDATE. It is compared ignoring case. The list must contain an entry in that
                // format.
                String permColumnName =
                        permColumnList.substring(0, permColumnList.indexOf(','));
                if (permColumnName.equalsIgnoreCase(columnName)) {
                    return perm;
                }
            }
        }
        return null;
    }

    /**
     * Lists user names for selection and records each one in allUserNames for later grantee
     * classification. In non-DBA mode it reads all_users, so every user visible to the connection
     * is listed, not just the current one. On error the names read so far are returned.
     */
    @Override
    public List extract(Connection sqlConnection, List schemas) throws Exception {
        TimeLog.log("Extract User begin");
        List list = new ArrayList();
        try (Statement statement = sqlConnection.createStatement()) {
            ResultSet rs = null;
            try {
                // The filter comes from the base handler for the USERNAME column. When it is null,
                // all users are returned, sorted by name, e.g. SELECT USERNAME FROM all_users
                // ORDER BY USERNAME.
                String filterCondition = getFilterConditionOracle("USERNAME");
                StringBuffer buffer = new StringBuffer();
                buffer.append("SELECT").append(' ');
                buffer.append("USERNAME").append(' ');
                buffer.append("FROM").append(' ');
                buffer.append(dbaUser ? "dba_users" : "all_users").append(' ');
                if (filterCondition != null) {
                    buffer.append("WHERE").append(' ').append(filterCondition).append(
                            ' ');
                }
                buffer.append("ORDER BY").append(' ').append("USERNAME");
                rs = statement.executeQuery(buffer.toString());
                if (rs != null) {
                    while (rs.next()) {
                        String userName = rs.getString(1);
                        allUserNames.add(userName);
                        // New user objects take their selected flag from the handler-wide
                        // all-selected setting.
                        DBObject dboUser =
                                new DBObject(AbstractDBMExtractionHandler.isAllSelected(),
                                        userName, OBJECT_TYPE);
                        list.add(dboUser);
                    }
                    rs.close();
                }
            }
            catch (Exception e) {
                LOGGER.error("MOHUserOracle.extract():", e);
            }
            finally {
                Closeables.close(rs);
            }
            statement.close();
        }

        TimeLog.log("Extract User end");
        return list;
    }

    /**
     * Runs after all handlers have generated. It links handled users to relational schema objects,
     * imports object and column grants for every handler's selected objects, clears allUserNames,
     * then links every schema object to a user with the same name. Any exception ends the method
     * quietly.
     */
    @Override
    public void postGenerateProcessing(Connection sqlConnection) {
        // The per-object statements may belong to an earlier connection. They are cleared so any
        // later use prepares them on this one.
        objectPrivilegesStmt = null;
        columnPrivilegesStmt = null;
        TimeLog.log("User - postgenerate start");
        try {
            StorageDesignOracle storageDesign =
                    (StorageDesignOracle) getStorageDesign();
            if (storageDesign != null) {
                UserSetOracle userSet = storageDesign.getUserSet();
                // Link each handled user to its schema object, creating it if missing
                for (DBObject dbObj : handledObjects) {
                    if (dbObj != null) {
                        UserOracle user = (UserOracle) userSet.getByName(dbObj.getName());
                        if (user != null) {
                            RelationalDesign rd = getDesign().getRelationalDesign();

                            SchemaObject so =
                                    (SchemaObject) rd.getSchemaObjectSet().getByName(
                                            user.getName());
                            // A missing schema object is created and stamped. It gets the same
                            // quoted-name rule as users: a name that changes when upper-cased is
                            // flagged.
                            if (so == null) {
                                so = rd.getSchemaObjectSet().createSchemaObject(null);
                                so.setName(user.getName());
                                if (!user.getName().equals(user.getName().toUpperCase()))
                                    so.setNameHasQuotes(true);
                                stampModelObject(so, "", user.getName());
                            }
                            user.setSchemaObject(so);
                        }
                    }
                }
                // Process object and column privileges of selected objects from all handlers
                Iterator mohListIterator =
                        getDbmeHandler().getMOHObjects().iterator();
                while (mohListIterator.hasNext()) {
                    AbstractMOHandler mohObject =
                            (AbstractMOHandler) mohListIterator.next();
                    Iterator<DBObject> objectIterator =
                            (mohObject.getHandledObjects()).iterator();
                    List<DBObject> selected = new ArrayList<DBObject>();
                    List<DBObject> tables = new ArrayList<DBObject>();
                    while (objectIterator.hasNext()) {
                        DBObject dbo = objectIterator.next();
                        // Only selected objects are processed. Objects of types findStorageObject
                        // does not know still go into the query, but their rows are skipped
                        // because no design object is found.
                        if (dbo.isSelected()) {
                            selected.add(dbo);
                            if ("TABLE".equals(dbo.getType()))
                                tables.add(dbo);
                        }
                    }
                    processObjectPrivileges(sqlConnection, selected, dbaUser);
                    // Column grants are queried only for selected TABLE objects, and only when
                    // there is at least one.
                    if (tables.size() > 0)
                        processColumnPrivileges(sqlConnection, tables, dbaUser);
                }
                if (objectPrivilegesStmt != null) {
                    try {
                        objectPrivilegesStmt.close();
                    }
                    catch (Exception e) {
                        // OK
                    }
                    objectPrivilegesStmt = null;
                }
                if (columnPrivilegesStmt != null) {
                    try {
                        columnPrivilegesStmt.close();
                    }
                    catch (Exception e) {
                        // OK
                    }
                    columnPrivilegesStmt = null;
                }
                // Must come after both grant passes, since they depend on the set to tell users
                // from roles.
                allUserNames.clear();
                // Covers schema objects that were not created above, linking any that share a name
                // with a user in the user set.
                Iterator it =
                        getDesign().getRelationalDesign().getSchemaObjectSet().iterator();
                while (it.hasNext()) {
                    SchemaObject so = (SchemaObject) it.next();
                    UserOracle user = (UserOracle) userSet.getByName(so.getName());
                    if (user != null) {
                        user.setSchemaObject(so);
                    }
                }
            }
            TimeLog.log("User - postgenerate end");
        }
        catch (Exception e) {
            return;
        }

        finally {
            Closeables.close(objectPrivilegesStmt, columnPrivilegesStmt);
        }
    }

    /**
     * Finds a permission with the same grantee and object. The grantee is compared by reference
     * for both user and role, then the slot chosen by objectType is compared by reference with
     * storageObject. Returns null when nothing matches, and the caller then creates a new
     * permission.
     */
    private PermissionsOracle getPermissionsObject(String objectType,
            StorageObject storageObject, UserOracle user, RoleOracle role) {
        for (Iterator it =
                ((StorageDesignOracle) getStorageDesign()).getPermissionsSet()
                        .iterator(); it.hasNext();) {
            PermissionsOracle perm = (PermissionsOracle) it.next();
            if (perm.getUser() == user && perm.getRole() == role) {
                StorageObject permissionObject = null;

                // Mirrors the setter choice in setPrivilege: for a snapshot table the snapshot
                // slot is compared, otherwise the table slot.
                if ("TABLE".equals(objectType)) {
                    if (storageObject instanceof SnapshotOracle) {
                        permissionObject = perm.getSnapshot();
                    }
                    else {
                        permissionObject = perm.getTable();
                    }
                }
                else if ("VIEW"
                        .equals(objectType)) {
                    permissionObject = perm.getView();
                }
                else if ("SEQUENCE"
                        .equals(objectType)) {
                    permissionObject = perm.getSequence();
                }
                else if ("FUNCTION"
                        .equals(objectType)) {
                    permissionObject = perm.getFunctionOracle();
                }
                else if ("PACKAGE"
                        .equals(objectType)) {
                    permissionObject = perm.getPackage();
                }
                else if ("PROCEDURE"
                        .equals(objectType)) {
                    permissionObject = perm.getProc();
                }
                else if ("COLLECTION"
                        .equals(objectType)) {
                    permissionObject = perm.getCollectionTypeOracle();
                }
                else if ("OBJECT"
                        .equals(objectType)) {
                    permissionObject = perm.getStructuredTypeOracle();
                }
                else if ("EXTERNAL TABLE"
                        .equals(objectType)) {
                    permissionObject = perm.getExternalTableOracle();
                }
                else if ("DIRECTORY"
                        .equals(objectType)) {
                    permissionObject = perm.getDirectoryOracle();
                }
                if (permissionObject == storageObject) {
                    return perm;
                }
            }
        }
        return null;
    }

    /**
     * Creates one QuotaItemOracle per quota row and links it to the user and to the tablespace of
     * that name. If the tablespace is not in the design, a null tablespace is set. Does nothing
     * without a storage design.
     */
    private void setQuotas(UserOracle user, Connection sqlConnection) throws Exception {
        StorageDesignOracle storageDesign =
                (StorageDesignOracle) getStorageDesign();
        if (storageDesign != null) {
            ResultSet rs = null;
            try {
                if (quotasStmt == null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("SELECT");
                    buffer.append(' ').append("TABLESPACE_NAME");
                    // The USERNAME column and filter exist only in dba_ts_quotas. user_ts_quotas
                    // lists the connected user's own quotas, so in non-DBA mode no parameter is
                    // bound.
                    if (dbaUser)
                        buffer.append(',').append("USERNAME");
                    buffer.append(',').append("MAX_BYTES");
                    buffer.append(' ').append("FROM").append(' ');
                    buffer.append(dbaUser ? "dba_ts_quotas" : "user_ts_quotas").append(
                            ' ');
                    String whereKeyword = "WHERE";
                    // For an 11g design, quotas on dropped tablespaces are excluded, and the user
                    // filter is then joined with AND instead of WHERE. For example, dbaUser with
                    // 11g gives SELECT TABLESPACE_NAME,USERNAME,MAX_BYTES FROM dba_ts_quotas WHERE
                    // DROPPED='NO' AND USERNAME=?.
                    if (storageDesign instanceof StorageDesignOraclev11g) {
                        buffer.append("WHERE").append(' ');
                        buffer.append("DROPPED").append('=').append("'").append("NO")
                                .append("'").append(' ');
                        whereKeyword = "AND";
                    }
                    if (dbaUser) {
                        buffer.append(whereKeyword).append(' ');
                        buffer.append("USERNAME").append('=').append('?');
                    }
                    quotasStmt = sqlConnection.prepareStatement(buffer.toString());
                }
                if (dbaUser)
                    quotasStmt.setString(1, user.getName());
                rs = quotasStmt.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        String tsName = rs.getString("TABLESPACE_NAME");
                        String maxBytes = rs.getString("MAX_BYTES");
                        // Oracle reports an unlimited quota as -1, so it is stored as UNLIMITED.
                        // Other sizes are kept as the byte count text.
                        if (maxBytes.trim().equals("-1"))
                            maxBytes = "UNLIMITED";

                        QuotaItemOracle qi =
                                storageDesign.getQuotaItemSet().createQuotaItem();
                        TableSpaceOracle tSpace =
                                (TableSpaceOracle) storageDesign.getTableSpaceSet()
                                        .getByName(tsName);
                        qi.setTableSpace(tSpace);
                        qi.setSize(maxBytes);
                        qi.setUser(user);
                    }
                    rs.close();
                }
            }
            catch (SQLException se) {
                if (se.getMessage().startsWith("ORA-00942")) {
                    LOGGER
                            .error("MOHUserOracle.setQuotas(): current connection user has no SELECT privilege on "
                                    + (dbaUser ? "dba_ts_quotas" : "user_ts_quotas"));
                }
                else {
                    LOGGER.error("MOHUserOracle.setQuotas():", se);
                }
            }
            catch (Exception e) {
                LOGGER.error("MOHUserOracle.setQuotas():", e);
            }
            finally {
                Closeables.close(rs);
            }
        }
    }
}
