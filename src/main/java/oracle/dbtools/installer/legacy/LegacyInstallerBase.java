/*
 * Runs the schema lifecycle operations against a database connection: install, upgrade, uninstall,
 * validate, password reset, metadata export or import, APEX REST migration, and PL/SQL gateway
 * configure or remove. Each operation looks up an ordered team list and loads that team's scripts.
 * It then sets the scripts' log path and name and passes them to Runner. The shared params map is
 * read throughout and also written to (current.version, use.oraclescript.param, cdb.install), so
 * the caller sees those changes. When includeRestart is set, finished work is appended to
 * conCompleted. checkDisablePdbLockDown and checkEnablePdbLockDown keep the lockdown profile
 * between calls, so they must run as a pair on the same connection.
 */
package oracle.dbtools.installer.legacy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.VersionFormat;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.reflect.ClassLoaderResourcesProvider;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.InstallerMessages;
import oracle.dbtools.installer.ScriptXML;
import oracle.dbtools.installer.Scripts;
import oracle.dbtools.installer.TeamOrder;
import oracle.dbtools.installer.UpgradeVersionsXML;
import oracle.jdbc.OracleConnection;

public class LegacyInstallerBase {
	
	/**
	 * Positions inside each String[3] value built by getGatwayInfo: process type, gateway user,
	 * gateway mode.
	 */
	protected static final int PROCESS_NDX = 0;
	protected static final int GATEWAY_USER_NDX = 1;
	protected static final int GATEWAY_MODE_NDX = 2;
	/**
	 * Written into a conCompleted record in place of an empty or null version, so every record
	 * keeps three fields.
	 */
	protected static final String NULL_STR = "null";
	
	protected final File war;
	protected final Map<String,String> params;
	/**
	 * Evaluated once per instance; log() uses it to choose console output over an info log entry.
	 */
	protected final boolean isConsoleAvail = System.console() != null ;
	/**
	 * Null until the first record is added; holds "container^process^version" records joined by
	 * "|".
	 */
	protected StringBuilder conCompleted = null;
	/**
	 * Set only through setCDBProcessParam; when false, updateContainerCompleted records nothing.
	 */
	protected boolean includeRestart;
	
	private static final Log LOG = Log.get(LegacyInstallerBase.class);
	private static final String MIGRATE_APEX = "_migrate_apex";
	private static final String CONFIGURE_GATEWAY = "_configure_gateway";
	private static final String UNCONFIGURE_GATEWAY = "_remove_configured_gateway";
	private static final String CORE = "core";
	/**
	 * The profile name is appended unquoted when the saved lockdown profile is restored.
	 */
	private static final String ALTER_SESSION_SET_PDB_LOCKDOWN = "ALTER SESSION SET PDB_LOCKDOWN = ";
	private static final String SYS_AS_SYSDBA = "SYS AS SYSDBA";
	/**
	 * Source from which team orderings, script XML and upgrade version descriptions are loaded.
	 */
	private final ClassLoaderResources clResources; 
	/**
	 * Lockdown profile that was active before checkDisablePdbLockDown cleared it; null when
	 * nothing is pending restore.
	 */
	private String profileName = null;
	private boolean isDisabledPdbLockDown = false;
	/**
	 * Database VERSION and RELEASE numbers, with 0 meaning not yet queried; after the first query
	 * they are cached for the life of this instance.
	 */
	private int dbRelease = 0;
	private int dbRelMjr = 0;
	
	LegacyInstallerBase(final File war, final Map<String,String> params) {
		this.war = war;
		// Held by reference, so puts made by the methods below are visible to the caller's map.
		this.params = params;
		clResources = new ClassLoaderResourcesProvider();
	}
	
	protected void installORDS(Connection conn, String conName) throws IOException {
		// Full install: every team's scripts run, not just the core team's.
		installORDS(conn, conName, false);
	}
	
	/**
	 * Throws IOException if the "install" ordering has no teams or any team has no scripts, so a
	 * partial set of teams is never reported as complete; when installCommonUserOnly is true only
	 * the "core" team runs, and its scripts are loaded in common-user mode.
	 */
	protected void installORDS(Connection conn, String conName, boolean installCommonUserOnly) throws IOException {
		// A container name selects the per-container message; without one the plain schema message
		// is used.
		final String msgKey = !NullOrEmpty.nullOrEmpty(conName)?"CON_INSTALL":"INSTALL_SCHEMA"; 
		log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"),conName));
		
		List<String> teams = TeamOrder.getTeamOrderList(clResources, "install");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER")); 
		}
        	
        final long installTime = System.currentTimeMillis();
        try {
        	for(String team:teams) {
        		if(installCommonUserOnly && !CORE.equals(team)) {
        			continue;
        		}
        		Scripts scripts = ScriptXML.getInstallScripts(clResources, team, params, installCommonUserOnly);
    			if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            	}
    			
            	// The log name must be set before execution; with container "PDB1" and team "core"
            	// it becomes "core_PDB1".
            	setupScriptLog(scripts, team, conName);
            	Runner.executeScripts(clResources, conn, scripts);
			}
        
        	// check if APEX REST data should be migrated during install
        	if(isMigrate(conName)) {
        		migrateAPEXRest(conn, false, conName);
	        }
        	
        	log(InstallerMessages.format("INSTALL_COMPLETED", params.get("product.version"), formatElaspedTime(System.currentTimeMillis() - installTime)));
			
			// for container completed work
			updateContainerCompleted(conName, "install", params.get("product.version"));
        }
        catch(Exception e) {
        	// Non-IO failures from script loading or execution are wrapped so callers handle a
        	// single checked type.
        	if(e instanceof IOException) {
        		throw (IOException) e;
        	} else {
        		throw new IOException(e);
        	}
        }
	}
	
	/**
	 * Returns silently if either version is missing and does nothing unless schemaVer is earlier
	 * than the product version. Otherwise it runs the initial scripts, then each version folder in
	 * map order, and for each team path runs common scripts when allowed and then normal scripts.
	 * After each version it runs the version-stamp scripts, then the final status scripts. For
	 * CDB$ROOT only the common scripts run. Every step writes into one shared log file.
	 */
	protected void upgradeORDS(Connection conn, String schemaVer, String conName, boolean includeCommonScript) throws Exception {
		
		final String productVer = params.get("product.version");
		
		// first check that we have version numbers
		if(NullOrEmpty.nullOrEmpty(schemaVer) || NullOrEmpty.nullOrEmpty(productVer)){
			LOG.fine("Error, cannot upgrade because schema version is " + schemaVer + " product version is" + productVer);
			return;
		}
		
		if(VersionFormat.isEarlierVersion(schemaVer, productVer)) {
			final String msgKey = !NullOrEmpty.nullOrEmpty(conName)?"CON_UPGRADE":"UPGRADE_SCHEMA"; 
			
			log(InstallerMessages.format(msgKey, params.get("product.name"), schemaVer, productVer,conName));
			
			// Stored before getUpgradeVersions so that call and later script loading can read the
			// starting version from params.
			params.put("current.version", schemaVer);
			
			UpgradeVersionsXML upgradeVer = UpgradeVersionsXML.getUpgradeVersions(clResources, params, schemaVer);
			
			Map<String,List<String>> versionFolders = upgradeVer.getVersionFolders();
			final long upgradeTime = System.currentTimeMillis();
			String logFolder = null;
			// Same log-folder rule as setupScriptLog: an explicit log.folder wins, otherwise the
			// folder is derived from the war file.
			if(!NullOrEmpty.nullOrEmpty(params.get("log.folder"))) {
				logFolder = LogFolder.getLogFolder(params.get("log.folder"));	
			} else {
				logFolder = LogFolder.getLogFolder(war);
			}
			
			try {
				Scripts upgradeScripts = upgradeVer.getInitialScripts();
				upgradeScripts.setLogPath(logFolder);
				upgradeScripts.setLogName(params.get("installer"), conName);
				
				// One log file collects the whole upgrade; its stream and path are handed to every
				// later executeScripts call here.
				File logFile = Runner.getLogFile(upgradeScripts);
				String orgLogName = logFile.getAbsolutePath();
				
				// The stream is closed on success and on failure alike.
				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(logFile));) {
			        log(InstallerMessages.getString("DOTS_3") + " " + InstallerMessages.format("LOG_FILE_CREATED", orgLogName));
					log(InstallerMessages.getString("DOTS_3") + " " + InstallerMessages.format("UPGRADE_INTERIM", params.get("product.abbreviation").toUpperCase(), productVer));
					
					// For CDB$ROOT, these sql scripts are not needed
			        writeLog(bos, "Upgrade intialize");
			        if(!"CDB$ROOT".equals(conName)) {
			        	Runner.executeScripts(clResources, conn, upgradeScripts,bos, orgLogName);			
			        }
			        
					if(!NullOrEmpty.nullOrEmpty(versionFolders)) {
						// Tracks the version key being processed, for log lines and for stamping
						// that version once its teams finish.
						String upgradeVersion = null;
						Set<String> versionNums = versionFolders.keySet();
						for(String versionNum:versionNums) {
							upgradeVersion = versionNum;
							List<String> teamFolders = versionFolders.get(versionNum);
							for(String teamPath:teamFolders) {
								if(isProcessCommonScript(includeCommonScript)) {
					            	// get the oracle script param from command file
					            	final String origOrclScript = params.get("use.oraclescript.param");
					            	params.put("use.oraclescript.param", "TRUE");
					            	
					            	Scripts commonScripts = ScriptXML.getUpgradeScripts(clResources, teamPath, params, true);
									if(commonScripts != null) {
							        	setupUpgradeScriptLogs(commonScripts, logFolder, conName, versionNum);
										writeLog(bos, "Upgrade version: " + upgradeVersion + " teamPath: " + teamPath + " using upgrade_common.xml");
										Runner.executeScripts(clResources, conn, commonScripts,bos, orgLogName);
									}
						        	params.put("use.oraclescript.param", origOrclScript);
								} 
						        // do not run normal teams for CDB$ROOT
								if("CDB$ROOT".equals(conName)) {
									continue;
								}
						        
					            Scripts scripts = ScriptXML.getUpgradeScripts(clResources, teamPath, params, false);
					        	writeLog(bos, "Upgrade version: " + upgradeVersion + " teamPath: " + teamPath);
				        		Runner.executeScripts(clResources, conn, scripts, bos, orgLogName);
							}
							
							// do not run normal teams for CDB$ROOT
					        if(!"CDB$ROOT".equals(conName)) {
						        // After each version's teams, the version-stamp scripts record
						        // that version as reached, so a later failure leaves the schema at
						        // the last completed step.
						        upgradeScripts = upgradeVer.getUpdateVersionScripts();
						        setVersionNumber(upgradeScripts,upgradeVersion);
						        upgradeScripts.setLogPath(logFolder);
						        upgradeScripts.setLogName(params.get("installer"), conName);
						        Runner.executeScripts(clResources, conn, upgradeScripts,bos, orgLogName);
					        }
						}
					}
					
					// For CDB$ROOT, these sql scripts are not needed
					if(!"CDB$ROOT".equals(conName)) {
				        upgradeScripts = upgradeVer.getFinalScripts();
				        upgradeScripts.setLogPath(logFolder);
				        upgradeScripts.setLogName(params.get("installer"), conName);
				        writeLog(bos, "Upgrade status");
				        Runner.executeScripts(clResources, conn, upgradeScripts,bos, orgLogName);
			        }
			        
			        writeLog(bos, "Upgrade complete");
			        // The root has no schema version to read back, so the product version is
			        // reported; other containers report the version actually stored by the
			        // scripts.
			        if("CDB$ROOT".equals(conName)) {
			        	log(InstallerMessages.format("UPGRADE_COMPLETED", params.get("product.version"),formatElaspedTime(System.currentTimeMillis() - upgradeTime)));
			        } else {
			        	// during upgrade stage, need to get schema version for log info.
			        	String updatedSchemaVersion = getSchemaVersion(conn);
						log(InstallerMessages.format("UPGRADE_COMPLETED", updatedSchemaVersion, formatElaspedTime(System.currentTimeMillis() - upgradeTime)));
			        }
					
					// for container completed work
					updateContainerCompleted(conName, "upgrade", params.get("product.version"));
			        
					// Flushes buffered log text before the try block closes the stream.
					bos.flush();
				}
			}
			catch(Exception e) {
	        	if(e instanceof IOException) {
	        		throw (IOException) e;
	        	} else {
	        		throw new IOException(e);
	        	}
	        }
		}
	}
	
	/**
	 * Common scripts run only when the caller asked for them and service.type is not "atp".
	 */
	private boolean isProcessCommonScript(boolean includeCommonScript) {
    	// ATP databases do not run the common upgrade scripts
    	final boolean atp = "atp".equals(params.get("service.type"));
    	if(!includeCommonScript || atp) {
    		return false;
    	}
    	 return true;
	}
	
	/**
	 * Throws IOException for an empty script list. The log name includes the container when one is
	 * given, plus the upgrade version, so each version's common run gets its own log.
	 */
	private void setupUpgradeScriptLogs(Scripts scripts, String logFolder, String conName, String versionNum) throws IOException {
		if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
    		throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
    	}
    	
		scripts.setLogPath(logFolder);
		if(!NullOrEmpty.nullOrEmpty(conName)) {
			scripts.setLogName(params.get("installer"), conName, versionNum);
		} else {
			scripts.setLogName(params.get("installer"), versionNum);	
		}
	}
	
	/**
	 * Reads the first row of ords_metadata.ords_version; with no row, a localized error text is
	 * returned in place of a version rather than throwing.
	 */
	private String getSchemaVersion(Connection conn) throws Exception {
		String schemaVer = null;
		// during upgrade stage, need to get schema version for log info.
		try (Statement stmt = conn.createStatement(); 
				ResultSet rs = stmt.executeQuery("select version from ords_metadata.ords_version");) {
			if (rs.next()) {
	        	schemaVer = rs.getString(1);
	        } else {
	        	schemaVer = InstallerMessages.getString("ERROR_ORDS_VERSION");
	        }
		}
		return schemaVer;
	}
	
	/**
	 * Only the first script is changed. Its argument list must already hold at least two entries
	 * and accept set(). For version key V, the arguments become "UPGRADING", V.
	 */
	private void setVersionNumber(Scripts upgradeScripts, String version) {
		if(upgradeScripts.getScripts() != null && upgradeScripts.getScripts().size() >= 1) {
			Scripts.ScriptInfo script = upgradeScripts.getScripts().get(0);
			List<String> args = script.getArgs();
			args.set(0, "UPGRADING");
			args.set(1, version);
		}
	}

	/**
	 * Failures are logged as warnings and never thrown, so an install that calls this keeps going
	 * if migration fails. A team with no scripts is skipped. Timing and messages appear only for a
	 * standalone run.
	 */
	protected void migrateAPEXRest(Connection conn, boolean isStandaloneMigrate, String conName) throws IOException {
		
		long migrateTime = 0;
		if(isStandaloneMigrate) {
			log("\n" + InstallerMessages.format("MIGRATE_DATA", params.get("product.name"), params.get("product.version")));
			migrateTime = System.currentTimeMillis();
		}
		
		List<String> teams = TeamOrder.getTeamOrderList(clResources, "migrate.apex.rest");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			LOG.warning(InstallerMessages.getString("ERRORTEAMFOLDER")); 
			return;
		}
		
		try {
			for(String team:teams) {
        		Scripts scripts = ScriptXML.getMigrationScripts(clResources, team, params);
            	if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		LOG.warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            		continue;
            	}
            	// Suffixes the team name, e.g. team "core" in container "PDB1" logs as
            	// "core_migrate_apex_PDB1", so migration logs do not overwrite install logs.
            	setupScriptLog(scripts, team + MIGRATE_APEX, conName);
            	
            	Runner.executeScripts(clResources, conn, scripts);
			}
			
			if(isStandaloneMigrate) {
				log(InstallerMessages.format("MIGRATE_COMPLETED", params.get("product.version"), formatElaspedTime(System.currentTimeMillis() - migrateTime)));
			}
		} catch(Exception e) {
			LOG.warning(InstallerMessages.getString("ERRORMIGRATE"));
		}
	}
	
	// Configure
	protected void configurePlSqlGateway(Connection conn, boolean isStandaloneConfigure, String conName, Map<String,String> configParams) throws IOException {
		
		long configureTime = 0;
		if(isStandaloneConfigure) {
			configureTime = System.currentTimeMillis();
		}

		List<String> teams = TeamOrder.getTeamOrderList(clResources, "configure.gateway");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			LOG.warning(InstallerMessages.getString("ERRORTEAMFOLDER")); 
			return;
		}
		
		try {
			for(String team:teams) {
        		Scripts scripts = ScriptXML.getConfiguredScripts(clResources, team, configParams);
            	if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		LOG.warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            		continue;
            	}
            	setupScriptLog(scripts, team + CONFIGURE_GATEWAY, conName);
            	
            	Runner.executeScripts(clResources, conn, scripts);
			}
			
			if(isStandaloneConfigure) {
				log(InstallerMessages.format("CON_CONFIGURE_COMPLETED", configParams.get("product.version"), formatElaspedTime(System.currentTimeMillis() - configureTime)));
			}
		} catch(Exception e) {
			// The warning names the gateway user from configParams; the exception itself is not
			// propagated.
			LOG.warning(InstallerMessages.format("ERROR_CONFIGURE", configParams.get("gateway.user")));
		}
	}
	
	// Unconfigure
	protected void removeConfiguredPlSqlGateway(Connection conn, boolean isStandaloneRemoveConfigure, String conName, Map<String,String> configParams) throws IOException {

		long configureTime = 0;
		if(isStandaloneRemoveConfigure) {
			log("\n" + InstallerMessages.getString("REMOVE_CONFIGURED_GATEWAY"));
			configureTime = System.currentTimeMillis();
		}

		List<String> teams = TeamOrder.getTeamOrderList(clResources, "remove.gateway");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			LOG.warning(InstallerMessages.getString("ERRORTEAMFOLDER")); 
			return;
		}
		
		try {
			for(String team:teams) {
        		Scripts scripts = ScriptXML.getRemoveConfiguredScripts(clResources, team, configParams);
            	if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		LOG.warning(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            		continue;
            	}
            	setupScriptLog(scripts, team + UNCONFIGURE_GATEWAY, conName);
            	
            	Runner.executeScripts(clResources, conn, scripts);
			}
			
			if(isStandaloneRemoveConfigure) {
				log(InstallerMessages.format("CON_UNCONFIGURE_COMPLETED", configParams.get("product.version"), formatElaspedTime(System.currentTimeMillis() - configureTime)));
			}
		} catch(Exception e) {
			LOG.warning(InstallerMessages.getString("ERROR_REMOVE_CONFIGURE"));
		}
	}
	
	/**
	 * Strict like installORDS: a missing ordering or an empty team script list aborts with
	 * IOException.
	 */
	protected void uninstallORDS(Connection conn, String conName) throws IOException {
		final String msgKey = !NullOrEmpty.nullOrEmpty(conName)?"CON_UNINSTALL":"UNINSTALL_ORDS"; 
		log(InstallerMessages.format(msgKey, params.get("product.name"),conName));
		
		List<String> teams = TeamOrder.getTeamOrderList(clResources, "uninstall");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER")); 
		}
        	
        final long installTime = System.currentTimeMillis();
        try {
        	for(String team:teams) {
        		Scripts scripts = ScriptXML.getUninstallScripts(clResources, team, params);
    			if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            	}
    			
            	setupScriptLog(scripts, team, conName);
            	Runner.executeScripts(clResources, conn, scripts);
			}
        	
			log(InstallerMessages.format("UNINSTALL_COMPLETED", formatElaspedTime(System.currentTimeMillis() - installTime)));
			
			// for container completed work
			updateContainerCompleted(conName, "uninstall", params.get("product.version"));
        }
        catch(Exception e) {
        	if(e instanceof IOException) {
        		throw (IOException) e;
        	} else {
        		throw new IOException(e);
        	}
        }
	}
	
	/**
	 * schemaVer is used only in the start and completion messages; the scripts come from the
	 * "validate" ordering.
	 */
	protected void validateORDS(Connection conn, String schemaVer, String conName) throws IOException {
		final String msgKey = !NullOrEmpty.nullOrEmpty(conName)?"CON_VALIDATE":"VALIDATE_ORDS"; 
		log(InstallerMessages.format(msgKey, params.get("product.name"), schemaVer, conName));
		
		List<String> teams = TeamOrder.getTeamOrderList(clResources, "validate");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER")); 
		}
        	
        final long installTime = System.currentTimeMillis();
        try {
        	for(String team:teams) {
        		Scripts scripts = ScriptXML.getValidateScripts(clResources, team, params);
    			if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            	}
    			
            	setupScriptLog(scripts, team, conName);
            	Runner.executeScripts(clResources, conn, scripts);

			}
        	
			log(InstallerMessages.format("VALIDATE_COMPLETED", schemaVer, formatElaspedTime(System.currentTimeMillis() - installTime)));
			
			// for container completed work
			updateContainerCompleted(conName, "validate", params.get("product.version"));
        }
        catch(Exception e) {
        	if(e instanceof IOException) {
        		throw (IOException) e;
        	} else {
        		throw new IOException(e);
        	}
        }
	}
	
	/**
	 * Runs the "reset.passwords" ordering with the same strict error handling as install.
	 */
	protected void resetPasswords(Connection conn, String conName) throws IOException {
		final String msgKey = !NullOrEmpty.nullOrEmpty(conName)?"CON_RESET_PASSWORD":"RESET_PASSWORD"; 
		log(InstallerMessages.format(msgKey, params.get("product.name"), conName));
			
		List<String> teams = TeamOrder.getTeamOrderList(clResources, "reset.passwords");
		if(NullOrEmpty.nullOrEmpty(teams)) {
			throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER")); 
		}
			    	
		final long installTime = System.currentTimeMillis();
		try {
			for(String team:teams) {
				Scripts scripts = ScriptXML.getResetPasswordScripts(clResources, team, params);
				if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
					throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
				}
				    	
				setupScriptLog(scripts, team, conName);
				Runner.executeScripts(clResources, conn, scripts);
			
			}
				    	
			log(InstallerMessages.format("RESET_PASSWORDS_COMPLETED", formatElaspedTime(System.currentTimeMillis() - installTime)));
			
			// for container completed work
			updateContainerCompleted(conName, "reset.passwords", params.get("product.version"));
		}
		catch(Exception e) {
			if(e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw new IOException(e);
			}
		}
	}

	// if processType starts with "export.", it's for export metadata; otherwise it's for import metadata.
	protected void exportOrImportMetadata(Connection conn, String conName, String processType) throws IOException {
		String msgKey = processType.toLowerCase().startsWith("export.")?"EXPORT_METADATA":"IMPORT_METADATA"; 
		log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"), conName));
		
		List<String> teams = TeamOrder.getTeamOrderList(clResources, processType);
		if(NullOrEmpty.nullOrEmpty(teams)) {
			throw new IOException(InstallerMessages.getString("ERRORTEAMFOLDER")); 
		}
        	
        final long processTime = System.currentTimeMillis();
        try {
        	for(String team:teams) {
        		Scripts scripts = ScriptXML.getExportOrImportScripts(clResources, team, params, processType);
    			if(scripts == null || NullOrEmpty.nullOrEmpty(scripts.getScripts())) {
            		throw new IOException(InstallerMessages.format("ERRORSCRIPTINFO", scripts.getFolder()));
            	}
    			
            	setupScriptLog(scripts, team, conName);
            	Runner.executeScripts(clResources, conn, scripts);

			}
        	
        	msgKey = processType.toLowerCase().startsWith("export.") ? "EXPORT_COMPLETED" : "IMPORT_COMPLETED";
			log(InstallerMessages.format(msgKey, params.get("product.name"), params.get("product.version"), formatElaspedTime(System.currentTimeMillis() - processTime)));
			
			// for container completed work
			updateContainerCompleted(conName, processType, params.get("product.version"));
        }
        catch(Exception e) {
        	if(e instanceof IOException) {
        		throw (IOException) e;
        	} else {
        		throw new IOException(e);
        	}
        }
	}
	
	/**
	 * Bequeath mode opens a local OCI connection as SYSDBA with an empty connect string. It can
	 * then switch to the PDB named in use.pdbname. Otherwise it builds the connection through
	 * ConnectionFactory from db.url, sys.user and sys.password. Auto-commit is turned off, so
	 * callers must commit. On SQLException any half-opened connection is closed before rethrowing.
	 */
	protected Connection getConnection() throws SQLException {
    	OracleConnection conn = null;
    	Properties props;
    	try {
        	final boolean useBequeathConnect = Boolean.valueOf(params.get("bequeath.connect"));
        	if(useBequeathConnect) {
        		props = new Properties();
                props.put("internal_logon", "sysdba");
	        	conn = (OracleConnection)DriverManager.getConnection ("jdbc:oracle:oci8:@", props);
	        	
	        	// for bequeath connect, switch to a container if one is given
	        	final String pdbName = params.get("use.pdbname");
	        	if(!NullOrEmpty.nullOrEmpty(pdbName)) {
	        		try(Statement stmt = conn.createStatement();) {
	        			// The container name is wrapped in double quotes, so it is matched exactly
	        			// as given, including case.
	        			stmt.executeUpdate("ALTER SESSION SET CONTAINER = \"" + pdbName +"\"");
	        		} 
	        	}
        	} else {
	        	String url = params.get("db.url");
	        	final String moniker = params.get("conn.factory.type");
	            // An unknown factory name makes valueOf throw IllegalArgumentException, which this
	            // catch block does not handle.
	            final ConnectionFactoryType connFactType = ConnectionFactoryType.valueOf(moniker.toUpperCase());
	            props = new Properties();
	        	
	        	String user = params.get("sys.user");
	        	String passwd = params.get("sys.password");
	        	
	        	// A password beginning with "@" is passed, without the "@", to Passwords.comingIn,
	        	// and the result is used as the password.
	        	if(!NullOrEmpty.nullOrEmpty(passwd) && passwd.startsWith("@")){
	        		passwd = Passwords.comingIn(passwd.substring(1));
	        	}
	        	
	        	ConnectionFactory connFactory =
	                    ConnectionFactory.builder().factoryType(connFactType.factoryType()).user(
	                            user, passwd).url(url)
	                    .properties(props).build();
	        	
	        	conn = (OracleConnection) connFactory.getConnection();
	        }
        	
        	conn.setAutoCommit(false);
        	return conn;
        }
        catch(SQLException e) {
        	LOG.severe(e.getMessage());
        	Closeables.close(conn);
        	throw e;
        }
	}
	
	// convenience to set cdb process param
	protected void setCDBProcessParam(boolean value) {
		// Stores "TRUE" or "FALSE" for the scripts and, by the same flag, turns on completed-work
		// tracking.
		params.put("cdb.install", Boolean.toString(value).toUpperCase());
		includeRestart = value;
	}
	
	protected void setupScriptLog(Scripts scripts, String team, String name) throws Exception {
    	if(!NullOrEmpty.nullOrEmpty(params.get("log.folder"))) {
    		scripts.setLogPath(LogFolder.getLogFolder(params.get("log.folder")));	
    	} else {
    		scripts.setLogPath(LogFolder.getLogFolder(war));
    	}
    	
    	// With no container name the log name is just the team, e.g. "core"; otherwise
    	// "core_PDB1".
    	String logName = !NullOrEmpty.nullOrEmpty(name)?team + "_" + name:team;
    	scripts.setLogName(params.get("installer"), logName);
    }
	
	// for upgrading log special info
	private void writeLog(BufferedOutputStream bos, String msg) throws Exception {
		String fullMsg = InstallerMessages.format("LOG_INFO_MSG", msg) + "\n";
	    // Bytes are encoded as UTF-8 and are not flushed here; the upgrade flushes before closing.
	    bos.write(fullMsg.getBytes("UTF-8"));
	}
	
	// for managing container completed work
	protected void updateContainerCompleted(String conName, String processType, String version) {
		// Example with tracking on: install in PDB1 with version V, then upgrade in PDB2 with no
		// version gives "PDB1^install^V|PDB2^upgrade^null".
		if(includeRestart) {
			if(conCompleted == null) {
				conCompleted = new StringBuilder(); 
			}
			
			if(conCompleted.length() != 0) {
				conCompleted.append("|");
			}
			
			conCompleted.append(conName).append("^").append(processType).append("^");
			if(!NullOrEmpty.nullOrEmpty(version)) {
				conCompleted.append(version);
			} else {
				conCompleted.append(NULL_STR);
			}
		}
	}
	
	// lowers the log level of the script runner and DBUtil loggers
	protected void setLogLevel() {
		// SEVERE and WARNING thresholds silence routine output from those two named loggers.
		Logger.getLogger("oracle.dbtools.raptor.newscriptrunner").setLevel(Level.SEVERE);
		Logger.getLogger("oracle.dbtools.db.DBUtil").setLevel(Level.WARNING);
	}

	
	/*
	 * Converts elapsed milliseconds to a duration string,
	 * e.g. "1 Days 05:16:42.160" or "05:16:42.160"
	 */
	protected String formatElaspedTime(long elapsedMillis) {
		
	    long elapsedSeconds = elapsedMillis / 1000;
	    long mills = elapsedMillis % 1000;
	    long days = 0;
	    long hours = 0;
	    long minutes = (long) Math.floor( (elapsedSeconds % 3600) / 60 );
	    long seconds = (long) Math.floor(elapsedSeconds % 60);

	    hours = (long) Math.floor(elapsedSeconds / 3600);
	    days = (long) Math.floor(hours / 24);
	    hours = hours - (days * 24); 
	    
	    if(days > 0) {
	    	return String.format("%d Days %02d:%02d:%02d.%d %n", days, hours, minutes, seconds, mills);
	    } else {
	    	return String.format("%02d:%02d:%02d.%d %n", hours, minutes, seconds, mills);
	    }
	}
	
	protected boolean isMigrate(String conName) {
		// Boolean.valueOf accepts "true" in any case; null or any other text means no migration.
		final boolean migrate = Boolean.valueOf(params.get("migrate.apex.rest"));
		if(migrate && !NullOrEmpty.nullOrEmpty(conName) 
				&& (conName.equals("CDB$ROOT") || conName.equals("PDB$SEED"))) {
			return false;
		}
		return migrate;
	}
	
	protected boolean isConfigurePlSqlGateway(String conName) {
		
		// The root and seed containers are never configured; otherwise a non-empty gateway user
		// with mode "proxied" is required.
		if(!NullOrEmpty.nullOrEmpty(conName) 
				&& (conName.equals("CDB$ROOT") || conName.equals("PDB$SEED"))) {
			return false;
		}
		
		final boolean configure = !NullOrEmpty.nullOrEmpty(params.get("gateway.user")) 
				&& "proxied".equals(params.get("plsql.gateway.mode"));
		if(configure){
			return true;
		}
		return false;
	}
	
	protected boolean isRemoveConfiguredPlSqlGateway(String conName) {
		
		// Removal is chosen for a named gateway user whose mode is "direct" or "disabled"; root
		// and seed are excluded.
		if(!NullOrEmpty.nullOrEmpty(conName) 
				&& (conName.equals("CDB$ROOT") || conName.equals("PDB$SEED"))) {
			return false;
		}
		
		final boolean doNotConfigure = !NullOrEmpty.nullOrEmpty(params.get("gateway.user")) 
				&& ("direct".equals(params.get("plsql.gateway.mode"))
				|| "disabled".equals(params.get("plsql.gateway.mode")));
		if(doNotConfigure){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks the PDB_LOCKDOWN parameter on 12.2 or later databases. If a profile is set, it clears
	 * the profile for this session and remembers the name for checkEnablePdbLockDown. Setting
	 * pdb.disable.lockdown to exactly "false" skips the check; any other value, or no value,
	 * allows it.
	 */
	protected void checkDisablePdbLockDown(Connection conn, String conName) throws Exception {
		if(conn == null || conn.isClosed()) {
        	return;
        }
		
		// Cleared first so a profile remembered for an earlier container cannot be restored on
		// this one.
		profileName = null;
		isDisabledPdbLockDown = false;
		
		if(params.containsKey("pdb.disable.lockdown")) {
			String disableLockdown = params.get("pdb.disable.lockdown");
			if(!NullOrEmpty.nullOrEmpty(disableLockdown) && disableLockdown.equals("false")) {
				return;
			}
		}
		
		if(isDb122orLater(conn)) {
			try(Statement query = conn.createStatement();
				ResultSet rs = query.executeQuery("select upper(name), value from v$parameter where upper(name) = 'PDB_LOCKDOWN'");){
				if(rs.next()) {
					String paramKey = rs.getString(1);
					if(!NullOrEmpty.nullOrEmpty(paramKey) && paramKey.equals("PDB_LOCKDOWN")) {
						profileName = rs.getString(2);
						if(!NullOrEmpty.nullOrEmpty(profileName)) {
							try(Statement alterStmt = ((OracleConnection) conn).createStatement()) {
								alterStmt.executeUpdate("ALTER SESSION SET PDB_LOCKDOWN = ''");
								// Only after the ALTER succeeds is the profile marked for restore.
								isDisabledPdbLockDown = true;
							}
							
							if(!NullOrEmpty.nullOrEmpty(conName)) {
								log(InstallerMessages.format("DISABLE_CON_LOCKDOWN", conName, profileName) + "\n");
							} else {
								log(InstallerMessages.format("DISABLE_LOCKDOWN", profileName) + "\n");
							}
						}
					}
				} 
			}
		} 
	}
	
	/**
	 * Restores the remembered profile only if checkDisablePdbLockDown actually cleared it; the
	 * state is then reset, so a second call does nothing. If the ALTER throws, the state is kept.
	 */
	protected void checkEnablePdbLockDown(Connection conn, String conName) throws Exception {
		if(conn == null || conn.isClosed()) {
        	return;
        }
		
		if(isDisabledPdbLockDown && !NullOrEmpty.nullOrEmpty(profileName)) {
			try(Statement alterStmt = ((OracleConnection) conn).createStatement()) {
				alterStmt.executeUpdate(ALTER_SESSION_SET_PDB_LOCKDOWN + profileName);
				if(!NullOrEmpty.nullOrEmpty(conName)) {
					log(InstallerMessages.format("ENABLE_CON_LOCKDOWN", conName, profileName) + "\n");
				} else {
					log(InstallerMessages.format("ENABLE_LOCKDOWN", profileName) + "\n");
				}
				isDisabledPdbLockDown = false;
				profileName = null;
			}
		}
	}
	
	/**
	 * The first call queries DBMS_DB_VERSION; later calls reuse the cached numbers even for a
	 * different connection.
	 */
	protected boolean isDb122orLater(Connection conn) throws SQLException {
		if(dbRelease != 0) {
			return checkValidDBPdbLockDown();
		}
		
		// An anonymous PL/SQL block returns VERSION and RELEASE through two integer OUT
		// parameters.
		try(CallableStatement callStmt = conn.prepareCall("begin ? := SYS.DBMS_DB_VERSION.VERSION; ? := SYS.DBMS_DB_VERSION.RELEASE; end;");) {
			
		    callStmt.registerOutParameter(1, Types.INTEGER); //DBMS_DB_VERSION.VERSION
		    callStmt.registerOutParameter(2, Types.INTEGER); //DBMS_DB_VERSION.RELEASE
		    	      
		    // execute getDBVersion
		    callStmt.execute();
		
		    dbRelease = callStmt.getInt(1);
		    dbRelMjr = callStmt.getInt(2);
		}
			    
		return checkValidDBPdbLockDown();
	}
	
	private boolean checkValidDBPdbLockDown() {
		// Examples: 11.x gives false, 12.1 gives false, 12.2 gives true, and any version from 13
		// up gives true.
		if(dbRelease >= 12) {
			if(dbRelease == 12 && dbRelMjr < 2) {
				return false;
			}
			return true;
		}
		return false;
	}

	protected boolean isResetPasswords() {
		// Only "true" in any case enables a reset; null or other text disables it.
		return Boolean.valueOf(params.get("reset.passwords"));
	}
	
    private void log(String msg) {
		if(isConsoleAvail){
			LOG.console(msg);	
		} else {
			LOG.info(msg);		
		}
	}
    
    // when the sys user is SYS AS SYSDBA, make sure the oracle script parameter is enabled for uninstall
    protected void checkUninstallParams() {
    	String user = params.get("sys.user");
    	// A cheap prefix check lets users not starting with "SYS" return before the normalization
    	// below.
    	if(NullOrEmpty.nullOrEmpty(user) || !user.trim().toUpperCase().startsWith("SYS")) {
    		return;
    	}
    	
    	// Removing all spaces and upper-casing makes "sys as sysdba" and " SYS  AS SYSDBA " both
    	// match "SYSASSYSDBA".
    	user = user.trim().replaceAll(" ", "").toUpperCase();
		String sysuser = SYS_AS_SYSDBA.replaceAll(" ", "");
		if(sysuser.equals(user)) {
			boolean isOracleScriptEnabled = Boolean.valueOf(params.get("use.oraclescript.param"));
			if(!isOracleScriptEnabled) {
				params.put("use.oraclescript.param", "true");
			}
		}
    }
		
	/**
	 * Parses "name^process^user^mode" entries joined by "|" into a map that keeps input order. A
	 * repeated name keeps its first position but takes the later values. An entry with fewer than
	 * four non-empty trailing fields, such as one ending in "^", throws
	 * ArrayIndexOutOfBoundsException because split drops trailing empty strings.
	 */
	protected Map<String,String[]> getGatwayInfo(String gatewayInfo) throws Exception {
		 
		final Map<String,String[]> containers = new LinkedHashMap<String,String[]> ();
		String gatewayStr = gatewayInfo;
		LOG.fine("gatewayInfo: " + gatewayStr);
		
		if(!NullOrEmpty.nullOrEmpty(gatewayStr)) {
			String conDelimiter = "\\|";
			String conSeparator = "\\^";
			String[] containerLst = gatewayStr.split(conDelimiter);
			for(String container : containerLst) {
				String[] info = container.split(conSeparator);
				String name = info[0];
				String gwInfo[] = new String[3];
				gwInfo[PROCESS_NDX] = info[1];
				gwInfo[GATEWAY_USER_NDX] = info[2];
				gwInfo[GATEWAY_MODE_NDX] = info[3];
				LOG.fine("getGatwayInfo, name = " + name + " configureType =" + gwInfo[PROCESS_NDX] + " gatewayUser =" + gwInfo[GATEWAY_USER_NDX] + " gatewayMode =" + gwInfo[GATEWAY_MODE_NDX]);
				containers.put(name, gwInfo);
			}
		}
		
		LOG.fine("Total containers: " + containers.size());
		return containers;
	}
	
	/**
	 * Builds a map with the gateway user, the runtime user as the public user name, the product
	 * version, and configureType under "installer".
	 */
	protected Map<String, String> getPlSqlConfigureParams(String gatewayUser, String configureType) {
		if("configure.gateway".equals(configureType)) {
			return Immutables.maps().<String,String>builder()
					.add("gateway.user", gatewayUser)
					.add("user.name.public", params.get("runtime.user"))
					.add("product.version", params.get("product.version"))
					.add("installer", configureType)
					.build();
		}
		
		return Immutables.maps().<String,String>builder()
				.add("gateway.user", gatewayUser)
				.add("user.name.public", params.get("runtime.user"))
				.add("product.version", params.get("product.version"))
				.add("installer", configureType)
				.build();
	}
	
}
