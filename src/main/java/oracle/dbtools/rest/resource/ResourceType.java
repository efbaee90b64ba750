package oracle.dbtools.rest.resource;

/**
 * What a resource gives: a collection of items, or one item.
 */
public enum ResourceType {
	/**
	 * The JSON generators pass these to tell a page of rows from a single row.
	 */
	COLLECTION, ITEM
}
