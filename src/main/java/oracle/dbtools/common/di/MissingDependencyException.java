package oracle.dbtools.common.di;

/**
 * No provider could satisfy a dependency.
 */
public class MissingDependencyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so lookups can throw it without callers declaring it.
	 */
	public MissingDependencyException(String message) {
		super(message);
	}
}
