package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

/**
 * A named request body of a document: the parameters a handler takes from the body. Two bodies
 * with the same parameters are equal, so handlers share one schema.
 */
public class Payload {

	public final String name;

	public final Handler handler;

	public final List<Parameter> parameters;

	public Payload(Handler handler, Set<Parameter> parameters, String name) {
		this.handler = handler;
		// The copy keeps the set's iteration order. equals compares lists, so the same parameters
		// in another order are not equal.
		this.parameters = new ArrayList<>(parameters);
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Payload && parameters.equals(((Payload) o).parameters);
	}

	@Override
	public int hashCode() {
		// Equal lists have equal sizes, so this hash stays consistent with equals.
		return parameters.size();
	}
}
