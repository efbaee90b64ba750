/*
 * Runs the uninstall of a legacy installation from the command line. execute first reduces the raw
 * options through modifyValues and turns them into installer parameters with SetupUtils. It then
 * adjusts that string map step by step: the install type for files created by sqldev, the force
 * flag, database settings, and the add option in silent mode. getUninstallParams opens a
 * privileged connection and lets CdbPdbSetup fill in the containers to uninstall; only when it
 * reports success does LegacyInstaller.process run on the injected WAR path. Exceptions other than
 * InstallerException are logged and wrapped in one.
 */
package oracle.dbtools.installer.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.legacy.LegacyInstaller;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Argument;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * A Java Command to uninstall a legacy installation.
 *
 */

@Provides
@Command(name = "uninstall-legacy", description = @TranslatableText(type = SetupMessages.class, id = "UNINSTALL_DESCRIPTION"), options = {
        @Option(name = "force", hasArgument = false, description = @TranslatableText(type = SetupMessages.class, id = "FORCE_OPTION")),
        @Option(name = "parameterFile", description = @TranslatableText(type = SetupMessages.class, id = "PARAMETERFILE")),
        @Option(name = "silent", hasArgument = false, description = @TranslatableText(type = SetupMessages.class, id = "SILENT_OPTION")),
        @Option(name = "logDir", description = @TranslatableText(type = SetupMessages.class, id = "INSTALL_LOGDIR")) }, arguments = {
                @Argument(name = "uninstalltype", optional = true, description = @TranslatableText(type = SetupMessages.class, id = "UNINSTALL_TYPE")) })
public class Uninstall implements CommandProvider {
    
    private static final Log LOG = Log.get(Uninstall.class);

    // Injected WAR path, passed both to SetupUtils for reading parameters and to LegacyInstaller
    // for the uninstall itself.
    private final Path war;

    @Inject
    Uninstall(@Named("war") Path war) {
        this.war = war;
    }
    
    @Override
    public void execute(Map<String, Object> values) throws Exception {

        // The third argument names the option that carries the mode, which modifyValues has
        // already resolved to "simple", "advanced" or the user's value.
        Map<String, String> installParams = SetupUtils.getInstallerParameters(war, modifyValues(values), "uninstalltype");
        
        boolean isSQLDevCreator = "sqldev".equals(installParams.get("file.creator"));
        
        if ( isSQLDevCreator ) {
            //for internal sqldev
            installParams.put("install.type", "install.simple");
        }       
        
        boolean silentMode = InstallParams.isSilentMode(installParams);

        // The null check comes first because unboxing a null Boolean would throw; a missing flag
        // counts as false.
        boolean force = values.get("force") != null && (Boolean) values.get("force");

        if ( force ) {
            installParams.put("use.oraclescript.param", "true");
        }

        Console console = Console.instance();
        // Boolean.valueOf treats a missing value or anything other than "true" as false, so
        // database settings are gathered unless bequeath connect is explicitly true.
        if ( !Boolean.valueOf(installParams.get("bequeath.connect")) ) {
            SetupDBConn.databaseConf(console, installParams, silentMode);
        }
        if ( silentMode ) {
            //for add option
            installParams.put("rest.services.ords.add", "true");
        }
        
        // A false result, from no connection or an installer value of "skip", means the uninstall
        // is skipped without an error.
        boolean retValGetUninstallParams = getUninstallParams(console, installParams);
        if ( retValGetUninstallParams ) {
            try {
                LegacyInstaller.process(war, installParams); 
            } catch (Exception e) {
                // InstallerException passes through unchanged; any other exception is logged and
                // wrapped, so callers see only InstallerException from this step.
                if ( e instanceof InstallerException ) {
                    throw e;
                }
                LOG.warning(e.getLocalizedMessage());
                throw new InstallerException(e);
            }
        }
        
        //clean up sqldev cmd option
        if ( isSQLDevCreator ) {
            // Runs even when the uninstall was skipped, but not when an exception has already left
            // the method.
            cleanup((String)values.get("parameterFile"));
        }
    }

    private boolean getUninstallParams(Console console, Map<String, String> installParams) throws Exception {
        boolean retValue = false;
        // try-with-resources closes the connection on every exit and skips closing when
        // privilegedUserConnect returns null.
        try ( Connection conn = UserConnect.privilegedUserConnect(console, installParams, true) ) {
            if ( conn == null || "skip".equals(installParams.get("installer")) ) {
                LOG.warning("Could not get user connection for user: "
                    + installParams.get("sys.user") + " url: " + UserConnect.getDBUrl(installParams));
            }else {
                CdbPdbSetup.retrieveContainersToUninstall(conn, installParams);
                // The skip value is checked again after the container lookup, which receives the
                // same map.
                if ( !"skip".equals(installParams.get("installer")) ) {
                    retValue = true;
                }
            }
        }catch (Exception e) {
            if ( e instanceof InstallerException ) {
                throw e;
            }
            LOG.warning(e.getLocalizedMessage());
            throw new InstallerException(e);
        }
        return retValue;
    }

    // Deletes the file only when a name was given and the file exists.
    private void cleanup(String filename) throws IOException {

        // clean up sqldev created cmd files
        if ( !NullOrEmpty.nullOrEmpty(filename) ) {
            File sqldevFile = Files.file(filename);
            if ( sqldevFile.exists() ) {
                sqldevFile.delete();
            }
        }
    }

    // Copies only the five options this command declares into a new map and resolves the mode:
    // silent forces "simple", an empty or absent mode becomes "advanced", and otherwise the given
    // mode is kept.
    private Map<String, Object> modifyValues(Map<String, Object> values) {
        String modeType = (String) values.get("uninstalltype");
        String mode = null;
        // As with force, a missing silent flag counts as false and the null check avoids unboxing
        // null.
        boolean silentOption = values.get("silent") != null && (Boolean) values.get("silent");
        if ( silentOption ) {
            // Override uninstalltype to simple
            mode = "simple";
        } else if ( NullOrEmpty.nullOrEmpty(modeType) ) {
            mode = "advanced";
        } else {
            mode = modeType;
        }

        // The raw Map cast adapts the builder's result to Map<String, Object>.
        Map<String, Object> requiredValues =
                (Map) Maps.builder().add("uninstalltype", mode).add("silent", values.get("silent"))
                        .add("force", values.get("force")).add("parameterFile", values.get("parameterFile"))
                        .add("logDir", values.get("logDir")).build();
        return requiredValues;
    }
}
