package oracle.dbtools.common.config.db;

import java.util.Map;

import oracle.dbtools.common.functions.MaybeValid;

/**
 * The database pools of the program.
 */
public interface DatabasePools {

	/**
	 * @return the pools created so far, valid or not, by identifier; pools never asked for are
	 *         not there
	 */
	Iterable<Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>>> cached();
}
