package oracle.dbtools.plugin.api.di;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Instances handed to a container from outside: by type, and by name for {@code @Named}
 * injection.
 */
public final class Instances {

	/**
	 * Builder of {@link Instances}.
	 */
	public static final class Builder {
		/**
		 * Linked maps keep the order in which instances were set. There is one instance per type
		 * and per name, and the last set wins.
		 */
		private final Map<Class<?>, Object> types = new LinkedHashMap<>();
		private final Map<String, Object> named = new LinkedHashMap<>();

		private Builder() {
		}

		/**
		 * @param type     the type the instance is injected as
		 * @param instance the instance, null is ignored
		 */
		public <T> Builder set(Class<T> type, T instance) {
			// Null is skipped, so it never removes or replaces an instance set earlier.
			if (instance != null) {
				types.put(type, instance);
			}
			return this;
		}

		/**
		 * @param name     the {@code @Named} value the instance is injected for
		 * @param instance the instance, null is ignored
		 */
		public Builder set(String name, Object instance) {
			if (instance != null) {
				named.put(name, instance);
			}
			return this;
		}

		/**
		 * @param other instances to add; later values replace earlier ones
		 */
		public Builder add(Instances other) {
			// Values from other replace any set earlier for the same key. Later calls to set
			// replace these in turn.
			types.putAll(other.types);
			named.putAll(other.named);
			return this;
		}

		public Instances build() {
			// The maps are copied, so a built Instances does not change when the builder is used
			// again.
			return new Instances(new LinkedHashMap<>(types), new LinkedHashMap<>(named));
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private Instances(Map<Class<?>, Object> types, Map<String, Object> named) {
		this.types = types;
		this.named = named;
	}

	/**
	 * @return the instances by type
	 */
	public Map<Class<?>, Object> types() {
		// A read-only view of the map.
		return Collections.unmodifiableMap(types);
	}

	/**
	 * @return the instances by name
	 */
	public Map<String, Object> named() {
		return Collections.unmodifiableMap(named);
	}

	private final Map<Class<?>, Object> types;
	private final Map<String, Object> named;
}
