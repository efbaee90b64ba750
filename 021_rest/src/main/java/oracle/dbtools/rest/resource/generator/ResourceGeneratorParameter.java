package oracle.dbtools.rest.resource.generator;

import java.util.Map;

import oracle.dbtools.common.stmt.Statement;

/**
 * A parameter of a resource's SQL.
 */
public interface ResourceGeneratorParameter {

	String name();

	/**
	 * Declares the parameter on a statement being built.
	 */
	Statement.Builder add(Statement.Builder stmt);

	/**
	 * Puts the value into the parameter values, under the parameter's name.
	 */
	void bind(Map<String, Object> params, Object value);
}
