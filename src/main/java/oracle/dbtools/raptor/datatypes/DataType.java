package oracle.dbtools.raptor.datatypes;

import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * A database type: how its values are bound to statements and written out.
 */
public interface DataType {

	TypeMetadata getTypeMetadata();

	/**
	 * @return The database's name of the type
	 */
	String getDataTypeString();

	/**
	 * @return The type as a declaration writes it, with its constraints (length, precision); here
	 *         its name
	 */
	default String getConstrainedDataTypeString() {
		// Without an override, a declaration gets the bare name with no length or precision.
		return getDataTypeString();
	}

	/**
	 * @return How values of the type are written out
	 */
	EncodeAs getEncodeAs();

	/**
	 * @return The strategy that binds a value of this type for the parameter
	 */
	<P extends DataBinding> BindingStrategy<?, P> getBind(BindContext context, P param);

	/**
	 * @param stringType    null for the default
	 * @param maxStringSize the longest string returned; 0 or less for no limit
	 * @return The value as a string, null for a null value
	 */
	StringValue getStringValue(DataTypeConnectionProvider<?> connectionProvider, Object value, StringType stringType,
			int maxStringSize);

	/**
	 * @return the value as a value of this type
	 */
	DataValue getDataValue(Object value);

	/**
	 * @return true when a value of the type is made on a connection (e.g. a LOB or an object)
	 */
	default boolean requiresConnection() {
		// Types whose values are made on a connection override this; by default no connection is
		// needed.
		return false;
	}

	/**
	 * @return true when values of the type can be bound and read
	 */
	default boolean isSupported() {
		// By default every type counts as bindable and readable.
		return true;
	}
}
