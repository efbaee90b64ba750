package oracle.dbtools.common.util;

import java.io.IOException;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Implemented by anything that can show a plain or translatable message on the command-line
 * console.
 */
public interface PrintToCommandLine {
	/**
	 * Utility Method can be used to notify users through the command-line console.
	 * @param msg the message to print
	 */
	void printToCommandLine(String msg) throws IOException;
	
	/**
	 * Utility Method can be used to notify users through the command-line console.
	 * @param msg the translatable message to print
	 */
	void printToCommandLine(Translatable msg) throws IOException;
	
	
	
}
