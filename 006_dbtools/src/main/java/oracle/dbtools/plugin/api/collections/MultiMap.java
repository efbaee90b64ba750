package oracle.dbtools.plugin.api.collections;

import java.util.List;
import java.util.Map;

/**
 * A map holding several values per key.
 */
public interface MultiMap<K, V> {
	/**
	 * @return the values by key
	 */
	Map<K, List<V>> map();
}
