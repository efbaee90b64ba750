package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.Map;

import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * Writes the ALTER TABLE statements for a changed column of an Oracle 10g (and later) table.
 */
public class CSSBAlterColumnOraclev10g extends oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBAlterColumn {

	/**
	 * The columns of an object table come from its structured type: their name and data type
	 * change only with the type. False when nothing else of the column changed.
	 */
	public static boolean isNotSkipColumnFromObjectTable(TableProxy tableProxy, Map propMap) {
		Object table = tableProxy.getObject();
		// A column whose table is not a Table, or is a Table not based on a structured type, is
		// never skipped.
		if (!(table instanceof Table) || ((Table) table).getBasedOnStructuredType() == null) {
			return true;
		}
		for (Object key : propMap.keySet()) {
			if (!PropertiesComparator.NAME.equals(key) && !PropertiesComparator.DATA_TYPE.equals(key)) {
				return true;
			}
		}
		return false;
	}
}
