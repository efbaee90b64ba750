package oracle.dbtools.auth.sessions;

import javax.servlet.http.HttpServletRequest;

/**
 * The kinds of session tokens issued for a request, with their lifetimes.
 */
public interface SecurityTokens {

    /**
     * A kind of token.
     */
    interface Token {
        /**
         * @return the lifetime, in seconds
         */
        long duration();
    }

    /**
     * The tokens that apply to one request.
     */
    interface Tokens {
        /**
         * @return the token of sessions started by this program's own pages
         */
        Token firstPartyToken();
    }

    /**
     * @param request the request, may be null for the defaults
     */
    Tokens tokens(HttpServletRequest request);
}
