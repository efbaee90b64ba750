/*
 * Walks the child nodes under a table's partitions node and writes one ALTER TABLE statement for
 * each change, counting each. A selected node to create adds the source partition with its value
 * list, a selected node to drop removes the target partition by name, and a selected modified node
 * is compared value by value. doAppend writes nothing and canHandle refuses every object, so the
 * work is reached only by calling updateListPartitions.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

/**
 * Brings the list partitions of a compared table in line: new partitions are added, dropped ones
 * dropped, and a changed partition gets the values it gains and loses.
 */
public class CSSBListPartitionOracle extends AbstractCSSBOraclev9i {

	public void updateListPartitions(StringBuffer oldbuffer, CompareObjectSelection tableSel, CompareObjectSelection partitionsNode,
			StorageDesignOracle storageDesign, boolean prettyPrint) {
		String table = getFormattedTableName(tableSel, storageDesign);
		for (Object o : partitionsNode.getChilds()) {
			CompareObjectSelection node = (CompareObjectSelection) o;
			PartitionOracle source = (PartitionOracle) node.getObject();
			// The target is null when the node has no correspondent.
			PartitionOracle target = node.getCorrespondentNode() != null ? (PartitionOracle) node.getCorrespondentNode().getObject() : null;
			// Branches are tried in order and the first match wins; unselected nodes produce
			// nothing.
			if (node.canBeCreate() && node.isSelected() && source != null) {
				alter(oldbuffer, table, "ADD PARTITION " + storageDesign.getFormatedName(source) + " VALUES ( " //$NON-NLS-1$ //$NON-NLS-2$
						+ source.getValueList() + " )", prettyPrint); //$NON-NLS-1$
			} else if (node.canBeDrop() && node.isSelected() && target != null) {
				alter(oldbuffer, table, "DROP PARTITION " + storageDesign.getFormatedName(target), prettyPrint); //$NON-NLS-1$
			} else if (node.isModified() && node.isSelected() && source != null && target != null) {
				// Value sets are subtracted both ways: source 'A','B','C' against target 'B','D'
				// gives ADD VALUES ( 'A', 'C' ) and then DROP VALUES ( 'D' ).
				List<String> sv = values(source);
				List<String> tv = values(target);
				List<String> added = new ArrayList<String>(sv);
				added.removeAll(tv);
				List<String> dropped = new ArrayList<String>(tv);
				dropped.removeAll(sv);
				// The changed partition is named as it is on the target side.
				String name = storageDesign.getFormatedName(target);
				// Values are added before others are dropped; an empty difference writes no
				// statement.
				if (!added.isEmpty()) {
					alter(oldbuffer, table, "MODIFY PARTITION " + name + " ADD VALUES ( " + String.join(", ", added) + " )", prettyPrint); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				if (!dropped.isEmpty()) {
					alter(oldbuffer, table, "MODIFY PARTITION " + name + " DROP VALUES ( " + String.join(", ", dropped) + " )", prettyPrint); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
		}
	}

	/**
	 * " 1, ,2 " gives ["1", "2"]; values are compared as exact trimmed text, so 'a' and 'A'
	 * differ.
	 */
	private static List<String> values(PartitionOracle partition) {
		List<String> list = new ArrayList<String>();
		for (String v : Arrays.asList(partition.getValueList().split(","))) { //$NON-NLS-1$
			if (!v.trim().isEmpty()) {
				list.add(v.trim());
			}
		}
		return list;
	}

	private void alter(StringBuffer oldbuffer, String table, String clause, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "ALTER TABLE " + table); //$NON-NLS-1$
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, clause);
		appendToBuffer(oldbuffer, buffer, buffer.toString());
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, ""); //$NON-NLS-1$
		getStatus().incrementAlterTable();
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
	}

	@Override
	public boolean canHandle(Object object) {
		return false;
	}
}
