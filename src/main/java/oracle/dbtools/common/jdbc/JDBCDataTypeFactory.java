package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.util.EnumMap;
import java.util.Map;

import oracle.dbtools.common.jdbc.datatype.GenericJDBCDataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.TypeMetadata;

/**
 * Finds the data type of a database type name on a connection.
 */
public final class JDBCDataTypeFactory {

	private JDBCDataTypeFactory() {
	}

	public static JDBCDataTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the type of that name, null for a connection whose types are not supported
	 */
	public DataType getDataType(Connection conn, String typeName) {
		final Map<TypeMetadata.Attribute, Object> attributes = new EnumMap<>(TypeMetadata.Attribute.class);
		attributes.put(TypeMetadata.Attribute.DATA_TYPE, typeName);
		// The metadata is built from the type name alone; all other attributes are left unset.
		final TypeMetadata metadata = DataTypeFactory.getInstance().getTypeMetadata(attributes);
		final GenericJDBCDataTypeFactory types = GenericJDBCDataTypeFactory.getInstance();
		// Support is checked first, so an unsupported connection yields null instead of a failure.
		return types.isSupported(conn, metadata) ? types.getDataType(conn, metadata) : null;
	}

	/**
	 * The factory holds no state, so one shared instance serves all callers.
	 */
	private static final JDBCDataTypeFactory INSTANCE = new JDBCDataTypeFactory();
}
