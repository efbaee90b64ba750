package oracle.dbtools.url.mapping.tenant;

import java.util.Objects;

import oracle.dbtools.url.mapping.RequestMapper;

/**
 * What identifies the tenant of a request: the host it was sent to.
 */
public final class TenantMappingIdentifier {

	private TenantMappingIdentifier(String host) {
		this.host = host;
	}

	public static TenantMappingIdentifier ofHost(String host) {
		return new TenantMappingIdentifier(host);
	}

	/**
	 * @return the host of the identifier, null for a null identifier
	 */
	public static String host(TenantMappingIdentifier id) {
		return id == null ? null : id.host;
	}

	/**
	 * @return the mapper narrowed to this identifier's host
	 */
	public RequestMapper modify(RequestMapper mapper) {
		// A null host leaves the mapper as is, so the identifier narrows nothing.
		return host == null ? mapper : mapper.modify().host(host).build();
	}

	@Override
	public boolean equals(Object obj) {
		// Hosts compare by exact string equality, case included, and two null hosts are equal.
		return obj instanceof TenantMappingIdentifier && Objects.equals(host, ((TenantMappingIdentifier) obj).host);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(host);
	}

	@Override
	public String toString() {
		return "TenantMappingIdentifier [host=" + host + "]";
	}

	private final String host;
}
