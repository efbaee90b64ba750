package oracle.dbtools.raptor.datatypes.util;

/**
 * A value written out as a string.
 */
public class StringValue {

	public StringValue(String value) {
		this.value = value;
	}

	/**
	 * @param maxLen the longest text kept; 0 or less for no limit
	 */
	public StringValue(String value, int maxLen) {
		// A null value passes through. With maxLen 5, "abcdefgh" becomes "abcde".
		this(value != null && maxLen > 0 && value.length() > maxLen ? value.substring(0, maxLen) : value);
	}

	@Override
	public String toString() {
		return value;
	}

	private final String value;
}
