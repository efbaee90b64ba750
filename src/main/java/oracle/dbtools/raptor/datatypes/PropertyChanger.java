package oracle.dbtools.raptor.datatypes;

/**
 * The privileged side of a data type object that may change its properties.
 */
public interface PropertyChanger {
}
