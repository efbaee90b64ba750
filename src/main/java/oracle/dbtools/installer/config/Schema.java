package oracle.dbtools.installer.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.cmdline.CommandLineInterface;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.installer.api.InstallType;
import oracle.dbtools.installer.api.InstallationProvider;
import oracle.dbtools.jdbc.pools.local.LocalPoolConfig;
import oracle.dbtools.plugin.api.cmdline.CommandProvider;
import oracle.dbtools.plugin.api.cmdline.annotations.Command;
import oracle.dbtools.plugin.api.cmdline.annotations.Option;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Installer command provider for {@code ORDS installer schema}.
 *
 */
@Provides
@Command(
    name = "schema",
    description = @TranslatableText(
        type = SetupMessages.class,
        id = "SCHEMA_DESCR"
    ),
    options = {
        @Option(
            name = "parameterFile",
            description = @TranslatableText(
                type = SetupMessages.class,
                id = "PARAMETERFILE"
            )
        ),
        @Option(
            name = "logDir",
            description = @TranslatableText(
                type = SetupMessages.class,
                id = "INSTALL_LOGDIR"
            )
        ),
        @Option(
            name = "silent",
            hasArgument = false,
            description = @TranslatableText(
                type = SetupMessages.class,
                id = "SILENT_OPTION"
            )
        ),
        @Option(
            name = "restart",
            hasArgument = false,
            description = @TranslatableText(
                type = SetupMessages.class,
                id = "RESTART_ONLY_OPTION"
            )
        ),
        @Option(
            name = "restartFile",
            description = @TranslatableText(
                type = SetupMessages.class,
                id = "RESTART_FILE"
            )
        )
    }
)
public class Schema implements CommandProvider
{
    /**
     * Constructor
     */
    @Inject
    Schema(@Named("war") Path war, Iterable<InstallationProvider> providers, LocalPoolConfig config)
    {
        this.war = war;
        this.providers = providers;
        this.config = config;
    }

    /**
     * The options of every installation provider.
     */
    @Override
    public void options(CommandLineInterface.Definition definition)
    {
        for (InstallationProvider provider : providers) {
            provider.getCommandLineOptions(InstallType.INSTALL, definition);
        }
    }

    /**
     * Execute the command {@code ORDS installer schema}.
     *
     * @param values argument values
     *
     * @throws Exception If the command fails
     */
    @Override
    public void execute(Map<String, Object> values)
        throws Exception
    {

        // The installation providers' options are checked before anything is installed.
        for (InstallationProvider provider : providers) {
            if (!provider.validOptions(options(provider, values))) {
                throw new IllegalArgumentException(SetupMessages.getString("ERR_INSTALL_OPTIONS"));
            }
        }

        // A missing restart flag is treated as false.
        boolean restart = (values.get("restart") != null) ? (Boolean)values.get("restart") : false;
        
        Map<String, String> installParams = SetupUtils.getInstallerParameters(war, values);
        boolean silentMode = InstallParams.isSilentMode(installParams);
        
        // A restart needs a restart file that contains container.process.list. Only after that
        // check passes is restart.only set.
        if (restart) {
            String restartFile = (String)values.get("restartFile");
            
            if (NullOrEmpty.nullOrEmpty(restartFile)) {
                throw new Exception(SetupMessages.getString("ERR_MISSING_RESTART_FILE"));
            }

            installParams.put("restart.file", restartFile);
            validateRestartProperties(installParams);
            installParams.put("restart.only", "true");
        } else {
            installParams.put("schema.only", "true");
        }

        // Only a restart run reaches restartProcessingContainers. In that case schema.only is
        // absent, unless the loaded parameters already set it.
        if (!installOrUpgrade(installParams, silentMode)) {
            return;
        }

        // Each provider's settings (from its options in silent mode, else asked on the console)
        // are written to the global settings, as config --global set writes them.
        for (InstallationProvider provider : providers) {
            Map<String, String> settings = silentMode ? provider.nonInteractive(InstallType.INSTALL, options(provider, values))
                    : provider.prompts(InstallType.INSTALL, options(provider, values));
            for (Map.Entry<String, String> setting : settings.entrySet()) {
                config.execute(Map.of("global", true, "arguments", new String[] { "set", setting.getKey(), setting.getValue() }));
            }
        }
    }

    /**
     * @return the values given for the provider's options, as text
     */
    private static Map<String, String> options(InstallationProvider provider, Map<String, Object> values)
    {
        Map<String, String> options = new HashMap<>();
        for (String name : provider.getOptions()) {
            if (values.get(name) != null) {
                options.put(name, values.get(name).toString());
            }
        }
        return options;
    }

    
    /**
     * Install or upgrade ORDS database objects.
     *
     * @param war ORDS web application archive (WAR)
     * @param installParams Install parameters collection
     * @param silentMode Is silent mode
     *
     * @throws InstallerException If the database objects cannot be installed or upgraded
     */ 
    public static void schemaInstallUpgrade(Path war, Map<String, String> installParams, boolean silentMode)
        throws InstallerException
    {
        // This mutates the caller's map, forcing the fresh install or upgrade path.
        installParams.put("schema.only", "true");
        
        new Schema(war, List.of(), null).installOrUpgrade(installParams, silentMode);
    }
    
    /**
     * Install or upgrade ORDS database objects.
     *
     * @param installParams Install parameters collection
     * @param silentMode Is silent mode
     *
     * @return false when nothing was installed (no connection, or the installer skipped)
     *
     * @throws InstallerException If the database objects cannot be installed or upgraded
     */ 
    private boolean installOrUpgrade(Map<String, String> installParams, boolean silentMode)
        throws InstallerException
    {
        Console console = Console.instance();

        try {

            // A bequeath connect skips the database prompts. In silent mode it defaults
            // rest.services.ords.add to true only when that key is absent.
            if (!Boolean.valueOf(installParams.get("bequeath.connect"))) {
                /** Configure database connection */
                SetupDBConn.databaseConf(console, installParams, silentMode);
            } else {
                if (silentMode && !(installParams.containsKey("rest.services.ords.add"))) {
                    installParams.put("rest.services.ords.add", "true");
                }
            }
            
            /** Login as privileged user */
            try (Connection conn = UserConnect.privilegedUserConnect(console, installParams, true)) {
                // A null connection or installer=skip ends the command without setting passwords
                // or installing.
                if (conn == null || "skip".equals(installParams.get("installer"))) {
                    return false;
                }
                    
                if (Boolean.valueOf(installParams.get("schema.only"))) {
                    String processType = CdbPdbSetup.getInstallOrUpgrade(conn, installParams);                
                    LOG.fine("Processing type is " + processType);
                } else {
                    CdbPdbSetup.restartProcessingContainers(conn, installParams);
                }
            }

        } catch(Exception e) {
            // Checked exceptions are wrapped once, so InstallerException is never double-wrapped.
            if (e instanceof InstallerException) {
                throw (InstallerException)e;                
            }
            throw new InstallerException(e);
        }
        
        // This runs after the container processing above, which is expected to set the "installer"
        // key this check reads.
        if (requiresPublicUser(installParams)) {
            /** Set ORDS_PUBLIC_USER password */
            installParams.put("user.name.public", "ORDS_PUBLIC_USER");
            SetupUtils.settingPassword(console, installParams, "ORDS_PUBLIC_USER", "user.public.password", false, silentMode);
        }

        /** Configure schema */
        try {
            SchemaSetup.install(war, installParams);
        } catch(Exception e) {
            if (e instanceof InstallerException) {
                throw (InstallerException)e;                
            }
            throw new InstallerException(e);
        }
        return true;
    }

    /**
     * Check if ORDS installer should set ORDS_PUBLIC_USER password or not 
     *
     * @param installParams  install parameters
     * 
     * @return true -- the password for ORDS_PUBLIC_USER should be set, and false -- the password
     *         is not required to update
     *
     */
    private boolean requiresPublicUser(Map<String, String> installParams) {
        
        String installerType = installParams.get("installer");
        
        if (!NullOrEmpty.nullOrEmpty(installerType)) {
            if (installerType.equals("install") || installerType.equals("cdb.install")) {
                return true;
            } else  if (installerType.equals("cdb.upgrade")) {
                String containerInfo = installParams.get("containers.info");
                // A substring match: any "install" text in containers.info counts, including
                // within longer words.
                if (!NullOrEmpty.nullOrEmpty(containerInfo) && containerInfo.contains("install")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        return false;
    }
    
    /**
     * Validate restart container properties file.
     *
     * @param installParams Install parameters collection
     *
     * @throws IOException If the restart properties is invalid
     */
    private void validateRestartProperties(Map<String, String> installParams) 
        throws IOException
    {
        Properties prop = getProperties(installParams.get("restart.file"));

        // An empty process list and a missing key produce different errors. The completed list is
        // optional and is copied only when present.
        if (prop.containsKey("container.process.list")) {
            if (NullOrEmpty.nullOrEmpty(prop.getProperty("container.process.list"))) {
                throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_VALUE", "container.process.list"));
            } else {
                installParams.put("container.process.list", prop.getProperty("container.process.list"));
                if (prop.containsKey("container.completed.list")) {
                    installParams.put("container.completed.list", prop.getProperty("container.completed.list"));
                }
            }
        } else {
            throw new IOException(SetupMessages.format("ERR_RESTART_MISSING_PROPERTY", "container.process.list"));
        }
    }

    /**
     * Read container restart properties file.
     *
     * @param filename Restart container properties filename
     *
     * @return container restart properties
     *
     * @throws IOException If the restart properties file cannot be loaded
     */
    private Properties getProperties(String filename)
        throws IOException
    {
        Properties properties = new SortedProperties();
        File file = Files.file(filename);
         
        if (file.exists()) {
            try (InputStream in = Files.inputStream(file)) {
                properties.load(in);
            }
            return properties;
        } else {
            // A null filename is shown as an empty string in the error.
            throw new IOException(SetupMessages.format("ERR_RESTART_FILE_NOT_EXIST", filename != null ? filename : ""));
        }
    }

    /** Logger instance */
    private static final Log LOG = Log.get(Schema.class);

    /** ORDS web application archive (WAR) */
    private final Path war;

    /** The installation providers of the program */
    private final Iterable<InstallationProvider> providers;

    /** The config command, which writes the providers' settings */
    private final LocalPoolConfig config;
}
