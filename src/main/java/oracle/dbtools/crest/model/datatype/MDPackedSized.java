/*
 * A native type with a precision and a scale: the first parameter is read as the precision and the
 * second as the scale, each 0 when missing.
 */
package oracle.dbtools.crest.model.datatype;

/**
 * A native data type with a precision and a scale (NUMBER (p, s)).
 */
public class MDPackedSized extends MDDataType {

	public MDPackedSized(String[] encoded) {
		super(encoded);
	}

	@Override
	public boolean hasSize() {
		return false;
	}

	@Override
	public boolean hasPrecision() {
		return true;
	}

	@Override
	public boolean hasScale() {
		return true;
	}

	@Override
	public int getPrecision() {
		return parameters.length > 0 ? toInt(parameters[0]) : 0;
	}

	@Override
	public String getPrecisionStr() {
		return parameters.length > 0 ? parameters[0] : "";
	}

	@Override
	public int getScale() {
		return parameters.length > 1 ? toInt(parameters[1]) : 0;
	}

	/**
	 * Text that is no whole number gives 0, so a precision written * reads as 0 while
	 * getPrecisionStr keeps *.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
