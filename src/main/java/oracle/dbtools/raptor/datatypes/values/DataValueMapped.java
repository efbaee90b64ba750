package oracle.dbtools.raptor.datatypes.values;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * A value of a type that is bound as a value of another type (a PL/SQL BOOLEAN as a NUMBER): it
 * hands out its own value, and the other type's value for binding.
 */
public class DataValueMapped implements DataValue {

	public DataValueMapped(Object value, DataValue bindingDataValue) {
		this.value = value;
		this.bindingDataValue = bindingDataValue;
	}

	@Override
	public Object getTypedValue(ValueType valueType) {
		// The value type is ignored: the same object comes back whatever type is asked for.
		return value;
	}

	@Override
	public DataValue getBindingDataValue() {
		// The value to bind, which is not the value above.
		return bindingDataValue;
	}

	private final DataValue bindingDataValue;
	private final Object value;
}
