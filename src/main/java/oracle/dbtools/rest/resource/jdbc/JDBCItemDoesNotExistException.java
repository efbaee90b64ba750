package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * The item that a request names has no row.
 */
public class JDBCItemDoesNotExistException extends NotFoundException {
	/**
	 * Serializable through its superclass; the fixed value keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;
}
