package oracle.dbtools.plugin.api.cmdline;

import java.util.Map;

import oracle.dbtools.cmdline.CommandLineInterface;

/**
 * A command of the command line. The class also carries
 * {@link oracle.dbtools.plugin.api.cmdline.annotations.Command} and is found as a provider.
 */
public interface CommandProvider {
	/**
	 * Run the command.
	 * 
	 * @param values the given options and arguments by name, converted to their declared types
	 * @throws Exception when the command fails
	 */
	void execute(Map<String, Object> values) throws Exception;

	/**
	 * Adds the options that the command takes beside those of its {@code Command}; their values
	 * are given to {@link #execute(Map)} as text.
	 */
	default void options(CommandLineInterface.Definition definition) {
	}
}
