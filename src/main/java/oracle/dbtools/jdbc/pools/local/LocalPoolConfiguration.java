package oracle.dbtools.jdbc.pools.local;

import java.sql.SQLException;

import oracle.dbtools.common.ucp.DatabaseSpecifier;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.common.wallet.WalletException;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.jdbc.DataSourceConfigurator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A local pool's settings ({@code pool.xml} over the global settings) with the pool's wallet: a
 * setting missing from the files is looked up as a secret in the wallet, and the database
 * password is the wallet's password of the pool's database and user.
 */
class LocalPoolConfiguration implements Configuration, DataSourceConfigurator {

	LocalPoolConfiguration(ConfigurationMap conf, Wallet wallet) {
		this.conf = conf;
		this.wallet = wallet;
	}

	@Override
	public String get(String name) {
		// A value in the files hides a wallet secret of the same name.
		final String value = conf.get(name);
		if (value != null || wallet == null) {
			return value;
		}
		// Only reached with a wallet and no file value; a secret missing from the wallet gives
		// null.
		final char[] secret = wallet.getSecret(name);
		return secret == null ? null : new String(secret);
	}

	@Override
	public Iterable<String> propertyNames() {
		// Lists file settings only, although get() may also return wallet secrets.
		return conf.propertyNames();
	}

	@Override
	public void configure(PoolDataSource dataSource) throws SQLException {
		final DatabaseSpecifier specifier = DatabaseSpecifier.from(this);
		// Without a wallet or a database specifier, the data source's password is left unchanged.
		if (wallet != null && specifier != null) {
			try {
				// Looked up by the data source's user, so the user has to be set before
				// configure() runs.
				final char[] password = wallet.getPassword(specifier.specifier(), dataSource.getUser());
				if (password != null) {
					dataSource.setPassword(new String(password));
				}
			} catch (WalletException e) {
				// Wrapped to fit the SQLException signature; the message and cause are kept.
				throw new SQLException(e.getMessage(), e);
			}
		}
	}

	@Override
	public String toString() {
		return "LocalPoolConfiguration " + conf;
	}

	private final ConfigurationMap conf;
	private final Wallet wallet;
}
