package oracle.dbtools.crest.model.propertyholder;

/**
 * Decides which values a property accepts, and says why one is refused.
 */
public interface PropertyVerifier {

	/**
	 * Each implementation decides about null on its own: PVClass accepts it and PVAcceptNone does
	 * not.
	 */
	boolean accept(Object value);

	/**
	 * @return the message telling why the value is refused
	 */
	String getErrorMessage(Object rejectedValue);
}
