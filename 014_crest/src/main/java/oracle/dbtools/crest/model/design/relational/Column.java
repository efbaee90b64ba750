package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;

/**
 * A column of a relational design's table: its data type (a logical type with its parameters, or
 * a native type), whether it takes nulls, its default, and the foreign keys it is part of.
 */
public class Column extends DesignObject {

	/** The data type is a logical type, with parameters. */
	public static final short USE_LOGICAL_TYPE = 1;

	private Table container;
	private short use;
	private LogicalDatatype logicalDatatype;
	private StructuredType structuredType;
	private CollectionType collectionType;
	private final Map<String, String> dataTypeParameters = new HashMap<String, String>();
	private String nativeDataType;
	private String defaultValue;
	private boolean nullsAllowed = true;
	private boolean autoIncrementColumn;
	private boolean identityColumn;
	private final Map<FKIndexAssociation, Column> referredColumns = new HashMap<FKIndexAssociation, Column>();
	private final List<FKIndexAssociation> fkAssociations = new ArrayList<FKIndexAssociation>();
	private String jsonDataGuide;

	public Column(DesignPart designPart) {
		super(designPart);
	}

	public Table getContainer() {
		return container;
	}

	public void setContainer(Table table) {
		this.container = table;
	}

	public RelationalDesign getRelationalModel() {
		return (RelationalDesign) getDesignPart();
	}

	/**
	 * @param use what the data type is made of: {@link #USE_LOGICAL_TYPE}, or 0 for a domain
	 */
	public void setUse(short use) {
		this.use = use;
	}

	public void setLogicalDatatype(LogicalDatatype type) {
		logicalDatatype = type;
	}

	public void setStructuredType(StructuredType type) {
		structuredType = type;
	}

	public void setCollectionType(CollectionType type) {
		collectionType = type;
	}

	/**
	 * @param name size, precision or scale
	 */
	public void setDataTypeParameter(String name, String value) {
		dataTypeParameters.put(name, value);
	}

	public void setDataTypeSize(String size) {
		setDataTypeParameter(LogicalDatatype.PARAM_SIZE, size);
	}

	/**
	 * @return the data type as the database type of that name writes it: the logical type made
	 *         native with this column's parameters, else the native type kept
	 */
	public String getDatatypeString(String rdbmsName) {
		if (logicalDatatype != null && logicalDatatype.getToPhysical().containsKey(rdbmsName)) {
			return logicalDatatype.createDataType(rdbmsName, dataTypeParameters).toString();
		}
		return nativeDataType;
	}

	public String getNativeDataType() {
		return nativeDataType;
	}

	public void setNativeDataType(String type) {
		nativeDataType = type;
	}

	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	public void setNullsAllowed(boolean allowed) {
		nullsAllowed = allowed;
	}

	/**
	 * @return whether the column takes no nulls
	 */
	public boolean isMandatory() {
		return !nullsAllowed;
	}

	public boolean isAutoIncrementColumn() {
		return autoIncrementColumn;
	}

	public void setAutoIncrementColumn(boolean value) {
		autoIncrementColumn = value;
	}

	public boolean isIdentityColumn() {
		return identityColumn;
	}

	public void setIdentityColumn(boolean value) {
		identityColumn = value;
	}

	/**
	 * Makes the column part of the foreign key, referring to the parent's column.
	 */
	public void addFKAssociation(Column referred, FKIndexAssociation fk) {
		if (!fkAssociations.contains(fk)) {
			fkAssociations.add(fk);
		}
		referredColumns.put(fk, referred);
	}

	/**
	 * @return the parent's column that this one refers to in the foreign key, null for none
	 */
	public Column getReferredColumn(FKIndexAssociation fk) {
		return referredColumns.get(fk);
	}

	/**
	 * Keeps the JSON data guide of this column's documents.
	 */
	public void setJsonDataGuide(String jsonDataGuide) {
		this.jsonDataGuide = jsonDataGuide;
	}

}
