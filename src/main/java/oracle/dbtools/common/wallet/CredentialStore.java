package oracle.dbtools.common.wallet;

/**
 * Secrets by alias.
 */
public interface CredentialStore {
	/**
	 * @return the secret stored under the alias, or null
	 */
	char[] getSecret(String alias);
}
