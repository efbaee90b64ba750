package oracle.dbtools.raptor.datatypes.impl;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * A value of a data type, as the database driver gave it.
 */
public interface DataValueInternal extends DataValue {

	Object getInternalValue();

	/**
	 * @return the value as the driver gave it, whatever the form asked for
	 */
	@Override
	default Object getTypedValue(ValueType valueType) {
		// Every ValueType gets the same object. Types that convert override this, as Datum does.
		return getInternalValue();
	}
}
