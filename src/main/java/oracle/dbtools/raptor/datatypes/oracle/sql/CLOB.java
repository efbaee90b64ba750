/*
 * Data type for character large objects. Its binding strategy binds to a PreparedStatement by the
 * kind of value it gets, and the type reports that its values need a connection.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import java.io.Reader;
import java.sql.PreparedStatement;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The character large object type: text or a reader are bound as a character stream.
 */
public class CLOB extends DataTypeImpl {

	protected CLOB(DataTypeContext context, TypeMetadata typeMetadata) {
		super(context, typeMetadata);
	}

	@Override
	public <P extends DataBinding> BindingStrategy<?, P> getBind(BindContext context, P param) {
		return new BindingStrategy<PreparedStatement, P>() {
			@Override
			public P getDataBinding() {
				return param;
			}

			@Override
			public void bind(PreparedStatement statement, int index, Object value) throws java.sql.SQLException {
				// A Reader is streamed with setCharacterStream and read to its end, since no
				// length is given. A CharSequence such as a StringBuilder is bound as its String
				// through setString. Any other value, null included, goes to setObject.
				if (value instanceof Reader) {
					statement.setCharacterStream(index, (Reader) value);
				} else if (value instanceof CharSequence) {
					statement.setString(index, value.toString());
				} else {
					statement.setObject(index, value);
				}
			}
		};
	}

	@Override
	public boolean requiresConnection() {
		return true;
	}
}
