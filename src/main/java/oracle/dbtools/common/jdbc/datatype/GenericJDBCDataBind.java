package oracle.dbtools.common.jdbc.datatype;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;

/**
 * Binds a value as it is, for the JDBC driver of a database of another maker to convert.
 */
public class GenericJDBCDataBind<P extends DataBinding> implements BindingStrategy<PreparedStatement, P> {

	/**
	 * The context is not kept; only the binding is.
	 */
	public GenericJDBCDataBind(BindContext<?> context, P param) {
		this.param = param;
	}

	@Override
	public void bind(PreparedStatement statement, int index, Object value) throws SQLException {
		// The driver picks the SQL type from the value's Java type and converts it.
		statement.setObject(index, value);
	}

	@Override
	public P getDataBinding() {
		return param;
	}

	private final P param;
}
