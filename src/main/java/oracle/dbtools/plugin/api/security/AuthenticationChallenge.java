package oracle.dbtools.plugin.api.security;

/**
 * What a client is told to send to authenticate.
 */
public interface AuthenticationChallenge {
	/**
	 * @return the {@code WWW-Authenticate} header value, null for none
	 */
	String text();
}
