/*
 * Prepares a call on a connection from the template's positional text, then binds values by name
 * through the StatementBinder superclass, which calls back into the bind methods here with JDBC
 * indexes. An OUT or INOUT parameter is registered for output and an IN or INOUT parameter gets
 * its value bound. execute runs either the batch or a single execution, then reads each outbound
 * parameter's value by index, with a getter picked from the parameter's physical class, and
 * returns them together with the row counts.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.common.jdbc.datatype.GenericJDBCDataTypeFactory;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBinder;
import oracle.dbtools.raptor.datatypes.BindContext;

/**
 * A call or other statement run for its effect, prepared on a connection: its parameters bound by
 * name, its OUT parameters returned by name. Values bound and then {@link #batch()}ed run together.
 */
public class BindableCall extends StatementBinder implements AutoCloseable {

	BindableCall(Connection conn, Statement stmt) throws SQLException {
		super(stmt);
		// The statement is prepared once, from the text with each name replaced by a ? marker.
		this.cs = conn.prepareCall(template.positional());
	}

	@Override
	public BindableCall bind(Map<String, ?> params) throws SQLException {
		super.bind(params);
		return this;
	}

	/**
	 * Adds the values bound so far to the batch.
	 */
	public BindableCall batch() throws SQLException {
		cs.addBatch();
		// Once anything is batched, execute runs executeBatch, which includes only values added
		// with batch().
		batched = true;
		return this;
	}

	/**
	 * @return the values of the OUT parameters and the rows each execution affected
	 */
	public BindableCallResults execute() throws SQLException {
		beforeExecute();
		int[] rows;
		if (batched) {
			rows = cs.executeBatch();
		} else {
			// A single execution gives one count: -1 when its first result is a result set, else
			// the update count.
			rows = new int[] { cs.execute() ? -1 : cs.getUpdateCount() };
		}
		// The case-insensitive order lets callers look up OUT values by name in any letter case.
		Map<String, Object> out = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		// JDBC indexes start at 1 and advance for every listed name, outbound or not, so each
		// index matches its ? marker.
		int index = 1;
		for (String name : template.parameters()) {
			Statement.Parameter p = stmt.parameter(name);
			if (p.outbound()) {
				out.put(p.name(), value(index, p.physicalType()));
			}
			index++;
		}
		return new BindableCallResults(out, rows);
	}

	@Override
	public void close() throws SQLException {
		cs.close();
	}

	@Override
	protected BindContext bindContext() {
		// The bind context is made on first use and then reused for every later bind on this call.
		if (context == null) {
			context = GenericJDBCDataTypeFactory.getInstance().getBindContext(preparedStatementClass(), null);
		}
		return context;
	}

	@Override
	protected void bind(int bindIndex, Statement.Parameter parameter, Object o) throws SQLException {
		bind(null, bindIndex, parameter, o);
	}

	@Override
	protected void bind(BindContext bindContext, int bindIndex, Statement.Parameter parameter, Object o)
			throws SQLException {
		if (parameter.outbound()) {
			// An INOUT parameter is registered for output and then also bound, so both steps run
			// for it.
			cs.registerOutParameter(bindIndex, JDBCStatements.sqlType(parameter));
		}
		if (parameter.inbound()) {
			JDBCStatements.bind(cs, bindContext, bindIndex, parameter, o);
		}
	}

	private Object value(int index, Class<?> type) throws SQLException {
		// The getter follows the physical class: String is read as text, Reader types from a
		// CLOB's character stream, InputStream types from a BLOB's binary stream, and anything
		// else, including a null class, through getObject.
		if (type == String.class) {
			return cs.getString(index);
		} else if (type != null && Reader.class.isAssignableFrom(type)) {
			Clob clob = cs.getClob(index);
			return clob == null ? null : clob.getCharacterStream();
		} else if (type != null && InputStream.class.isAssignableFrom(type)) {
			Blob blob = cs.getBlob(index);
			return blob == null ? null : blob.getBinaryStream();
		}
		return cs.getObject(index);
	}

	private boolean batched;
	private BindContext context;
	private final CallableStatement cs;
}
