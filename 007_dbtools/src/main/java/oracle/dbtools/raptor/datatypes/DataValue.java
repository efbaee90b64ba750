package oracle.dbtools.raptor.datatypes;

/**
 * A typed database value. Object graphs pass such values through unchanged, as scalars.
 */
public interface DataValue {
}
