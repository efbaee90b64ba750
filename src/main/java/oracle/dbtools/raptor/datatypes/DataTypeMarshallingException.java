package oracle.dbtools.raptor.datatypes;

/**
 * A value of a data type that could not be turned into the string type asked for.
 */
public class DataTypeMarshallingException extends RuntimeException {

	/**
	 * @param stringType null for the default string type
	 */
	public DataTypeMarshallingException(StringType stringType, DataType dataType, Throwable cause) {
		// With both null this reads "Cannot write a value as DEFAULT string: " followed by the
		// cause.
		super("Cannot write a " + (dataType == null ? "value" : dataType.getDataTypeString() + " value") + " as "
				+ (stringType == null ? StringType.DEFAULT : stringType) + " string: " + cause, cause);
	}

	private static final long serialVersionUID = 1L;
}
