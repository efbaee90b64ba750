/*
 * Collects multitenant container facts for the ORDS installer by running PL/SQL blocks over JDBC
 * and turning their OUT parameters into string maps keyed by the constants declared here. A
 * session is opened either as a privileged user, with retry prompts in interactive mode, or
 * through a bequeath connection. verifyDbInfo then checks it: the root requires SYS with SYSDBA,
 * and the session may be switched to a named PDB before getParameters receives the merged
 * parameters. getContainersToProcess reads v$containers and filters containers by open mode and
 * the pdb.* options. containersORDSVersion then probes each container, switching the shared
 * session with ALTER SESSION SET CONTAINER and opening or closing mounted PDBs, and classifies the
 * ORDS install type. Callers must expect the current container to change, because these methods
 * move the one session between containers.
 */
package oracle.dbtools.installer.container;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.install.VersionNumber;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.conn.BequeathConnect;
import oracle.dbtools.installer.conn.UserConnect;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.OracleConnection;

/**
 * Superclass for the CDB, PDB information that is retrieved.
 */
public abstract class CdbPdbInfo {

    private static final Log LOG = Log.get(CdbPdbInfo.class);

    // Keys of the values kept for each container
    protected static final String SESSION_USER_KEY      = "container.sessionUser";
    /**
     * Per-container ORDS schema version read from ords_metadata.ords_version; it is stored as an
     * empty string when the block returned none.
     */
    protected static final String CON_ORDS_VERSION      = "container.schema.version";
    /**
     * Holds NONE, COMMON_USER, one of the three commonUser/localUser values, or UNKNOWN when
     * containersORDSVersion found a mix of ORDS users that fits no known type.
     */
    protected static final String CON_ORDS_INSTALL_TYPE = "container.install.type";
    protected static final String CON_APEX_PUBLIC_USER  = "container.apex.user.public";
    protected static final String CON_APEX_RELEASE      = "container.apex.release";
    /**
     * The four tablespace keys hold the default and temporary tablespaces of ORDS_METADATA and
     * ORDS_PUBLIC_USER. They stay empty when the session user is ORDS_PUBLIC_USER, because that
     * variant of the probe does not read dba_users.
     */
    protected static final String CON_SCHEMA_DEF_TBS    = "container.tablespace.schema.default";
    protected static final String CON_SCHEMA_TMP_TBS    = "container.tablespace.schema.temporary";
    protected static final String CON_PUB_USER_DEF_TBS  = "container.tablespace.public.default";
    /**
     * Database-wide default permanent tablespace from database_properties; CON_DEF_PERM_TBS_KEY
     * below holds SYSAUX instead, when that tablespace exists.
     */
    protected static final String CON_DB_DEF_PERM_TBS_KEY = "perm.tablespace.default";
    protected static final String CON_DEF_PERM_TBS_KEY    = "container.def.perm.tbs";
    protected static final String CON_DB_DEF_TEMP_TBS_KEY = "temp.tablespace.default";
    protected static final String CON_PUB_USER_TMP_TBS  = "container.tablespace.public.temporary";
    /**
     * Gateway user read from ORDS_METADATA.PLSQL_GATEWAY_CONFIG for the runtime user passed in; it
     * is empty when no runtime user was given or no row matched.
     */
    protected static final String CON_PROXIED_GATEWAY_USER = "container.gateway.user";
    protected static final String CON_RUNTIME_USER      = "container.runtime.user";
    protected static final String CON_DB_PRODUCT        = "container.db.product";
    protected static final String CON_DB_VERSION        = "container.db.version";
    /**
     * Container name. verifyDbInfo fills it with the session container or with the PDB it switched
     * to. containersORDSVersion fills it per container with CON_NAME, or with DB_NAME below
     * release 12.
     */
    protected static final String CON_NAME_KEY          = "key.conName";
    /**
     * Up to ten parsing schemas joined with a pipe, and the total count, both from
     * ords_metadata.dba_ords_schemas.
     */
    protected static final String CON_LIST_SCHEMAS      = "container.list.schemas";
    protected static final String CON_COUNT_SCHEMAS     = "container.count.schemas";
    protected static final String CON_ID                = "container.id";
    protected static final String CON_PROCESS_TYPE      = "container.process.type";

    /**
     * Application container flags copied from v$containers; any of them equal to YES makes
     * isApplicationContainer skip the container.
     */
    protected static final String CON_APP_NAME          = "container.application.name";
    protected static final String CON_APP_ROOT          = "container.application.root";
    protected static final String CON_APP_PDB           = "container.application.pdb";
    protected static final String CON_APP_SEED          = "container.application.seed";

    /**
     * Container names as v$containers and USERENV CON_NAME report them; getPdbsOpenReadWrite
     * always adds PDB_SEED to the set of PDBs to open.
     */
    protected static final String PDB_SEED              = "PDB$SEED";
    protected static final String CDB_ROOT              = "CDB$ROOT";
    /**
     * UNKNOWN marks a container whose ORDS users fit no install type, and NONE one where neither
     * ORDS user exists.
     */
    protected static final String UNKNOWN               = "UNKNOWN";
    protected static final String ORDS_NOT_INSTALLED    = "NONE";

    /**
     * Open mode and restricted flag from v$containers, plus the formatted error of a container
     * whose ORDS users do not fit a known install type.
     */
    protected static final String CON_MODE              = "container.mode";
    protected static final String CON_RESTRICTED        = "container.restricted";
    protected static final String CON_ERROR_MSG         = "container.error.msg";

    /**
     * CDB for CDB$ROOT, PDB for every other v$containers row, or NON_CDB from getNonCdbInfo.
     */
    protected static final String CON_DB_TYPE           = "container.db.type";

    // Values taken from the connection and the install parameters
    protected static final String CON_ID_KEY            = "key.conID";
    // IS_ROOT=true|false
    protected static final String IS_ROOT_KEY           = "key.isRoot";
    // IS_CDB=true|false
    protected static final String IS_CDB_KEY            = "key.isCDB";
    /**
     * Major release number from sys.dbms_db_version.version, kept as a decimal string and parsed
     * back by getDBVersion.
     */
    protected static final String DB_VERSION_KEY        = "key.dbVersion";

    // Installation types where the ORDS users exist
    protected static final String COMMON_USER                 = "COMMON_USER";
    // common user - ORDS_METADATA, ORDS_PUBLIC_USER common users
    protected static final String COMMON_USER_COMMON_SCHEMA   = "commonUser.commonSchema";
    /**
     * ORDS_PUBLIC_USER is common, but ORDS_METADATA is local to the container.
     */
    protected static final String COMMON_USER_LOCAL_SCHEMA    = "commonUser.localSchema";
    /**
     * Both users are local. On releases below 12 the common flags stay NO, so this is the type
     * assigned there.
     */
    protected static final String LOCAL_USER_LOCAL_SCHEMA     = "localUser.localSchema";

    /**
     * The target is appended as is, so container names other than CDB$ROOT go through
     * InstallUtils.enquote first.
     */
    protected static final String ALTER_SET_CONTAINER_SQL = "alter session set container = ";

    // return values for the type of container
    protected static final String CDB                   = "CDB";
    protected static final String PDB                   = "PDB";
    protected static final String NON_CDB               = "NON_CDB";
    /**
     * Written by formatContainerInfo in place of an empty value.
     */
    protected static final String NULL_STR              = "null";

    /**
     * Open modes and YES/NO flags exactly as v$containers and the users views report them; every
     * comparison with them is case sensitive.
     */
    private static final String MIGRATE                 = "MIGRATE";
    private static final String MOUNTED                 = "MOUNTED";
    private static final String NO                      = "NO";
    private static final String READ_ONLY               = "READ ONLY";
    private static final String READ_WRITE              = "READ WRITE";
    private static final String YES                     = "YES";

    /**
     * Anonymous block with one OUT bind that returns the version of the first
     * product_component_version row whose product starts with Oracle Database. When no row
     * matches, the select raises an error that reaches the caller as a SQLException.
     */
    private static final String GET_FULL_DB_VERSION = 
        "declare \n"
        + "  l_db_version varchar2(320) := null; \n"
        + "begin \n"
        + "select version into l_db_version from product_component_version where product like 'Oracle Database%' fetch first 1 rows only; \n"    
        + " ? := l_db_version; \n"
        + "end;  \n";


    /**
     * Marker that getSqlOrdsVersion replaces with PUBLIC_USER_FOR_LOOP or SYS_FOR_LOOP;
     * GET_ORDS_VERSION_SQL is not runnable PL/SQL until then.
     */
    private static final String REPLACE_FOR_LOOP = "<<REPLACE_FOR_LOOP>>";
    /**
     * Per-container probe with one IN bind, the runtime user, followed by 27 OUT binds in the
     * order of the trailing assignments, so Java positions 2 to 28 must follow that order.
     * l_total_users counts the two ORDS users. With 0 the version is blank. With 2 the version is
     * read if the ords_version view exists, and error 100 is set outside the root if it does not.
     * With 1, error 101 or 102 names the missing user. Failures in the APEX, gateway and
     * schema-list lookups are swallowed.
     */
    private static final String GET_ORDS_VERSION_SQL = 
            "declare \n"
            // runtime user used to look up the PL/SQL gateway configuration
            + "   c_runtime_user constant varchar2(200) := ?;  \n"
            // gateway user configured for the runtime user
            + "   c_query_gateway_config constant varchar2(500) := 'select plsql_gateway_user, runtime_user from ords_metadata.plsql_gateway_config where runtime_user = :a';  \n"
            + "   c_select_prod constant varchar2(50) := 'select product, ';  \n"
            + "   c_from_prod_comp_ver   constant varchar2(100) := ' from sys.product_component_version where product like ''Oracle Database%'' '; \n"
            + "   c_fetch_row constant varchar2(50) := 'fetch first 1 rows only'; \n"
            + "   c_row_num constant varchar2(50) := 'and rownum = 1'; \n"
            + "   c_select_ver_query constant varchar2(200)  := case when SYS.DBMS_DB_VERSION.VERSION >= 18 then  \n"
            + "                                                   c_select_prod || 'version_full' || c_from_prod_comp_ver || c_fetch_row  \n"
            + "                                                 else  \n"
            + "                                                   c_select_prod || 'version' || c_from_prod_comp_ver || c_row_num \n"
            + "                                                 end;  \n"
            // Char
            + "   l_db_product varchar2(100);  \n"
            + "   l_db_version varchar2(50);   \n"   
            + "   l_db_name varchar2(255);     \n"   

            + "   l_version varchar2(30) := 'UNKNOWN';  \n"
            + "   l_ords_schema varchar2(255) := null; \n"
            + "   l_public_user varchar2(255) := null; \n"
            + "   l_apex_public_user varchar2(255) := null; \n"
            + "   l_common_pub_user varchar2(30) := 'NO'; \n"
            + "   l_common_ords_schema varchar2(30) := 'NO'; \n"
            + "   l_schema_name varchar2(255) := null; \n"
            + "   l_gateway_user varchar2(255) := null; \n"
            + "   l_runtime_user varchar2(255) := null; \n"

            + "   l_tbs_def_ords_schema varchar2(255) := ''; \n"
            + "   l_tbs_tmp_ords_schema varchar2(255) := ''; \n"
            + "   l_tbs_def_pub_user varchar2(255) := ''; \n"
            + "   l_tbs_tmp_pub_user varchar2(255) := ''; \n"
            + "   l_appl_name varchar2(255) := ''; \n"
            + "   l_is_root varchar2(30) := 'NO'; \n"
            + "   l_apex_version varchar2(100) := ''; \n"

            // Numbers
            + "   l_err number := 0; \n"
            + "   l_total_users number := 0; \n"
            + "   l_version_view_exists number := 0; \n"
            + "   l_version_origin_con_id number := 0; \n"
            + "   l_view_exist number := 0; \n"
            // Database parameters
            + "   def_perm_tbs sys.database_properties.property_value%TYPE; \n"
            + "   def_temp_tbs sys.database_properties.property_value%TYPE; \n"
            + "   def_perm_sysaux sys.dba_tablespaces.tablespace_name%TYPE; \n"
 
            + "   c_list_schemas constant varchar2(500) := 'select listagg(parsing_schema,''|'') within group (order by parsing_schema) from ords_metadata.dba_ords_schemas \n" 
            + "                                             where rownum <= 10 order by parsing_schema';  \n"    
            + "   c_count_schemas constant varchar2(200) := 'select count(*) from ords_metadata.dba_ords_schemas'; \n"  

            + "   l_list_schemas varchar2(4000); \n"
            + "   l_count_schemas number := 0; \n"
            + "begin \n"
            + "   $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n"
            + "      if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n"
            + "         l_is_root := 'YES'; \n"
            + "      end if; \n"
            + "      l_db_name := sys_context('USERENV','CON_NAME'); \n"
            + "      -- Check if the ords schema and ords public user are common users \n"
            + REPLACE_FOR_LOOP
            + "    $ELSE \n"
            + "      -- DB version 11g \n"
            + "      l_db_name := sys_context('USERENV','DB_NAME'); \n"
            + "      -- check if ORDS_METADATA and ORDS_PUBLIC_USER exists; \n"
            + "      for c1 in (select username from sys.all_users \n"
            + "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER','APEX_PUBLIC_USER')) \n"
            + "      loop \n"
            + "        if (c1.username = 'ORDS_METADATA') then \n"
            + "          l_ords_schema := c1.username; \n"
            + "          l_total_users := l_total_users + 1; \n"
            + "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n"
            + "          l_public_user := c1.username; \n"
            + "          l_total_users := l_total_users + 1; \n"
            + "        elsif (c1.username = 'APEX_PUBLIC_USER') then \n"           // don't increment
            + "          l_apex_public_user := c1.username; \n"
            + "        end if; \n"
            + "      end loop; \n"
            + "   $END \n"
            + "   if (l_total_users = 0) then \n"
            + "      l_version := ''; \n"
            + "   elsif (l_total_users=2) then \n"
            // Check that the version view exists
            + "      select count(*) into l_version_view_exists from all_views where owner='ORDS_METADATA' and view_name='ORDS_VERSION'; \n"
            + "      if l_version_view_exists >= 1 then \n"
            // for 12c and later, get the container the version view originates from
            + "        if sys.dbms_db_version.VERSION >= 12 then \n"
            + "          if l_version_view_exists = 1 then \n"
            + "            execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n"
            + "               into l_version_origin_con_id; \n"
            + "          elsif l_version_view_exists > 1 then \n"
            + "            begin \n"
            + "              execute immediate 'select origin_con_id from all_views where owner=''ORDS_METADATA'' and view_name=''ORDS_VERSION'' ' \n" 
            + "                              || ' and origin_con_id = 1' \n"
            + "                into l_version_origin_con_id; \n"
            + "              exception \n"
            + "                when others then \n"
            + "                   null; \n"
            + "            end; \n"
            + "          end if; \n"
            + "        end if; \n"
            + "        execute immediate 'select version from ords_metadata.ords_version' into l_version; \n"
            + "      else \n"
            + "        if l_is_root = 'NO' then \n"
            // version view does not exist in the local container
            + "          l_err := 100; \n"
            + "        end if; \n"
            + "      end if; \n"
            // error one of the users missing
            + "   elsif (l_total_users = 1) then \n"
            + "      if (l_ords_schema is null and l_public_user is not null) then \n"
            + "         l_err := 101; \n"
            + "      elsif (l_public_user is null and l_ords_schema is not null) then \n"
            + "         l_err := 102; \n"
            + "      end if; \n"
            + "   end if; \n" 
            + "  \n"
 
            + "   begin \n"
            + "   -- Get the APEX Release \n"   
            + "   execute immediate 'select version_no from apex_release' into l_apex_version; \n"   
            + "   exception \n"
            + "     when others then \n"
            + "      null; \n"
            + "   end; \n"
            // PL/SQL Gateway user
            + "   -- PL/SQL Gateway user \n"
            + "   if (c_runtime_user is not null) and (length(c_runtime_user) > 0) then \n"
            + "     begin  \n"
            // may fall into exception if runtime does not exist.
            + "       l_schema_name := dbms_assert.schema_name(c_runtime_user);  \n"          
            + "       select count(*) into l_view_exist from sys.all_objects where object_name = 'PLSQL_GATEWAY_CONFIG' and owner = 'ORDS_METADATA' and object_type='VIEW'; \n"
            + "       if l_view_exist > 0 then \n" 
            + "           execute immediate c_query_gateway_config into l_gateway_user, l_runtime_user using c_runtime_user; \n"
            + "           dbms_output.put_line('Found PLSQL Gateway User = ' || l_gateway_user || ' l_runtime_user=' || l_runtime_user); \n" 
            + "       end if; \n"        
            + "     exception \n"
            + "       when no_data_found then \n"
            + "         null; \n"
            + "       when others then \n"
            + "         dbms_output.put_line('Checking ORDS_METDATA.PLSQL_GATEWAY_CONFIG, ' || sqlerrm); \n"
            + "     end; \n"
            + "   end if; \n"
            // DB version
            + "   execute immediate c_select_ver_query into l_db_product, l_db_version;  \n"            
            // Database Parameters
            + "   for row in (select property_name, property_value from database_properties where upper(property_name) \n" 
            + "       in ('DEFAULT_PERMANENT_TABLESPACE', 'DEFAULT_TEMP_TABLESPACE')) \n"
            + "   loop \n"
            + "     if row.property_name = 'DEFAULT_PERMANENT_TABLESPACE' then \n"
            + "       def_perm_tbs := row.property_value; \n"
            + "     elsif row.property_name = 'DEFAULT_TEMP_TABLESPACE' then \n"
            + "       def_temp_tbs := row.property_value; \n"
            + "      end if; \n"
            + "   end loop; \n"
            + "   for row in (select tablespace_name from dba_tablespaces where tablespace_name = 'SYSAUX')  \n"
            + "   loop \n"
            + "     def_perm_sysaux := row.tablespace_name; \n"
            + "   end loop; \n"

            + "   select count(*) into l_view_exist from sys.all_objects where object_name = 'DBA_ORDS_SCHEMAS' and owner = 'ORDS_METADATA' and object_type='VIEW';  \n"
            + "   if l_view_exist > 0  then  \n"
            + "     begin  \n"      
            + "       execute immediate c_list_schemas into l_list_schemas;  \n"
            + "       execute immediate c_count_schemas into l_count_schemas;  \n"
            + "     exception   \n"
            + "     when no_data_found then  \n"
            + "       null;  \n"
            + "     when others then  \n"
            + "       dbms_output.put_line('Checking ORDS_METDATA.ORDS_SCHEMAS, ' || sqlerrm);  \n"
            + "     end;  \n"
            + "   end if;  \n"                  

            // Numbers
            + "   ? := l_version; \n"
            + "   ? := l_err; \n"
            + "   ? := l_total_users; \n"
            + "   ? := l_version_view_exists; \n"
            + "   ? := l_version_origin_con_id; \n"
            // CHAR
            + "   ? := l_ords_schema; \n"
            + "   ? := l_public_user; \n"
            + "   ? := l_common_ords_schema; \n"          // used for the installation type 
            + "   ? := l_common_pub_user; \n"             // used for the installation type
            + "   ? := l_tbs_def_ords_schema; \n"
            + "   ? := l_tbs_tmp_ords_schema; \n"
            + "   ? := l_tbs_def_pub_user; \n"
            + "   ? := l_tbs_tmp_pub_user; \n"
            + "   ? := l_is_root; \n"
            + "   ? := l_appl_name; \n"
            + "   ? := l_apex_version; \n"
            + "   ? := l_apex_public_user; \n"
            + "   ? := l_gateway_user; \n"
            + "   ? := l_runtime_user; \n"  
            + "   ? := l_db_product; \n"
            + "   ? := l_db_version; \n"
            + "   ? := l_db_name; \n"

            // Database parameters
            + "   ? := def_perm_tbs; \n"
            + "   ? := def_temp_tbs; \n"
            + "   ? := def_perm_sysaux; \n"

            + "   ? := l_list_schemas; \n"
            + "   ? := l_count_schemas; \n"
            + " end; \n" ;

    // Checking cdb level: common schema and user
    private static final String GET_ORDS_USER_INFO = 
        "declare \n"
        + "  l_version varchar2(30) := 'UNKNOWN'; \n"
        + "  l_public_user varchar2(255) := null; \n"
        + "  l_ords_schema varchar2(255) := null; \n"
        + "  l_common_pub_user varchar2(30) := 'NO'; \n"
        + "  l_common_ords_schema varchar2(30) := 'NO'; \n"
        + "begin \n"
        + " for c1 in (select username, common from sys.all_users \n"
        + "            where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')) \n"
        + " loop \n"        
        + "  if (c1.username = 'ORDS_METADATA') then \n"
        + "    execute immediate 'select version from ords_metadata.ords_version' into l_version;  \n"       
        + "    l_ords_schema := c1.username;  \n" 
        + "    l_common_ords_schema := c1.common; \n"           
        + "  elsif (c1.username = 'ORDS_PUBLIC_USER') then  \n" 
        + "    l_public_user := c1.username;  \n"  
        + "    l_common_pub_user := c1.common; \n"
        + "  end if; \n"   
        + " end loop;  \n" 
        + " ? := l_version; \n"
        + " ? := l_public_user; \n"
        + " ? := l_ords_schema; \n"
        + " ? := l_common_pub_user; \n"
        + " ? := l_common_ords_schema; \n"
        + "end;  \n";

    // all containers including the application container flags, which 12.1 does not have
    private static final String ALL_CONTAINERS_INFO_SQL =
        "select con_id, name, open_mode, restricted, application_root, application_pdb, application_seed from v$containers order by con_id";

    /**
     * Variant for release 12.1, whose v$containers lacks the application_root, application_pdb and
     * application_seed columns.
     */
    private static final String ALL_CONTAINERS_REL12_1_SQL =
        "select con_id, name, open_mode, restricted from v$containers order by con_id";

    // Container id and name, whether connected to the root, session user and db version
    private static final String GET_DB_INFO = 
         "declare \n"
         + "  l_con_id    PLS_INTEGER   := 0; \n"
         + "  l_con_name  VARCHAR2(200) := ''; \n"
         + "  l_is_root   VARCHAR2(10)  := 'false'; \n"
         + "begin \n"
         + "  $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n"
         + "    l_con_id := sys_context('USERENV','CON_ID'); \n"
         + "    l_con_name := sys_context('USERENV','CON_NAME'); \n"
         + "    if l_con_name = 'CDB$ROOT' then \n"
         + "      l_is_root := 'true'; \n"
         + "    end if; \n"
         + "  $END \n"
         + "  ? := l_con_id; \n"
         + "  ? := l_con_name; \n"
         + "  ? := l_is_root;  \n"
         + "  ? := sys_context('USERENV','SESSION_USER'); \n"
         + "  ? := sys.dbms_db_version.version; \n"
         + "end; \n";

    /**
     * Takes the service name as IN bind 1, so the OUT binds run from 2 to 9. Beyond the session
     * facts it adds the SYSDBA session privilege flag and DB_NAME. In the root only, it also
     * returns the PDB whose cdb_services network name matches the service name case-insensitively.
     * The name passes through dbms_assert first, and l_pdb_name stays empty when no service
     * matches.
     */
    private static final String GET_DB_INFO_2 = 
        "declare \n"
        + "  c_in_serviceName  constant varchar2(255) := ?; \n"
        + "  l_con_id      pls_integer   := 0; \n"
        + "  l_con_name    varchar2(255) := ''; \n"
        + "  l_is_root     varchar2(10)  := 'false'; \n"
        + "  l_is_sysdba   varchar2(10)  := 'false'; \n"
        + "  l_pdb_name    varchar2(255) := ''; \n"
        + "  l_check_name  varchar2(255); \n"
        + "  l_count       number := 0; \n"
        + "  l_ndx         number := 0; \n"
        + "begin \n"
        + "  $IF SYS.DBMS_DB_VERSION.VERSION >= 12 $THEN \n"
        + "    l_con_id   := sys_context('USERENV','CON_ID'); \n"
        + "    l_con_name := sys_context('USERENV','CON_NAME'); \n"
        + "    select count(*) into l_count from sys.session_privs where privilege = 'SYSDBA';\n"
        + "    if (l_count > 0) then \n"
        + "      l_is_sysdba := 'true';\n"
        + "    end if;\n"
        + "    if l_con_name = 'CDB$ROOT' then \n"
        + "      l_is_root := 'true'; \n"
        + "      /* Get information for Bequeath */  \n"
        + "      if (c_in_serviceName is not null) and (length(c_in_serviceName) > 0) then \n"
        + "         l_ndx := instr(c_in_serviceName, '.'); \n"
        + "         if l_ndx = 0 then \n"
        + "           l_check_name := dbms_assert.simple_sql_name(c_in_serviceName); \n"
        + "         else \n"
        + "           l_check_name := dbms_assert.qualified_sql_name(c_in_serviceName); \n"
        + "         end if; \n"
        + "         for c1 in (select pdb, network_name from sys.cdb_services where upper(network_name) = upper(l_check_name)) \n"
        + "         loop \n"
        + "           l_pdb_name := c1.pdb; \n"
        + "         end loop; \n"
        + "      end if; \n"
        + "    end if; \n"
        + "  $END \n"
        + "  ? := l_con_id; \n"
        + "  ? := l_con_name; \n"
        + "  ? := l_is_root;  \n"
        + "  ? := sys_context('USERENV','SESSION_USER'); \n"
        + "  ? := sys.dbms_db_version.version; \n"
        + "  ? := l_is_sysdba;  \n"
        + "  /* Use for bequeath */  ? := sys_context('USERENV','DB_NAME'); \n"
        + "  ? := l_pdb_name; \n"
        + "end; \n";



    /**
     * Pieces of ALTER PLUGGABLE DATABASE that containersORDSVersion uses to open a mounted PDB
     * read write restricted on all instances, and to close it again afterwards.
     */
    private static final String ALTER_PLUGGABLE_DATABASE = "alter pluggable database ";
    private static final String OPEN_READ_WRITE_RESTRICTED = " open read write restricted force instances=all";
    private static final String CLOSE_FORCE = " close force instances=all";

    /**
     * Connects as the privileged user, prompting again in interactive mode when the login fails,
     * and gets the parameters for that connection.
     *
     * @param console
     * @param installParams
     * @param conf
     * @return
     * @throws Exception
     */
    protected Map<String,String> adminGetParameters(CommandConsole console, Map<String,String> installParams, Configuration conf) throws Exception {
        /* First establish a connection as SYS AS SYSDBA */
        String dbUrl = UserConnect.getDBUrl(conf, installParams);
        // The moniker of the connection factory type is passed on under conn.factory.type, next to
        // the resolved db.url.
        String moniker = UserConnect.getConnectionFactoryType(conf, installParams).moniker();
        Map<String,String> connParams = Immutables.maps().builder()
                .add(installParams)
                .add("db.url", dbUrl)
                .add("conn.factory.type", moniker)
                .build();
        
        Map<String,String> schemaParams = null;
        // Login as SYSDBA
        int totalInvalidPwd = 0;
        int totalInvalidUsr = 0;

        boolean connected = false;
        // Only interactive mode prompts again after a failure; otherwise the first SQLException
        // ends the method.
        boolean interactive = InstallUtils.isInteractiveMode(connParams);  

        // Built once and reused on each retry. The password prompt is rebuilt on every attempt
        // because its text contains the user name.
        Prompt adminUserPrompt = Prompt.builder()
                .headingInstruction(InstallCommandLineMessages.from("INFO_ADMIN_LOGIN"))
                .instruction(InstallCommandLineMessages.from("PROMPT_ADMIN_USER"))
                .build();         

        String username = null;
        String password = null;
 
        // The first pass always takes sys.user and sys.password from the parameters, even in
        // interactive mode, so prompts appear only after that attempt fails.
        boolean firstTimePrompt = true; 
        try {
            while (!connected) {
                if (totalInvalidPwd > 2) {
                    break;
                } 
                else if (totalInvalidUsr > 4) {
                    break;
                }
                // the first attempt uses the user and password from the parameters
                if (interactive && !firstTimePrompt) {
                    // Prompted names go through UserConnect.checkUsername, just as the configured
                    // name does on the first pass.
                    username = adminUserPrompt.prompt(console);
                    username = UserConnect.checkUsername(username);
                    Prompt adminPasswordPrompt = Prompt.builder()
                            .instruction(InstallCommandLineMessages.from("PROMPT_DB_PASSWORD", username), Prompt.Type.TRANSIENT_PASSWORD)
                            .build();
                    password = adminPasswordPrompt.prompt(console);
                } else {
                    username = connParams.get("sys.user");
                    username = UserConnect.checkUsername(username);
                    password = connParams.get("sys.password");
                    firstTimePrompt = false;
                }

                // The connection closes when this try block ends, so verifyDbInfo and
                // getParameters must finish all their work on it here.
                try (Connection conn = 
                        UserConnect.getPrivilegeUserConnection(conf, connParams, username, password)) {
                    // A null connection is not a SQLException, so it is never retried; it is
                    // reported as ERR_CONN_FAILED without a database message.
                    if (conn == null) {
                        // Error connection failed
                        String errMsg = SetupMessages.format("ERR_CONN_FAILED", username, connParams.get("db.url"), "");
                        LOG.warning(errMsg);
                        throw new InstallerException(errMsg); 
                    }
                    else 
                        connected = true;

                    // Get db info and if user parameters need check if the container is root
                    Map<String,String> dbInfoMap = verifyDbInfo(conn, connParams);
                    // Adds the container facts from verifyDbInfo plus the user name and password
                    // of this attempt, which may come from the prompts rather than from the
                    // original parameters.
                    Map<String,String> userInfoParams =  Immutables.maps().builder()
                            .add(connParams)
                            .add(dbInfoMap)
                            .add("sys.user", username)
                            .add("sys.password", password)
                            .build();

                    schemaParams = getParameters(conn, userInfoParams);
                } catch (SQLException se) {
                    boolean tryAgain = false;
                    String errMsg = null;
                    if (interactive) {
                        int errCode = 0;
                        SQLException sqlEx = se;
                        // Walks the chained exceptions and stops at the first ORA-01017, ORA-01031
                        // or ORA-01403. Otherwise errCode ends as the code of the last exception
                        // in the chain.
                        while (sqlEx != null) {
                            errCode = sqlEx.getErrorCode();
                            if ((errCode == 1017) || (errCode == 1031) || (errCode == 1403)) {
                                break;
                            }
                            sqlEx = sqlEx.getNextException();
                        }

                        // A wrong password is retried twice. The configured attempt fails and the
                        // count becomes 1, the first prompt fails and it becomes 2, and a third
                        // failure makes 2+1 <= 2 false, so the error is rethrown.
                        if ((errCode == 1017) &&
                                (totalInvalidPwd+1 <= 2)) {
                            errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
                            console.println(Translatables.notTranslatable(errMsg));
                            totalInvalidPwd += 1;
                            tryAgain = true;
                        }
                        else if ((errCode == 1031) || (errCode == 1403) && (totalInvalidUsr+1 <= 4)) {
                            tryAgain = true;
                            errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
                            console.println(Translatables.notTranslatable(errMsg));
                            totalInvalidUsr += 1; 
                        }
                    }
                    // Any error not retried ends the method at once. The warning logs the database
                    // message, while the thrown exception wraps the original SQLException.
                    if (!tryAgain) {
                        errMsg = SetupMessages.format("ERR_CONN_FAILED", username, connParams.get("db.url"), se.getMessage());
                        LOG.warning(errMsg);
                        throw new InstallerException(se); 
                    }
                }
            }
            // Reached only through the break statements at the top of the loop, after a retry
            // count has passed its limit; the message names the limit that was passed.
            if (!connected) {
                LOG.warning(SetupMessages.getString("CANNOT_CONNECT_DB"));
                if (totalInvalidPwd > 2) 
                    throw new InstallerException(SetupMessages.getString("MAX_RETRY_PASSWD_ALLOWED"));
                else if (totalInvalidUsr > 4)
                    throw new InstallerException(SetupMessages.getString("MAX_RETRY_USER_ALLOWED"));
                else
                    throw new InstallerException(SetupMessages.format("ERR_CONN_FAILED", username, connParams.get("db.url"), ""));
            }
        } finally {
            // Clears only this local reference; the password still sits in the parameter maps
            // built above.
            password = null;
        }
        return schemaParams;
    }


    /**
     * Connection is bequeath connection. Can be connected to both CDB and PDB.
     * @param log 
     * @param installParams
     * @return
     * @throws Exception
     */
    protected Map<String,String> bequeathAdminGetParameters(oracle.dbtools.plugin.api.logging.Log log, Map<String,String> installParams) throws Exception {
        Map<String,String> schemaParams = null;

        try {
            // The connection is opened from the install parameters alone, without user name or
            // password prompts, and closed when the block ends.
            try (Connection conn = BequeathConnect.builder(log)
                    .connectionParameters(installParams)
                    .build()
                    .getBequeathConnection(true);) {
                // A null connection is turned into an InstallerException, so it is logged and
                // rethrown like any other failure.
                if (conn == null) {
                    throw new InstallerException(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", "The connection is null")); 
                }
                // get db info and validate if the container is root
                Map<String,String> dbInfoMap = verifyDbInfo(conn, installParams);
                // Unlike the privileged path, no credentials are added, only the container facts
                // from verifyDbInfo. These may include use.pdbname after a switch to the PDB named
                // by db.servicename.
                Map<String,String> userInfoParams =  Immutables.maps().builder()
                        .add(installParams)
                        .add(dbInfoMap)
                        .build();

                schemaParams = getParameters(conn, userInfoParams);
            }
        } catch (Exception e) {
            LOG.severe(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", e.getMessage()));
            throw e;
        }
        return schemaParams;
    }


    /**
     * Returns an empty map here. Both connect methods return whatever this yields, so an
     * overriding method must supply the real parameters from the open connection and the merged
     * install and container values.
     */
    protected Map<String,String> getParameters(Connection conn, Map<String,String> installParams) throws Exception {
        return Maps.empty();
    }  

    /**
     * Loop spliced into GET_ORDS_VERSION_SQL when the session user is ORDS_PUBLIC_USER. It reads
     * only sys.all_users, so the tablespaces and the application name keep their empty defaults.
     * APEX_PUBLIC_USER is recorded but not counted, so l_total_users stays between 0 and 2.
     */
    private static final String PUBLIC_USER_FOR_LOOP =  
        "      for c1 in (select username, common from sys.all_users \n"
        + "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER','APEX_PUBLIC_USER')) \n"
        + "      loop \n"
        + "        if (c1.username = 'ORDS_METADATA') then \n"
        + "          l_common_ords_schema := c1.common; \n"
        + "          l_ords_schema := c1.username; \n"
        + "          l_total_users := l_total_users + 1; \n"
        + "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n"
        + "          l_common_pub_user := c1.common; \n"
        + "          l_public_user := c1.username; \n"
        + "          l_total_users := l_total_users + 1; \n"
        + "        elsif (c1.username = 'APEX_PUBLIC_USER') then \n"           // don't increment
        + "          l_apex_public_user := c1.username; \n" 
        + "        end if; \n"
        + "      end loop; \n"; 

    /**
     * Loop used for every other session user. It reads sys.dba_users to also get the default and
     * temporary tablespaces. On releases after 12.1 it looks up an application named ORDS in
     * dba_applications and ignores any error from that lookup.
     */
    private static final String SYS_FOR_LOOP =
        "      for c1 in (select username, common, default_tablespace, temporary_tablespace from sys.dba_users \n"
        + "                 where username in ('ORDS_METADATA','ORDS_PUBLIC_USER','APEX_PUBLIC_USER')) \n"
        + "      loop \n"
        + "        if (c1.username = 'ORDS_METADATA') then \n"
        + "          l_common_ords_schema := c1.common; \n"
        + "          l_ords_schema := c1.username; \n"
        + "          l_tbs_def_ords_schema := c1.default_tablespace; \n"
        + "          l_tbs_tmp_ords_schema := c1.temporary_tablespace; \n"
        + "          l_total_users := l_total_users + 1; \n"
        + "        elsif (c1.username = 'ORDS_PUBLIC_USER') then \n"
        + "          l_common_pub_user := c1.common; \n"
        + "          l_public_user := c1.username; \n"
        + "          l_tbs_def_pub_user := c1.default_tablespace; \n"
        + "          l_tbs_tmp_pub_user := c1.temporary_tablespace; \n"
        + "          l_total_users := l_total_users + 1; \n"
        + "        elsif (c1.username = 'APEX_PUBLIC_USER') then \n"           // don't increment
        + "          l_apex_public_user := c1.username; \n"
        + "        end if; \n"
        + "      end loop; \n"
        + "      if (sys.dbms_db_version.version > 12) or (sys.dbms_db_version.version = 12 and sys.dbms_db_version.release > 1) then \n"
        + "        begin \n"
        + "          execute immediate 'select app_name from sys.dba_applications where app_name = ''ORDS'' ' into l_appl_name; \n"
        + "        exception \n"
        + "          when others then \n"
        + "            null; \n"
        + "        end; \n"
        + "      end if; \n";

    /**
     * Checks in the root whether ORDS may be processed in the given PDB, then switches
     * the session back to the PDB.
     * 
     * @param conn
     * @param pdbName
     * @param prodVer
     * @param installerType
     * @return
     * @throws Exception
     */
    protected boolean allowToProcessORDSInPDB(Connection conn, String pdbName, String prodVer, String installerType) throws Exception {
        // Only the three cases below set true; an ORDS_METADATA without ORDS_PUBLIC_USER in the
        // root leaves it false.
        boolean allow = false;
        try (Statement alterStmt =  ((OracleConnection)conn).createStatement();) {
            // The check runs in CDB$ROOT, so the session leaves the PDB here, and the finally
            // block must switch it back.
            alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
            try (CallableStatement callStmt = conn.prepareCall(GET_ORDS_USER_INFO)) {
                callStmt.registerOutParameter(1, Types.VARCHAR);
                callStmt.registerOutParameter(2, Types.VARCHAR);
                callStmt.registerOutParameter(3, Types.VARCHAR);
                callStmt.registerOutParameter(4, Types.VARCHAR);
                callStmt.registerOutParameter(5, Types.VARCHAR); 
                callStmt.execute();

                String schemaVersion = callStmt.getString(1);
                // 12c multitenant common ORDS_PUBLIC_USER exists 
                String pubUser =  callStmt.getString(2);
                // ORDS_METADATA PL/SQL user
                String ordsSchema =  callStmt.getString(3);
                // Neither ORDS user exists in the root, so nothing there conflicts with the PDB.
                if (NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    allow = true;
                }
                // common public user only
                else if (!NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    allow = true;
                }
                // both users exist, the schema version must match the product version
                else if (!NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    // Versions are matched by sameVersionJuilianDay on their release format. For
                    // installer types other than install and upgrade, a mismatch is refused
                    // without a warning.
                    if (!NullOrEmpty.nullOrEmpty(schemaVersion) && sameVersionJuilianDay(prodVer, schemaVersion)) {
                        allow = true;
                    }
                    else if ("install".equals(installerType)) {
                        LOG.warning(SetupMessages.format("ERR_INSTALL_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
                    } 
                    else if ("upgrade".equals(installerType)) {
                        LOG.warning(SetupMessages.format("ERR_UPGRADE_PDB_VER_DIFFER", pdbName, schemaVersion, prodVer));
                    }                           
                } 
                LOG.fine(" ordsSchemaVer=" + schemaVersion + " pubUser=" + pubUser + " ordsSchema=" + ordsSchema + " pdbName=" + pdbName + " prodVer=" + prodVer);
            }
        } catch (Exception e) {
             throw e;
        } finally {
            // switch the session back to the PDB
            try (Statement revertContainer =  ((OracleConnection)conn).createStatement();) {
                // This runs even after a failure. If the switch back fails it is only logged, so
                // the session may stay in CDB$ROOT while the method still returns or throws.
                revertContainer.executeUpdate(ALTER_SET_CONTAINER_SQL + InstallUtils.enquote(pdbName));
            } catch (Exception e) {
                LOG.warning(e.getLocalizedMessage());
            }
        }
        return allow;
    }


    protected void checkAppContainers(List<String> appCons, String processType) {
        // Nothing is printed when there are no application containers.
        if (appCons.size() == 0) return;

        StringBuilder appConNames = new StringBuilder();
        // Joins the names with commas; for example, APP1 and APP2 give APP1,APP2 and select the
        // plural message key.
        for (int i = 0; i < appCons.size(); ++i) {
            if (i == 0) 
                appConNames.append(appCons.get(i));
            else
                appConNames.append(",").append(appCons.get(i));
        }
        String key = (appCons.size() == 1) ? "PDB_APP_CON_NAME"
                 : "PDBS_APP_CON_NAMES";
        String msg = SetupMessages.format(key, appConNames.toString());
        String docMsg = null;
        // Install, upgrade and any unlisted process type share the install/upgrade documentation
        // text; only uninstall and validate have their own.
        switch (processType) {
            case "install":
                docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
                break;
            case "uninstall":
                docMsg = SetupMessages.get("APP_CON_DOC_UNINSTALL");
                break;
            case "upgrade":
                docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
                break;
            case "validate":
                docMsg = SetupMessages.get("APP_CON_DOC_VALIDATE");
                break;
            default:
                docMsg = SetupMessages.get("APP_CON_DOC_INSTALL_UPGRADE");
                break;
        }
        msg += "\n" + docMsg + "\n";
        // Printed through the log's console channel rather than thrown, so the caller carries on
        // with the other containers.
        LOG.console(msg);
    }


    /**
     * For container info, check the ORDS version of the containers and store extra info.
     * 
     * @param conn
     * @param containers
     * @param pdbOptions
     * @param sessUser
     * @return
     * @throws Exception
     */
    protected Map<String,Map<String,String>> containersORDSVersion(Connection conn, 
            Map<String,Map<String,String>> containers, Map<String, String> pdbOptions, String sessUser) throws Exception {
        // Passes a null runtime user, which becomes an empty string, so the gateway lookup in the
        // SQL is skipped.
        return containersORDSVersion(conn, containers, pdbOptions, sessUser, null);
    }

    
    /**
     * Get container ORDS version.
     *  
     * @param conn
     * @param containers
     * @param pdbOptions
     * @param sessUser determines which users view is queried
     * @param runtimeUser used to get the gateway user
     * @return
     * @throws Exception
     */
    protected Map<String,Map<String,String>> containersORDSVersion(Connection conn, 
            Map<String,Map<String,String>> containers, Map<String, String> pdbOptions,String sessUser, String runtimeUser) throws Exception {
        ImmutableMap.Builder<String,Map<String,String>> processContainers = Immutables.maps().builder();
        // A missing or unparsable pdb.open.asneeded counts as false.
        boolean pdbOpenAsNeeded = Boolean.parseBoolean(pdbOptions.get("pdb.open.asneeded"));
        // Names are upper-cased, and PDB$SEED is always included, so the seed is opened when
        // mounted even without pdb.open.asneeded.
        Set<String> pdbsOpenReadWrite = getPdbsOpenReadWrite(pdbOptions.get("pdb.open.readwrite"));
        // With a single container, such as the NON_CDB entry, no ALTER SESSION is issued and the
        // probe runs in the current container.
        boolean useAlterStmt = containers.size() > 1;

        StringBuilder errMsg = new StringBuilder();
        // An empty runtime user makes the PL/SQL skip the PLSQL_GATEWAY_CONFIG lookup, so the
        // gateway and runtime user keys end up empty.
        String userRuntime = runtimeUser == null ? "" : runtimeUser;
        Console console = Console.instance();
        if (console != null) {
            console.format("%n%s", SetupMessages.getString("RETRIEVE_INFO"));
        }
        // alterStmt is null when there is one container, and every use below is guarded by
        // useAlterStmt. The SQL is prepared once and executed per container, with the OUT
        // parameters registered again each time.
        try (Statement alterStmt = (useAlterStmt) ? ((OracleConnection)conn).createStatement() : null;
                CallableStatement callStmt =  conn.prepareCall(getSqlOrdsVersion(sessUser));)   {
            LOG.fine("containersORDSVersion, runtimeUser=" + runtimeUser + " sessUser=" + sessUser);
            LOG.fine("\n" + getSqlOrdsVersion(sessUser) + "\n");

            for (String containerName: containers.keySet()) {
                if (console != null) {
                    console.format(".");
                }
                ImmutableMap.Builder<String,String> values = Immutables.maps().builder();
                // Data from V$containers view, db type name, id, mode
                Map<String,String> params = containers.get(containerName);
                // Application containers and names without details are skipped and get no entry in
                // the result.
                if (params == null || isApplicationContainer(params)) {
                    continue;
                }
                values.add(params);

                String mode = params.get(CON_MODE);
                // a closed PDB is opened when pdbOpenAsNeeded or listed to be opened read write
                boolean processClosedPdb
                    = (!NullOrEmpty.nullOrEmpty(mode) && mode.equals(MOUNTED)
                         &&
                      (pdbOpenAsNeeded 
                          || pdbsOpenReadWrite.contains(containerName.toUpperCase())
                       )
                    );
                // a closed PDB that is not opened is skipped
                if (!NullOrEmpty.nullOrEmpty(mode) && mode.equals(MOUNTED) && !processClosedPdb) {
                    continue;
                }
                // Opening a mounted PDB needs the session in CDB$ROOT. It is opened read write
                // restricted on all instances so the probe can run, and closed again once its
                // values are stored.
                if (useAlterStmt && processClosedPdb) {
                    alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
                    alterStmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + InstallUtils.enquote(containerName) + OPEN_READ_WRITE_RESTRICTED);
                }
                // Switches into the container being read; its name comes from the map keys and is
                // quoted by InstallUtils.enquote.
                if (useAlterStmt) {
                    alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + InstallUtils.enquote(containerName));
                }
                LOG.fine(" setting runtimeUser: " + userRuntime);   //c_runtime_user
                // IN bind 1 is c_runtime_user. The OUT positions 2 to 28 below follow the order of
                // the trailing assignments in GET_ORDS_VERSION_SQL.
                callStmt.setString(1,  userRuntime);

                callStmt.registerOutParameter(2, Types.VARCHAR);
                callStmt.registerOutParameter(3, Types.INTEGER);
                callStmt.registerOutParameter(4, Types.INTEGER);
                callStmt.registerOutParameter(5, Types.INTEGER);
                callStmt.registerOutParameter(6, Types.INTEGER);
                callStmt.registerOutParameter(7, Types.VARCHAR);
                callStmt.registerOutParameter(8, Types.VARCHAR);
                callStmt.registerOutParameter(9, Types.VARCHAR); 
                callStmt.registerOutParameter(10, Types.VARCHAR);
                // ORDS Schema tablespaces
                callStmt.registerOutParameter(11, Types.VARCHAR);
                callStmt.registerOutParameter(12, Types.VARCHAR); 
                callStmt.registerOutParameter(13, Types.VARCHAR);
                callStmt.registerOutParameter(14, Types.VARCHAR); 

                callStmt.registerOutParameter(15, Types.VARCHAR); 
                callStmt.registerOutParameter(16, Types.VARCHAR); 
                callStmt.registerOutParameter(17, Types.VARCHAR); 
                callStmt.registerOutParameter(18, Types.VARCHAR);
                callStmt.registerOutParameter(19, Types.VARCHAR); 
                callStmt.registerOutParameter(20, Types.VARCHAR);
                // DB Parameters
                callStmt.registerOutParameter(21, Types.VARCHAR);
                callStmt.registerOutParameter(22, Types.VARCHAR);
                callStmt.registerOutParameter(23, Types.VARCHAR);
                callStmt.registerOutParameter(24, Types.VARCHAR);
                callStmt.registerOutParameter(25, Types.VARCHAR);
                callStmt.registerOutParameter(26, Types.VARCHAR); 
                callStmt.registerOutParameter(27, Types.VARCHAR); 
                callStmt.registerOutParameter(28, Types.INTEGER); 
                callStmt.execute();
                // ORDS Version values
                String version = callStmt.getString(2);
                int errNum = callStmt.getInt(3);
                int versionViewExists = callStmt.getInt(5);
                String ordsSchema = callStmt.getString(7);
                String pubUser = callStmt.getString(8);
                String commonOrdsSchema = callStmt.getString(9);
                String commonPubUser = callStmt.getString(10);
                // Tablespace information
                String schemaDefTbs = callStmt.getString(11);
                String schemaTmpTbs = callStmt.getString(12);
                String pubUserDefTbs = callStmt.getString(13);
                String pubUserTmpTbs = callStmt.getString(14);
                // Miscellaneous values
                String isRoot = callStmt.getString(15);
                String appName = callStmt.getString(16);
                String apexRelease = callStmt.getString(17);
                String apexPublicUser = callStmt.getString(18);
                String gatewayUser = callStmt.getString(19);
                String rtUser = callStmt.getString(20);
                // Database Parameters values
                String dbProduct = callStmt.getString(21);
                String dbVersion = callStmt.getString(22);
                String dbName = callStmt.getString(23);
                String dbDefPermTbs = callStmt.getString(24);
                String dbDefTempTbs = callStmt.getString(25);
                String dbSysAuxPermTbs = callStmt.getString(26);
                // At most ten names joined with a pipe, such as A|B, while countSchemas below
                // holds the full count.
                String listSchemas = callStmt.getString(27);
                int countSchemas = callStmt.getInt(28);
                LOG.fine("dbName: " + dbName + " version: " + version + " ordsSchema: " + ordsSchema + " ordsPubUser: " + pubUser + " gatewayUser: " + gatewayUser
                        + " commonSchema: " + commonOrdsSchema
                        + " commonPubUser: " + commonPubUser + " versionViewExists: " + versionViewExists
                        + " appName: " + appName + " errNum:" + errNum + " apexRelease: " + apexRelease
                        + " gotten runtimeUser: " + rtUser + " dbProduct: " + dbProduct + " dbVersion: " + dbVersion);

                // Every string value is stored as an empty string instead of null, so readers of
                // the map can test for empty without a null check.
                values.add(CON_ORDS_VERSION, NullOrEmpty.nullOrEmpty(version) ? "" : version);
                values.add(CON_SCHEMA_DEF_TBS, NullOrEmpty.nullOrEmpty(schemaDefTbs) ? "" : schemaDefTbs);
                values.add(CON_SCHEMA_TMP_TBS, NullOrEmpty.nullOrEmpty(schemaTmpTbs) ? "" : schemaTmpTbs);
                values.add(CON_PUB_USER_DEF_TBS, NullOrEmpty.nullOrEmpty(pubUserDefTbs) ? "" : pubUserDefTbs);
                values.add(CON_PUB_USER_TMP_TBS, NullOrEmpty.nullOrEmpty(pubUserTmpTbs) ? "" : pubUserTmpTbs);

                values.add(CON_APP_NAME, NullOrEmpty.nullOrEmpty(appName) ? "" : appName);
                values.add(CON_APEX_RELEASE, NullOrEmpty.nullOrEmpty(apexRelease) ? "" : apexRelease);
                values.add(CON_APEX_PUBLIC_USER, NullOrEmpty.nullOrEmpty(apexPublicUser) ? "" : apexPublicUser);

                values.add(CON_PROXIED_GATEWAY_USER, NullOrEmpty.nullOrEmpty(gatewayUser) ? "" : gatewayUser);
                values.add(CON_RUNTIME_USER, NullOrEmpty.nullOrEmpty(rtUser) ? "" : rtUser);

                values.add(CON_DB_PRODUCT, NullOrEmpty.nullOrEmpty(dbProduct) ? "" : dbProduct);
                values.add(CON_DB_VERSION, NullOrEmpty.nullOrEmpty(dbVersion) ? "" : dbVersion);
                values.add(CON_NAME_KEY, NullOrEmpty.nullOrEmpty(dbName) ? "" : dbName);

                values.add(CON_DB_DEF_PERM_TBS_KEY, NullOrEmpty.nullOrEmpty(dbDefPermTbs) ? "" : dbDefPermTbs);
                values.add(CON_DB_DEF_TEMP_TBS_KEY, NullOrEmpty.nullOrEmpty(dbDefTempTbs) ? "" : dbDefTempTbs);
                values.add(CON_DEF_PERM_TBS_KEY, NullOrEmpty.nullOrEmpty(dbSysAuxPermTbs) ? "" : dbSysAuxPermTbs);

                values.add(CON_LIST_SCHEMAS, NullOrEmpty.nullOrEmpty(listSchemas) ? "" : listSchemas);
                // The count is always stored; it is 0 when dba_ords_schemas is missing or its
                // query failed.
                values.add(CON_COUNT_SCHEMAS, String.valueOf(countSchemas));
                // Error status of the container
                String err = null;
                // Check ORDS install type
                if (NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    values.add(CON_ORDS_INSTALL_TYPE, ORDS_NOT_INSTALLED);
                }
                else if (!NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    // When both users are present, the common flags decide the type, but only if
                    // the ords_version view exists. Otherwise no type is stored here, and error
                    // 100 may follow below. A local ORDS_PUBLIC_USER paired with a common
                    // ORDS_METADATA is reported as invalid.
                    if (versionViewExists > 0) {
                        if (YES.equals(commonPubUser) && YES.equals(commonOrdsSchema)) {
                            values.add(CON_ORDS_INSTALL_TYPE, COMMON_USER_COMMON_SCHEMA);
                        }
                        else if (YES.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                            values.add(CON_ORDS_INSTALL_TYPE, COMMON_USER_LOCAL_SCHEMA);
                        }
                        else if (NO.equals(commonPubUser) && NO.equals(commonOrdsSchema)) {
                            values.add(CON_ORDS_INSTALL_TYPE, LOCAL_USER_LOCAL_SCHEMA);   
                        }
                        else {
                            err = SetupMessages.format("ERR_INVALID_ORDS_INSTALL", pubUser, commonPubUser, ordsSchema, commonOrdsSchema);
                        }
                    }
                }
                else if (!NullOrEmpty.nullOrEmpty(pubUser) && NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    // ORDS_PUBLIC_USER alone is valid only in the root and only when it is common;
                    // anywhere else it means ORDS_METADATA is missing.
                    if (YES.equals(isRoot) && YES.equals(commonPubUser)) {
                        values.add(CON_ORDS_INSTALL_TYPE, COMMON_USER);
                    } 
                    else {
                        err = SetupMessages.getString("ERR_MISSING_ORDS_METADATA");
                    }
                }
                else if (NullOrEmpty.nullOrEmpty(pubUser) && !NullOrEmpty.nullOrEmpty(ordsSchema)) {
                    err = SetupMessages.getString("ERR_MISSING_PUBLIC_USER");

                }
                // Error 100 from the block means the version view is missing outside the root; it
                // is reported only when no user error was found first.
                if (errNum == 100 && NullOrEmpty.nullOrEmpty(err)) {
                   err = SetupMessages.getString("ERR_MISSING_VERSION");
                }
                
                if (err != null) {
                    String name = containerName;
                    // NON_CDB entries, and a container named exactly ORDS_PUBLIC_USER, get the
                    // bare message; all other names are wrapped as root or PDB messages.
                    if ("ORDS_PUBLIC_USER".equals(name) || NON_CDB.equals(name)) {
                        values.add(CON_ERROR_MSG, err);
                    }
                    else {
                        if (CDB_ROOT.equals(name)) {
                            values.add(CON_ERROR_MSG, SetupMessages.format("CON_ROOT_MSG", name, err));
                        }
                        else {
                            values.add(CON_ERROR_MSG, SetupMessages.format("CON_PDB_MSG", name, err));
                        }
                    }
                    // Errors do not stop the loop. Each is collected, and the container is kept
                    // with install type UNKNOWN.
                    errMsg.append(values.get(CON_ERROR_MSG)).append("\n");
                    values.add(CON_ORDS_INSTALL_TYPE, UNKNOWN);
                }
                processContainers.add(containerName, values.build());
                // Closes the PDB opened above, again from CDB$ROOT, so it ends mounted as it was
                // found.
                if (useAlterStmt && processClosedPdb) {
                    // close the PDB again
                    alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);
                    alterStmt.executeUpdate(ALTER_PLUGGABLE_DATABASE + InstallUtils.enquote(containerName) + CLOSE_FORCE);
                }
            }
            // restore container back to CDB$ROOT
            if (useAlterStmt) alterStmt.executeUpdate(ALTER_SET_CONTAINER_SQL + CDB_ROOT);

            // Collected errors are only logged at fine level; callers see them through
            // CON_ERROR_MSG in each container's map.
            if (errMsg.length() > 0) {
                LOG.fine(errMsg.toString());
            }
            if (console != null) {
                console.format("%n");
            }
        } catch (Exception e) {
            throw e;
        }
        return processContainers.build();
    }

    /**
     * Joins the values with a caret, an empty last value becomes "null".
     */
    protected String formatContainerInfo(String name, String value1, String value2) {
        // For example, PDB1, 23.1 and an empty value2 give PDB1^23.1^null. A null value1 is also
        // written as null by StringBuilder, but an empty value1 stays empty.
        StringBuilder fmt = new StringBuilder();
        fmt.append(name).append("^").append(value1).append("^");
        if (!NullOrEmpty.nullOrEmpty(value2)) {
            fmt.append(value2); 
        }
        else {
            fmt.append(NULL_STR);
        }
        return fmt.toString();
    }

    protected String formatContainerInfo(String name, String value1, String value2, String value3) {
        StringBuilder fmt = new StringBuilder();
        // Both trailing values fall back to null when empty; for example, PDB1, 23.1, an empty
        // value2 and YES give PDB1^23.1^null^YES.
        String val2 = (!NullOrEmpty.nullOrEmpty(value2)) ? value2 : NULL_STR;
        String val3 = (!NullOrEmpty.nullOrEmpty(value3)) ? value3 : NULL_STR;
        fmt.append(name).append("^").append(value1).
            append("^").append(val2).append("^").append(val3);
        return fmt.toString();
    }

    protected String getContainerModeMsg(String mode, String restricted) {
        String msg = "";
        // Only READ ONLY and MOUNTED yield a message; READ WRITE, MIGRATE, null and other modes
        // return an empty string.
        if (!NullOrEmpty.nullOrEmpty(mode) 
                && (mode.equals(READ_ONLY)
                        || mode.equals(MOUNTED)))
        {
            String conMode = SetupMessages.getString("CON_READONLY");
            String modeKey = "CON_MODE";
            String msgKey = "CON_MODE_OPEN_RW";
            // READ ONLY with restricted YES uses the restricted mode text and the restricted open
            // hint; plain READ ONLY keeps CON_MODE with the read write hint.
            if (mode.equals(READ_ONLY)) {
                if (!NullOrEmpty.nullOrEmpty(restricted)
                        && restricted.equals(YES)) {
                    modeKey = "CON_MODE_RESTRICTED";
                    msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
                }
            }
            else if (mode.equals(MOUNTED)) {
                // A mounted container always gets the restricted open hint, which matches how
                // containersORDSVersion opens it.
                conMode = SetupMessages.getString("CON_MOUNTED");
                msgKey = "CON_MODE_OPEN_RW_RESTRICTED";
            }

            msg = SetupMessages.format(msgKey, SetupMessages.format(modeKey, conMode)); 
        }
        return msg;
    }


    protected String getContainerMsg(String msgKey, String name, String schemaVer) {
        String tmpSchemaVer = schemaVer;
        // UNKNOWN and missing versions are formatted as an empty string, so the message shows no
        // version.
        if (NullOrEmpty.nullOrEmpty(tmpSchemaVer) || tmpSchemaVer.equals(UNKNOWN)) { 
            tmpSchemaVer = "";
        }
        String msg = SetupMessages.format(msgKey, tmpSchemaVer);
        // The root and PDB messages differ only in the wrapping key; the container name is
        // inserted in both.
        String conKeyMsg = name.equals(CDB_ROOT) ? 
                "CON_ROOT_MSG" : "CON_PDB_MSG";
        return SetupMessages.format(conKeyMsg, name, msg);
    }


    /**
     * Containers to process: open read write, or read only / mounted when pdbOpenAsNeeded=true
     * or listed in pdb.open.readwrite.
     * 
     * @param conn
     * @param pdbOptions
     * @param processType
     * @return
     * @throws Exception
     */
    protected Map<String,Map<String,String>> getContainersToProcess(Connection conn, Map<String, String> pdbOptions,
            String processType) throws Exception {
        boolean pdbOpenAsNeeded = false;
        // A present but unparsable value counts as false, as Boolean.valueOf treats anything but
        // true.
        if (pdbOptions.containsKey("pdb.open.asneeded")) {
            pdbOpenAsNeeded = Boolean.valueOf(pdbOptions.get("pdb.open.asneeded"));
        }

        boolean skipReadOnly = false;
        boolean skipClosed = false;
        Set<String> pdbsOpenReadWrite = null;
        // The skip flags and the read write list matter only when PDBs are not opened as needed;
        // with pdb.open.asneeded they stay false and null.
        if (!pdbOpenAsNeeded) {
            if (pdbOptions.containsKey("pdb.skip.readonly")) {
                skipReadOnly = Boolean.valueOf(pdbOptions.get("pdb.skip.readonly"));
            }
            if (pdbOptions.containsKey("pdb.skip.closed")) {
                skipClosed = Boolean.valueOf(pdbOptions.get("pdb.skip.closed"));
            }
            pdbsOpenReadWrite = getPdbsOpenReadWrite(pdbOptions.get("pdb.open.readwrite"));
        }
        // Excluded names are trimmed and upper-cased before they are compared with the container
        // names.
        Set<String> pdbsExclude = extractPdbs(pdbOptions.get("pdb.exclude"));

        Map<String, Map<String,String>> containers = getContainersInfo(conn);
        // An empty or missing result from v$containers is an error, not an empty map.
        if (NullOrEmpty.nullOrEmpty(containers)) {
            throw new InstallerException(SetupMessages.getString("ERR_CON_INFO_MISSING"));
        }
        ImmutableMap.Builder<String,Map<String,String>> processContainers = Immutables.maps().builder();
        StringBuilder errMsg = new StringBuilder();
        for (String name: containers.keySet()) {
            Map<String,String> params = containers.get(name);
            String mode = params.get(CON_MODE);
            String conKeyMsg = name.equals(CDB_ROOT)
                    ? "CON_ROOT_MSG" : "CON_PDB_MSG";
            // Application containers and excluded names get no entry and raise no error.
            if (isApplicationContainer(params) || pdbsExclude.contains(name)) {
                // application containers and excluded PDBs are skipped
            }
            else {
                ImmutableMap.Builder<String,String> values = Immutables.maps().builder();
                // READ WRITE and MIGRATE containers are always processed. READ ONLY and MOUNTED
                // ones are processed only with pdb.open.asneeded or when listed, and PDB$SEED
                // always counts as listed.
                if (mode.equals(READ_WRITE)) {
                    processContainers.add(name, values.add(params).build());
                }
                else if (mode.equals(READ_ONLY)) {
                    // not pdbOpenAsNeeded - get list of pdbs to process
                    if (pdbOpenAsNeeded || (!NullOrEmpty.nullOrEmpty(pdbsOpenReadWrite) 
                                                && pdbsOpenReadWrite.contains(name))) {
                        processContainers.add(name, values.add(params).build());
                    } 
                    else {
                        // Unlisted read only containers become an error unless pdb.skip.readonly
                        // is true; in that case they are dropped silently.
                        if (!skipReadOnly) {
                            errMsg.append(SetupMessages.format(conKeyMsg, name, mode)).append("\n");
                        }
                    }
                }
                else if  (mode.equals(MOUNTED)) {
                    if (pdbOpenAsNeeded || (!NullOrEmpty.nullOrEmpty(pdbsOpenReadWrite) 
                            && pdbsOpenReadWrite.contains(name))) {
                        processContainers.add(name, values.add(params).build());
                    } else {
                        if (!skipClosed) {
                            errMsg.append(SetupMessages.format(conKeyMsg, name, mode)).append("\n");
                        }
                    }
                }
                else if (mode.equals(MIGRATE)) {
                    processContainers.add(name, values.add(params).build());
                }
            }
        }
        // Any collected container makes the whole call fail. For example, install with PDB2 in
        // READ ONLY and no options throws ERR_CON_REQ_READWRITE_INSTALL listing PDB2. Unknown
        // process types use the upgrade text.
        if (errMsg.length() != 0) {          
            String msgKey = null;
            if ("install".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_INSTALL";
            }
            else if ("upgrade".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";
            }
            else if ("cdb.upgrade".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_CDB_UPGRADE";
            }
            else if ("validate".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_VALIDATE";
            }
            else if ("uninstall".equals(processType)) {
                msgKey = "ERR_CON_REQ_READWRITE_UNINSTALL";
            }
            else if ("restart.only".equals(processType)) { 
                msgKey = "ERR_CON_REQ_READWRITE_RESTART";
            }
            else if ("cdb.migrate".equals(processType)) { 
                msgKey = "ERR_CON_REQ_READWRITE_MIGRATE";
            }
            else {
                msgKey = "ERR_CON_REQ_READWRITE_UPGRADE";
            }
            throw new InstallerException(SetupMessages.format(msgKey, errMsg.toString()));
        }
        return processContainers.build();
    }

    /**
     * Verify the database information is as expected.
     * 
     * @param conn
     * @param connParams
     * @return
     * @throws Exception
     */
    private Map<String,String> verifyDbInfo(Connection conn, Map<String,String> connParams) throws Exception {
        ImmutableMap.Builder<String,String> dbInfoMap = Immutables.maps().builder(); 
        try (CallableStatement callStmt = conn.prepareCall(GET_DB_INFO_2);) {
            // Only a bequeath connection passes a service name to the block. Otherwise the IN bind
            // is a SQL NULL and the cdb_services lookup is skipped.
            boolean bequeathConnect = Boolean.parseBoolean(connParams.get("bequeath-connect"));
            // Set the parameters for the servicename for bequeath
            String inPdbParameter = null;
            if (bequeathConnect) {
                String pdbName = connParams.get("db.servicename");
                // Only the name of the pdb is used for the query
                if (!NullOrEmpty.nullOrEmpty(pdbName) && pdbName.contains(".")) {
                    pdbName = pdbName.substring(0,pdbName.indexOf("."));
                }
                inPdbParameter = pdbName;
            }
            callStmt.setString(1, inPdbParameter);

            callStmt.registerOutParameter(2, Types.INTEGER);
            callStmt.registerOutParameter(3, Types.VARCHAR);
            callStmt.registerOutParameter(4, Types.VARCHAR);
            callStmt.registerOutParameter(5, Types.VARCHAR);
            callStmt.registerOutParameter(6, Types.INTEGER);
            callStmt.registerOutParameter(7, Types.VARCHAR);   
            callStmt.registerOutParameter(8, Types.VARCHAR);       
            callStmt.registerOutParameter(9, Types.VARCHAR);            
            callStmt.execute();
            int con_id = callStmt.getInt(2);
            String conName = callStmt.getString(3);
            String isRootStr = callStmt.getString(4);
            String sessUser = callStmt.getString(5);
            int dbVersion = callStmt.getInt(6);
            boolean isSysDba = Boolean.parseBoolean(callStmt.getString(7));
            String databaseName = callStmt.getString(8);
            String outPdbName = callStmt.getString(9);
            // Below release 12 the block skips the container checks, so no root or SYSDBA rule
            // applies.
            if (dbVersion >= 12) {
                boolean isRoot = Boolean.parseBoolean(isRootStr);
                if (isRoot) {
                    // the root requires SYS AS SYSDBA
                    if (!"SYS".equalsIgnoreCase(sessUser.toUpperCase()) || !isSysDba) {
                        String msg = SetupMessages.getString("INFO_CDB_SYS_LOGIN") + "\n";
                        throw new InstallerException(msg);
                    }
                    LOG.fine("Connected to Root: SYS AS SYSDBA");
                    // A bequeath session lands in the root. When the requested name differs from
                    // DB_NAME, the session switches to the PDB found through cdb_services; a name
                    // with no matching service fails instead.
                    if (bequeathConnect && (inPdbParameter != null) && !inPdbParameter.equalsIgnoreCase(databaseName)) {
                        if (NullOrEmpty.nullOrEmpty(outPdbName) 
                                || !outPdbName.equalsIgnoreCase(inPdbParameter)) {
                            throw new InstallerException("Cannot switch container to PDB " + inPdbParameter + " because the PDB does not exist");
                        }
                        try (Statement stmt =  ((OracleConnection)conn).createStatement();) {
                            stmt.executeUpdate("ALTER SESSION SET CONTAINER = " + InstallUtils.enquote(outPdbName));
                            // key use.pdbname
                            dbInfoMap.add("use.pdbname", outPdbName);
                        }
                    }
                }
            }
            // After a switch, the recorded container is the PDB and IS_ROOT_KEY is false, even
            // though GET_DB_INFO_2 ran in the root.
            if (dbInfoMap.containsKey("use.pdbname")) {
                dbInfoMap.add(CON_NAME_KEY, outPdbName)
                    .add(IS_ROOT_KEY, "false");
            }
            else {
                dbInfoMap.add(CON_NAME_KEY, conName)
                    .add(IS_ROOT_KEY, isRootStr);
            }
            dbInfoMap.add(SESSION_USER_KEY, sessUser)
                .add(DB_VERSION_KEY, String.valueOf(dbVersion));
            // con_id stays 0 below release 12, so such a session is recorded as not a CDB.
            boolean isCdb = (con_id > 0);

            dbInfoMap.add(IS_CDB_KEY, String.valueOf(isCdb));
            LOG.fine("verifyDbInfo(),  cdb=" + isCdb + " isRootStr=" + isRootStr + " conId=" + con_id + " conName=" + conName + " sessUser=" + sessUser + 
                " bequeath usePdbName =" + outPdbName);
        }
        return dbInfoMap.build();
    }


    /**
     * Uses the db info already in the parameters, otherwise queries it.
     * @param conn
     * @param connParams
     * @return
     * @throws SQLException
     */
    protected Map<String,String> getDbinfo(Connection conn, Map<String,String> connParams) throws SQLException {
        // Reuses the values verifyDbInfo put into the parameters when the session user and root
        // flag are both present, which avoids another round trip to the database.
        if (connParams.containsKey(SESSION_USER_KEY)
                && connParams.containsKey(IS_ROOT_KEY)) {
            ImmutableMap.Builder<String,String> dbInfoMap = Immutables.maps().builder(); 
            dbInfoMap.add(CON_NAME_KEY, connParams.get(CON_NAME_KEY))
                 .add(IS_ROOT_KEY, connParams.get(IS_ROOT_KEY))
                 .add(SESSION_USER_KEY, connParams.get(SESSION_USER_KEY))
                 .add(DB_VERSION_KEY, connParams.get(DB_VERSION_KEY))
                 .add(IS_CDB_KEY, connParams.get(IS_CDB_KEY));
            String usePdbName = connParams.get("use.pdbname");
            if (!NullOrEmpty.nullOrEmpty(usePdbName)) {
                dbInfoMap.add("use.pdbname", connParams.get("use.pdbname"));
            }
            return dbInfoMap.build();
        }
        // Otherwise queries the current session with GET_DB_INFO.
        return getDbinfo(conn);
    }

    protected Map<String,String> getDbinfo(Connection conn) throws SQLException {
        ImmutableMap.Builder<String,String> dbInfoMap = Immutables.maps().builder(); 

        // Unlike verifyDbInfo, this also records CON_ID_KEY and makes no SYS or SYSDBA check.
        try (CallableStatement callStmt = conn.prepareCall(GET_DB_INFO);) {

            callStmt.registerOutParameter(1, Types.INTEGER);
            callStmt.registerOutParameter(2, Types.VARCHAR);
            callStmt.registerOutParameter(3, Types.VARCHAR);
            callStmt.registerOutParameter(4, Types.VARCHAR);
            callStmt.registerOutParameter(5, Types.INTEGER);
            callStmt.execute();

            int con_id = callStmt.getInt(1);
            String conName = callStmt.getString(2);
            String isRootStr = callStmt.getString(3);
            String sessUser = callStmt.getString(4);
            int dbVersion = callStmt.getInt(5);

            dbInfoMap.add(CON_ID_KEY, String.valueOf(con_id))
                .add(CON_NAME_KEY, conName)
                .add(IS_ROOT_KEY, isRootStr)
                .add(SESSION_USER_KEY, sessUser)
                .add(DB_VERSION_KEY, String.valueOf(dbVersion));
            // A CDB is recognised by a container id above 0, which the block sets only on release
            // 12 and later.
            boolean isCdb = (con_id > 0);
            dbInfoMap.add(IS_CDB_KEY, String.valueOf(isCdb));
            LOG.fine(" cdb=" + isCdb + " isRootStr=" + isRootStr + " conName=" + conName + " sessUser=" + sessUser);
        }
        return dbInfoMap.build();
    }

    protected int getDBVersion(Map<String,String> dbInfo) throws SQLException {
        // Throws NumberFormatException when the version key is absent or not a whole number.
        return Integer.parseInt(dbInfo.get(DB_VERSION_KEY));
    }

    protected String getFullDBVersion(Connection conn) throws SQLException {
        String dbVersion = null;

        try (CallableStatement callStmt = conn.prepareCall(GET_FULL_DB_VERSION);) {

            callStmt.registerOutParameter(1, Types.VARCHAR);
            callStmt.execute();

            dbVersion = callStmt.getString(1);
        }
        return dbVersion;
    }


    protected Map<String,Map<String,String>> getNonCdbInfo() throws Exception {
        // Builds the same shape as getContainersInfo: one NON_CDB entry holding only its type. A
        // non-CDB can therefore go through containersORDSVersion as a single container without
        // session switches.
        Map<String,String> info = Immutables.maps().builder()
            .add(CON_DB_TYPE, NON_CDB)
            .build();

        Map<String,Map<String,String>> nonCdb =
                Immutables.maps().builder()
                          .add(NON_CDB, info)
                          .build();

        return nonCdb;
    }


    /**
     * Get the ORDS installation type of the root container.
     * @param conn
     * @param installParams
     * @return install type
     * @throws Exception
     */
    protected String getRootInstallInfo(Connection conn, Map<String,String> installParams) throws Exception {
        // The block reads the users of whatever container the session is in. Only a common
        // ORDS_PUBLIC_USER, with or without a common ORDS_METADATA, is accepted.
        String rootInstallType = UNKNOWN;
        try (CallableStatement callStmt = conn.prepareCall(GET_ORDS_USER_INFO)) {
            callStmt.registerOutParameter(1, Types.VARCHAR);
            callStmt.registerOutParameter(2, Types.VARCHAR);
            callStmt.registerOutParameter(3, Types.VARCHAR);
            callStmt.registerOutParameter(4, Types.VARCHAR);
            callStmt.registerOutParameter(5, Types.VARCHAR);
            callStmt.execute();
 
            String schemaVersion = callStmt.getString(1);
            // 12c multitenant common ORDS_PUBLIC_USER exists 
            String pubUser =  callStmt.getString(2);
            String ordsSchema  =  callStmt.getString(3);
            String commonPubUser = callStmt.getString(4);
            String commonOrdsSchema = callStmt.getString(5);
            LOG.fine("Root container ords install info:  schemaVersion=" + schemaVersion 
                    + " pubUser=" + pubUser + " commonPubUser=" + commonPubUser + " ordsSchema=" + ordsSchema 
                    + " commonOrdsSchema=" + commonOrdsSchema); 
            
            if (NullOrEmpty.nullOrEmpty(ordsSchema) && NullOrEmpty.nullOrEmpty(pubUser)) {
                rootInstallType = ORDS_NOT_INSTALLED;
            }
            else {
                // A common public user without the schema gives COMMON_USER. When both are common,
                // the type is COMMON_USER_COMMON_SCHEMA and the schema version is written into
                // installParams, which must therefore be mutable.
                if (NullOrEmpty.nullOrEmpty(ordsSchema) && 
                        !NullOrEmpty.nullOrEmpty(pubUser) && YES.equals(commonPubUser)) {
                    rootInstallType = COMMON_USER;
                } 
                else if (!NullOrEmpty.nullOrEmpty(ordsSchema) && YES.equals(commonOrdsSchema)
                    && !NullOrEmpty.nullOrEmpty(pubUser) && YES.equals(commonPubUser)) {
                    rootInstallType = COMMON_USER_COMMON_SCHEMA;
                    installParams.put("schema.version", schemaVersion);
                }
                else {
                    // Every other mix, such as a local ORDS_METADATA or a local public user, is an
                    // error; a common schema without a public user gets the more specific
                    // missing-user message.
                    if (!NullOrEmpty.nullOrEmpty(ordsSchema) && YES.equals(commonOrdsSchema)
                            && NullOrEmpty.nullOrEmpty(pubUser)) {
                        String msg = SetupMessages.getString("ERR_MISSING_PUBLIC_USER");
                        throw new InstallerException(msg);
                    }
                    else {
                        String msg = SetupMessages.getString("ERR_ROOT_INSTALL"); 
                        throw new InstallerException(msg);
                    }
                }
            }
        }
        return rootInstallType;
    }

    protected String getRuntimeUser(Map<String,String> installParams) {
        // Returns null when runtime.user is absent, which containersORDSVersion treats as no
        // runtime user.
        return installParams.get("runtime.user");
    }

    protected boolean isApplicationContainer(Map<String,String> values) {
        // A 12.1 container has none of these keys, so YES.equals(null) makes it count as a regular
        // container.
        return (YES.equals(values.get(CON_APP_ROOT)) || YES.equals(values.get(CON_APP_PDB)) 
                    || YES.equals(values.get(CON_APP_SEED)));
    }

    protected boolean isInstall(String version, String ordsInstallType) {
        // True only for a blank version together with install type NONE; a blank version with
        // UNKNOWN is not treated as a fresh install.
        return (NullOrEmpty.nullOrEmpty(version) 
                    && !NullOrEmpty.nullOrEmpty(ordsInstallType) 
                    && ordsInstallType.equals(ORDS_NOT_INSTALLED));
    }

    /**
     * @param schemaVersion
     * @param productVersion
     * @return true if the product version is earlier than the schema version
     * @throws Exception
     */
    protected boolean isInvalidProductVersion(String schemaVersion, String productVersion) throws Exception {
        // Only check the version if the version exists
        if (!NullOrEmpty.nullOrEmpty(schemaVersion)
                && !UNKNOWN.equals(schemaVersion)
                && !NullOrEmpty.nullOrEmpty(productVersion)
                && VersionFormat.isEarlierVersion(productVersion, schemaVersion)) {
            return true;
        }
        return false;
    }

    /**
     * @param schemaVersion
     * @param productVersion
     * @return true if the schema version is earlier than the product version
     * @throws Exception
     */
    protected boolean isUpgrade(final String schemaVersion, final String productVersion) throws Exception {
        // Only check the version if the version exists
        if (!NullOrEmpty.nullOrEmpty(schemaVersion)
                && !UNKNOWN.equals(schemaVersion)  
                && !NullOrEmpty.nullOrEmpty(productVersion)
                && VersionFormat.isEarlierVersion(schemaVersion, productVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the release format of the product and schema versions.
     * 
     * @param productVer
     * @param schemaVer
     * @return
     */
    protected boolean sameVersionJuilianDay(String productVer, String schemaVer) {
        // Both versions are reduced by VersionFormat.getReleaseFormat and compared with equals; an
        // empty version on either side gives false.
        if (!NullOrEmpty.nullOrEmpty(productVer) && !NullOrEmpty.nullOrEmpty(schemaVer)) {
            VersionNumber pVer = VersionFormat.getReleaseFormat(productVer);
            VersionNumber sVer = VersionFormat.getReleaseFormat(schemaVer);

            if (pVer.equals(sVer)) {
                return true;
            }
        }
        return false;
    }

    private Set<String> extractPdbs(String pdbs) {
        // The LinkedHashSet keeps the first order and drops duplicates: " pdb1, Pdb2 ,pdb1" gives
        // PDB1 then PDB2, and null or empty input gives an empty set.
        Set<String> pdbSet = new LinkedHashSet<String>();
        if (!NullOrEmpty.nullOrEmpty(pdbs)) {
            String[] listPdbs = pdbs.split(",");
            if (listPdbs.length > 0) {
                for (String name: listPdbs) {
                    pdbSet.add(name.trim().toUpperCase());
                }
            }
        }
        return pdbSet;
    }


    /**
     * Reads the containers from v$containers.
     * 
     * @param conn
     * @return
     * @throws Exception
     */
    private Map<String,Map<String,String>> getContainersInfo(Connection conn) throws Exception {
        // The full version string decides the query, since only the 12.1 view lacks the
        // application columns.
        String fullDbVerStr = getFullDBVersion(conn);
        if (NullOrEmpty.nullOrEmpty(fullDbVerStr)) {
            throw new InstallerException("ERR_GET_DB_VERSION");
        }
        
        String sql = (fullDbVerStr.startsWith("12.1.")) 
                        ? ALL_CONTAINERS_REL12_1_SQL
                        : ALL_CONTAINERS_INFO_SQL;
        ImmutableMap.Builder<String,Map<String,String>> containers = Immutables.maps().builder();
        try (PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery();) {
            // Each row becomes an inner map keyed by container name, with CDB$ROOT typed CDB and
            // every other name typed PDB.
            while (rs.next()) {
                ImmutableMap.Builder<String,String> info = Immutables.maps().builder();

                info.add(CON_ID, rs.getString("con_id"));
                info.add(CON_MODE, rs.getString("open_mode"));
                info.add(CON_RESTRICTED, rs.getString("restricted"));
                if (!fullDbVerStr.startsWith("12.1.")) {
                    info.add(CON_APP_ROOT, rs.getString("application_root"));
                    info.add(CON_APP_PDB, rs.getString("application_pdb"));
                    info.add(CON_APP_SEED, rs.getString("application_seed"));
                }
                String name = rs.getString("name");
                info.add(CON_DB_TYPE, name.equals(CDB_ROOT) ? CDB : PDB);
                containers.add(name, info.build());
            }
        }
        return containers.build();
    }

    private Set<String> getPdbsOpenReadWrite(String pdbs) {
        Set<String> pdbsOpenReadWrite = extractPdbs(pdbs);
        // PDB$SEED is always added, so callers treat the seed as listed for opening even when
        // pdb.open.readwrite is empty.
        pdbsOpenReadWrite.add(PDB_SEED);
        return pdbsOpenReadWrite;
    }

    /**
     * Get the SQL statement to run depending on the session user:
     * the ORDS public user reads sys.all_users, other users read sys.dba_users
     * including the tablespaces and the application name.
     * 
     * @param sessionUser
     * @return
     */
    private String getSqlOrdsVersion(String sessionUser) { 
        String sql = "";
        // Only the exact upper-case name ORDS_PUBLIC_USER selects the all_users loop; any other
        // session user, including null, gets the dba_users loop.
        if ("ORDS_PUBLIC_USER".equals(sessionUser)) {
            sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, PUBLIC_USER_FOR_LOOP);
        }
        else {
            sql = GET_ORDS_VERSION_SQL.replace(REPLACE_FOR_LOOP, SYS_FOR_LOOP);
        }
        return sql;
    }


}
