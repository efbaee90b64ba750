package oracle.dbtools.raptor.datatypes;

/**
 * Which token a binding writes for its bind in a PL/SQL block: the name given to it, or its
 * positional token.
 */
public enum BindingStyle {
	BY_NAME, BY_POSITION
}
