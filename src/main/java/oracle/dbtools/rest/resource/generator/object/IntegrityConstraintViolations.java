package oracle.dbtools.rest.resource.generator.object;

import java.sql.SQLIntegrityConstraintViolationException;

import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * A change refused by a constraint of the object is the client's error.
 */
final class IntegrityConstraintViolations {

	private IntegrityConstraintViolations() {
	}

	/**
	 * Every integrity constraint violation becomes a 400 response wrapping the driver's exception.
	 */
	static ServletResponseException handle(SQLIntegrityConstraintViolationException e) {
		return new BadRequestException(e);
	}
}
