/*
 * Resolves a tenant from a request host by finding a matching row in the ords_metadata.pool_config
 * view through a PL/SQL pool. It turns that row into a host-matched database URL mapping, wrapped
 * as a tenant mapping. load(id) normalises the host, load(hostName) queries rows whose uri pattern
 * matches it, and databaseMapping builds a data-source target and looks up its schema metadata.
 * The pool is built once in the constructor and is null when invalid, which makes every lookup
 * empty. SQL and other errors are logged and swallowed, so callers see only an absent mapping.
 */
package oracle.dbtools.url.mapping.cloud;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Optional;

import javax.inject.Inject;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;
import oracle.dbtools.url.mapping.db.DatabaseURLMappings;
import oracle.dbtools.url.mapping.db.JDBCDataSourceLoader;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

@Provides
@oracle.dbtools.plugin.api.di.annotations.Priority(1)
@ApplicationScoped
public class LegacyCloudTenantMappingLoader implements TenantMappingLoader, JDBCDataSourceLoader
{
  private final DatabaseURLMappings dbMappings;
  private final Log log;
  private final DataSourceTarget pool;
  private final SchemaTargets schemas;

  public static final String POOL_CONFIG = "pool-config";

  private static final String CONTAINER = "CONTAINER";
  private static final String IDENTITY_DOMAIN = "IDENTITY_DOMAIN";
  private static final String IDENTITY_SERVICE = "SERVICE_NAME";
  private static final String POOL_NAME = "POOL_NAME";
  private static final String SCHEMA_NAME = "WORKSPACE_IDENTIFIER";

  /**
   * Oracle error ORA-00942 is logged as a missing pool_config view rather than as a general
   * failure.
   */
  private static final int TABLE_OR_VIEW_DOES_NOT_EXIST = 942;

  @Inject
  LegacyCloudTenantMappingLoader(Log log, DatabaseURLMappings dbMappings, SchemaTargets schemas)
  {
    this.log = log;
    this.dbMappings = dbMappings;
    this.schemas = schemas;

    // An invalid target is stored as null, so load(String) skips the database without trying to
    // connect.
    DataSourceTarget pool =
        dbMappings.dataSources().builder(PoolType.PLSQL, POOL_CONFIG).build();

    if (pool.isValid())
      this.pool = pool;
    else
      this.pool = null;
  }


  @Override
  public Optional<TenantMapping> load(TenantMappingIdentifier id) throws IOException
  {
    DatabaseURLMapping chosen = load(hostName(id));
    return Optional.ofNullable(chosen).map(this::tenantMapping);
  }
  /**
   * Upper-cases each column name before comparing, so columnName must be given in upper case.
   * Returns true only when the column exists and the current row holds a non-null value in it, so
   * it must be called after rs.next().
   */
  protected boolean hasColumn(String columnName, ResultSet rs) throws SQLException {
      ResultSetMetaData   metaData    = rs.getMetaData();

      // Resulset metadata is a 1 based array        
      for (int i = 0; i < metaData.getColumnCount(); i++) {
      	  String name =metaData.getColumnName(i+1);
          if (columnName.equals(name.toUpperCase())){
              Object val=rs.getObject(i+1);

              return val!=null;
          }
      }
      return false;     
  }

  @SuppressWarnings ("SqlResolve")
  DatabaseURLMapping load(String hostName) 
  {
    DatabaseURLMapping chosen = null;

    if (hostName != null && pool != null && pool.isValid()) 
    {
      
      // regexp_like(?, uri) treats each row's uri as a pattern tested against the host, so a uri
      // of '^shop-.*' matches the host shop-1.com. Only the first returned row is used.
      try (Connection conn = pool.getConnection();
           PreparedStatement ps = conn.prepareStatement("select * from ords_metadata.pool_config where regexp_like(?,uri)"))
      {
        ps.setString(1, hostName);

        try (ResultSet rs = ps.executeQuery()) 
        {
          // Attempt to emulate:
          //   select * from pool_config where uri = ?
          if (rs.next()) 
          {
            chosen = databaseMapping(hostName, rs);
            
            rs.next();
          }
        }
      }
      catch (SQLException e) 
      {
        // it is not an error if there is no POOL_CONFIG; just return null:
        if (SQLExceptions.getErrorCode(e) == TABLE_OR_VIEW_DOES_NOT_EXIST)
          log.warning("The pool_config view was not found in the database schema for: " + pool.id());

        else
          log.warning(e);
      }
      catch (Throwable e) 
      {
        // log but suppress all other errors
        log.severe(e);
      }
    }
    
    return chosen;
  }
  
  
  /**
   * Identity and container columns are optional in pool_config, so they are read only when
   * hasColumn finds a value. POOL_NAME and WORKSPACE_IDENTIFIER are read directly, and an
   * SQLException raised there is logged by load.
   */
  private DatabaseURLMapping databaseMapping(String host, ResultSet rs) throws SQLException
  {
    boolean hasIdentityDomain = hasColumn(IDENTITY_DOMAIN,rs);
    boolean hasServiceName = hasColumn(IDENTITY_SERVICE,rs);
    boolean hasContainer = hasColumn(CONTAINER,rs);
    String poolName = rs.getString(POOL_NAME);
    String schemaName = rs.getString(SCHEMA_NAME);
    String identityDomain = null;
    String identityService = null;
    String container = null;
    //pool-config tables do not always have values in identity domain/service
    if (hasIdentityDomain) {
       identityDomain = rs.getString(IDENTITY_DOMAIN);
    }
    if (hasContainer) {
       container = rs.getString(CONTAINER);
    }
    if (hasServiceName) {
       identityService = rs.getString(IDENTITY_SERVICE);
    }
    
    // Starts from the base pool and overrides the pool name, container and schema. The resulting
    // target id keys the schema metadata lookup.
    DataSourceTarget target =
        pool.modify()
            .pool(poolName)
            .container(container)
            .schema(schemaName)
            .build();

    // If schema metadata is found, an identity domain is attached only when both the domain and
    // the service name are non-empty.
    SchemaTarget schema = schemas.schemaTarget(target.id());
    
    if (schema == null) 
    {
      log.severe("*** Could not find schema metadata for: " + target.id());
      return null;
    }
    else 
      // add an identity domain, if it was provided by the POOL_CONFIG:
      if (!NullOrEmpty.nullOrEmpty(identityDomain) && !NullOrEmpty.nullOrEmpty(identityService))
        schema = schema.modify().identityDomain(IdentityDomain.identityDomain(identityDomain, identityService)).build();
    
    // The mapper matches the normalised request host, not the pool_config uri pattern.
    RequestMapper mapper = dbMappings.requestMappers().host(host);
    
    DatabaseURLMapping mapping = dbMappings.builder().mapper(mapper).schema(schema).build();

    return mapping;
  }


  /**
   * Hosts ending in .local are rewritten so they resolve against the same pool_config rows as
   * their .com form; for example, shop.local becomes shop.com.
   */
  private String hostName(TenantMappingIdentifier id)
  {
    String host = TenantMappingIdentifier.host(id);

    // map local domains to their .com equivalent:
    if (host != null && host.endsWith(".local"))
      return host.replace(".local", ".com");

    return host;
  }


  private TenantMapping tenantMapping(DatabaseURLMapping mapping)
  {
    return new DatabaseTenantMapping(log, mapping, true);
  }

}
