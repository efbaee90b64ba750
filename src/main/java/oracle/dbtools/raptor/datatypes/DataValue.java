package oracle.dbtools.raptor.datatypes;

/**
 * A typed database value. Object graphs pass such values through unchanged, as scalars.
 */
public interface DataValue {

	/**
	 * @return the value in the form asked for, null for a null value
	 */
	Object getTypedValue(ValueType valueType);

	/**
	 * @return the value in the form asked for, made on the provider's connection where the type
	 *         needs one
	 */
	default Object getTypedValue(DataTypeConnectionProvider<?> connectionProvider, ValueType valueType) {
		// By default the provider is ignored; a type made on a connection overrides this.
		return getTypedValue(valueType);
	}

	/**
	 * @return the value that is bound for this one: a value held as one of another type (see
	 *         {@code DataValueMapped}) gives that; here the value itself
	 */
	default DataValue getBindingDataValue() {
		// Binding code should bind what this returns, since a mapped value stands for one of
		// another type.
		return this;
	}
}
