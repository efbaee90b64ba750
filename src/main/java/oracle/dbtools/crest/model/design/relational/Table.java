package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;

/**
 * A table of a relational design: its columns, its keys and indexes (the primary key among them),
 * its foreign keys and its check constraints.
 */
public class Table extends FKContainer {

	private static final Index[] KEY_ARRAY_PROTOTYPE = new Index[0];

	/** How the existence dependency constraints of a discriminator column are written. */
	public static final String DC_DDL_LEVEL_SINGLE_STATEMENT = "Single Statement";
	public static final String DC_DDL_LEVEL_DISCRIMINATOR_VALUE = "Discriminator Value";
	public static final String DC_DDL_LEVEL_COLUMN_LEVEL = "Column Level";

	private Column discriminatorColumn;

	private boolean existDependencyGenerateInDDl;

	private String existDependencyConstraintName = "";

	/**
	 * Statements are written as a single statement until another level is set.
	 */
	private String existDependencyGenerationLevel = DC_DDL_LEVEL_SINGLE_STATEMENT;

	private boolean materializedQueryTable;

	private boolean onPrebuiltTable;

	private boolean rowArchival;

	private boolean spatialTable;

	private final List<SpatialColumnDefObject> spatialDefinitions = new ArrayList<SpatialColumnDefObject>();

	private final List<ValidTimeDimension> validTimeDimensions = new ArrayList<ValidTimeDimension>();

	private boolean oracleLogTable;

	private boolean oidIsPK;

	private boolean allowTypeSubstitution;

	private String userDefinedSQL = "";

	private boolean includeSchemaNameInQuery;

	/**
	 * Starts as Oracle; the setter takes any string.
	 */
	private String syntaxProvider = "Oracle";

	private boolean incorrectSQL;

	private boolean parsed;

	private String redactionPolicyName = "";

	/**
	 * Both flags are true by default, so a named policy is enabled and written to the DDL unless
	 * changed.
	 */
	private boolean redactionPolicyEnabled = true;

	private boolean redactionPolicyGenerateInDDL = true;

	private String redactionPolicyDefaultExpression = "";

	/**
	 * Volumes, growth and normalization are kept as text and are "" when unset; nothing here
	 * parses them.
	 */
	private String minVolumes = "";
	private String expectedVolumes = "";
	private String maxVolumes = "";
	private String growthPercent = "";
	private String growthType = "";
	private String normalForm = "";
	private String adequatelyNormalized = "";
	private String scope = "";

	private final List<TableLevelConstraint> checkConstraints = new ArrayList<TableLevelConstraint>();

	private final List<Column> jsonColumnsIndexed = new ArrayList<Column>();

	public Table(DesignPart designPart) {
		super(designPart);
	}

	/**
	 * Removes the table with its columns and keys, and from its model's table set.
	 */
	@Override
	public void remove() {
		super.remove();
		// Only a table of a RelationalDesign has a table set to be taken out of. Base removal runs
		// first.
		if (getDesignPart() instanceof RelationalDesign) {
			((RelationalDesign) getDesignPart()).getTableSet().remove(this);
		}
	}

	/**
	 * @return the column whose values tell the table's kinds of rows apart, null for none
	 */
	public Column getDiscriminatorColumn() {
		return discriminatorColumn;
	}

	public void setDiscriminatorColumn(Column column) {
		discriminatorColumn = column;
	}

	/**
	 * @return whether the DDL checks that the columns depending on the discriminator's values are
	 *         filled as they depend
	 */
	public boolean isExistDependencyGenerateInDDl() {
		return existDependencyGenerateInDDl;
	}

	public void setExistDependencyGenerateInDDl(boolean generate) {
		existDependencyGenerateInDDl = generate;
	}

	/**
	 * @return the base name of the existence dependency constraints, "" for a name made from the
	 *         table's
	 */
	public String getExistDependencyConstraintName() {
		return existDependencyConstraintName;
	}

	/**
	 * @return one of the DC_DDL_LEVEL constants
	 */
	public String getExistDependencyGenerationLevel() {
		return existDependencyGenerationLevel;
	}

	public void setExistDependencyGenerationLevel(String level) {
		existDependencyGenerationLevel = level;
	}

	/**
	 * @return whether the table stands for a materialized query (its DDL is made as a snapshot)
	 */
	public boolean isMaterializedQueryTable() {
		return materializedQueryTable;
	}

	public void setMaterializedQueryTable(boolean value) {
		materializedQueryTable = value;
	}

	/**
	 * @return whether the materialized query is kept in a table made before it
	 */
	public boolean isOnPrebuiltTable() {
		return onPrebuiltTable;
	}

	public void setOnPrebuiltTable(boolean value) {
		onPrebuiltTable = value;
	}

	/**
	 * @return the query of a materialized query table, "" for none
	 */
	public String getUserDefinedSQL() {
		return userDefinedSQL;
	}

	public void setUserDefinedSQL(String sql) {
		userDefinedSQL = sql == null ? "" : sql;
	}

	public boolean includeSchemaNameInQuery() {
		return includeSchemaNameInQuery;
	}

	public void setIncludeSchemaNameInQuery(boolean value) {
		includeSchemaNameInQuery = value;
	}

	public String getSyntaxProvider() {
		return syntaxProvider;
	}

	public void setSyntaxProvider(String provider) {
		syntaxProvider = provider;
	}

	/**
	 * @return whether the query could not be read
	 */
	public boolean isIncorrectSQL() {
		return incorrectSQL;
	}

	public void setIncorrectSQL(boolean value) {
		incorrectSQL = value;
	}

	/**
	 * @return whether the query has been read since it was set
	 */
	public boolean isParsed() {
		return parsed;
	}

	public void setParsed(boolean value) {
		parsed = value;
	}

	/**
	 * @return whether rows may be archived (hidden) instead of deleted
	 */
	public boolean isRowArchival() {
		return rowArchival;
	}

	public void setRowArchival(boolean value) {
		rowArchival = value;
	}

	/**
	 * @return whether the table has spatial columns
	 */
	public boolean isSpatialTable() {
		return spatialTable;
	}

	public void setSpatialTable(boolean value) {
		spatialTable = value;
	}

	/**
	 * @return the definitions of the table's spatial columns
	 */
	public List<SpatialColumnDefObject> getSpatialDefinitions() {
		return spatialDefinitions;
	}

	/**
	 * @return the valid time dimensions of the table, the list itself
	 */
	public List<ValidTimeDimension> getValidTimeDimensions() {
		return validTimeDimensions;
	}

	/**
	 * @return a new valid time dimension of the table, among its dimensions
	 */
	public ValidTimeDimension createValidTimeDimension() {
		// The dimension is made in the table's design part, and only this list ties it to the
		// table.
		ValidTimeDimension dimension = new ValidTimeDimension(getDesignPart());
		validTimeDimensions.add(dimension);
		return dimension;
	}

	/**
	 * @return whether the table is a log table the database keeps (of a materialized view log)
	 */
	public boolean isOracleLogTable() {
		return oracleLogTable;
	}

	public void setOracleLogTable(boolean value) {
		oracleLogTable = value;
	}

	/**
	 * @return the check constraints of the table
	 */
	public List<TableLevelConstraint> getCheckConstraints() {
		return checkConstraints;
	}

	/**
	 * @return the primary and unique keys of the table that the index can enforce
	 */
	public List<Index> getConstraintsSupprtedByIndex(Index index) {
		List<Index> list = new ArrayList<Index>();
		for (KeyObject key : getKeys()) {
			// Passes sameColumns as true, so the index must have exactly the key's columns.
			if ((key.isPK() || key.isUnique()) && index.canSupportConstraint((Index) key, true)) {
				list.add((Index) key);
			}
		}
		return list;
	}

	/**
	 * @return whether the table stands for no other (it is the top of a hierarchy of type
	 *         substitutions)
	 */
	public boolean isRoot() {
		return getTypeSubstitution() == null;
	}

	/**
	 * @return whether the object identifier of a table of a structured type is its primary key
	 */
	public boolean isOidIsPK() {
		return oidIsPK;
	}

	public void setOidIsPK(boolean value) {
		oidIsPK = value;
	}

	/**
	 * @return the columns of the primary key when it is the object identifier, none else
	 */
	public List getOidPKColumns() {
		KeyObject pk = getPK();
		if (!oidIsPK || pk == null) {
			return new ArrayList();
		}
		// A fresh list on each call, so changing it leaves the key unchanged.
		return new ArrayList(pk.getElementsCollection());
	}

	/**
	 * @return whether rows of the subtypes of the table's structured type may be stored in it
	 */
	public boolean isAllowTypeSubstitution() {
		return allowTypeSubstitution;
	}

	public void setAllowTypeSubstitution(boolean value) {
		allowTypeSubstitution = value;
	}

	/**
	 * @return whether tables stand for this one through type substitutions
	 */
	public boolean isSubstitutable() {
		return !getSubTypeSubstitutions().isEmpty();
	}

	/**
	 * @return the type substitutions whose parent is this table
	 */
	public List<TypeSubstitution> getSubTypeSubstitutions() {
		List<TypeSubstitution> list = new ArrayList<TypeSubstitution>();
		// Scans every substitution of the model, so the cost grows with the model, not with the
		// table.
		for (TypeSubstitution substitution : getRelationalModel().getTypeSubstitutionSet()) {
			if (substitution.getParentContainerObject() == this) {
				list.add(substitution);
			}
		}
		return list;
	}

	/**
	 * @return the tables that stand for this one, directly or through others
	 */
	public List<Table> getAllSubstitutionTables() {
		List<Table> list = new ArrayList<Table>();
		for (TypeSubstitution substitution : getSubTypeSubstitutions()) {
			if (substitution.getChildContainerObject() instanceof Table) {
				Table child = (Table) substitution.getChildContainerObject();
				// The order is depth first: each child, then the tables standing for it. Example:
				// A with children B and C, and B with child D, gives [B, D, C].
				if (!list.contains(child)) {
					list.add(child);
					list.addAll(child.getAllSubstitutionTables());
				}
			}
		}
		return list;
	}

	/**
	 * @return the structured types whose instances the table may hold: its own and those of the
	 *         tables standing for it
	 */
	public List<StructuredType> getAllowedStrTypeInstances() {
		List<StructuredType> list = new ArrayList<StructuredType>();
		if (getBasedOnStructuredType() != null) {
			list.add(getBasedOnStructuredType());
		}
		for (Table table : getAllSubstitutionTables()) {
			// This table's own type comes first, and a type shared by several tables is listed
			// once.
			if (table.getBasedOnStructuredType() != null && !list.contains(table.getBasedOnStructuredType())) {
				list.add(table.getBasedOnStructuredType());
			}
		}
		return list;
	}

	/**
	 * @return the name of the table's data redaction policy, "" for none
	 */
	public String getRedactionPolicyName() {
		return redactionPolicyName;
	}

	public boolean isRedactionPolicyEnabled() {
		return redactionPolicyEnabled;
	}

	public boolean isRedactionPolicyGenerateInDDL() {
		return redactionPolicyGenerateInDDL;
	}

	/**
	 * @return the condition under which the policy redacts, "" for always
	 */
	public String getRedactionPolicyDefaultExpression() {
		return redactionPolicyDefaultExpression;
	}

	public String getMinVolumes() {
		return minVolumes;
	}

	public void setMinVolumes(String value) {
		minVolumes = value;
	}

	public String getExpectedVolumes() {
		return expectedVolumes;
	}

	public void setExpectedVolumes(String value) {
		expectedVolumes = value;
	}

	public String getMaxVolumes() {
		return maxVolumes;
	}

	public void setMaxVolumes(String value) {
		maxVolumes = value;
	}

	public String getGrowthPercent() {
		return growthPercent;
	}

	public void setGrowthPercent(String value) {
		growthPercent = value;
	}

	public String getGrowthType() {
		return growthType;
	}

	public void setGrowthType(String value) {
		growthType = value;
	}

	public String getNormalForm() {
		return normalForm;
	}

	public void setNormalForm(String value) {
		normalForm = value;
	}

	public String getAdequatelyNormalized() {
		return adequatelyNormalized;
	}

	public void setAdequatelyNormalized(String value) {
		adequatelyNormalized = value;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String value) {
		scope = value;
	}

	/**
	 * @return the columns nested in the table's structured columns
	 */
	public List getNestedElements() {
		List nested = new ArrayList();
		// Nested objects are gathered column by column, in column order.
		for (Column column : getElements()) {
			nested.addAll(column.getNestedObjects());
		}
		return nested;
	}

	/**
	 * @return a new column of that name, the table's last
	 */
	public Column createColumn(String name) {
		Column column = createColumn();
		column.setName(name);
		// Unlike createColumn(), this one adds the column to the table.
		add(column);
		return column;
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
		add(column);
	}

	@Override
	public Column[] getElements() {
		// Typed as Column[]. An element that is not a Column would raise ArrayStoreException.
		return (Column[]) getElementsCollection().toArray(new Column[0]);
	}

	/**
	 * @return the column of that name, null for none
	 */
	public Column getElementByName(String name) {
		for (Column column : getElements()) {
			// First match wins. The comparison is exact and case-sensitive, unlike
			// getPKorUKWithName.
			if (column.getName().equals(name)) {
				return column;
			}
		}
		return null;
	}

	@Override
	public KeyObject createKeyObject(String keyType) {
		Index index = new Index(getDesignPart());
		// The index joins the table before its state is set. A null type leaves the state "".
		add(index);
		if (keyType != null) {
			index.setIndexState(keyType);
		}
		return index;
	}

	/**
	 * @return a new index of the table, among its keys
	 */
	public Index createIndex() {
		return (Index) createKeyObject(null);
	}

	@Override
	protected KeyObjectSet createKeySet() {
		// Each table gets its own key set whose arrays are typed Index[].
		return new KeyObjectSet() {
			@Override
			public Object[] getProtoTypeArray() {
				return KEY_ARRAY_PROTOTYPE;
			}
		};
	}

	@Override
	public KeyObject[] getKeyArrayPrototype() {
		return KEY_ARRAY_PROTOTYPE;
	}

	/**
	 * @return the primary key or unique constraint of that name (ignoring case), null for none
	 */
	public Index getPKorUKWithName(String name) {
		for (KeyObject key : getKeys()) {
			Index index = (Index) key;
			// A unique plain index is not matched here, only a unique constraint. isPK covers the
			// primary key.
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
	public FKIndexAssociation addFK(KeyObject remoteKey) {
		FKIndexAssociation fk = new FKIndexAssociation(getDesignPart(), null);
		// The parent key and the child table are set before registering, so the key knows both
		// ends when it enters the model's set.
		fk.setKeyObject(remoteKey);
		fk.setContainerWithKeyObject(this);
		addFKAssociation(fk);
		return fk;
	}

	@Override
	public void addFKAssociation(FKIndexAssociation fk) {
		// A key already in this table's list is added to neither list again.
		if (!fkList.contains(fk)) {
			fkList.add(fk);
			getRelationalModel().getFKIndexAssociationSet().add(fk);
		}
	}

	@Override
	public KeyObject createIndexFK(FKIndexAssociation fk) {
		Index local = new Index(getDesignPart());
		// The state is set first, since setIndexState resets the PK and unique flags. The index
		// and the key then point at each other before the index joins the table.
		local.setIndexState(Index.FOREIGN_KEY);
		local.setFKAssociation(fk);
		fk.setLocalFKIndex(local);
		add(local);
		return local;
	}

	@Override
	public FKElement createColumnFK(FKElement referred, FKIndexAssociation fk) {
		// Name, use, domain, logical type and parameters are copied from the referred column. fk
		// is expected to have its local index already, as made by createIndexFK.
		Column column = createColumn();
		column.setName(referred.getName());
		column.setUse(referred.getUse());
		column.setDomain(referred.getDomain());
		column.setLogicalDatatype(referred.getLogicalDatatype());
		column.copyParametersFrom(referred);
		add(column);
		column.addFKAssociation(referred, fk);
		fk.getLocalFKIndex().add(column);
		return column;
	}

	@Override
	public FKElement getFKColumn(FKIndexAssociation fk, FKElement referred) {
		for (Column column : getElements()) {
			// Identity comparison: this finds the column whose reference through this key is that
			// very object.
			if (column.getReferencedColumn(fk) == referred) {
				return column;
			}
		}
		return null;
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
		// There is no duplicate check, so adding a constraint twice lists it twice.
		checkConstraints.add(constraint);
	}

	/**
	 * Marks as identity column the one column that is auto-incremented and the primary key's only
	 * column; clears the mark of the others.
	 */
	public void resetIdentityColumn() {
		KeyObject pk = getPK();
		for (Column column : getElements()) {
			// Example: a PK of (ID) with ID auto-incremented marks ID. A PK of (ID, VER) marks
			// none, even if ID auto-increments. Every column's mark is rewritten on each call.
			column.setIdentityColumn(column.isAutoIncrementColumn() && pk != null && pk.getElements().length == 1
					&& pk.getElements()[0] == column);
		}
	}

	/**
	 * @return the JSON columns of this table that have a JSON search index
	 */
	public List<Column> getJSONColumnsIndexed() {
		// The list itself; callers add indexed columns to it directly.
		return jsonColumnsIndexed;
	}
}
