package oracle.dbtools.raptor.newscriptrunner;

/** A command's arguments hold a quote that is not closed. */
public class ArgumentQuoteException extends Exception {
	/**
	 * The class adds nothing to serialize beyond Exception's message.
	 */
	private static final long serialVersionUID = 1L;

	public ArgumentQuoteException(String message) {
		super(message);
	}
}
