package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.DDLGenerator;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterColumnOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterIndexOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBFKIndexOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBTableViewOraclev10g;

/**
 * Writes the DDL that makes the target model of a compare like the source one, for Oracle 10g
 * and later: the compare builders' chain gets each changed node of the compare tree. A table that
 * is created or re-created is written whole; of another table, its changed columns and indexes
 * follow its own changes.
 */
public class CompareDDLGenerator extends DDLGenerator {

	/** The foreign keys that a dropped key took with it, to be added again; shared by the builders. */
	private Map fkMap;

	@Override
	protected void initChainOfResponsibility() {
		// A new map is made each time the chain is built. The rename, index and foreign key
		// builders get this same instance, so a key recorded by one of them is seen by the others.
		fkMap = new HashMap();
		// Builders are appended in this order, and each node is offered to them in the same order.
		append(new CSSBCreateTableOraclev10g());
		append(new CSSBRenameTableOraclev10g(fkMap));
		append(new CSSBAlterTableOraclev10g());
		append(new CSSBAlterColumnOraclev10g());
		append(new CSSBAlterIndexOraclev10g(fkMap));
		append(new CSSBFKIndexOraclev10g(fkMap));
		append(new CSSBTableViewOraclev10g());
	}

	/**
	 * @param root the left (source) root of {@link oracle.dbtools.crest.model.design.compare.CompareModelToModel#compare()}
	 * @return the DDL of the selected changes
	 */
	public String generate(CompareObjectSelection root) {
		// A root with no children gives an empty string.
		StringBuffer buffer = new StringBuffer();
		for (Object child : root.getChilds()) {
			appendTable(buffer, (CompareObjectSelection) child);
		}
		return buffer.toString();
	}

	private void appendTable(StringBuffer buffer, CompareObjectSelection table) {
		// An unchanged table is still visited when one of its children changed, so those child
		// changes are written.
		if (table.getStatus() == CompareObjectSelection.UNCHANGED && !table.hasChildsWithChangeStatus()) {
			return;
		}
		// A node with no object writes nothing itself, and the return below also skips its
		// children.
		if (table.getObject() != null) {
			appendDDLFor(buffer, table);
		}
		// A table that can be created or renamed was handled whole by the call above, so its
		// children are not visited again.
		if (table.getObject() == null || table.canBeCreate() || table.canBeRename()) {
			return;
		}
		// columns, indexes, primary and unique keys
		for (int folder = 0; folder < 3; folder++) {
			for (Object o : table.getChildObjects(folder)) {
				CompareObjectSelection node = (CompareObjectSelection) o;
				// Children must themselves be selected. The table node's own selection is not
				// checked here.
				if (node.getStatus() != CompareObjectSelection.UNCHANGED && node.isSelected() && node.getObject() != null) {
					appendDDLFor(buffer, node);
				}
			}
		}
	}
}
