package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;

/**
 * A table of a relational design: its columns, its keys and indexes (the primary key among them),
 * its foreign keys and its check constraints.
 */
public class Table extends DesignObject {

	private String schema;

	private String typeID;

	private final List<Column> columns = new ArrayList<Column>();

	private final KeyObjectSet keySet = new KeyObjectSet();

	private final List<FKIndexAssociation> fkAssociations = new ArrayList<FKIndexAssociation>();

	private final List<TableLevelConstraint> checkConstraints = new ArrayList<TableLevelConstraint>();

	private final List<Column> jsonColumnsIndexed = new ArrayList<Column>();

	public Table(RelationalDesign designPart) {
		super(designPart);
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	/**
	 * @return a new column, not yet added to the table
	 */
	public Column createColumn() {
		return new Column(getDesignPart());
	}

	/**
	 * Adds the column as the table's last and makes the table its container.
	 */
	public void addColumn(Column column) {
		column.setContainer(this);
		columns.add(column);
	}

	public List<Column> getElementsCollection() {
		return columns;
	}

	public Column[] getElements() {
		return columns.toArray(new Column[0]);
	}

	/**
	 * @return the column of that name, null for none
	 */
	public Column getElementByName(String name) {
		for (Column column : columns) {
			if (column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * @return a new index of the table, in its key set
	 */
	public Index createIndex() {
		Index index = new Index(getDesignPart(), this);
		keySet.add(index);
		return index;
	}

	public KeyObjectSet getKeySet() {
		return keySet;
	}

	public Index[] getKeys() {
		Index[] keys = new Index[keySet.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (Index) keySet.getElement(i);
		}
		return keys;
	}

	/**
	 * @return the primary key, null for none
	 */
	public Index getPK() {
		for (Index index : getKeys()) {
			if (index.isPK()) {
				return index;
			}
		}
		return null;
	}

	/**
	 * @return the primary key or unique constraint of that name (ignoring case), null for none
	 */
	public Index getPKorUKWithName(String name) {
		for (Index index : getKeys()) {
			if ((index.isPK() || Index.UNIQUE_CONSTRAINT.equals(index.getIndexState())) && index.getName().equalsIgnoreCase(name)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * Makes a foreign key of this table that refers to the key of the parent table: a new index of
	 * this table holds its columns.
	 */
	public FKIndexAssociation addFK(Index remoteKey) {
		Index local = createIndex();
		local.setIndexState(Index.FOREIGN_KEY);
		FKIndexAssociation fk = new FKIndexAssociation(getDesignPart(), local, remoteKey);
		local.setFKAssociation(fk);
		fkAssociations.add(fk);
		return fk;
	}

	public FKIndexAssociation[] getFKAssociations() {
		return fkAssociations.toArray(new FKIndexAssociation[0]);
	}

	/**
	 * @return a new check constraint of that name and text, not yet added to the table
	 */
	public TableLevelConstraint createCheckConstraint(String name, String text) {
		TableLevelConstraint constraint = new TableLevelConstraint(getDesignPart(), this);
		constraint.setName(name);
		constraint.setText(text);
		return constraint;
	}

	public void addCheckConstraint(TableLevelConstraint constraint) {
		checkConstraints.add(constraint);
	}

	/**
	 * Marks as identity column the one column that is auto-incremented and the primary key's only
	 * column; clears the mark of the others.
	 */
	public void resetIdentityColumn() {
		Index pk = getPK();
		for (Column column : columns) {
			column.setIdentityColumn(column.isAutoIncrementColumn() && pk != null && pk.getElements().length == 1
					&& pk.getElements()[0] == column);
		}
	}

	/**
	 * @return the JSON columns of this table that have a JSON search index
	 */
	public List<Column> getJSONColumnsIndexed() {
		return jsonColumnsIndexed;
	}
}
