package oracle.dbtools.common.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.ucp.DatabaseSpecifier;

/**
 * Stand-in for the database maker's secure wallet format: this wallet is a plain Java properties
 * file of {@code alias=secret} entries, not encrypted. A wallet folder holds it as
 * {@code cwallet.sso}. A database user's password is kept under the alias
 * {@code credential:<database specifier>|<user>}.
 */
public final class Wallet implements CredentialStore {

	/**
	 * Builds a wallet: a new one, or a changed copy of one.
	 */
	public static final class Builder {
		/**
		 * The entries are copied, so changes made through a builder from modify() do not reach the
		 * wallet it came from.
		 */
		private Builder(Properties entries) {
			this.entries.putAll(entries);
		}

		public Wallet build() {
			return new Wallet(entries);
		}

		public Builder remove(String alias) {
			entries.remove(alias);
			return this;
		}

		public Builder remove(DatabaseSpecifier database, String user) {
			return remove(credential(database.specifier(), user));
		}

		public Builder set(String alias, char[] secret) {
			entries.setProperty(alias, new String(secret));
			return this;
		}

		/**
		 * Stores the password of a database user.
		 */
		public Builder set(DatabaseSpecifier database, String user, char[] password) {
			return set(credential(database.specifier(), user), password);
		}

		private final Properties entries = new Properties();
	}

	public static Builder builder() {
		return new Builder(new Properties());
	}

	public static Wallet read(Path folder) throws IOException {
		try (InputStream in = Files.newInputStream(folder.resolve(WALLET_FILE))) {
			return read(in);
		}
	}

	public static Wallet read(InputStream in) throws IOException {
		Properties entries = new Properties();
		entries.load(in);
		return new Wallet(entries);
	}

	/**
	 * @param alias a database specifier (see {@link DatabaseSpecifier#specifier()})
	 * @param user  the database user; null or empty for the only user stored for the database
	 * @return the user's password, or null
	 * @throws WalletException when no user is given and the database has several
	 */
	public char[] getPassword(String alias, String user) throws WalletException {
		if (user != null && !user.isEmpty()) {
			return getSecret(credential(alias, user));
		}
		// With alias db1 the prefix is "credential:db1|". It matches credential:db1|scott but not
		// credential:db10|scott, since the bar ends the specifier.
		String prefix = credential(alias, "");
		String found = null;
		for (String name : entries.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				// A second match fails at once; no match gives null.
				if (found != null) {
					throw new WalletException("More than one user is stored for: " + alias);
				}
				found = name;
			}
		}
		return found == null ? null : getSecret(found);
	}

	/**
	 * @return the secret stored under the alias, or null
	 */
	@Override
	public char[] getSecret(String alias) {
		String secret = entries.getProperty(alias);
		// A new array is made on every call, so the caller may clear it without changing the
		// wallet.
		return null == secret ? null : secret.toCharArray();
	}

	public Builder modify() {
		return new Builder(entries);
	}

	/**
	 * @return the database specifiers that user passwords are stored for
	 */
	public Set<String> serviceAliases() {
		Set<String> aliases = new TreeSet<>();
		for (String name : entries.stringPropertyNames()) {
			// The last bar splits the name and must come after the prefix: credential:db1|scott
			// gives db1, while credential:|scott is skipped.
			if (name.startsWith(CREDENTIAL) && name.lastIndexOf('|') > CREDENTIAL.length()) {
				aliases.add(name.substring(CREDENTIAL.length(), name.lastIndexOf('|')));
			}
		}
		// Sorted by the TreeSet; the returned view cannot be changed.
		return Collections.unmodifiableSet(aliases);
	}

	/**
	 * Writes the wallet in the form {@link #read(InputStream)} reads.
	 */
	public void write(OutputStream out) throws IOException {
		entries.store(out, null);
	}

	private Wallet(Properties entries) {
		this.entries = entries;
	}

	private static String credential(String specifier, String user) {
		return CREDENTIAL + specifier + "|" + user;
	}

	private final Properties entries;

	private static final String CREDENTIAL = "credential:";
	private static final String WALLET_FILE = "cwallet.sso";
}
