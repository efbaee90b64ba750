package oracle.dbtools.raptor.datatypes.impl;

import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * A value of a data type, as the database driver gave it.
 */
public interface DataValueInternal extends DataValue {

	Object getInternalValue();
}
