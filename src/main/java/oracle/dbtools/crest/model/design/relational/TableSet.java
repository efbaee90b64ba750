package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The tables of a relational model.
 */
public class TableSet extends DesignObjectSet {

	/**
	 * Shared empty array whose element type makes arrays from this set Table[].
	 */
	private static final Table[] PROTO_ARRAY = new Table[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "TABLE";
	}

	/**
	 * @return the table of that schema and name, null for none
	 */
	public Table getBySchemaAndName(String schema, String name) {
		for (Object table : elements) {
			// Schema and name must both match exactly, with case. The schema argument must not be
			// null.
			if (((Table) table).getName().equals(name) && schema.equals(((Table) table).getSchema())) {
				return (Table) table;
			}
		}
		return null;
	}
}
