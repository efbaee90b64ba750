package oracle.dbtools.crest.model.design.relational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.MaskTemplate;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * A column of a relational design's table: its data type, whether it takes nulls, its default,
 * and the foreign keys it is part of. A discriminator column (whose values tell a table's kinds of
 * rows apart) knows which columns are filled for each of its values.
 */
public class Column extends FKElement {

	/**
	 * A column that depends on a value of the discriminator column: it is filled (or may be) only
	 * in the rows with that value.
	 */
	public static class DependentColumnDescriptor {
		private final String columnID;
		private final String value;
		private final boolean dependAsMandatory;

		public DependentColumnDescriptor(String columnID, String value, boolean dependAsMandatory) {
			this.columnID = columnID;
			this.value = value;
			this.dependAsMandatory = dependAsMandatory;
		}

		public String getColumnID() {
			return columnID;
		}

		public String getValue() {
			return value;
		}

		/**
		 * @return whether the column must be filled in the rows with the value
		 */
		public boolean isDependAsMandatory() {
			return dependAsMandatory;
		}
	}

	private boolean autoIncrementColumn;
	private boolean identityColumn;
	private boolean computed;
	private boolean defaultOnNull;
	private boolean jsonColumn;
	private boolean generateConstraintInDDL = true;
	private String importedId;
	private String maskingType = "";
	private MaskTemplate maskTemplate;
	private boolean autoIncrementGenerateTrigger;
	private String autoIncrementTriggerName = "";
	private String autoIncrementSequenceName = "";
	private String autoIncrementStartWith = "";
	private Integer autoIncrementIncrementBy;
	private String autoIncrementMaxValue;
	private String autoIncrementMinValue;
	private Integer autoIncrementCache;
	private boolean autoIncrementCycle;
	private boolean autoIncrementDisableCache;
	private boolean autoIncrementOrder;
	private boolean autoIncrementGenerateAlways;
	private final List<DependentColumnDescriptor> dependentColumnDescriptors = new ArrayList<DependentColumnDescriptor>();
	private String jsonDataGuide;

	public Column(DesignPart designPart) {
		super(designPart);
	}

	@Override
	public Table getContainer() {
		return (Table) super.getContainer();
	}

	/**
	 * @return the table of the column
	 */
	public Table getTable() {
		return getContainer();
	}

	public RelationalDesign getRelationalModel() {
		return (RelationalDesign) getDesignPart();
	}

	/**
	 * @return the database type of the model the column is in
	 */
	public RDBMSType getSelectedRDBMSType() {
		return getRelationalModel().getSelectedRDBMSType();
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
	 * @return whether the DDL writes NOT NULL for the column: a mandatory column, or one of the
	 *         primary key
	 */
	public boolean isMandatoryInDDL() {
		return isMandatory() || isPKElement();
	}

	/**
	 * @return whether the DDL writes the column's own check constraints
	 */
	public boolean isGenerateConstraintInDDL() {
		return generateConstraintInDDL;
	}

	public void setGenerateConstraintInDDL(boolean value) {
		generateConstraintInDDL = value;
	}

	/**
	 * @return the first foreign key the column is part of, null for none
	 */
	public FKIndexAssociation getFKIndexAssociation() {
		List fks = getAllFKs();
		return fks.isEmpty() ? null : (FKIndexAssociation) fks.get(0);
	}

	/**
	 * @return the ID of the column of another design that this one was imported as, null for
	 *         none
	 */
	public String getImportedId() {
		return importedId;
	}

	public void setImportedId(String id) {
		importedId = id;
	}

	/**
	 * @return how a data redaction policy masks the column: "" or NO for not at all
	 */
	public String getMaskingType() {
		return maskingType;
	}

	public void setMaskingType(String type) {
		maskingType = type == null ? "" : type;
	}

	public MaskTemplate getMaskTemplate() {
		return maskTemplate;
	}

	public void setMaskTemplate(MaskTemplate template) {
		maskTemplate = template;
	}

	/**
	 * @return whether a NULL inserted takes the default value
	 */
	public boolean isDefaultOnNull() {
		return defaultOnNull;
	}

	public void setDefaultOnNull(boolean value) {
		defaultOnNull = value;
	}

	/**
	 * @return whether the column holds JSON documents
	 */
	public boolean isJsonColumn() {
		return jsonColumn;
	}

	public void setJsonColumn(boolean value) {
		jsonColumn = value;
	}

	public void setComputed(boolean value) {
		computed = value;
	}

	/**
	 * @return whether the auto-increment of the column is made by a trigger (with a sequence)
	 */
	public boolean isAutoIncrementGenerateTrigger() {
		return autoIncrementGenerateTrigger;
	}

	public void setAutoIncrementGenerateTrigger(boolean value) {
		autoIncrementGenerateTrigger = value;
	}

	public String getAutoIncrementTriggerName() {
		return autoIncrementTriggerName;
	}

	public void setAutoIncrementTriggerName(String name) {
		autoIncrementTriggerName = name == null ? "" : name;
	}

	public String getAutoIncrementSequenceName() {
		return autoIncrementSequenceName;
	}

	public void setAutoIncrementSequenceName(String name) {
		autoIncrementSequenceName = name == null ? "" : name;
	}

	public String getAutoIncrementStartWith() {
		return autoIncrementStartWith;
	}

	public void setAutoIncrementStartWith(String value) {
		autoIncrementStartWith = value == null ? "" : value;
	}

	/**
	 * @return the step of the sequence, null for the default
	 */
	public Integer getAutoIncrementIncrementBy() {
		return autoIncrementIncrementBy;
	}

	public void setAutoIncrementIncrementBy(int value) {
		autoIncrementIncrementBy = value;
	}

	/**
	 * @return the sequence's highest value, null for none (NOMAXVALUE)
	 */
	public String getAutoIncrementMaxValue() {
		return autoIncrementMaxValue;
	}

	public void setAutoIncrementMaxValue(String value) {
		autoIncrementMaxValue = value;
	}

	/**
	 * @return the sequence's lowest value, null for none (NOMINVALUE)
	 */
	public String getAutoIncrementMinValue() {
		return autoIncrementMinValue;
	}

	public void setAutoIncrementMinValue(String value) {
		autoIncrementMinValue = value;
	}

	/**
	 * @return the number of values the sequence caches, null for the default
	 */
	public Integer getAutoIncrementCache() {
		return autoIncrementCache;
	}

	public void setAutoIncrementCache(int value) {
		autoIncrementCache = value;
	}

	public boolean isAutoIncrementCycle() {
		return autoIncrementCycle;
	}

	public void setAutoIncrementCycle(boolean value) {
		autoIncrementCycle = value;
	}

	public boolean isAutoIncrementDisableCache() {
		return autoIncrementDisableCache;
	}

	public void setAutoIncrementDisableCache(boolean value) {
		autoIncrementDisableCache = value;
	}

	public boolean isAutoIncrementOrder() {
		return autoIncrementOrder;
	}

	public void setAutoIncrementOrder(boolean value) {
		autoIncrementOrder = value;
	}

	/**
	 * @return whether the identity column always takes generated values (else only by default)
	 */
	public boolean isAutoIncrementGenerateAlways() {
		return autoIncrementGenerateAlways;
	}

	public void setAutoIncrementGenerateAlways(boolean value) {
		autoIncrementGenerateAlways = value;
	}

	/**
	 * @return whether the column's values are computed from an expression
	 */
	public boolean isComputed() {
		return computed;
	}

	/**
	 * @return the columns that depend on the values of this discriminator column
	 */
	public List<DependentColumnDescriptor> getDependentColumnDescriptors() {
		return dependentColumnDescriptors;
	}

	/**
	 * @return the descriptors of the columns depending on that value, by the columns' IDs
	 */
	public Map<String, DependentColumnDescriptor> getDependentColumnDescriptorsMap(String value) {
		Map<String, DependentColumnDescriptor> map = new HashMap<String, DependentColumnDescriptor>();
		for (DependentColumnDescriptor descriptor : dependentColumnDescriptors) {
			if (descriptor.getValue().equals(value)) {
				map.put(descriptor.getColumnID(), descriptor);
			}
		}
		return map;
	}

	/**
	 * @return the columns of the table that depend on a value of this one, each once
	 */
	public List<Column> getDependentColumnList() {
		List<Column> list = new ArrayList<Column>();
		for (DependentColumnDescriptor descriptor : dependentColumnDescriptors) {
			Column column = (Column) getContainer().getElementByID(descriptor.getColumnID());
			if (column != null && !list.contains(column)) {
				list.add(column);
			}
		}
		return list;
	}

	/**
	 * Drops the descriptors of columns no longer in the table and of values the column no longer
	 * takes.
	 */
	public void validateDependentColumnsDescriptors() {
		for (Iterator<DependentColumnDescriptor> it = dependentColumnDescriptors.iterator(); it.hasNext();) {
			DependentColumnDescriptor descriptor = it.next();
			if (getContainer().getElementByID(descriptor.getColumnID()) == null || !getValues().contains(descriptor.getValue())) {
				it.remove();
			}
		}
	}

	/**
	 * Keeps the JSON data guide of this column's documents.
	 */
	public void setJsonDataGuide(String jsonDataGuide) {
		this.jsonDataGuide = jsonDataGuide;
	}
}
