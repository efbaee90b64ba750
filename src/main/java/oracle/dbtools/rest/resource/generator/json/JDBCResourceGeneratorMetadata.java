package oracle.dbtools.rest.resource.generator.json;

import java.util.Set;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * The metadata of a resource whose JSON items are rows or the values of a database object: which
 * of their fields are written, and which identify an item.
 */
public interface JDBCResourceGeneratorMetadata extends ResourceGeneratorMetadata {

	/**
	 * @return whether the object's description can be had
	 */
	boolean hasMetadata();

	/**
	 * @return the fields, by name in any case, that items leave out
	 */
	Set<String> ignoredFields();

	/**
	 * @return whether items write their key fields
	 */
	boolean includeKeyFields();

	/**
	 * @return the fields, by name in any case, that identify an item, in order; empty when none does
	 */
	Set<String> keyFields();
}
