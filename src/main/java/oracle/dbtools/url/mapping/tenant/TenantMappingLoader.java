package oracle.dbtools.url.mapping.tenant;

/**
 * Finds the tenant mapping of a request's identifier; loaders are asked in priority order.
 */
public interface TenantMappingLoader extends TenantMapping.Loader<TenantMappingIdentifier, TenantMapping> {
}
