package oracle.dbtools.raptor.datatypes;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Binds values of a {@link DataType} for a parameter ({@link DataBinding}) of statements of type S.
 */
public interface BindingStrategy<S extends Statement, P extends DataBinding> {

	P getDataBinding();

	/**
	 * Bind the value at the (1-based) index of the statement.
	 */
	void bind(S statement, int index, Object value) throws SQLException;
}
