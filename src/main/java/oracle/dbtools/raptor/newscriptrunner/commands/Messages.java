/*
 * Supplies the localized messages the commands in this package write, such as those from
 * SetAutoCommit. With an active script context, the lookup is routed through the inherited
 * getString with the current connection; otherwise it uses the bundle loaded at class
 * initialization, and missing keys come back as !key!.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public final class Messages extends NLSMessages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.Messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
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
			return '!' + key + '!';
		}
	}
	
}
