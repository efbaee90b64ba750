/*
 * Binds a PL/SQL BOOLEAN parameter by moving its value as a NUMBER through a CallableBindingSplit
 * built for a mapped type. The anonymous subclass adds components to the generated PL/SQL block:
 * int2bool turns bound numbers into BOOLEAN for inputs, and bool2int turns BOOLEAN results into
 * numbers for outputs and return values. The helper declarations are added only when the chosen
 * mode uses them. The token accessors, binding, reporting and output all delegate to splitBinding,
 * and customOutput turns the split output back into this data type's value.
 */
package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import java.sql.SQLException;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategySplitMode;
import oracle.dbtools.raptor.datatypes.BindingStyle;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.PLSQLBlockComponent;
import oracle.dbtools.raptor.datatypes.PLSQLBoundBlockBuilder;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.values.DataValueMapped;
import oracle.jdbc.OracleCallableStatement;

public
class        CallableBindingBOOLEAN<S extends OracleCallableStatement,
                                    P extends DataBinding>
	extends    CallableBindingBase<S, P>
	implements BindingStrategySplitMode<S, P>
{
	private final CallableBindingSplit<S, P> splitBinding;

	/**
	 * NULL maps to NULL, TRUE to 1, and FALSE to 0.
	 */
	private static final String BOOL2INT = "FUNCTION bool2int(b BOOLEAN)RETURN NUMBER AS BEGIN IF (b IS NULL)THEN RETURN NULL;ELSE CASE b WHEN true THEN RETURN 1;ELSE RETURN 0;END CASE;END IF;END bool2int;";
	/**
	 * NULL maps to NULL, and any non-zero number maps to TRUE: 5 gives TRUE, 0 gives FALSE.
	 */
	private static final String INT2BOOL = "FUNCTION int2bool(i NUMBER)RETURN BOOLEAN AS BEGIN IF (i IS NULL)THEN RETURN NULL;ELSE RETURN (i <> 0);END IF;END int2bool;";

  public
  CallableBindingBOOLEAN(BindContext<S> context, P param, DataType mappedType)
  {
		super(context, param);

    splitBinding = new CallableBindingSplit<S, P>(context, param, mappedType)
			{
				@Override
				public PLSQLBoundBlockBuilder customBuilder(PLSQLBoundBlockBuilder builder)
				{
          // These flags make sure each helper function is declared at most once for each builder
          // call.
          boolean add_bool2int = false, add_int2bool = false;

					P       param     = getParameter();
					String  name      = param.getName();
          DataType datatype  = param.getDataType();
					BindingMode mode  = param.getMode();

					/*
					 * BOOLEAN values are transferred as NUMBER: inputs are converted with int2bool,
					 * outputs and return values with bool2int.
					 */

					if (param instanceof DataParameter)
					{
						switch (mode)
						{
							case RETURN:
								// The call's BOOLEAN result is wrapped as bind := bool2int(call),
								// through the pre-call and post-call wrapper pieces.
								builder.addComponent(PLSQLBlockComponent.PreCallWrapper,   "%s := bool2int(", getBindToken(mode));
								builder.addComponent(PLSQLBlockComponent.PostCallWrapper, ")");
							  add_bool2int = true;
	              break;

	            case IN:
	              // The number is converted inline in the named argument list, so an IN parameter
	              // needs no local variable.
	              builder.addComponent(PLSQLBlockComponent.ParamBinding, name+"=>int2bool(%s)", getBindToken(mode));
	              add_int2bool = true;
	              break;

	            case IN_OUT:
	              // The input number is read through inDatum's bind token, because the variable's
	              // own bind token is used for the output assignment below.
	              builder.addComponent(PLSQLBlockComponent.PreCallBlocks, name+" := int2bool(%s);", inDatum.getBindToken(inDatum.getMode()));
	              add_int2bool = true;
	              // fall through
							case OUT:

	              // OUT and IN_OUT need a local BOOLEAN variable, declared with the parameter's
	              // constrained type. The variable is passed by name, and after the call its value
	              // is copied out as a number.
	              builder.addComponent(PLSQLBlockComponent.DataDecls, name + " " + datatype.getConstrainedDataTypeString() + ";");

								builder.addComponent(PLSQLBlockComponent.ParamBinding, name+"=>"+name);

								builder.addComponent(PLSQLBlockComponent.PostCallBlocks, "%s := bool2int(" + name+");", getBindToken(mode));
								add_bool2int = true;
								break;

							default:
								break;
						}
					}
					else
					{
						// For a value that is not a DataParameter, nothing is declared or added to
						// the argument list. Only the assignments before and after the call are
						// added, under the value's name.
						switch (mode)
						{
	            case IN:
	              builder.addComponent(PLSQLBlockComponent.PreCallBlocks, name+" := int2bool(%s);", getBindToken(mode));
	              add_int2bool = true;
	              break;

	            case IN_OUT:
	              builder.addComponent(PLSQLBlockComponent.PreCallBlocks, name+" := int2bool(%s);", inDatum.getBindToken(inDatum.getMode()));
	              add_int2bool = true;
	              // fall through
							case OUT:
								builder.addComponent(PLSQLBlockComponent.PostCallBlocks, "%s := bool2int(" + name+");", getBindToken(mode));
								add_bool2int = true;
								break;

							default:
								break;
						}
					}

          if (add_bool2int) builder.addComponent(PLSQLBlockComponent.StdProcDecls, BOOL2INT);
          if (add_int2bool) builder.addComponent(PLSQLBlockComponent.StdProcDecls, INT2BOOL);

					return builder;
				}
			};
	}

  public
	void setByNameBindToken(String bindToken)		{						splitBinding.setByNameBindToken(bindToken);	}

  public
	String getByNameBindToken()									{ return splitBinding.getByNameBindToken();					}

  public
	void setByPositionBindToken(String bindToken)
  {
  	splitBinding.setByPositionBindToken(bindToken);
  }

  public
	String getByPositionBindToken()							{ return splitBinding.getByPositionBindToken();			}

  public
	BindingStyle getBindingStyle(BindingMode mode)
	{
		return splitBinding.getBindingStyle(mode);
	}

  public
	String getBindToken(BindingMode mode)				{ return splitBinding.getBindToken(mode);						}

	@Override
  protected
	void customBind(DataValue value)	throws SQLException
	{
		// Skip the wrapping DataValueMapped if present
		DataValue bindingValue = value instanceof DataValueMapped ? value.getBindingDataValue() : value;

		splitBinding.bind(getStatement(), bindingValue);
	}

  @Override
  protected
	void customBindIN(DataValue value)	throws SQLException
	{
	}

  @Override
  public
  void customReportBinding(StringBuilder buffer, String nullToken, DataValue value)
  {
    // Report using the underlying binding value
    DataValue bindingValue = value.getBindingDataValue();

    splitBinding.customReportBinding(buffer, nullToken, bindingValue);
  }

  @Override
  public
  PLSQLBoundBlockBuilder customBuilder(PLSQLBoundBlockBuilder builder)
  {
    return splitBinding.customBuilder(builder);
  }

  protected
	void customBind() throws SQLException
	{
		splitBinding.bind(getStatement());
	}

	@Override
  protected
	void customBindOUT() throws SQLException
	{
	}

  @Override
	protected
	DataValue customOutput() throws SQLException
	{
    DataValue bindingValue = splitBinding.getOutput();

		// The split output is read as its default typed value and then rebuilt as a value of this
		// BOOLEAN data type.
		return getDataType().getDataValue(bindingValue.getTypedValue(getBindContext().getDataTypeConnectionProvider(), ValueType.DEFAULT));

	}

	@Override
  protected
	BindingStrategySplitMode<S, P> customSplitModeBinding()
	{
		// Returns this class itself, because it implements the split-mode interface by delegating
		// to splitBinding.
		return this;
	}
}
