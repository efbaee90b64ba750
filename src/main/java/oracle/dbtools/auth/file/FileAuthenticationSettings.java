package oracle.dbtools.auth.file;

import static oracle.dbtools.auth.AuthMessages.from;
import static oracle.dbtools.plugin.api.conf.ConfigurationSetting.setting;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import oracle.dbtools.auth.AuthMessages;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of {@link FileAuthenticator}.
 */
@Provides
public abstract class FileAuthenticationSettings {

    public static final String CREDENTIALS_FILE = "security.credentials.file";
    public static final String CREDENTIALS_ATTEMPTS = "security.credentials.attempts";
    public static final String CREDENTIALS_LOCK_TIME = "security.credentials.lock.time";

    /**
     * Holds only setting declarations; the private constructor means the class is never
     * instantiated.
     */
    private FileAuthenticationSettings() {
    }

    /**
     * The credentials file; by default global/credentials (else credentials) in the configuration
     * folder.
     */
    @Named(CREDENTIALS_FILE)
    private static final ConfigurationSetting _CREDENTIALS_FILE = setting(null,
            from(AuthMessages.CredentialsFileDescription)).modify().global(true).build();

    /**
     * Failed sign-ins of a user before it is locked out; zero or less turns lock-out off.
     */
    @Named(CREDENTIALS_ATTEMPTS)
    private static final ConfigurationSetting _CREDENTIALS_ATTEMPTS = setting(3,
            from(AuthMessages.CredentialsAttemptsDescription)).modify().global(true).build();

    /**
     * How long a locked-out user stays locked out.
     */
    @Named(CREDENTIALS_LOCK_TIME)
    private static final ConfigurationSetting _CREDENTIALS_LOCK_TIME = setting(new TimeDuration(10, TimeUnit.MINUTES),
            from(AuthMessages.CredentialsLockTimeDescription)).modify().global(true).build();
}
