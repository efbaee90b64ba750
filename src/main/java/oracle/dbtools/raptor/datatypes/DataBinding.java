package oracle.dbtools.raptor.datatypes;

/**
 * A parameter that a value is bound to: a {@link BindingStrategy} binds a value for it.
 */
public interface DataBinding {

	/**
	 * @return the name of the parameter (or of the block's variable)
	 */
	String getName();

	/**
	 * @return the type of its values
	 */
	DataType getDataType();

	/**
	 * Decides whether a value is bound in, read back, or both.
	 */
	BindingMode getMode();
}
