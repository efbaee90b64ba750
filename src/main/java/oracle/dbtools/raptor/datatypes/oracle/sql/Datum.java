package oracle.dbtools.raptor.datatypes.oracle.sql;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;
import oracle.dbtools.raptor.datatypes.impl.DataValueInternal;

/**
 * Base of the types whose values the database driver hands out in its own form: a value is kept
 * as {@link #customInternalValue} makes it and handed out as {@link #customTypedValue} makes it.
 */
public abstract class Datum extends DataTypeImpl {

	protected Datum(DataTypeContext context, TypeMetadata typeMetadata) {
		super(context, typeMetadata);
	}

	public abstract StructureType getStructureType();

	@Override
	public DataValue getDataValue(Object value) {
		// Converted once, when the value is made. No connection provider is passed, so overrides
		// get null.
		final Object internal = customInternalValue(null, value);
		return new DataValueInternal() {
			@Override
			public Object getInternalValue() {
				return internal;
			}

			@Override
			public Object getTypedValue(ValueType valueType) {
				// Converted again on every call, with no connection provider and no earlier value.
				return customTypedValue(null, this, valueType, null);
			}
		};
	}

	/**
	 * @return the value kept for the one given; here the value itself
	 */
	protected Object customInternalValue(DataTypeConnectionProvider connectionProvider, Object value) {
		return value;
	}

	/**
	 * @param target the value asked for before, if any
	 * @return the value in the form asked for; here the value kept
	 */
	protected Object customTypedValue(DataTypeConnectionProvider connectionProvider, DataValueInternal value,
			ValueType valueType, Object target) {
		return value.getInternalValue();
	}

	/**
	 * @return the class of the values handed out in the form asked for
	 */
	protected Class customTypedClass(DataTypeConnectionProvider connectionProvider, ValueType valueType) {
		// Object.class here, whatever form is asked for.
		return Object.class;
	}
}
