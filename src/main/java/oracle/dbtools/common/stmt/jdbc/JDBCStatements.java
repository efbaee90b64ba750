package oracle.dbtools.common.stmt.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import javax.inject.Inject;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataBinding;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.BindContext;

/**
 * Prepares {@link Statement}s on JDBC connections. The statement's {@code :name} binds are sent
 * to the driver as {@code ?} markers and bound by position, so any JDBC driver runs them.
 */
@Provides
@ApplicationScoped
public class JDBCStatements {

	@Inject
	public JDBCStatements() {
	}

	/**
	 * @return the query prepared on the connection; close it to release it and its result set
	 */
	public BindableQuery query(Connection conn, Statement stmt) throws SQLException {
		return new BindableQuery(conn, stmt);
	}

	/**
	 * @return the call prepared on the connection; close it to release it
	 */
	public BindableCall call(Connection conn, Statement stmt) throws SQLException {
		return new BindableCall(conn, stmt);
	}

	/**
	 * Binds an IN value: a {@link DataValue} as its JDBC value, through the parameter's data type
	 * when it has one, a null with the parameter's SQL type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void bind(PreparedStatement ps, BindContext context, int index, Statement.Parameter p, Object value)
			throws SQLException {
		if (value instanceof DataValue) {
			// A DataValue is unwrapped first, so one holding null is bound with setNull.
			value = ((DataValue) value).getTypedValue(ValueType.JDBC);
		}
		if (value == null) {
			ps.setNull(index, sqlType(p));
		} else if (context != null && p.datatype() != null) {
			// A parameter with a data type must implement DataBinding, or this cast throws
			// ClassCastException.
			BindingStrategy strategy = p.datatype().getBind(context, (DataBinding) p);
			strategy.bind(ps, index, value);
		} else {
			ps.setObject(index, value);
		}
	}

	/**
	 * @return the {@link Types} code of the parameter: from its data type's metadata, else from its
	 *         class; VARCHAR when neither tells
	 */
	static int sqlType(Statement.Parameter p) {
		// A numeric TYPE_CODE in the data type's metadata wins over the parameter's classes.
		if (p.datatype() != null && p.datatype().getTypeMetadata() != null) {
			Object code = p.datatype().getTypeMetadata().get(TypeMetadata.Attribute.TYPE_CODE);
			if (code instanceof Number) {
				return ((Number) code).intValue();
			}
		}
		// The physical class wins; for example a logical String with physical Clob gives CLOB.
		Class<?> type = p.physicalType() == null ? p.logicalType() : p.physicalType();
		if (type == null) {
			return Types.VARCHAR;
		} else if (type == Integer.class || type == int.class) {
			return Types.INTEGER;
		} else if (type == Long.class || type == long.class) {
			return Types.BIGINT;
		} else if (type == BigDecimal.class || Number.class.isAssignableFrom(type)) {
			return Types.NUMERIC;
		} else if (type == Boolean.class || type == boolean.class) {
			return Types.BOOLEAN;
		} else if (Timestamp.class.isAssignableFrom(type)) {
			return Types.TIMESTAMP;
		} else if (type == byte[].class) {
			return Types.VARBINARY;
		} else if (Clob.class.isAssignableFrom(type) || Reader.class.isAssignableFrom(type)) {
			return Types.CLOB;
		} else if (Blob.class.isAssignableFrom(type) || InputStream.class.isAssignableFrom(type)) {
			return Types.BLOB;
		} else if (ResultSet.class.isAssignableFrom(type)) {
			return Types.REF_CURSOR;
		}
		// Any other class, String among them, is bound as VARCHAR.
		return Types.VARCHAR;
	}
}
