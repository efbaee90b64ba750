package oracle.dbtools.common.di;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.plugin.api.di.InstanceProvider;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A scope of services, e.g. of one request: the instances set into it come first, then those of
 * the scope it was made from, then the application's providers. Classes that are not
 * application scoped are built in the scope, so a servlet taking a {@code Connection} gets the
 * request's.
 */
public final class Services {

	/**
	 * The request attribute holding the request's services.
	 */
	public static final String SERVICES_ATTRIBUTE = Services.class.getName();

	/**
	 * @param container the application's container
	 * @return a scope of it
	 */
	public static Services scope(Container container) {
		// A root scope has no parent and no instances of its own, so every lookup goes to the
		// container.
		return new Services(null, container, Collections.emptyMap(), Collections.emptyMap());
	}

	private Services(Services parent, Container base, Map<Class<?>, List<Object>> instances,
			Map<String, Object> named) {
		this.parent = parent;
		this.instances = instances;
		// The map is copied before this scope is added under Services.class. The scoped container
		// can hand the scope to what it builds, but acquireAll with existingOnly never lists it.
		Map<Class<?>, List<Object>> own = new LinkedHashMap<>(instances);
		own.put(Services.class, Collections.singletonList(this));
		// The container wraps the base's container, so each scope made through modify() layers
		// over the one it came from.
		this.container = base.scope(own, named);
	}

	/**
	 * @return the first instance of the type in this scope; an unregistered class is built here
	 * @throws MissingDependencyException when none can be had
	 */
	public <T> T acquire(Class<T> type) {
		// A type the container has no entry for is constructed in this scope rather than refused;
		// build throws MissingDependencyException when that fails too.
		return container.has(type) ? container.get(type) : container.build(type);
	}

	/**
	 * @param existingOnly true: only the instances set or added into this scope and the scopes it
	 *                     was made from; false: every provider, built as needed
	 * @return the instances of the type, nearest scope first
	 */
	public <T> Iterable<T> acquireAll(TypeQualifier<T> qualifier, boolean existingOnly) {
		if (!existingOnly) {
			return container.select(qualifier);
		}
		List<T> all = new ArrayList<>();
		// Walks from this scope up through its parents, so the nearest instances come first.
		for (Services s = this; s != null; s = s.parent) {
			// Only the exact class is looked up, so an instance added under a subtype or supertype
			// is not returned.
			for (Object instance : s.instances.getOrDefault(qualifier.type(), Collections.emptyList())) {
				all.add(qualifier.type().cast(instance));
			}
		}
		return all;
	}

	/**
	 * @return a builder of a scope made from this one
	 */
	public Builder modify() {
		return new Builder(this);
	}

	/**
	 * Collects the instances of a new scope.
	 */
	public static final class Builder {
		private Builder(Services base) {
			this.base = base;
		}

		/**
		 * @param instance the one instance of the type in the new scope
		 */
		public <T> Builder set(Class<T> type, T instance) {
			// Replaces any earlier set or add of the type with one mutable entry, so a later add
			// appends after it.
			List<Object> list = new ArrayList<>();
			list.add(instance);
			instances.put(type, list);
			return this;
		}

		/**
		 * @param instance the instance that a {@code @Named(name)} parameter takes in the new scope
		 */
		public Builder set(String name, Object instance) {
			named.put(name, instance);
			return this;
		}

		/**
		 * @param instance one more instance of the type in the new scope, after those given before
		 */
		public <T> Builder add(Class<T> type, T instance) {
			instances.computeIfAbsent(type, t -> new ArrayList<>()).add(instance);
			return this;
		}

		/**
		 * @return the instance of the type that the new scope would give
		 */
		public <T> InstanceProvider<T> select(Class<T> type) {
			return new InstanceProvider<T>() {
				@Override
				public boolean isAvailable() {
					// Availability is tested by doing the whole lookup and catching the miss. Any
					// other exception from get() passes through.
					try {
						get();
						return true;
					} catch (MissingDependencyException e) {
						return false;
					}
				}

				@Override
				public T get() {
					List<Object> own = instances.get(type);
					// Reads this builder's instances at call time, so later set or add calls
					// change what it gives. An empty list falls through to the base's container,
					// and named entries are not consulted.
					return own != null && !own.isEmpty() ? type.cast(own.get(0)) : base.container.get(type);
				}
			};
		}

		public Services build() {
			// Only the maps are copied; the per-type lists stay shared with this builder.
			return new Services(base, base.container, new LinkedHashMap<>(instances), new LinkedHashMap<>(named));
		}

		private final Services base;
		private final Map<Class<?>, List<Object>> instances = new LinkedHashMap<>();
		private final Map<String, Object> named = new LinkedHashMap<>();
	}

	private final Services parent;
	private final Map<Class<?>, List<Object>> instances;
	private final Container container;
}
