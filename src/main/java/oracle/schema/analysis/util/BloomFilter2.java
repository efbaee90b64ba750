package oracle.schema.analysis.util;

/**
 * Walks the set bits of a bit mask held in longs, 64 bits a word.
 */
public class BloomFilter2 {

	/**
	 * @return the first set bit after {@code bit} (start from -1), or -1 when none is left
	 */
	public static int nextBitLocation(long[] mask, int bit) {
		if (mask == null) {
			return -1;
		}
		int from = bit + 1;
		for (int word = from / Long.SIZE; word < mask.length; word++) {
			long w = mask[word];
			if (word == from / Long.SIZE) {
				// Only the first word loses the bits below from. Example: bit 63 gives from 64,
				// word 1 and no bits cleared.
				w &= -1L << (from % Long.SIZE);
			}
			if (w != 0) {
				return word * Long.SIZE + Long.numberOfTrailingZeros(w);
			}
		}
		return -1;
	}
}
