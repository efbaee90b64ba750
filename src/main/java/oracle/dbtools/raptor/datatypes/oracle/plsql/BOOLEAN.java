package oracle.dbtools.raptor.datatypes.oracle.plsql;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeIllegalArgumentException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;
import oracle.dbtools.raptor.datatypes.oracle.sql.NUMBER;
import oracle.dbtools.raptor.datatypes.strategies.callablestatement.CallableBindingBOOLEAN;
import oracle.dbtools.raptor.datatypes.values.DataValueMapped;

/**
 * The PL/SQL BOOLEAN type, which JDBC cannot bind: a call binds it as a NUMBER (1 for true, 0 for
 * false) that the call's block converts ({@link CallableBindingBOOLEAN}). Its values are Booleans,
 * made from a Boolean, a number (any but 0 is true) or the text true or false.
 */
public class BOOLEAN extends DataTypeImpl {

	public BOOLEAN(DataTypeContext context, TypeMetadata typeMetadata) {
		super(context, typeMetadata);
		// Made with the shared factory, not the context's. Its type is NUMERIC and its name
		// NUMBER.
		mappedType = new NUMBER(context, DataTypeFactory.getInstance().getTypeMetadata(
				Map.of(TypeMetadata.Attribute.TYPE_CODE, Types.NUMERIC, TypeMetadata.Attribute.DATA_TYPE, "NUMBER")));
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <P extends DataBinding> BindingStrategy<?, P> getBind(BindContext context, P param) {
		// The mapped NUMBER goes to the binding so the call binds a number in place of the
		// BOOLEAN.
		return new CallableBindingBOOLEAN(context, param, mappedType);
	}

	/**
	 * @return the value as a Boolean, bound as its NUMBER
	 */
	@Override
	public DataValue getDataValue(Object value) {
		final Boolean bool;
		if (value == null || value instanceof Boolean) {
			bool = (Boolean) value;
		} else if (value instanceof Number) {
			// The string form goes through BigDecimal, so every numeric class is compared with
			// zero exactly. For example, 0.0 gives false, while 0.001 and -3 give true.
			bool = new BigDecimal(value.toString()).signum() != 0;
		} else if (value instanceof CharSequence && value.toString().matches("(?i)true|false")) {
			bool = Boolean.valueOf(value.toString());
		} else {
			throw new DataTypeIllegalArgumentException(this, value);
		}
		// Null stays null on both sides. Otherwise true maps to 1 and false to 0.
		return new DataValueMapped(bool, mappedType.getDataValue(bool == null ? null : bool ? 1 : 0));
	}

	private final NUMBER mappedType;
}
