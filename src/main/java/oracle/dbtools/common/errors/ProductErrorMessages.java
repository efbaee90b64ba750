package oracle.dbtools.common.errors;

import oracle.dbtools.common.TranslatableMessage;

/**
 * The message, cause and action of a numbered product error, read from a message bundle under the
 * keys {@code ORDS_<number>_MESSAGE}, {@code _CAUSE} and {@code _ACTION}, each with its own
 * arguments.
 */
public final class ProductErrorMessages {

	/**
	 * @param bundle      the class the message bundle is named after
	 * @param errorNumber the error's number
	 */
	public static Builder from(Class<?> bundle, int errorNumber) {
		return new Builder(bundle, errorNumber);
	}

	public static final class Builder {
		private Builder(Class<?> bundle, int errorNumber) {
			this.bundle = bundle;
			this.errorNumber = errorNumber;
		}

		/**
		 * Each call replaces the earlier arguments of this part rather than adding to them; cause
		 * and action work the same way.
		 */
		public Builder message(Object... arguments) {
			message = arguments;
			return this;
		}

		public Builder cause(Object... arguments) {
			cause = arguments;
			return this;
		}

		public Builder action(Object... arguments) {
			action = arguments;
			return this;
		}

		public ProductErrorMessages build() {
			// All three texts are always made, even for parts never set; those are formatted with
			// no arguments.
			return new ProductErrorMessages(errorNumber, text("MESSAGE", message), text("CAUSE", cause),
					text("ACTION", action));
		}

		private TranslatableMessage text(String part, Object[] arguments) {
			// Error 1234 with part CAUSE gives the key ORDS_1234_CAUSE; the number is written
			// without padding.
			return new TranslatableMessage(bundle, "ORDS_" + errorNumber + "_" + part, "", arguments);
		}

		/**
		 * Empty arrays rather than null, so an unset part still has an argument list.
		 */
		private Object[] action = {};
		private final Class<?> bundle;
		private Object[] cause = {};
		private final int errorNumber;
		private Object[] message = {};
	}

	private ProductErrorMessages(int errorNumber, TranslatableMessage message, TranslatableMessage cause,
			TranslatableMessage action) {
		this.errorNumber = errorNumber;
		this.message = message;
		this.cause = cause;
		this.action = action;
	}

	public int errorNumber() {
		return errorNumber;
	}

	public TranslatableMessage message() {
		return message;
	}

	public TranslatableMessage cause() {
		return cause;
	}

	public TranslatableMessage action() {
		return action;
	}

	@Override
	public String toString() {
		// Only the message shows; cause and action are left out.
		return message.toString();
	}

	private final TranslatableMessage action;
	private final TranslatableMessage cause;
	private final int errorNumber;
	private final TranslatableMessage message;
}
