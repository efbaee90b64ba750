package oracle.dbtools.installer.config;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.install.VersionNumber;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.jdbc.OracleConnection;

/**
 *
 * Sets up ORDS schema for CDB and PDB containers.
 */
public class CdbPdbSetup {
   
    /**
     * Positions inside the String[CON_TOTAL_SIZE] array that describes one container.
     * getContainersInfo fills the id, mode, restricted, application-flag and database-type slots
     * from v$containers. containersORDSVersion later fills the version, install type, error,
     * tablespace and application-name slots. The process-type slot is used only by the restart
     * paths.
     */
    private static final int  CON_ID_NDX               =  0;
    private static final int  CON_MODE_NDX             =  1;
    private static final int  CON_RESTRICTED_NDX       =  2;
    private static final int  CON_ORDS_VERSION_NDX     =  3;
    private static final int  CON_ORDS_INSTALL_TYPE_NDX   =  4;
    private static final int  CON_ERROR_MSG_NDX        =  5;
    private static final int  CON_DB_TYPE_NDX          =  6;
    private static final int  CON_PROCESS_TYPE_NDX     =  7;
    private static final int  CON_SCHEMA_DEF_TBS_NDX   =  8;
    private static final int  CON_SCHEMA_TMP_TBS_NDX    =  9;
    private static final int  CON_PUB_USER_DEF_TBS_NDX =  10;
    private static final int  CON_PUB_USER_TMP_TBS_NDX =  11;
    private static final int  CON_APP_ROOT_NDX         =  12;
    private static final int  CON_APP_PDB_NDX          =  13; 
    private static final int  CON_APP_SEED_NDX         =  14;
    private static final int  CON_APP_NAME_NDX         =  15; 
    /**
     * Length of every container array; it must stay one greater than the highest index above, or
     * the last slot would throw ArrayIndexOutOfBoundsException.
     */
    private static final int  CON_TOTAL_SIZE           =  16; 
    

    /**
     * Number of invalid tablespace answers promptTablespace accepts before it throws
     * ERR_MAX_EXCEEDED_*.
     */
    private static final int  MAX_TRIES = 10;

    /**
     * Indexes into the two-element arrays built by getContainersProcessInfoStr, which hold
     * {processing type, ORDS version} for one container in a restart list.
     */
    private static final int PROCESS_NDX = 0;
    private static final int VERSION_NDX = 1;

    /**
     * Container names as reported by v$containers. NON_CDB is the key of the single synthetic
     * entry used for a database without containers.
     */
    private static final String CDB_ROOT = "CDB$ROOT";
    private static final String PDB_SEED = "PDB$SEED";
    private static final String CDB      = "CDB";
    private static final String PDB      = "PDB";
    private static final String NON_CDB  = "NON_CDB";
    private static final String MIGRATE  = "MIGRATE";

    /**
     * Compared against v$containers.open_mode to decide whether a container can be processed as it
     * is, must be opened, or is reported as an error.
     */
    private static final String READ_ONLY       = "READ ONLY";
    private static final String READ_WRITE      = "READ WRITE";
    private static final String MOUNTED         = "MOUNTED";

    /**
     * Install types stored in CON_ORDS_INSTALL_TYPE_NDX, derived from which ORDS users exist and
     * their COMMON flags. COMMON_USER means only a common ORDS_PUBLIC_USER at the root. The three
     * two-user types name the common or local state of ORDS_PUBLIC_USER and ORDS_METADATA in that
     * order. "NONE" means neither user exists.
     */
    private static final String COMMON_USER                 = "COMMON_USER";
    private static final String COMMON_USER_COMMON_SCHEMA   = "COMMON_USER_COMMON_SCHEMA";
    private static final String COMMON_USER_LOCAL_SCHEMA    = "COMMON_USER_LOCAL_SCHEMA";
    private static final String LOCAL_USER_LOCAL_SCHEMA     = "LOCAL_USER_LOCAL_SCHEMA";
    private static final String ORDS_NOT_INSTALLED          = "NONE";

    /**
     * Built-in tablespace names offered as prompt defaults. isTablespaceDefaulted also treats
     * USERS as the default-looking name for the public user's permanent tablespace.
     */
    private static final String SYSAUX_TBS = "SYSAUX";
    private static final String TEMP_TBS   = "TEMP";
    private static final String USERS_TBS  = "USERS";

    /**
     * Property names in database_properties that hold the database-wide default tablespaces;
     * retrieveTbsDbProperties reads them.
     */
    private static final String DEF_PERM_TBS  = "DEFAULT_PERMANENT_TABLESPACE";
    private static final String DEF_TEMP_TBS  = "DEFAULT_TEMP_TABLESPACE";

    /**
     * formatContainerInfo writes the literal text "null" when the third field is empty, and
     * getContainersProcessInfoStr turns that text back into "" when it reads a restart list.
     */
    private static final String NULL_STR = "null";
    private static final String YES = "YES";
    private static final String NO = "NO";
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * The container name is appended as is, so callers add double quotes around PDB names that
     * must keep their case.
     */
    private static final String ALTER_SET_CONTAINER_SQL = "alter session set container = ";

    private static final String ALTER_PLUGGABLE_DATABASE = "alter pluggable database ";
    /**
     * A closed PDB is opened read write and restricted so the version block can query it;
     * instances=all applies the open and the close to every instance of the database.
     */
    private static final String OPEN_READ_WRITE_RESTRICTED = " open read write restricted force instances=all";
    private static final String CLOSE_FORCE = " close force instances=all";

    /**
     * Chosen for 12.1 releases. It selects no application-container columns, so the application
     * flags stay null and isApplicationContainer returns false for every container.
     */
    private static final String ALL_CONTAINERS_REL12_1_SQL = "select con_id, name, open_mode, restricted from v$containers order by con_id";

    private static final String ALL_CONTAINERS_INFO_SQL = "select con_id, name, open_mode, restricted, application_root, application_pdb, application_seed from v$containers order by con_id"; 
    
    /**
     * Lists containers that have no tablespace of the given name (matched after upper()), so a
     * non-empty result means the permanent tablespace is missing somewhere.
     */
    private static final String CON_DEF_TBS_NOT_EXIST_SQL = "select c.name from v$containers c where c.name not in (select x.name"
                                                            + " from v$containers x, v$tablespace y"
                                                            + " where y.name = upper(?)"
                                                            + " and x.con_id = y.con_id)";
    
    /**
     * Lists containers where the given name is a temporary tablespace, found by joining its temp
     * files. It is used to reject a temporary tablespace offered as a permanent default.
     */
    private static final String CON_TEMP_TBS_EXIST_SQL = "select c.name from v$containers c where c.name in "
                                                        + " (select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z "
                                                        + "  where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

    /**
     * Complement of the query above: containers with no temporary tablespace of that name, meaning
     * the temp tablespace is missing there.
     */
    private static final String CON_TEMP_TBS_NOT_EXIST_SQL = "select c.name from v$containers c where c.name not in "
                                                            + " (select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z "
                                                            + "  where y.name=upper(?) and z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";

    /**
     * Single-container counterparts of the container queries. Each returns the tablespace_name
     * column read by tablespaceQuery, or no row when the name is absent.
     */
    private static final String DEF_TBS_SQL = "select tablespace_name from dba_tablespaces where tablespace_name = upper(?)";
    private static final String TEMP_TBS_SQL = "select distinct(tablespace_name) from dba_temp_files where tablespace_name = upper(?)";
    /**
     * Reads the current default and temporary tablespaces of the two ORDS users, so that new PDB
     * installs can reuse the root's choices.
     */
    private static final String ROOT_TBS_SQL = "select username, default_tablespace, temporary_tablespace from dba_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')"; 
    private static final String DEF_TBS_PROPERTIES_SQL = "select property_name, property_value from database_properties where upper(property_name) in ('DEFAULT_PERMANENT_TABLESPACE', 'DEFAULT_TEMP_TABLESPACE')";

    /**
     * Loop spliced into GET_ORDS_VERSION_SQL for any session user other than ORDS_PUBLIC_USER. It
     * reads sys.dba_users, so the block also reports each user's tablespaces. On releases after
     * 12.1 it looks for an application named ORDS, and any error there, including no matching row,
     * is ignored and leaves the name empty.
     */
    private static final String SYS_FOR_LOOP = "      for c1 in (select username, common, default_tablespace, temporary_tablespace from sys.dba_users \n" +
                               "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n"+
                               "      loop \n"  +
                               "        if (c1.username = 'ORDS_METADATA') then \n" +
                               "          l_common_ords_schema := c1.common; \n" +
                               "          l_ords_schema := 'ORDS_METADATA'; \n" +
                               "          l_tbs_def_ords_schema := c1.default_tablespace; \n" +
                               "          l_tbs_tmp_ords_schema := c1.temporary_tablespace; \n" +
                               "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
                               "          l_common_pub_user := c1.common; \n" +
                               "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
                               "          l_tbs_def_pub_user := c1.default_tablespace; \n" +
                               "          l_tbs_tmp_pub_user := c1.temporary_tablespace; \n" +
                               "        end if; \n" +
                               "        l_total_users := l_total_users + 1; \n" +
                               "      end loop; \n" +
                               "      if (sys.dbms_db_version.version > 12) or (sys.dbms_db_version.version = 12 and sys.dbms_db_version.release > 1) then \n" +
                               "        begin \n" +
                               "          execute immediate 'select app_name from sys.dba_applications where app_name = ''ORDS'' ' into l_appl_name; \n" +
                               "        exception \n" +
                               "          when others then \n" +
                               "            null; \n" +
                               "        end; \n" +
                               "      end if; \n" ;

    /**
     * Loop used when the session user is ORDS_PUBLIC_USER. It reads only sys.all_users names and
     * COMMON flags, so the four tablespace outputs of the block stay at their initial empty
     * values.
     */
    private static final String PUBLIC_USER_FOR_LOOP = "      for c1 in (select username, common from sys.all_users \n"+
                               "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n"+
                               "      loop \n"  +
                               "        if (c1.username = 'ORDS_METADATA') then \n" +
                               "          l_common_ords_schema := c1.common; \n" + 
                               "          l_ords_schema := 'ORDS_METADATA'; \n" +
                               "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +
                               "          l_common_pub_user := c1.common; \n" + 
                               "          l_public_user := 'ORDS_PUBLIC_USER'; \n" +
                               "        end if; \n" +
                               "        l_total_users := l_total_users + 1; \n" +
                               "      end loop; \n" ;

    /**
     * Marker inside GET_ORDS_VERSION_SQL that getSqlOrdsVersion replaces with one of the two loops
     * above.
     */
    private static final String REPLACE_FOR_LOOP ="<<REPLACE_FOR_LOOP>>";

    /**
     * Anonymous block run once per container, with 15 positional OUT binds in the order of the "?
     * :=" lines at its end. Conditional compilation keeps either the 12+ branch with common flags
     * or an 11g branch. Results by user count: 0 users gives version '' and error 0. 2 users with
     * the ORDS_VERSION view gives the version read from it. 2 users without the view gives error
     * 100 outside the root, with the version left 'UNKNOWN'. 1 user gives error 101 (only the
     * public user) or 102 (only ORDS_METADATA), with the version left 'UNKNOWN'. When more than
     * one ORDS_VERSION view is visible, the origin_con_id lookup prefers origin 1.
     */
    private static final String GET_ORDS_VERSION_SQL = 
               "declare \n" + 
               "   l_version varchar2(30) := 'UNKNOWN';  \n" + 
               "   l_ords_schema varchar2(255) := null; \n" + 
               "   l_public_user varchar2(255) := null; \n" + 
               "   l_common_pub_user varchar2(30) := 'NO'; \n" + 
               "   l_common_ords_schema varchar2(30) := 'NO'; \n" + 
               "   l_tbs_def_ords_schema varchar2(255) := ''; \n" + 
               "   l_tbs_tmp_ords_schema varchar2(255) := ''; \n" + 
               "   l_tbs_def_pub_user varchar2(255) := ''; \n" + 
               "   l_tbs_tmp_pub_user varchar2(255) := ''; \n" + 
               "   l_appl_name varchar2(255) := ''; \n" + 
               "   l_is_root varchar2(30) := 'NO'; \n" + 
               "   l_err number := 0; \n" + 
               "   l_total_users number := 0; \n" + 
               "   l_version_view_exists number := 0; \n" + 
               "   l_version_origin_con_id number := 0; \n" + 
               "begin \n" + 
               "   $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n" + 
               "      if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" + 
               "         l_is_root := 'YES'; \n" + 
               "      end if; \n" + 
               "      -- Check if the ords schema and ords public user are common users \n" +
               REPLACE_FOR_LOOP +     
               "    $ELSE \n" + 
               "      -- DB version 11g \n" + 
               "      -- check if ORDS_METADATA and ORDS_PUBLIC_USER exists; \n" +
               "      for c1 in (select username from sys.all_users \n" +
               "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
               "      loop \n" +
               "        if (c1.username = 'ORDS_METADATA') then \n" +
               "          l_ords_schema := c1.username; \n" + 
               "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n" +           
               "          l_public_user := c1.username; \n" + 
               "        end if; \n" + 
               "        l_total_users := l_total_users + 1; \n" + 
               "      end loop; \n" +
               "   $END \n" + 
               "   if (l_total_users = 0) then \n" + 
               "      l_version := ''; \n" + 
               "   elsif (l_total_users=2) then \n" + 
               "      select count(*) into l_version_view_exists from all_views where owner='ORDS_METADATA' and view_name='ORDS_VERSION'; \n" +
               "      if l_version_view_exists >= 1 then \n" + 
               "        if sys.dbms_db_version.VERSION >= 12 then \n" + 
               "          if l_version_view_exists = 1 then \n" + 
               "            execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" +
               "               into l_version_origin_con_id; \n" +
               "          elsif l_version_view_exists > 1 then \n" +
               "            begin \n" +
               "              execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" + 
               "                              || ' and origin_con_id = 1' \n" +     
               "                into l_version_origin_con_id; \n" + 
               "              exception \n" + 
               "                when others then \n" + 
               "                   null; \n" + 
               "            end; \n" + 
               "          end if; \n" + 
               "        end if; \n" + 
               "        execute immediate 'select version from ords_metadata.ords_version' into l_version; \n" + 
               "      else \n" + 
               "        if l_is_root = 'NO' then \n" +
               "          l_err := 100; \n" +      
               "        end if; \n" + 
               "      end if; \n" + 
               "   elsif (l_total_users = 1) then \n" + 
               "      if (l_ords_schema is null and l_public_user is not null) then \n" + 
               "         l_err := 101; \n" + 
               "      elsif (l_public_user is null and l_ords_schema is not null) then \n" + 
               "         l_err := 102; \n" + 
               "      end if; \n" + 
               "   end if; \n" + 
               "   ? := l_version; \n" + 
               "   ? := l_err; \n" + 
               "   ? := l_total_users; \n" + 
               "   ? := l_version_view_exists; \n" + 
               "   ? := l_version_origin_con_id; \n" + 
               "   ? := l_ords_schema; \n" + 
               "   ? := l_public_user; \n" + 
               "   ? := l_common_ords_schema; \n" + 
               "   ? := l_common_pub_user; \n" + 
               "   ? := l_tbs_def_ords_schema; \n" + 
               "   ? := l_tbs_tmp_ords_schema; \n" +
               "   ? := l_tbs_def_pub_user; \n" + 
               "   ? := l_tbs_tmp_pub_user; \n" + 
               "   ? := l_is_root; \n" + 
               "   ? := l_appl_name; \n" + 
               " end; \n"; 

    /**
     * Reports, through four OUT binds, the v$database CDB flag (YES/NO), 'true' only when that
     * flag is YES and the session is in CDB$ROOT, the current container name, and the session
     * user.
     */
    private static final String GET_CDB_INFO = "declare\n" +
                                                "l_cdb       VARCHAR2(10)  := 'NO'; \n" +
                                                "l_is_root   VARCHAR2(10)  := 'false'; \n" +
                                                "l_con_name  VARCHAR2(200) := ''; \n" +
                                                "l_sess_user VARCHAR2(200) := ''; \n" +
                                                "begin \n" +
                                                "    select cdb into l_cdb from v$database; \n" +
                                                "    if (l_cdb = 'YES') and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n"+
                                                "      l_is_root := 'true'; \n" +
                                                "    end if; \n"+
                                                "    ? := l_cdb; \n" +
                                                "    ? := l_is_root; \n"+
                                                "    ? := sys_context('USERENV','CON_NAME'); \n" +
                                                "    ? := sys_context('USERENV','SESSION_USER'); \n" +
                                                "end; \n";

    /**
     * Uses the named bind :l_is_root, which isCDBRoot registers as parameter 1. The bind is
     * assigned only at the root, so elsewhere it returns null, which Boolean.parseBoolean reads as
     * false.
     */
    private static final String IS_CDB_ROOT =   "declare \n" +
                                                  "l_is_root VARCHAR2(10)  := 'false'; \n" +
                                                  "begin \n" +
                                                "  if (SYS.DBMS_DB_VERSION.VERSION >= 12) and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n" +
                                                "    :l_is_root := 'true'; \n" +
                                                "  end if; \n" +
                                                  "end; \n" ;

    /**
     * Reports, in five OUT binds, the ORDS version, both user names and their COMMON flags for the
     * current container. The version view is read whenever ORDS_METADATA exists, so the block
     * raises an error if that schema lacks the view. The version stays 'UNKNOWN' when
     * ORDS_METADATA is absent.
     */
    private static final String GET_ORDS_USER_INFO = "declare \n" +
                                                     "  l_version varchar2(30) := 'UNKNOWN'; \n" +
                                                     "  l_public_user varchar2(255) := null; \n" +
                                                     "  l_ords_schema varchar2(255) := null; \n" +
                                                     "  l_common_pub_user varchar2(30) := 'NO'; \n" +
                                                     "  l_common_ords_schema varchar2(30) := 'NO'; \n" +
                                                     "begin \n" +
                                                     " for c1 in (select username, common from sys.all_users \n" +
                                                     "            where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n" +
                                                     " loop \n" +
                                                     "  if (c1.username = 'ORDS_METADATA') then \n" +
                                                     "    execute immediate 'select version from ords_metadata.ords_version' into l_version;  \n" +
                                                     "    l_ords_schema := c1.username;  \n" +
                                                     "    l_common_ords_schema := c1.common; \n" + 
                                                     "  elsif (c1.username = 'ORDS_PUBLIC_USER') then  \n" +
                                                     "    l_public_user := c1.username;  \n" +
                                                     "    l_common_pub_user := c1.common; \n" + 
                                                     "  end if; \n"+
                                                     " end loop;  \n"+
                                                     " ? := l_version; \n" +
                                                     " ? := l_public_user; \n" +
                                                     " ? := l_ords_schema; \n" +
                                                     " ? := l_common_pub_user; \n" +
                                                     " ? := l_common_ords_schema; \n" +
                                                     "end;  \n";

   /**
    * Returns the first product_component_version row whose product starts with "Oracle Database";
    * callers test prefixes of the result, such as "12.1.0.1.".
    */
   private static final String GET_FULL_DB_VERSION = "declare \n" +
                                                     "  l_db_version varchar2(320) := null; \n" + 
                                                     "begin \n" +
                                                     "select version into l_db_version from product_component_version where product like 'Oracle Database%' fetch first 1 rows only; \n" +
                                                     " ? := l_db_version; \n" +
                                                     "end;  \n";
     private static final String EMPTY = "";

    /*
     * Return list of containers to uninstall
     * 
     * Properties:
     *      installer              - Processing to perform or skip
     *      schema.version         - Set to empty, since the objects are dropped.
     *      containers.info        - List of containers information. It contains elements in the following format:
     *                                  <container name>^<process type>^<version>|...
     */
    public static void retrieveContainersToUninstall(Connection conn, Map<String, String> installParams) throws Exception {
        // Each static entry point builds a new instance, so sessionUser, pdbOpenAsNeeded,
        // conModeMap and the cached default tablespaces never carry over from one run to another.
        new CdbPdbSetup().retrieveUninstallContainers(conn, installParams);
    }
    

    /*
     * Return list of containers to validate
     * 
     * Properties:
     *      installer              - Processing to perform or skip
     *      schema.version         - Empty at the root, otherwise the schema version.
     *      containers.info        - Containers, excluding application containers, whose versions match
     *                               the product version. It contains elements in the following format:
     *                                  <container name>^<process type>^<version>|...
     */
    public static void retrieveValidateParams(Connection conn, Map<String, String> installParams) throws Exception {
        new CdbPdbSetup().retrieveValidateContainers(conn, installParams);
    }    

    /*
     * Return list of containers to migrate
     * 
     * Properties:
     *      installer                    - CDB migrate processing to perform or skip
     *      schema.version               - Set to empty at the root.
     *      containers.info              - Containers information. It contains elements in the following format:
     *                                        <container name>^<process type>^<version>|...
     *      container.schema.tablespaces - Containers schema tablespaces in the following format:
     *                                        <container name>^<default tbs>^<temporary tbs>|...
     */
    public static void retrieveMigrateCDBParams(Connection conn, Map<String, String> installParams) throws Exception {
        new CdbPdbSetup().retrieveCDBMigrateContainers(conn, installParams);
    }    

    /*
     * Return the container information for the restart processing
     * 
     * Properties needed:
     *      container.process.list   - list of containers that needs to be processed.
     *      container.completed.list - list of containers that processed completely.
     *
     * Properties set:
     *      installer              - Processing to perform or skip
     *      containers.info        - Containers information. It contains elements in the following format:
     *                                  <container name>^<process type>^<version>|...
     */
    public static void restartProcessingContainers(Connection conn, Map<String, String> installParams) throws Exception {
        // Throws InstallerException when container.process.list is absent;
        // container.completed.list may be missing, in which case no container counts as completed.
        new CdbPdbSetup().restartProcessContainers(conn, installParams);
    }    
    
    /*
     * Return the processing type for install or upgrade
     */
    public static String getInstallOrUpgrade(Connection conn, Map<String, String> installParams) throws Exception {
        // The returned value is the same string left in installParams under "installer".
        return new CdbPdbSetup().getProcessingType(conn, installParams);
    }

   /*
     * Return the processing type for install or upgrade when connected as the public user
     * 
     */
    public static String getInstallOrUpgradeForPubUser(Connection conn, Map<String, String> installParams) throws Exception {
        // Variant for a session connected as ORDS_PUBLIC_USER; anything needing more privilege is
        // done over a separate privileged connection.
        return new CdbPdbSetup().getProcessingTypePubUser(conn, installParams);
    }

   /* 
    * Determine whether an install, upgrade, CDB migrate or no processing is required.
    *
    * Throws InstallerException if the ords schema version is higher than the ords product version,
    * or if the root install information is invalid.
    * 
    * Returns the installer type, which is also set in the installer property.
    */
  private String getProcessingType(Connection conn, Map<String, String> installParams) throws Exception {

     String processType = null;
     // Major release from DBMS_DB_VERSION.VERSION; for example 19 for a 19c database.
     int dbVersion = getDBVersion(conn);
     boolean isCDB = false;
     boolean isRoot = false;

     // Require 11 and above
     if (dbVersion < 11) {
         LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
         installParams.put("installer", "skip");
         return "skip";
     }

     // Releases before 12 have no containers, so both flags stay false and the non-CDB path is
     // taken.
     if (dbVersion >= 12) {
       Boolean[] conFlags = this.getContainerFlags(conn);
       if (!NullOrEmpty.nullOrEmpty(conFlags)) {
         isCDB = conFlags[0].booleanValue();
         isRoot = conFlags[1].booleanValue();
       }
     }

     // The root migrate check comes first, so that ORDS installed with common schema objects at
     // the root goes to a CDB migrate rather than per-container classification. Short-circuit
     // evaluation keeps non-root sessions from querying root install information at all.
     if (isRoot && isCDBMigrateRequired(conn, installParams)) {
       processType = processCDBMigrate(conn, installParams, isRoot);
     } else if (isCDB) {
       processType = this.getCdbPdbProcessingType(conn, installParams, isRoot);
     } else {
       processType = this.getNonCdbProcessingType(conn, installParams);
     }

     return processType; 
  }

   /*
    * Get containers to process for CDB. Verify if install, upgrade
    * or no processing required
    * 
    * Sets the following install parameters:
    *       installer -  none, install, upgrade, cdb.install, cdb.upgrade or skip
    */
   private String getCdbPdbProcessingType(Connection conn, Map<String, String> installParams, boolean isRoot) throws Exception {

      // The "cdb.upgrade" argument only selects the message key used if a container is in an
      // unusable open mode, in which case getContainersToProcess throws.
      Map<String, String[]> containers = getContainersToProcess(conn, installParams, "cdb.upgrade");

      // containers missing, skip
      if (!NullOrEmpty.nullOrEmpty(containers)) {
          // Fills the version, install type and error slots of every container array in place; the
          // classification below reads only those slots.
          containersORDSVersion(conn, containers);

          // At the root the CDB$ROOT entry decides the path. Otherwise the first entry of the
          // insertion-ordered map is taken as the session's own container.
          String[] conValues = (isRoot) ? containers.get(CDB_ROOT) : containers.entrySet().iterator().next().getValue();
          String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
          String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
          String productVersion = installParams.get("product.version");

          LOG.fine("isRoot= " + isRoot + " ordsStatus=" + ordsStatus + " schemaVersion=" + schemaVersion + " productVersion=" + productVersion);
          // When the root holds only a common ORDS_PUBLIC_USER, verifyUpgrade skips the root and
          // installs or upgrades each PDB by its own state. ATP services always take that path as
          // well.
          if (isRoot && COMMON_USER.equals(ordsStatus)) {
             verifyUpgrade(conn, installParams, containers, isRoot);
          } else if ("atp".equals(installParams.get("service.type"))){
             verifyUpgrade(conn, installParams, containers, isRoot);
          } else if (isInstall(schemaVersion, ordsStatus)) {
            verifyInstall(conn, installParams, containers, isRoot);
          } else if (isUpgrade(schemaVersion, productVersion)) {
            verifyUpgrade(conn, installParams, containers, isRoot);
          } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
            // schema version > product version. product version must be >= schema version
            installParams.put("installer", "skip");
            throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
          } else {
             // no install or upgrade required, report a container error if there is one
               if(!NullOrEmpty.nullOrEmpty(conValues[CON_ERROR_MSG_NDX])) {
                   String err = conValues[CON_ERROR_MSG_NDX];
                   throw new InstallerException(err);
               }
      
              installParams.put("installer", "none");
              installParams.put("schema.version", schemaVersion);
          }
        } else {
           LOG.severe(SetupMessages.getString("ERR_CONTAINER_LIST_EMPTY"));
           installParams.put("installer", "skip");
        }

    return installParams.get("installer");
   }

   /*
    *  Is CDB Migrate Required. When a root container has ords objects installed, verify
    *  the version of the ords, and select appropriate processing if found.
    */
   private boolean isCDBMigrateRequired(Connection conn, Map<String, String> installParams) throws Exception {

      boolean isSilentMode = true;
      // database 12.1.0.1 uses common schema objects, no migrate
      String dbVersion = this.getFullDBVersion(conn);
      // Releases whose full version starts with "12.1.0.1." (for example "12.1.0.1.0") keep common
      // schema objects at the root, so this is recorded and no migrate is done.
      if (dbVersion.startsWith("12.1.0.1.")) {
         installParams.put("cdb.common.schema", "true");
         return false;
      }

      // now check if there is another installation of ords on the root

      String rootInstall = getRootInstallInfo(conn, installParams);
      if (rootInstall.equals(ORDS_NOT_INSTALLED)) {
        return false;
      } else if (rootInstall.equals(COMMON_USER)) {
        return false;
      } else if (rootInstall.equals(COMMON_USER_COMMON_SCHEMA)) {
        // ords was installed with the common schema objects.

        // verify product version is not < schema version

        String schemaVersion = installParams.get("schema.version");
        String productVersion = installParams.get("product.version");

        if (isInvalidProductVersion(schemaVersion, productVersion)) {
           // cannot install because product version is lower that ords common schema install.
           // schema version > product version. product version must be >= schema version
           installParams.put("installer", "skip");
           throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
        }
        
        // Silent mode changes only whether the informational message is logged; the migrate goes
        // ahead in either mode.
        isSilentMode = InstallParams.isSilentMode(installParams);

        //regardless if silent or interactive continue with CDB Migrate
        if (isSilentMode) {
          LOG.info(SetupMessages.getString("INFO_MIGRATE_COMMON_SCHEMA2"));
        }

        installParams.put("cdb.common.schema", "false");
        return true; 
      } else if (rootInstall.equals(UNKNOWN)) {
        // cannot process container, because it is not one of the cases detected during the
        // above checks on the root
        installParams.put("installer", "skip");
        throw new InstallerException(SetupMessages.getString("ERR_ROOT_INSTALL"));
      } else {
        return false; 
      }
   }

   /**
    * Runs GET_ORDS_USER_INFO in the session's current container and maps the result to an install
    * type. For example, only ORDS_PUBLIC_USER with COMMON=YES gives COMMON_USER. Both users with
    * COMMON=YES gives COMMON_USER_COMMON_SCHEMA and copies the version into schema.version. A
    * common ORDS_METADATA without the public user throws ERR_MISSING_PUBLIC_USER. Every other
    * combination, such as a single local public user, throws ERR_ROOT_INSTALL.
    */
   private String getRootInstallInfo(Connection conn, Map<String, String> installParams) throws Exception {

      String rootInstallType = UNKNOWN;
      String schemaVersion, pubUser, ordsSchema, commonPubUser, commonOrdsSchema;
      schemaVersion = pubUser = ordsSchema = commonPubUser = commonOrdsSchema = null;

      try (CallableStatement callStmt = conn.prepareCall(GET_ORDS_USER_INFO)) {
           // Parameter indexes must follow the order of the "? :=" lines in GET_ORDS_USER_INFO.
           callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); // version
           callStmt.registerOutParameter(2, java.sql.Types.VARCHAR); // public user
           callStmt.registerOutParameter(3, java.sql.Types.VARCHAR); // ords schema
           callStmt.registerOutParameter(4, java.sql.Types.VARCHAR); // common Pub user
           callStmt.registerOutParameter(5, java.sql.Types.VARCHAR); // common ORDS user

           callStmt.execute();

           schemaVersion = callStmt.getString(1);
           pubUser = callStmt.getString(2);
           ordsSchema = callStmt.getString(3);
           commonPubUser = callStmt.getString(4);
           commonOrdsSchema = callStmt.getString(5);
           
           LOG.fine("Root container ords install info:  schemaVersion=" + schemaVersion +
                       " pubUser=" + pubUser + " commonPubUser=" + commonPubUser + 
                       " ordsSchema=" + ordsSchema + " commonOrdsSchema=" + commonOrdsSchema);

           if (NullOrEmpty.nullOrEmpty(ordsSchema) && NullOrEmpty.nullOrEmpty(pubUser)) {
             rootInstallType = "NONE";
           } else if (NullOrEmpty.nullOrEmpty(ordsSchema) && !NullOrEmpty.nullOrEmpty(pubUser) && YES.equals(commonPubUser)) {
             rootInstallType = COMMON_USER;
           } else if (!NullOrEmpty.nullOrEmpty(ordsSchema) && YES.equals(commonOrdsSchema) && !NullOrEmpty.nullOrEmpty(pubUser) && YES.equals(commonPubUser)) {
             rootInstallType = COMMON_USER_COMMON_SCHEMA;
             installParams.put("schema.version", schemaVersion);
           } else if (!NullOrEmpty.nullOrEmpty(ordsSchema) && YES.equals(commonOrdsSchema) && NullOrEmpty.nullOrEmpty(pubUser)) {
             // missing ORDS_PUBLIC_USER
             throw new InstallerException(SetupMessages.getString("ERR_MISSING_PUBLIC_USER"));
           } else {
             // invalid CDB Install configuration
             throw new InstallerException(SetupMessages.getString("ERR_ROOT_INSTALL"));
           }
      }

      return rootInstallType;
    }

   /* Get non-CDB processing. Verify installation type */
   private String getNonCdbProcessingType(Connection conn, Map<String, String> installParams) throws Exception {

      // The synthetic map holds a single entry, so containersORDSVersion runs the version block in
      // the current session without switching containers.
      Map<String, String[]> nonCDBInfo = getNonCdbInfo();
      containersORDSVersion(conn, nonCDBInfo);

      String[] conValues = nonCDBInfo.entrySet().iterator().next().getValue();
      String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
      String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
      String productVersion = installParams.get("product.version");

      // Same decision order as the CDB path: missing ORDS installs, an older schema upgrades, a
      // newer schema throws, and otherwise installer is "none" unless the version block reported
      // an error.
      if (isInstall(schemaVersion, ordsStatus)) {
         verifyInstall(conn, installParams, nonCDBInfo, false);
      } else if (isUpgrade(schemaVersion, productVersion)) {
         verifyUpgrade(conn, installParams, nonCDBInfo, false);
      } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
        // schema version > product version. product version must be >= schema version
        installParams.put("installer", "skip");
        throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
     }  else {
         // no install or upgrade required, report a container error if there is one
         if(!NullOrEmpty.nullOrEmpty(conValues[CON_ERROR_MSG_NDX])) {
            String err = conValues[CON_ERROR_MSG_NDX];
            throw new InstallerException(err);
         }

         // no install or upgrade required
         installParams.put("installer", "none");
         installParams.put("schema.version", schemaVersion);
      }

      return installParams.get("installer");
   }

   /* Verify  if CDB/PDB install is required when connected as the public user.
    *
    * Sets the following install parameters
    *     installer -  processing to perform, none or skip
    */
   private String getProcessingTypePubUser(Connection conn, Map<String, String> installParams) throws Exception {

      int dbVersion = getDBVersion(conn);
      boolean isRoot = false;

      // Require 11 and above
      if (dbVersion < 11) {
         LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
         installParams.put("installer", "skip");
         return "skip";
      }

      // getPublicUserInfo also sets sessionUser to ORDS_PUBLIC_USER, which must happen before
      // containersORDSVersion builds its SQL so the all_users loop is used instead of dba_users.
      Map<String, String[]> pubUserInfo = getPublicUserInfo();
      containersORDSVersion(conn, pubUserInfo);

      // The map holds only the synthetic ORDS_PUBLIC_USER entry, so its key is that name and not a
      // real container.
      String conName = pubUserInfo.entrySet().iterator().next().getKey();
      String[] conValues = pubUserInfo.get(conName);
      String ordsStatus = conValues[CON_ORDS_INSTALL_TYPE_NDX];
      String schemaVersion = conValues[CON_ORDS_VERSION_NDX];
      String productVersion = installParams.get("product.version");

     LOG.fine("getProcessingTypePubUser - con name=" + conName + " ordsStatus=" + ordsStatus + " schemaVersion=" + schemaVersion +
                 " productVersion=" + productVersion
                 );

     // The public user at the root cannot show the state of ORDS_METADATA in the containers, so
     // retrieveUpgradeInfo opens a privileged connection and reclassifies from there.
     if (COMMON_USER.equals(ordsStatus)) {
         // need to retrieve info of ORDS_METADATA when ORDS_PUBLIC_USER was created at the root
         retrieveUpgradeInfo(installParams, dbVersion);
      } else if ("atp".equals(installParams.get("service.type"))){
         retrieveUpgradeInfo(installParams, dbVersion);
      } else if (COMMON_USER_COMMON_SCHEMA.equals(ordsStatus) &&
                 (isRoot = isCDBRoot(conn)) &&
                 isCDBMigrateRequired(conn, installParams) ){

          // common schema objects at the root require a CDB migrate
          processCDBMigrate(installParams, isRoot);   
     
       } else if (isInstall(schemaVersion, ordsStatus)) {
         // log error and skip processing. 
         installParams.put("installer", "skip");
         throw new InstallerException(SetupMessages.getString("ERR_MD_EXISTS_VERSION_MISSING"));
       } else if (isUpgrade(schemaVersion, productVersion)) {
         retrieveUpgradeInfo(installParams, dbVersion);
       } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
         // schema version > product version. product version must be >= schema version
         installParams.put("installer", "skip");
         throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
       } else {
          // no install or upgrade required, report a container error if there is one
          if(!NullOrEmpty.nullOrEmpty(conValues[CON_ERROR_MSG_NDX])) {
            installParams.put("installer", "skip");
            throw new InstallerException(conValues[CON_ERROR_MSG_NDX]);
          }
         installParams.put("installer", "none");
         installParams.put("schema.version", schemaVersion);
       }

    return installParams.get("installer");
   }

   /**
    * Opens a privileged connection and repeats the container discovery and upgrade checks that the
    * public-user session cannot perform itself. dbVersion comes from the caller's connection, and
    * the try-with-resources block closes the privileged connection on every path.
    */
   private void retrieveUpgradeInfo(Map<String, String> installParams, int dbVersion) throws Exception {
      boolean isCDB = false;
      boolean isRoot = false;
      
      Console console = Console.instance();
      try(Connection conn = UserConnect.privilegedUserConnect(console, installParams, true)) {

         // A skip value already present here is taken to mean that privilegedUserConnect obtained
         // no credentials, so nothing further is checked.
         if(!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip")) {
          LOG.fine("Could not get username/password.");
          return;
         }

         if (dbVersion >= 12) {
           Boolean[] conFlags = this.getContainerFlags(conn);
           if (!NullOrEmpty.nullOrEmpty(conFlags)) {
             isCDB = conFlags[0].booleanValue();
             isRoot = conFlags[1].booleanValue();
           }
         }

         LOG.fine("isCDB=" + isCDB + " isRoot=" + isRoot);
         Map<String, String[]> containers = null;
         if (isCDB) {
           // Passing "upgrade" selects ERR_CON_REQ_READWRITE_UPGRADE if any container is in an
           // unusable open mode.
           containers = getContainersToProcess(conn, installParams, "upgrade");
         } else {
           containers = getNonCdbInfo();
         }

         if (!NullOrEmpty.nullOrEmpty(containers)) {
          containersORDSVersion(conn, containers);
          verifyUpgrade(conn, installParams, containers, isRoot);
         } else {
          LOG.fine("getContainersToProcess() - Does not contain any containers to process.");
         }
      }
   }

   /*
    * Retrieve list of containers installed for uninstall
    * 
    * Properties:
    *      installer              - Processing to perform or skip
    *      schema.version         - Set to empty, since the objects are dropped.
    *      containers.info        - List of containers information. It contains elements in the following format:
    *                                  <container name>^<process type>^<version>|...
    */
   private void retrieveUninstallContainers(Connection conn, Map<String, String> installParams) throws Exception {
   
      // Same release and container discovery steps as the other entry points, followed by
      // verifyUninstall, which lists every non-application container whatever its ORDS state.
      int dbVersion = getDBVersion(conn);

      // Require 11 and above
      if (dbVersion < 11) {
         LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
         installParams.put("installer", "skip");
         return;
      }
      
      boolean isCDB = false;
      boolean isRoot = false;
      
      if (dbVersion >= 12) {
        Boolean[] conFlags = this.getContainerFlags(conn);
        if (!NullOrEmpty.nullOrEmpty(conFlags)) {
          isCDB = conFlags[0].booleanValue();
          isRoot = conFlags[1].booleanValue();
        }
      }

      Map<String, String[]> containers = null;
      if (isCDB) {
          containers = getContainersToProcess(conn, installParams, "uninstall");
      } else {
          containers = getNonCdbInfo();
      }

      // containers missing, skip
      if (!NullOrEmpty.nullOrEmpty(containers)) {
        
          // Version details are optional for an uninstall, so an SQLException from the version
          // block is logged at fine level and the containers go on to verifyUninstall.
          try {
            containersORDSVersion(conn, containers);
          } catch (SQLException e) {
            // version information is not required to uninstall
            LOG.fine(e.getLocalizedMessage());
          }

          verifyUninstall(conn, installParams, containers, isRoot);
      }
   }
   
   
   /*
    * Retrieve list of containers installed for validation
    * 
    * Properties:
    *      installer              - Processing to perform or skip
    *      schema.version         - Empty at the root, otherwise the schema version.
    *      containers.info        - Containers, excluding application containers, whose versions match
    *                               the product version. It contains elements in the following format:
    *                                  <container name>^<process type>^<version>|...
    */
   private void retrieveValidateContainers(Connection conn, Map<String, String> installParams) throws Exception {
   
      // Discovery is the same as for uninstall, but here version errors propagate, because
      // validation compares each schema version against the product version.
      int dbVersion = getDBVersion(conn);

      // Require 11 and above
      if (dbVersion < 11) {
         LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
         installParams.put("installer", "skip");
         return;
      }
      
      boolean isCDB = false;
      boolean isRoot = false;
      
      if (dbVersion >= 12) {
        Boolean[] conFlags = this.getContainerFlags(conn);
        if (!NullOrEmpty.nullOrEmpty(conFlags)) {
          isCDB = conFlags[0].booleanValue();
          isRoot = conFlags[1].booleanValue();
        }
      }

      Map<String, String[]> containers = null;
      if (isCDB) {
          containers = getContainersToProcess(conn, installParams, "validate");
      } else {
          containers = getNonCdbInfo();
      }

      // containers missing, skip
      if (!NullOrEmpty.nullOrEmpty(containers)) {
          containersORDSVersion(conn, containers);
          verifyValidate(conn, installParams, containers, isRoot);
      }
   }
   

   
   /*
    * Retrieve list of containers installed for CDB Migrate. Verify containers
    * for CDB migrate, and return parameter information for CDB migrate
    * 
    * Properties:
    *      installer                    - CDB migrate processing to perform or skip
    *      schema.version               - Set to empty at the root.
    *      containers.info              - Containers information. It contains elements in the following format:
    *                                        <container name>^<process type>^<version>|...
    *      container.schema.tablespaces - Containers schema tablespaces.
    */
   private void retrieveCDBMigrateContainers(Connection conn, Map<String, String> installParams) throws Exception {

      String fullDbVerStr = getFullDBVersion(conn);
      if (NullOrEmpty.nullOrEmpty(fullDbVerStr)) {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.getString("ERR_GET_DB_VERSION"));
        return;
      }
      // The major number is the text before the first dot, so "12.2.0.1.0" yields 12; a version
      // string with no dot would make substring throw.
      String tmpDbVerStr = fullDbVerStr.substring(0, fullDbVerStr.indexOf("."));
      int dbVersion = Integer.parseInt(tmpDbVerStr);

      // Require 12 and above, but not 12.1.0.1
      if (!(dbVersion > 11) || fullDbVerStr.startsWith("12.1.0.1.")) {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.getString("ERR_CDBMIGRATE_DB_VER"));
        return;
      }

      boolean isCDB = false;
      boolean isRoot = false;
      
      // Both flags are required: a non-CDB, or a session outside CDB$ROOT, ends with skip and a
      // logged reason.
      Boolean[] conFlags = this.getContainerFlags(conn);
      if (!NullOrEmpty.nullOrEmpty(conFlags)) {
          isRoot = conFlags[1].booleanValue();
        
        isCDB = conFlags[0].booleanValue();
        if (!isCDB) {
          // cannot do CDB Migrate on a non-CDB
          installParams.put("installer", "skip");
          LOG.info(SetupMessages.getString("ERR_CDB_MIGRATE_NON_CDB"));
          return;
        } else if (!isRoot) {
          // must connect to the root.
          installParams.put("installer", "skip");
          LOG.info(SetupMessages.getString("ERR_MUST_CONNECT_ROOT"));
          return;
        }
      } else {
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.getString("ERR_GET_CDB_INFO"));
      }

      // Restart a previous CDB Migrate that failed.
      if (installParams.containsKey("restart.cdb.migrate")) {
        boolean restart = Boolean.parseBoolean(installParams.get("restart.cdb.migrate"));
        if (restart) {
          restartCDBMigrate(conn, installParams);
          return;
        }
      }

      boolean migrate = false;
      // Root install type decides the migrate: only COMMON_USER_COMMON_SCHEMA with a product
      // version not older than the schema sets migrate to true; every other type leaves installer
      // set to skip.
      String rootInstall = getRootInstallInfo(conn, installParams);
      
      if (rootInstall.equals(ORDS_NOT_INSTALLED)) {
        // if the root is not ORDS installed, skip and log a message. No migration
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.format(SetupMessages.getString("ERR_CANNOT_MIGRATE_CDB_MISSING")));
      } else if (rootInstall.equals(COMMON_USER)) {
        installParams.put("installer", "skip");
        // no common schema objects
        LOG.info(SetupMessages.getString("ERR_CDB_MIGRATE_OPTION"));
      } else if (rootInstall.equals(COMMON_USER_COMMON_SCHEMA)) {
        // ords was installed with the common schema objects.

        String schemaVersion = installParams.get("schema.version");
        String productVersion = installParams.get("product.version");

        if (isInvalidProductVersion(schemaVersion, productVersion)) {
           // cannot install because product version is lower that ords common schema install.
           // schema version > product version. product version must be >= schema version
           installParams.put("installer", "skip");
           LOG.info(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
        } else {
          migrate = true;
        }
      } else if (rootInstall.equals(UNKNOWN)) {
        // cannot process container, because it is not one of the cases detected during the
        // above checks on the root
        installParams.put("installer", "skip");
        LOG.info(SetupMessages.getString("ERR_ROOT_INSTALL"));
      }

      if (migrate) {
        processCDBMigrate(conn, installParams, isRoot);
      }

   }

   /**
    * Opens a privileged connection for callers that hold only a public-user session. It returns
    * null when credentials could not be obtained, which leaves installer set to skip.
    */
   private String processCDBMigrate(Map<String, String> installParams, boolean isRoot) throws Exception {

      String processType = null;

      Console console = Console.instance();
      try(Connection conn = UserConnect.privilegedUserConnect(console, installParams, true)) {
         if(!NullOrEmpty.nullOrEmpty(installParams.get("installer")) && installParams.get("installer").equals("skip")) {
            LOG.fine("Could not get username/password.");
         } else {
            processType = processCDBMigrate(conn, installParams, isRoot);
         }
       }

       return processType;

   }

   /**
    * Classifies containers for a CDB migrate and, through verifyMigrateCDB, sets containers.info,
    * container.schema.tablespaces and installer. The result is the installer value, or "skip" when
    * none was set.
    */
   private String processCDBMigrate(Connection conn, Map<String, String> installParams, boolean isRoot) throws Exception {

       String processType = null;

       // session user is SYS for the migrate

       this.sessionUser = installParams.get("sys.user");
       // Forcing SYS makes getSqlOrdsVersion use the dba_users loop, which reports each
       // container's ORDS tablespaces; verifyMigrateCDB copies those into
       // container.schema.tablespaces.
       if (NullOrEmpty.nullOrEmpty(this.sessionUser) || !this.sessionUser.equals("SYS")) {
         sessionUser = "SYS";
       }

       // closed pdb's need to be opened for the migrate to complete and
       // then closed after the migrate completes.
       String origPdbOpenAsNeeded = null;
       // The caller's pdb.open.asneeded value is saved before the forced true value below, so that
       // MOUNTED and READ ONLY containers are included in the migrate. When the option was absent
       // or empty, the forced true value stays in installParams.
       if (installParams.containsKey("pdb.open.asneeded")) {
         origPdbOpenAsNeeded = installParams.get("pdb.open.asneeded");
       }

       // Set back to the original value after the containers are retrieved.
       installParams.put("pdb.open.asneeded", "true");

       Map<String, String[]> containers = null;
       // This call also sets the pdbOpenAsNeeded field to true, so containersORDSVersion opens
       // each MOUNTED PDB while reading it and closes it again afterwards.
       containers = getContainersToProcess(conn, installParams, "cdb.migrate");

       if (!NullOrEmpty.nullOrEmpty(origPdbOpenAsNeeded)) {
         // reset back to original option
         installParams.put("pdb.open.asneeded", origPdbOpenAsNeeded);
       }
       
       // containers missing, skip
       if (!NullOrEmpty.nullOrEmpty(containers)) {
           containersORDSVersion(conn, containers);

           if (NullOrEmpty.nullOrEmpty(containers)) {
             // no containers to migrate. Error. 
             installParams.put("installer", "skip");
             throw new InstallerException(SetupMessages.format(SetupMessages.getString("ERR_MIGRATE_CONTAINER_LIST_EMPTY")));
           }

           // The root entry must show installed ORDS; an empty version with status NONE means
           // there is nothing to migrate, and a schema newer than the product version is rejected.
           String[] conValues = containers.get(CDB_ROOT);
           String ordsStatus = conValues[this.CON_ORDS_INSTALL_TYPE_NDX];
           String schemaVersion = conValues[this.CON_ORDS_VERSION_NDX];
           String productVersion = installParams.get("product.version");

           if (isInstall(schemaVersion, ordsStatus)) {
              // ORDS is not installed at the root, nothing to migrate
              installParams.put("installer", "skip");
              throw new InstallerException(SetupMessages.format(SetupMessages.getString("ERR_CANNOT_MIGRATE_CDB_MISSING"))); 
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
               // schema version > product version. product version must be >= schema version
               installParams.put("installer", "skip");
               throw new InstallerException(SetupMessages.format("ERR_MISMATCH_VERSIONS", productVersion, schemaVersion));
           }

           verifyMigrateCDB(conn, installParams, containers, isRoot);
       }

       processType = installParams.get("installer");

       if (NullOrEmpty.nullOrEmpty(processType)) {
         processType = "skip";
       }

       return processType;
  }

  /* 
   *  Get containers to restart. 
   */
   private void restartCDBMigrate(Connection conn, Map<String, String> installParams) throws Exception {
      
      // Restart state machine for a failed CDB migrate. For each container in
      // container.process.list that also appears in container.completed.list, the step stored in
      // the process list counts as completed and decides the next step. The step orders are: PDB
      // export.snapshot, uninstall, install, import.snapshot; root upgrade, uninstall; seed
      // upgrade, uninstall, install. For example, a PDB whose recorded step is "uninstall"
      // restarts at "install", and the root after "uninstall" needs nothing more. Containers not
      // in the completed list resume at their recorded step.
      Map<String, String[]> containers = getContainersToProcess(conn, installParams, "restart.only"); 

      Map<String, String[]> processList = getContainersProcessInfoStr(installParams.get("container.process.list"));

      Map<String, String[]> completedList = getContainersProcessInfoStr(installParams.get("container.completed.list"));

      // Collect containers to verify
      Map<String, String[]> verifyConList = new LinkedHashMap<String, String[]>();

      for (String conName : processList.keySet()) {
        
        // procValues[]  {processing state, version}
        String[] procValues = processList.get(conName);

        if (completedList.containsKey(conName)) {

          String[] compValues = completedList.get(conName);

          // The version reached by the completed step replaces the recorded one, so the resumed
          // step starts from the state the container is actually in.
          procValues[VERSION_NDX] = compValues[VERSION_NDX];
          String nextState = null;
          String completedState = procValues[PROCESS_NDX];

        // Next state for process, skip container if processing completed
          switch (completedState) {
            case "install" :
              // PDB$SEED is complete once it was installed.
              if (conName.equals(PDB_SEED)) {
                nextState = "none";
              } else {
                nextState = "import.snapshot";
              }
              break;
            case "upgrade" :
              // root and PDB$SEED are uninstalled next.
              if (conName.equals(CDB_ROOT) || conName.equals(PDB_SEED)) {
                nextState = "uninstall";
              } else {
                nextState = "export.snapshot";
              }
               break;
            case "export.snapshot" :
              nextState = "uninstall";
              break;
            case "import.snapshot" :
              // complete.
              nextState = "none";
              break;
            case "uninstall" :
              if (conName.equals(CDB_ROOT)) {
                nextState = "none";
              } else {
                nextState = "install";
              }
              break;
            default :
              // unknown state
              break;
          }

          if (NullOrEmpty.nullOrEmpty(nextState)) {
            // Next state is unknown? Log warning message and skip.
            LOG.warning("Cannot process container " + conName + " because the completed state is unknown: " + completedState);
            continue;
          } else if ("none".equals(nextState)) {
            // Containers are now up to date, so just continue with next container.
             continue;
          } else {
             // processing needs to occur for this container. Set next state
             procValues[PROCESS_NDX] = nextState;
          }
        }

          // container info for verification
          String[] info = new String[CON_TOTAL_SIZE];

          // If the database container was deleted or changed using the same name, but
          // it is a different type of container than expected, generate a processing error.
          if (containers.containsKey(conName)) {
            
            String[] conValues = containers.get(conName);
            info[CON_ID_NDX]          = conValues[CON_ID_NDX];
            info[CON_MODE_NDX]        = conValues[CON_MODE_NDX];
            info[CON_RESTRICTED_NDX]  = conValues[CON_RESTRICTED_NDX];
            info[CON_DB_TYPE_NDX]     = conValues[CON_DB_TYPE_NDX];
            info[CON_PROCESS_TYPE_NDX] = procValues[PROCESS_NDX];

            // Old version that was processed.
            info[CON_ORDS_VERSION_NDX] = procValues[VERSION_NDX]; 
          } else {
            // container was missing, was changed or maybe was dropped (latter is unlikely)
            // set up error message.
            String msgKey = (conName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 
            String msg = "";
            if (conModeMap != null && conModeMap.containsKey(conName)) {
              info = conModeMap.get(conName);
              msg = SetupMessages.format("CON_MODE_ERR", info[CON_MODE_NDX],  procValues[PROCESS_NDX], conName);
            } else {
              msg = SetupMessages.format("CON_MISSING_ERR", procValues[PROCESS_NDX] , conName);
            }
            info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, msg);
            info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
        }

        verifyConList.put(conName, info);
     }

     if (!NullOrEmpty.nullOrEmpty(verifyConList)) {
       verifyRestartCDBMigrate(conn, installParams, verifyConList);
     }
   }

   /* 
    *  Get containers to resume processing. 
    */
   private void restartProcessContainers(Connection conn, Map<String, String> installParams) throws Exception {

     // Resumes an interrupted CDB install or upgrade from the lists saved in installParams, and is
     // valid only for a CDB root connection. Any other connection throws IOException.
     if (!installParams.containsKey("container.process.list")) {
        throw new InstallerException(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY", "container.process.list"));
     } 

      int dbVersion = getDBVersion(conn);

      // Require 11 and above
      if (dbVersion < 11) {
         LOG.info(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
         installParams.put("installer", "skip");
         return;
      }
      
      boolean isCDB = false;
      boolean isRoot = false;
      
      if (dbVersion >= 12) {
        Boolean[] conFlags = this.getContainerFlags(conn);
        if (!NullOrEmpty.nullOrEmpty(conFlags)) {
           isCDB = conFlags[0].booleanValue();
           isRoot = conFlags[1].booleanValue();
           if (!isCDB) {
              throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
           } else if (!isRoot) {
              throw new IOException(SetupMessages.getString("ERR_RESTART_CONN_ROOT"));
           }
        }
      } else {
        throw new IOException(SetupMessages.getString("ERR_RESTART_NON_CDB"));
      }

      Map<String, String[]> containers = getContainersToProcess(conn, installParams, "restart.only"); 

      Map<String, String[]> processList = getContainersProcessInfoStr(installParams.get("container.process.list"));

      Map<String, String[]> completedList = getContainersProcessInfoStr(installParams.get("container.completed.list"));

      // Collect containers to verify
      Map<String, String[]> verifyConList = new LinkedHashMap<String, String[]>();

      for (String conName : processList.keySet()) {
        
        // procValues[]  {processing state, version}
        String[] procValues = processList.get(conName);

        if (completedList.containsKey(conName)) {

          String[] compValues = completedList.get(conName);
          // A completed install already left the schema at the version in the completed list, so
          // the container is resumed as an upgrade from that version.
          procValues[VERSION_NDX] = compValues[VERSION_NDX];

          if (procValues[PROCESS_NDX].equals("install")) {
            // restarting requires processing of an upgrade
            procValues[PROCESS_NDX] = "upgrade";
          }
        }

          // container info for verification
          String[] info = new String[CON_TOTAL_SIZE];

          // If the database container was deleted or changed using the same name, but
          // it is a different type of container than expected, generate a processing error.
          if (containers.containsKey(conName)) {
            
            String[] conValues = containers.get(conName);
            info[CON_ID_NDX]          = conValues[CON_ID_NDX];
            info[CON_MODE_NDX]        = conValues[CON_MODE_NDX];
            info[CON_RESTRICTED_NDX]  = conValues[CON_RESTRICTED_NDX];
            info[CON_DB_TYPE_NDX]     = conValues[CON_DB_TYPE_NDX];
            info[CON_PROCESS_TYPE_NDX] = procValues[PROCESS_NDX];

            // Old version that was processed.
            info[CON_ORDS_VERSION_NDX] = procValues[VERSION_NDX];

             verifyConList.put(conName, info);

          } else {
            // container was missing, was changed or maybe was dropped (latter is unlikely)
            // set up error message.
            String msgKey = (conName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 
            String msg = "";
            if (conModeMap != null && conModeMap.containsKey(conName)) {
              info = conModeMap.get(conName);
              msg = SetupMessages.format("CON_MODE_ERR", info[CON_MODE_NDX],  procValues[PROCESS_NDX], conName);
            } else {
              msg = SetupMessages.format("CON_MISSING_ERR", procValues[PROCESS_NDX] , conName);
            }
            info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, msg);
            info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
            verifyConList.put(conName, info);
        }
     }

     // Containers present in the database but absent from the process list only get an error array
     // built here; verifyConList is not changed by this loop.
     for (String conName : containers.keySet()) {
          
        if (!processList.containsKey(conName)) {

          String[] conValues = containers.get(conName);
        
          // Not in process list

          String[] info = new String[CON_TOTAL_SIZE];
          info[CON_ID_NDX]           = conValues[CON_ID_NDX];
          info[CON_MODE_NDX]         = conValues[CON_MODE_NDX];
          info[CON_RESTRICTED_NDX]   = conValues[CON_RESTRICTED_NDX];
          info[CON_PROCESS_TYPE_NDX] = UNKNOWN;

          String msgKey = (conName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 
          info[CON_ERROR_MSG_NDX] = SetupMessages.format(msgKey, conName, SetupMessages.getString("CON_MISSING_IN_PROPERTY"));
          info[CON_PROCESS_TYPE_NDX] = UNKNOWN;
        }
      }

     if (!NullOrEmpty.nullOrEmpty(verifyConList)) {
       verifyRestart(conn, installParams, verifyConList, isRoot);
     }
   }

  /* Get property as string with values
   * Format is: 
   *   conName1^Install^22.1.0.0|conName2^Install^22.2.0.0 ....
   */
  private Map<String, String[]> getContainersProcessInfoStr(String containersStr) throws Exception {

      // Container name mapped to { processing type, Ords Version }
      Map<String, String[]> containers = new LinkedHashMap<String, String[]>();

      LOG.fine("containersStr: " + containersStr);

      if (!NullOrEmpty.nullOrEmpty(containersStr)) {

          // split takes regular expressions, so ^ and | are escaped to be matched literally.
          final String CON_SEPARATOR = "\\^";
          final String CON_DELIMITOR = "\\|";

          // containers info in the format
          // conName1^Install^version|conName2^UPGRADE^version
          String[] containerLst = containersStr.split(CON_DELIMITOR);

          for (String container : containerLst) {
              String[] info = container.split(CON_SEPARATOR);
              // CON_ID_NDX equals 0 and is used here only as the position of the name field.
              String name = info[CON_ID_NDX];
              String[] conInfo = new String[2];
              //PROCESS_NDX = INSTALL or UPGRADE
              conInfo[PROCESS_NDX] = info[1];
              if (!info[2].equals("null")) {
                conInfo[VERSION_NDX] = info[2];
              } else {
                conInfo[VERSION_NDX] = "";
              }
              LOG.fine(" name = " + name + " conInfo[PROCESS_NDX] = " +  conInfo[PROCESS_NDX] + " conInfo[VERSION_NDX] = " + conInfo[VERSION_NDX]);
              containers.put(name, conInfo);
          }
      }
      
      LOG.fine("Total containers: " + containers.size());
      
      return containers;
  }

   /**
    * Verify the containers for install processing
    * 
    * Properties:
    *      containers.info     - Container Names and version info. Format: <container name>^<process type>^<ords version>
    */
   private void verifyInstall(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
        throws Exception {
      
      // Common schema objects at the root (database 12.1.0.1)
      boolean isCommonSchema = false;

      if (isRoot) {
        
        installParams.put("cdb.root", "true");
 
        String dbVersion = getFullDBVersion(conn);
        if (dbVersion.startsWith("12.1.0.1.")) {
          installParams.put("cdb.common.schema", "true");
          isCommonSchema = true;
        } else if (installParams.containsKey("cdb.common.schema")) {
          installParams.remove("cdb.common.schema");
        }
      }

      // for conatiner errors
      StringBuilder errMsg = new StringBuilder();
        
      // for conatiners to be installed
      StringBuilder installMsg = new StringBuilder();

      // for containers processed report
      StringBuilder conInfo = new StringBuilder();

      List<String> appContainers = new ArrayList<String>();

      String dbType  = null;
      String dbName = null;

      // Per container: a reported error is collected, application containers are set aside,
      // missing ORDS is listed for install as "name^install^null", and ORDS that is already
      // present becomes an error. Outside the root, installMsg and dbName end up holding the
      // single container name.
      for (String containerName : containers.keySet()) {

         String[] values = containers.get(containerName);
         String version = values[this.CON_ORDS_VERSION_NDX];
         String mode = values[this.CON_MODE_NDX];
         String restricted = values[this.CON_RESTRICTED_NDX];
         String installStatus = values[this.CON_ORDS_INSTALL_TYPE_NDX];
         String conErrorMsg = values[this.CON_ERROR_MSG_NDX];
         dbType = values[this.CON_DB_TYPE_NDX];
         dbName = null;
        
         if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
            errMsg.append(conErrorMsg).append("\n");
         } else {

            if (isApplicationContainer(values)) {
               appContainers.add(containerName);
            } else {
               if (isInstall(version, installStatus)) {
                  if (conInfo.length() > 0) {
                    conInfo.append("|");
                  }
                  conInfo.append(formatContainerInfo(containerName, "install", version));
                  if (isRoot) {
                    installMsg.append(getContainerInstallMsg(containerName, installParams.get("product.version"), !isCommonSchema))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                  } else {
                    installMsg.append(containerName);
                    dbName = containerName;
                  }

               } else if (isOrdsInstalled(version, installStatus)) {
                   // Already installed, report a processing error
                   errMsg.append(SetupMessages.format("CON_PDB_MSG", containerName, SetupMessages.format("CON_ORDS_EXISTS", version)))
                        .append("\n");
               }
            }
         }
      }

      // Any container error stops the whole install: installer becomes skip and the errors are
      // printed rather than thrown.
      if (errMsg.length() > 0) {
         installParams.put("installer", "skip");
         LOG.console(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
         return;
      }

      if (conInfo.length() > 0) {
         LOG.fine("conInfo :" + conInfo.toString());

        // In a PDB session, allowToProcessORDSInPDB switches to the root to check for ORDS there.
        // If that check itself fails, the failure is only logged at fine level and the install
        // continues.
        if (!isRoot) {
         if (dbType.equals(PDB)) {
            try {
              if(!allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"), "install")) {
               installParams.put("installer", "skip");
               LOG.info(SetupMessages.format ("ERR_ROOT_CONTAINS_ORDS", installMsg.toString()));
               return;
             }
            } catch (Exception e) {
              // Cannot check the root container, log a message and continue
               LOG.fine(SetupMessages.format ("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
            }   
          }
       }

         boolean install = true;

         // The root prompt lists every container to be installed, and the key states whether
         // common schema objects or common users are created.
         if (isRoot) {
            String msgKey = (isCommonSchema) ? "CDB_INSTALL_COMMON_OBJS" : "CDB_INSTALL_COMMON_USERS";
            LOG.console(SetupMessages.format(msgKey, installMsg.toString()));
            checkAppContainers(appContainers, "install");
            install = requestToContinue (installParams, "PROMPT_CDB_INSTALL");
         }  

         if (install) {
           // Get tablespaces for all containers being installed
            containerTablespaces(conn, installParams, containers);
            installParams.put("containers.info", conInfo.toString());
            installParams.put("schema.version", "");

            if (isRoot) {
              installParams.put("installer", "cdb.install" );
            } else {
               installParams.put("installer", "install");
            }
         } else {
            installParams.put("installer", "skip");
         }
       } else {
         	// Only application containers were found, so their names are printed and the install
         	// is refused with an exception rather than a skip.
         	if (appContainers.size() > 0) {
            checkAppContainers(appContainers, "install");
            throw new InstallerException (SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE"));
         }

         // Nothing to install
         installParams.put("installer", "skip");
      }
   }

   /**
    * Verify containers for upgrade.
    * 
    * Properties:
    *      containers.info     - Container Names and version info. Format: <container name>^<process type>^<ords version>
    *      PROMPT_CDB_INSTALL - if container pdbs are being installed
    *      PROMPT_CDB_UPGRADE - if container pdbs are being upgraded
    *      PROMPT_CDB_INSTALL_UPG - if container pdbs are being upgraded and installed
    */
   private void verifyUpgrade(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot) throws Exception {

     // for conatiner errors
     StringBuilder errMsg = new StringBuilder();

     // for conatiners to be installed or upgraded on root
     StringBuilder upgradeMsg = new StringBuilder();

     // for containers processed report
     StringBuilder conInfo = new StringBuilder();

     List<String> appContainers = new ArrayList<String>();

     // For ATP, containers already at a current version are also recorded, in
     // current.containers.info.
     boolean isReporting = "atp".equals(installParams.get("service.type"));

     // for containers report 
     StringBuilder rptInfo = new StringBuilder();

     if (isRoot) {
        installParams.put("cdb.root", "true");
     }

     String productVersion = installParams.get("product.version");

     String schemaVersion = null;
     String installStatus = null;
     String conErrorMsg = null;
     String conKey = null;
     String dbType = null;
     String dbName = null;
     int pdbInstallCount = 0;
     int upgradeCount = 0;

     for (String containerName : containers.keySet()) {

        String[] values = containers.get(containerName);
        String mode = values[this.CON_MODE_NDX];
        String restricted = values[this.CON_RESTRICTED_NDX];
        conErrorMsg = values[this.CON_ERROR_MSG_NDX];

        // The container key in the message keys for error message processing.
        conKey = (containerName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 

        schemaVersion = values[this.CON_ORDS_VERSION_NDX];
        installStatus = values[this.CON_ORDS_INSTALL_TYPE_NDX];
        dbType = values[this.CON_DB_TYPE_NDX];
        dbName = containerName;

        LOG.fine("verifyUpgrade(), conName=" + containerName + " schemaVersion=" + schemaVersion + " installStatus=" + installStatus);

        if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
           errMsg.append(conErrorMsg).append("\n");
        } else {
           if (isApplicationContainer(values)) {
              appContainers.add(containerName);
           } else {
              // A root holding only the common public user has no schema of its own, so only its
              // PDBs are classified.
              if (CDB_ROOT.equals(containerName) && COMMON_USER.equals(installStatus)) {
                    // Only the public user exists at the root, nothing to process there.
              } else {
                  // Installs are counted only for PDBs at the root, and upgrades are counted
                  // always; the counts choose the prompt key below.
                  if (isInstall(schemaVersion, installStatus)) {
                    if (conInfo.length() > 0) {
                      conInfo.append("|");
                    }
                    conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));
                    if (isRoot) {
                       if (dbType.equals(PDB)) {
                        pdbInstallCount++;
                        upgradeMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                                .append(getContainerModeMsg(mode, restricted))
                                .append("\n");
                       }
                    }
               } else if (isUpgrade(schemaVersion, productVersion)) {
                    if (conInfo.length() > 0) {
                      conInfo.append("|");
                    }
                    conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));

                    upgradeCount++;
                    if (isRoot) {
                       upgradeMsg.append(getContainerUpgradeMsg(containerName, productVersion, schemaVersion))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                    } else {
                       upgradeMsg.append(containerName);
                    }

               } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                  // schema version > product version. product version must be >= schema version
                  errMsg.append(SetupMessages.format(conKey, containerName, SetupMessages.format( "ERR_PDB_MISMATCH_VERSION", productVersion, schemaVersion)))
                        .append("\n");
                } else {
                  // only reporting version
                  if (isReporting) {
                   if (rptInfo.length() > 0) {
                     rptInfo.append("|");
                   }
                   rptInfo.append(formatContainerInfo(containerName, installStatus, schemaVersion));
                 }
               }
            }
         }
      }
   }

      // Any container error, including a schema newer than the product version, throws after the
      // whole list is checked, so every problem is reported together.
      if (errMsg.length() > 0) {
         installParams.put("installer", "skip");
         throw new InstallerException(errMsg.toString());
      }

      if (conInfo.length() > 0) {
        LOG.fine("verifyUpgrade - conInfo :" + conInfo.toString());
        if (isReporting) {
          LOG.fine("\nverifyUpgrade - rptInfo :" + rptInfo.toString());
        }

        if (!isRoot) {
         if (dbType.equals(PDB)) {
            try {
              if(!allowToProcessORDSInPDB(conn, dbName, installParams.get("product.version"), "upgrade")) {
               installParams.put("installer", "skip");
               LOG.info(SetupMessages.format ("ERR_UPGRADE_ROOT_CONTAINS_ORDS", upgradeMsg.toString()));
               return;
              }
            } catch (Exception e) {
              // Cannot check the root container, log a message and continue
               LOG.fine(SetupMessages.format ("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
            }
         }
       }

        boolean upgrade = true;
        
        if (isRoot) {
           String msg = SetupMessages.format ("CDB_UPGRADE_COMMON_OBJS", upgradeMsg.toString());
           LOG.console(msg);
           checkAppContainers(appContainers, "upgrade");
           String msgKey = null;
           // The key follows the counts. For example, 2 installs and 0 upgrades gives
           // PROMPT_CDB_INSTALL, and 0 installs with 3 upgrades gives PROMPT_CDB_UPGRADE. Any mix,
           // or a root-only install with both counts at 0, gives PROMPT_CDB_INSTALL_UPG.
           if (pdbInstallCount > 0 && upgradeCount == 0) {
            msgKey = "PROMPT_CDB_INSTALL";
           } else if (upgradeCount > 0 && pdbInstallCount == 0) {
            msgKey = "PROMPT_CDB_UPGRADE";
           } else {
            msgKey = "PROMPT_CDB_INSTALL_UPG";
           }
           upgrade = requestToContinue(installParams, msgKey);
        }

        if (upgrade) {
          // PDBs being installed use the root tablespaces
          if (!(useDbDefaultTablespaces(installParams))) {
            if (pdbInstallCount > 0) {
             retrieveRootTablespaces(conn, installParams);
            }
          }
   
            installParams.put("containers.info", conInfo.toString());

            installParams.put("current.containers.info", rptInfo.toString());

            if (isRoot) {
              installParams.put("installer", "cdb.upgrade" );
              installParams.put("schema.version", "");
            } else {
               installParams.put("installer", "upgrade");
               // schemaVersion holds the value from the last container in the loop, which outside
               // the root is the only container.
               installParams.put("schema.version", schemaVersion);
            }
         } else {
            installParams.put("installer", "skip");
         }
         
      } else {
        // No container needs work, so installer becomes none after any application containers are
        // reported.
        if (appContainers.size() > 0) {
           checkAppContainers(appContainers, "upgrade");
        }
        LOG.console(SetupMessages.format("VERIFY_SCHEMA_COMPLETED", installParams.get("product.version")));
        installParams.put("installer", "none");
      }
  }
   
   /**
    * Verify the containers for uninstall processing.
    * 
    * Properties:
    *      containers.info     - Container Names and version info. Format: <container name>^<process type>^<schema version>
    *      PROMPT_CDB_UNINSTALL - Uninstall prompt at the root
    */

   private void verifyUninstall(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
         throws Exception {

      // for conatiner errors
      StringBuilder errMsg = new StringBuilder();
        
      // for conatiners to be uninstalled on root
      StringBuilder uninstallMsg = new StringBuilder();

      // for containers processed report
      StringBuilder conInfo = new StringBuilder();

      // Every non-application container is listed for uninstall whatever its version, so objects
      // that do not exist do not block the run. Errors are collected, but they do not stop the
      // uninstall.
      List<String> appContainers = new ArrayList<String>();
      String dbType = null;
      String name = null;

      for (String containerName : containers.keySet()) {

         String[] values = containers.get(containerName);
         String mode = values[this.CON_MODE_NDX];
         String restricted = values[this.CON_RESTRICTED_NDX];
         String version = values[this.CON_ORDS_VERSION_NDX];
         String conErrorMsg = values[this.CON_ERROR_MSG_NDX];

         dbType = values[CON_DB_TYPE_NDX];
         name = containerName; 

         if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
            errMsg.append(conErrorMsg).append("\n");
         }

            if (isApplicationContainer(values)) {
                appContainers.add(containerName);
            } else {
              if (conInfo.length() > 0) {
                 conInfo.append("|");
              }
              // allows uninstall even if objects do not exist.
              conInfo.append(formatContainerInfo(containerName, "uninstall", version));
  
              if (isRoot) {
                uninstallMsg.append(getContainerUninstallMsg("CON_UNINSTALL", containerName, version))
                        .append(" ")
                        .append(getContainerModeMsg(mode, restricted))
                        .append("\n");
              }
            }
      }

      if (conInfo.length() > 0) {
         LOG.fine("conInfo :" + conInfo.toString());

         boolean uninstall = true;

         if (isRoot) {
            LOG.console(SetupMessages.format ("CDB_UNINSTALL_COMMON_OBJS", uninstallMsg.toString()));
            checkAppContainers(appContainers, "uninstall");
            uninstall= requestToContinue(installParams, "PROMPT_CDB_UNINSTALL");
         } else {
            checkAppContainers(appContainers, "uninstall");
         }

         if (uninstall) {
            installParams.put("containers.info", conInfo.toString());
            installParams.put("schema.version", "");

            if (isRoot) {
               installParams.put("installer", "cdb.uninstall" );
            } else {
               installParams.put("installer", "uninstall");

              // In a PDB session the root is checked for ORDS users. If any exist, cdb.install and
              // use.oraclescript.param are set for the later uninstall step; a failed check is
              // only logged.
              if (dbType.equals(PDB)) {
                try {
                  if(isOrdsInstalledRootContainer(conn, name)) {
                    installParams.put("cdb.install", "true");
                    installParams.put("use.oraclescript.param", "true");
                  }
                } catch (Exception e) {
                  // Cannot check the root container, log a message and continue
                   LOG.fine(SetupMessages.format ("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
                }
              }

            }
         } else {
            installParams.put("installer", "skip");
         }
      } else {
        checkAppContainers(appContainers, "uninstall");
        installParams.put("installer", "skip");
      }
   }

   /**
    * Verify containers for restart mode. This resumes processing of a container. It determines if 
    * an install or upgrade was occurring, and resumes processing based on the installation type. 
    *
    * Properties:
    *      containers.info     - Container Names and version info. Format: <container name>^<process type>^<ords version>
    *      PROMPT_CDB_UPGRADE - if container pdbs are being upgraded
    *      PROMPT_CDB_INSTALL_UPG - if container pdbs are being upgraded and installed
    */
   private void verifyRestart(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
         throws Exception {

      String productVersion = installParams.get("product.version");

      // for conatiners to be installed or upgraded on root
      StringBuilder restartMsg = new StringBuilder();

      // for conatiner errors
      StringBuilder errMsg = new StringBuilder();

      // for containers processed report
      StringBuilder conInfo = new StringBuilder();

      // Entries arrive with their process type already set by restartProcessContainers. Containers
      // with errors are left out, while every other entry goes into containers.info with its own
      // type.
      for (String containerName : containers.keySet()) {

         String[] values = containers.get(containerName);
         String mode = values[this.CON_MODE_NDX];
         String restricted = values[this.CON_RESTRICTED_NDX];
         String schemaVersion = values[this.CON_ORDS_VERSION_NDX];
         String processType = values[this.CON_PROCESS_TYPE_NDX];
         String conErrorMsg = values[this.CON_ERROR_MSG_NDX];

         if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
            errMsg.append(conErrorMsg).append("\n");
         } else {
            if (conInfo.length() > 0) {
              conInfo.append("|");
            }
            conInfo.append(formatContainerInfo(containerName, processType, schemaVersion));

            // Install 
            if (processType.equals("install")) {
              restartMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                        .append(getContainerModeMsg(mode, restricted))
                        .append("\n");
            } else if (processType.equals("upgrade")) {
              restartMsg.append(getContainerUpgradeMsg(containerName, productVersion, schemaVersion))
                        .append(" ")
                        .append(getContainerModeMsg(mode, restricted))
                        .append("\n");
           }
          }
      }

      if (conInfo.length() > 0) {
        String conInfoStr = conInfo.toString();
        LOG.fine("conInfo :" + conInfo.toString());
        boolean restart = true;
        LOG.console(SetupMessages.format ("CDB_RESTART_COMMON_OBJS", restartMsg.toString()));

        String msgKey = null;
        // The prompt key depends only on the joined text: "install" and "upgrade" both present
        // gives PROMPT_CDB_INSTALL_UPG, anything else gives PROMPT_CDB_UPGRADE.
        if ((conInfoStr.contains("install")) && (conInfoStr.contains("upgrade"))) {
          msgKey = "PROMPT_CDB_INSTALL_UPG";
        } else  {
          msgKey = "PROMPT_CDB_UPGRADE";
        }
        restart= requestToContinue(installParams, msgKey);

        if (restart) {
            // cdb.upgrade
            installParams.put("containers.info", conInfoStr);
            installParams.put("schema.version", "");
            // A resumed run always proceeds as cdb.upgrade, with the per-container types in
            // containers.info telling install entries apart from upgrades.
            installParams.put("installer", "cdb.upgrade" );
        } else {
          installParams.put("installer", "skip");
        }
      } else {
        if (errMsg.length() > 0) {
          LOG.console (SetupMessages.format("CDB_RESTART_ERR_COMMON_OBJS", errMsg.toString()));
        }

        installParams.put("installer", "skip");
      }
   }

   /*
    * Verify containers for restarting a CDB migrate.
    */

   private void verifyRestartCDBMigrate(Connection conn, Map<String, String> installParams, Map<String, String[]> containers)
        throws Exception {

      // for conatiners to be restarted on root
      StringBuilder restartMsg = new StringBuilder();

      // for conatiner errors
      StringBuilder errMsg = new StringBuilder();

      // for containers processed report
      StringBuilder conInfo = new StringBuilder();

      // Every container without an error is queued with the next migrate step computed by
      // restartCDBMigrate, and installer becomes cdb.migrate after confirmation.
      for (String containerName : containers.keySet()) {

         String[] values = containers.get(containerName);
         String mode = values[this.CON_MODE_NDX];
         String restricted = values[this.CON_RESTRICTED_NDX];
         String schemaVersion = values[this.CON_ORDS_VERSION_NDX];
         String processType = values[this.CON_PROCESS_TYPE_NDX];
         String conErrorMsg = values[this.CON_ERROR_MSG_NDX];

         if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
            errMsg.append(conErrorMsg).append("\n");
         } else {
            if (conInfo.length() > 0) {
              conInfo.append("|");
            }
            conInfo.append(formatContainerInfo(containerName, processType, schemaVersion));

            restartMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, schemaVersion))
                      .append(" ")
                     .append(getContainerModeMsg(mode, restricted))
                     .append("\n");
          }
      }

      if (conInfo.length() > 0) {
        String conInfoStr = conInfo.toString();
        LOG.fine("conInfo :" + conInfo.toString());
        boolean restart = true;
        String msg = SetupMessages.format ("CDB_RESTART_MIGRATE_COMMON_CON", restartMsg.toString());
        LOG.console(msg);

        restart= requestToContinue(installParams, "PROMPT_CDB_MIGRATE");
        if (restart) {
            // cdb.migrate
            installParams.put("containers.info", conInfoStr);
            installParams.put("schema.version", "");
            installParams.put("installer", "cdb.migrate" );
        } else {
          installParams.put("installer", "skip");
        }
      } else {
        if (errMsg.length() > 0) {
          LOG.console (SetupMessages.format ("CDB_RESTART_ERR_COMMON_CON", errMsg.toString()));
        }

        installParams.put("installer", "skip");
      }
   }

   /*
    * Verify CDB Container for validation
    */

   private void verifyValidate(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
        throws Exception {

      // for conatiner errors
      StringBuilder errMsg = new StringBuilder();
        
      // for conatiners to be validated on root
      StringBuilder validateMsg = new StringBuilder();

      // for containers processed report
      StringBuilder conInfo = new StringBuilder();

      List<String> appContainers = new ArrayList<String>();
      String productVersion = installParams.get("product.version");
      String name = null;
      String dbType = null;
      String schemaVersion = null;
      String installStatus = null;
      String msg = null;

      // A container is validated only when its schema version has the same release format as the
      // product. Missing ORDS, an older schema or a newer schema each become an error.
      for (String containerName : containers.keySet()) {

         String[] values = containers.get(containerName);
         String mode = values[this.CON_MODE_NDX];
         String restricted = values[this.CON_RESTRICTED_NDX];
         String conErrorMsg = values[this.CON_ERROR_MSG_NDX];

         // The container key in the message keys for error message processing.
         String conKey = (containerName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 

         name = containerName; 

         dbType = values[this.CON_DB_TYPE_NDX];
         schemaVersion = values[this.CON_ORDS_VERSION_NDX];
         installStatus = values[this.CON_ORDS_INSTALL_TYPE_NDX];

         msg = null;

         if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
            errMsg.append(conErrorMsg).append("\n");
         } else {

            if (isApplicationContainer(values)) {
                appContainers.add(containerName);
            } else {
               // A root that holds only the common public user, or no ORDS at all, has no schema
               // to validate.
               if (CDB_ROOT.equals(containerName) && (COMMON_USER.equals(installStatus) || ORDS_NOT_INSTALLED.equals(installStatus))  ) {
                  // Nothing to validate at the root.
               } else {
                  if (sameVersionJuilianDay(productVersion, schemaVersion)) {
                    if (conInfo.length() > 0) {
                      conInfo.append("|");
                    }
                    conInfo.append(formatContainerInfo(containerName, "validate", schemaVersion));
                    if (isRoot) {
                      validateMsg.append(getContainerMsg("CON_VALIDATE", containerName, schemaVersion))
                              .append(" ")
                              .append(getContainerModeMsg(mode, restricted))
                              .append("\n");
                    }
                  } else if (isInstall(schemaVersion, installStatus)) {
                      msg = SetupMessages.getString("CON_ORDS_NOT_EXIST");

                      // The NON_CDB and public-user entries have no mode, so their messages are
                      // not wrapped in a container prefix.
                      if (!NullOrEmpty.nullOrEmpty(mode)) {
                        msg = SetupMessages.format(conKey, containerName, msg);
                      }

                      errMsg.append(msg).append("\n");
                  } else if (isUpgrade(schemaVersion, productVersion)) {
                      msg = SetupMessages.format("CON_VERSION_INVALID", productVersion, schemaVersion) ;
                      if (!NullOrEmpty.nullOrEmpty(mode)) {
                        msg = SetupMessages.format(conKey, containerName, msg);
                      }
                      errMsg.append(msg).append("\n");
                  } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                     // schema version > product version. product version must be >= schema version
                      msg = SetupMessages.format( "CON_VERSION_INVALID", productVersion, schemaVersion);
                      if (!NullOrEmpty.nullOrEmpty(mode)) {
                        msg = SetupMessages.format(conKey, containerName, msg);
                      }
                      errMsg.append(msg).append("\n");
                  }
                }
            }
         }
      }

      // Any error stops validation with skip and a logged message, even when other containers
      // matched.
      if (errMsg.length() > 0) {
          installParams.put("installer", "skip");
          if (isRoot) {
            LOG.info(SetupMessages.format("ERR_VALIDATE_CDB", errMsg.toString()));
          } else {
            LOG.info(SetupMessages.format("ERR_VALIDATE", errMsg.toString()));
          }
      } else if (conInfo.length() > 0) {
         LOG.fine("conInfo :" + conInfo.toString());

         if (!isRoot) {
          if (dbType.equals(PDB)) {

             // Only a PDB whose users are both common checks that the root holds a matching
             // version; a failure of that check is logged at fine level and validation continues.
             if (COMMON_USER_COMMON_SCHEMA.equals(installStatus)) {
               try {
                 if(!allowToProcessORDSInPDB(conn, name, productVersion, "validate")) {
                  installParams.put("installer", "skip");
                  LOG.info(SetupMessages.format ("ERR_ROOT_CONTAINS_ORDS_VALIDATE", name));
                  return;
                }
               } catch (Exception e) {
                 // Cannot check the root container, log a message and continue
                 LOG.fine(SetupMessages.format ("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
               }
             }    
          }
        }

        String validateDesc = (isRoot) ? SetupMessages.format ("CDB_VALIDATE_COMMON_OBJS", validateMsg.toString()) :SetupMessages.getString("VALIDATE_MSG") ;
        LOG.console(validateDesc);
        checkAppContainers(appContainers, "validate");
        boolean validate = true;
        if (isRoot) {
          validate = requestToContinue(installParams, "PROMPT_CDB_VALIDATE");
        }
        
        if (validate) {

          installParams.put("containers.info", conInfo.toString());

          if (isRoot) {
              installParams.put("installer", "cdb.validate");
              installParams.put("schema.version", "");
            } else {
               installParams.put("installer", "validate");
              installParams.put("schema.version", schemaVersion);
            }
         } else {
            installParams.put("installer", "skip");
         }
      } else {
        checkAppContainers(appContainers, "validate");
        installParams.put("installer", "skip");
      }
   }

   /*
    * Verify CDB Container migration. 
    */

   private void verifyMigrateCDB(Connection conn, Map<String, String> installParams, Map<String, String[]> containers, boolean isRoot)
        throws Exception {

     // for conatiner errors
     StringBuilder errMsg = new StringBuilder();

     // for conatiners to be installed or upgraded on root
     StringBuilder migrateMsg = new StringBuilder();

     // for containers processed report
     StringBuilder conInfo = new StringBuilder();

     // for containers tablespaces
     StringBuilder conTbs = new StringBuilder();

     String productVersion = installParams.get("product.version");
     String schemaVersion = null;
     String installStatus = null;
     String conErrorMsg = null;
     String conKey = null;

     // Per container: current version, missing ORDS, an older version or a newer version. A
     // current container other than the root and seed gets "export.snapshot", the root and seed
     // get "uninstall", missing ORDS gets "install", and an older one gets "upgrade". For example,
     // PDB1 at the product version with tablespaces SYSAUX and TEMP adds
     // "PDB1^export.snapshot^<version>" and "PDB1^SYSAUX^TEMP". These steps start the sequence
     // that restartCDBMigrate continues.
     for (String containerName : containers.keySet()) {

        String[] values = containers.get(containerName);
        String mode = values[this.CON_MODE_NDX];
        String restricted = values[this.CON_RESTRICTED_NDX];
        conErrorMsg = values[this.CON_ERROR_MSG_NDX];

        // The container key in the message keys for error message processing.
        conKey = (containerName.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 

        String schemaDefTbs = values[this.CON_SCHEMA_DEF_TBS_NDX];
        String schemaTempTbs = values[this.CON_SCHEMA_TMP_TBS_NDX];

        schemaVersion = values[this.CON_ORDS_VERSION_NDX];
        installStatus = values[this.CON_ORDS_INSTALL_TYPE_NDX];

        if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
           errMsg.append(conErrorMsg).append("\n");
        } else {
          if (sameVersionJuilianDay(productVersion, schemaVersion)) {
              if (conInfo.length() > 0) {
                conInfo.append("|");
              }

              if (!(containerName.equals(CDB_ROOT) || containerName.equals(PDB_SEED)) ) {
                conInfo.append(formatContainerInfo(containerName, "export.snapshot", schemaVersion));
              } else {
                conInfo.append(formatContainerInfo(containerName, "uninstall", schemaVersion));
              }

              if (conTbs.length() > 0) {
                conTbs.append("|");
              }
              conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));
              migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
                     .append(" ")
                     .append(getContainerModeMsg(mode, restricted))
                     .append("\n");
            } else if (isInstall(schemaVersion, installStatus)) {

              if (conInfo.length() > 0) {
                conInfo.append("|");
              }

              conInfo.append(formatContainerInfo(containerName, "install", schemaVersion));

              // Add tablespaces
              if (conTbs.length() > 0) {
                conTbs.append("|");
              }
              conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));

              // Container values for display
              if (containerName.equals(CDB_ROOT)) {
                migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
                       .append(" ")
                       .append(getContainerModeMsg(mode, restricted))
                       .append("\n");
              } else {
                migrateMsg.append(getContainerInstallMsg(containerName, productVersion, false))
                         .append(getContainerModeMsg(mode, restricted))
                         .append("\n");
              }

           } else if (isUpgrade(schemaVersion, productVersion)) {

              if (conInfo.length() > 0) {
                conInfo.append("|");
              }
              conInfo.append(formatContainerInfo(containerName, "upgrade", schemaVersion));

              // Add tablespaces
              if (conTbs.length() > 0) {
                conTbs.append("|");
              }
              conTbs.append(formatContainerInfo(containerName, schemaDefTbs, schemaTempTbs));

              // Container values for display
              if (containerName.equals(CDB_ROOT)) {
                migrateMsg.append(getContainerMsg("CON_MIGRATE_CDB", containerName, productVersion))
                       .append(" ")
                       .append(getContainerModeMsg(mode, restricted))
                       .append("\n");
              } else {
                migrateMsg.append(getContainerUpgradeMigrateMsg(containerName, productVersion, schemaVersion))
                     .append(" ")
                     .append(getContainerModeMsg(mode, restricted))
                     .append("\n");
              }
            } else if (isInvalidProductVersion(schemaVersion, productVersion)) {
                // schema version > product version. product version must be >= schema version
                errMsg.append(SetupMessages.format(conKey, containerName, SetupMessages.format( "ERR_PDB_MISMATCH_VERSION", productVersion, schemaVersion)))
                        .append("\n");
            } 
          }
        }

    // Any container error skips the migrate and is logged, not thrown.
    if (errMsg.length() > 0) {
       installParams.put("installer", "skip");
       LOG.info(SetupMessages.format("ERR_CDB_INSTALL_PDB_EXISTS", errMsg.toString()));
       return;
     } 
      
    if (conInfo.length() > 0) {
       LOG.fine("conInfo :" + conInfo.toString());

       boolean migrate = true;
       if (isRoot) {
         String msg = SetupMessages.format ("CDB_UPGRADE_COMMON_OBJS", migrateMsg.toString());
         LOG.console(msg);
         // confirm the migrate
         migrate = requestToContinue(installParams, "PROMPT_CDB_MIGRATE");
       }

       if (migrate) {
         installParams.put("containers.info", conInfo.toString());
         installParams.put("container.schema.tablespaces", conTbs.toString());
  
         if (isRoot) {
           installParams.put("installer", "cdb.migrate");
           installParams.put("schema.version", "");
         }
       } else {
         // one of the containers require a migrate, but the user
         // selected not to migrate.  Cannot continue processing
         installParams.put("installer", "skip");
         throw new InstallerException(SetupMessages.format("ERR_MIGRATE_REQUIRED", installParams.get("product.version")));
       }
    } else {
         // At the root with nothing to migrate, installer is left unchanged; a non-root session is
         // set to skip.
         if(!isRoot) {
            installParams.put("installer", "skip");
         }
    }
  }

 /**
  * True only for an empty version with install type "NONE". ("", "NONE") installs, while ("",
  * "UNKNOWN") does not, because an error was found in that container.
  */
 private boolean isInstall(String version, String ordsInstallType) {
    
    if (NullOrEmpty.nullOrEmpty(version) && 
        !NullOrEmpty.nullOrEmpty(ordsInstallType) && ordsInstallType.equals("NONE")) {
      return true;
    } 
    
    return false;
 }

 /**
  * Empty and "UNKNOWN" versions never count as upgrades. Otherwise the result comes from
  * VersionFormat.isEarlierVersion(schema, product), the same helper that isInvalidProductVersion
  * calls with the arguments swapped.
  */
 private boolean isUpgrade(String schemaVersion, String productVersion) throws Exception {

    if (!NullOrEmpty.nullOrEmpty(schemaVersion) && !UNKNOWN.equals(schemaVersion) && !NullOrEmpty.nullOrEmpty(productVersion)) {
      if ( VersionFormat.isEarlierVersion(schemaVersion, productVersion )) {
        return true;
      }
    } 
    
    return false;
 }

 /**
  * Mirror of isUpgrade with the arguments swapped: true when the product version is earlier than
  * the schema version, the case the callers report as a mismatch.
  */
 private boolean isInvalidProductVersion(String schemaVersion, String productVersion) throws Exception {

    if (!NullOrEmpty.nullOrEmpty(schemaVersion) && !UNKNOWN.equals(schemaVersion) && !NullOrEmpty.nullOrEmpty(productVersion)) {
      if ( VersionFormat.isEarlierVersion(productVersion, schemaVersion) ) {
        return true;
      }
    } 
    
    return false;
 }

 private boolean isOrdsInstalled(String version, String installStatus) {

  // && binds tighter than ||, so COMMON_USER alone is enough, while the two-user types also need a
  // non-empty version. installStatus must be non-null, or equals throws.
  if (installStatus.equals(COMMON_USER) || !NullOrEmpty.nullOrEmpty(version) && 
                       (installStatus.equals(COMMON_USER_COMMON_SCHEMA) || 
                        installStatus.equals(COMMON_USER_LOCAL_SCHEMA ) ||
                        installStatus.equals(LOCAL_USER_LOCAL_SCHEMA)  )) {
    return true;
  } else {
    return false;
  }
 }

 /**
  * In silent mode a stored "true" or "false" answer in rest.services.ords.add is reused without
  * prompting. Otherwise the shared prompt asks with the given key, "1" means continue, and the
  * answer is stored in that property for later calls.
  */
 private boolean requestToContinue(Map<String, String> installParams, String msgKey) throws Exception {
   boolean isSilentMode = InstallParams.isSilentMode(installParams);

   // in silent mode, use the answer already given when present
   if (isSilentMode && installParams.containsKey("rest.services.ords.add")) {
     String isInstall = installParams.get("rest.services.ords.add");
     if (!NullOrEmpty.nullOrEmpty(isInstall)) {
       if (isInstall.equals("true")) {
         return true;
       } else if (isInstall.equals("false")) {
         return false;
       }
     }
   }

   if(NullOrEmpty.nullOrEmpty(msgKey)) {
     throw new InstallerException(SetupMessages.getString("ERR_PROMPT_MISSING"));
   }

   Console console = Console.instance();
   if (console != null) {
       // The prompt Setting is a shared static object, so its message key is replaced on every
       // call before prompting.
       PROMPT_CDB_PDB_PROCESSING.setMessageKey(msgKey);

       String choice = PROMPT_CDB_PDB_PROCESSING.prompt(console);
       if ("1".equals(choice)) {
         installParams.put("rest.services.ords.add", "true");
         return true;
       }
       installParams.put("rest.services.ords.add", "false");
   } else {
     throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE"));
   }

  return false;
}

 /*
  * Get containers to process for install, upgrade, or uninstall. Validate the container
  * ids to process and build a list of containers to process.
  */
 private Map<String, String[]> getContainersToProcess(Connection conn, Map<String, String> installParams, String processType) throws Exception {
   // Default to false
   return getContainersToProcess(conn, installParams, processType, false);
 }

 // Optionally saves the mode of every considered container in conModeMap
 private Map<String, String[]> getContainersToProcess(Connection conn, Map<String, String> installParams, String processType, boolean createConModeMap) throws Exception {

    pdbOpenAsNeeded = false;
    if (installParams.containsKey("pdb.open.asneeded")) { 
      pdbOpenAsNeeded = Boolean.valueOf(installParams.get("pdb.open.asneeded"));
    }

    boolean skipReadOnly = false;
    boolean skipClosed = false;
    Set<String> pdbsOpenReadWrite = null;
    // The skip options and the read-write list are read only when open-as-needed is off, because
    // open-as-needed already includes every READ ONLY and MOUNTED container.
    if (!pdbOpenAsNeeded) {
      if (installParams.containsKey("pdb.skip.readonly")) { 
        skipReadOnly = Boolean.valueOf(installParams.get("pdb.skip.readonly"));
      }
      if (installParams.containsKey("pdb.skip.closed")) { 
        skipClosed = Boolean.valueOf(installParams.get("pdb.skip.closed"));
      }

      // Get PDBS that will be opened READ WRITE mode
      pdbsOpenReadWrite = getPdbsOpenReadWrite(installParams.get("pdb.open.readwrite"));
    }

    // Get PDBs to skip processing
    Set<String> pdbsExclude = extractPdbs (installParams.get("pdb.exclude"));

    Map<String, String[]> containers = getContainersInfo(conn) ;

    // containers values { = con id, mode/open or not ...}
    if (NullOrEmpty.nullOrEmpty(containers)) {
        throw new InstallerException(SetupMessages.getString( "ERR_CON_INFO_MISSING"));
    }

    // Containers to process
    Map<String, String[]> processContainers = new LinkedHashMap<String, String[]>();

    StringBuilder errMsg = new StringBuilder();
    
    // Create map for containers mode
    if (createConModeMap) {
      conModeMap = new HashMap<String, String[]>();
    }

    for (String name : containers.keySet()) {

       String[] values = containers.get(name);
       String mode = values[this.CON_MODE_NDX];

      final String CON_KEY_MSG = name.equals(CDB_ROOT) ? "CON_ROOT_MSG" : "CON_PDB_MSG";
       
       if (!isApplicationContainer(values) && !pdbsExclude.contains(name)) {

          // Save container info before changing any PDBs
          if (createConModeMap) {
            // Stores the original array of each non-excluded container before any later step
            // changes it, so restart messages can report the mode found at discovery.
            conModeMap.put(name, values);
          }

          if (mode.equals(READ_WRITE)) {
              processContainers.put(name, values);
          } else if (mode.equals(READ_ONLY)) {

             if (pdbOpenAsNeeded || 
                   (!NullOrEmpty.nullOrEmpty(pdbsOpenReadWrite) && pdbsOpenReadWrite.contains(name))) {
                  // Include READ ONLY
                 processContainers.put(name, values);
              } else if(!skipReadOnly){
                // add error message.
                errMsg.append(SetupMessages.format(CON_KEY_MSG, name, mode)).append("\n");
              }
          } else if (mode.equals(MOUNTED)){
             // include MOUNTED if pdbOpenAsNeeded is true
              if (pdbOpenAsNeeded) {
                processContainers.put(name, values);
              } else if (!skipClosed) {
                // add error message.
                errMsg.append(SetupMessages.format(CON_KEY_MSG, name, mode)).append("\n");
              }
         } else if (mode.equals("MIGRATE")) {
           processContainers.put(name, values);
          }
       }
    }

    // Any mode error sets skip and throws, with a message key chosen by processType; unknown types
    // fall back to the upgrade key.
    if (errMsg.length() != 0) {

      installParams.put("installer", "skip");

      String msgKey = null;
      if ("install".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_INSTALL";
      } else if ("upgrade".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";
      } else if ("cdb.upgrade".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_CDB_UPGRADE";
      }  else if ("validate".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_VALIDATE";
      } else if ("uninstall".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_UNINSTALL";
      } else if ("restart.only".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_RESTART";
      } else if ("cdb.migrate".equals(processType)) {
        msgKey = "ERR_CON_REQ_READWRITE_MIGRATE";
      } else {
        msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";
      }

      throw new InstallerException(SetupMessages.format(msgKey, errMsg.toString()));
    }

    return processContainers;
 }

 /**
   * Determine tablespaces to use for the containers being installed.
   *
   * Properties:
   *	schema.tablespace.default
   *	schema.tablespace.temp
   *	user.tablespace.default
   *	user.tablespace.temp
   *
   */
  private void containerTablespaces(Connection conn, Map<String, String> installParams, Map<String, String[]> containers) throws Exception {

    // Database defaults apply, and the method returns at once, for ATP or when all four properties
    // are "-DEFAULT". A silent run that gives none of the four sets all of them to "-DEFAULT".
    // Otherwise each property is validated or prompted for in turn.
    boolean isSilentInstall = InstallParams.isSilentMode(installParams);
    
    if (useDbDefaultTablespaces(installParams)) {
       // database default tablespaces are used
       return;
    }
     
    if (isSilentInstall && 
      NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.default")) &&
      NullOrEmpty.nullOrEmpty(installParams.get("schema.tablespace.temp")) &&
      NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.default")) &&
      NullOrEmpty.nullOrEmpty(installParams.get("user.tablespace.temp")) ) {

         // will be using DB default tablespaces
         installParams.put("schema.tablespace.default",   "-DEFAULT");
         installParams.put("schema.tablespace.temp",   "-DEFAULT");
         installParams.put("user.tablespace.default",   "-DEFAULT");
         installParams.put("user.tablespace.temp",   "-DEFAULT");
    } else {

      // interactive, or command line options selected.    

       Console console = Console.instance();
 
      // Set tablespace properties, and validate when they exist in the containers.
       promptTablespace(console, conn, installParams, containers, "schema.tablespace.default", SYSAUX_TBS, "ORDS_METADATA", false);
       promptTablespace(console, conn, installParams, containers, "schema.tablespace.temp", TEMP_TBS, "ORDS_METADATA", true);
 
       // Prompt for the public user tablespaces unless they match the schema ones in silent mode.

       String defTbsSchema = installParams.get("schema.tablespace.default");
       String defTbsPublic = installParams.get("user.tablespace.default");
       // The public user's tablespace is prompted for unless a silent run already gave the same
       // name as the schema's; an empty value always prompts.
       if (NullOrEmpty.nullOrEmpty(defTbsPublic) ||
          !defTbsPublic.equalsIgnoreCase(defTbsSchema) || !isSilentInstall) {
         promptTablespace(console, conn, installParams, containers, "user.tablespace.default", SYSAUX_TBS, "ORDS_PUBLIC_USER", false);
       }         
 
       String tmpTbsSchema = installParams.get("schema.tablespace.temp");
       String tmpTbsPublic = installParams.get("user.tablespace.temp");
       if (NullOrEmpty.nullOrEmpty(tmpTbsPublic) ||
         !tmpTbsPublic.equalsIgnoreCase(tmpTbsSchema) || !isSilentInstall) {
         promptTablespace(console, conn, installParams, containers, "user.tablespace.temp", TEMP_TBS, "ORDS_PUBLIC_USER", true);
       }
    }
  }

   /**
    * Prompt for tablespace for the database.
    * 
    * Input Properties:
    *    tbsTypeKey      = Property: schema tablespace default, tablespace schema temp, user default tablespace, or user temp tablespace
    *    tbsDefaultValue = default value
    *    msgUserName     = message user name: ORDS_METADATA or ORDS_PUBLIC_USER
    */
 private void promptTablespace(Console console, Connection conn, Map<String, String> installParams, Map<String, String[]>  containers, String tbsTypeKey, String tbsDefaultValue, String msgUserName, boolean isTempTbs) throws Exception {

    // silentOption marks a strict silent run, where a missing or invalid value throws at once;
    // isSilentMode alone accepts a valid file value without prompting.
    boolean isSilentMode = InstallParams.isSilentMode(installParams);
    boolean silentOption = "true".equals(installParams.get("silent.option"));

    String tbsName = null;
    boolean isValid = false;
    boolean isTbsDefaulted = false;        
    boolean showMsg = true;

    // Step 1: Check if the user has a valid tablespace name
    if (NullOrEmpty.nullOrEmpty(installParams.get(tbsTypeKey))) {
      if (silentOption) {
        throw new InstallerException(SetupMessages.format("ERR_MISSING_PARAM", tbsTypeKey));
      }
    } else {
      // Names are upper-cased before validation, so a lower-case value in a parameter file matches
      // the database names.
      tbsName = installParams.get(tbsTypeKey).toUpperCase();

      isTbsDefaulted = isTablespaceDefaulted(tbsName, tbsTypeKey);

      // If silentOption is not selected and the tablespace has its default name,
      // only log the error message at fine level.
      if (!silentOption && isTbsDefaulted) {
        // A built-in default name that is invalid is expected on some databases, so its error is
        // logged only at fine level.
        showMsg = false;
      }
      isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, showMsg);

      LOG.fine("Check param file tbsName: " + tbsName + " isTbsDefaulted: " + isTbsDefaulted +  " isValid: " + isValid);

      if (isValid) {
        if (isSilentMode) {
          return;
        }
      } else {
        if (silentOption) {
          throw new InstallerException(SetupMessages.format("ERR_PARAM_INVALID_VALUE", tbsTypeKey, tbsName));
        } else if (isTbsDefaulted) {
          // if USER tablespace has a value of USERS, use the default value.
          // Otherwise use the DEFAULT_PERMANENT_TABLESPACE or DEFAULT_TEMP_TABLESPACE.
          if (USERS_TBS.equalsIgnoreCase(tbsName)) {
            tbsName = tbsDefaultValue;
          } else {
            tbsName = getTbsDbProperty(conn, tbsTypeKey);
            if (!NullOrEmpty.nullOrEmpty(tbsName)) {
              isValid = true;
            }
          }
        }
      } 
    }
 
    // Interactive mode requires console for getting tablespace options.
      if (console == null) {
        if (isSilentMode) {
          // Required either console, or add to param file.
          if (tbsName == null) {
            throw new InstallerException(SetupMessages.format("ERR_MISSING_VALUE_SIMPLE", tbsTypeKey));
          } else {
             throw new InstallerException(SetupMessages.getString(SetupMessages.format("ERR_INVALID_TBS_PARAMFILE", tbsTypeKey, tbsName)));
          }
        } else {
          throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE"));
        }
      } 

      // If isValid is false, determine the tablespace to offer as default.

      if (!isValid) {

        // Reset showMsg. We know the tbsName is not valid

        showMsg = true;
        
        // The offered default is tbsDefaultValue whenever nothing was given, or a user-chosen name
        // other than a built-in default failed. If that default is also invalid, the database
        // default property is offered instead.
        if ((tbsName == null) || (!isTbsDefaulted && !tbsName.equals(tbsDefaultValue))) {
          tbsName = tbsDefaultValue;

          // Don't show the error message for the default tablespace.
          showMsg = false;
        } 

        isValid = isValidTablespace(conn, containers, tbsName, isTempTbs, showMsg);
        if (!isValid) {
          // use the database default tablespace property.
          tbsName = getTbsDbProperty(conn, tbsTypeKey);
        }

        LOG.fine("tbsName: " + tbsName +  " isTbsDefaulted: " + isTbsDefaulted + " defaultPermTbs: " + defaultPermTbs + " defaultTempTbs: " + defaultTempTbs);
     }

     if (isTempTbs) {
       PROMPT_TEMP_TABLESPACE.setDefaultValue(tbsName);
     } else {
      PROMPT_DEFAULT_TABLESPACE.setDefaultValue(tbsName);
     }

     String tbsValue = null;
     boolean valid = false;
     int maxTries = 0;

     // An answer equal to the offered default is accepted without checking; any other answer is
     // validated, with errors shown. After MAX_TRIES (10) invalid answers the method throws. The
     // comparison is case-sensitive, so "sysaux" is validated even when "SYSAUX" was offered.
     while (!valid && (maxTries < MAX_TRIES)) {
       if (isTempTbs) {
           tbsValue = PROMPT_TEMP_TABLESPACE.prompt(console, msgUserName);
         } else {
           tbsValue = PROMPT_DEFAULT_TABLESPACE.prompt(console, msgUserName);
         }

     if (tbsValue.equals(tbsName)) {
         valid = true;
       } else {
         // resolve error messages here
         valid = isValidTablespace(conn, containers, tbsValue, isTempTbs, true);
       }

       if (!valid) {
         ++maxTries;
       }
     }

     if (valid) {
       installParams.put(tbsTypeKey, tbsValue);
     } else {
       String msgKey = (isTempTbs) ? "ERR_MAX_EXCEEDED_TEMP_TBS" : "ERR_MAX_EXCEEDED_DEFAULT_TBS";
       throw new InstallerException(SetupMessages.format(msgKey, msgUserName));
     }
 }


  /**
   * True when a name is the built-in default for its property. For example, ("SYSAUX",
   * "schema.tablespace.default") is true, while ("SYSAUX", "user.tablespace.default") is false
   * because the public user's default name is USERS.
   */
  private boolean isTablespaceDefaulted(String tbsName, String tbsTypeKey) {

    if (SYSAUX_TBS.equalsIgnoreCase(tbsName) && "schema.tablespace.default".equals(tbsTypeKey) ||
        USERS_TBS.equalsIgnoreCase(tbsName)  && "user.tablespace.default".equals(tbsTypeKey) ||
        TEMP_TBS.equalsIgnoreCase(tbsName)   && ("schema.tablespace.temp".equals(tbsTypeKey) || "user.tablespace.temp".equals(tbsTypeKey))) {
      return true;
    }

    return false;
  }


 /**
  * Returns the cached database default for permanent or temporary keys, querying once when the
  * cache is null. It returns "" for any other key, and null when the query failed before a value
  * was set.
  */
 private String getTbsDbProperty(Connection conn, String tbsTypeKey) {

    if ("schema.tablespace.default".equals(tbsTypeKey) ||
        "user.tablespace.default".equals(tbsTypeKey) ) {
      if (defaultPermTbs == null) {
        retrieveTbsDbProperties(conn);
      }
      return defaultPermTbs;
    } else if ("schema.tablespace.temp".equals(tbsTypeKey) ||
               "user.tablespace.temp".equals(tbsTypeKey) ) {
      if (defaultTempTbs == null) {
        retrieveTbsDbProperties(conn);
      }
      return defaultTempTbs;
    }

   return "";
 }

 /*
  * Check if the tablespace is valid. The container query is used when the
  * root is among the containers.
  */
 private boolean isValidTablespace(Connection conn, Map<String, String[]>  containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {
     // When the root is among the containers, the container-wide queries check every container at
     // once; otherwise only the current container is queried.
     if (containers.containsKey(CDB_ROOT)) {
       return isValidContainerTablespace(conn, containers, tbsName, isTempTbs, showMsg);
      } else {
       return isValidTablespace(conn, tbsName, isTempTbs, showMsg);
    }
   }

   private boolean isValidTablespace(Connection conn, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {

     String errMsg = null;
     String invalidTbsName = null;

     // For Permanent tablespaces, check to see if this is a temporary tablespace.
     if (!isTempTbs) {
       // A permanent tablespace is rejected first if the name is a temporary tablespace, then
       // rejected if it does not exist. showMsg only chooses between info and fine logging.
       invalidTbsName = this.tablespaceQuery(conn, tbsName, TEMP_TBS_SQL);
       if (!NullOrEmpty.nullOrEmpty(invalidTbsName)) {
         errMsg = SetupMessages.format("ERR_DEF_TBS_INVALID", tbsName);
         if (errMsg != null) {
           if (showMsg ) {
            LOG.info(errMsg);
            } else {
            LOG.fine(errMsg);  
          }
          return false;
         }
       }
     } 

    String sql = (isTempTbs) ? TEMP_TBS_SQL : DEF_TBS_SQL;
    String tbsNameExist = this.tablespaceQuery(conn, tbsName, sql);
    if (NullOrEmpty.nullOrEmpty(tbsNameExist)) {
        String msgKey = (isTempTbs) ? "ERR_TABLESPACE_TEMP_MISSING" : "ERR_TABLESPACE_DEFAULT_MISSING";
        errMsg = SetupMessages.format(msgKey, tbsName);
        if (errMsg != null) {
          if (showMsg) {
            LOG.info(errMsg) ;
          } else {
            LOG.fine(errMsg);  
          }
          return false;
        }
    }

    return true;
}

 private boolean isValidContainerTablespace(Connection conn, Map<String, String[]>  containers, String tbsName, boolean isTempTbs, boolean showMsg) throws Exception {

    String errMsg = null;
    List<String> consTbsInvalid = null;

     // A default tablespace must not be a temporary tablespace
     if (!isTempTbs) {
        // Both checks collect container names where the tablespace is unusable, and then keep only
        // containers in the processing map. For example, a tablespace missing only in an excluded
        // PDB3 yields ["PDB3"], which is filtered out, so the name is valid.
        consTbsInvalid = containerTablespaceQuery(conn, tbsName, CON_TEMP_TBS_EXIST_SQL);
        if (!consTbsInvalid.isEmpty()) {
          errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, "ERR_CON_DEF_TBS_INVALID", tbsName);
          if (errMsg != null) {
           if (showMsg) {
            LOG.info(errMsg) ;
            } else {
            LOG.fine(errMsg);  
          }
          return false;
        }
      }
     }

    String sql = (isTempTbs) ? CON_TEMP_TBS_NOT_EXIST_SQL : CON_DEF_TBS_NOT_EXIST_SQL;

    consTbsInvalid = containerTablespaceQuery(conn, tbsName, sql);
    if (!consTbsInvalid.isEmpty()) {
      String msgKey = (isTempTbs) ? "ERR_CON_TABLESPACE_TEMP_MISSING" : "ERR_CON_TABLESPACE_DEF_MISSING";
        
      errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, msgKey, tbsName);
      if (errMsg != null) {
        if (showMsg) {
          LOG.info(errMsg) ;
          } else {
          LOG.fine(errMsg);  
          }
         return false;
        }
      }

     return true;
 }

 /**
  * Joins the unusable containers that are also being processed, each preceded by a space, for
  * example " PDB1 PDB2". It returns null when none remain, which callers treat as valid.
  */
 private String checkInvalidTableSpace(Map<String, String[]>  containers, List<String> consTbsInvalid, boolean isTempTbs, String errMsgKey, String tbsName) {

    StringBuilder errMsg = new StringBuilder();

    for (String name : consTbsInvalid) {
       if (containers.containsKey(name)) {
        errMsg.append(' ').append(name);
       }
     }

     String msg = null;
     if (errMsg.length() > 0) {
         msg = SetupMessages.format(errMsgKey, tbsName, errMsg.toString());
      }

      return msg;
 }

 /* Returns the names of the containers returned by the query */
 private List<String> containerTablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {

     List<String> containers = new ArrayList<String>();

     // Takes the name column of every row; the statement must take exactly one bind, the
     // tablespace name.
     try(PreparedStatement stmt = conn.prepareStatement(sql)) {
       
       stmt.setString(1, tblspaceName );

       try(ResultSet rs = stmt.executeQuery()) {
         while (rs.next()) {
            containers.add(rs.getString("name"));
         }
       }
     }

     return containers;
   }


 /* Returns string with tablespace name if exists */
 private String tablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
     
     // if select does not return anything, then table space does not exist.
     String tbsName = null;

     // Only the first row is read; null means the query returned nothing and the tablespace does
     // not exist.
     try(PreparedStatement stmt = conn.prepareStatement(sql)) {
       
       stmt.setString(1, tblspaceName );

       try(ResultSet rs = stmt.executeQuery()) {
         if (rs.next()) {
           tbsName = rs.getString("tablespace_name");
         }
       }
     }

     return tbsName;
   }

  /* Get the schema and public user default tablespaces */

  private void retrieveRootTablespaces(Connection conn, Map<String, String> installParams ) throws Exception {

    // Overwrites the four tablespace properties with the tablespaces of the root's ORDS users, so
    // new PDB installs match the root. A user absent at the root leaves its two properties
    // unchanged.
    try (PreparedStatement stmt = conn.prepareStatement(ROOT_TBS_SQL); 
         ResultSet rs = stmt.executeQuery()) {

       while (rs.next()) {
         String username = rs.getString("username");
         String defaultTbs = rs.getString("default_tablespace");
         String tempTbs = rs.getString("temporary_tablespace");

         if (username.equals("ORDS_METADATA")) {
           installParams.put("schema.tablespace.default", defaultTbs);
           installParams.put("schema.tablespace.temp", tempTbs);
         } else if (username.equals("ORDS_PUBLIC_USER")) {
           installParams.put("user.tablespace.default", defaultTbs);
           installParams.put("user.tablespace.temp", tempTbs);
         }
       }
     }
  }

    /* Get the default tablespace and the default temporary tablespace */
  private void retrieveTbsDbProperties(Connection conn ) {

    // Errors are swallowed because the user may lack access to database_properties. A missing or
    // null property becomes "", so getTbsDbProperty does not query again.
    try (PreparedStatement stmt = conn.prepareStatement(DEF_TBS_PROPERTIES_SQL); 
         ResultSet rs = stmt.executeQuery()) {

       while (rs.next()) {

         String propName = rs.getString("property_name");
         String propValue = rs.getString("property_value");

         if (DEF_PERM_TBS.equals(propName)) { 
            defaultPermTbs = (propValue != null) ?propValue : "";
         } else if (DEF_TEMP_TBS.equals(propName)) { 
            defaultTempTbs = (propValue != null) ?propValue : "";
         }
       }

       if (defaultPermTbs == null) {
        defaultPermTbs = "";
       }

       if (defaultTempTbs == null) {
        defaultTempTbs = "";
       }

       LOG.fine("Default tablespaces: defaultPermTbs: " + defaultPermTbs + " defaultTempTbs: " + defaultTempTbs);
       
     } catch (Exception e) {
      // the user may not be able to query the database properties, log and continue
      LOG.fine(e.getLocalizedMessage());
   }
  }

/*
 * Use the Database defaults for all tablespaces when:
 *   1) is ATP
 *   2) all tablespace values are set to -DEFAULT
 */
  private boolean useDbDefaultTablespaces(Map<String, String> installParams) {
  
    // ATP always uses database defaults; otherwise all four properties must be exactly "-DEFAULT",
    // and a single other value turns defaults off.
    if ("atp".equals(installParams.get("service.type"))) { 
      return true;
    }

    // -DEFAULT must be set for all tablespaces. 
  if ("-DEFAULT".equals(installParams.get("schema.tablespace.default")) &&
    "-DEFAULT".equals(installParams.get("schema.tablespace.temp")) &&
    "-DEFAULT".equals(installParams.get("user.tablespace.default")) &&
    "-DEFAULT".equals(installParams.get("user.tablespace.temp")) ) {
      return true;
    } 

    return false;
  }

   /*
    * Retrieve the ORDS version, install type, tablespaces, application name and
    * errors for each container, and store them in the container values.
    * Closed PDBs are opened and closed again when pdbOpenAsNeeded is set.
    */
    private void containersORDSVersion( Connection conn, Map<String, String[]> containers ) throws Exception {
             
     // Switching containers is needed only with more than one entry; single-entry maps (non-CDB,
     // public user, a PDB session) run the block in the current session.
     boolean useAlterStmt = (containers.size() > 1);

     StringBuilder errMsg = new StringBuilder();

     Console console = Console.instance();
     if (console != null) {
        console.format("%n%s",SetupMessages.getString("RETRIEVE_INFO")); 
     }

     // The version block is prepared once and executed for each container after switching the
     // session into it.
     try (Statement alterStmt = (useAlterStmt) ? ((OracleConnection)conn).createStatement() : null; 
          CallableStatement callStmt = conn.prepareCall(this.getSqlOrdsVersion())) {

       LOG.fine("\n" +getSqlOrdsVersion() + "\n");

        for (String containerName: containers.keySet()) {
            
            String[] values = containers.get(containerName);
            String mode = values[this.CON_MODE_NDX];

             if (console != null) {
                console.format(".");
             }

            if (isApplicationContainer(values)) {
              continue;
            }

            // Determine if PDBs that are closed will be opened.
            boolean processClosedPdb = (!NullOrEmpty.nullOrEmpty(mode) && mode.equals("MOUNTED") && pdbOpenAsNeeded);

            // Closed PDBs are skipped unless they are opened
            if (NullOrEmpty.nullOrEmpty(mode) || !mode.equals("MOUNTED") || processClosedPdb) {

              // A closed PDB is opened from the root and closed again after it is read, so its
              // open mode after processing is the same as before.
              if (useAlterStmt && processClosedPdb) {
               alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
               // Must open the PDB in READ WRITE restricted
               String sql = ALTER_PLUGGABLE_DATABASE + "\"" + containerName + "\"" + OPEN_READ_WRITE_RESTRICTED;
               alterStmt.executeUpdate(sql);
              }

              if (useAlterStmt) {
                 // Quoting keeps the exact container name, including mixed case.
                 String sql = ALTER_SET_CONTAINER_SQL + "\"" + containerName + "\"";
                 alterStmt.executeUpdate(sql);
               }

              // OUT parameter positions follow the 15 "? :=" lines of GET_ORDS_VERSION_SQL;
              // reordering either side misreads every result.
              callStmt.registerOutParameter(1, java.sql.Types.VARCHAR); //ORDS Version
              callStmt.registerOutParameter(2, java.sql.Types.INTEGER); //Numeric error code. 
              callStmt.registerOutParameter(3, java.sql.Types.INTEGER); //  Total number of users
              callStmt.registerOutParameter(4, java.sql.Types.INTEGER); //  ords_version view exists
              callStmt.registerOutParameter(5, java.sql.Types.INTEGER); //  origin_con_id for ORDS_VERSION view
              callStmt.registerOutParameter(6, java.sql.Types.VARCHAR); //ORDS Metadata Schema 
              callStmt.registerOutParameter(7, java.sql.Types.VARCHAR); //ORDS Public User 
              callStmt.registerOutParameter(8, java.sql.Types.VARCHAR); // Common Schema  
              callStmt.registerOutParameter(9, java.sql.Types.VARCHAR); // Common public user  
              callStmt.registerOutParameter(10, java.sql.Types.VARCHAR); // ords metadata user default  tablespace
              callStmt.registerOutParameter(11, java.sql.Types.VARCHAR); // ords metadata user temp  tablespace
              callStmt.registerOutParameter(12, java.sql.Types.VARCHAR); // public  user default  tablespace
              callStmt.registerOutParameter(13, java.sql.Types.VARCHAR); // public  user temp tablepsace
              callStmt.registerOutParameter(14, java.sql.Types.VARCHAR); // Is Root
              callStmt.registerOutParameter(15, java.sql.Types.VARCHAR); // Application name


              callStmt.execute();

               String version = callStmt.getString(1);
               int errNum = callStmt.getInt(2);
               int versionViewExists = callStmt.getInt(4);
               String ordsSchema = callStmt.getString(6);
               String pubUser = callStmt.getString(7);
               String commonOrdsSchema = callStmt.getString(8);
               String commonPubUser = callStmt.getString(9);
               String schemaDefTbs = callStmt.getString(10);
               String schemaTmpTbs = callStmt.getString(11); 
               String pubUserDefTbs = callStmt.getString(12); 
               String pubUserTmpTbs = callStmt.getString(13);
               String isRoot = callStmt.getString(14);
               String appName = callStmt.getString(15);

               LOG.fine("containerName: " + containerName + " version: " + version + " ordsSchema: " + ordsSchema + " ordsPubUser: " + pubUser +
                        " commonSchema: " + commonOrdsSchema + " commonPubUser: " + commonPubUser + " versionViewExists: " + versionViewExists +
                        " appName: " + appName + " errNum:" + errNum);

               // Null outputs become "", so later NullOrEmpty checks and string comparisons never
               // see null.
               values[this.CON_ORDS_VERSION_NDX] = (NullOrEmpty.nullOrEmpty(version)) ? "" : version ;
               values[this.CON_SCHEMA_DEF_TBS_NDX] = (NullOrEmpty.nullOrEmpty(schemaDefTbs)) ? "" : schemaDefTbs;
               values[this.CON_SCHEMA_TMP_TBS_NDX] = (NullOrEmpty.nullOrEmpty(schemaTmpTbs)) ? "" : schemaTmpTbs;
               values[this.CON_PUB_USER_DEF_TBS_NDX]= (NullOrEmpty.nullOrEmpty(pubUserDefTbs)) ? "" : pubUserDefTbs;
               values[this.CON_PUB_USER_TMP_TBS_NDX] = (NullOrEmpty.nullOrEmpty(pubUserTmpTbs)) ? "" : pubUserTmpTbs;
               values[this.CON_APP_NAME_NDX] = (NullOrEmpty.nullOrEmpty(appName)) ? "" : appName;

               String err = null;;
               // Install type from the users found. Neither user gives NONE. Both users with the
               // version view are classified by COMMON flags, where YES/YES, YES/NO and NO/NO map
               // to the three two-user types and NO/YES is an error. Both users without the view
               // leave the type unset. Only the public user gives COMMON_USER at the root when
               // common, and an error elsewhere. Only ORDS_METADATA is an error.
               if (NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema) ) {
                  values[this.CON_ORDS_INSTALL_TYPE_NDX] = ORDS_NOT_INSTALLED;
               } else if (!NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
                  // determine if they are common database users.
                  if (versionViewExists > 0) {
                      if (YES.equals(commonPubUser) && YES.equals(commonOrdsSchema)) {
                        values[this.CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER_COMMON_SCHEMA;
                      } else if (YES.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                       values[this.CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER_LOCAL_SCHEMA;    
                      } else if (NO.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                        values[this.CON_ORDS_INSTALL_TYPE_NDX] = LOCAL_USER_LOCAL_SCHEMA;
                      } else {
                       err = SetupMessages.format ("ERR_INVALID_ORDS_INSTALL", pubUser, commonPubUser, ordsSchema, commonOrdsSchema);  
                    } 
                 }

               } else if (!NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                  // public user exists, but not ORDS_METADATA. Valid only for a common public user at the root.
                  if (YES.equals(isRoot) && YES.equals(commonPubUser)) {
                    values[this.CON_ORDS_INSTALL_TYPE_NDX] = COMMON_USER;
                  } else {
                    err = SetupMessages.getString("ERR_MISSING_ORDS_METADATA");
                  }
               } else if (NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
                  // ORDS_METADATA found, but not public user.
                  err = SetupMessages.getString("ERR_MISSING_PUBLIC_USER");
               }

               // Error codes:
               //    100 - ORDS_VERSION view does not exist (not at the root)
               //    101 - Missing ORDS_METADATA user when ORDS_PUBLIC_USER user is present.
               //    102 - Missing ORDS_PUBLIC_USER user when ORDS_METADATA user is present.
              if (errNum == 100 && NullOrEmpty.nullOrEmpty(err)) {
                 err = SetupMessages.getString("ERR_MISSING_VERSION");
              }

              // Set the error message and generate message with container and message
               if (err != null) {
                 // if error the ORDS_INSTALL_TYPE is unknown
                 String conName = containerName;
                 // The synthetic ORDS_PUBLIC_USER and NON_CDB keys are not real containers, so
                 // their errors carry no container prefix.
                 if ("ORDS_PUBLIC_USER".equals(conName) || NON_CDB.equals(conName)) {
                  values[this.CON_ERROR_MSG_NDX]  = err;
                } else if (CDB_ROOT.equals(conName)) {
                  values[this.CON_ERROR_MSG_NDX]  = SetupMessages.format("CON_ROOT_MSG", conName, err);  
                } else {
                  values[this.CON_ERROR_MSG_NDX]  = SetupMessages.format("CON_PDB_MSG", conName, err);
                }
                
                errMsg.append(values[this.CON_ERROR_MSG_NDX]).append("\n");
                // UNKNOWN makes isInstall false and is ignored by the version checks, so verify
                // methods see the container only through its error message.
                values[this.CON_ORDS_INSTALL_TYPE_NDX] = UNKNOWN;
              } 

               containers.put(containerName, values);

               if (useAlterStmt && processClosedPdb) {
                 alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
                 
                 String sql = ALTER_PLUGGABLE_DATABASE + "\"" + containerName + "\"" + CLOSE_FORCE;
                 alterStmt.executeUpdate(sql);
                }
            } 
         } // end of containers

         // The session ends back in CDB$ROOT after the loop, so later root queries run in the
         // expected container.
         if (useAlterStmt) {
          alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);   
         }

         if (errMsg.length() > 0) {
           LOG.fine(errMsg.toString());
         }

         if (console != null) {
            console.format("%n"); 
         }
      }
    }

    /**
     * Selects the user loop by sessionUser. Only ORDS_PUBLIC_USER gets the all_users variant, and
     * any other value, including null, gets the dba_users variant.
     */
    private String getSqlOrdsVersion() {

       String sql = "";

       if ("ORDS_PUBLIC_USER".equals(this.sessionUser)) {
         sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, PUBLIC_USER_FOR_LOOP);
       } else {
         sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, SYS_FOR_LOOP);
       }

       return sql;
    }

  /**
  *    Returns the flags: is CDB, is CDB root.
  **/
  private Boolean[] getContainerFlags(Connection conn) throws SQLException {

    // Returns {isCDB, isRoot}. Both elements are always set, because getCDBinfo always stores two
    // Booleans.
    Object[] values = getCDBinfo(conn);
    Boolean[] conFlags = new Boolean[2];
    conFlags[0] = (Boolean) values[0];
    conFlags[1] = (Boolean) values[1];
    return conFlags;
  }

   /**
    * Besides the flags, it records the session user in sessionUser, which later selects the
    * version query. Callers run it only after confirming release 12 or later.
    */
   private Object[] getCDBinfo(Connection conn) throws SQLException {

     Object[] values = new Object[4]; // [is CDB, isCDBRoot, conName, sessUser]

      boolean isRoot = false;
      boolean isCdb = false;

      try (CallableStatement callStmt = conn.prepareCall(GET_CDB_INFO)) {

        callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
        callStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
        callStmt.registerOutParameter(3, java.sql.Types.VARCHAR);
        callStmt.registerOutParameter(4, java.sql.Types.VARCHAR);      

        callStmt.execute();

        String cdb = callStmt.getString(1);
        String isRootStr = callStmt.getString(2);
        String conName = callStmt.getString(3);
        String sessUser = callStmt.getString(4);

        if (!NullOrEmpty.nullOrEmpty(cdb) && cdb.equals("YES")) {
          isCdb = true;
        }

        // The block returns the text 'true' or 'false', which parseBoolean converts; null also
        // gives false.
        isRoot = Boolean.parseBoolean(callStmt.getString(2));

        values[0] = isCdb;
        values[1] = isRoot;
        values[2] = conName;
        values[3] = sessUser;

        this.sessionUser = sessUser;

        LOG.fine(" cdb=" + cdb + " isRootStr=" + isRootStr + " conName=" + conName + " sessUser=" + sessUser);
      }

      return values;
   }

  public static int getDBVersion(Connection conn) throws SQLException {

    int dbVersion = 0;

    // Returns only the major release number, for example 12 for any 12c release.
    try (CallableStatement callStmt = conn.prepareCall("begin ? := SYS.DBMS_DB_VERSION.VERSION; end;")) {
         callStmt.registerOutParameter(1, java.sql.Types.INTEGER);
         callStmt.execute();
         dbVersion = callStmt.getInt(1);
      }

      return dbVersion;
    }

  public static boolean isCDBRoot(Connection conn) throws SQLException {

      boolean isRoot = false;

      try (CallableStatement callStmt = conn.prepareCall(IS_CDB_ROOT)) {
         callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
         callStmt.execute();
         isRoot = Boolean.parseBoolean(callStmt.getString(1));
      }

      LOG.fine("isCDBRoot() isRoot = " + isRoot);

      return isRoot;
  }

  /**
   * Switches to CDB$ROOT, counts the two ORDS users, and returns true when at least one exists.
   * The finally block switches back to pdbName even when the count fails. The name is appended
   * unquoted, so it must be valid as written.
   */
  public static boolean isOrdsInstalledRootContainer(Connection conn, String pdbName) throws Exception {

    int totalUsers = 0;

    try (Statement alterStmt = ((OracleConnection)conn).createStatement();
         Statement userStmt = conn.createStatement()) {
      
      alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);   

      try (ResultSet rs = userStmt.executeQuery("select count(*) from all_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')")) {
        if (rs.next()) {
          totalUsers = rs.getInt(1);
        } else {
          throw new InstallerException("Error cannot get the total count of ords users.");
        }
      } 
    } finally {
      try (Statement revertContainer = ((OracleConnection)conn).createStatement()) { 
          revertContainer.executeUpdate(ALTER_SET_CONTAINER_SQL + pdbName);
      }
    }

    return (totalUsers > 0);

  }

  /**
   * Switches to CDB$ROOT to read its ORDS users and decides whether the PDB may be processed. No
   * users, or only the public user, allows it. Both users allow it only when the root version has
   * the same release format as prodVer; otherwise a warning is logged for install or upgrade. Only
   * ORDS_METADATA at the root refuses. The finally block switches back to pdbName and only logs a
   * failure to do so.
   */
  private boolean allowToProcessORDSInPDB(Connection conn, String pdbName, String prodVer, String installerType) throws Exception {

    boolean allow = false;
    try (Statement alterStmt = ((OracleConnection)conn).createStatement()) {

        alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);   
        try (CallableStatement callStmt = conn.prepareCall(GET_ORDS_USER_INFO)) {

          callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(3, java.sql.Types.VARCHAR);
          callStmt.registerOutParameter(4, java.sql.Types.VARCHAR);      
          callStmt.registerOutParameter(5, java.sql.Types.VARCHAR);      

          callStmt.execute();

          String schemaVersion = callStmt.getString(1);
          String pubUser = callStmt.getString(2);
          String ordsSchema = callStmt.getString(3);

          if (NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema) ) {
            allow = true;
          } else if (!NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema) ) {
            allow = true;
          } else if (!NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
             // Allowed when the root schema version matches the product version. 
             if (!NullOrEmpty.nullOrEmpty(schemaVersion) && (sameVersionJuilianDay(prodVer, schemaVersion)) ) {
              allow = true;
            } else if ("install".equals(installerType)) {
                LOG.warning(SetupMessages.format("ERR_INSTALL_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
            } else if ("upgrade".equals(installerType)) {
              LOG.warning(SetupMessages.format("ERR_UPGRADE_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
             }
          }  

          LOG.fine(" ordsSchemaVer=" + schemaVersion + " pubUser=" + pubUser + " ordsSchema=" + ordsSchema + " pdbName=" + pdbName + " prodVer=" + prodVer);
       }
     } catch (Exception e) {
           throw e;
    } finally {
      try (Statement revertContainer = ((OracleConnection)conn).createStatement()) { 
         revertContainer.executeUpdate(ALTER_SET_CONTAINER_SQL + pdbName);
      } catch(Exception e) {
        LOG.warning(e.getLocalizedMessage());
      }
    }

  return allow;

  }

   /**
    * One entry keyed NON_CDB with only the database type set; a null mode means
    * containersORDSVersion processes it without switching containers.
    */
   private Map<String, String[]> getNonCdbInfo() throws Exception {

     Map<String, String[]> nonCdb = new HashMap<String, String[]>();

     String[] info = new String[CON_TOTAL_SIZE];
     info[CON_DB_TYPE_NDX] = NON_CDB;

     nonCdb.put(NON_CDB, info);
     return nonCdb;
  }

   /**
    * Besides building the single ORDS_PUBLIC_USER entry, it sets sessionUser so the version query
    * uses all_users.
    */
   private Map<String, String[]> getPublicUserInfo() throws Exception {

     Map<String, String[]> pubUserInfo = new HashMap<String, String[]>();

     String[] info = new String[CON_TOTAL_SIZE];

     pubUserInfo.put("ORDS_PUBLIC_USER", info);
     
     sessionUser = "ORDS_PUBLIC_USER";

     return pubUserInfo;
  }

   /*
    * Get all CDB containers.
    * 
    * @return Map of container name to container values: con id, open mode
    *         (MOUNTED|READ WRITE|READ ONLY|MIGRATE), restricted (YES|NO),
    *         application root/pdb/seed flags, and database type (CDB|PDB).
    */
   private Map<String, String[]> getContainersInfo(Connection conn) throws Exception {

    // Rows come ordered by con_id, so iteration over the returned map follows container ids.
    // Releases starting with "12.1." use the query without application columns, and every row is
    // tagged CDB for CDB$ROOT and PDB for all others.
    String sql = null;
    String fullDbVerStr = getFullDBVersion(conn);
    if (NullOrEmpty.nullOrEmpty(fullDbVerStr)) {
      throw new InstallerException ("ERR_GET_DB_VERSION");
    }

    if (fullDbVerStr.startsWith("12.1.")) {
      sql = ALL_CONTAINERS_REL12_1_SQL;
    } else {
      sql = ALL_CONTAINERS_INFO_SQL;
    }
     
     Map<String, String[]> containers = new LinkedHashMap<String, String[]>();

     try(PreparedStatement stmt = conn.prepareStatement(sql)) {
        try (ResultSet rs = stmt.executeQuery()) {
           while (rs.next()) {

              String[] info = new String[CON_TOTAL_SIZE];
              info[CON_ID_NDX] = rs.getString("con_id");
              info[this.CON_MODE_NDX] = rs.getString("open_mode");
              info[this.CON_RESTRICTED_NDX] = rs.getString("restricted");

              if (!fullDbVerStr.startsWith("12.1.")) {
                info[this.CON_APP_ROOT_NDX] = rs.getString("application_root");
                info[this.CON_APP_PDB_NDX] = rs.getString("application_pdb");
                info[this.CON_APP_SEED_NDX] = rs.getString("application_seed");
              } 
            
              String name = rs.getString("name");
              info[CON_DB_TYPE_NDX] = (name.equals(CDB_ROOT)) ? CDB :PDB ;
              containers.put(name, info);
           }
        }
     }  
     return containers;
  }


  /* Get a Set PDBs that may be opened read write */
  private Set<String> getPdbsOpenReadWrite(String pdbs) {

    // PDB$SEED is always added, so at least the seed may be processed while READ ONLY even when
    // the option lists nothing.
    Set<String> pdbsOpenReadWrite = extractPdbs(pdbs);

    // PDB$SEED is always included
    pdbsOpenReadWrite.add(PDB_SEED);

    return pdbsOpenReadWrite;
   }

   /**
    * Splits a comma-separated list into upper-cased names without trimming. For example, "pdb1,
    * pdb2" yields "PDB1" and " PDB2", so values should not contain spaces.
    */
   private Set<String> extractPdbs(String pdbs) {

    Set<String> pdbSet = new LinkedHashSet<String>();

    if (!NullOrEmpty.nullOrEmpty(pdbs)) {
      String[] listPdbs = pdbs.split(",");
      if (listPdbs.length > 0) {
         for (String name : listPdbs) {
            pdbSet.add(name.toUpperCase());
         }
       }
    }

    return pdbSet;
  
  }

    
   /* Return formated string of container info
    * Format:
    *   <container Name>^<value1>^<value2 or null>
    */
  private String formatContainerInfo(String name, String value1, String value2) {

      StringBuilder fmt = new StringBuilder();
      
      fmt.append(name).append("^").append(value1).append("^");
      if (!NullOrEmpty.nullOrEmpty(value2)) {
        fmt.append(value2);
      } else {
        fmt.append(NULL_STR);
      } 

     return fmt.toString();
  }

    /* Container message for install */
  private String getContainerInstallMsg(String name, String prodVer,  boolean isCdbCommonUsersOption) {
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_INSTALL", prodVer);

    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
      if (isCdbCommonUsersOption) {
        msg = SetupMessages.getString("CON_CREATE_COMMON_USERS");
      }
    } 

    return SetupMessages.format(conKeyMsg, name, msg);
 }

    /* Container message for upgrade */
    private String getContainerUpgradeMsg(String name, String prodVer, String schemaVer) {
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_UPGRADE", schemaVer, prodVer);

    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
    } 

    return SetupMessages.format(conKeyMsg, name, msg);
 }

    /* Container message for upgrade during CDB migrate */
    private String getContainerUpgradeMigrateMsg(String name, String prodVer, String schemaVer) {
    String conKeyMsg = "CON_PDB_MSG";
    String msg = SetupMessages.format("CON_UPG_MIGRATE_CDB", schemaVer, prodVer);

    if (name.equals(CDB_ROOT)) {
      conKeyMsg = "CON_ROOT_MSG";
    } 

    return SetupMessages.format(conKeyMsg, name, msg);
 }

    /* Container message for uninstall */
  private String getContainerUninstallMsg(String msgKey, String name, String schemaVer) {
    return getContainerMsg(msgKey, name, schemaVer);
 }

   /* Generic container message (CON_PDB_MSG or CON_ROOT_MSG)
    * msgKey  = CON_UNINSTALL, CON_VALIDATE, CON_MIGRATE_CDB
    * name = Container Name
    * schemaVer - schemaVersion.
    */ 
  private String getContainerMsg(String msgKey, String name, String schemaVer) {

    // Empty and UNKNOWN versions are shown as blank, so a failed version read never appears as
    // text.
    String tmpSchemaVer = schemaVer;
    if (NullOrEmpty.nullOrEmpty(tmpSchemaVer) || tmpSchemaVer.equals(UNKNOWN)) {
      tmpSchemaVer = "";
    } 

    String msg = SetupMessages.format(msgKey, tmpSchemaVer);
    String conKeyMsg = (name.equals(CDB_ROOT)) ? "CON_ROOT_MSG" : "CON_PDB_MSG"; 

    return  SetupMessages.format(conKeyMsg, name, msg);
 }

  /**
   * READ WRITE containers get no note. READ ONLY gets a message about opening read write, with
   * restricted wording when restricted is YES. MOUNTED always gets the restricted wording,
   * matching the restricted open used in containersORDSVersion.
   */
  private String getContainerModeMsg(String mode, String restricted) {

    String msg = "";

    if (!NullOrEmpty.nullOrEmpty(mode) && (mode.equals(READ_ONLY) || mode.equals(MOUNTED))) {

      String conMode = SetupMessages.getString("CON_READONLY");
      String modeKey = "CON_MODE";
      String msgKey = "CON_MODE_OPEN_RW";

      if (mode.equals(READ_ONLY)) {
        if (!NullOrEmpty.nullOrEmpty(restricted) && restricted.equals("YES")) {
          modeKey = "CON_MODE_RESTRICTED";
          msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
        }
      } else if (mode.equals(MOUNTED)){
          conMode = SetupMessages.getString("CON_MOUNTED");
          msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
      }
      
      msg = SetupMessages.format(msgKey, (SetupMessages.format(modeKey, conMode)));
    }

    return msg;
  }

  /* Check if the productVersion compared to schema version matches */
  private boolean sameVersionJuilianDay(String productVer, String schemaVer) {
    
    // Parses both strings with VersionFormat.getReleaseFormat and compares the results with
    // equals; a null or empty side returns false.
    if (!NullOrEmpty.nullOrEmpty(productVer) && !NullOrEmpty.nullOrEmpty(schemaVer)) {
      VersionNumber pVer = VersionFormat.getReleaseFormat(productVer);
      VersionNumber sVer = VersionFormat.getReleaseFormat(schemaVer);

      if (pVer.equals(sVer)) {
        return true;
      }
    }

    return false;
  }

    /**
  * Return the full database version, e.g. 12.1.0.1.0
  **/
  private String getFullDBVersion(Connection conn) throws SQLException {

   String dbVersion = null;

   try (CallableStatement callStmt = conn.prepareCall(GET_FULL_DB_VERSION)) {
         callStmt.registerOutParameter(1, java.sql.Types.VARCHAR);
         callStmt.execute();
         dbVersion = callStmt.getString(1);
      }

     return dbVersion;
   }


   /*
    * True if the container is an application root, application PDB or application seed.
    */
   private boolean isApplicationContainer(String[] values) {
       // Any of the three application flags equal to YES marks an application container. On 12.1
       // the flags stay null, so the result is false there.
       return (YES.equals(values[this.CON_APP_ROOT_NDX])
          || YES.equals(values[this.CON_APP_PDB_NDX])
          || YES.equals(values[this.CON_APP_SEED_NDX]));
   }

  /**
   * Prints application container names once, joined by commas, with a singular or plural key. For
   * example, ["APP1", "APP2"] gives "APP1,APP2", followed by a guidance message for the process
   * type; an empty list prints nothing.
   */
  private void checkAppContainers(List<String> appCons, String processType) {

    if(appCons.size() == 0) {
      return;
    }

    StringBuilder appConNames = new StringBuilder();

    for (int i = 0; i < appCons.size(); i++) {
      if (i == 0) {
        appConNames.append(appCons.get(i));
      } else {
        appConNames.append(",").append(appCons.get(i));
      }
    }

    String key = (appCons.size() == 1) ? "PDB_APP_CON_NAME" : "PDBS_APP_CON_NAMES";

    String msg = SetupMessages.format(key, appConNames.toString());

    // Message on PDB or list of PDBs that are application containers
    String docMsg = null;

    switch (processType) {
      case "install" : docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
        break;
      case "uninstall" : docMsg = SetupMessages.get("APP_CON_DOC_UNINSTALL");
        break;
        case "upgrade" :docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
        break;
      case "validate" : docMsg = SetupMessages.get("APP_CON_DOC_VALIDATE");
      break;
      default :docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
        break;
     }

    msg += "\n" + docMsg + "\n";

     LOG.console(msg);
  }

   /**
    * Shared confirmation prompt; requestToContinue sets its message key on each use and treats the
    * answer "1" as consent.
    */
   private static final Setting PROMPT_CDB_PDB_PROCESSING = Setting.setting("PROMPT_CDB_INSTALL",
           null, "1", false, "1", "2");  

   /**
    * Static prompts whose default values promptTablespace overwrites before each use, so the last
    * offered default stays set for later prompts.
    */
   private static final Setting PROMPT_DEFAULT_TABLESPACE = Setting.setting("DB_TABLESPACE_DEFAULT", null, SYSAUX_TBS);

   private static final Setting PROMPT_TEMP_TABLESPACE = Setting.setting("DB_TABLESPACE_TEMP", null, TEMP_TBS);

   private static final Log LOG = Log.get(CdbPdbSetup.class);

   /**
    * Filled only when getContainersToProcess is called with createConModeMap true; the restart
    * paths check it for null before use.
    */
   private Map<String, String[]> conModeMap;

   // True if options to open PDBs is set
   private boolean pdbOpenAsNeeded;

   // Session user, used to select the ORDS version query. 
   private String sessionUser;

   // Default Permanent and temporary tablespaces for the database.
   private String defaultPermTbs;
   /**
    * Both cache fields stay null until retrieveTbsDbProperties succeeds; "" means the property was
    * read but had no value.
    */
   private String defaultTempTbs;
}
