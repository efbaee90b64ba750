package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

/**
 * An extension of the script engine: a command that a part adds to the script language. Each is
 * listed in {@code META-INF/services/oracle.dbtools.extension.SQLCLService} of the part that holds
 * it; the engine's {@code CommandRegistry} finds them there and registers their listeners.
 */
public interface SQLCLService {

	/** @return the name the extension is known by */
	String getExtensionName();

	/** @return one line saying what the extension does */
	String getExtensionDescription();

	/** @return the extension's version */
	String getExtensionVersion();

	/** @return the listener that runs the extension's command */
	Class<? extends CommandListener> getCommandListener();
}
