package oracle.dbtools.common.pools;

/**
 * What a schema that a URL maps to is enabled for: the program's REST services alone, or those
 * and the low-code application's.
 */
public enum SchemaType {
	/**
	 * The second value adds the low-code application's services to the REST services.
	 */
	ORDS, ORDS_AND_APEX
}
