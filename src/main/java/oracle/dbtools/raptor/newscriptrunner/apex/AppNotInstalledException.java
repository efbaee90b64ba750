package oracle.dbtools.raptor.newscriptrunner.apex;

/**
 * The application development platform whose applications are to be exported is not installed in
 * the database, or the session cannot see it.
 */
public class AppNotInstalledException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed to Exception unchanged.
	 */
	public AppNotInstalledException(String message) {
		super(message);
	}
}
