package oracle.dbtools.raptor.datatypes.util;

/**
 * A value written out as a string.
 */
public class StringValue {

	public StringValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	private final String value;
}
