package oracle.dbtools.crest.model;

/**
 * A classification of tables and entities (dimension, fact, logging, ...), known by its ID.
 */
public class ClassificationType {

	private final String id;

	private final String typeName;

	public ClassificationType(String id, String typeName) {
		this.id = id;
		this.typeName = typeName;
	}

	public String getID() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public String toString() {
		// Returns the type name, so a list of types shows names rather than IDs.
		return typeName;
	}
}
