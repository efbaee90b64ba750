package oracle.dbtools.common.identifiers;

import java.util.Objects;

/**
 * Names the tenant that a request, a pool or a log message belongs to.
 */
public final class TenantIdentifier {

	public static TenantIdentifier of(String id) {
		// Null is rejected here, so equals and hashCode never meet a null id.
		return new TenantIdentifier(Objects.requireNonNull(id));
	}

	private TenantIdentifier(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// The comparison is case-sensitive.
		return obj instanceof TenantIdentifier && id.equals(((TenantIdentifier) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}

	private final String id;
}
