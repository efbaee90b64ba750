package oracle.dbtools.common.wallet;

/**
 * Two stores as one: a secret in the more specific store wins over the same alias in the
 * fallback.
 */
public final class DelegatingCredentialStore implements CredentialStore {

	/**
	 * @param fallback asked when the specific store does not hold the alias
	 * @param specific asked first
	 */
	public static CredentialStore delegate(CredentialStore fallback, CredentialStore specific) {
		return new DelegatingCredentialStore(fallback, specific);
	}

	private DelegatingCredentialStore(CredentialStore fallback, CredentialStore specific) {
		this.fallback = fallback;
		this.specific = specific;
	}

	@Override
	public char[] getSecret(String alias) {
		// The specific store is asked first. Only a null answer reaches the fallback, so an empty
		// array still wins over the fallback.
		char[] secret = specific.getSecret(alias);
		return secret != null ? secret : fallback.getSecret(alias);
	}

	private final CredentialStore fallback;
	private final CredentialStore specific;
}
