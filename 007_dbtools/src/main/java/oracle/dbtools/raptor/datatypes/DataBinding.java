package oracle.dbtools.raptor.datatypes;

/**
 * A parameter that a value is bound to: a {@link BindingStrategy} binds a value for it.
 */
public interface DataBinding {
}
