/*
 * Data type for binary large objects. Its binding strategy binds to a PreparedStatement, and the
 * type reports that its values need a connection.
 */
package oracle.dbtools.raptor.datatypes.oracle.sql;

import java.io.InputStream;
import java.sql.PreparedStatement;

import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataTypeContext;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeImpl;

/**
 * The binary large object type: bytes or a stream are bound as a stream.
 */
public class BLOB extends DataTypeImpl {

	/**
	 * Protected, so the type is made only by subclasses or by code in this package.
	 */
	protected BLOB(DataTypeContext context, TypeMetadata typeMetadata) {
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
				// An InputStream goes through setBinaryStream with no length, so the driver reads
				// it to its end. Anything else, such as a byte array or null, is left to
				// setObject.
				if (value instanceof InputStream) {
					statement.setBinaryStream(index, (InputStream) value);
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
