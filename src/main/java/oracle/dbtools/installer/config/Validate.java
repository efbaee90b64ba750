/*
 * Runs the validate command: it builds installer parameters from the command values, chooses a
 * stored configuration or raw parameters as the connection source, and connects as a privileged
 * user. When the connection step leaves a validate installer type in the parameters, it passes
 * them to LegacyInstaller. One parameter map is handed in turn to SetupDBConn, getValidateParams,
 * CdbPdbSetup and LegacyInstaller, and each check after a call reads the map again.
 */
package oracle.dbtools.installer.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.legacy.LegacyInstaller;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

@Provides
@Command(name = "validate", description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DESCR"), options = {
    @Option(name = "database", description = @TranslatableText(type = SetupMessages.class, id = "VALIDATE_DB_OPTION")),
    @Option(name = "parameterFile", description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
    @Option(name = "logDir", description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")),
    @Option(name = "silent", hasArgument = false, description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION")) })

public class Validate implements CommandProvider {

  @Inject
  Validate(MutableConfigurations confs, @Named("war") Path war) {
    this.confs = confs;
    this.war = war;
  }

  @Override
  public void execute(final Map<String, Object> values) throws Exception {
    final String confName = (String) values.get("database");
    final String paramFile = (String) values.get("parameterFile");
    
    Map<String, String> installParams = SetupUtils.getInstallerParameters(war, values);
    boolean silentMode = false;
    boolean isSQLDevCreator = false;

    // A parameter file created by sqldev forces the simple install type and marks that file for
    // deletion at the end of execute.
    if ("sqldev".equals(installParams.get("file.creator"))) {
      isSQLDevCreator = true;
      installParams.put("install.type", "install.simple");
    }
    silentMode = InstallParams.isSilentMode(installParams);
    if (silentMode) {
      installParams.put("rest.services.ords.add", "true");

    }

    Console console = Console.instance();
    Configurations existing = confs;
    Configuration conf = null;
    if (confName != null) {
      // A named database is looked up as its lower-cased name plus "_pu", so "Sales" becomes
      // "sales_pu"; an unknown name fails before any connection is tried.
      final String puConfName = confName.toLowerCase() + "_pu";
      conf = existing.get(puConfName);
      if (conf == null)
        throw new InstallerException(SetupMessages.format("ERR_INVALID_DBCONFIG", confName, puConfName));
    }

    // Boolean.valueOf gives false for a missing or non-"true" bequeath.connect, so connection
    // details are gathered unless a configuration was found or bequeath was requested.
    if (conf == null && !Boolean.valueOf(installParams.get("bequeath.connect"))) {
      SetupDBConn.databaseConf(console, installParams, silentMode);
    }

    if (getValidateParams(console, installParams, conf)) {
      String installerType = installParams.get("installer");
      // The installer type is read back from the map after getValidateParams; any other value ends
      // the command without running the legacy installer.
      if ("cdb.validate".equals(installerType) || "validate".equals(installerType)) {
        try {
          LegacyInstaller.process(war, installParams);
        } catch (Exception e) {
          // InstallerException passes through unchanged, and any other failure is wrapped in one.
          if (e instanceof InstallerException)
            throw e;
          else
            throw new InstallerException(e);
        }
      }
    }
    // Reached only when nothing above threw, so a failed run keeps the parameter file.
    if (isSQLDevCreator)
      cleanup(paramFile);
  }

  // The connection comes from the named configuration when one was given, else from the
  // parameters, and try-with-resources closes it on every path; the result is true only if, after
  // CdbPdbSetup has read from the database, the installer entry is non-empty and not "skip".
  private boolean getValidateParams(Console console, Map<String, String> installParams, Configuration conf)
      throws Exception {
    boolean retValue = false;
    try (Connection conn = (conf == null) ? UserConnect.privilegedUserConnect(console, installParams, true)
        : UserConnect.privilegedUserConnect(console, installParams, conf, true);) {
      // A null connection or an installer already set to "skip" is not an error: it is logged at
      // fine level and false is returned.
      if (conn == null || "skip".equals(installParams.get("installer"))) {
        LOG.fine("Could not get connect to user: " + installParams.get("sys.user") + " url: "
            + UserConnect.getDBUrl(installParams));
      } else {
        CdbPdbSetup.retrieveValidateParams(conn, installParams);
        if (!NullOrEmpty.nullOrEmpty(installParams.get("installer"))
            && !installParams.get("installer").equals("skip")) {
          retValue = true;
        }
      }
    } catch (Exception e) {
      LOG.warning(e.getLocalizedMessage());
      if (e instanceof InstallerException)
        throw e;
      throw new InstallerException(e);
    }
    return retValue;
  }

  private void cleanup(String filename) throws IOException {
    File f = Files.file(filename);
    if (f.exists()) {
      f.delete();
    }
  }

  private static final Log LOG = Log.get(Validate.class);
  private final MutableConfigurations confs;
  // Injected under the name "war"; it is passed to both the parameter loader and the legacy
  // installer.
  private final Path war;
}
