/*
 * Works out which permanent and temporary tablespaces two database users get during install, and
 * returns them in a map keyed schema.tablespace.default, schema.tablespace.temp,
 * user.tablespace.default and user.tablespace.temp. For a container setup it copies the public
 * user's current tablespaces from dba_users. Otherwise retrieveTablespaceParameters either prompts
 * on the console, offering the tablespaces most containers use, or checks the four command-line
 * options. When CDB$ROOT is among the listed containers, each candidate name is checked in every
 * listed container; otherwise it is checked only in the connected database. The marker "-DEFAULT"
 * stands for an unset choice, and useDbDefaultTablespaces reports when all four keys carry it.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;

/**
 * The constructor is private, so instances come only through Builder, each holding the console
 * used for interactive prompts.
 */
public class TablespaceSetup extends CdbPdbInfo {
  
  /**
   * The Builder constructor is package-private, so code outside the package reaches it through the
   * static builder(CommandConsole) factory; build() passes the console on unchanged.
   */
  public static class Builder {
  
    private final CommandConsole console;

    Builder(CommandConsole console) {
      this.console = console;
    }
    
    public TablespaceSetup build() {
      return new TablespaceSetup(console);
    }
  }
  
  
  /**
   * Read only by promptTablespaceName, so a non-interactive run never uses it.
   */
  private final CommandConsole console;
  
  // Containers that do not have the given tablespace.
  private static final String CON_DEF_TBS_NOT_EXIST_SQL = "select c.name from v$containers c where c.name not in "
      + "(select x.name from v$containers x, v$tablespace y where y.name = upper(?) and x.con_id = y.con_id)";
  
  // Containers in which the given name is a temporary tablespace.
  private static final String CON_TEMP_TBS_EXIST_SQL = "select c.name from v$containers c where c.name in  (select "
      + "unique(z.name) from v$tempfile x, v$tablespace y, v$containers z   where y.name=upper(?) and z.con_id=x.con_id "
      + "and x.ts#=y.ts# and x.con_id=y.con_id)";

  // Containers that do not have the given temporary tablespace.
  private static final String CON_TEMP_TBS_NOT_EXIST_SQL = "select c.name from v$containers c where c.name not in  "
      + "(select unique(z.name) from v$tempfile x, v$tablespace y, v$containers z   where y.name=upper(?) and "
      + "z.con_id=x.con_id and x.ts#=y.ts# and x.con_id=y.con_id)";
  
  private static final String DEF_PERM_TBS = "DEFAULT_PERMANENT_TABLESPACE";

  // Database defaults
  private static final String DEF_TBS_PROPERTIES_SQL = "select property_name, property_value from "
      + "database_properties where upper(property_name) in ('DEFAULT_PERMANENT_TABLESPACE', 'DEFAULT_TEMP_TABLESPACE')";
  
  /**
   * Compares against the upper-cased input, so the caller's spelling of case does not affect the
   * match.
   */
  private static final String DEF_TBS_SQL = "select tablespace_name from dba_tablespaces where tablespace_name = upper(?)";
  
  private static final String DEF_TEMP_TBS = "DEFAULT_TEMP_TABLESPACE";

  
  private TablespaceSetup(CommandConsole console) {
    super();
    this.console = console;
  }
  
  
  /**
   * For Container setup the ORDS default and temp tablespaces are those of ORDS_PUBLIC_USER, or "-DEFAULT" when
   * not set. The ORDS Metadata schema and public user always get the same values.
   */
  public Map<String, String> retrieveCDBTablespaceParameters(Connection conn, Map<String, String> installParams)
      throws Exception {
    String publicTbsName = null;
    String publicTempTbsName = null;
    // Try-with-resources closes the statement and result set even when the query throws, and the
    // exception then propagates to the caller.
    try (PreparedStatement stmt = conn.prepareStatement(ROOT_TBS_SQL); 
        ResultSet rs = stmt.executeQuery();) {
      // The filter names a single user, so at most one row comes back; with no row both names stay
      // null.
      while (rs.next()) {
        publicTbsName = rs.getString("default_tablespace");
        publicTempTbsName = rs.getString("temporary_tablespace");
      }
    }
    
    // A missing or blank column becomes "-DEFAULT", the same marker validateTablespace uses for an
    // unset option.
    if (NullOrEmpty.nullOrEmpty(publicTbsName)) {
      publicTbsName = "-DEFAULT";
    }
    if (NullOrEmpty.nullOrEmpty(publicTempTbsName)) {
      publicTempTbsName = "-DEFAULT";
    }
    
    // Both users receive the same pair; for example, USERS and TEMP read from dba_users set both
    // default keys to USERS and both temp keys to TEMP.
    return Immutables.maps().
      builder().
        add("schema.tablespace.default",publicTbsName).
        add("schema.tablespace.temp", publicTempTbsName).
        add("user.tablespace.default",publicTbsName).
        add("user.tablespace.temp", publicTempTbsName).
      build();
  }

  
  /**
   * Chooses the path by mode. Interactive runs prompt with defaults drawn from the per-container
   * settings. Other runs validate the four options against the container names only and ignore the
   * per-container maps.
   */
  public Map<String, String> retrieveTablespaceParameters(Connection conn, Map<String, String> installParams,
      Map<String, Map<String,String>> containers)
      throws Exception {
    Map<String, String> tbsParams = null;
    if (InstallUtils.isInteractiveMode(installParams)) {
      tbsParams = promptTablespaces(conn, installParams, containers);
    } else {
      tbsParams = verifyTablespaces(conn, installParams, containers.keySet());
    }
    
    return tbsParams;
  }
  
  
  /**
   * Builds error text only from containers that are in the caller's set. For example, with the set
   * {CDB$ROOT, PDB1} and the query result [PDB1, PDB2], the list becomes " PDB1" and a formatted
   * message is returned. With no overlap it returns null, which callers treat as valid.
   */
  private String checkInvalidTableSpace(Set<String> containers, List<String> consTbsInvalid, 
      boolean isTempTbs, String errMsgKey, String tbsName) {
    
    StringBuilder errMsg = new StringBuilder();
    for (String name : consTbsInvalid) {
      if (containers.contains(name)) {
        errMsg.append(' ').append(name);
      }
    }

    String msg = null;
    if (errMsg.length() > 0) {
      msg = SetupMessages.format(errMsgKey, tbsName, errMsg.toString());
    }
    
    return msg;
  }
  
  /**
   * Binds the name to the single parameter of one of the container SQL statements and collects
   * every returned container name; an empty list means no container matched.
   */
  private List<String> containerTablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
    List<String> containers = new ArrayList<String>();
    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
      stmt.setString(1, tblspaceName);
      try (ResultSet rs = stmt.executeQuery()) {
        while (rs.next()) {
          containers.add(rs.getString("name"));
        }
      }
    }
    
    return containers;
  }
  
  
  /**
   * Finds the defaults offered by the interactive prompts: the permanent and temporary tablespaces
   * used by the most containers.
   */
  private Map<String, String> getDefaultTablespaceNames(Connection conn, Map<String, String> installParams, 
      Map<String, Map<String, String>> containers) {

    // count how many containers use each default permanent and temp tablespace
    Map<String, Integer> permMap = new HashMap<String, Integer>();
    Map<String, Integer> tempMap = new HashMap<String, Integer>();
    
    for (String conName: containers.keySet()) {
      Map<String,String> conMap = containers.get(conName);
      String dbDefPermTbs = conMap.get("perm.tablespace.default");
      String dbDefSysAuxTbs = conMap.get("container.def.perm.tbs");
      String dbDefTempTbs = conMap.get("temp.tablespace.default");
      
      // A container's container.def.perm.tbs entry, when set, takes precedence over its
      // perm.tablespace.default entry for the permanent count.
      String dbDefaultPermTbs = NullOrEmpty.nullOrEmpty(dbDefSysAuxTbs) ? dbDefPermTbs : dbDefSysAuxTbs;
      
      // Each container adds one to the count of its chosen name, so three containers using USERS,
      // USERS and SYSAUX give USERS=2 and SYSAUX=1.
      Integer permCnt = permMap.get(dbDefaultPermTbs);
      if (permCnt != null) {
        permMap.put(dbDefaultPermTbs, permCnt+1);
      } else {
        permMap.put(dbDefaultPermTbs, 1);
      }

      Integer tempCnt = tempMap.get(dbDefTempTbs);
      if (tempCnt != null) {
        tempMap.put(dbDefTempTbs, tempCnt+1);
      } else {
        tempMap.put(dbDefTempTbs, 1);
      }
    }
    
    String dbDefPermTbs = null;
    int maxPermCnt = 0;
    int cnt = 0;
    // The strict > keeps the first name reached at the highest count, so a tie is settled by
    // HashMap iteration order rather than by container order; with USERS=2 and SYSAUX=1, USERS
    // wins.
    for (String tbsName : permMap.keySet()) {
      cnt = permMap.get(tbsName);
      if (cnt > maxPermCnt) {
        dbDefPermTbs = tbsName;
        maxPermCnt = cnt;
      }
    }
    
    // Same selection for temporary names. With an empty container map neither loop runs, both
    // names stay null, and the prompts offer no default.
    String dbDefTempTbs = null;
    int maxTempCnt = 0;
    cnt = 0;
    for (String tbsName : tempMap.keySet()) {
      cnt = tempMap.get(tbsName);
      if (cnt > maxTempCnt) {
        dbDefTempTbs = tbsName;
        maxTempCnt = cnt;
      }
    }    
    
    return Immutables.maps().
        builder().
          add("perm.tablespace.default",dbDefPermTbs).
          add("temp.tablespace.default", dbDefTempTbs).
        build();
  }  
  
  private Map<String, String> getDefaultTablespaceNames(Connection conn, Map<String, String> installParams, 
      Set<String> containers) throws Exception  {
    
    // schema tablespaces
    Map<String, String> dbDefaultTablespaces = null;
    String defValueTbsSchema = null;
    String defValueTbsSchemaTemp = null;
    String defValueTbsPublic = null;
    String defValueTbsPublicTemp = null;
    boolean validTbs = false;
    
    boolean showMsg = false;
    
    boolean validPermTbs = false;
    boolean validTempTbs = false;
    
    String schemaDefaultOption = installParams.get("schema-tablespace");
    showMsg = !NullOrEmpty.nullOrEmpty(schemaDefaultOption);
    defValueTbsSchema = NullOrEmpty.nullOrEmpty(schemaDefaultOption) ? SYSAUX_TBS : schemaDefaultOption.toUpperCase();
    
    validTbs = isValidTablespace(conn, containers, defValueTbsSchema, false, showMsg);
    if (!validTbs) {
      if (SYSAUX_TBS.equals(defValueTbsSchema)) {
        // if the schema tablespace is invalid and is already SYSAUX, then use a database default
        // permanent tablespace.
        dbDefaultTablespaces = getTablespaceDbProperties(conn);
        defValueTbsSchema = dbDefaultTablespaces.get(DEF_PERM_TBS);
      } else {
        validPermTbs = isValidTablespace(conn, containers, SYSAUX_TBS, false, false);
        if (validPermTbs) {
          defValueTbsSchema = SYSAUX_TBS;
        } else {
          dbDefaultTablespaces = getTablespaceDbProperties(conn);
          defValueTbsSchema = dbDefaultTablespaces.get(DEF_PERM_TBS);
        }
      }
    }

    String schemaTempOption = installParams.get("schema-temp-tablespace");
    showMsg = !NullOrEmpty.nullOrEmpty(schemaTempOption);
    defValueTbsSchemaTemp = NullOrEmpty.nullOrEmpty(schemaTempOption) ? TEMP_TBS : schemaTempOption.toUpperCase();
    validTbs = isValidTablespace(conn, containers, defValueTbsSchemaTemp, true, showMsg);
    if (!validTbs) {
      if (TEMP_TBS.equals(defValueTbsSchemaTemp)) {
        if (dbDefaultTablespaces == null) {
          dbDefaultTablespaces = getTablespaceDbProperties(conn);
        }
        defValueTbsSchemaTemp = dbDefaultTablespaces.get(DEF_TEMP_TBS);
      } else {
        validTempTbs = isValidTablespace(conn, containers, TEMP_TBS, true, false);
        if (validTempTbs) {
          defValueTbsSchemaTemp = TEMP_TBS;
        } else {
          if (dbDefaultTablespaces == null) {
            dbDefaultTablespaces = getTablespaceDbProperties(conn);
          }
          defValueTbsSchemaTemp = dbDefaultTablespaces.get(DEF_TEMP_TBS);
        }
      }
    }

    // proxy user tablespaces
    String publicDefaultOption = installParams.get("proxy-user-tablespace");
    defValueTbsPublic = NullOrEmpty.nullOrEmpty(publicDefaultOption) ? SYSAUX_TBS : publicDefaultOption.toUpperCase();

    if (!defValueTbsPublic.equals(defValueTbsSchema)) {

      if ((schemaDefaultOption !=null) && (publicDefaultOption !=null) && 
          (schemaDefaultOption.equalsIgnoreCase(publicDefaultOption))) {
        // same option as the schema tablespace, so reuse the resolved schema value
        defValueTbsPublic = defValueTbsSchema;        
      } else {

        showMsg = !NullOrEmpty.nullOrEmpty(publicDefaultOption);
        validTbs = isValidTablespace(conn, containers, defValueTbsPublic, false, showMsg);
        if (!validTbs) {
          if (SYSAUX_TBS.equals(defValueTbsPublic)) {
            // if ORDS_PUBLIC_USER is invalid, and user tablespace is already SYSAUX, then use a database default
            // permanent tablespace.
            if (dbDefaultTablespaces == null) {
              dbDefaultTablespaces = getTablespaceDbProperties(conn);
            }
            defValueTbsPublic = dbDefaultTablespaces.get(DEF_PERM_TBS);
          } else {

            validPermTbs = isValidTablespace(conn, containers, SYSAUX_TBS, false, false);
            if (validPermTbs) {
              defValueTbsPublic = SYSAUX_TBS;
            } else {
              if (dbDefaultTablespaces == null) {
                dbDefaultTablespaces = getTablespaceDbProperties(conn);
              }
              defValueTbsPublic = dbDefaultTablespaces.get(DEF_PERM_TBS); 
            }
          }
        }
      }
    }


    String publicTempOption = installParams.get("proxy-user-temp-tablespace");
    defValueTbsPublicTemp = NullOrEmpty.nullOrEmpty(publicTempOption) ? TEMP_TBS : publicTempOption.toUpperCase();
    
    if (!defValueTbsPublicTemp.equals(defValueTbsSchemaTemp)) {
      // if the same option as the schema temp tablespace, reuse it; otherwise evaluate validity of the
      // ORDS_PUBLIC_USER temp tablespace
      if ((schemaTempOption !=null) && (publicTempOption !=null) && 
          (schemaTempOption.equalsIgnoreCase(publicTempOption))) {
        defValueTbsPublicTemp = defValueTbsSchemaTemp;
      } else {

        showMsg = !NullOrEmpty.nullOrEmpty(publicTempOption);
        validTbs = isValidTablespace(conn, containers, defValueTbsPublicTemp, true, showMsg);
        if (!validTbs) {
          if (TEMP_TBS.equals(defValueTbsPublicTemp)) {
            // if ORDS_PUBLIC_USER is invalid, and TEMP user tablespace is already TEMP, then use a database default
            // temporary tablespace.
            if (dbDefaultTablespaces == null) {
              dbDefaultTablespaces = getTablespaceDbProperties(conn);
            }
            defValueTbsPublicTemp = dbDefaultTablespaces.get(DEF_TEMP_TBS);
          } else {

            validTempTbs = isValidTablespace(conn, containers, TEMP_TBS, true, false);
            if (validTempTbs) {
              defValueTbsPublicTemp = TEMP_TBS;
            } else {
              if (dbDefaultTablespaces == null) {
                dbDefaultTablespaces = getTablespaceDbProperties(conn);
              }
              defValueTbsPublicTemp = dbDefaultTablespaces.get(DEF_TEMP_TBS);
            }
          }
        }
      }
    }
    
    return Immutables.maps().
        builder().
          add("schema.tablespace.default",defValueTbsSchema).
          add("schema.tablespace.temp", defValueTbsSchemaTemp).
          add("user.tablespace.default",defValueTbsPublic).
          add("user.tablespace.temp", defValueTbsPublicTemp).
        build();
  }
  
  private Map<String, String> getTablespaceDbProperties(Connection conn) {
    ImmutableMap.Builder<String, String> tbsMap = Immutables.maps().builder();
    
    // on any error the entries read so far are returned
    try (PreparedStatement stmt = conn.prepareStatement(DEF_TBS_PROPERTIES_SQL); 
        ResultSet rs = stmt.executeQuery();) {
      while (rs.next()) {
        String propName = rs.getString("property_name");
        String propValue = rs.getString("property_value");
        
        if (DEF_PERM_TBS.equals(propName)) {
          String defaultPermTbs = propValue != null ? propValue : null;
          tbsMap.add(DEF_PERM_TBS, defaultPermTbs);
        }
        else if (DEF_TEMP_TBS.equals(propName)) {
          String defaultTempTbs = propValue != null ? propValue : null;
          tbsMap.add(DEF_TEMP_TBS, defaultTempTbs);
        }
      }
      LOG.fine("Default tablespaces: defaultPermTbs: " + tbsMap.get(DEF_PERM_TBS) + " defaultTempTbs: " + tbsMap.get(DEF_TEMP_TBS));
    }
    catch (Exception e) {
      LOG.fine(e.getLocalizedMessage());
    }
    
    return tbsMap.build();
  }
  
  /**
   * Valid means every listed container holds the name as the right kind of tablespace. A permanent
   * name is first rejected in containers where it is temporary, because the later existence query
   * reads v$tablespace, which also lists temporary tablespaces and would let them pass. Only
   * containers in the given set can make the result false.
   */
  private boolean isValidContainerTablespace(Connection conn, Set<String> containers, String tbsName, boolean isTempTbs,
      boolean showMsg) throws Exception {
    
    String errMsg = null;
    List<String> consTbsInvalid = null;
    
    if (!isTempTbs) {
      // a permanent tablespace must not be a temporary tablespace in any container
      consTbsInvalid = containerTablespaceQuery(conn, tbsName, CON_TEMP_TBS_EXIST_SQL);
      
      // Only a non-empty result can fail the check, and checkInvalidTableSpace still returns null
      // when none of those containers are in the set.
      if (!consTbsInvalid.isEmpty()) {
        errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, "ERR_CON_DEF_TBS_INVALID", tbsName);
        if (errMsg != null) {
          // showMsg selects info over fine, so a rejected name the user supplied has its reason
          // shown.
          if (showMsg) {
            LOG.info(errMsg);
          } else {
            LOG.fine(errMsg);
          }
          return false;
        }
      }
    }
    
    // Finds containers that lack the name: the temporary check looks at temp files, the permanent
    // check at any tablespace entry.
    String sql = isTempTbs ? CON_TEMP_TBS_NOT_EXIST_SQL : CON_DEF_TBS_NOT_EXIST_SQL;
    consTbsInvalid = containerTablespaceQuery(conn, tbsName, sql);
    if (!consTbsInvalid.isEmpty()) {
      
      String msgKey = isTempTbs ? "ERR_CON_TABLESPACE_TEMP_MISSING" : "ERR_CON_TABLESPACE_DEF_MISSING";
      errMsg = checkInvalidTableSpace(containers, consTbsInvalid, isTempTbs, msgKey, tbsName);
      if (errMsg != null) {
        if (showMsg) {
          LOG.info(errMsg);
        } else {
          LOG.fine(errMsg);
        }
        return false;
      }
    }
    
    return true;
  }
  
  /**
   * Routes by scope: if CDB$ROOT is among the names, every listed container is checked; otherwise
   * only the connected database is.
   */
  private boolean isValidTablespace(Connection conn, Set<String> containers, String tbsName, boolean isTempTbs,
      boolean showMsg) throws Exception {

    if (containers.contains("CDB$ROOT")) {
      return isValidContainerTablespace(conn, containers, tbsName, isTempTbs,showMsg);
    } else {
      return isValidTablespace(conn,tbsName, isTempTbs, showMsg);
    }
  }
  
  /**
   * Applies the same two-step rule against the dba views of the connected database. A permanent
   * name must not own temp files, because dba_tablespaces also lists temporary tablespaces. The
   * name must then be found in dba_temp_files or dba_tablespaces, depending on its kind.
   */
  private boolean isValidTablespace(Connection conn, String tbsName, boolean isTempTbs, boolean showMsg)
      throws Exception {

    String errMsg = null;
    String invalidTbsName = null;
    // a permanent tablespace must not be a temporary tablespace
    if (!isTempTbs) {
      invalidTbsName =  tablespaceQuery(conn, tbsName, TEMP_TBS_SQL);
      
      if (!NullOrEmpty.nullOrEmpty(invalidTbsName)) {
        errMsg = SetupMessages.format("ERR_DEF_TBS_INVALID", tbsName);
        if (errMsg != null) {
          if (showMsg) {
            LOG.info(errMsg);
          } else {
            LOG.fine(errMsg);
          }
          return false;
        }
      }
    }
    String sql = isTempTbs ? TEMP_TBS_SQL : DEF_TBS_SQL;
    String tbsNameExist = tablespaceQuery(conn, tbsName, sql);
    if (NullOrEmpty.nullOrEmpty(tbsNameExist)){
      String msgKey = isTempTbs ? "ERR_TABLESPACE_TEMP_MISSING" : "ERR_TABLESPACE_DEFAULT_MISSING";
      errMsg = SetupMessages.format(msgKey, tbsName);
      if (errMsg != null) {
        if (showMsg) {
          LOG.info(errMsg);
        } else {
          LOG.fine(errMsg);
        }
        return false;
      }
    }
    
    return true;
  }

  /**
   * Asks up to MAX_TRIES times, and each rejected answer uses one try. After ten rejections it
   * throws an InstallerException naming the user whose tablespace was requested.
   */
  private String promptTablespaceName(Connection conn, Set<String> containers, Prompt promptTbs, String tbsType,
      String defaultValue) throws Exception {

    // Only the exact type "users.tablespace.temp" is validated as temporary; every other type is
    // checked as permanent.
    boolean isTempTbs = "users.tablespace.temp".equals(tbsType);
    boolean valid = false;
    int maxTries = 0;
    String tbsName = null;
    while (!valid && maxTries < MAX_TRIES) {
      tbsName = promptTbs.prompt(console, defaultValue);
 
      // An answer equal to the offered default is accepted without a database check. When
      // defaultValue is null this shortcut never applies, and every answer is validated.
      if (defaultValue != null && tbsName.equals(defaultValue)) {
        valid = true;
      } else {
        
        // showMsg is true, so each rejection is logged at info where the user can see it.
        valid = isValidTablespace(conn, containers, tbsName, isTempTbs, true);
        if (!valid) {
          maxTries++;
        }
      }
    }
    
    if (valid) {
      return tbsName;
    }
    
    // the user failed to provide a valid tablespace
    String msgKey = isTempTbs ? "ERR_MAX_EXCEEDED_TEMP_TBS" : "ERR_MAX_EXCEEDED_DEFAULT_TBS";
        
    // Only the schema.* types name the metadata user; every other type, including both users.*
    // types passed by promptTablespaces, names the public user.
    String msgUserName = ("schema.tablespace.default".equals(tbsType) || "schema.tablespace.temp".equals(tbsType))
        ? "ORDS_METADATA" : "ORDS_PUBLIC_USER";
    
    throw new InstallerException(SetupMessages.format(msgKey, msgUserName));
  }
  
  /**
   * Asks for one permanent and one temporary name and assigns each to both the schema and the user
   * keys, so on this path both users always share tablespaces.
   */
  private Map<String, String> promptTablespaces(Connection conn, Map<String, String> installParams, 
      Map<String, Map<String,String>> containers) throws Exception {
    
    Map<String, String> defaultTablespaceNames = getDefaultTablespaceNames(conn, installParams, containers);
    
    String tbsUsersPerm = promptTablespaceName(conn, containers.keySet(), USERS_DEFAULT_TABLESPACE_PROMPT,
        "users.tablespace.perm" , defaultTablespaceNames.get("perm.tablespace.default"));
    String tbsUsersTemp = promptTablespaceName(conn, containers.keySet(), USERS_TEMP_TABLESPACE_PROMPT,
        "users.tablespace.temp" , defaultTablespaceNames.get("temp.tablespace.default"));
    
    return Immutables.maps().
        builder().
          add("schema.tablespace.default", tbsUsersPerm).
          add("schema.tablespace.temp", tbsUsersTemp).
          add("user.tablespace.default", tbsUsersPerm).
          add("user.tablespace.temp", tbsUsersTemp).
        build();
  }
  
  
  /**
   * Returns tablespace_name from the first row only, or null when the query finds nothing; callers
   * treat null or empty as not found.
   */
  private String tablespaceQuery(Connection conn, String tblspaceName, String sql) throws Exception {
    String tbsName = null;
    try (PreparedStatement stmt = conn.prepareStatement(sql)) {
      stmt.setString(1, tblspaceName);
      try (ResultSet rs = stmt.executeQuery()) {
        if (rs.next()) {
          tbsName = rs.getString("tablespace_name");
        }
      }
    }
    
    return tbsName;
  }

  /**
   * An absent or empty option yields "-DEFAULT" without querying the database. A given name is
   * returned as typed, not upper-cased, even though the queries compare against upper(?), so users
   * and USERS both pass and keep their own case. An invalid name throws with the option and its
   * value, for example schema-tablespace and FOO.
   */
  private String validateTablespace(Connection conn, Map<String, String> installParams, Set<String> containers,
      String optionTablespace, boolean isTempTbs) throws Exception {

    String tbsName = installParams.get(optionTablespace);

    if (NullOrEmpty.nullOrEmpty(tbsName)) {
      return "-DEFAULT";
    }
    
    boolean validTbs = isValidTablespace(conn, containers, tbsName, isTempTbs, true);
    if (validTbs) {
      return tbsName;
    }

    throw new InstallerException(InstallCommandLineMessages.format("ERR_INVALID_OPTION_VALUE",
        optionTablespace, tbsName));
  }
  
  
  
  /**
   * Checks the options in a fixed order and stops at the first invalid one, because
   * validateTablespace throws. No value is copied between users here, so each unset option becomes
   * "-DEFAULT" on its own.
   */
  private Map<String, String> verifyTablespaces(Connection conn, Map<String, String> installParams,
      Set<String> containers) throws Exception {
    
    String schemaTbsName = validateTablespace(conn, installParams, containers, "schema-tablespace", false);
    String schemaTempTbsName = validateTablespace(conn, installParams, containers, "schema-temp-tablespace", true);
    String publicTbsName = validateTablespace(conn, installParams, containers, "proxy-user-tablespace", false);
    String publicTempTbsName = validateTablespace(conn, installParams, containers, "proxy-user-temp-tablespace", true);

    return Immutables.maps().
        builder().
          add("schema.tablespace.default",schemaTbsName).
          add("schema.tablespace.temp", schemaTempTbsName).
          add("user.tablespace.default",publicTbsName).
          add("user.tablespace.temp", publicTempTbsName).
        build();

  }

  public static Builder builder(CommandConsole console) throws IOException {
    return new Builder(console);
  }
  
  /**
   * True only when all four keys hold "-DEFAULT"; a missing key makes it false. It reads the
   * output keys such as schema.tablespace.default, not option names such as schema-tablespace.
   */
  public static boolean useDbDefaultTablespaces(Map<String, String> installParams) {
    if ("-DEFAULT".equals(installParams.get("schema.tablespace.default")) && 
      "-DEFAULT".equals(installParams.get("schema.tablespace.temp")) && 
      "-DEFAULT".equals(installParams.get("user.tablespace.default")) &&  
      "-DEFAULT".equals(installParams.get("user.tablespace.temp"))) {
      return true; 
    }
    
    return false;
  }
  

  private static final Log LOG = Log.get(TablespaceSetup.class);
  /**
   * The number of rejected answers promptTablespaceName allows before it throws.
   */
  private static final int MAX_TRIES = 10; 
  
  /**
   * Reads the public user's current tablespaces for the container path; the username is fixed in
   * the SQL, so no parameter is bound.
   */
  private static final String ROOT_TBS_SQL = "select username, default_tablespace, temporary_tablespace from dba_users "
      + "where username = 'ORDS_PUBLIC_USER'";
  
  private static final String SYSAUX_TBS = "SYSAUX";
  private static final String TEMP_TBS = "TEMP";
  
  // Finds the given name among the temporary tablespaces.
  private static final String TEMP_TBS_SQL = "select distinct(tablespace_name) from dba_temp_files where tablespace_name = upper(?)";

  /**
   * Built once and shared by all instances; promptTablespaces uses this prompt for the permanent
   * name and the next one for the temporary name.
   */
  private static final Prompt USERS_DEFAULT_TABLESPACE_PROMPT = 
      Prompt.builder().
        instruction(InstallCommandLineMessages.from("PROMPT_USERS_DEFAULT_TBS")).
      build();
  
  private static final Prompt USERS_TEMP_TABLESPACE_PROMPT = 
      Prompt.builder().
        instruction(InstallCommandLineMessages.from("PROMPT_USERS_TEMP_TBS")).
      build();
}
