package oracle.dbtools.crest.model;

/**
 * Tells whether a name may stand unquoted in the DDL of a database type.
 */
public interface NameValidator {

	/**
	 * True when the name may be written unquoted in DDL.
	 */
	boolean isValidName(String name);
}
