package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;

/**
 * A container whose keys include foreign keys (a table, a view): it keeps the foreign keys it
 * holds, and makes the index and the columns of a foreign key.
 */
public abstract class FKContainer extends ContainerWithKeyObject {

	/**
	 * Protected so that subclasses fill it in addFKAssociation. getFKAssociationsList hands out
	 * the list itself; getFKAssociations hands out a copy.
	 */
	protected List<FKIndexAssociation> fkList = new ArrayList<FKIndexAssociation>();

	private String abbreviation = "";

	private String basedOnStructuredTypeLongName = "";

	public FKContainer(DesignPart designPart) {
		super(designPart);
	}

	public RelationalDesign getRelationalModel() {
		return (RelationalDesign) getDesignPart();
	}

	/**
	 * @return the long name of the structured type the container is based on, "" for none
	 */
	public String getBasedOnStructuredTypeLongName() {
		// A structured type the model holds wins; the stored long name is used only when there is
		// none.
		if (getBasedOnStructuredType() != null) {
			return getBasedOnStructuredType().getLongName();
		}
		return basedOnStructuredTypeLongName;
	}

	/**
	 * @return the name of the structured type the container is based on, "" for none
	 */
	public String getBasedOnStructuredTypeName() {
		return getBasedOnStructuredType() == null ? "" : getBasedOnStructuredType().getName();
	}

	/**
	 * @return the element at that position
	 */
	public ContainedObject getElement(int index) {
		// An index outside the elements throws, as List.get does.
		return (ContainedObject) getElementsCollection().get(index);
	}

	public int getFKAssociationsCount() {
		return fkList.size();
	}

	/**
	 * Keeps the long name of a structured type that the model doesn't hold.
	 */
	public void setBasedOnStructuredTypeLongName(String name) {
		basedOnStructuredTypeLongName = name == null ? "" : name;
	}

	/**
	 * Adds the foreign key to the container's and to the model's.
	 */
	public abstract void addFKAssociation(FKIndexAssociation fk);

	/**
	 * Puts the container in the model's schema of that name, made if the model has none; null
	 * for no schema.
	 */
	public void setSchema(String name) {
		if (name == null) {
			setSchemaObject(null);
			return;
		}
		// Casts without a check, so a design part that isn't a RelationalDesign throws
		// ClassCastException. getAllFKeysEndingToTable checks with instanceof instead.
		SchemaObjectSet schemas = ((RelationalDesign) getDesignPart()).getSchemaObjectSet();
		SchemaObject schema = (SchemaObject) schemas.getByName(name);
		// Looked up by name first, so a second call with the same name reuses the schema instead
		// of making another.
		if (schema == null) {
			schema = schemas.createSchemaObject(null);
			schema.setName(name);
		}
		setSchemaObject(schema);
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	/**
	 * @return the foreign keys the container holds, the list itself
	 */
	public List<FKIndexAssociation> getFKAssociationsList() {
		return fkList;
	}

	/**
	 * @return the foreign keys of the model that refer to a key of this container
	 */
	public List<FKIndexAssociation> getAllFKeysEndingToTable() {
		List<FKIndexAssociation> list = new ArrayList<FKIndexAssociation>();
		// Any other design part gives an empty list.
		if (getDesignPart() instanceof RelationalDesign) {
			for (Object fk : ((RelationalDesign) getDesignPart()).getFKIndexAssociationSet()) {
				// Compared by identity. A key of this container that refers to itself is included.
				if (((FKIndexAssociation) fk).getRemoteTable() == this) {
					list.add((FKIndexAssociation) fk);
				}
			}
		}
		return list;
	}

	public FKIndexAssociation[] getFKAssociations() {
		// A copy: changing the array doesn't change fkList.
		return fkList.toArray(new FKIndexAssociation[0]);
	}

	/**
	 * Makes the index of the foreign key among this container's keys.
	 */
	public abstract KeyObject createIndexFK(FKIndexAssociation fk);

	/**
	 * Makes the element of this container that refers to the parent's element through the
	 * foreign key.
	 */
	public abstract FKElement createColumnFK(FKElement referred, FKIndexAssociation fk);

	/**
	 * @return the element of this container that refers to the parent's element through the
	 *         foreign key, null for none
	 */
	public abstract FKElement getFKColumn(FKIndexAssociation fk, FKElement referred);
}
