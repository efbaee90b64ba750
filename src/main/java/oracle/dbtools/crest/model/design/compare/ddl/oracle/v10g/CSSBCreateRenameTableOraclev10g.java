package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;

/**
 * Re-creates a changed Oracle 10g (and later) table: the old table is renamed (or unloaded), the
 * new one created and the data restored.
 */
public class CSSBCreateRenameTableOraclev10g extends oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBCreateRenameTable {

	/**
	 * The properties that make up a column check constraint. A single one of them that is both
	 * modified and selected is enough for isApplyColumnConstraint.
	 */
	private static final String[] CONSTRAINT_PROPERTIES = { PropertiesComparator.CHECK_CONSTRAINT_NAME,
			PropertiesComparator.CHECK_CONSTRAINT, PropertiesComparator.RANGE_CONSTRAINT, PropertiesComparator.LOV_CONSTRAINT };

	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		super.doAppend(oldbuffer, object, prettyPrint);
	}

	/** Whether a check constraint of the column differs and the source's is to be applied. */
	public static boolean isApplyColumnConstraint(CompareObjectSelection obj) {
		PropertiesComparator pc = obj.getPropertiesComparator();
		if (pc == null) {
			return false;
		}
		for (String name : CONSTRAINT_PROPERTIES) {
			EngPropertyHolder ph = pc.getPropertyHolderByName(name);
			if (ph != null && ph.isModified() && ph.isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the check constraints of the column (the side the node's selection chose) inline, as
	 * a created table writes them.
	 */
	public static void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint,
			CompareObjectSelection obj) {
		// Nothing is written when either the column or its proxy is null. Otherwise the inline
		// CHECK is the one CSSBCreateTableOraclev10g writes for a new table, under the same design
		// settings.
		if (column != null && columnProxy != null) {
			CSSBCreateTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
		}
	}
}
