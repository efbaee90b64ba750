package oracle.dbtools.raptor.datatypes;

/**
 * A {@link DataBinding} that is an argument of the routine a call runs, passed under its name; any
 * other binding names a variable of the PL/SQL block.
 */
public interface DataParameter extends DataBinding {
}
