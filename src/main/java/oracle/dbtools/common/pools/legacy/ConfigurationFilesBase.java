/*
 * Presents a set of named data source configurations plus one extra entry named "defaults",
 * reading and writing the named ones through a DataSourceConfigurationUpdates and keeping the
 * defaults as a file under a fixed location. Names map to DataSourceIdentifier values through id
 * and back through confNames, so lookups, iteration and size all reflect whatever identifiers the
 * confs source currently reports. The constructor seeds the defaults file from a classpath
 * resource when it is missing, encoding password values marked with a leading "!" before saving.
 * update replaces the whole set in one updater session, storing the supplied entries and removing
 * the rest.
 */
package oracle.dbtools.common.pools.legacy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.config.AsMap;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Configurations backed by {@link DataSourceConfigurationUpdates}, with the defaults kept in a file
 * in a fixed location.
 */
class ConfigurationFilesBase implements MutableConfigurations {
    /**
     * Create a new instance for the specified location.
     * @param log The {@link Log} to use to report errors.
     * @param location The top-level location of the defaults file
     * @param confs The source and sink of the data source configurations
     */
    protected ConfigurationFilesBase(Log log, Path location, DataSourceConfigurationUpdates confs) {
        this.location = location;
        this.log = log;
        this.confs = confs;
        // Runs after the fields are set; a failure to create the folder surfaces as
        // IllegalStateException and a failed write as an unrecoverable exception, so construction
        // fails rather than finishing without a defaults file.
        ensureDefaultsExist();
    }

    @Override
    public boolean exists( String name ) {
        // The defaults entry is not a data source, so its existence is the presence of its file
        // rather than a lookup result.
        if ("defaults".equals(name)) {
            return Files.exists(defaultsLocation( name ));
        }
        return get( name ) != null;
    }

    @Override
    public Configuration get(final Object key) {
        // Delegates by toString, so a null key fails here with a NullPointerException before the
        // explicit null check in get(String) is reached.
        return get(key.toString());
    }


    @Override
    public Configuration get(String name) {
        if(name == null)
        	throw new NullPointerException("name is null");
        return conf(name);
    }
    
    public boolean isEmpty() {
        return 0 == size();
    }
    

    @Override
    public Iterator<String> iterator() {
        // Yields "defaults" first, then the data source names in sorted order, e.g. defaults, a, b
        // when the identifiers name b and a.
        List<String> confs = confNames();
        Iterator<String> defaults = Iterators.iterator("defaults");
        return Iterators.sequence(Iterators.iterator(defaults, confs.iterator()));
    }

    public int size() {
        // The +1 counts the defaults entry, so size is never below 1 and isEmpty always returns
        // false.
        return confNames().size()+1;
    }
    
    @Override
    public void update(Configurations newConfigurations) throws IOException {
        Configuration updatedDefaults = newConfigurations.get("defaults");
        // The updater is opened with the new defaults and is closed by try-with-resources only
        // after every store and remove below has been issued.
        try (DataSourceConfigurationUpdates.Updater updater = confs.start(updatedDefaults)) {
            synchronized (this) {
                 // Starts as every current name; each stored name is struck off and whatever
                 // remains is deleted. For current {a, b} and new {defaults, b, c}, b and c are
                 // stored and a is removed; a name whose configuration is null is not stored and,
                 // if it existed, is removed.
                 Set<String> removed = new TreeSet<>(confNames());
                for (String name : newConfigurations) {
                    if (!"defaults".equals(name)) {
                        Configuration conf = newConfigurations.get(name);
                        if (conf != null) {
                            DataSourceIdentifier id = id(name);
                            updater.store(id, conf);
                            removed.remove(name);
                        }
                    }
                }
                for (String gone : removed) {
                    DataSourceIdentifier id = id(gone);
                    updater.remove(id);
                }
            }
        }
    }

    /**
     * Hook with no action here; subclasses may override it.
     */
    protected void teardown() {}
    
    private Configuration conf(String name) {
        DataSourceIdentifier id = id(name);
        return confs.confs().conf(id);
    }    
    
    private List<String> confNames() {
        List<String> confs = new ArrayList<>();
        for (DataSourceIdentifier id : this.confs.confs().dataSourceIdentifiers()) {
            // Rebuilds each name from its pool type and pool, the reverse of id, then sorts so
            // iteration order is stable.
            String name = id.poolType().poolName(id.pool());
            confs.add(name);
        }
        Collections.sort(confs);
        return confs;
    }

    private Path defaultsLocation( String name ) {
        return location.resolve(name + FILE_SUFFIX);
    }
    
    /**
     * The defaults file sits directly under location, while the folder created is location/conf.
     */
    private void ensureDefaultsExist() {        
        Path defaults = defaultsLocation("defaults");
        if ( !Files.exists(defaults)) {
            try {
                Files.mkdirs(folder());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            write(defaults, AsMap.asMap(shippedDefaults()));
        }
    }

    private Path folder() {
        return location.resolve(CONF_FOLDER);
    }
    
    private DataSourceIdentifier id(String name) {
        if ("defaults".equals(name)) {
            return null; // defaults are not coded via DataSourceIdentifier
        }
        // Splits the full name into its base pool name and pool type; confNames rebuilds the name
        // from these with poolName.
        String poolName = PoolType.basePoolName(name);
        PoolType poolType = PoolType.poolType(name);
        DataSourceIdentifier id = DataSourceIdentifier.builder(poolName).poolType(poolType).build();
        return id;
    }
    
    private void write(Path file, Map<String, String> values) {
        try {
            Properties properties = Maps.asProperties(values);
            // checkForPasswords saves the file itself when it rewrites a password, so this save
            // runs only when nothing was changed.
            if (!checkForPasswords(properties, file)) {
                ConfigFiles.save(properties, file);
            }
        } catch (IOException e) {
            // Logged with the absolute path before rethrowing, so the failed file is recorded.
            log.severe("Error writing to: " + file.toAbsolutePath() + ", " + e.getMessage());
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    static Configuration shippedDefaults() {
        try (InputStream shippedDefaults = shippedDefaultsContents()) {
            return ConfigurationMap.read(shippedDefaults);
        } catch (IOException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }
    
    static InputStream shippedDefaultsContents() {
        // Resolved relative to the package of ConfigurationFiles, so the resource is defaults.xml
        // beside that class; getResourceAsStream gives null when it is absent.
        return ConfigurationFiles.class.getResourceAsStream("defaults" + FILE_SUFFIX);
    }
    
    private static boolean checkForPasswords(Properties properties, Path file) throws IOException {
        boolean modified = false;
        for (String name : Iterables.transform(properties.keySet(), Iterators.AS_STRING)) {
            String value = properties.getProperty(name);
            // Only keys ending in .password whose value starts with "!" are rewritten: "!secret"
            // loses the "!" and becomes "@" followed by Passwords.goingOut of "secret"; other
            // values are left as they are.
            if (isPassword(name) && value.startsWith("!")) {
                value = value.substring(1);
                value = "@" + Passwords.goingOut( value );
                properties.put(name,  value );
                modified = true;
            }
        }
        if (modified) {
            ConfigFiles.save(properties, file);
        }
        return modified;
    }

    private static boolean isPassword(String name) {
        return name.endsWith(".password");
    }
    
    private final DataSourceConfigurationUpdates confs;
    private final Log log;
    private final Path location;

    /**
     * CONF_FOLDER is resolved against location by folder(); FILE_SUFFIX is appended to the
     * defaults name for both the file on disk and the shipped resource.
     */
    static final String CONF_FOLDER = "conf";
    static final String FILE_SUFFIX = ".xml";
}
