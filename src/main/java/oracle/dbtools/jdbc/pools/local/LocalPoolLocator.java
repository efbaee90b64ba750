package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.Callable;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.jdbc.pools.JDBCPoolFilter;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A {@code LocalPoolLocator} supports the retrieval of information associated
 * with a specific pool locally defined.  Initially this means locally within the
 * filesystem of the machine this is running on.
 */
public class LocalPoolLocator implements JDBCPoolLocator {

    private final AtomicLoader<LocalPoolConfiguration> conf;
    private final transient DataSourceIdentifier id;
    private final ConfigurationLoader loader;
    private final transient LocalResourceModules localModules;
    private final Path poolFolder;
    private final String poolName;
    private final Wallets wallets;
    static final String POOL_CONF_FILE = "pool.xml";
    private static final String GLOBAL = "global";
    private static final String GLOBAL_CONF_FILE = "settings.xml";
    
    /** 
     * Constructs a locator for the pool configured within {@code poolFolder}. The
     * pool settings are loaded lazily and merged over the supplied global settings.
     */
    public LocalPoolLocator(Configuration globalSettings, Wallets wallets, LocalResourceModules localModules, Path poolFolder) {
        this.localModules = localModules;
        this.poolFolder = poolFolder;        
        // The folder name is lowercased, so folders "Sales" and "sales" give the same name and
        // identifier.
        poolName = poolFolder.getFileName().toString().toLowerCase();
        
        // TODO: consider equals/hashcode to make sure consolidated
        final DataSourceIdentifier poolIdentifier = DataSourceIdentifier.builder(this.poolName).poolType(PoolType.LOCAL).build();
        this.id = poolIdentifier;
        this.wallets = wallets;
        loader = new ConfigurationLoader(wallets, poolFolder, globalSettings);
        // Nothing is read from disk here. The loader reads pool.xml and the wallet when the
        // configuration is first requested.
        this.conf = new AtomicLoader<>(loader);
    }

    @Override
    public Configuration conf() {
        return conf.get();
    }
    
    @Override
    public Optional<DataSourceConfigurator> configurator() {
        // The loaded configuration itself serves as the configurator, so the Optional is never
        // empty.
        return Optional.of((DataSourceConfigurator)conf.get());
    }

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    /**
     * Returns true if this represents a pool folder. Before this method is called,
     * you should be looking at the contents of the folder to establish it 
     * represents a folder.
     */
    public boolean isPoolFolder() {
        return isPoolFolder(this.poolFolder);
    }

    /**
     * Returns true if the location this represents looks like it could be the global
     * configuration location.
     *
     * <p> If it looks like it can't be the global area, then it could be a per-pool
     * configuration area.  This does suppose that the user hasn't reconfigured the 
     * settings location by altering the zip/jar created or hand-constructing the
     * settings area.
     */
    public boolean isGlobalFolder() {
        // Expects the layout <config>/databases/<pool>, so the pool folder needs two parent levels
        // or getParent yields null and this throws. The global file looked for is
        // <config>/global/settings.xml.
        final Path configFolder = poolFolder.getParent().getParent();
        final Path globalFolder = configFolder.resolve(GLOBAL);
        final Path globalFile = globalFolder.resolve(GLOBAL_CONF_FILE);
        return Files.isRegularFile(globalFile);
    }
    
    /**
     * Returns the name of this pool.
     */
    public String name() {
        return poolName;
    }
    
    @Override
    public JDBCPoolFilter poolFilter() {
        // Locators built without resource modules, as when editing settings, apply no filter.
        return localModules == null ? JDBCPoolFilter.NONE : localModules.filter(poolFolder);
    }

    @Override
    public String toString() {
        return "LocalPoolLocator [id=" + id + ", poolFolder=" + poolFolder + "]";
    }
    
    /**
     * Returns a {@code Configuration} containing just pool specific settings.
     *
     * @throws IOException if there is an error reading in the pool specific settings.
     */
    Configuration poolSpecificSettings() throws IOException {
        // Reads pool.xml fresh on each call and, unlike conf(), does not merge in the global
        // settings.
        final Path ucpConfigurationFile = this.poolFolder.resolve(POOL_CONF_FILE);
        final ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
        final Wallet wallet = wallets.read(this.poolFolder);
        return new LocalPoolConfiguration(conf, wallet);
    }
    
    /**
     * Returns a {@code Configuration} containing just the global settings.
     *
     * @throws IOException if there is an error reading in the global settings.
     */
    Configuration globalSpecificSettings() throws IOException {
        // Uses the same <config>/global/settings.xml location as isGlobalFolder, with the wallet
        // taken from the global folder.
        final Path configFolder = poolFolder.getParent().getParent();
        final Path globalFolder = configFolder.resolve(GLOBAL);
        final Path globalFile = globalFolder.resolve(GLOBAL_CONF_FILE);
        final ConfigurationMap globalConf = ConfigurationMap.read(globalFile);
        final Wallet wallet = wallets.read(globalFolder);
        return new LocalPoolConfiguration(globalConf, wallet);
    }

    /**
     * Considered convenience method to allow for easy removal of a setting
     * from the configuration file, pool.xml, for the pool in question.
     *
     * @throws IOException if writing out the new configuration
     */
    public void remove(String name) throws IOException {
        // Read-modify-write of pool.xml. The configuration already held by conf is not touched.
        final Path ucpConfigurationFile = this.poolFolder.resolve(POOL_CONF_FILE);
        final ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
        write(conf.modify().remove(name).build(), ucpConfigurationFile);        
    }

    /**
     * Considered convenience method to allow for easy updating of a setting
     * within the configuration file, pool.xml, for the pool in question.
     *
     * @throws IOException if writing out the new configuration
     */
    public void set(String name, String value) throws IOException {
        // An existing value for name is replaced through add. The rest of pool.xml is written back
        // as read.
        final Path ucpConfigurationFile = this.poolFolder.resolve(POOL_CONF_FILE);
        final ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
        write(conf.modify().add(name, value).build(), ucpConfigurationFile);
    }

    private void write(final ConfigurationMap settings, final Path path) throws IOException {
        // Resources close in reverse order, the input first and then the output.
        try (OutputStream out = oracle.dbtools.common.util.Files.outputStream(path);
             InputStream in = settings.asInputStream()) {
            IOStreamsProvider.getInstance().copy(in, out);
        } 
    }

    /**
     * Determines if the support location represents a pool that should be 
     * persisted by returning {@code true}.  The assumption is made that this
     * is a pool if the pool configuration is there.
     */
    static boolean isPoolFolder(final Path path) {
        final Path ucpConfigurationFile = path.resolve(POOL_CONF_FILE);
        // Only a regular file counts. A directory named pool.xml does not make this a pool folder.
        return Files.isRegularFile(ucpConfigurationFile);
    }

    private static ConfigurationMap merge(Configuration globalSettings, ConfigurationMap conf) {
        // pool settings are added after the global settings so they take precedence
        final ConfigurationMap merged = conf.modify().clear().add(globalSettings).add(conf).build();
        return merged;
    }

    /**
     * Loads changes to the configuration based upon updates to the configuration
     * within the configuration file on disk.
     */
    private static final class ConfigurationLoader implements Callable<LocalPoolConfiguration> {

        private final Configuration globalSettings;
        private final Path poolFolder;
        private final Wallets wallets;
        
        private ConfigurationLoader(Wallets wallets, Path poolFolder, Configuration globalSettings) {
            this.wallets = wallets;
            this.poolFolder = poolFolder;
            this.globalSettings = globalSettings;
        }

        @Override
        public LocalPoolConfiguration call() throws IOException {
            // Each call rereads pool.xml and the pool wallet. An IOException passes to whoever
            // triggers the load.
            final Path ucpConfigurationFile = poolFolder.resolve(POOL_CONF_FILE);
            final ConfigurationMap conf = ConfigurationMap.read(ucpConfigurationFile);
            final ConfigurationMap merged = merge(globalSettings, conf);
            final Wallet wallet = wallets.read(poolFolder);
            return new LocalPoolConfiguration(merged, wallet);
        }
    }
}
