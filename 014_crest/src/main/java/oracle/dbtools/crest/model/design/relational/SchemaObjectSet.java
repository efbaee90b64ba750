package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas of a relational model.
 */
public class SchemaObjectSet {

	private final List<SchemaObject> schemas = new ArrayList<SchemaObject>();

	public void add(SchemaObject schema) {
		schemas.add(schema);
	}

	/**
	 * @return the schema of that name, null for none
	 */
	public SchemaObject getByName(String name) {
		for (SchemaObject schema : schemas) {
			if (schema.getName().equals(name)) {
				return schema;
			}
		}
		return null;
	}
}
