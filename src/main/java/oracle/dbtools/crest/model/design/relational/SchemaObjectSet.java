package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;

/**
 * The schemas of a relational model.
 */
public class SchemaObjectSet extends DesignObjectSet {

	private static final SchemaObject[] PROTO_ARRAY = new SchemaObject[0];

	/**
	 * The model every schema made here is created in.
	 */
	private final RelationalDesign model;

	public SchemaObjectSet(RelationalDesign model) {
		this.model = model;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return PROTO_ARRAY;
	}

	@Override
	public String getDefaultNamePrefix() {
		return "SCHEMA";
	}

	/**
	 * @param repositoryObject the repository element the schema is kept in, null for none
	 * @return a new schema of the model, in this set
	 */
	public SchemaObject createSchemaObject(RepositoryObject repositoryObject) {
		// The schema is made in the model given at construction and added to this set before it is
		// returned.
		SchemaObject schema = new SchemaObject(model);
		add(schema);
		return schema;
	}
}
