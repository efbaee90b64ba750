package oracle.dbtools.crest.model.datatype;

/**
 * A native data type of a database type with its parameter values, e.g. VARCHAR2 with the size 20.
 */
public class MDDataType {

	private final String name;

	private final String[] parameters;

	/**
	 * @param encoded the type's name followed by its parameter values
	 */
	public MDDataType(String[] encoded) {
		this.name = encoded[0];
		this.parameters = new String[encoded.length - 1];
		System.arraycopy(encoded, 1, parameters, 0, parameters.length);
	}

	/**
	 * @return the type as written in DDL, e.g. VARCHAR2 (20)
	 */
	@Override
	public String toString() {
		return parameters.length == 0 ? name : name + " (" + String.join(", ", parameters) + ")";
	}
}
