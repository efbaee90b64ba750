package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

/**
 * A database user of a storage design, with the relational model's schema it owns.
 */
public class UserOracle extends ModelIDObject {

	private SchemaObject schemaObject;

	public void setSchemaObject(SchemaObject schemaObject) {
		this.schemaObject = schemaObject;
	}
}
