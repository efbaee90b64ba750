package oracle.dbtools.common.util;

import static java.util.Collections.unmodifiableMap;
import static java.util.Collections.unmodifiableSortedMap;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.ServletContext;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.builder.BuilderBase;
import oracle.dbtools.common.builder.Version;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.plugin.api.conf.Configuration;

public final class Maps {
	
	private Maps() {
		super();
	}

	/**
	 * Create a simple key-lookup.
	 * 
	 * @param <K>
	 *            The key type.
	 * @param <V>
	 *            The value type.
	 * @param map
	 *            The map to be accessed.
	 * @return The read-only lookup.
	 */
	public static <K, V> Lookup<V> asLookup(Map<K, V> map) {
		// The lookup wraps the given map directly, so later changes to that map are visible
		// through it.
		return new MapLookup<K, V>(map);
	}

	/**
	 * Create a map from the configuration values.
	 * 
	 * @param conf
	 *            the configuration object.
	 * @return The map
	 */
	public static ImmutableMap<String, String> asMap(Configuration conf) {
		ImmutableMap.Builder<String, String> b = Immutables.maps().builder();
		for (String prop : conf.propertyNames()) {
			String value = conf.get(prop);
			b.add(prop, value);
		}
		ImmutableMap<String, String> map = b.build();
		return map;
	}

	/**
	 * Expose as properties.
	 * 
	 * @param map
	 *            The data.
	 * @return The properties.
	 */
	public static Properties asProperties(Map<String, String> map) {
		// The result is sorted properties built from the given map; a caller that mutates it does
		// not change the map.
		SortedProperties props = new SortedProperties(map);
		return props;
	}

	/**
	 * Create a map from properties. Used to wrap properties files after loading.
	 * 
	 * @param properties
	 *            The properties.
	 * @return The map.
	 */
	public static Map<String, String> asMap(Properties properties) {
		// A null properties object gives an empty map. Keys come from propertyNames, so defaults
		// in a parent properties object are included.
		Builder<String, String> map = builder();
		if (properties != null) {
			Enumeration<?> names = properties.propertyNames();
			while (names.hasMoreElements()) {
				Object name = names.nextElement();
				String key = name.toString();
				String value = properties.getProperty(key);
				map.add(key, value);
			}
		}
		return map.build();
	}

	/**
	 * Extract servlet context parameters.
	 * 
	 * @param ctx
	 *            The servlet context.
	 * @return The map of context parameters.
	 */
	public static Map<String, String> asMap(ServletContext ctx) {
		Builder<String, String> map = builder();
		if (ctx != null) {
			Enumeration<?> names = ctx.getInitParameterNames();
			while (names.hasMoreElements()) {
				Object name = names.nextElement();
				String key = name.toString();
				String value = ctx.getInitParameter(key);
				map.add(key, value);
			}
		}
		return map.build();
	}

	/**
	 * @param bean
	 *            The bean that should be treated like an associative array.
	 * @return The map containing the particulars of the bean fields.
	 */
	public static Map<String, Object> beanAsMap(Object bean) {
		Builder<String, Object> properties = Maps.<String, Object> builder()
				.kind(Kind.INSERTION_ORDER);
		// Primitives and their wrappers return an empty map rather than their getters.
		if (!PrimitiveTypes.isPrimitive(bean)) { // do not treat primitives as
													// associative arrays.
			try {
				for (PropertyDescriptor prop : Introspector.getBeanInfo(
						bean.getClass(), STOP_TYPE).getPropertyDescriptors()) {
					String name = prop.getName();
					Method method = prop.getReadMethod();
					// write-only properties have no read method
					if (method != null && !STOP_TYPE.equals(method.getDeclaringClass())) {
						Object value = method.invoke(bean);
						properties.add(name, value);
					}
				}
			} catch (Throwable e) {
				// Any failure while introspecting or invoking a getter, including an exception
				// thrown by the getter itself, is turned into an unchecked exception.
				throw UnrecoverableException.unrecoverable(e);
			}
		}
		return properties.build();
	}

	public static <K, V> Builder<K, V> builder() {
		return builder(Collections.<K, V> emptyMap());
	}

	/**
	 * Obtain a builder for maps.
	 * 
	 * @param existing
	 *            The existing members.
	 * @return The builder.
	 */
	public static <K, V> Builder<K, V> builder(Map<K, V> existing) {
		// A null existing map starts the builder empty.
		return new Builder<K, V>(existing == null ? empty() : existing);
	}

	/**
	 * Does the <em>items</em> contain the <em>subset</em> as a subset of the
	 * items?
	 * 
	 * @param <K> The key type.
	 * @param <V> The value type.
	 * @param items The map of data.
	 * @param subset The subset of interest.
	 * @return  <tt>true</tt> if the <em>subset</em> is a subset of the <em>items</em>.
	 */
	public static final <K, V> boolean contains(Map<K, V> items,
			Map<K, V> subset) {
		for (K k : subset.keySet()) {
			V expected = items.get(k);
			V actual = subset.get(k);
			// A key whose value in items is null is treated as absent, so a subset with a null
			// value is never contained.
			if (expected == null || !expected.equals(actual)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Find the things in the <em>child</em> which differ from the <em>parent</em>.
	 * @param parent The parent associative array. 
	 * @param child The associative array which should have a subset of the values.
	 * @return The key-value pairs which differ from the parent, zero-length array if no differences are found. Never <tt>null</tt>.
	 */
	public static <K, V> AssociativeArray<K, V> difference(
			AssociativeArray<K, V> parent, AssociativeArray<K, V> child) {
		AssociativeArrays.Builder<K, V> diff = AssociativeArrays.builder();
		for (K key : child) {
			V value = child.get(key);
			V parentValue = parent.get(key);
			// A null value in the child matches only a null value in the parent; a key missing
			// from the parent counts as a difference otherwise.
			if (!Objects.equals(value, parentValue)) {
				diff.add(key, value);
			}
		}
		return diff.build();
	}
	
	/**
	 * Find the things in the <em>child</em> which differ from the <em>parent</em>.
	 * @param parent The parent map. 
	 * @param child The map which should have a subset of the values.
	 * @return The key-value pairs which differ from the parent, empty if no differences are found. Never <tt>null</tt>.
	 */
	public static <K, V> Map<K, V> difference(
			Map<K, V> parent, Map<K, V> child) {
		ImmutableMap.Builder<K, V> diff = Immutables.maps().builder();
		for (Entry<K, V> entry: child.entrySet()) {
			K key = entry.getKey();
			V value = entry.getValue();
			V parentValue = parent.get(key);
			// Only keys in the child are compared; keys present only in the parent never appear in
			// the result.
			if (!Objects.equals(value, parentValue)) {				
				diff.add(key, value);
			}
		}
		return diff.build();
	}

	/**
	 * Provide an empty map.
	 * @return The map.
	 */
	public static <K, V> Map<K, V> empty() {
		return Collections.emptyMap();
	}


	/**
	 * Combine the key-value pairs into a single string.
	 * @param items The key-value pairs.
	 * @param delimiter The delimiter between the key and the value.
	 * @param separator The separator between each key-value pair.
	 * @return The combined key-value pairs.
	 */
	public static String join(Map<?, ?> items, String delimiter, String separator) {
	    StringBuilder b = new StringBuilder();
	    Iterator<?> iter = items.keySet().iterator(); 
	    while(iter.hasNext()) {
	        final Object k = iter.next();
	        final Object v = items.get(k);
	        b.append(k);
	        b.append(delimiter);
	        b.append(v);
	        // No separator is written after the last pair. With "=" and "&", a map {a=1, b=2} in
	        // insertion order gives "a=1&b=2".
	        if (iter.hasNext()) {
	            b.append(separator);
	        }
	    }
	    return b.toString();
	}



	/**
	 * Get the map keys
	 * @param map The map.
	 * @return The keys.
	 */
	public static <K, V> Iterable<K> keys(Map<K, V> map) {
		return map.keySet();
	}
	



	/**
	 * Modify the existing parameters with the latest <em>overrides</em>.
	 * 
	 * @param existing
	 *            The existing parameters. 
	 * @param overrides The values which should override the existing map.
	 * @return The updated map with the overrides applied. A copy of the <em>existing</em>
	 * map with the overrides applied.  If your desire is a new builder, then use the builder directly.
	 */
	public static <K, V> Map<K, V> merge(Map<K, V> existing,
			Map<K, V> overrides) {
				// The existing map is copied and then the overrides are applied on top, so an
				// override wins for a shared key. The kind and order of the existing map are kept.
				return builder(existing).add(overrides).build();
	}



	/**
	 * Create a collection of values whose keys match the <em>selector</em>.
	 * 
	 * @param <K> The key type.
	 * @param <V> The value type.
	 * @param items The data for selection.
	 * @param condition The condition to use for the selection.
	 * 
	 * @return The values whose keys match.
	 */
	public static final <K, V> Iterable<V> select(
			Map<K, V> items,final Selector<K> condition) {
		return Iterables.transform(
				Iterables.select(items.entrySet(), new Selector<Entry<K, V>>() {
					@Override
					public Boolean apply(Entry<K, V> x) {
						return condition.apply(x.getKey());
					}
				}), new Transform<Entry<K, V>, V>() {
					@Override
					public V apply(Entry<K, V> x) {
						return x.getValue();
					}
				});
	}

	/**
	 * Find the first value whose key matches the <em>selector</em>.
	 * 
	 * @param <K> The key type.
	 * @param <V> The value type.
	 * @param items The data for selection.
	 * @param condition The condition to use for the selection.
	 * 
	 * @return The first matching value, or <tt>null</tt> if none match.
	 */
	public static final <K, V> V selectFirst(
			Map<K, V> items,final Selector<K> condition) {
		// The selection is lazy, so only entries up to the first match are tested.
		return Iterators.nextOrNull(select(items, condition).iterator());
	}
	
	/**
	 * The arguments are read as key, value pairs and keep their order. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
	 */
	public static Map<String, String> toMap(String ... propertyPairs) {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		for (int i=0; i < propertyPairs.length; i++) {
			String key = propertyPairs[i];
			// The pre-increment consumes the value, so the loop's own increment moves on to the
			// next key.
			String value = propertyPairs[++i];
			properties.put(key, value);		
		}
		return properties;
	} 
	
	
	public static class Builder<K, V> extends BuilderBase<Map<K, V>, MapState<K, V>> {

		/**
		 * @param existing
		 */
		protected Builder(Map<K, V> existing) {
			super(existing);
		}
		
		public Builder<K, V> add(K key, V value) {
			this.state().map.put(key, value);
			modified();
			return this;
		}
		
		public Builder<K, V> add(Map<? extends K, ? extends V> values) {
			if (values != null) {
				this.state().map.putAll(values);
				modified();
			}
			return this;
		}
			
		public Comparator<? super K> comparator() {
			return this.state().comparator;
		}
		
		public Builder<K, V> comparator(Comparator<? super K> comparator) {
			this.state().comparator = comparator;
			modified();
			return this;
		}
		
		public V get(Object key) {
			return this.state().map.get(key);
		}
		
		public Kind kind() {
			return this.state().kind;
		}
		
		public Builder<K, V> kind(Kind kind) {
			this.state().kind = kind;
			modified();
			return this;
		}
		
		public Builder<K, V> put(K key, V value) {
			return add(key, value);
		}		
		
		public Builder<K, V> putAll(Map<? extends K, ? extends V> values) {
			return add(values);
		}
		
		public Builder<K, V> remove(Object key) {
			this.state().map.remove(key);
			modified();
			return this;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see oracle.dbtools.common.builder.BuilderBase#existingState(java.lang.Object)
		 */
		@Override
		protected MapState<K, V> existingState(Map<K, V> instance) {
			// Only a sorted map keeps sorted ordering and its comparator; any other map becomes
			// insertion-ordered.
			Kind kind = Kind.INSERTION_ORDER;
			Comparator<? super K> comparator = null;
			if (instance instanceof SortedMap<?, ?>) {
				kind = Kind.SORTED;
				comparator = ((SortedMap<K, V>)instance).comparator();
			}
			return new MapState<K, V>(kind, instance, comparator);
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see oracle.dbtools.common.builder.BuilderBase#newInstance(java.lang.Object, oracle.dbtools.common.builder.Version)
		 */
		@Override
		protected Map<K, V> newInstance(MapState<K, V> state,Version version) {
			Comparator<? super K> comparator = state.comparator;
			Kind kind = state.kind;
			// The result is a new map of the chosen kind wrapped as unmodifiable, so later builder
			// changes do not reach maps that were already built.
			Map<K, V> map = kind.newInstance(comparator);
			map.putAll(state.map);
			// Sorted maps keep their SortedMap type through the unmodifiable wrapper.
			if (Kind.SORTED == kind) {
				map = unmodifiableSortedMap((SortedMap<K, V>)map);
			}else {
				map = unmodifiableMap(map);
			}
			return map;
		}

		/**
		 * {@inheritDoc}
		 *
		 * @see oracle.dbtools.common.builder.BuilderBase#newState(java.lang.Object)
		 */
		@Override
		protected MapState<K, V> newState(MapState<K, V> existing) {
			Comparator<? super K> comparator = existing.comparator;
			Kind kind = existing.kind;
			// The state is copied into a new map of the same kind, so edits to a new version never
			// change the previous state.
			Map<K, V> map = kind.newInstance(comparator);
			map.putAll(existing.map);
			return new MapState<K, V>(kind, map, comparator);
		}
		
	}

	/**
	 * Some support for variations of maps.
	 */
	public enum Kind {
		INSERTION_ORDER, SORTED, UNORDERED;
		public <K, V> Map<K, V> newInstance() {
			return newInstance(null);
		}
		
		public <K, V> Map<K, V> newInstance(Comparator<? super K> comparator) {
			Map<K, V> map = null;
			switch(this) {				
				case UNORDERED:
					map = new HashMap<K, V>();
					break;
				case SORTED:
					// A null comparator gives natural ordering, which needs keys that are
					// Comparable.
					map = new TreeMap<K, V>(comparator);
					break;
				// INSERTION_ORDER and any unlisted kind fall through to a LinkedHashMap.
				default:
					map = new LinkedHashMap<K, V>();
					break;				
			}
			return map;
		}
	}

	private static final class MapLookup<K, V> implements Lookup<V> {

		private MapLookup(Map<K, V> map) {
			super();
			this.map = map;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			// Equality is delegated to the wrapped map, so a lookup equals a plain map holding the
			// same entries but never another lookup over that map.
			return map.equals(obj);
		}

		/**
		 * @see oracle.dbtools.common.util.Lookup#get(java.lang.Object)
		 */
		@Override
		public V get(Object key) {
			return this.map.get(key);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return map.hashCode();
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return map.toString();
		}

		private final Map<K, V> map;
		
	}


	private static class MapState<K, V> {
		
		/**
		 * @param kind
		 * @param map
		 * @param comparator
		 */
		public MapState(Kind kind, Map<K, V> map, Comparator<? super K> comparator) {
			super();
			this.kind = kind;
			// The state always holds its own insertion-ordered copy; ordering by kind is applied
			// only when an instance is built.
			this.map = new LinkedHashMap<K, V>(map);
			this.comparator = comparator;
		}


		private Comparator<? super K> comparator = null;
		private Kind kind = Kind.INSERTION_ORDER;
		private final Map<K, V> map;
	}

	private static final Class<Object> STOP_TYPE = Object.class;

	
}
