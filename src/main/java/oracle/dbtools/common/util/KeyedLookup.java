package oracle.dbtools.common.util;

import java.util.Map;
import java.util.Set;

/**
 * A read-only map: a {@link Lookup} that knows its keys and entries.
 */
public interface KeyedLookup<K, V> extends Lookup<V>, HasSize {

	/**
	 * Keys are taken as Object, as in Lookup.get and Map.containsKey.
	 */
	boolean containsKey(Object key);

	Set<K> keySet();

	/**
	 * Gives each key with its value, so a caller needs no second get per key.
	 */
	Set<Map.Entry<K, V>> entrySet();
}
