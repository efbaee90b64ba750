package oracle.dbtools.common.stmt;

import java.sql.SQLException;
import java.util.Map;

/**
 * A statement that takes parameter values by name.
 */
public interface Bindable {
	/**
	 * @param params values by parameter name
	 * @return this
	 */
	Bindable bind(Map<String, ?> params) throws SQLException;
}
