package oracle.dbtools.auth.challenges;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

/**
 * Common {@link AuthenticationChallenge}s.
 */
public final class Challenges {

    /**
     * No challenge: nothing is asked of the client.
     */
    public static final AuthenticationChallenge NO_CHALLENGE = () -> null;

    /**
     * @param realm the realm named to the client
     * @return the HTTP Basic challenge
     */
    public static AuthenticationChallenge basic(String realm) {
        // Backslashes are escaped before quotes so the escapes added for quotes are not doubled;
        // a"b becomes a\"b. A null realm throws NullPointerException.
        String text = "Basic realm=\"" + realm.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return () -> text;
    }

    private Challenges() {
    }
}
