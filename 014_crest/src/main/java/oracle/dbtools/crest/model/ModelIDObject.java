package oracle.dbtools.crest.model;

import oracle.dbtools.crest.util.GUID;

/**
 * A model object with an identity (its object ID), a comment and the comment kept in the
 * database.
 */
public abstract class ModelIDObject extends ModelObject {

	private String objectID = new GUID().toString();

	private String comment = "";

	private String commentInRDBMS = "";

	private String generatorID;

	public String getObjectID() {
		return objectID;
	}

	/**
	 * A null or empty ID is ignored.
	 */
	public void setObjectID(String id) {
		if (id != null && !id.isEmpty()) {
			objectID = id;
		}
	}

	public String getCommentInRDBMS() {
		return commentInRDBMS;
	}

	public void setCommentInRDBMS(String comment) {
		this.commentInRDBMS = comment == null ? "" : comment;
	}

	/**
	 * @return the ID of the object that this one was generated from (a table from an entity), null
	 *         for none
	 */
	public String getGeneratorID() {
		return generatorID;
	}

	public void setGeneratorID(String generatorID) {
		this.generatorID = generatorID;
	}
}
