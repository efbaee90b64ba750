package oracle.dbtools.common.headers;

/**
 * A header list member with its quality ("q") weight. Sorts by descending quality, then by
 * arrival index.
 */
public final class QualityValue<T> implements Comparable<QualityValue<T>> {

	/** Makes the value of a list member from its text. */
	public interface Factory<T> {
		T apply(String text);
	}

	public QualityValue(T value, Double quality, int index) {
		this.value = value;
		// A member without a q weight counts as 1.0.
		this.quality = quality == null ? 1.0 : quality;
		this.index = index;
	}

	@Override
	public int compareTo(QualityValue<T> other) {
		// The arguments are swapped for descending quality: "a;q=0.5, b, c;q=0.5" sorts b, a, c.
		int c = Double.compare(other.quality, quality);
		return c != 0 ? c : Integer.compare(index, other.index);
	}

	@Override
	public boolean equals(Object obj) {
		// This agrees with compareTo, so the value is not compared; hashCode uses the same two
		// fields.
		return obj instanceof QualityValue && compareTo((QualityValue<T>) obj) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(quality) * 31 + index;
	}

	@Override
	public String toString() {
		return value + ";q=" + quality;
	}

	final T value;
	final double quality;
	final int index;
}
