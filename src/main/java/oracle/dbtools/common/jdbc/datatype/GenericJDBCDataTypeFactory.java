package oracle.dbtools.common.jdbc.datatype;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeSQLException;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.impl.DataTypeContextImpl;

public class GenericJDBCDataTypeFactory {
	
	public GenericJDBCDataTypeFactory() {
	}
	
	public BindContext<?> getBindContext(Class<? extends PreparedStatement> stmtclass, DataTypeConnectionProvider<?> connectionProvider) {
		return new JDBCBindContext<>(stmtclass, connectionProvider);
	}

	public DataType getDataType(Connection connection, TypeMetadata typeMetaData) {
		return new JDBCTypeDatum(DataTypeContextImpl.builder(null).build().getDataTypeContext(), typeMetaData);
	}
	
	public boolean isSupported(Connection conn, TypeMetadata typeMetaData) {
		return isSupported(JDBCTypes.unwrap(conn, Connection.class)) && isSupported(typeMetaData);
	}

	/**
	 * Only OTHER connections whose driver name starts with MySQL or PostgreSQL are handled here.
	 * Metadata errors count as unsupported rather than failing.
	 */
	public boolean isSupported(Connection conn) {
		// The default GenericJDBCDataTypeFactory should only handle cases explicitly. 
		boolean handlesExplicity = false;
		if (ConnectionType.type(conn) == ConnectionType.OTHER) {
			try {
				DatabaseMetaData metadata = conn.getMetaData();
				String driverName = metadata.getDriverName();
				if (driverName != null) {
					handlesExplicity = (driverName.startsWith("MySQL") || driverName.startsWith("PostgreSQL"));
				}
			} catch (SQLException e) {
				// if a SQLException occurs can't use this anyway so no need to throw an exception just return false
			}
		}
		return handlesExplicity;
	}

	/**
	 * The type name is trimmed before the match, so padded names such as "VARCHAR " still count as
	 * supported.
	 */
	protected boolean isSupported(TypeMetadata typeMetaData) {
		if (typeMetaData == null || typeMetaData.get_data_type() == null) {
			return false; // be conservative, don't assume it is supported if no data type metadata
		}
		String dataType = typeMetaData.get_data_type().trim();
		return SUPPORTED_DATA_TYPES.contains(dataType);
	}

	public static GenericJDBCDataTypeFactory getInstance() {
		return SINGLETON_INSTANCE;
	}
	
	private static final GenericJDBCDataTypeFactory SINGLETON_INSTANCE = new GenericJDBCDataTypeFactory();

	// explicitly define here what is supported - esp. as not all types in the factory might be supported
	private static final List<String> SUPPORTED_DATA_TYPES = Arrays.asList(
				"VARCHAR"
				);

	/**
	 * Builds a data type from column metadata, giving JSON and GEOMETRY columns a JSON
	 * implementation class and multi-bit BIT columns a byte array. A null return leaves the column
	 * to the default handling. SQL errors are rethrown unchecked.
	 */
	public DataType getDataType(Connection connection,
			ResultSetMetaData resultSetMetadata, int column) {
		try {
			int typeCode = resultSetMetadata.getColumnType(column);
			String dataType = resultSetMetadata.getColumnTypeName(column);
			int precision = resultSetMetadata.getPrecision(column);
			// A BIT with precision 1 is a single boolean-like bit, which the default handling
			// already covers.
			if ("BIT".equals(dataType) && precision == 1) {
				// single bits are left to the default handling
				return null;
			}
			Map<TypeMetadata.Attribute, Object> attributes = new HashMap<>();
			attributes.put(TypeMetadata.Attribute.TYPE_CODE, typeCode);
			attributes.put(TypeMetadata.Attribute.DATA_TYPE, dataType);
			if ("JSON".equals(dataType) || "GEOMETRY".equals(dataType)) {
				attributes.put(TypeMetadata.Attribute.IMPL_CLASS, "javax.json.JsonValue");
			} else if ("BIT".equals(dataType) && precision > 1) {
				// multi-bit values are handled as byte arrays
				attributes.put(TypeMetadata.Attribute.IMPL_CLASS, "[B");
			}
			TypeMetadata typeMetaData = DataTypeFactory.getInstance().getTypeMetadata(attributes);
			return getDataType(connection, typeMetaData);
		} catch (SQLException e) {
			throw new DataTypeSQLException(e);
		}
	}

	/**
	 * Returns a type only for JSON, GEOMETRY and BIT columns; everything else returns null so the
	 * default handling applies.
	 */
	public DataType getDataTypeOverride(Connection connection, ResultSetMetaData metadata, int column) {
		try {
			String dataType = metadata.getColumnTypeName(column);
			if (!"JSON".equals(dataType) && !"GEOMETRY".equals(dataType) && !"BIT".equals(dataType)) {
				// only these types need an alternate encoding; everything else uses the default handling
				return null;
			}
			return getDataType(connection, metadata, column);
		} catch (SQLException e) {
			throw new DataTypeSQLException(e);
		}
	}
}
