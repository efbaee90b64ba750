/*
 * Verifier that refuses every value, null included; each instance carries the one message it gives
 * for any refusal.
 */
package oracle.dbtools.crest.model.propertyholder;

/**
 * Accepts no value, always with the same message.
 */
public class PVAcceptNone implements PropertyVerifier {

	private final String message;

	private PVAcceptNone(String message) {
		this.message = message;
	}

	/**
	 * Each call makes a new verifier, so instances are not shared.
	 */
	public static PVAcceptNone createInstance(String message) {
		return new PVAcceptNone(message);
	}

	public boolean accept(Object value) {
		return false;
	}

	public String getErrorMessage(Object rejectedValue) {
		return message;
	}
}
