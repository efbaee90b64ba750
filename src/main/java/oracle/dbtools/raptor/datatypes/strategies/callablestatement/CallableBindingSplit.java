package oracle.dbtools.raptor.datatypes.strategies.callablestatement;

import java.sql.CallableStatement;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Binds a parameter through binds of another type (the mapped type), which the block converts
 * from and to the parameter's own: the values bound and read back are the mapped type's. An IN OUT
 * parameter is split in two binds, its IN value bound to {@link #inDatum}'s token, and its OUT
 * value read from the binding's own. A subclass adds the conversions to the block
 * ({@link #customBuilder}).
 */
public class CallableBindingSplit<S extends CallableStatement, P extends DataBinding> extends CallableBindingBase<S, P> {

	public CallableBindingSplit(BindContext<S> context, P param, DataType mappedType) {
		super(context, param);
		this.mappedType = mappedType;
	}

	/**
	 * The IN bind of an IN OUT parameter: its token is the binding's with {@code in_} after the
	 * colon ({@code :flag} gives {@code :in_flag}).
	 */
	public final class InDatum {

		public BindingMode getMode() {
			return BindingMode.IN;
		}

		public String getBindToken(BindingMode mode) {
			final String token = CallableBindingSplit.this.getBindToken(mode);
			// A null token stays null, so a parameter with no token of its own gets no IN token
			// either.
			return token == null ? null : ":in_" + token.substring(1);
		}
	}

	@Override
	protected DataType getBindDataType() {
		// Binds are typed as the mapped type, never as the parameter's own.
		return mappedType;
	}

	@Override
	protected String inBindToken() {
		final BindingMode mode = getParameter().getMode();
		// Only IN OUT takes the in_ token. IN and OUT parameters keep a single bind under their
		// own token, since there is nothing to split.
		return mode == BindingMode.IN_OUT ? inDatum.getBindToken(inDatum.getMode()) : getBindToken(mode);
	}

	protected final InDatum inDatum = new InDatum();
	private final DataType mappedType;
}
