package oracle.dbtools.crest.imports;

/**
 * The connection that objects of a design were imported over: its name, kept with the relational
 * model.
 */
public class DBConnectionStamp {

	/**
	 * Fixed at construction; null when the constructor was given null.
	 */
	private final String connName;

	public DBConnectionStamp(String connName) {
		this.connName = connName;
	}

	public String getConnName() {
		return connName;
	}
}
