package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a relational design.
 */
public class Table {

	private String name;

	private String schema;

	private final List<Column> jsonColumnsIndexed = new ArrayList<Column>();

	public String getName() {
		return name;
	}

	public String getSchema() {
		return schema;
	}

	/**
	 * @return the JSON columns of this table that have a JSON search index
	 */
	public List<Column> getJSONColumnsIndexed() {
		return jsonColumnsIndexed;
	}
}
