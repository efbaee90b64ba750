package oracle.dbtools.rest.resource;

import java.sql.SQLException;

/**
 * The schema's connection does not see the REST metadata (a table or view of it is missing).
 */
public class ORDSMetadataNotFoundException extends RuntimeException {

	/**
	 * Unchecked, so it passes through callers that declare no SQLException; the cause keeps the
	 * database error.
	 */
	public ORDSMetadataNotFoundException(SQLException cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
