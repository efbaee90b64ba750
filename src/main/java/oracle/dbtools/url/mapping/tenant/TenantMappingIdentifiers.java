/*
 * Builds the tenant mapping identifier for a request from a host name. When a host mapping header
 * is configured, the host is read from that header on HTTP requests. Otherwise the request's
 * server name is used.
 */
package oracle.dbtools.url.mapping.tenant;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class TenantMappingIdentifiers {

    private final String hostMappingHeader;
    private final Log log;

    @Inject
    public TenantMappingIdentifiers(Log log, @Named("security.externalHostMappingHeader") @Optional String hostMappingHeader) {
        this.hostMappingHeader = hostMappingHeader;
        this.log = log;
        if(this.hostMappingHeader != null) {
            this.log.finest("TenantMappingIdentifiers using " + this.hostMappingHeader + " for security.externalHostMappingHeader");
        }
    }

    public TenantMappingIdentifier from(ServletRequest request) {
        // The header is read only when one is configured and the request is HTTP, because reading
        // headers needs an HttpServletRequest.
        if(hostMappingHeader != null && request instanceof HttpServletRequest) {
            String publicHost = ((HttpServletRequest) request).getHeader(hostMappingHeader);

            if (publicHost != null) {
                log.finest(
                        "TenantMappingIdentifiers using " + publicHost + " as the TenantMappingIdentifier value");
                return TenantMappingIdentifier.ofHost(publicHost);
            }
            log.warning("Can not find a value for " + hostMappingHeader + " header in the http request. This is a required header and MUST be provided by jetty AclFilter which gets the value from broker. Please check the broker and jetty logs.");
            // A configured header that is absent gives the fixed host "unknown_tenant" rather than
            // the server name, so the request is not mapped by its own host.
            return TenantMappingIdentifier.ofHost("unknown_tenant");
        } else {
            // Used when no header is configured, or for any non-HTTP request.
            return TenantMappingIdentifier.ofHost(request.getServerName());
        }
    }
}
