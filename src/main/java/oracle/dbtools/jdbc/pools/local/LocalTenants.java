/*
 * Maps hostnames to JDBC pool locators for pools that serve specific hosts. from scans the pools
 * folder's direct children, keeps directories that are pool folders with a hostnames file, and
 * feeds each into a Builder, which keeps one locator per Hostnames key in discovery order. The
 * constructor then flattens those entries into one lowercased host map where the first pool to
 * claim a host wins, and locator looks hosts up case-insensitively against it.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

public class LocalTenants {
  
  /**
   * Resolve a host hostname to an {@link JDBCPoolLocator}.
   * @param host The hostname to lookup.
   * @return The {@link JDBCPoolLocator} if found, otherwise null.
   */
  public JDBCPoolLocator locator( String host ){
    if( host == null ) return null;
    // Keys are stored lowercased, so "Example.COM" and "example.com" find the same locator.
    return byHost.get( host.toLowerCase() );
  }
  
  @Override
  public String toString() {
    return "LocalTenants [byHost=" + byHost + "]";
  }

  private LocalTenants ( Map<Hostnames, JDBCPoolLocator> mappings ){
    // Flatten the map, order will be preserved
    Map<String, JDBCPoolLocator> byHost = new LinkedHashMap<>();
    
    for( Map.Entry<Hostnames, JDBCPoolLocator> entry : mappings.entrySet() ){
      Hostnames hosts = entry.getKey();
      JDBCPoolLocator locator = entry.getValue();
      
      for( String host : hosts.hosts() ){
        // putIfAbsent makes the earliest entry win: if pool A lists x.com and pool B lists X.com
        // and y.com, x.com resolves to A and y.com to B.
        byHost.putIfAbsent(host.toLowerCase(), locator);
      }
    }
    
    this.byHost = byHost;
  }
  
  static Builder builder(Log log, 
    Configuration globalSettings, 
    Wallets wallets, 
    LocalResourceModules localModules){
    return new Builder(log, globalSettings, wallets, localModules);
  }

  static class Builder {
    
    /**
     * Re-checks isPoolFolder because add accepts any path; an IOException while building or
     * reading is logged as severe and the folder skipped, returning this so the scan continues.
     */
    public Builder add( Path poolFolder ) throws IOException {
      try {
        LocalPoolLocator locator = new LocalPoolLocator(globalSettings, wallets, localModules, poolFolder);
        if( ! locator.isPoolFolder() ) return this; // Silently skip, not a Tenanted pool
        Hostnames hosts = Hostnames.read(poolFolder);
        return add(hosts, locator);
      }catch( IOException e ){
        log.severe( "Error while attempting to read: " + poolFolder.toAbsolutePath().toString() );
        log.severe(e);
        return this;
      }
      
    }
    
    public Builder add( Hostnames hosts, JDBCPoolLocator locator ){
      mappings.putIfAbsent(hosts, locator);
      return this;
    }
    
    public LocalTenants build(){
      return new LocalTenants(mappings);
    }
    
    private final Map<Hostnames, JDBCPoolLocator> mappings;
    
    private final Log log;
    private final Configuration globalSettings;
    private final Wallets wallets;
    private final LocalResourceModules localModules;
    
    private Builder(Log log, 
        Configuration globalSettings, 
        Wallets wallets, 
        LocalResourceModules localModules ) {
      this.log = log;
      this.globalSettings = globalSettings;
      this.wallets = wallets;
      this.localModules = localModules;
      // Insertion order is kept here, which makes the first-claim rule in the constructor follow
      // the scan order.
      mappings = new LinkedHashMap<>();
    }
  }
  
  static LocalTenants from(LocalDependencies deps) throws IOException {
    Log log = deps.log();
    
    Path poolsFolder = deps.poolsFolder();
    // A null pools folder yields null rather than an empty instance; the loader wraps the result
    // with Optional.ofNullable.
    if( poolsFolder != null ) {
      Builder b = LocalTenants.builder(deps.log(),
          deps.globalSettings(),
          deps.wallets(),
          deps.localModules());
      
      // With depth 1 the predicate tests the pools folder itself and its direct children;
      // try-with-resources closes the directory stream.
      try( Stream<Path> matches = Files.find(poolsFolder, 1, LocalTenants::isTenantedPoolFolder) ){
        matches.forEachOrdered( f -> {
          try{
            b.add(f);
          }catch( IOException e ){
            log.warning(e);
          }
        } );
        return b.build();
      }
    }
    return null;
  }
  
  private static boolean isTenantedPoolFolder( Path entry, BasicFileAttributes attributes ) {
    return attributes.isDirectory() 
        && LocalPoolLocator.isPoolFolder( entry ) 
        && Hostnames.hasHostnames( entry );
  }
  
  private final Map<String, JDBCPoolLocator> byHost;
}
