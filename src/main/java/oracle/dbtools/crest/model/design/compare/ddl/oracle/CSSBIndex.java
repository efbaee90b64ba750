/*
 * Writes the CREATE [UNIQUE|BITMAP] INDEX statement for a plain index and provides the partition
 * clause writers used for key indexes. doAppend reads three one-shot overrides that callers set
 * beforehand and clears them when it finishes, so each must be set again before every call that
 * needs it. appendGlobalPartitions collects the global partitions of a key's list and hands them
 * to appendPartitions, which sorts them by position and writes the parenthesised list.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * Writes the CREATE INDEX of a plain index of a compared table. The compare builders may set
 * the column list (the columns as they will be named after the change), the function
 * expression and the table name to use instead of the index's own.
 */
public class CSSBIndex extends AbstractCSSBOraclev9i {

	/**
	 * Only read and written through its accessors; doAppend does not consult it.
	 */
	private boolean renamed;
	/**
	 * Column text written as-is between the parentheses when no expression is set.
	 */
	private StringBuffer restoredColumns;
	/**
	 * Function expression; when non-empty it wins over both the restored columns and the index
	 * elements.
	 */
	private String restoredExpression;
	/**
	 * Table name written after ON in place of the name taken from the storage design.
	 */
	private String tableName;

	public boolean isRenamed() {
		return renamed;
	}

	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}

	public void setRestoredColumns(StringBuffer restoredColumns) {
		this.restoredColumns = restoredColumns;
	}

	public void setRestoredExpression(String restoredExpression) {
		this.restoredExpression = restoredExpression;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** A plain index (not a primary or unique key constraint). */
	@Override
	public boolean canHandle(Object object) {
		return object instanceof Index && !((Index) object).isPK() && !((Index) object).isUnique();
	}

	@Override
	public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		Index index = (Index) object;
		StorageDesign sd = index.getDesign().getStorageDesign(index.getSelectedRDBMSSite(), index);
		// Only an Oracle index proxy is used; any other proxy counts as absent, so the name falls
		// back to the index and no tablespace or logging clause is written.
		IndexProxyOracle proxy = sd.getProxy(index) instanceof IndexProxyOracle ? (IndexProxyOracle) sd.getProxy(index) : null;
		StringBuffer buffer = new StringBuffer();
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "CREATE");
		// A unique plain index writes UNIQUE and never BITMAP, even when the bitmap flag is also
		// set.
		if (index.isUniquePlainIndex()) {
			appendStringWithSpace(buffer, "UNIQUE");
		} else if (index.isBitmapIndex()) {
			appendStringWithSpace(buffer, "BITMAP");
		}
		appendStringWithSpace(buffer, "INDEX");
		appendStringWithSpace(buffer, sd.getFormatedLongNameDDL(proxy != null ? proxy : index));
		String advancedComment = buffer.toString();
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ON");
		String table = tableName;
		// An empty override falls back to the table proxy's name, else to the table's own name.
		if (!isNotEmpty(table) && index.getTable() != null) {
			ModelIDObject tproxy = sd.getProxy(index.getTable());
			table = sd.getFormatedLongNameDDL(tproxy != null ? tproxy : index.getTable());
		}
		appendStringWithSpace(buffer, table);
		appendStringWithSpace(buffer, '(');
		// Column source by precedence: expression, then restored columns, then the index elements
		// with their sort orders.
		if (isNotEmpty(restoredExpression)) {
			appendStringWithSpace(buffer, restoredExpression);
		} else if (restoredColumns != null && isNotEmpty(restoredColumns.toString())) {
			// Appended with append, not appendStringWithSpace, so the text must already carry its
			// own spacing.
			buffer.append(restoredColumns);
		} else {
			boolean first = true;
			for (ContainedObject co : index.getElements()) {
				if (!first) {
					buffer.append(',');
				}
				first = false;
				appendStringWithSpace(buffer, sd.getFormatedName(co));
				// ASC is left out as the default: columns A (ASC) and B (DESC) come out as A, B
				// DESC, and a blank sort gives the name alone.
				String sort = index.getColumnSortOrder(co).trim();
				if (isNotEmpty(sort) && !"ASC".equalsIgnoreCase(sort)) {
					appendStringWithSpace(buffer, sort);
				}
			}
		}
		appendStringWithSpace(buffer, ')');
		if (proxy != null) {
			// Tablespace and logging clauses need both the proxy's value and the matching design
			// setting.
			if (proxy.getTableSpace() != null && sd.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, sd.getFormatedName(proxy.getTableSpace()));
			}
			if (isNotEmpty(proxy.getLogging()) && sd.getDesign().getSettings().isIncludeLoggingInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				// Only "NO" in any case gives NOLOGGING; any other non-empty value, such as "YES",
				// gives LOGGING.
				appendStringWithSpace(buffer, "NO".equalsIgnoreCase(proxy.getLogging()) ? "NOLOGGING" : "LOGGING");
			}
		}
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		getStatus().incrementCreateIndex();
		// Overrides are cleared so the next index written does not inherit them.
		restoredColumns = null;
		restoredExpression = null;
		tableName = null;
	}

	/** The global partition list of a key's index, null for a plain index. */
	protected static PartitionListOracle getGlobalPartitionList(IndexProxyOracle indexProxy) {
		// A primary key proxy reads its index global list, a unique key its using-index global
		// list; any other proxy has none.
		if (indexProxy instanceof PKProxyOracle) {
			return ((PKProxyOracle) indexProxy).getIndexGlobalPL();
		} else if (indexProxy instanceof UniqueOracle) {
			return ((UniqueOracle) indexProxy).getUsingIndexGlobalPL();
		}
		return null;
	}

	/**
	 * Writes the range partitions of the index's global partition list:
	 * ( PARTITION p VALUES LESS THAN ( ... ) TABLESPACE ts, ... ).
	 */
	public void appendGlobalPartitions(StringBuffer buffer, IndexProxyOracle indexProxy, boolean prettyPrint) {
		PartitionListOracle list = getGlobalPartitionList(indexProxy);
		StorageDesignOracle sd = (StorageDesignOracle) indexProxy.getStorageDesign();
		// Nothing is written when the proxy has no global list or the design is not a 9i design.
		if (list == null || !(sd instanceof StorageDesignOraclev9i)) {
			return;
		}
		List<PartitionOracle> partitions = new ArrayList<PartitionOracle>();
		for (Object o : ((StorageDesignOraclev9i) sd).getIndexGlobalPartitionSet()) {
			// Partitions belong to the list only when they point to that very list object.
			if (o instanceof IndexGlobalPartitionOraclev9i && ((IndexGlobalPartitionOraclev9i) o).getIndexGlobalPartList() == list) {
				partitions.add((PartitionOracle) o);
			}
		}
		// range is true here, so each partition may carry VALUES LESS THAN.
		appendPartitions(buffer, partitions, sd, true, prettyPrint);
	}

	/** Writes ( PARTITION name [VALUES LESS THAN ( values )] [TABLESPACE ts], ... ) in position order. */
	protected void appendPartitions(StringBuffer buffer, List<PartitionOracle> partitions, StorageDesign sd, boolean range,
			boolean prettyPrint) {
		// An empty list writes nothing, not even the parentheses.
		if (partitions.isEmpty()) {
			return;
		}
		// Sorts the caller's list in place: positions 3, 1, 2 are written in the order 1, 2, 3.
		partitions.sort(Comparator.comparingInt(PartitionOracle::getPosition));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, '(');
		boolean first = true;
		for (PartitionOracle p : partitions) {
			// A comma goes before every partition but the first.
			if (!first) {
				buffer.append(',');
			}
			first = false;
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, sd.getFormatedName(p));
			// Bounds are written only for range lists and global partitions with a value list;
			// hash and local partitions get name and tablespace only.
			if (range && p instanceof IndexGlobalPartitionOraclev9i && isNotEmpty(((IndexGlobalPartitionOraclev9i) p).getValueList())) {
				appendStringWithSpace(buffer, "VALUES LESS THAN (");
				appendStringWithSpace(buffer, ((IndexGlobalPartitionOraclev9i) p).getValueList());
				appendStringWithSpace(buffer, ')');
			}
			if (p.getTableSpace() != null && sd.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, sd.getFormatedName(p.getTableSpace()));
			}
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
	}
}
