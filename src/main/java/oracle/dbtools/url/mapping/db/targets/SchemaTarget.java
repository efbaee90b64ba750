package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * The database schema that a URL mapping serves, with what is known of it beside its connection.
 */
public interface SchemaTarget {

	DataSourceIdentifier id();

	BigInteger apexWorkspaceIdentifier();

	/**
	 * @return the base path of the schema's resources, null for none
	 */
	String basePath();

	CryptoKeys cryptoKeys();

	IdentityDomain identityDomain();

	/**
	 * The builder cannot change the id, since it has no setter for one.
	 */
	Builder modify();

	interface Builder {
		Builder apexWorkspaceIdentifier(BigInteger apexWorkspaceIdentifier);

		Builder basePath(String basePath);

		Builder cryptoKeys(CryptoKeys cryptoKeys);

		Builder identityDomain(IdentityDomain identityDomain);

		SchemaTarget build();
	}
}
