package oracle.dbtools.auth;

import oracle.dbtools.common.UnrecoverableException;

/**
 * Shared help for {@link Authenticator} implementations.
 */
public abstract class AuthenticatorBase {

    /**
     * @param e a failure of the callback handler
     * @return an unchecked exception to throw in its place
     */
    protected RuntimeException wrap(Exception e) {
        // Lets authenticate() pass on IOException and UnsupportedCallbackException from the
        // handler without declaring checked exceptions.
        return UnrecoverableException.unrecoverable(e);
    }
}
