/*
 * An unchecked exception for a value that a data type rejects, with a message naming the type and
 * the value's class.
 */
package oracle.dbtools.raptor.datatypes;

/**
 * A value that a data type cannot take.
 */
public class DataTypeIllegalArgumentException extends IllegalArgumentException {

	public DataTypeIllegalArgumentException(DataType dataType, Object value) {
		this(dataType, value, null);
	}

	public DataTypeIllegalArgumentException(DataType dataType, Object value, Throwable cause) {
		// For example, a type named NUMBER that is given a java.util.Date gives "Not a NUMBER
		// value: java.util.Date". A null value shows as "null".
		super("Not a " + (dataType == null ? "" : dataType.getDataTypeString() + " ") + "value: "
				+ (value == null ? null : value.getClass().getName()) + (cause == null ? "" : ": " + cause.getMessage()),
				cause);
	}

	private static final long serialVersionUID = 1L;
}
