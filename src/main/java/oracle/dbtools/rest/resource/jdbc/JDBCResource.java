package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Reads what a chosen handler serves requests from.
 */
public interface JDBCResource {
	/**
	 * Gives the generator metadata of the chosen handler.
	 */
	ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen);
}
