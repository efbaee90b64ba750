package oracle.dbtools.crest.model.design.compare;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;

/**
 * Compares two columns: name, comments, data type (as the DDL of each side's database writes it),
 * mandatory and its constraint name, default value, auto increment and check constraint.
 */
public class ColumnComparator extends PropertiesComparator {

	private final Column sourceColumn;
	private final Column targetColumn;
	private final ColumnProxy sourceColumnProxy;
	private final ColumnProxy targetColumnProxy;

	public ColumnComparator(Column sourceColumn, Column targetColumn, ColumnProxy sourceColumnProxy, ColumnProxy targetColumnProxy) {
		super(sourceColumn, targetColumn);
		this.sourceColumn = sourceColumn;
		this.targetColumn = targetColumn;
		this.sourceColumnProxy = sourceColumnProxy;
		this.targetColumnProxy = targetColumnProxy;
		// Both lists are built only after all four fields are set, because initPropertiesList
		// reads them. The filter list is built after the properties.
		initPropertiesList();
		initPropertiesFilterList();
	}

	@Override
	protected void initPropertiesList() {
		// Either column may be null when it exists on one side only; that side then gives "" for
		// every property.
		Column s = sourceColumn;
		Column t = targetColumn;
		initNameProperty();
		initCommentsAndNotes();
		addProperty(DATA_TYPE, dataType(s, sourceColumnProxy), dataType(t, targetColumnProxy));
		// Mandatory is the opposite of nulls allowed, written as "true" or "false".
		addProperty(MANDATORY, s != null ? String.valueOf(!s.getNullsAllowed()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(!t.getNullsAllowed()) : ""); //$NON-NLS-1$
		addProperty(NNC_NAME, s != null ? s.getNotNullConstraintName() : "", t != null ? t.getNotNullConstraintName() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(DEFAULT_VALUE, s != null ? s.getDefaultValue() : "", t != null ? t.getDefaultValue() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(AUTO_INCREMENT, s != null ? String.valueOf(s.isAutoIncrementColumn()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(t.isAutoIncrementColumn()) : ""); //$NON-NLS-1$
		addProperty(IDENTITY_COLUMN, s != null ? String.valueOf(s.isIdentityColumn()) : "", //$NON-NLS-1$
				t != null ? String.valueOf(t.isIdentityColumn()) : ""); //$NON-NLS-1$
		addProperty(SEQUENCE_NAME, s != null ? s.getAutoIncrementSequenceName() : "", //$NON-NLS-1$
				t != null ? t.getAutoIncrementSequenceName() : ""); //$NON-NLS-1$
		addProperty(TRIGGER_NAME, s != null ? s.getAutoIncrementTriggerName() : "", //$NON-NLS-1$
				t != null ? t.getAutoIncrementTriggerName() : ""); //$NON-NLS-1$
		addProperty(CHECK_CONSTRAINT_NAME, s != null ? s.getConstraintName() : "", t != null ? t.getConstraintName() : ""); //$NON-NLS-1$ //$NON-NLS-2$
		addProperty(CHECK_CONSTRAINT, s != null ? s.getConstraintsText() : "", t != null ? t.getConstraintsText() : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The column's data type as the DDL of its storage design's database writes it. */
	private static String dataType(Column column, ColumnProxy proxy) {
		if (column == null) {
			return ""; //$NON-NLS-1$
		}
		String rdbms = ""; //$NON-NLS-1$
		// The database type comes from the proxy's storage design first, then from the column's
		// selected type. With neither, "" is passed to getDatatypeString.
		if (proxy != null && proxy.getStorageDesign() != null && proxy.getStorageDesign().getRDBMSType() != null) {
			rdbms = proxy.getStorageDesign().getRDBMSType().getName();
		} else if (column.getSelectedRDBMSType() != null) {
			rdbms = column.getSelectedRDBMSType().getName();
		}
		return column.getDatatypeString(rdbms);
	}

	public Column getTargetColumn() {
		return targetColumn;
	}

	public ColumnProxy getTargetColumnProxy() {
		return targetColumnProxy;
	}
}
