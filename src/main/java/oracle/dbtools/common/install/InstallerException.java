package oracle.dbtools.common.install;

/**
 * A failure of an installer step, with the message shown to the user. Unchecked, as the
 * installer's library calls declare it only where they throw it themselves.
 */
public class InstallerException extends RuntimeException {

	public InstallerException(String message) {
		super(message);
	}

	/**
	 * The message is the cause's own message, which may be null.
	 */
	public InstallerException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	private static final long serialVersionUID = 1L;
}
