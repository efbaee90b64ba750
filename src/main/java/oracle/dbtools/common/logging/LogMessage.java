package oracle.dbtools.common.logging;

import java.util.logging.LogRecord;

import oracle.dbtools.common.identifiers.TenantIdentifier;

/**
 * A log record together with the context it was made in (the tenant it concerns). The context is
 * written ahead of the message: {@code [tenant] message}.
 */
public final class LogMessage {

	/**
	 * What a message concerns.
	 */
	public static final class Context {

		public static final class Builder {
			private Builder(TenantIdentifier tenant) {
				this.tenant = tenant;
			}

			public Context build() {
				return new Context(tenant);
			}

			public Builder tenant(TenantIdentifier tenant) {
				this.tenant = tenant;
				return this;
			}

			private TenantIdentifier tenant;
		}

		/** no context */
		public static final Context EMPTY = new Context(null);

		private Context(TenantIdentifier tenant) {
			this.tenant = tenant;
		}

		public Builder modify() {
			// Contexts cannot change; a builder starts from this one's tenant and builds a new
			// context.
			return new Builder(tenant);
		}

		/**
		 * @return the tenant, or null
		 */
		public TenantIdentifier tenant() {
			return tenant;
		}

		private final TenantIdentifier tenant;
	}

	/**
	 * A record on its way to a sink, and its context.
	 */
	public static final class Builder {
		private Builder(LogRecord record) {
			this.record = record;
		}

		public Context context() {
			return context;
		}

		public Builder context(Context context) {
			// A null context becomes EMPTY, so record() can always ask it for the tenant.
			this.context = context == null ? Context.EMPTY : context;
			return this;
		}

		/**
		 * @return the record, its message preceded by the context
		 */
		public LogRecord record() {
			if (context.tenant() == null) {
				// With no tenant the original record is returned, not a copy.
				return record;
			}
			// The caller's record is left unchanged and a copy gets the prefix, made from the
			// tenant's toString. Fields not copied below, such as the sequence number and thread
			// ID, are new in the copy.
			LogRecord copy = new LogRecord(record.getLevel(), "[" + context.tenant() + "] " + record.getMessage());
			copy.setParameters(record.getParameters());
			copy.setThrown(record.getThrown());
			copy.setLoggerName(record.getLoggerName());
			copy.setSourceClassName(record.getSourceClassName());
			copy.setSourceMethodName(record.getSourceMethodName());
			copy.setInstant(record.getInstant());
			return copy;
		}

		private Context context = Context.EMPTY;
		private final LogRecord record;
	}

	/**
	 * A sink that puts its context on the records it takes and hands them to {@link #record}.
	 */
	public abstract static class SinkBase<T extends SinkBase<T>> {

		protected SinkBase(Context context) {
			// A null context becomes EMPTY, so every record gets a context.
			this.context = context == null ? Context.EMPTY : context;
		}

		public Context context() {
			return context;
		}

		public void log(LogRecord record) {
			// Every record passing through is given this sink's context.
			record(builder(record).context(context));
		}

		/**
		 * @param prepared the record, with this sink's context
		 */
		protected abstract T record(Builder prepared);

		private final Context context;
	}

	public static Builder builder(LogRecord record) {
		return new Builder(record);
	}

	private LogMessage() {
	}
}
