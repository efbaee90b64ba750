package oracle.schema.analysis.util;

/**
 * Two values handed around together, such as a connection and a statement on it.
 */
public class Pair<K, V> {

	private final K key;
	private final V value;

	/**
	 * Neither value is checked, so either may be null; both stay fixed once made.
	 */
	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
