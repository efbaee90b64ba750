package oracle.dbtools.raptor.datatypes;

/**
 * How a data type's values are built: {@link #OPAQUE}, a value whose structure the database keeps
 * to itself (e.g. JSON), read and written as a whole.
 */
public enum StructureType {
	OPAQUE
}
