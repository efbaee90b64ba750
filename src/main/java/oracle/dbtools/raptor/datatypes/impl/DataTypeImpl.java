/*
 * Shared base for data types. It keeps the context and metadata it is built with, takes the type
 * name from the metadata and writes values as STRING. getStringValue turns a non-null value into
 * text through customStringValue, which subclasses override, and then cuts the text to the limit.
 * getDataValue wraps the object unchanged.
 */
package oracle.dbtools.raptor.datatypes.impl;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.EncodeAs;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.util.StringValue;

/**
 * Base of data types: holds the context and metadata; values are written out as strings through
 * {@link #customStringValue}, which subclasses override for their types.
 */
public abstract class DataTypeImpl implements DataType {

	protected DataTypeImpl(DataTypeContext context, TypeMetadata typeMetadata) {
		this.context = context;
		this.typeMetadata = typeMetadata;
	}

	public DataTypeContext getDataTypeContext() {
		return context;
	}

	@Override
	public TypeMetadata getTypeMetadata() {
		return typeMetadata;
	}

	@Override
	public String getDataTypeString() {
		// Null when there is no metadata or when the metadata has no DATA_TYPE attribute.
		return typeMetadata == null ? null : typeMetadata.get_data_type();
	}

	@Override
	public EncodeAs getEncodeAs() {
		return EncodeAs.STRING;
	}

	@Override
	public StringValue getStringValue(DataTypeConnectionProvider<?> connectionProvider, Object value,
			StringType stringType, int maxStringSize) {
		if (value == null) {
			return null;
		}
		// The lambda makes the raw value a DataValueInternal, so customStringValue reads it
		// through getInternalValue.
		final StringValue string = customStringValue(connectionProvider, () -> value, stringType, maxStringSize);
		final String text = string.toString();
		// For example, maxStringSize 5 and the text "abcdefgh" give a new StringValue "abcde". A
		// limit of 0 or less, or text within the limit, returns the StringValue the subclass
		// built.
		return maxStringSize > 0 && text.length() > maxStringSize ? new StringValue(text.substring(0, maxStringSize))
				: string;
	}

	/**
	 * @return The value held as it is given
	 */
	@Override
	public DataValue getDataValue(Object value) {
		return (DataValueInternal) () -> value;
	}

	/**
	 * @return The value as a string; here its toString()
	 */
	protected StringValue customStringValue(DataTypeConnectionProvider connectionProvider, DataValueInternal value,
			StringType stringType, int maxStringSize) {
		return new StringValue(String.valueOf(value.getInternalValue()));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getDataTypeString() + "]";
	}

	private final DataTypeContext context;
	private final TypeMetadata typeMetadata;
}
