package oracle.dbtools.common.util;

import java.util.Comparator;
import java.util.Iterator;

/**
 * A view of an associative array that shows a substitute in place of the values of sensitive
 * keys (e.g. passwords), so it can be logged or shown safely.
 */
public class SensitiveAssociativeArray<K, V> extends AssociativeArrays.Base<K, V> {

	public SensitiveAssociativeArray(AssociativeArray<K, V> target, V substitute, Selector<K> isSensitive) {
		this.target = target;
		this.substitute = substitute;
		this.isSensitive = isSensitive;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		V value = target.get(key);
		// Null values stay null, so a missing key never looks present. A null answer from
		// isSensitive counts as not sensitive.
		if (value != null && Boolean.TRUE.equals(isSensitive.apply((K) key))) {
			return substitute;
		}
		return value;
	}

	@Override
	public Iterator<K> iterator() {
		// Keys, size and order come from the target unchanged; only values are hidden.
		return target.iterator();
	}

	@Override
	public int size() {
		return target.size();
	}

	@Override
	public Comparator<? super K> comparator() {
		return target.comparator();
	}

	@Override
	public Ordering ordering() {
		return target.ordering();
	}

	private final AssociativeArray<K, V> target;
	private final V substitute;
	private final Selector<K> isSensitive;
}
