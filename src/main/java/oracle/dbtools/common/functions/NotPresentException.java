package oracle.dbtools.common.functions;

/**
 * Carries a value that was found not present out of a cache loader, so the cache does not keep it.
 */
public class NotPresentException extends Exception {

	public NotPresentException(MaybeValid<?> value) {
		// No message or cause, with suppression and the stack trace turned off, which keeps
		// throwing cheap. The value field is transient, so a deserialized copy has null.
		super(null, null, false, false);
		this.value = value;
	}

	public MaybeValid<?> value() {
		return value;
	}

	private final transient MaybeValid<?> value;
	private static final long serialVersionUID = 1L;
}
