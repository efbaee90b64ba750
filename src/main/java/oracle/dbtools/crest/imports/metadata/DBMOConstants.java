package oracle.dbtools.crest.imports.metadata;

/**
 * The texts that the imports from a database's dictionary compare its definitions with.
 */
public interface DBMOConstants {

	/** The condition of a NOT NULL constraint, after the column's name. */
	String NOT_NULL_PATTERN = " IS NOT NULL";
}
