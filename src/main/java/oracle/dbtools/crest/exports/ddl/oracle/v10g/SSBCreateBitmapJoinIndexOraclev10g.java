/*
 * Generates the CREATE BITMAP INDEX statement for a bitmap join index. The statement has a header
 * naming the index, an ON clause with the indexed columns of the joined tables, a FROM list, a
 * WHERE join condition, an optional LOCAL partition clause and the index's physical attributes.
 * doAppend sets the shared storageDesign field and then calls the clause builders in statement
 * order, each appending to one private buffer. Every helper reads that field for name formatting
 * and export settings, so none may run before it is set. Columns, tables and joins each come
 * either from ColumnHolder lists or, when those lists are empty, from flat ID sets resolved
 * through the storage design's proxy sets.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LocalIndexProperties;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.BitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListStorageTemplatePartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableSpaceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.ListPartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

/**
 * The only field declared here is storageDesign, which is reassigned at the start of each doAppend
 * call and read by every private helper below.
 */
public class SSBCreateBitmapJoinIndexOraclev10g extends AbstractSSBOracle {

	/**
	 * Storage design of the index currently being written. It is taken from the index in doAppend
	 * and used for formatted names, tablespace name lookups, local index properties and export
	 * settings.
	 */
	private StorageDesignOraclev10g storageDesign;

	/**
	 * Builds the statement in a fresh local buffer; only the index comment is written straight
	 * into oldbuffer. The object must be a BitmapJoinIndexOraclev10g or the cast throws
	 * ClassCastException, which canHandle screens for.
	 */
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {		
		StringBuffer buffer = new StringBuffer();
		
		BitmapJoinIndexOraclev10g index = (BitmapJoinIndexOraclev10g) object;		
		String advancedComment =  "";
		// The prompt goes into the local buffer ahead of the header, so the advancedComment
		// snapshot taken later holds the prompt plus the header text.
		appendPrompt(buffer,index,"BITMAP INDEX");
		
		// Must come before appendCreateBitmapJoinIndex and every later builder, since they all
		// dereference storageDesign. The cast fails if the index's design is not a
		// StorageDesignOraclev10g.
		storageDesign = (StorageDesignOraclev10g) index.getStorageDesign();
		// The comment is written to oldbuffer rather than the local buffer, so it comes before
		// anything appendToBuffer later adds from the local buffer.
		appendComment(oldbuffer,index);
		appendCreateBitmapJoinIndex(buffer, index);
		// Snapshot of the buffer after only the prompt and the CREATE BITMAP INDEX name, taken
		// before the column list is added. Both appendToBuffer calls receive this same text.
		advancedComment = buffer.toString();
		appendIndexColumns(buffer, index, prettyPrint);
		appendFrom(buffer, index, prettyPrint);
		appendWhere(buffer, index, prettyPrint);
		// appendToBuffer is called here after the WHERE clause and attributes. It is called again
		// after the newline and line finisher are added, each time with the same local buffer and
		// header snapshot.
		appendToBuffer(oldbuffer,  buffer,advancedComment);
		appendNewLine(buffer, prettyPrint,0);
		appendLineFinisher(buffer,prettyPrint);
		appendToBuffer(oldbuffer,  buffer,advancedComment);
		// The created-index counter is bumped once per generated statement, after the text has
		// been handed to appendToBuffer.
		incrementCreateIndex();
	}

	/**
	 * Writes CREATE, BITMAP, INDEX and the index's long DDL name, each through
	 * appendStringWithSpace so the words come out separated.
	 */
	private void appendCreateBitmapJoinIndex(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index) {
		appendCreate(buffer);
		appendStringWithSpace(buffer, "BITMAP");
		appendStringWithSpace(buffer, "INDEX");
		appendStringWithSpace(buffer, storageDesign
				.getFormatedLongNameDDL(index));
	}

	/**
	 * Writes ON with the base table, then a parenthesised list of indexed columns with their sort
	 * order. The ColumnHolder list wins when it is non-empty; otherwise the flat index column set
	 * is read.
	 */
	private void appendIndexColumns(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ON");
		appendStringWithSpace(buffer, storageDesign
				.getFormatedLongNameDDL(index.getTable()));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, '(');
		appendNewLine(buffer, prettyPrint, 1);

		if (index.getIndexColumnHolders().size() > 0) {
			boolean first = true;
			for (BitmapJoinIndexOracle.ColumnHolder ch : index.getIndexColumnHolders()) {
				if (first) {
					first = false;
				} else {
					appendComma(buffer);
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendString(buffer, ' ');
				// Holder entries are written as owner.table.column, each part formatted
				// separately, followed by the holder's own sort text.
				appendStringWithSpace(buffer, storageDesign.getFormatedName(ch.owner)+"."+storageDesign.getFormatedName(ch.table)+"."+storageDesign.getFormatedName(ch.column));
				appendStringWithSpace(buffer, ch.sort);
			}
		} else {
			// column IDs alternate with their sort order
			Object[] cols = index.getIndexColumnSet().toArray();
			// Worked example for [c1, DESC, c2]: the first pass reads c1, advances i to 1 and
			// takes DESC. The loop step moves i to 2, c2 is read and i becomes 3. Since 3 is not
			// below the length 3, the sort order stays at the ASC default.
			for (int i = 0; i < cols.length; i++) {
				if (i > 0) {
					appendComma(buffer);
					appendNewLine(buffer, prettyPrint, 1);
				}
				
				// The post-increment consumes the ID slot so that i now points at the sort order
				// entry. Together with the loop's own i++, each pass advances by two.
				String colID = (String) cols[i++];
				ColumnProxyOracle column = (ColumnProxyOracle) index
						.getStorageDesign().getColumnProxySet().getProxy(colID);
				// An ID whose column proxy or table proxy does not resolve in the storage design
				// writes no column text.
				if (column != null) {
					TableProxyOracle tableProxy = column.getTableProxy();
					if (tableProxy != null) {
						String sortOrder = "ASC";
						if (i < cols.length) {
							sortOrder = (String) cols[i];
						}
						appendString(buffer, ' ');
						// Fallback entries use the table's long DDL name plus the formatted column
						// name, not the owner.table.column form used for holder entries.
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy)+"."+storageDesign.getFormatedName(column));
						appendStringWithSpace(buffer, sortOrder);
					}
				}
			}
		}
		// The closing parenthesis is written even when neither source yields any column.
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
	}

	/**
	 * Writes FROM followed by the comma-separated tables taking part in the join.
	 */
	private void appendFrom(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "FROM");
		// When used-table holders exist they replace the base and dimension lists entirely.
		List<BitmapJoinIndexOracle.ColumnHolder> list = index.getUsedTables();
		// Holder entries are written as owner.table from the holder fields. When holders exist,
		// the index's base table proxy is not consulted.
		if (list.size() > 0) {
			boolean first = true;
			for (BitmapJoinIndexOracle.ColumnHolder ch : list) {
				if (first) {
					first = false;
				} else {
					appendComma(buffer);
				}
				appendStringWithSpace(buffer, storageDesign.getFormatedName(ch.owner)+"."+storageDesign.getFormatedName(ch.table));
			}
		} else {
			// The fallback lists the base table first, then each dimension table ID resolved
			// through the table proxy set. A comma is written only before a resolved table, so
			// unresolved IDs leave no gap in the list.
			appendStringWithSpace(buffer, storageDesign
					.getFormatedLongNameDDL(index.getTable()));
			for (int i = 0; i < index.getDimensionTables().length; i++) {
				
				TableProxyOracle table = (TableProxyOracle) index
						.getStorageDesign().getTableProxySet().getProxy(
								(String) index.getDimensionTables()[i]);
				if (table != null) {
					appendComma(buffer);
					appendStringWithSpace(buffer, storageDesign
							.getFormatedLongNameDDL(table));
				}
			}
		}
	}

	/**
	 * Writes WHERE with the join predicates, putting each one after the first on a new line
	 * preceded by AND. It then adds the LOCAL partition clause when applicable and finally the
	 * index attributes. Holder entries give owner.table.column = rowner.rtable.rcolumn.
	 */
	private void appendWhere(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "WHERE");
		List<BitmapJoinIndexOracle.ColumnHolder> list = index.getJoinColumnHolders();
		if (list.size() > 0) {
			boolean first = true;
			for (BitmapJoinIndexOracle.ColumnHolder ch : list) {
				if (first) {
					first = false;
				} else {					
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "AND");
				}
				appendStringWithSpace(buffer, storageDesign.getFormatedName(ch.owner)+"."+storageDesign.getFormatedName(ch.table)+"."+storageDesign.getFormatedName(ch.column));
				appendStringWithSpace(buffer, "=");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(ch.rowner)+"."+storageDesign.getFormatedName(ch.rtable)+"."+storageDesign.getFormatedName(ch.rcolumn));				
			}
		} else {
			// dimension and base column IDs come in pairs
			Object[] cols = index.getJoinColumnSet().toArray();
			// Each pass consumes two entries, the dimension column and then the base column. With
			// four entries the pairs are (0,1) and (2,3). With five entries, i reaches 4, the test
			// 4 < 4 fails, and the unpaired last entry is ignored.
			for (int i = 0; i < (cols.length - 1); i++) {
				if (i > 0) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "AND");
				}
				String dimensionCol = (String) cols[i++];
				String baseCol = (String) cols[i];
				ColumnProxyOracle dimColumn = (ColumnProxyOracle) index
						.getStorageDesign().getColumnProxySet().getProxy(
								dimensionCol);
				ColumnProxyOracle baseColumn = (ColumnProxyOracle) index
						.getStorageDesign().getColumnProxySet().getProxy(
								baseCol);
				// A pair is written only when both column proxies and both of their table proxies
				// resolve; otherwise the pair yields no predicate text.
				if (dimColumn != null && baseColumn != null) {
					TableProxyOracle dimTable = dimColumn.getTableProxy();
					TableProxyOracle baseTable = baseColumn.getTableProxy();
					if (dimTable != null && baseTable != null) {
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(
								dimTable)+"."+storageDesign.getFormatedName(dimColumn));
						appendStringWithSpace(buffer, "=");
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(
								baseTable)+"."+storageDesign.getFormatedName(baseColumn));
					}
				}
			}
		}

		// LOCAL needs both the index's local partitioning flag and the base table's partitioned
		// flag to equal YES, ignoring case. The table flag must be non-null here, because
		// equalsIgnoreCase is called on it directly.
		if ("YES".equalsIgnoreCase(index.getLocalPartitioning())
				&& index.getTable().getPartitioned().equalsIgnoreCase("YES")) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOCAL");
			appendPartitionList(buffer, index, index.getTable(), prettyPrint);
		}
		// The attributes are appended whether or not the LOCAL clause was written.
		appendIndexAttributes(buffer, index, prettyPrint);
	}

	/**
	 * Writes the partition details of the LOCAL clause from the base table's partition list.
	 * Nothing is written when the table has no partition list.
	 */
	private void appendPartitionList(StringBuffer buffer,
			BitmapJoinIndexOraclev10g indexProxy, TableProxyOracle tableProxy, boolean prettyPrint) {
		PartitionListOraclev10g partitionList = (PartitionListOraclev10g) tableProxy
				.getPartitionList();
		if (partitionList != null) {
			String partitionType = partitionList.getPartitionType();
			String subpartitionType = partitionList.getSubpartitionType();
			// For hash-by-quantity tables, or tables with hash subpartitions, the index-level hash
			// subpartition tablespace IDs become a STORE IN list; an empty ID string skips it. For
			// the composite types below, a partition list can follow this clause.
			if ("HASH BY QUANTITY"
					.equalsIgnoreCase(partitionType)
					|| "HASH".equalsIgnoreCase(subpartitionType)) {
				String subPartitionTableSpaceIDs = indexProxy
						.getHashSubPartitionsTableSpaces();
				if (!"".equals(subPartitionTableSpaceIDs)) {					
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign
							.getFormatedTablespaceNamesFromIDs(subPartitionTableSpaceIDs));
					appendStringWithSpace(buffer, ')');
				}
			}
			// Picks the partition writer by the table's partition type. Any other type, HASH BY
			// QUANTITY included, gets no per-partition list here.
			if ("RANGE".equalsIgnoreCase(partitionType)
					|| "COMPOSITE BY HASH".equalsIgnoreCase(partitionType)
					|| "COMPOSITE BY LIST".equalsIgnoreCase(partitionType)) {
				
				// Composite means the table has any subpartition type at all. subpartitionType
				// must be non-null, since equals is called on it.
				boolean composite = !subpartitionType.equals("");
				appendPartitions(buffer, indexProxy, partitionList,
						composite, prettyPrint);
			} else if ("HASH BY LIST OF PARTITIONS"
					.equalsIgnoreCase(partitionType)) {
				appendHashPartitions(buffer, partitionList, indexProxy, prettyPrint);
			} else if ("LIST".equalsIgnoreCase(partitionType)) {
				appendListPartitions(buffer, partitionList, indexProxy, prettyPrint);
			}
		}
	}

	/**
	 * Writes PCTFREE, INITRANS, MAXTRANS and a STORAGE clause for a segment. Nothing is written
	 * unless the segment exists, is marked for generation and the design settings include storage
	 * in DDL. Beyond that gate, each attribute is controlled by its own setting.
	 */
	private void appendSegment(StringBuffer buffer, SegmentOracle segment, boolean prettyPrint) {
		if (segment != null && segment.isMarkedGenerate() && storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
			
			if (storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "PCTFREE");
				appendStringWithSpace(buffer, segment.getPCTFree());
			}
			
			if (storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
				// INITRANS example: a value of 4 writes INITRANS 4. A value of 2 or less writes
				// INITRANS 2 only when default settings are requested, and nothing otherwise.
				if (segment.getInitrans() > 2) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "INITRANS");
					appendStringWithSpace(buffer, segment.getInitrans());
				} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendNewLine(buffer, prettyPrint, 2);				
					appendStringWithSpace(buffer, "INITRANS");
					appendStringWithSpace(buffer, "2");
				}
				// MAXTRANS is skipped entirely for a v11g storage design. Otherwise values above 2
				// are written as they are, and lower ones become MAXTRANS 255 only when default
				// settings are on.
				if (!(this.storageDesign instanceof StorageDesignOraclev11g)) {
					if (segment.getMaxTrans() > 2) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, segment.getMaxTrans());
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {					
						appendNewLine(buffer, prettyPrint, 2);				
						appendStringWithSpace(buffer, "MAXTRANS");					
						appendStringWithSpace(buffer, "255");
					}
				}
			}
			
			// The STORAGE clause is opened before knowing whether any property follows. props
			// records whether one was written, so the clause can be closed or removed afterwards.
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "STORAGE");
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			
			boolean props = false;
			// INITIAL and NEXT need both a positive size and their setting. The properties after
			// them are written whenever their setting is on, whatever the value.
			if (segment.getSCInitialExtent() > 0
					&& storageDesign.getDesign().getSettings()
							.isIncludeInitialExtentInDDL()) {
				appendStringWithSpace(buffer, "INITIAL");
				appendStringWithSpace(buffer, segment.getSCInitialExtent());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (segment.getSCNextExtent() > 0
					&& storageDesign.getDesign().getSettings()
							.isIncludeNextExtentInDDL()) {
				appendStringWithSpace(buffer, "NEXT");
				appendStringWithSpace(buffer, segment.getSCNextExtent());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludePctIncreaseInDDL()) {
				appendStringWithSpace(buffer, "PCTINCREASE");
				appendStringWithSpace(buffer, segment.getSCPctIncrease());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludeMinExtentsInDDL()) {
				appendStringWithSpace(buffer, "MINEXTENTS");
				appendStringWithSpace(buffer, segment.getSCMinExtents());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludeMaxExtentsInDDL()) {
				appendStringWithSpace(buffer, "MAXEXTENTS");
				appendStringWithSpace(buffer, segment.getSCMaxExtents());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludeFreeListsInDDL()) {
				appendStringWithSpace(buffer, "FREELISTS");
				appendStringWithSpace(buffer, segment.getSCFreeLists());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludeFreeListGroupsInDDL()) {
				appendStringWithSpace(buffer, "FREELIST");
				appendStringWithSpace(buffer, "GROUPS");
				appendStringWithSpace(buffer, segment.getSCFreelistGroups());
				appendNewLine(buffer, prettyPrint, 2);
				props = true;
			}
			if (storageDesign.getDesign().getSettings()
					.isIncludeBufferPoolInDDL()) {
				appendStringWithSpace(buffer, "BUFFER_POOL");
				appendStringWithSpace(buffer, segment.getSCBufferPool());
				props = true;
			}
			// Removal cuts from the last STORAGE ( occurrence to the end of the buffer, so the
			// search text must match what the STORAGE and parenthesis appends produce. PCTFREE,
			// INITRANS and MAXTRANS written earlier stay in place.
			if (props) {
				appendStringWithSpace(buffer, ')');
			} else {
				// removed storage if no attributes were appended
				buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("),
						buffer.length(), "");
			}
		}
	}

	/**
	 * Writes the tablespace, segment storage, logging, ONLINE, COMPUTE STATISTICS, compression and
	 * parallel clauses, in that order.
	 */
	private void appendIndexAttributes(StringBuffer buffer,
			BitmapJoinIndexOraclev10g indexProxy, boolean prettyPrint) {
		String tablespace = indexProxy.getTablespace();
		if (tablespace != null && !tablespace.equals("")
				&& storageDesign.getDesign().getSettings()
						.isIncludeTablespaceInDDL()) {
			// A DEFAULT tablespace is written only for locally partitioned indexes and omitted for
			// others. Any other name is formatted and written.
			if ("DEFAULT".equalsIgnoreCase(tablespace)) {
				if ("YES".equalsIgnoreCase(indexProxy.getLocalPartitioning())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, "DEFAULT");
				}
			} else {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tablespace));
			}
		}
		appendSegment(buffer, indexProxy.getSegment(), prettyPrint);
		if (storageDesign.getDesign().getSettings()
				.isIncludeLoggingInDDL()) {
			// Logging values other than YES or NO, null included, write nothing.
			if ("YES".equalsIgnoreCase(indexProxy.getLogging())) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "LOGGING");
			} else if ("NO".equalsIgnoreCase(indexProxy.getLogging())) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "NOLOGGING");
			}
		}
		
		if ("YES".equalsIgnoreCase(indexProxy.getOnline())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ONLINE");
		}
		if ("YES".equalsIgnoreCase(indexProxy.getComputeStatistics())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "COMPUTE STATISTICS");
		}

		// Compression is always stated: a positive prefix length such as 2 gives COMPRESS 2, and
		// zero or a negative value gives NOCOMPRESS.
		appendNewLine(buffer, prettyPrint, 1);
		if (indexProxy.getCompress() > 0) {
			appendStringWithSpace(buffer, "COMPRESS");
			appendStringWithSpace(buffer, indexProxy.getCompress());
		} else {
			appendStringWithSpace(buffer, "NOCOMPRESS");
		}
		appendNewLine(buffer, prettyPrint, 1);
		// PARALLEL carries the degree when the degree is not empty. Any parallel value other than
		// YES, null included, yields NOPARALLEL.
		if ("YES".equalsIgnoreCase(indexProxy.getParallel())) {
			appendStringWithSpace(buffer, "PARALLEL");
			if (!"".equalsIgnoreCase(indexProxy.getDegree())) {
				appendStringWithSpace(buffer, indexProxy.getDegree());
			}
		} else {
			appendStringWithSpace(buffer, "NOPARALLEL");
		}
	}

	/**
	 * Writes one PARTITION entry per base table partition for list-partitioned tables, each
	 * followed by its segment, tablespace, logging and any subpartitions. Every partition must be
	 * a ListPartitionOraclev10g or the cast throws.
	 */
	private void appendListPartitions(StringBuffer buffer,
			PartitionListOraclev10g partitionList, BitmapJoinIndexOraclev10g index, boolean prettyPrint) {
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		boolean first = true;
		while (it.hasNext()) {
			ListPartitionOraclev10g partition = (ListPartitionOraclev10g)it.next();
			// The opening parenthesis is written lazily on the first partition, so an empty
			// partition collection writes neither parenthesis.
			if (first) {
				// A raw newline plus four spaces is appended here whatever the prettyPrint flag
				// is.
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, '(');
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			appendNewLine(buffer, prettyPrint, 1);			
			appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			// Local index properties may rename the partition: a non-empty name that differs from
			// the table partition's replaces both the raw and the formatted name.
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !pName.equals(lipPName)) {
					pName = lipPName;
					formattedPName = storageDesign.getFormatedName(lipPName);
				}
			}
			// Names starting with SYS_, in any case, are omitted unless the settings include
			// system names. The PARTITION keyword itself is still written.
			if (!pName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer,formattedPName );
			}
			if (lip!=null) {
				TableSpaceOraclev10g ts = (TableSpaceOraclev10g)lip.getTableSpace();
				String logging = lip.getLogging();
				SegmentOraclev10g indexSegment = (SegmentOraclev10g)lip.getSegment();
				// Segment storage is written before the TABLESPACE and LOGGING clauses of the
				// partition.
				if (indexSegment != null) {
					appendSegment(buffer, indexSegment, prettyPrint);
				}
				// The tablespace comes from the local properties first; when that is null, the
				// local segment's tablespace is used instead.
				if (this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					if (ts!=null) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");				
						appendStringWithSpace(buffer,storageDesign.getFormatedName(ts));
					} else if (indexSegment!=null && indexSegment.getTableSpace() != null) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer,
								storageDesign.getFormatedName(indexSegment.getTableSpace()));
					}
				}
				if (this.storageDesign.getDesign().getSettings()
						.isIncludeLoggingInDDL()) {
					if ("YES".equalsIgnoreCase(logging)) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(logging)) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			// Subpartitions are written for each partition whenever the table has any subpartition
			// type. Without local properties, the hash tablespace IDs passed down are empty.
			if (!partitionList.getSubpartitionType().equals("")) {
				String tablespaceIDs = "";
				if (lip!=null) {
					tablespaceIDs = lip.getHashSubPartitionsTableSpaces();
				}
				appendIndexSubPartitions(buffer, index, partitionList, partition,
						tablespaceIDs, prettyPrint);
			}
		}
		if (!first) {
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * For hash-partitioned tables only the partition name and the tablespace override are written,
	 * with no segment, logging or subpartitions. Each element must be a HashPartitionOraclev10g.
	 */
	private void appendHashPartitions(StringBuffer buffer,
			PartitionListOraclev10g partitionList, BitmapJoinIndexOraclev10g index, boolean prettyPrint) {
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		boolean first = true;
		while (it.hasNext()) {
			HashPartitionOraclev10g partition = (HashPartitionOraclev10g)it.next();
			if (first) {
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, '(');
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			appendNewLine(buffer, prettyPrint, 1);			
			appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !pName.equals(lipPName)) {
					pName = lipPName;
					formattedPName = storageDesign.getFormatedName(lipPName);
				}
			}
			if (!pName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip!=null) {
				TableSpaceOraclev10g ts = (TableSpaceOraclev10g)lip.getTableSpace();
				if (ts!=null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");				
					appendStringWithSpace(buffer,storageDesign.getFormatedName(ts));
				}
			}
		}
		if (!first) {
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes partitions for range and composite tables. Unlike the list writer, it opens the
	 * parenthesis after appendNewLine and appends commas raw, without the spacing helper.
	 */
	private void appendPartitions(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index,
			PartitionListOraclev10g partitionList, boolean composite, boolean prettyPrint) {
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		boolean first = true;
		while (it.hasNext()) {
			PartitionOraclev10g partition = (PartitionOraclev10g)it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				first = false;
			} else {
				buffer.append(',');
			}
			appendNewLine(buffer, prettyPrint, 1);			
			appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !pName.equals(lipPName)) {
					pName = lipPName;
					formattedPName = storageDesign.getFormatedName(lipPName);
				}
			}
			if (!pName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer,formattedPName);
			}
			if (lip!=null) {
				SegmentOraclev10g indexSegment = (SegmentOraclev10g)lip.getSegment();
				if (indexSegment != null) {
					appendSegment(buffer, indexSegment, prettyPrint);
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					TableSpaceOraclev10g ts = (TableSpaceOraclev10g)lip.getTableSpace();
					if (ts!=null) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");				
						appendStringWithSpace(buffer,storageDesign.getFormatedName(ts));
					} else if (indexSegment!=null && indexSegment.getTableSpace() != null) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer,
								storageDesign.getFormatedName(indexSegment.getTableSpace()));
					}
				}
				if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					String logging = lip.getLogging();
					if ("YES".equalsIgnoreCase(logging)) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(logging)) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			if (composite) {
				String tablespaceIDs = "";
				if (lip!=null) {
					tablespaceIDs = lip.getHashSubPartitionsTableSpaces();
				}
				appendIndexSubPartitions(buffer, index, partitionList, partition,
						tablespaceIDs, prettyPrint);
			}
		}
		if (!first) {
			// The list is closed with a newline, four spaces and the parenthesis, with no trailing
			// space after it.
			buffer.append(NEWLINE).append("    ").append(')');
		}
	}

	/**
	 * Looks up index-specific overrides for one partition or subpartition. When this returns null,
	 * callers keep the table partition's own name and skip the override attributes.
	 */
	private LocalIndexProperties getPropsForIndex(BitmapJoinIndexOraclev10g index,
			StorageObject partition) {
		return this.storageDesign.getLocalIndexPropertiesSet().getLocalIndexPropertiesFor(partition, index);
	}

	/**
	 * Writes the subpartitions of one partition according to the table's subpartition type. Types
	 * other than HASH, LIST and RANGE, and partition classes not matched below, write nothing.
	 */
	private void appendIndexSubPartitions(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index,
			PartitionListOraclev10g partitionList,
			AbstractStorageObjectOracle partition, String tablespaceIDs, boolean prettyPrint) {
		String subPartType = partitionList.getSubpartitionType();
		if (subPartType.equalsIgnoreCase("HASH")) {
			StorageObjectCollection subpartitions = null;
			if (partition instanceof PartitionOraclev10g) {
				subpartitions = ((PartitionOraclev10g) partition)
						.getPartitions();
			} else if (partition instanceof ListPartitionOraclev11g) {
				subpartitions = ((ListPartitionOraclev11g) partition)
						.getHashSubpartitions();
			}
			// When the partition yields a hash subpartition collection but appendHashSubPartitions
			// writes none, a STORE IN list from the partition's local tablespace IDs is written
			// instead, provided the IDs are non-blank after trimming.
			if (subpartitions != null) {
				if (!this.appendHashSubPartitions(buffer, index, subpartitions,
						prettyPrint)) {
					if (!("".equalsIgnoreCase(tablespaceIDs.trim()))) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "STORE IN");
						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer,this.storageDesign
								.getFormatedTablespaceNamesFromIDs(tablespaceIDs));
						appendStringWithSpace(buffer, ')');
					}
				}
			}
		} else if (subPartType.equalsIgnoreCase("LIST")) {
			if (partition instanceof PartitionOraclev10g) {
				this.appendListSubPartitions(buffer, index,
						((PartitionOraclev10g) partition).getListPartitions());
			} else if (partition instanceof ListPartitionOraclev11g) {
				this
						.appendListSubPartitions(buffer, index,
								((ListPartitionOraclev11g) partition)
										.getListSubpartitions());
			}
		} else if (subPartType.equalsIgnoreCase("RANGE")) {
			// Range subpartitions are read only from the v11g partition classes.
			if (partition instanceof PartitionOraclev11g) {
				this.appendRangeSubPartitions(buffer, index,
						((PartitionOraclev11g) partition)
								.getRangeSubpartitions(), prettyPrint);
			} else if (partition instanceof ListPartitionOraclev11g) {
				this.appendRangeSubPartitions(buffer, index,
						((ListPartitionOraclev11g) partition)
								.getRangeSubpartitions(), prettyPrint);
			}
		}
	}

	/**
	 * Writes a parenthesised SUBPARTITION list with name overrides and tablespaces. No prettyPrint
	 * flag reaches this method, so the layout uses a raw newline and four spaces, and TABLESPACE
	 * stays on the subpartition's line.
	 */
	private void appendListSubPartitions(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index,
			StorageObjectCollection subpartitions) {
		boolean first = true;
		Iterator it = subpartitions.iterator();
		while (it.hasNext()) {
			ListStorageTemplatePartitionOraclev10g listPartition = (ListStorageTemplatePartitionOraclev10g)it.next();
			if (first) {
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, '(');
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, "SUBPARTITION");
			String lpName = listPartition.getName();
			String formattedPName = storageDesign.getFormatedName(listPartition);
			LocalIndexProperties lip = getPropsForIndex(index, listPartition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !lpName.equals(lipPName)) {
					lpName = lipPName;
					formattedPName = storageDesign.getFormatedName(lipPName);
				}
			}
			if (!lpName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip!=null) {
				TableSpaceOracle ts = lip.getTableSpace();
				if (ts!=null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendStringWithSpace(buffer, "TABLESPACE");				
					appendStringWithSpace(buffer,this.storageDesign.getFormatedName(ts));
				}
			}
		}
		if (!first) {
			appendStringWithSpace(buffer, ')');
		}
	}	
	
	/**
	 * Writes a parenthesised hash SUBPARTITION list and returns true exactly when at least one
	 * subpartition was written. The caller uses this result to decide on the STORE IN fallback.
	 */
	private boolean appendHashSubPartitions(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index,
			StorageObjectCollection subpartitions, boolean prettyPrint) {
		boolean result = false;
		boolean first = true;
		Iterator it = subpartitions.iterator();
		while (it.hasNext()) {
			HashPartitionOraclev10g hashPartition = (HashPartitionOraclev10g)it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				first = false;
				result = true;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			String hpName = hashPartition.getName();
			String formattedPName = storageDesign.getFormatedName(hashPartition);
			LocalIndexProperties lip = getPropsForIndex(index, hashPartition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !hpName.equals(lipPName)) {
					hpName = lipPName;
					formattedPName = storageDesign.getFormatedName(lipPName);
				}
			}
			if (!hpName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip != null) {
				TableSpaceOraclev10g ts = (TableSpaceOraclev10g)lip.getTableSpace();
				if (ts!=null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");				
					appendStringWithSpace(buffer,this.storageDesign.getFormatedName(ts));
				}
			}
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			buffer.append(')');			
		}
		return result;
	}
	
	/**
	 * Range subpartitions use deeper indentation: level 2 for each SUBPARTITION and level 3 for
	 * its TABLESPACE.
	 */
	private void appendRangeSubPartitions(StringBuffer buffer,
			BitmapJoinIndexOraclev10g index,
			StorageObjectCollection subpartitions, boolean prettyPrint) {
		boolean first = true;
		Iterator it = subpartitions.iterator();
		while (it.hasNext()) {
			PartitionOraclev11g rangeSubpartition = (PartitionOraclev11g)it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "SUBPARTITION");
			String spName = rangeSubpartition.getName();
			String formattedSpName = storageDesign.getFormatedName(rangeSubpartition);
			LocalIndexProperties lip = getPropsForIndex(index, rangeSubpartition);
			if (lip != null) {
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName) && !spName.equals(lipPName)) {
					spName = lipPName;
					formattedSpName = storageDesign.getFormatedName(lipPName);
				}
			}
			if (!spName.toUpperCase().startsWith("SYS_")||this.storageDesign.getDesign().getSettings().isIncludeSystemNames()) {					
				appendStringWithSpace(buffer, formattedSpName);
			}
			if (lip != null) {
				TableSpaceOracle ts = lip.getTableSpace();
				if (ts!=null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer,
							this.storageDesign.getFormatedName(ts));
				}
			}
		}
		if (!first) {
			appendStringWithSpace(buffer, ')');
		}
	}	

	/**
	 * Accepts only v10g bitmap join indexes marked for generation; any other object, null
	 * included, returns false.
	 */
	@Override
	public boolean canHandle(Object object) {		
		return (((object instanceof BitmapJoinIndexOraclev10g)) && (((BitmapJoinIndexOraclev10g) object)
				.isMarkedGenerate()));
	}

	/**
	 * Public entry point that delegates to doAppend with the same arguments.
	 */
	public void doAppendBJIndex(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		doAppend(oldbuffer,object,prettyPrint);
	}


}
