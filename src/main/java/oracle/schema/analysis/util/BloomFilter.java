package oracle.schema.analysis.util;

/**
 * A bloom filter that holds the values of many columns at once: each hashed bucket holds one bit
 * per column (the column's "bit", its primary-key candidate id). A value looked up gives the mask
 * of the columns that may hold it; a column whose bit is clear surely does not.
 */
public class BloomFilter {

	private static final int HASHES = 3;

	private final int maxBits;
	private final int words;
	private final int buckets;
	private final long[] table;

	/**
	 * @param maxBits the number of columns (bits) held
	 * @param expectedValues about how many values all the columns hold together
	 */
	public BloomFilter(int maxBits, long expectedValues) {
		this.maxBits = Math.max(1, maxBits);
		// One long holds 64 columns, so 65 columns need 2 words for each bucket.
		this.words = (this.maxBits - 1) / Long.SIZE + 1;
		int size = 1 << 12;
		// The size is a power of two between 4096 and 1 << 22, at about 8 buckets for each
		// expected value: 1000 values give 8192.
		while (size < expectedValues * 8 && size < (1 << 22)) {
			size <<= 1;
		}
		this.buckets = size;
		// Bucket b owns the words from b * words to b * words + words - 1.
		this.table = new long[buckets * words];
	}

	/**
	 * Adds the first {@code count} values of {@code values} to the column {@code bit}.
	 */
	public synchronized void add(String[] values, int bit, int count) {
		// bit must lie from 0 to maxBits - 1; a larger one lands in the next bucket's words.
		long mask = 1L << (bit % Long.SIZE);
		int offset = bit / Long.SIZE;
		for (int i = 0; i < count; i++) {
			for (int h = 0; h < HASHES; h++) {
				table[bucket(values[i], h) * words + offset] |= mask;
			}
		}
	}

	/**
	 * @return the mask of the columns that may hold the value
	 */
	public synchronized long[] getMask(String value) {
		long[] mask = new long[words];
		// Starting from all ones and ANDing the three buckets keeps only the columns that set
		// every one of them.
		java.util.Arrays.fill(mask, -1L);
		for (int h = 0; h < HASHES; h++) {
			int b = bucket(value, h) * words;
			for (int w = 0; w < words; w++) {
				mask[w] &= table[b + w];
			}
		}
		return mask;
	}

	public int getMaxBits() {
		return maxBits;
	}

	/**
	 * @return the filter's size in bytes
	 */
	public long bloomMemSize() {
		return (long) table.length * Long.BYTES;
	}

	private int bucket(String value, int h) {
		// Each hash index uses its own odd multiplier and offset, so the three buckets of a value
		// differ.
		int x = value.hashCode() * (2 * h + 1) + h * 0x9E3779B9;
		x ^= x >>> 16;
		x *= 0x85EBCA6B;
		x ^= x >>> 13;
		// This mask is exact only because buckets is a power of two.
		return x & (buckets - 1);
	}
}
