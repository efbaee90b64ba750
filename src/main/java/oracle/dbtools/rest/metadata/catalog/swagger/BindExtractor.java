package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.List;

import oracle.dbtools.raptor.query.Bind;

/**
 * Finds the bind variables of a handler's source.
 */
public interface BindExtractor {

	/**
	 * @param input the SQL or PL/SQL source
	 * @return the binds, in the order they appear, each IN or OUT
	 */
	List<Bind> getBinds(String input);
}
