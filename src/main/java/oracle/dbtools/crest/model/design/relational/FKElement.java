package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.ContainedObjectWithDomain;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;

/**
 * An element of a container that foreign keys are made of (a table's column, a view's column):
 * it may refer, through foreign keys, to the elements of other containers, and may depend on a
 * foreign key (be filled only when the key is).
 */
public abstract class FKElement extends ContainedObjectWithDomain {

	/**
	 * One link of an element to the column it refers to through a foreign key: the key's ID (or
	 * a reference to the key not yet resolved), the referred column's ID, and the remote table
	 * and key IDs as last resolved.
	 */
	public static class FKColRefNode {
		/**
		 * These are public fields. getRefColAndAssocIDs fills every field but fkAssociationRef,
		 * which stays null.
		 */
		public String fkAssocId;
		public String refColumnId;
		public FKIndexAssociationReference fkAssociationRef;
		public String remoteTableId;
		public String remoteKeyId;
	}

	/**
	 * A LinkedHashMap keeps the keys in the order they were added, so getAllFKs and
	 * getRefColAndAssocIDs list them in that order. There is one referred element per key.
	 */
	private final Map<FKIndexAssociation, FKElement> referredElements = new LinkedHashMap<FKIndexAssociation, FKElement>();

	private String abbreviation = "";

	private String notNullConstraintName;

	private FKIndexAssociation dependOnForeignKey;

	private String dependOnForeignKeyID = "";

	private boolean dependOnFKAsMandatory;

	public FKElement(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * @return the element's data type as the database type of its model writes it (a view's
	 *         element follows the chain of elements it shows, nestedLevel steps deep)
	 */
	public String getDataType(int nestedLevel) {
		return getDatatypeString(getDesignPart().getSelectedRDBMSType().getName());
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	/**
	 * @return the name of the element's not null constraint, null for none
	 */
	public String getNotNullConstraintName() {
		return notNullConstraintName;
	}

	public void setNotNullConstraintName(String name) {
		notNullConstraintName = name;
	}

	/**
	 * Makes the element part of the foreign key, referring to the parent's element.
	 */
	public void addFKAssociation(FKElement referred, FKIndexAssociation fk) {
		// Adding the same key again replaces the element it refers to; the key keeps its first
		// place in the order.
		referredElements.put(fk, referred);
	}

	/**
	 * @return the parent's element that this one refers to through the foreign key, null for none
	 */
	public FKElement getReferencedColumn(FKIndexAssociation fk) {
		return referredElements.get(fk);
	}

	/**
	 * @return the foreign keys the element is part of
	 */
	public List getAllFKs() {
		// A new list each call: changing it doesn't change the element's keys.
		return new ArrayList<FKIndexAssociation>(referredElements.keySet());
	}

	/**
	 * @return whether the element is part of a foreign key
	 */
	public boolean isFKColumn() {
		return !referredElements.isEmpty();
	}

	public boolean isPartOfFKIndexAssociation(FKIndexAssociation fk) {
		return referredElements.containsKey(fk);
	}

	/**
	 * @return whether the element refers to that element of the parent through the foreign key
	 */
	public boolean isReferingTo(FKIndexAssociation fk, FKElement delegate) {
		// A null delegate never matches, even for a key the element isn't part of.
		return delegate != null && referredElements.get(fk) == delegate;
	}

	/**
	 * @return the element's links to the elements it refers to, one for each foreign key
	 */
	public Collection getRefColAndAssocIDs() {
		List<FKColRefNode> nodes = new ArrayList<FKColRefNode>();
		for (Map.Entry<FKIndexAssociation, FKElement> link : referredElements.entrySet()) {
			FKColRefNode node = new FKColRefNode();
			node.fkAssocId = link.getKey().getObjectID();
			node.refColumnId = link.getValue().getObjectID();
			FKContainer remote = link.getKey().getRemoteTable();
			// The string "null" is stored, not null, when the key has no parent or no parent key.
			// remoteTableId and remoteKeyId are never null.
			node.remoteTableId = remote == null ? "null" : remote.getObjectID();
			node.remoteKeyId = link.getKey().getKeyObject() == null ? "null" : link.getKey().getKeyObject().getObjectID();
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * @return the foreign key that the element depends on (it is filled only when the key is),
	 *         null for none
	 */
	public FKIndexAssociation getDependOnForeignKey() {
		// A key known only by its ID is resolved on the first call once the element is in a
		// design, and is kept after that. If the ID names no FKIndexAssociation, the result is
		// null and the lookup runs again on the next call.
		if (dependOnForeignKey == null && !"".equals(dependOnForeignKeyID) && getDesign() != null) {
			DesignObject object = getDesign().getDesignObject(dependOnForeignKeyID);
			if (object instanceof FKIndexAssociation) {
				dependOnForeignKey = (FKIndexAssociation) object;
			}
		}
		return dependOnForeignKey;
	}

	public void setDependOnForeignKey(FKIndexAssociation fk) {
		if (fk != null) {
			// The ID and the object are kept in step, so the ID written out matches the key.
			dependOnForeignKeyID = fk.getObjectID();
		} else {
			dependOnForeignKeyID = "";
		}
		dependOnForeignKey = fk;
	}

	public void setDependOnForeignKeyID(String id) {
		// Only the ID changes: a key already resolved is still returned by getDependOnForeignKey
		// until setDependOnForeignKey is called.
		dependOnForeignKeyID = id == null ? "" : id;
	}

	/**
	 * @return whether the element must be filled when the foreign key it depends on is
	 */
	public boolean isDependOnFK_AsMandatory() {
		return dependOnFKAsMandatory;
	}

	public void setDependOnFK_AsMandatory(boolean mandatory) {
		dependOnFKAsMandatory = mandatory;
	}
}
