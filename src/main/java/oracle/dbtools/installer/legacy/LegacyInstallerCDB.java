/*
 * Runs an install, upgrade, uninstall, validate, CDB-to-PDB migrate and/or password reset across
 * the containers of an Oracle multitenant database, choosing the action from the "installer"
 * parameter. The target list comes from the containers.info parameter, parsed into name ->
 * [process type, schema version], and is joined by container name with the live open mode and
 * restricted flag from v$containers. Each container is visited CDB$ROOT first, PDB$SEED second,
 * then the rest. For each one, setContainer moves the session in and opens the container read
 * write if it is read only or mounted, a base-class operation runs, and resetContainer restores
 * the original state. isRAC is set once per run and adds an all-instances clause to the open and
 * close statements. On failure, a restart properties file records the container list and the
 * conCompleted contents.
 */
package oracle.dbtools.installer.legacy;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.InstallerMessages;
import oracle.jdbc.OracleConnection;

/**
 * Uses the params map, war file and per-container operations of LegacyInstallerBase; CDBProcessing
 * builds a new instance for each run.
 */
public class LegacyInstallerCDB extends LegacyInstallerBase {
    public static final String CDB_ROOT = "CDB$ROOT";

    /**
     * Ordered by con_id, so the LinkedHashMap built from this query keeps container-id order,
     * which decides the order of ordinary containers in cdbResetPasswords.
     */
    private static final String CONTAINERS_INFO_SQL = "select con_id, name, open_mode, restricted from v$containers order by con_id";
    private static final String PDB_SEED = "PDB$SEED";
    /**
     * Open-mode values compared by exact match with v$containers.open_mode; READ ONLY and MOUNTED
     * are the modes that setContainer opens read write and resetContainer restores.
     */
    private static final String MOUNTED = "MOUNTED";
    private static final String READ_ONLY = "READ ONLY";
    private static final String RESTRICTED = "RESTRICTED";
    /**
     * Index of the schema version in the arrays parsed from containers.info, whose index 0 is the
     * process type.
     */
    private static final int VERSION_NDX = 1;
    /**
     * Indexes into the [default, temporary] tablespace pairs built by getContainersTablespaces.
     */
    private static final int DEFAULT_TBS_NDX = 0;
    private static final int TEMP_TBS_NDX = 1;
    /**
     * Indexes into the [con_id, open_mode, restricted] arrays built by getContainersInfo.
     */
    private static final int CON_ID_NDX = 0;
    private static final int CON_MODE_NDX = 1;
    private static final int CON_RESTRICTED_NDX = 2;

    LegacyInstallerCDB(File war, Map<String, String> params) {
        super(war, params);
    }

    /**
     * Builds a fresh instance, so isRAC starts false on every run.
     */
    public static void CDBProcessing(File war, Map<String, String> params) throws Exception {
        new LegacyInstallerCDB(war, params).processCDB();
    }

    /**
     * Validates the process type and target list, then uses one connection to dispatch by process
     * type and, optionally, reset passwords. A non-empty type that matches no branch runs no
     * container action and falls through to the password reset check. Any exception writes restart
     * properties (except for uninstall), is logged at severe level and is rethrown.
     */
    private void processCDB() throws Exception {
        String processType = params.get("installer");
        if ( NullOrEmpty.nullOrEmpty(processType)) {
            LOG.severe("Installer Error - The CDB processing type is null.");
            return;
        }

        // An empty or missing containers.info ends the run here, before a connection is opened or
        // any password is reset.
        Map<String, String[]> containers = getContainersToProcess();
        if ( NullOrEmpty.nullOrEmpty(containers) ) {
            LOG.fine("Container Info is empty.  Nothing to process.");
            return;
        }

        try {
            log("\n");

            // Both base-class calls are made before the connection is opened, ahead of every
            // container action below.
            setCDBProcessParam(true);
            setLogLevel();

            try (Connection conn = getConnection()) {
                // Must be set before any setContainer or resetContainer call, since both read
                // isRAC to decide on instances=all.
                isRAC = checkRACEnabled(conn);

                if ( "cdb.install".equals(processType) ) {
                    cdbInstallORDS(conn, containers);
                } else if ( "cdb.upgrade".equals(processType) ) {
                    cdbUpgradeORDS(conn, containers);
                } else if ( "cdb.uninstall".equals(processType) ) {
                    cdbUninstallORDS(conn, containers);
                } else if ( "cdb.validate".equals(processType) ) {
                    cdbValidateORDS(conn,containers);
                } else if ( "cdb.migrate".equals(processType) ) {
                    cdbToPDBMigrate(conn,containers);
                    // On success, migration also writes restart properties, with showFileMsg false
                    // so the file name is not logged.
                    writeRestartProperties(processType, false);
                }

                // The password reset runs after the chosen action, on the same connection.
                if (isResetPasswords()) {
                    if (!"none".equals(processType)) {
                        // if processing type is 'none'
                        // do not set the container to root.
                        // reset the password for the container only.
                	    setContainerToRoot(conn);
                    }

                    // The parsed list is passed so that containers marked install get the skip
                    // placeholder; the reset itself walks every container in v$containers.
                    cdbResetPasswords(conn, containers);
                }
            }
        } catch (Exception e) {
            // Uninstall failures write no restart file. Every other type, including migrate,
            // records the list with showFileMsg true, so the file name is logged.
            if ( !"cdb.uninstall".equals(processType)) {
                writeRestartProperties(processType, true);
            }
            LOG.severe(e.getMessage());

            throw e;
        }
    }

    /**
     * Installs into every listed container, then configures or removes the PL/SQL gateway where
     * gateway.info asks, including containers named only in gateway.info. CDB$ROOT and PDB$SEED
     * must both be in containers.info, or the method fails before touching the database.
     */
    private void cdbInstallORDS(Connection conn, Map<String, String[]> containers) throws Exception {
        if (!containers.containsKey(CDB_ROOT)) {
            throw new Exception(InstallerMessages.getString("ERROR_MISSING_CDBROOT"));
        }

        if (!containers.containsKey(PDB_SEED)) {
            throw new Exception(InstallerMessages.getString("ERROR_MISSING_PDBSEED"));
        }

        long installTime = System.currentTimeMillis();
        String productVersion = params.get("product.version");

        // For the "atp" service type, cdb.install and use.oraclescript.param are forced to FALSE;
        // otherwise use.oraclescript.param is TRUE for every container in this run.
        boolean atp = "atp".equals(params.get("service.type"));
        if (atp) {
            params.put("cdb.install", "FALSE");
            params.put("use.oraclescript.param", "FALSE");
        } else {
            params.put("use.oraclescript.param", "TRUE");
        }

        Map<String, String[]> containersInfo = getContainersInfo(conn);
        Map<String, String[]> gatewayInfo = getGatwayInfo(params.get("gateway.info"));

        // Gateway-only containers are appended after the listed ones. For them processType stays
        // null, so only gateway configuration runs.
        List<String> conNamesList = orderContainerNames(containers, gatewayInfo);

        boolean commonSchema = Boolean.parseBoolean(params.get("cdb.common.schema"));

        for (String conName: conNamesList) {
            // Relies on each name matching a row of v$containers; the open mode and restricted
            // flag read here decide how the container is opened and later restored.
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];
            String processType = null;
            String gatewayConfigType = null;
            String gatewayUser  = null;

            // values are read from the containers.info entry, where index 0 is the process type.
            // gateway is read from the gateway.info entry.
            String[] values = containers.get(conName);
            if (values != null ) {
                processType = values[0];
            }
            String[] gateway = gatewayInfo.get(conName);
            if (gateway != null) {
                gatewayConfigType = gateway[0];
                gatewayUser = gateway[1];
            }

            // Called before the try, so resetContainer in finally runs only after setContainer has
            // finished; an exception from setContainer propagates without a reset.
            setContainer(conn, conName, mode, restricted);

            try {
            	if (processType != null) {
            	    // The third installORDS argument is true only for CDB$ROOT outside ATP when
            	    // cdb.common.schema is not "true" (Boolean.parseBoolean treats null or any
            	    // other text as false); every other container gets false.
            	    if ( !atp && (CDB_ROOT.equals(conName))) {
                        if (commonSchema) {
                            installORDS(conn, conName, false);
                        } else {
                            installORDS(conn, conName, true);
                        }
            	    } else {
            	        installORDS(conn, conName, false);
            	    }
            	}

            	// gatewayMap comes from getPlSqlConfigureParams; a gateway type other than
            	// configure.gateway or remove.gateway builds the map but does nothing with it.
            	if (gatewayConfigType!=null) {
            		Map<String, String> gatewayMap = getPlSqlConfigureParams(gatewayUser, gatewayConfigType);
                    if ("configure.gateway".equals(gatewayConfigType) ) {
                        configurePlSqlGateway(conn, true, conName, gatewayMap);
                    } else if ("remove.gateway".equals(gatewayConfigType)) {
                    	removeConfiguredPlSqlGateway(conn, true, conName, gatewayMap);
                    }
            	}

            } finally {
                // Runs even when the install throws, returning the container to its original open
                // mode before the exception leaves the loop and stops the remaining containers.
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_INSTALL_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - installTime)));
    }

    /**
     * Upgrades or installs each container according to its entry's process type, then applies
     * gateway changes. CDB$ROOT is always processed: if it is absent from the list, it is added as
     * an upgrade.
     */
    private void cdbUpgradeORDS(Connection conn, Map<String, String[]> containers) throws Exception {

        boolean atp = "atp".equals(params.get("service.type"));
        // Under ATP both flags are fixed at FALSE for the run. Otherwise use.oraclescript.param is
        // set per container below: FALSE for upgrade and TRUE for install.
        if (atp) {
            params.put("cdb.install", "FALSE");
            params.put("use.oraclescript.param", "FALSE");
        }

        long upgradeTime = System.currentTimeMillis();
        String productVersion = params.get("product.version");

        Map<String, String[]> containersInfo = getContainersInfo(conn);

        if (!containers.containsKey(CDB_ROOT)) {
            // CDB$ROOT is not in the list: add it with an "upgrade" entry,
            // taking the schema version of the first listed container.
            String[] info = containers.entrySet().iterator().next().getValue();
            String[] conInfo = new String[2];
            conInfo[0] = "upgrade";
            conInfo[1] = info[1];

            // Mutates the map shared with processCDB, so a later cdbResetPasswords also sees
            // CDB$ROOT as an upgrade entry. It is inserted last but placed first by
            // orderContainerNames.
            containers.put(CDB_ROOT, conInfo);
        }

        Map<String, String[]> gatewayInfo = getGatwayInfo(params.get("gateway.info"));
        List<String> conNamesList = orderContainerNames(containers, gatewayInfo);

        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            String processType = null;
            String schemaVer = null;
            String gatewayConfigType = null;
            String gatewayUser  = null;

            String[] values = containers.get(conName);
            if (values != null ) {
                processType = values[0];
                schemaVer = values[1];
            }
            String[] gateway = gatewayInfo.get(conName);
            if (gateway != null) {
                gatewayConfigType = gateway[0];
                gatewayUser =gateway[1];
            }

            LOG.fine("conName=" + conName + " schemaVer=" + schemaVer + " processType=" + processType + " mode= " + mode + " restricted= " + restricted);

            setContainer(conn, conName, mode, restricted);

            try {
                if (processType != null) {
                    if ("upgrade".equals(processType)) {
                        if (!atp) {
                            params.put("use.oraclescript.param", "FALSE");
                        }
                        upgradeORDS(conn, schemaVer, conName, true);
                    } else if ("install".equals(processType)) {
                        // Under ATP, an install entry for CDB$ROOT is skipped. Here the
                        // two-argument installORDS is used, unlike in cdbInstallORDS.
                        if (!atp || !CDB_ROOT.equals(conName)) {
                            if (!atp) {
                                params.put("use.oraclescript.param", "TRUE");
                            }
                            installORDS(conn, conName);
                        }
                    }
                }

                if (gatewayConfigType!=null) {
                    if ("configure.gateway".equals(gatewayConfigType) ) {
                        // The gateway parameters are built inline from gateway.user, runtime.user
                        // and product.version, rather than through getPlSqlConfigureParams as the
                        // install path does.
                        ImmutableMap.Builder<String, String> configureMap = Immutables.maps().builder()
                        .add("gateway.user",  gatewayUser)
                        .add("user.name.public",  params.get("runtime.user"))
                        .add("product.version",  params.get("product.version"));
                        configurePlSqlGateway(conn, true, conName, configureMap.build());
                    } else if ("remove.gateway".equals(gatewayConfigType)) {
                        ImmutableMap.Builder<String, String> removeConfigMap = Immutables.maps().builder()
                        .add("gateway.user",  gatewayUser)
                        .add("user.name.public",  params.get("runtime.user"))
                        .add("product.version",  params.get("product.version"));
                        removeConfiguredPlSqlGateway(conn, true, conName, removeConfigMap.build());
                    }
                }
                
            } finally {
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_UPGRADE_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - upgradeTime)));
    }

    /**
     * Uninstalls from every listed container, root first and seed second. checkUninstallParams
     * runs once, only when the list is non-empty, and before any container is opened.
     */
    private void cdbUninstallORDS(Connection conn, Map<String, String[]> containers) throws Exception {
        long uninstallTime = System.currentTimeMillis();

        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containers);
        if (!conNamesList.isEmpty()) {
            checkUninstallParams();
        }

        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            setContainer(conn, conName, mode, restricted);

            try {
                uninstallORDS(conn, conName);
            } finally {
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_UNINSTALL_COMPLETED", formatElaspedTime(System.currentTimeMillis() - uninstallTime)));
    }

    /**
     * Validates each listed container against its schema version from containers.info. PDB$SEED
     * must be listed unless the service type is atp or pdb.exclude mentions PDB$SEED in any case;
     * for example, "pdb1,pdb$seed" upper-cases to a string that contains it.
     */
    private void cdbValidateORDS(Connection conn, Map<String, String[]> containers) throws Exception {

        boolean atp = "atp".equals(params.get("service.type"));

        boolean excludePdbSeed = false;
        String excludePDBStr = params.get("pdb.exclude");
        if ( !NullOrEmpty.nullOrEmpty(excludePDBStr) && excludePDBStr.toUpperCase().contains("PDB$SEED") ) {
            excludePdbSeed = true;
        }

        if (!atp && !excludePdbSeed && !containers.containsKey(PDB_SEED)) {
            throw new Exception((InstallerMessages.getString("ERROR_MISSING_PDBSEED")));
        }

        long validateTime = System.currentTimeMillis();

        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containers);

        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            String[] values = containers.get(conName);
            // The schema version is "" when containers.info gave the literal text null.
            String schemaVer = values[VERSION_NDX];

            setContainer(conn, conName, mode, restricted);

            try {
                validateORDS(conn, schemaVer, conName);
            } finally {
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_VALIDATE_COMPLETED", params.get("product.version"), formatElaspedTime(System.currentTimeMillis() - validateTime)));
    }

    /**
     * Resets passwords in every container reported by v$containers, not only the listed ones,
     * ordered root, seed, then by con_id. For a container whose listed process type is install,
     * user.public.password is swapped for the <<SKIP_RESET>> placeholder during resetPasswords.
     * The saved value is restored in finally, so the next container starts from the original
     * password.
     */
    private void cdbResetPasswords(Connection conn, Map<String, String[]> containers) throws Exception {

        long validateTime = System.currentTimeMillis();

        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containersInfo);
        String generatedPassword =  params.get("user.public.password");

        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            // Containers absent from the list, or listed with any type other than install, keep
            // the current password parameter.
            if (! NullOrEmpty.nullOrEmpty(containers) && containers.containsKey(conName)) {
                String[] values = containers.get(conName);

                String processType = values[0];
                if ("install".equals(processType)) {
                    params.put("user.public.password", "<<SKIP_RESET>>");
                }
            }

            setContainer(conn, conName, mode, restricted);

            try {
                resetPasswords(conn, conName);
            } finally {
                // Restores the value only while the placeholder is still in place; any other value
                // in the parameter is left as it is.
                if (!NullOrEmpty.nullOrEmpty(params.get("user.public.password")) && "<<SKIP_RESET>>".equals(params.get("user.public.password"))) {
                    params.put("user.public.password", generatedPassword);
                }
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_RESET_PASSWD_COMPLETED", formatElaspedTime(System.currentTimeMillis() - validateTime)));
    }

    /**
     * Two-pass migration driven by a per-container state map: pass one upgrades and exports
     * snapshots, and pass two uninstalls, reinstalls with the listed schema tablespaces and
     * imports snapshots. Example for a PDB listed as upgrade: upgrade, export, then uninstall,
     * install, import. CDB$ROOT listed as upgrade is upgraded and then uninstalled. PDB$SEED
     * listed as upgrade is upgraded, uninstalled and reinstalled, with no snapshot steps.
     */
    private void cdbToPDBMigrate(Connection conn, Map<String, String[]> containers) throws Exception {
        long processTime = System.currentTimeMillis();
        String productVersion = params.get("product.version");

        // Tablespaces come from container.schema.tablespaces, as name^default^temp entries; each
        // PDB that exports or reinstalls relies on one.
        Map<String, String[]> containersTbs = getContainersTablespaces("container.schema.tablespaces");
        Map<String, String[]> containersInfo = getContainersInfo(conn);
        List<String> conNamesList = orderContainerNames(containers);
        // Holds each container's next step, seeded from the listed process type and advanced as
        // steps finish; pass two reads only this map.
        Map<String, String> containersNextState = new HashMap<>();

        // First pass: upgrade and export snapshots
        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            String[] values = containers.get(conName);
            String schemaVer = values[VERSION_NDX];
            String nextState = values[0];
            containersNextState.put(conName, nextState);

            // Pass one touches only upgrade entries and the export.snapshot entries of ordinary
            // PDBs. Containers listed as install, uninstall or import.snapshot are left unchanged
            // for pass two.
            if ("upgrade".equals(nextState) ||
                ("export.snapshot".equals(nextState) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName))) {
                setContainer(conn, conName, mode, restricted);

                try {
                    if (nextState.equals("upgrade")) {
                        params.put("use.oraclescript.param", "TRUE");
                        upgradeORDS(conn, schemaVer, conName, true);

                        if (CDB_ROOT.equals(conName) || PDB_SEED.equals(conName)) {
                            containersNextState.put(conName,"uninstall");
                        } else {
                            containersNextState.put(conName,"export.snapshot");
                        }
                    }

                    // Runs for any ordinary PDB that reaches here, whether it was listed as
                    // upgrade or export.snapshot, so a PDB is exported right after its upgrade
                    // while it is still open.
                    if (!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) {
                        // process the export only after upgrade for a PDB
                        String[] tbs = containersTbs.get(conName);
                        params.put("schema.tablespace.default", tbs[0]);
                        params.put("schema.tablespace.temp", tbs[1]);

                        exportOrImportMetadata(conn, conName, "export.snapshot");
                        containersNextState.put(conName, "uninstall");
                    }

                } finally {
                    resetContainer(conn, conName, mode, restricted);
                }
            }
        }

        // These values stay in params for every uninstall, install and import in pass two, and
        // remain set after the method returns.
        params.put("exclude.user.public", "TRUE");
        params.put("cdb.install", "FALSE");
        params.put("user.public.password", "NONE");
        params.put("user.tablespace.default", "-DEFAULT");
        params.put("user.tablespace.temp", "-DEFAULT");

        // Second pass: uninstall, install and import snapshots
        for (String conName: conNamesList) {
            String[] info = containersInfo.get(conName);
            String mode = info[CON_MODE_NDX];
            String restricted = info[CON_RESTRICTED_NDX];

            String nextState = containersNextState.get(conName);
            // Selects uninstall for any container, install for all but CDB$ROOT, and
            // import.snapshot only for ordinary PDBs. A root listed as install and a seed listed
            // as import.snapshot are skipped.
            if ("uninstall".equals(nextState) ||
                ("install".equals(nextState) && !CDB_ROOT.equals(conName)) ||
                ("import.snapshot".equals(nextState) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName))) {

                setContainer(conn, conName, mode, restricted);

                try {
                    if ("uninstall".equals(nextState)) {
                        params.put("use.oraclescript.param", "TRUE");
                        uninstallORDS(conn, conName);

                        containersNextState.put(conName, "install");
                    }

                    // Set after any uninstall and before install or import, so only the uninstall
                    // step runs with the flag TRUE.
                    params.put("use.oraclescript.param", "FALSE");

                    // Checks the current state, so a container just moved from uninstall to
                    // install is reinstalled in the same open session.
                    if (!CDB_ROOT.equals(conName) && "install".equals(containersNextState.get(conName))) {
                        String[] tbs = containersTbs.get(conName);
                        if (tbs == null) {
                            throw new Exception("Cannot get the ORDS schema tablespaces for default and temporary");
                        }
                        params.put("schema.tablespace.default", tbs[0]);
                        params.put("schema.tablespace.temp", tbs[1]);

                        installORDS(conn, conName);

                        // PDB$SEED stays in the install state, so the import step below never runs
                        // for it.
                        if (!PDB_SEED.equals(conName)) {
                            containersNextState.put(conName, "import.snapshot");
                        }
                    }

                    if (!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName) && "import.snapshot".equals(containersNextState.get(conName))) {
                        exportOrImportMetadata(conn, conName, "import.snapshot");
                    }
                } catch (Throwable e) {
                    // Every container is reset in pass two, so a container that was already read
                    // write also gets its lockdown check in resetContainer.
                    resetContainer(conn, conName, mode, restricted);

                    throw e;
                }

                // Reached only on success; on failure, the catch above restores the container
                // before rethrowing.
                resetContainer(conn, conName, mode, restricted);
            }
        }

        log(InstallerMessages.format("CON_MIGRATE_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - processTime)));
    }

    /**
     * Parses "name^default^temp" entries separated by |; for example,
     * "PDB1^USERS^TEMP|PDB2^DATA^TEMP" gives {PDB1:[USERS, TEMP], PDB2:[DATA, TEMP]}. Each entry
     * needs three fields. A later duplicate name replaces the earlier pair but keeps the first
     * position. An empty or missing parameter yields an empty map.
     */
    private Map<String, String[]> getContainersTablespaces(String tbsKey) throws Exception {
        Map<String, String[]> containers = new LinkedHashMap<>();

        String containersStr = params.get(tbsKey);
        LOG.fine("containersStr: " + containersStr);
        if ( !NullOrEmpty.nullOrEmpty(containersStr) ) {
            // split takes regular expressions, so ^ and | are escaped to match literally.
            final String conSeparator = "\\^";
            final String conDelimiter = "\\|";

            String[] containerLst = containersStr.split(conDelimiter);
            for (String container: containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] conInfo = new String[2];
                conInfo[DEFAULT_TBS_NDX] = info[1];
                conInfo[TEMP_TBS_NDX] = info[2];

                containers.put(name, conInfo);
            }
        }

        LOG.fine("Total containers: " + containers.size());
        return containers;
    }

    /**
     * Moves the session into conName, first opening it read write if it is read only or mounted; a
     * read-write container is only switched into. Example on RAC for a mounted PDB1: alter
     * pluggable database "PDB1" open read write RESTRICTED force instances=all.
     */
    private void setContainer(Connection conn, String conName, String mode, String restrictedColumn) throws Exception {

        try (Statement alterStmt = ((OracleConnection)conn).createStatement()) {
            if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
                // The open statement is issued from the root, so the session leaves its current
                // container first.
                alterStmt.executeUpdate("alter session set container = CDB$ROOT");

                if (conName.equals(PDB_SEED)) {
                    // Set only for the seed; resetContainer sets it back to FALSE after reopening
                    // or closing the seed.
                    alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = TRUE");
                }

                StringBuilder ddl = new StringBuilder();
                String restricted = "";

                // A mounted container always opens restricted; a read-only one does so only if
                // v$containers reported restricted as YES, in any case.
                if (mode.equals(MOUNTED) || (! NullOrEmpty.nullOrEmpty(restrictedColumn) && restrictedColumn.equalsIgnoreCase("YES"))) {
                    restricted = RESTRICTED;
                }

                ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" open read write ").append(restricted).append(" force");
                if (isRAC) {
                    ddl.append(" instances=all");
                }

                alterStmt.executeUpdate(ddl.toString());
            }

            alterStmt.executeUpdate("alter session set container = \"" + conName + "\"");

            // Runs the lockdown check for every container except the root, once the session is
            // inside it.
            if (!CDB_ROOT.equals(conName)) {
                checkDisablePdbLockDown(conn, conName);
            }
        }
    }

    /**
     * Switches the session back to the root, whatever container the last action left it in.
     */
    private void setContainerToRoot(Connection conn) throws Exception {
        try (Statement alterStmt = ((OracleConnection)conn).createStatement()) {
            alterStmt.executeUpdate("alter session set container = CDB$ROOT");
        }
    }

    /**
     * Restores the open mode captured before setContainer. READ ONLY reopens read only, adding
     * RESTRICTED only for exactly "YES"; MOUNTED enables lockdown and then closes the PDB; other
     * modes issue no DDL. In finally, every non-root container that was not mounted gets
     * checkEnablePdbLockDown, even if the DDL failed.
     */
    private void resetContainer(Connection conn, String conName, String mode, String restricted)  throws Exception {
        try {
            if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
                StringBuilder ddl = new StringBuilder();

                try (Statement alterStmt = ((OracleConnection)conn).createStatement()) {
                    if (mode.equals(READ_ONLY)) {
                        ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" open ").append(mode);

                        if (!NullOrEmpty.nullOrEmpty(restricted) && restricted.equals("YES")) {
                            ddl.append(' ').append(RESTRICTED);
                        }
                        ddl.append(" force");

                    } else if (mode.equals(MOUNTED)) {
                        if (!CDB_ROOT.equals(conName)) {
                            checkEnablePdbLockDown(conn, conName);
                        }

                        ddl.append("alter pluggable database ").append("\"").append(conName).append("\"").append(" close force");
                    }

                    if (isRAC) {
                        ddl.append(" instances=all");
                    }

                    alterStmt.executeUpdate(ddl.toString());

                    // Clears the flag that setContainer set for the seed, only after the seed has
                    // been reopened or closed.
                    if (conName.equals(PDB_SEED)) {
                        alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = FALSE");
                    }
                }
            }
        } finally {
	        if (!mode.equals(MOUNTED)) { // skip lockdown enabling if mount only
	            if (!CDB_ROOT.equals(conName)) {
	                checkEnablePdbLockDown(conn, conName);
	            }
	        }
        }
    }

    /**
     * Returns the names with CDB$ROOT first and PDB$SEED second when present, then the rest in map
     * order; for example, keys [PDB2, CDB$ROOT, PDB1] give [CDB$ROOT, PDB2, PDB1].
     */
    private List<String> orderContainerNames(Map<String, String[]> containers) {
        List<String> conNames = new ArrayList<>();

        if (containers.containsKey(CDB_ROOT)) {
            conNames.add(CDB_ROOT);
        }

        if (containers.containsKey(PDB_SEED)) {
            conNames.add(PDB_SEED);
        }

        for (String n : containers.keySet()) {
            if (n.equals(CDB_ROOT) || n.equals(PDB_SEED)) {
                continue;
            }

            conNames.add(n);
        }

        return conNames;
    }

    /**
     * Orders names as the single-map overload does, then appends gateway.info names not yet
     * present; for example, containers [PDB1] and gateway [PDB1, PDB3] give [PDB1, PDB3].
     */
    private List<String> orderContainerNames(Map<String, String[]> containers, Map<String, String[]> gatewayInfo) {
        List<String> conNames = new ArrayList<>();

        if (containers.containsKey(CDB_ROOT)) {
            conNames.add(CDB_ROOT);
        }

        if (containers.containsKey(PDB_SEED)) {
            conNames.add(PDB_SEED);
        }

        for (String n : containers.keySet()) {
            if (n.equals(CDB_ROOT) || n.equals(PDB_SEED)) {
                continue;
            }

            conNames.add(n);
        }

        for (String name : gatewayInfo.keySet()) {
        	if (!conNames.contains(name)) {
                conNames.add(name);
        	}
        }

        return conNames;
    }

    /**
     * Parses containers.info "name^type^version" entries separated by | into name -> [type,
     * version], keeping list order. The literal text null becomes an empty version; for example,
     * "PDB1^install^null" gives PDB1:[install, ""]. Each entry needs a non-empty third field,
     * since String.split drops trailing empty strings and info[2] would then be out of range.
     */
    private Map<String, String[]> getContainersToProcess() throws Exception {
        Map<String, String[]> containers = new LinkedHashMap<>();

        String containersStr = params.get("containers.info");
        LOG.fine("containersStr: " + containersStr);
        if ( !NullOrEmpty.nullOrEmpty(containersStr)) {
            final String conSeparator = "\\^";
            final String conDelimiter = "\\|";

            String[] containerLst = containersStr.split(conDelimiter);
            for (String container: containerLst) {
                String[] info = container.split(conSeparator);
                String name = info[0];
                String[] conInfo = new String[2];
                conInfo[0] = info[1];
                if ( ! info[2].equals("null")) { //check for null string as command line passes the null value as string
                    conInfo[1] = info[2];
                } else {
                    conInfo[1] = "";
                }
                containers.put(name, conInfo);
            }
        }

        LOG.fine("Total containers: " + containers.size());
        return containers;
    }

    /**
     * Maps each container name to [con_id, open_mode, restricted] from v$containers, in con_id
     * order, with every value read as a string.
     */
    private Map<String, String[]> getContainersInfo(Connection conn) throws Exception {
        Map<String, String[]> containers = new LinkedHashMap<>();

        try (PreparedStatement stmt = conn.prepareStatement(CONTAINERS_INFO_SQL);
            ResultSet rs = stmt.executeQuery()) {

            String name;
            while (rs.next()) {
                String[] info = new String[3];
                info[CON_ID_NDX] = rs.getString("con_id");
                info[CON_MODE_NDX] = rs.getString("open_mode");
                info[CON_RESTRICTED_NDX] = rs.getString("restricted");
                name = rs.getString("name");

                containers.put(name, info);
            }
        }

        return containers;
    }

    /**
     * Returns true only when the cluster_database parameter reads "true" after trimming, ignoring
     * case; no row or any other value gives false.
     */
    private boolean checkRACEnabled(Connection conn) throws Exception {
        boolean enabled = false;
        try (Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery("select value from v$parameter where lower(name)='cluster_database'")) {
            if (rs.next()) {
                String value = rs.getString(1);
                if (!NullOrEmpty.nullOrEmpty(value) && value.trim().toLowerCase().equals("true")) {
                    enabled = true;
                }
            }
        }

        return enabled;
    }

    /**
     * Writes ords_restart_<timestamp>.properties to the log folder, taken from log.folder when set
     * or else derived from the war file. The file holds the containers.info list, conCompleted
     * when it has content, and, for cdb.migrate, the tablespace list. Nothing is written when
     * containers.info is empty.
     */
    private void writeRestartProperties(String processType, boolean showFileMsg) throws Exception {
        if ( ! NullOrEmpty.nullOrEmpty(params.get("containers.info"))) {
            final Properties restartProps = new Properties();

            restartProps.put("container.process.list", params.get("containers.info"));
            if ( !NullOrEmpty.nullOrEmpty(conCompleted) && conCompleted.length() > 0) {
                restartProps.put("container.completed.list", conCompleted.toString());
            }
            if ( !NullOrEmpty.nullOrEmpty(processType) && "cdb.migrate".equals(processType) && !NullOrEmpty.nullOrEmpty(params.get("container.schema.tablespaces"))) {
                restartProps.put("container.schema.tablespaces", params.get("container.schema.tablespaces"));
            }

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSSSS");
            String df = fmt.format(Calendar.getInstance().getTime());

            String restartFolder = "";
            if (!NullOrEmpty.nullOrEmpty(params.get("log.folder"))) {
                restartFolder = LogFolder.getLogFolder(params.get("log.folder"));
            } else {
                restartFolder = LogFolder.getLogFolder(war);
            }

            String logFileName = restartFolder + File.separator + "ords_restart_" + df + ".properties";

            // Only the failure path asks for this message; a successful migrate writes the file
            // without logging its name.
            if (showFileMsg ) {
                log(InstallerMessages.format("RESTART_FILE_CREATED", logFileName));
            }

            File file = Files.file(logFileName);
            try (OutputStream out = Files.outputStream(file)) {
                restartProps.store(out, null);
            }
        } else {
            LOG.fine("writeRestartProperties(), The container info list does not exist.");
        }
    }

    /**
     * Writes to the console when the base class reports one available, otherwise at info level.
     */
    private void log(String msg) {
        if ( isConsoleAvail ) {
            LOG.console(msg);
        } else {
            LOG.info(msg);
        }
    }

    private static final Log LOG = Log.get(LegacyInstallerCDB.class);

    /**
     * Set by processCDB from checkRACEnabled before any container is opened, and read by
     * setContainer and resetContainer.
     */
    private boolean isRAC = false;
}
