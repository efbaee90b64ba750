package oracle.dbtools.raptor.datatypes;

import java.sql.Statement;
import java.util.List;

/**
 * What values are bound in: the statement class, the connection provider, and the bind tokens
 * (":1", ":2", ...) of the statement up to the parameter being bound.
 */
public interface BindContext<S extends Statement> {

	Class<? extends S> getStatementClass();

	/**
	 * @return the class of the statements that values are bound in
	 */
	default Class<? extends Statement> getEffectiveStatementClass() {
		// Here the declared class. An implementation can override it to name another class that
		// binds go through.
		return getStatementClass();
	}

	DataTypeConnectionProvider<?> getDataTypeConnectionProvider();

	List<String> getBindTokens();

	void setBindTokens(List<String> bindTokens);
}
