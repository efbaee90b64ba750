/*
 * Looks up help text by key in one resource bundle. When a script runner context is active, the
 * bundle name, key and that context's current connection go to the inherited three-argument
 * getString; otherwise the bundle loaded at class initialization answers directly.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class CommandsHelp extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private CommandsHelp() {
    }

    public static String getString(String key) {
        try {
            
            //without a current script context, fall back to the default bundle
           if(ScriptRunnerContext.getCurrentContext()!=null)
            {
            Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
            return getString(BUNDLE_NAME, key, conn);
            }
           else 
           {
               return RESOURCE_BUNDLE.getString(key);
           }
        } catch (MissingResourceException e) {
            // A MissingResourceException from either lookup becomes visible text instead of an
            // exception, so key FOO yields !FOO!.
            return '!' + key + '!';
        }
    }
    
    /**
     * Keys always come from the default bundle, whether or not a context or connection is active.
     */
    public static Enumeration<String> getKeys(){
        return RESOURCE_BUNDLE.getKeys();
    }
    
}
