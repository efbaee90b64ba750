package oracle.dbtools.common.wallet;

/**
 * The secrets of a store whose aliases start with a prefix: alias {@code a} is looked up as
 * {@code <prefix>.a}.
 */
public final class PrefixedCredentialStore implements CredentialStore {

	public static CredentialStore prefix(CredentialStore store, String prefix) {
		return new PrefixedCredentialStore(store, prefix);
	}

	private PrefixedCredentialStore(CredentialStore store, String prefix) {
		this.store = store;
		// The dot is added here, so prefix "db" with alias "pw" looks up "db.pw".
		this.prefix = prefix + ".";
	}

	@Override
	public char[] getSecret(String alias) {
		return store.getSecret(prefix + alias);
	}

	private final String prefix;
	private final CredentialStore store;
}
