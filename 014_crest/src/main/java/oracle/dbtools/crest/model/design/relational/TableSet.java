package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of a relational model.
 */
public class TableSet {

	private final List<Table> tables = new ArrayList<Table>();

	public void add(Table table) {
		tables.add(table);
	}

	public Object[] toArray() {
		return tables.toArray();
	}

	public int size() {
		return tables.size();
	}

	/**
	 * @return the first table of that name, null for none
	 */
	public Table getByName(String name) {
		for (Table table : tables) {
			if (table.getName().equals(name)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * @return the table of that schema and name, null for none
	 */
	public Table getBySchemaAndName(String schema, String name) {
		for (Table table : tables) {
			if (table.getName().equals(name) && schema.equals(table.getSchema())) {
				return table;
			}
		}
		return null;
	}
}
