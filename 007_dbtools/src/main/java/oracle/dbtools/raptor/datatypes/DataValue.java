package oracle.dbtools.raptor.datatypes;

/**
 * A typed database value. Object graphs pass such values through unchanged, as scalars.
 */
public interface DataValue {

	/**
	 * @return the value in the form asked for, null for a null value
	 */
	Object getTypedValue(ValueType valueType);
}
