/*
 * Builds the Configuration for a data source when a Guava cache asks for one, by reading a shared
 * defaults file and a pool-specific XML file and merging them with pool settings winning. Before
 * wrapping the merged map it swaps an external wallet archive path for the archive's Base64
 * contents, may set the service name from the identifier, and may switch on resource templates.
 * With a wallet present, the map is wrapped in a CredentialConfiguration whose credential store
 * layers the wallet itself with stores prefixed by the pool identifier and, when a service is
 * given, by the full identifier. Every field is set once in the constructor, so one loader serves
 * many loads.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.CacheLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.common.wallet.CredentialStore;
import oracle.dbtools.common.wallet.DelegatingCredentialStore;
import oracle.dbtools.common.wallet.PrefixedCredentialStore;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.CredentialConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

final class ConfigurationLoader extends CacheLoader<DataSourceIdentifier, Configuration> {
  private final Log log;
  private final Path defaultsPath;
  private final Path poolFolder;
  private final Wallet wallet;
  private final boolean resourceTemplatesEnabled;

  ConfigurationLoader(
      Log log, Path defaultConf, Path poolFolder, Wallet wallet, boolean resourceTemplatesEnabled) {
    this.log = log;
    this.poolFolder = poolFolder;
    this.defaultsPath = defaultConf;
    this.wallet = wallet;
    this.resourceTemplatesEnabled = resourceTemplatesEnabled;
  }

  @Override
  public Configuration load(DataSourceIdentifier identifier) throws IOException {
    // Reduces the requested identifier to its pool part; e.g. if poolName returns "sales", the
    // file read is poolFolder/sales.xml.
    DataSourceIdentifier id = identifier.poolIdentifier();
    String confName = id.poolType().poolName(id.pool());
    Path poolConf = poolFolder.resolve(confName + ".xml");
    // Both files must exist: a missing one makes load throw NoSuchFileException, which escapes
    // this method so the cache gets an exception instead of a Configuration.
    Map<String, String> defaults = load(defaultsPath);
    Map<String, String> poolSettings = load(poolConf);

    // A LinkedHashMap keeps the defaults' order and putAll lets pool values override; defaults
    // db.port=1521 plus pool db.port=1522 gives 1522.
    Map<String, String> merged = new LinkedHashMap<>(defaults);
    merged.putAll(poolSettings);

    // Relative paths resolve against the parent of poolFolder, not poolFolder itself; an absolute
    // value is used as is, per Path.resolve.
    Path walletArchivePath =
        merged.containsKey("db.wallet.zip.path")
            ? poolFolder.getParent().resolve(merged.get("db.wallet.zip.path"))
            : null;
    // Failures here are only logged; loading goes on, and any db.wallet.zip value already present
    // from the files is kept.
    if (walletArchivePath != null) {
      if (Files.isRegularFile(walletArchivePath)) {
        try (InputStream contents = Files.newInputStream(walletArchivePath)) {
          byte[] bytes = IOStreamsProvider.getInstance().asByteArray(contents);
          String encoded = Base64.getEncoder().encodeToString(bytes);
          merged.put("db.wallet.zip", encoded);
        } catch (IOException e) {
          log.severe(e);
        }
      } else if (Files.isDirectory(walletArchivePath)) {
        log.severe("External wallet archive path must be a zip archive: " + walletArchivePath.toString());
      } else {
        log.severe("External wallet archive path not found: " + walletArchivePath.toString());
      }
    }
    // Removed whether or not the archive was read, so the built configuration never carries the
    // external path key.
    merged.remove("db.wallet.zip.path");

    // The identifier's service overrides db.servicename only when db.serviceNameSuffix is present
    // with any value and the identifier names a service.
    boolean hasServiceNameSuffix = merged.containsKey("db.serviceNameSuffix");
    String serviceName = id.service();
    if (hasServiceNameSuffix && serviceName != null) {
      merged.put("db.servicename", serviceName);
    }

    // Only ever writes true, so when the flag is off any value from the files is left unchanged.
    if (resourceTemplatesEnabled) {
      merged.put("resource.templates.enabled", "true");
    }

    ConfigurationMap conf = ConfigurationMap.from(merged);

    if (wallet != null) {
      boolean isServiceSpecific = serviceName != null;
      String serviceSpecificPrefix = id.toString();

      if (isServiceSpecific) {
        // Secrets are read under the full identifier's prefix, with pool-level and global lookup.
        DataSourceIdentifier poolOnly = id.modify().service(null).build();
        CredentialStore poolSpecific =
            DelegatingCredentialStore.delegate(
                wallet, PrefixedCredentialStore.prefix(wallet, poolOnly.toString()));
        CredentialStore secrets =
            DelegatingCredentialStore.delegate(
                poolSpecific, PrefixedCredentialStore.prefix(wallet, serviceSpecificPrefix));
        // SECRET_CONF_SETTINGS tells CredentialConfiguration which keys are tied to the layered
        // credential store.
        CredentialConfiguration secure = CredentialConfiguration.from(conf, secrets, SECRET_CONF_SETTINGS);
        return secure;
      } else {
        // Without a service, the store combines only the unprefixed wallet with the store prefixed
        // by the pool identifier.
        DataSourceIdentifier poolOnly = id.modify().service(null).build();
        CredentialStore poolSpecific =
            DelegatingCredentialStore.delegate(
                wallet, PrefixedCredentialStore.prefix(wallet, poolOnly.toString()));
        CredentialStore secrets =
            serviceName == null
                ? poolSpecific
                : DelegatingCredentialStore.delegate(
                    poolSpecific, PrefixedCredentialStore.prefix(wallet, serviceSpecificPrefix));
        CredentialConfiguration secure = CredentialConfiguration.from(conf, secrets, SECRET_CONF_SETTINGS);
        return secure;
      }
    } else {
      return conf;
    }
  }

  /**
   * Reads the file into SortedProperties through ConfigFiles and converts it to a map;
   * Files.exists is false also when existence cannot be determined, which is reported as
   * NoSuchFileException naming the path.
   */
  private Map<String, String> load(Path resource) throws IOException {
    SortedProperties props = new SortedProperties();
    if (Files.exists(resource)) {
      ConfigFiles.load(props, resource);
      return Maps.asMap(props);
    } else {
      throw new NoSuchFileException(resource.toString());
    }
  }

  // holds sensitive settings that should be kept in the credential store
  private static final Set<String> SECRET_CONF_SETTINGS =
      Immutables.sets()
          .builder()
          .ordering(Ordering.SORTED)
          .add("db.password")
          .add("security.crypto.enc.password")
          .add("security.crypto.mac.password")
          .build();
}
