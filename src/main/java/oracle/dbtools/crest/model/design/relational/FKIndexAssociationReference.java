package oracle.dbtools.crest.model.design.relational;

/**
 * A reference to a foreign key that is made later: a view's column links to it before the key
 * itself stands, and reads its ID through the reference once it does.
 */
public class FKIndexAssociationReference {

	private FKIndexAssociation object;

	public FKIndexAssociation getObject() {
		return object;
	}

	/**
	 * Until this is called getObject returns null, so a reader must allow for a key not yet made.
	 */
	public void setObject(FKIndexAssociation object) {
		this.object = object;
	}
}
