package oracle.dbtools.raptor.datatypes;

import java.sql.Statement;

/**
 * A binding that moves its parameter's value through binds of another type in a PL/SQL block,
 * converted in the block (e.g. a PL/SQL BOOLEAN that JDBC cannot bind): the call then runs in a
 * block that {@link PLSQLBoundBlockBuilder} writes, to which the binding adds its part, its binds
 * written as the tokens it is given.
 */
public interface BindingStrategySplitMode<S extends Statement, P extends DataBinding> {

	/**
	 * @param bindToken the token of the bind by name, e.g. {@code :flag}
	 */
	void setByNameBindToken(String bindToken);

	/**
	 * Whether this is set decides the style: when set, the binding writes this token, otherwise
	 * the positional one.
	 */
	String getByNameBindToken();

	/**
	 * @param bindToken the token of the bind by position, e.g. {@code :3}
	 */
	void setByPositionBindToken(String bindToken);

	/**
	 * The positional token has to match where the bind stands in the block, since JDBC numbers
	 * binds by position.
	 */
	String getByPositionBindToken();

	/**
	 * @return by name when a token by name is set, else by position
	 */
	BindingStyle getBindingStyle(BindingMode mode);

	/**
	 * @return the token of the bind, in the binding's style
	 */
	String getBindToken(BindingMode mode);

	/**
	 * Adds the binding's part to the block.
	 */
	PLSQLBoundBlockBuilder customBuilder(PLSQLBoundBlockBuilder builder);
}
