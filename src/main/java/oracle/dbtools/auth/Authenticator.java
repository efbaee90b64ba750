package oracle.dbtools.auth;

import javax.security.auth.callback.CallbackHandler;

/**
 * Checks credentials. The handler supplies them through JAAS callbacks: NameCallback,
 * PasswordCallback, {@link oracle.dbtools.auth.domain.IdentityDomainCallback} and
 * {@link HttpServletRequestCallback}.
 */
public interface Authenticator {
    /**
     * @param callbackHandler supplies the credentials
     * @return the result; UNKNOWN when this authenticator does not know the user
     */
    AuthenticationResult authenticate(CallbackHandler callbackHandler);
}
