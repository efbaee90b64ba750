/*
 * Works out the parameters for an ORDS uninstall. It first connects, either by bequeathing an
 * existing connection or through the prompting admin path. The overridden getParameters then works
 * from the open connection. retrieveContainersToUninstall rejects releases below 11, chooses the
 * containers (all to process in a CDB, or the single non-CDB entry) and reads each one's ORDS
 * version. verifyUninstall then builds the result: a copy of the incoming parameters plus an
 * "installer" value of "cdb.uninstall", "uninstall" or "skip" and the container details. When ORDS
 * schemas remain and "force" is not set, interactive runs ask before going on, and non-interactive
 * runs throw.
 */
package oracle.dbtools.installer.container;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.installer.utils.InstallUtils;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.jdbc.OracleConnection;

/**
 * The constructor is private, so instances come only from builder(console, log).build(). console
 * carries prompts and messages; log carries diagnostics.
 */
public class UninstallSetup extends CdbPdbInfo {

  private final CommandConsole console;
  private final Log log;
  
  /**
   * Number of the first option (the YES answer) in the continue prompt; requestToContinue treats
   * any other answer as a refusal.
   */
  private static final  String CHOICE_CONTINUE = "1";
  private static final String NEW_LINE = "\n";
  /**
   * Keys in each container's value map: the "|"-delimited list of schema names, and their count as
   * a decimal string.
   */
  private static final String CONTAINER_LIST_SCHEMAS = "container.list.schemas";
  private static final String CONTAINER_COUNT_SCHEMAS = "container.count.schemas";

  private UninstallSetup( CommandConsole console, Log log) {
    this.console = console;
    this.log = log;
  }
  
	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so a missing or other value
	 * takes the prompting admin path.
	 */
	public Map<String, String> uninstallParameters(Map<String, String> installParams) throws Exception {
    //     If requested -- the DB connection is "bequeathed" from the source installation.
    boolean bequeathConnect = Boolean.parseBoolean(installParams.get("bequeath-connect"));
    
    if (bequeathConnect) {
      //-----------------------------------------------------------------------------------------------
      //--- Set up the DB connection by bequeathing the existing connection.
      //-----------------------------------------------------------------------------------------------
      return bequeathAdminGetParameters(log, installParams);
    } else {
      //Gets the db and connection parameters.
      return adminGetParameters(console, installParams, null);
    }
	}

  @Override
  protected Map<String, String> getParameters(Connection conn, Map<String, String> installParams) throws Exception{
   return retrieveContainersToUninstall(conn, installParams);
  }
      
  /**
   * Returns either a "skip" result or the map verifyUninstall builds. SQL failures propagate to
   * the caller.
   */
  private Map<String, String> retrieveContainersToUninstall(Connection conn, Map<String, String> installParams) throws Exception {
    //---------------------------------------------
    //--- Get the basic DB information required for the uninstall
    //---------------------------------------------
    Map<String, String> dbInfo = getDbinfo(conn, installParams);
    int dbVersion = getDBVersion(dbInfo);
    // Releases below 11 are refused before any container is read.
    if (dbVersion < 11) {
    	throw new InstallerException(SetupMessages.getString("ERR_INVALID_DB_RELEASE"));
    }

    // cdb and pdb uninstallation
    boolean isCDB = Boolean.valueOf(dbInfo.get("key.isCDB"));
    boolean isRoot = Boolean.valueOf(dbInfo.get("key.isRoot"));
    String sessionUser = dbInfo.get("container.sessionUser");
    
    // In a CDB the candidates come from getContainersToProcess for the "uninstall" action;
    // otherwise getNonCdbInfo supplies a one-container map. Both are keyed by container name.
    Map<String, Map<String, String>> containerInfoMap = isCDB ? getContainersToProcess(conn, installParams, "uninstall") : getNonCdbInfo();
    // An empty selection is logged as severe but not thrown: the caller receives the input
    // parameters with installer=skip and does nothing.
    if (NullOrEmpty.nullOrEmpty(containerInfoMap)) {
      log.severe(InstallCommandLineMessages.getString("ERR_CON_LIST_EMPTY_UNINSTALL"));
      return Immutables.maps().builder()
        .add(installParams)
        .add("installer", "skip")
        .build();
    }
    Map<String, Map<String, String>> containers = null;
    // A SQLException while reading versions is logged at fine level and then rethrown to the
    // caller.
    try {
      // The two PDB open options are passed through as given, so the version lookup can open PDBs
      // as the user asked.
      Map<String, String> pdbOptions = Immutables.maps().builder()
          .add("pdb.open.asneeded", installParams.get("pdb.open.asneeded"))
          .add("pdb.open.readwrite", installParams.get("pdb.open.readwrite"))
          .build();
      // Yields, per container name, the value map (mode, restricted flag, schema version, schema
      // list and count, error text, db type/product/version) that verifyUninstall reads.
      containers = containersORDSVersion(conn, containerInfoMap, pdbOptions, sessionUser);
    }
    catch (SQLException e) {
      log.fine(e.getLocalizedMessage());
      throw e;
    }

    // The connection is passed on because, for a PDB, verifyUninstall queries CDB$ROOT.
    Map<String, String> uninstallParams = verifyUninstall(conn, installParams, containers, isRoot);
    return uninstallParams;
  }

  private String getContainerUninstallMsg(String msgKey, String name, String schemaVer) {
    return getContainerMsg(msgKey, name, schemaVer);
  }

  /**
  * check for ords users in the cdb root
  * @return true if ords is installed in the cdb
  */
  private boolean isOrdsInstalledRootContainer(Connection conn, String pdbName) throws Exception {
    int totalUsers = 0;
    // Switches this session to CDB$ROOT and counts the ORDS_METADATA and ORDS_PUBLIC_USER accounts
    // there. A result set with no row is treated as an error.
    try (Statement alterStmt = ((OracleConnection)conn).createStatement();
        Statement userStmt = conn.createStatement()) {
      // switch container
      alterStmt.executeUpdate("alter session set container = CDB$ROOT");
      try (ResultSet rs = userStmt.executeQuery("select count(*) from all_users where username in ('ORDS_METADATA','ORDS_PUBLIC_USER')")) {
        if (rs.next()) {
          totalUsers = rs.getInt(1);
        } else {
          throw new InstallerException("Error cannot get the total count of ords users.");
        }
      } 
    } finally {
      // Runs in finally, so the session goes back to pdbName even when the count fails. pdbName is
      // quoted with InstallUtils.enquote.
      try (Statement revertContainer = ((OracleConnection)conn).createStatement()) {
        // revert back to the previous container
        revertContainer.executeUpdate("alter session set container = " + InstallUtils.enquote(pdbName));
      } 
    }
    // True if either account exists in the root, e.g. a count of 2 gives true and 0 gives false.
    return totalUsers > 0;
  }
  
  private boolean requestToContinue() throws Exception {
    Prompt continuePrompt   = Prompt.builder()
      .headingInstruction(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL"))
      .addOption(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL_YES"))
      .addOption(InstallCommandLineMessages.from("PROMPT_CON_UNINSTALL_NO"))
      .build();
      
      // "2" is passed as the default choice; only an answer of "1" lets the uninstall go on.
      String choice = continuePrompt.prompt(this.console, "2");
      if (CHOICE_CONTINUE.equals(choice)) {
      // continue with the uninstall
        return true;
      }
      return false;
  }
  
  /**
   * Application containers are only collected and handed to checkAppContainers. Every other
   * container is added to conInfo, and, unless force is set, its schema count is added to the
   * total. The schema total then decides whether to list, ask or fail. The returned map always
   * holds the input parameters plus an "installer" key.
   */
  private Map<String, String> verifyUninstall(Connection conn, Map<String, String> installParams, Map<String, Map<String, String>> containers, boolean isRoot) throws Exception{
    StringBuilder errMsg = new StringBuilder();
    StringBuilder uninstallMsg = new StringBuilder();
    StringBuilder conInfo = new StringBuilder();
    StringBuilder listSchemasInfo = new StringBuilder();
    List<String> appContainers = new ArrayList<String>();
    boolean forceOptionExist = Boolean.parseBoolean(installParams.get("force"));
    String dbType = null;
    String name = null;
    String dbProduct = null;
    String dbVersion = null;
    final String CONTAINER_DB_TYPE = "container.db.type";
    final String CONTAINER_ERROR_MSG = "container.error.msg";
    final String CONTAINER_SCHEMA_VERSION = "container.schema.version";
    final String CONTAINER_MODE = "container.mode";
    final String CONTAINER_RESTRICTED = "container.restricted";
    final String CONTAINERS_INFO = "containers.info";
    
    int totalSchemas  = 0;
    ImmutableMap.Builder<String, String> conMap = Immutables.maps().builder()
      .add(installParams);
    for (String containerName : containers.keySet()) {
      Map<String, String> values = containers.get(containerName);
      String mode = values.get(CONTAINER_MODE);
      String restricted = values.get(CONTAINER_RESTRICTED);
      String version = values.get(CONTAINER_SCHEMA_VERSION);
      String conErrorMsg = values.get(CONTAINER_ERROR_MSG);
      // dbType and name are overwritten on each pass, so after the loop they hold the last
      // container's values; the non-root branch uses them as the target's type and name.
      dbType = values.get(CONTAINER_DB_TYPE);
      name = containerName;
      
      if (!NullOrEmpty.nullOrEmpty(conErrorMsg)) {
        errMsg.append(conErrorMsg).append(NEW_LINE);
      }

      if (isApplicationContainer(values)) {
         appContainers.add(containerName);
      } else {
        // The separator goes only before the second and later entries, so containers A and B give
        // "A|B".
        if (conInfo.length() > 0) {
          conInfo.append("|");
        }
        
        conInfo.append(formatContainerInfo(containerName, "uninstall", version));
        if (isRoot) {
          uninstallMsg.append(getContainerUninstallMsg("CON_UNINSTALL", containerName, version)).append(" ")
            .append(getContainerModeMsg(mode, restricted)).append(NEW_LINE);
        }
      
        String schemaInfo;
        if (!forceOptionExist) {
          try {
            // A missing or non-numeric count throws NumberFormatException, which is swallowed.
            // That container then adds no schemas and cannot block the uninstall.
            int total = Integer.parseInt(values.get(CONTAINER_COUNT_SCHEMAS));
            if (total > 0) {
              schemaInfo = this.buildSchemalist(values);
              
              if (!NullOrEmpty.nullOrEmpty(schemaInfo)) {
                listSchemasInfo.append(schemaInfo);
              }
              totalSchemas += total;
            }
          }
          catch(NumberFormatException e) {
            // nothing to do
          }
        }
      }
      // Product and version are taken from the first container that supplies them; later values
      // are ignored.
      if (dbProduct == null && values.get("container.db.product") != null)
        dbProduct = values.get("container.db.product");
      if (dbVersion == null && values.get("container.db.version") != null)
        dbVersion = values.get("container.db.version");
    }
    
    // An empty conInfo means only application containers, or none, were found.
    if ( conInfo.length() > 0)
    {
      log.fine("conInfo :"+ conInfo.toString());

      boolean uninstall = true;
      if (isRoot) {
        //Display the Common objects -- applies to CDB-ROOT.
        this.console.println(SetupMessages.from("CDB_UNINSTALL_COMMON_OBJS", uninstallMsg.toString()));
        checkAppContainers(appContainers, "uninstall");
      } else {
        checkAppContainers(appContainers, "uninstall");
      }
      // The schema list, the prompt and the force check all apply only when force is absent and at
      // least one schema was counted.
      if (!forceOptionExist && totalSchemas > 0) {
        if (listSchemasInfo.length() > 1) {
          // A leading newline separates the schema list from earlier console output.
          listSchemasInfo.insert(0, NEW_LINE);
          Translatable info = Translatables.notTranslatable(listSchemasInfo.toString());
          this.console.println(info);
        }   
        // Interactive runs may decline, which leads to installer=skip below. Non-interactive runs
        // stop with ERR_UNINSTALL_FORCE_REQUIRED carrying the total, e.g. "3" for three schemas.
        if (InstallUtils.isInteractiveMode(installParams)) {
          uninstall = requestToContinue(); 
        } else if (!forceOptionExist && totalSchemas > 0) {
          String totalStr = String.valueOf(totalSchemas);
          
          throw new InstallerException(InstallCommandLineMessages.format("ERR_UNINSTALL_FORCE_REQUIRED", totalStr));
        }
      }
      if (uninstall) {
        conMap.add(CONTAINERS_INFO, conInfo.toString());            
        // schema.version is set to an empty string rather than left out.
        conMap.add("schema.version", "");
        conMap.add("db.product", dbProduct);
        conMap.add("db.version", dbVersion);
        // From the root a CDB-wide uninstall is requested; otherwise a single-database uninstall
        // of the container in name.
        if (isRoot) {
          conMap.add("installer", "cdb.uninstall");
        }
        else {
          conMap.add("installer", "uninstall");
          conMap.add("db.name", name);
          // if PDB, check if ords exist in the CDB root.
          if (dbType.equals("PDB")) {
            try {
              // true if ords exists in the CDB root
              if (isOrdsInstalledRootContainer(conn, name)) {
                conMap.add("cdb.install", "true");
                conMap.add("use.oraclescript.param", "true");
              } 
            } catch (Exception e) {
              // ignore for now 
              log.fine(SetupMessages.format("ERR_CHECK_ORDS_CDBROOT", e.getLocalizedMessage()));
            }
          }
        }
      }
      else {
        // The user declined at the prompt.
        conMap.add("installer", "skip");
      }
    }
    else {
      //-------------------------------------------------------------------
      //--- No containers other than application containers to uninstall.
      //------------------------------------------------------------------- 
      checkAppContainers(appContainers, "uninstall");
      // nothing to do.
      conMap.add("installer", "skip"); 
    }    
    // The result is the input parameters plus every key added above.
    return conMap.build();
  }
  
  /**
   * Builds the console text for one container. It gives a header with key.conName, then a count
   * line. That line is the singular or plural message depending on how many names are listed, and
   * it shows the stored count. Each name follows, indented by two spaces. A count above 10 adds "
   * ..." because the list may hold fewer names than the count: count "12" with list "A|B" prints
   * the header, the count line, "  A", "  B" and "  ...". An empty list yields "".
   */
  private String buildSchemalist(Map<String, String> values) {
    StringBuilder sb = new StringBuilder();
    String listSchemas = values.get(CONTAINER_LIST_SCHEMAS);
    if (!NullOrEmpty.nullOrEmpty(listSchemas)) {
       // The pipe is escaped because String.split takes a regular expression.
       String conDelimiter = "\\|";
       String[] containerLst = listSchemas.split(conDelimiter);
       if (containerLst != null && containerLst.length > 0) {
         String conHeader;
         String conName = values.get("key.conName");
         conHeader = InstallCommandLineMessages.format("CONTAINER_HDR", conName);
         String schemaMsgKey = containerLst.length == 1 ? "CONTAINER_ORDS_SCHEMA" : "CONTAINER_ORDS_SCHEMAS";
         String schemaTotalInfo = InstallCommandLineMessages.format(schemaMsgKey , values.get(CONTAINER_COUNT_SCHEMAS));
         sb.append(conHeader).append(NEW_LINE);
         sb.append(schemaTotalInfo).append(NEW_LINE);
         
         for (String name : containerLst) {
           sb.append("  ").append(name).append(NEW_LINE);
         }
         int total = Integer.parseInt(values.get(CONTAINER_COUNT_SCHEMAS));
         if (total > 10 ) {
           sb.append("  ").append("...").append(NEW_LINE);
         }
       }
    } 
    return sb.toString();
  }
  
  /**
   * Only way to obtain an UninstallSetup; the builder just carries console and log to the private
   * constructor.
   */
  public static Builder builder(CommandConsole console, Log log) throws IOException {
      return new Builder(console, log);
  }
  
  
  public static class Builder {
    private final CommandConsole console;
    private final Log log;
    
    Builder(CommandConsole console, Log log) {
      this.console = console;
      this.log = log;
    }
    
    public UninstallSetup build() {
      return new UninstallSetup(this.console, this.log);
    }
  }
  
}
