package oracle.dbtools.cache;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.TimeDuration;

/**
 * The configuration of one cache: whether it is enabled, its initial capacity, its maximum size
 * and how long an entry is kept after it is written.
 */
public final class CacheConfiguration {

	/**
	 * Builder of {@link CacheConfiguration}.
	 */
	public static final class Builder {
		/**
		 * A new Builder starts at 0, 0, false and a null expiry. A value never set stays that way
		 * after build().
		 */
		private int initialCapacity;
		private long maximumSize;
		private boolean enabled;
		private TimeDuration expireAfterWrite;

		public Builder() {
		}

		public Builder initialCapacity(int initialCapacity) {
			this.initialCapacity = initialCapacity;
			return this;
		}

		public Builder maximumSize(long maximumSize) {
			this.maximumSize = maximumSize;
			return this;
		}

		public Builder enabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public Builder expireAfterWrite(TimeDuration expireAfterWrite) {
			this.expireAfterWrite = expireAfterWrite;
			return this;
		}

		/**
		 * Applies the settings {@code <prefix>.enabled}, {@code <prefix>.initialCapacity},
		 * {@code <prefix>.maximumSize} and {@code <prefix>.expireAfterWrite} that are set; the
		 * others keep their values.
		 * 
		 * @param conf   the configuration
		 * @param prefix the settings prefix, e.g. {@code cache.metadata.modules}
		 * @throws IllegalArgumentException when a value does not convert to its type
		 */
		public Builder conf(Configuration conf, String prefix) {
			// Each key changes its field only when present and convertible, so calling conf twice
			// lets the later settings win. For prefix "cache.metadata.modules", the keys read are
			// "cache.metadata.modules.enabled", ".initialCapacity", ".maximumSize" and
			// ".expireAfterWrite".
			Boolean enabled = PrimitiveTypes.valueOf(conf.get(prefix + ".enabled"), Boolean.class);
			if (enabled != null) {
				this.enabled = enabled;
			}
			Integer initialCapacity = PrimitiveTypes.valueOf(conf.get(prefix + ".initialCapacity"), Integer.class);
			if (initialCapacity != null) {
				this.initialCapacity = initialCapacity;
			}
			Long maximumSize = PrimitiveTypes.valueOf(conf.get(prefix + ".maximumSize"), Long.class);
			if (maximumSize != null) {
				this.maximumSize = maximumSize;
			}
			// Read as a raw string and parsed only when present. An absent key leaves the expiry
			// as it was, which may be null.
			String expireAfterWrite = conf.get(prefix + ".expireAfterWrite");
			if (expireAfterWrite != null) {
				this.expireAfterWrite = TimeDuration.parse(expireAfterWrite);
			}
			return this;
		}

		public CacheConfiguration build() {
			return new CacheConfiguration(this);
		}
	}

	/**
	 * Copies the builder's fields, so later changes to the builder do not reach a built
	 * configuration.
	 */
	private CacheConfiguration(Builder builder) {
		this.initialCapacity = builder.initialCapacity;
		this.maximumSize = builder.maximumSize;
		this.enabled = builder.enabled;
		this.expireAfterWrite = builder.expireAfterWrite;
	}

	/**
	 * @return a builder holding this configuration's values
	 */
	public Builder modify() {
		// Copies all four values, so modify().build() gives an equal-valued configuration to
		// adjust.
		return new Builder().initialCapacity(initialCapacity).maximumSize(maximumSize).enabled(enabled)
				.expireAfterWrite(expireAfterWrite);
	}

	public int initialCapacity() {
		return initialCapacity;
	}

	public long maximumSize() {
		return maximumSize;
	}

	public boolean enabled() {
		return enabled;
	}

	public TimeDuration expireAfterWrite() {
		return expireAfterWrite;
	}

	private final int initialCapacity;
	private final long maximumSize;
	private final boolean enabled;
	private final TimeDuration expireAfterWrite;
}
