package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;

/**
 * The schemas of a relational model.
 */
public class SchemaObjectSet extends DesignObjectSet {

	private static final SchemaObject[] PROTO_ARRAY = new SchemaObject[0];

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "SCHEMA";
	}
}
