package oracle.dbtools.raptor.utils.oerr;

/**
 * The text of an error could not be looked up: no message file, or no such error in it.
 */
public class OerrException extends Exception {
	/**
	 * Exception is Serializable, so a fixed id is declared.
	 */
	private static final long serialVersionUID = 1L;

	public OerrException(String message) {
		super(message);
	}
}
