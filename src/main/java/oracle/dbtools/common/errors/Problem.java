package oracle.dbtools.common.errors;

import java.util.logging.Level;

import oracle.dbtools.common.TranslatableMessage;

/**
 * A kind of failure: its error code and the level it is logged at. An {@link Instance} is one
 * occurrence, with its messages.
 */
public final class Problem {

	/** the level of failures caused by the client */
	public static final Level TRACE = Level.FINE;
	/** the level of refusals worth a record */
	public static final Level AUDIT = Level.INFO;
	/** the level of failures of the server */
	public static final Level SERVER_ERROR = Level.SEVERE;

	/**
	 * A Problem holds no per-occurrence state, so one instance can serve every occurrence through
	 * instance().
	 */
	public static Builder builder(ErrorCode errorCode, Level logLevel) {
		return new Builder(errorCode, logLevel);
	}

	public static final class Builder {
		private Builder(ErrorCode errorCode, Level logLevel) {
			this.errorCode = errorCode;
			this.logLevel = logLevel;
		}

		public Problem build() {
			return new Problem(errorCode, logLevel);
		}

		private final ErrorCode errorCode;
		private final Level logLevel;
	}

	/**
	 * One occurrence of a problem.
	 */
	public static final class Instance {

		public static final class Builder {
			private Builder(Problem problem) {
				this.problem = problem;
			}

			/**
			 * Optional. When it is never called, messages() and message() give null and toString
			 * shows only the status.
			 */
			public Builder using(ProductErrorMessages messages) {
				this.messages = messages;
				return this;
			}

			public Instance build() {
				return new Instance(problem, messages);
			}

			private ProductErrorMessages messages;
			private final Problem problem;
		}

		private Instance(Problem problem, ProductErrorMessages messages) {
			this.problem = problem;
			this.messages = messages;
		}

		public Problem problem() {
			return problem;
		}

		public int statusCode() {
			// Derived from the problem's error code on each call; nothing is cached.
			return problem.errorCode().statusCode();
		}

		/**
		 * @return the messages, null when none were given
		 */
		public ProductErrorMessages messages() {
			return messages;
		}

		/**
		 * @return what went wrong, null when no messages were given
		 */
		public TranslatableMessage message() {
			return messages == null ? null : messages.message();
		}

		@Override
		public String toString() {
			// Without messages this prints only the status, e.g. "404". With them it prints "404 "
			// followed by the messages' text.
			return statusCode() + (messages == null ? "" : " " + messages);
		}

		private final ProductErrorMessages messages;
		private final Problem problem;
	}

	private Problem(ErrorCode errorCode, Level logLevel) {
		this.errorCode = errorCode;
		this.logLevel = logLevel;
	}

	public ErrorCode errorCode() {
		return errorCode;
	}

	public Level logLevel() {
		return logLevel;
	}

	/**
	 * @return a builder of an occurrence of this problem
	 */
	public Instance.Builder instance() {
		// Each call gives a fresh builder, so two occurrences never share messages.
		return new Instance.Builder(this);
	}

	private final ErrorCode errorCode;
	private final Level logLevel;
}
