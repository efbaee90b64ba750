package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;

/**
 * Binds a JSON value to a call, in the driver's JSON form.
 */
public class CallableBindingJSON<P extends DataBinding> implements BindingStrategy<CallableStatement, P> {

	/**
	 * The context is not kept; only the parameter is.
	 */
	public CallableBindingJSON(BindContext<?> context, P param) {
		this.param = param;
	}

	@Override
	public P getDataBinding() {
		return param;
	}

	@Override
	public void bind(CallableStatement statement, int index, Object value) throws SQLException {
		// The value goes to setObject unchanged, so it must already be in the driver's JSON form.
		statement.setObject(index, value);
	}

	private final P param;
}
