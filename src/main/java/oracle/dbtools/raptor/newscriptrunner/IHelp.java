package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command that has a help text.
 */
public interface IHelp {

	/**
	 * CommandListener declares getCommand and isSqlPlus with these signatures, so a listener
	 * implements this by adding getHelp.
	 */
	String getCommand();

	String getHelp();

	boolean isSqlPlus();
}
