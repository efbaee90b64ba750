/*
 * Resolves help text by key from a named resource bundle, with the one-argument forms defaulting
 * to this class's own bundle. With an active script runner context, the lookup goes through the
 * inherited getString together with the context's current connection; without one, the named
 * bundle is fetched through ResourceBundle.getBundle on each call.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class HelpMessages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages"; //$NON-NLS-1$

    /**
     * Only the no-argument getKeys reads this preloaded bundle; every getString path names its
     * bundle explicitly.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private HelpMessages() {
    }

    public static String getString(String key) {
        return getString(key, BUNDLE_NAME);
    }

    public static String getString(String key, String bundle) {
        try {
            if (ScriptRunnerContext.getCurrentContext() != null) {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(bundle, key, conn);
            } else {
                // An unknown bundle name makes getBundle throw MissingResourceException as well,
                // so it too ends up as the !key! result below.
                return getResourceBundle(bundle).getString(key);
            }
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    private static ResourceBundle getResourceBundle(String bundle) {
        return ResourceBundle.getBundle(bundle);
    }

    public static Enumeration<String> getKeys(){
        return RESOURCE_BUNDLE.getKeys();
    }
    
    /**
     * Unlike getString, this does not catch MissingResourceException, so an unknown bundle name
     * propagates to the caller.
     */
    public static Enumeration<String> getKeys(String bundle){
        return getResourceBundle(bundle).getKeys();
    }

}
