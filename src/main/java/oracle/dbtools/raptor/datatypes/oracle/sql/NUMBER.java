package oracle.dbtools.raptor.datatypes.oracle.sql;

import java.sql.CallableStatement;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;
import oracle.dbtools.raptor.datatypes.strategies.callablestatement.CallableBindingBase;

/**
 * The number type, whose values are bound as JDBC takes them: here in calls, where it is also the
 * type that a PL/SQL BOOLEAN moves through.
 */
public class NUMBER extends DataTypeImpl {

	public NUMBER(DataTypeContext context, TypeMetadata typeMetadata) {
		super(context, typeMetadata);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <P extends DataBinding> BindingStrategy<?, P> getBind(BindContext context, P param) {
		// The position comes from the context's bind tokens, not the index passed to bind.
		return new CallableBindingBase<CallableStatement, P>(context, param);
	}
}
