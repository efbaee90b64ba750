/*
 * Gathers what local pool configuration editing needs: a logger, the global settings, the wallet
 * store, and the pools folder and default pool folder derived from the configuration folder.
 * Without a configuration folder both derived folders stay null. The set and remove writes reach
 * the global settings only when those settings are a LocalConfiguration; otherwise both calls do
 * nothing.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class LocalPoolConfigDependencies {

    private final Path defaultPoolFolder;        
    private final Configuration globalSettings;
    private final transient LocalConfiguration localConf;
    private final Log log;
    private final Path poolsFolder;
    private final Wallets wallets;
    static final String JDBC_POOLS_FOLDER = "databases/";
    private static final String DEFAULT_POOL_FOLDER = "default";
    
    @Inject
    public LocalPoolConfigDependencies(CommandLineLog commandLineLog, Configuration globalSettings, 
                                       @Optional @Named("conf-folder") Path confFolder, Wallets wallets) {
        // The cast makes this call the Log overload; passing the CommandLineLog unchanged would
        // make the constructor call itself.
        this((Log)commandLineLog, globalSettings, confFolder, wallets);
    }
    
    public LocalPoolConfigDependencies(Log log, Configuration globalSettings, Path confFolder, Wallets wallets) {
        this.log = log; 
        this.globalSettings = globalSettings;
        // For a configuration folder of conf, the pools folder becomes conf/databases/ and the
        // default pool folder becomes conf/databases/default.
        this.poolsFolder = confFolder == null ? null : confFolder.resolve(JDBC_POOLS_FOLDER);
        this.defaultPoolFolder = poolsFolder == null ? null : poolsFolder.resolve(DEFAULT_POOL_FOLDER);
        this.wallets = wallets;
        // A null here means set and remove do nothing, while globalSettings() still returns the
        // original object for reads.
        this.localConf = globalSettings instanceof LocalConfiguration ? (LocalConfiguration)globalSettings : null;
    }
    
    public void remove(String name) throws IOException {
        if (localConf != null) {
            localConf.remove(name);
        }
    }
    
    public void set(String name, String value) throws IOException {
        if (localConf != null) {
            localConf.set(name, value);
        }
    }
    
    public Path defaultPoolFolder() {
        return defaultPoolFolder;
    }
    
    public Configuration globalSettings() {
        return globalSettings;
    }
    
    public Log log() {
        return log;
    }
    
    public Path poolsFolder() {
        return poolsFolder;
    }
    
    public Wallets wallets() {
        return wallets;
    }
}
