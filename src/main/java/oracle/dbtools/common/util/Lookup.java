package oracle.dbtools.common.util;

/**
 * Values found by key.
 */
public interface Lookup<V> {
	/**
	 * @return The value for the key, null when there is none
	 */
	V get(Object key);
}
