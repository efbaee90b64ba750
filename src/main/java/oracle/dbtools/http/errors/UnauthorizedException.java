package oracle.dbtools.http.errors;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * 401 Unauthorized: the resource needs a signed-in user with the right roles.
 */
public class UnauthorizedException extends ServletResponseException {

    /**
     * @param challenge what the client should send to sign in, sent in the WWW-Authenticate header;
     *                  may be null
     * @param reasons   why the request failed, may be null
     */
    public UnauthorizedException(AuthenticationChallenge challenge, Reason[] reasons) {
        // No cause is kept, so the exception message is the status and the reasons only.
        super(401, null, reasons);
        this.challenge = challenge;
    }

    /**
     * @return the challenge, may be null
     */
    public AuthenticationChallenge challenge() {
        return challenge;
    }

    /**
     * Transient, like the reasons, so a serialized copy comes back with a null challenge.
     */
    private final transient AuthenticationChallenge challenge;

    private static final long serialVersionUID = 1L;
}
