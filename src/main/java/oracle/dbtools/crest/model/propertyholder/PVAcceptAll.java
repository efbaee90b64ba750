/*
 * Verifier that accepts every value, null included, through one shared instance.
 */
package oracle.dbtools.crest.model.propertyholder;

/**
 * Accepts every value.
 */
public class PVAcceptAll implements PropertyVerifier {

	private static final PVAcceptAll INSTANCE = new PVAcceptAll();

	public static PVAcceptAll getInstance() {
		return INSTANCE;
	}

	public boolean accept(Object value) {
		return true;
	}

	/**
	 * Since accept refuses nothing, there is nothing to explain, so the message is empty.
	 */
	public String getErrorMessage(Object rejectedValue) {
		return ""; //$NON-NLS-1$
	}
}
