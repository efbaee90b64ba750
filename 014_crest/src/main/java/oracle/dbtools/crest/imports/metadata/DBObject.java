package oracle.dbtools.crest.imports.metadata;

/**
 * A database object found by an import, with the design object made for it.
 */
public class DBObject {

	private Object table;

	/**
	 * @return the table or view made for this object, or null before it is made
	 */
	public Object getTable() {
		return table;
	}
}
