package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.util.Set;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Something that may hand its {@link Connection} to the services of a request.
 */
public interface MaybeInjectable {

	/**
	 * @return the types under which the connection is injected, empty when it is not
	 */
	Set<TypeQualifier<Connection>> injectionConstraints();

	/**
	 * This is true when the connection is handed to the services of a request.
	 */
	boolean injectsConnection();
}
