package oracle.dbtools.raptor.newscriptrunner.apex;

/** The database holds no application platform to export from. */
public class AppNotInstalledException extends Exception {
    private static final long serialVersionUID = 1L;

    public AppNotInstalledException(String message) {
        super(message);
    }
}
