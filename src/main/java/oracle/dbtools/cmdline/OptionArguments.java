package oracle.dbtools.cmdline;

/**
 * The values a command-line option takes.
 */
public enum OptionArguments {
	/** {@code true} or {@code false}. */
	BOOLEAN
}
