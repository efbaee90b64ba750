/*
 * Resolves a request's tenant mapping from the local pools folder: a host-specific pool when the
 * host appears in some pool's hostnames list, otherwise the default local mapping. The constructor
 * reads the folder once and keeps the results in Optional fields, so a missing folder or a failure
 * while loading leaves lookups returning empty. load is the core lookup, dataSource and
 * defaultDataSource turn its results into data sources through deps.tenantMappings(), and
 * poolLocators enumerates only the default mapping's pools.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;

import javax.inject.Inject;

import oracle.dbtools.jdbc.pools.JDBCPoolEnumerator;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Locates local tenant mappings.
 * <pre>{@code
 *  poolsFolder
 *    poolName
 *      hostnames
 *      
 * }</pre>
 */
@Provides @ApplicationScoped @Priority(value = 1000 )
public class LocalTenantMappingLoader
    implements TenantMappingLoader, JDBCDataSourceLoader, JDBCPoolEnumerator {
  
  @Inject
  LocalTenantMappingLoader( LocalDependencies deps, RequestMappers requestMappers ){
    Optional<DefaultLocalTenantMapping> defaultMapping = Optional.empty();
    Optional<LocalTenants> localTenants = Optional.empty();
    Optional<LocalPathMappings> pathMappings = Optional.empty();
    
    Path poolsFolder = deps.poolsFolder();
    // When the folder is null or absent nothing is loaded, and every lookup falls through to
    // Optional.empty().
    if( poolsFolder != null && Files.exists(poolsFolder) ){
      
      // Steps run in order, so a Throwable from a later step is logged but earlier results stay in
      // place; a failure in LocalTenants.from, for example, keeps defaultMapping set while
      // localTenants stays empty.
      try{
        pathMappings = Optional.ofNullable( LocalPathMappings.from(deps, requestMappers) );
        defaultMapping = Optional.of( new DefaultLocalTenantMapping(deps, pathMappings.get(), requestMappers) );
        localTenants = Optional.ofNullable( LocalTenants.from(deps) );
      }catch( Throwable t ){
        deps.log().severe(t);
      }
      
    }
    this.defaultMapping = defaultMapping;
    this.localTenants = localTenants;
    this.deps = deps;
    this.requestMappers = requestMappers;
  }
  
  /**
   * Returns empty whenever no host-specific tenants were loaded, even if a default mapping exists;
   * callers wanting the default use defaultDataSource. An IOException from load is logged as a
   * warning and also yields empty.
   */
  public Optional<JDBCDataSource> dataSource( TenantMappingIdentifier id ){
    if( this.localTenants.isPresent() ){
      try{
        return this.load( id ).map( deps.tenantMappings()::dataSource );
      }catch( IOException e ){
        deps.log().warning(e);
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  public Optional<JDBCDataSource> defaultDataSource() {
    return defaultMapping.map( deps.tenantMappings()::dataSource );
  }
  
  @Override
  public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException{
    if( this.localTenants.isPresent() ){
      LocalTenants localTenants = this.localTenants.get();
      String host = TenantMappingIdentifier.host(id);
      JDBCPoolLocator locator = localTenants.locator( host );
      
      if( locator != null ) {
        RequestMapper mapper = requestMappers.host(host);
        return Optional.of( deps.tenantMappings().mapping(mapper, locator) );
      }
    }
    
    return this.defaultMapping.map( m -> m ); // Optional needs exact type
  }
  
  @Override
  public Iterable<JDBCPoolLocator> poolLocators() {
    // Only the default mapping's locators are enumerated; host-specific locators held in
    // localTenants are not included.
    if( defaultMapping.isPresent() ){
      return defaultMapping.get().poolLocators();
    }
    return Collections.emptySet();
  }
  
  private final Optional<DefaultLocalTenantMapping> defaultMapping;
  private final Optional<LocalTenants> localTenants;
  private final LocalDependencies deps;
  private final RequestMappers requestMappers;
}
