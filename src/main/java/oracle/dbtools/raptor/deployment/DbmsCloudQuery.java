package oracle.dbtools.raptor.deployment;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The statements of the cloud service's package ({@code DBMS_CLOUD}) and views that
 * {@link DbmsCloudAPI} runs, by key, in DbmsCloudQuery.properties beside this class; binds are
 * named ({@code :CREDENTIAL_NAME}).
 */
final class DbmsCloudQuery {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.deployment.DbmsCloudQuery"; //$NON-NLS-1$

    private DbmsCloudQuery() {
    }

    /** @return the statement of the key, or null when there is none */
    static String getQuery(String key, Connection conn) {
        try {
            // A missing bundle and a missing key both throw MissingResourceException, so either
            // case returns null. The bundle is looked up for the default locale.
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
