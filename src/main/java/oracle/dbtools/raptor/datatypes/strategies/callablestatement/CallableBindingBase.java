package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.BindingStrategySplitMode;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;

/**
 * Binds a parameter of a call written as a PL/SQL block ({@link PLSQLBoundBlockBuilder}): its bind
 * stands in the block as its token, and is bound at the position where the token stands among the
 * context's bind tokens (those of the block, in order). An IN value is bound, an OUT bind
 * registered and read back, by the parameter's type; subclasses change each step through the
 * {@code custom} methods.
 */
public class CallableBindingBase<S extends CallableStatement, P extends DataBinding> implements BindingStrategy<S, P> {

	public CallableBindingBase(BindContext<S> context, P param) {
		this.context = context;
		this.param = param;
	}

	public BindContext<S> getBindContext() {
		return context;
	}

	public P getParameter() {
		return param;
	}

	@Override
	public P getDataBinding() {
		return param;
	}

	/**
	 * @return the parameter's type
	 */
	public DataType getDataType() {
		return param.getDataType();
	}

	/**
	 * @return the statement bound last
	 */
	public S getStatement() {
		return statement;
	}

	public void setByNameBindToken(String bindToken) {
		byName = bindToken;
	}

	public String getByNameBindToken() {
		return byName;
	}

	public void setByPositionBindToken(String bindToken) {
		byPosition = bindToken;
	}

	public String getByPositionBindToken() {
		return byPosition;
	}

	public BindingStyle getBindingStyle(BindingMode mode) {
		// A by-name token wins whenever one is set; the mode does not change the choice.
		return byName != null ? BindingStyle.BY_NAME : BindingStyle.BY_POSITION;
	}

	public String getBindToken(BindingMode mode) {
		// Null when the chosen style's token was never set.
		return getBindingStyle(mode) == BindingStyle.BY_NAME ? byName : byPosition;
	}

	/**
	 * Binds the value (a null one as NULL) and registers an OUT bind.
	 */
	public void bind(S statement, DataValue value) throws SQLException {
		// Stored first because the custom steps bind through this field, and getOutput reads back
		// from the statement bound last.
		this.statement = statement;
		customBind(value);
	}

	/**
	 * Binds the parameter with no value: an IN one as NULL; an OUT bind registered.
	 */
	public void bind(S statement) throws SQLException {
		this.statement = statement;
		customBind();
	}

	/**
	 * Binds the value in the parameter's type; the bind's position is that of its token in the
	 * block, not the index.
	 */
	@Override
	public void bind(S statement, int index, Object value) throws SQLException {
		// The index is ignored; the token's place in the block decides. A plain object is first
		// made a value of the parameter's type.
		bind(statement, value instanceof DataValue ? (DataValue) value : getDataType().getDataValue(value));
	}

	/**
	 * @return the value read back after the call
	 */
	public DataValue getOutput() throws SQLException {
		return customOutput();
	}

	/**
	 * Writes the bind and its value, e.g. {@code :flag = 1}.
	 */
	public void customReportBinding(StringBuilder buffer, String nullToken, DataValue value) {
		final Object typed = value == null ? null : value.getTypedValue(ValueType.DEFAULT);
		// A null value, or one whose typed form is null, is written as nullToken.
		buffer.append(getBindToken(param.getMode())).append(" = ").append(typed == null ? nullToken : typed);
	}

	/**
	 * Adds the bind to the block: an argument {@code name=>:token}, or for a function's result
	 * {@code :token := } before the call.
	 */
	public PLSQLBoundBlockBuilder customBuilder(PLSQLBoundBlockBuilder builder) {
		final BindingMode mode = param.getMode();
		if (mode == BindingMode.RETURN) {
			// A function's result goes before the call and never as a named argument. A binding
			// that is neither RETURN nor a DataParameter adds nothing.
			builder.addComponent(PLSQLBlockComponent.PreCallWrapper, "%s := ", getBindToken(mode));
		} else if (param instanceof DataParameter) {
			builder.addComponent(PLSQLBlockComponent.ParamBinding, param.getName() + "=>%s", getBindToken(mode));
		}
		return builder;
	}

	/**
	 * @return the binding that moves the value through binds of another type, null when it is bound
	 *         as it is
	 */
	protected BindingStrategySplitMode<S, P> customSplitModeBinding() {
		return null;
	}

	protected void customBind(DataValue value) throws SQLException {
		// An IN OUT parameter takes both steps, by default on the same token.
		if (param.getMode().inbound()) {
			customBindIN(value);
		}
		if (param.getMode().outbound()) {
			customBindOUT();
		}
	}

	protected void customBind() throws SQLException {
		// With no value, an IN bind is set to NULL.
		customBind(null);
	}

	protected void customBindIN(DataValue value) throws SQLException {
		final int index = bindIndex(inBindToken());
		final Object jdbc = value == null ? null : value.getTypedValue(ValueType.JDBC);
		// Null is bound with setNull and the SQL type taken from the bind type's metadata.
		if (jdbc == null) {
			statement.setNull(index, sqlType());
		} else {
			statement.setObject(index, jdbc);
		}
	}

	protected void customBindOUT() throws SQLException {
		statement.registerOutParameter(bindIndex(getBindToken(param.getMode())), sqlType());
	}

	protected DataValue customOutput() throws SQLException {
		// Read through the bind type, so a subclass whose binds use another type gets the value
		// converted by that type.
		return getBindDataType().getDataValue(statement.getObject(bindIndex(getBindToken(param.getMode()))));
	}

	/**
	 * @return the type of the values bound; here the parameter's
	 */
	protected DataType getBindDataType() {
		return getDataType();
	}

	/**
	 * @return the token of the bind that the IN value is bound to; here the binding's
	 */
	protected String inBindToken() {
		return getBindToken(param.getMode());
	}

	/**
	 * @return the 1-based position of the token among the context's bind tokens
	 */
	protected int bindIndex(String token) throws SQLException {
		// indexOf finds the first occurrence, so a repeated token always maps to its first place.
		// For example, a token third in the list gives 3.
		final int index = context.getBindTokens().indexOf(token);
		if (index < 0) {
			throw new SQLException("The bind " + token + " of " + param.getName() + " is not in the block");
		}
		return index + 1;
	}

	private int sqlType() {
		final Object code = getBindDataType().getTypeMetadata() == null ? null
				: getBindDataType().getTypeMetadata().get(TypeMetadata.Attribute.TYPE_CODE);
		// Missing metadata or a TYPE_CODE that is not a Number gives Types.OTHER.
		return code instanceof Number ? ((Number) code).intValue() : Types.OTHER;
	}

	private String byName;
	private String byPosition;
	private final BindContext<S> context;
	private final P param;
	private S statement;
}
