/*
 * Runs one legacy ORDS action against a single connection, chosen by the "installer" parameter:
 * install, uninstall, upgrade, validate, gateway configure or remove, or APEX REST migration. PDB
 * lockdown is checked before the action and restored in finally, even on failure. A password reset
 * may follow any action. Every exception is logged as severe and rethrown.
 */
package oracle.dbtools.installer.legacy;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.util.Log;

public class InstallerNonCDB extends LegacyInstallerBase {

  InstallerNonCDB(File war, Map<String, String> params) {
    super(war, params);
  }

  /**
   * Static entry point; each call uses a fresh instance over the given war and params.
   */
  public static void nonCDBProcessing(File war, Map<String, String> params) throws Exception {
    new InstallerNonCDB(war, params).processNonCDB();
  }

  public void processNonCDB() throws Exception {
    try {

      // UninstallSetup sets "true" here for a PDB whose CDB root also holds ORDS users. It must be
      // applied before logging is set up and the connection opened.
      boolean cdbProcess = Boolean.parseBoolean(params.get("cdb.install"));
      setCDBProcessParam(cdbProcess);
      setLogLevel();

      try  (Connection conn = getConnection()) {
        try {

          // check if sticky disabled
          checkDisablePdbLockDown(conn, null);

          String processType = params.get("installer");
          if ("install".equals(processType)) {

            installORDS(conn, "");
            checkPlSqlGateway(conn);

          } else if ("uninstall".equals(processType)) {

            checkUninstallParams();

            uninstallORDS(conn, "");

          } else if ("upgrade".equals(processType)) {

            upgradeORDS(conn, params.get("schema.version"), "", false);
            checkPlSqlGateway(conn);

          } else if ("validate".equals(processType)) {

            validateORDS(conn, params.get("schema.version"), "");

          } else if ("configure.gateway".equals(processType)) {

            Map<String, String> gatewayMap = getPlSqlConfigureParams(params.get("gateway.user"), "configure.gateway");
            configurePlSqlGateway(conn, true , "", gatewayMap);

          } else if ("remove.gateway".equals(processType)) {

            Map<String, String> gatewayMap = getPlSqlConfigureParams(params.get("gateway.user"), "remove.gateway");
            removeConfiguredPlSqlGateway(conn, true , "", gatewayMap);

          } else if ((isMigrate(null))) {
            migrateAPEXRest(conn, true, "");
          }

          // Checked after every action, including when none matched.
          if (isResetPasswords()) {
              resetPasswords(conn, "");
          }

        } finally {
          // restore the pdb lockdown setting
          checkEnablePdbLockDown(conn, null);
        }

      }

    } catch (Exception e) {
      LOG.severe(e.getMessage());
      throw e;
    }
  }

  /**
   * Each gateway.info entry is a pair of config type and user. Null entries are skipped, and types
   * other than the two named ones do nothing.
   */
  private void checkPlSqlGateway(Connection conn) throws Exception {
    Map<String, String[]> gatewayInfo = getGatwayInfo(params.get("gateway.info"));
    for (String name : gatewayInfo.keySet()) {
      String[] gateway = gatewayInfo.get(name);
      if (gateway != null) {
        String gatewayConfigType = gateway[0];
        String gatewayUser = gateway[1];

        Map<String, String> configMap = getPlSqlConfigureParams(gatewayUser, gatewayConfigType);
        if ("configure.gateway".equals(gatewayConfigType)) {

          configurePlSqlGateway(conn, true, "", configMap);

        } else if ("remove.gateway".equals(gatewayConfigType)) {

          removeConfiguredPlSqlGateway(conn, true, "", configMap);

        }
      }

    }

  }

  private final Log LOG = Log.get(InstallerNonCDB.class);

}
