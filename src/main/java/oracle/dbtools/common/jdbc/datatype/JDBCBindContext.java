/*
 * A bind context for JDBC statements that passes the statement class and connection provider to
 * the base class and exposes the statement class again.
 */
package oracle.dbtools.common.jdbc.datatype;

import java.sql.Statement;

import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.impl.BindContextImpl;

public class JDBCBindContext<S extends Statement> extends BindContextImpl<S> {

	public JDBCBindContext(Class<? extends S> stmtClass, DataTypeConnectionProvider<?> provider) {
		super(stmtClass, provider);
	}
	
	public Class<? extends Statement> getEffectiveStatementClass() {
		return super.getStatementClass();
	}
}
