/*
 * Loads user credentials from a file into a name-to-FileUser map at construction, then
 * authenticates callers against it. authenticate asks the callback handler for a username,
 * password and identity domain, looks up the user and checks the password. When maxAttempts is
 * positive, failures are counted per name in the static LoginCache.LOGIN_CACHE, which every
 * instance shares, and a name that reaches the limit is refused until lockDuration passes.
 */
package oracle.dbtools.auth.file;

import com.google.common.cache.Cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticator;
import oracle.dbtools.auth.AuthenticatorBase;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * File based authenticator
 */
@Provides
@ApplicationScoped
public class FileAuthenticator extends AuthenticatorBase implements Authenticator {

    /**
     * Matches a whole line whose first non-blank character is '#'.
     */
    private static final String COMMENT = "^\\s*#.*$";

    /**
     * Preferred location relative to the configuration folder; LEGACY_CREDENTIALS is used only
     * when this file does not exist.
     */
    private static final String CREDENTIALS = "global/credentials";
    /**
     * Each entry line is name;encoded-password, with an optional third field of groups.
     */
    private static final String FIELD_SEP = ";";
    private static final String GROUP_SEP = ",";

    private static final String LEGACY_CREDENTIALS = "credentials";

    private final TimeDuration lockDuration;
    private final int maxAttempts;
    private final Map<String, FileUser> users;

    /**
     * @param confFolder The global configuration stack folder
     */
    @Inject
    public FileAuthenticator(
            @Optional @Named("conf-folder") Path confFolder,
            @Optional @Named("security.credentials.file") String credentialsPath,
            @Named("security.credentials.attempts") int maxAttempts,
            @Named("security.credentials.lock.time") TimeDuration lockDuration
             ) {

        // Without a configuration folder no file is read, even if credentialsPath is set, so every
        // authenticate call returns unknown.
        if (confFolder == null) {
            users = Collections.emptyMap();
        } else {

            Path credentials = credentialsPath(confFolder);
            // An explicit path replaces the default and is taken as given, not resolved against
            // confFolder.
            if (credentialsPath != null) {
                credentials = confFolder.getFileSystem().getPath(credentialsPath);
            }

            Map<String, FileUser> users = read(credentials);
            this.users = users;
        }

        this.maxAttempts = maxAttempts;

        this.lockDuration = lockDuration;

    }

    @Override
    public AuthenticationResult authenticate(CallbackHandler callbackHandler) {
        NameCallback n = new NameCallback("username");
        PasswordCallback p = new PasswordCallback("password", false);
        IdentityDomainCallback i = new IdentityDomainCallback();
        Callback[] callbacks = new Callback[]{n, p, i};

        try {
            callbackHandler.handle(callbacks);
        } catch (IOException e) {
            throw wrap(e);
        } catch (UnsupportedCallbackException e) {
            throw wrap(e);
        }

        IdentityDomain identityDomain = i.getIdentityDomain();
        String name = n.getName();
        char[] pwd = p.getPassword();

        // An unknown name returns before any attempt is counted, so it never appears in the login
        // cache.
        FileUser user = users.get(name);
        if (user == null) {
            return AuthenticationResult.unknown();
        }

        // Validate
        boolean valid = user.validate(pwd);

        // A maxAttempts of zero or less turns lockout off entirely.
        if (maxAttempts > 0) {
            // The password is checked before this lockout check, so even a correct password is
            // refused while the name is locked.
            AuthenticationResult maxLoginResult = handleLoginAttempts(name, valid);
            if (maxLoginResult != null) {
                return maxLoginResult;
            }
        }

        if (valid) {
            return AuthenticationResult.valid(user.name())
                    .add(user.roles())
                    .identityDomain(identityDomain)
                    .build();
        } else {
            return AuthenticationResult.invalid();
        }
    }

    private Path credentialsPath(Path confFolder) {
        Path location = confFolder.resolve(CREDENTIALS);
        if (Files.exists(location)) {
            return location;
        }
        // Compatibility with legacy location
        return confFolder.resolve(LEGACY_CREDENTIALS);
    }

    /**
     * Cache values pair the failure count with the time the lock began, or -1 while unlocked. The
     * method returns notAuthorized while locked and null otherwise. Synchronizing on the shared
     * cache keeps each read-then-put atomic. For example, with maxAttempts 3, failures store
     * counts 1, 2 and then 3, and the third also stores the current time. A further attempt within
     * lockDuration is refused; after it, count restarts from 0, so a failure stores 1 with -1.
     */
    private AuthenticationResult handleLoginAttempts(String name, boolean valid) {
        Cache<String, Pair<Integer, Long>> loginCache = LoginCache.LOGIN_CACHE;
        synchronized (loginCache) {
        Pair<Integer, Long> matchingCacheEntry = loginCache.getIfPresent(name);
        if (matchingCacheEntry != null) {
            Integer count = matchingCacheEntry.first();
            if (count >= maxAttempts) {
                long invalidatedOn = matchingCacheEntry.second();
                long now = System.currentTimeMillis();
                // A disabled lockDuration makes the lock expire at once, so the count simply
                // restarts.
                boolean lockOutElapsed = !lockDuration.enabled() || lockDuration.exceeded(invalidatedOn,now);

                if (!lockOutElapsed) {
                    return AuthenticationResult.notAuthorized(Challenges.NO_CHALLENGE);
                } else {
                    loginCache.put(name, Pair.pair(1, -1L));
                    count = 0;
                }
            }
            if (valid) {
                // A success removes the entry, so earlier failures no longer count.
                loginCache.invalidate(name);
            } else {
                Integer newCount = ++count;
                Long timestamp = -1L;
                if (newCount >= maxAttempts) {
                    timestamp = System.currentTimeMillis();
                }
                Pair<Integer, Long> updatedPair = Pair.pair(count, timestamp);
                loginCache.put(name, updatedPair);
            }
        } else {
            // The first failure for a name creates the entry with count 1.
            if (!valid) {
                loginCache.put(name, Pair.pair(1, -1L));
            }
        }
        }
        return null;
    }

    /**
     * Load the file contents
     *
     * @param file The credentials file
     * @return A map of name to FileUser
     */
    private static Map<String, FileUser> read(Path file) {

        // A missing file yields an empty map. An IOException part way through keeps the entries
        // read so far.
        HashMap<String, FileUser> users = new HashMap<>();

        if (Files.exists(file)) {
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Read lines
                for (String line = reader.readLine(); null != line; line = reader.readLine()) {
                    // Skip comment lines
                    if (!line.matches(COMMENT)) {
                        // Split the line into parts
                        String[] parts = line.split(FIELD_SEP);
                        // 2 minimum
                        if (parts.length >= 2) {
                            // Lines with fewer than two fields are skipped.
                            String name = parts[0];
                            byte[] hash = new byte[64];
                            // A 64-byte hash buffer is passed in with the encoded field, and the
                            // returned array is kept as the salt.
                            byte[] salt = SSHA.decode(parts[1], hash);

                            // Without a third field the user gets no groups; group names are
                            // trimmed of surrounding spaces.
                            String[] groups = {};
                            if (parts.length > 2) {
                                groups = parts[2].split(GROUP_SEP);
                                for (int i = 0; i < groups.length; i++) {
                                    groups[i] = groups[i].trim();
                                }
                            }

                            // Later entries replace earlier ones with the same name
                            users.put(name, new FileUser(name, salt, hash, groups));
                        }
                    }
                }
            } catch (IOException e) {
                // credentials file has a problem, users will not be able to authenticate
            }
        }

        // The map is returned for the constructor to store.
        return users;
    }
}
