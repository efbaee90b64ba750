/*
 * Builds the CREATE BITMAP INDEX statement for a v9i bitmap join index and writes it into the
 * caller's buffer. doAppend sets the storageDesign field from the index and then calls the helpers
 * in a fixed order: header, ON with the column list, FROM with the fact and dimension tables,
 * WHERE with the join predicates and the optional LOCAL partition clause, then index attributes.
 * Every helper reads storageDesign for name formatting and DDL settings, so they only work after
 * doAppend has set it. The partition writers share one pattern: an opening parenthesis before the
 * first entry, commas between entries, and names overridden by any per-partition local index
 * properties.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LocalIndexProperties;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.BitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableSpaceOraclev9i;

/**
 * Statement builder for bitmap join indexes; canHandle selects which objects reach doAppend.
 */
public class SSBCreateBitmapJoinIndexOraclev9i extends AbstractSSBOracle
{

	/**
	 * Storage design of the index being written, reassigned at the start of each doAppend call and
	 * read by every helper below.
	 */
	private StorageDesignOraclev9i storageDesign;


	/**
	 * Writes one complete statement: the comment goes straight into oldbuffer, while the statement
	 * text is assembled in a local buffer and flushed into oldbuffer by appendToBuffer.
	 */
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) 
	{
		StringBuffer buffer = new StringBuffer();
		// Receives the statement header at the snapshot step below and is passed to both flushes.
		String advancedComment = "";
		BitmapJoinIndexOraclev9i index = (BitmapJoinIndexOraclev9i)object;
		storageDesign = (StorageDesignOraclev9i)index.getStorageDesign();

		// Written directly to oldbuffer, so the comment lands ahead of any statement text flushed
		// later.
		appendComment(oldbuffer, index);
		appendCreateBitmapJoinIndex(buffer, index);
		// Snapshot taken after only the CREATE BITMAP INDEX name part has been built, before
		// columns, FROM and WHERE are added.
		advancedComment = buffer.toString();
		appendIndexColumns(buffer, index, prettyPrint);
		appendFrom(buffer, index, prettyPrint);
		appendWhere(buffer, index, prettyPrint);

		// First flush of the assembled statement; the second flush below carries the newline and
		// line finisher.
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, advancedComment);

		// Counts the generated statement as one more CREATE INDEX.
		incrementCreateIndex();
	}


	/**
	 * Writes the statement header, ending with the index name as the storage design formats it for
	 * DDL.
	 */
	private void appendCreateBitmapJoinIndex(StringBuffer buffer, BitmapJoinIndexOraclev9i index)
	{
		appendCreate(buffer);
		appendStringWithSpace(buffer, "BITMAP");
		appendStringWithSpace(buffer, "INDEX");
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(index));
	}


	/**
	 * Writes "ON table ( table.column sort, ... )". The index column set flattens to alternating
	 * entries of column ID and sort order, and the loop consumes one pair per pass.
	 */
	private void appendIndexColumns(StringBuffer buffer, BitmapJoinIndexOraclev9i index, boolean prettyPrint)
	{
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ON");
		// Uses the fact table, the same table that appendFrom lists first.
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(index.getTable()));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, '(');
		appendNewLine(buffer, prettyPrint, 1);

		//
		// GET ALL THE COLUMN/SORT PAIRS FOR THE INDEX
		//
		Object[] cols = index.getIndexColumnSet().toArray();
		// The loop header adds one and the body adds another, so i steps by two. Example: [c1,
		// ASC, c2, DESC] reads c1 with ASC at i=0..1, then c2 with DESC at i=2..3.
		for (int i = 0; i < cols.length; i++)
		{
			// A comma goes before every pair after the first one. It is written before the column
			// proxy is resolved.
			if (i > 0)
			{
				appendComma(buffer);
				appendNewLine(buffer, prettyPrint, 1);
			}

			// Get the colID and Sorting pattern ....
			String colID = (String)cols[i];
			// Moves i onto the sort-order entry of the current pair.
			i++;

			// Get the columnProxy and TableProxy and append the table name and column name that forms the index..
			ColumnProxyOracle column = (ColumnProxyOracle)(index.getStorageDesign().getColumnProxySet().getProxy(colID));
			// IDs with no column proxy, or whose proxy has no table, produce no text.
			if (column != null)
			{
				TableProxyOracle tableProxy = column.getTableProxy();
				if (tableProxy != null)
				{
					// If the set has an odd length, the last column has no sort entry (i equals
					// cols.length), so it falls back to ASC.
					String sortOrder = "ASC";
					if (i < cols.length)
					{
						sortOrder = (String)cols[i];
					}

					// Append Column Name
					appendString(buffer, ' ');
					// Qualifies the column with its table's long DDL name, for example
					// SALES.CUST_ID.
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy) + "." + storageDesign.getFormatedName(column));
					// Append Sorting pattern
					appendStringWithSpace(buffer, sortOrder);
				}
			}
		}

		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
	}


	/**
	 * Writes the FROM list: the fact table first, then each dimension table, with a comma before
	 * each one. Dimension IDs that do not resolve to a table proxy are skipped without a comma.
	 */
	private void appendFrom(StringBuffer buffer, BitmapJoinIndexOraclev9i index, boolean prettyPrint)
	{
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "FROM");
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(index.getTable()));

		// dimension tables ...
		for (int i = 0; i < index.getDimensionTables().length; i++)
		{
			// The dimension tables array holds table proxy IDs, which are looked up in the
			// design's table proxy set.
			TableProxyOracle table = (TableProxyOracle)(index.getStorageDesign().getTableProxySet().getProxy((String)index.getDimensionTables()[i]));
			if (table != null)
			{
				appendComma(buffer);

				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(table));
			}
		}
	}


	/**
	 * Writes the join predicates, then the optional LOCAL partition clause, then the index
	 * attributes, which end the statement body.
	 */
	private void appendWhere(StringBuffer buffer, BitmapJoinIndexOraclev9i index, boolean prettyPrint)
	{
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "WHERE");

		// join Column pairs List
		Object[] cols = index.getJoinColumnSet().toArray();
		// The join column set alternates between a dimension column ID and a base column ID.
		// Example: [d1, b1, d2, b2] gives "d1 = b1 AND d2 = b2". The bound of length minus one
		// drops a trailing unpaired ID.
		for (int i = 0; i < (cols.length - 1); i++)
		{
			// AND is written for every pair after the first, even when an earlier pair produced no
			// predicate.
			if (i > 0)
			{
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "AND");
			}
			String dimensionCol = (String)cols[i];
			// The pre-increment consumes the partner entry, so together with the loop's i++ each
			// pass advances by two.
			String baseCol = (String)cols[++i];

			ColumnProxyOracle dimColumn = (ColumnProxyOracle)(index.getStorageDesign().getColumnProxySet().getProxy(dimensionCol));
			ColumnProxyOracle baseColumn = (ColumnProxyOracle)(index.getStorageDesign().getColumnProxySet().getProxy(baseCol));
			// A pair whose column or table proxies cannot be resolved contributes no predicate
			// text.
			if (dimColumn != null && baseColumn != null)
			{
				TableProxyOracle dimTable = dimColumn.getTableProxy();
				TableProxyOracle baseTable = baseColumn.getTableProxy();
				if (dimTable != null && baseTable != null)
				{
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(dimTable) + "." + storageDesign.getFormatedName(dimColumn));
					appendStringWithSpace(buffer, "=");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(baseTable) + "." + storageDesign.getFormatedName(baseColumn));
				}
			}
		}

		// is this a local partition index ?
		if ("YES".equalsIgnoreCase(index.getLocalPartitioning()) && index.getTable().getPartitioned().equalsIgnoreCase("YES"))
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOCAL");
			appendPartitionList(buffer, index, index.getTable(), prettyPrint);
		}


		// Index Attributes ....
		appendIndexAttributes(buffer, index, prettyPrint);
	}


	/**
	 * Chooses the partition clause shape from the fact table's partition type. Types that match
	 * none of the branches write nothing after LOCAL.
	 */
	private void appendPartitionList(StringBuffer buffer, BitmapJoinIndexOraclev9i index, TableProxyOracle tableProxy, boolean prettyPrint)
	{
		PartitionListOraclev9i partitionList = (PartitionListOraclev9i)tableProxy.getPartitionList();
		if (partitionList != null)
		{
			String partitionType = partitionList.getPartitionType();
			// For hash-based types, an index-level STORE IN list of tablespaces comes before any
			// partition list. For HASH BY QUANTITY this is the only output, because that type has
			// no branch below.
			if (("HASH BY QUANTITY".equalsIgnoreCase(partitionType)) || ("COMPOSITE BY HASH".equalsIgnoreCase(partitionType)))
			{
				String subPartitionTableSpaceIDs = index.getHashSubPartitionsTableSpaces();
				// A blank list of tablespace IDs means no STORE IN clause.
				if (!"".equals(subPartitionTableSpaceIDs.trim()))
				{
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(subPartitionTableSpaceIDs));
					appendStringWithSpace(buffer, ')');
				}
			}

			// Range partitions are written without subpartitions. Composite types pass true, so
			// each partition also gets its subpartitions.
			if ("RANGE".equalsIgnoreCase(partitionType))
			{
				appendPartitions(buffer, index, partitionList, false, prettyPrint);
			}
			else if ("COMPOSITE BY HASH".equalsIgnoreCase(partitionType) || "COMPOSITE BY LIST".equalsIgnoreCase(partitionType))
			{
				appendPartitions(buffer, index, partitionList, true, prettyPrint);
			}
			else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType))
			{
				appendHashPartitions(buffer, partitionList, index, prettyPrint);
			}
			else if ("LIST".equalsIgnoreCase(partitionType))
			{
				appendListPartitions(buffer, partitionList, index, prettyPrint);
			}
		}
	}


	/**
	 * Writes one PARTITION entry per table partition, each with optional segment, tablespace and
	 * logging taken from that partition's local index properties. Its parentheses are placed with
	 * NEWLINE plus four spaces, whatever the prettyPrint value.
	 */
	private void appendListPartitions(StringBuffer buffer, PartitionListOraclev9i partitionList, BitmapJoinIndexOraclev9i index, boolean prettyPrint)
	{
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		// Stays true until the first partition is written. It controls both the opening
		// parenthesis and whether a closing one is needed.
		boolean first = true;
		while (it.hasNext())
		{
			ListPartitionOraclev9i partition = (ListPartitionOraclev9i)it.next();
			//append '('
			if (first)
			{
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, '(');
				first = false;
			}
			else
				appendStringWithSpace(buffer, ',');

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			// Null means the index has no per-partition properties, so the table partition's own
			// name is used and no storage details are written.
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null)
			{
				String lipPName = lip.getPartitionName();
				// An empty override name keeps the table partition's name. A different non-empty
				// name replaces both the raw and the formatted name.
				if (!"".equals(lipPName))
				{
					if (!pName.equals(lipPName))
					{
						pName = lipPName;
						formattedPName = storageDesign.getFormatedName(lipPName);
					}
				}
			}

			// Append partition name - system generated names are only written if the settings include them
			if (!pName.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())
			{
				appendStringWithSpace(buffer, formattedPName);
			}

			if (lip != null)
			{
				TableSpaceOraclev9i ts = (TableSpaceOraclev9i)lip.getTableSpace();
				String logging = lip.getLogging();

				SegmentOraclev9i indexSegment = (SegmentOraclev9i)lip.getSegment();
				if (indexSegment != null)
				{
					appendSegment(buffer, indexSegment, prettyPrint);
				}

				// The partition's own tablespace wins. If it is absent, the tablespace of the
				// partition's segment is used instead.
				if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					if (ts != null)
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
					}
					else if (indexSegment != null && indexSegment.getTableSpace() != null)
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(indexSegment.getTableSpace()));
					}
				}
				// Logging values other than YES or NO write neither keyword.
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
				{
					if ("YES".equalsIgnoreCase(logging))
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "LOGGING");
					}
					else if ("NO".equalsIgnoreCase(logging))
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
		}
		//append ')'
		if (!first)
		{
			// A closing parenthesis is written only if at least one partition opened the list. An
			// empty partition collection writes nothing.
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, ')');
		}
	}


	/**
	 * Writes entries for hash partitions of the table. Each entry gets only a name and, when the
	 * settings allow, a tablespace from the local index properties. Segment and logging are not
	 * written here.
	 */
	private void appendHashPartitions(StringBuffer buffer, PartitionListOraclev9i partitionList, BitmapJoinIndexOraclev9i index, boolean prettyPrint)
	{
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		boolean first = true;
		while (it.hasNext())
        {
            HashPartitionOraclev9i partition = (HashPartitionOraclev9i)it.next();
            //append '('
            if (first)
            {
            	buffer.append(NEWLINE).append("    ");
            	appendStringWithSpace(buffer, '(');
                first = false;
            }
            else
            	appendStringWithSpace(buffer, ',');

            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null)
			{
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName))
				{
					if (!pName.equals(lipPName))
					{
						pName = lipPName;
						formattedPName = storageDesign.getFormatedName(lipPName);
					}
				}
			}

			// Append partition name - system generated names are only written if the settings include them
			if (!pName.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())
			{
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip != null)
			{
				TableSpaceOraclev9i ts = (TableSpaceOraclev9i)lip.getTableSpace();
				// The tablespace comes only from the local index properties, with no fallback to a
				// segment's tablespace.
				if (ts != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
				}
			}
        }
		//append ')'
		if (!first)
		{
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, ')');
		}
	}


	/**
	 * Writes range or composite partitions, following the same name, segment, tablespace and
	 * logging rules as the list writer. When composite is true, each partition also gets its
	 * subpartition clause.
	 */
	private void appendPartitions(StringBuffer buffer, BitmapJoinIndexOraclev9i index, PartitionListOraclev9i partitionList, boolean composite, boolean prettyPrint)
	{
		TableProxyOracle tableProxy = index.getTable();
		StorageObjectCollection partitions = tableProxy.getPartitions();
		Iterator it = partitions.iterator();
		boolean first = true;
		while (it.hasNext())
		{
			PartitionOraclev9i partition = (PartitionOraclev9i)it.next();
			//append '('
			if (first)
			{
				// This writer places its opening parenthesis with appendNewLine, so the line break
				// depends on prettyPrint, unlike the list and hash writers.
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				first = false;
			}
			else
				buffer.append(',');

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITION");
			String pName = partition.getName();
			String formattedPName = storageDesign.getFormatedName(partition);
			LocalIndexProperties lip = getPropsForIndex(index, partition);
			if (lip != null)
			{
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName))
				{
					if (!pName.equals(lipPName))
					{
						pName = lipPName;
						formattedPName = storageDesign.getFormatedName(lipPName);
					}
				}
			}

			// Append partition name - system generated names are only written if the settings include them
			if (!pName.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())
			{
				appendStringWithSpace(buffer, formattedPName);
			}

			if (lip != null)
			{
				SegmentOraclev9i indexSegment = (SegmentOraclev9i)lip.getSegment();
				if (indexSegment != null)
				{
					appendSegment(buffer, indexSegment, prettyPrint);
				}
				if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					TableSpaceOraclev9i ts = (TableSpaceOraclev9i)lip.getTableSpace();
					if (ts != null)
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
					}
					else if (indexSegment != null && indexSegment.getTableSpace() != null)
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(indexSegment.getTableSpace()));
					}
				}
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
				{
					String logging = lip.getLogging();
					if ("YES".equalsIgnoreCase(logging))
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "LOGGING");
					}
					else if ("NO".equalsIgnoreCase(logging))
					{
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}


			// A partition without local index properties passes an empty tablespace list, so for
			// hash composites no STORE IN fallback is written.
			if (composite)
			{
				String tablespaceIDs = "";
				if (lip != null)
				{
					tablespaceIDs = lip.getHashSubPartitionsTableSpaces();
				}
				appendIndexSubPartitions(buffer, index, partitionList, partition, tablespaceIDs, prettyPrint);
			}

		}

		//append ')'
		if (!first)
			buffer.append(NEWLINE).append("    ").append(')');
	}


	/**
	 * Looks up the per-partition properties stored for this index and this partition or
	 * subpartition. Callers treat null as having no overrides.
	 */
	private LocalIndexProperties getPropsForIndex(BitmapJoinIndexOraclev9i indexProxy, StorageObject partition)
	{
		return storageDesign.getLocalIndexPropertiesSet().getLocalIndexPropertiesFor(partition, indexProxy);
	}


	/**
	 * For COMPOSITE BY HASH, explicit hash subpartitions are preferred. For COMPOSITE BY LIST, the
	 * list subpartitions are read from a separate collection on the partition.
	 */
	private void appendIndexSubPartitions(StringBuffer buffer, BitmapJoinIndexOraclev9i index, PartitionListOraclev9i partitionList, PartitionOraclev9i partition, String tablespaceIDs, boolean prettyPrint)
	{
		String partType = partitionList.getPartitionType();
		if (partType.equalsIgnoreCase("COMPOSITE BY HASH"))
		{
			// STORE IN is used only when the partition has no hash subpartitions to list and a
			// non-blank tablespace ID list was supplied.
			if (!appendHashSubPartitions(buffer, index, partition.getPartitions(), prettyPrint))
			{
				if (!"".equalsIgnoreCase(tablespaceIDs.trim()))
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(tablespaceIDs));
					appendStringWithSpace(buffer, ')');
				}
			}
		}
		else if (partType.equalsIgnoreCase("COMPOSITE BY LIST"))
		{
			appendListSubPartitions(buffer, index, partition.getListPartitions());
		}
	}


	/**
	 * Writes list subpartitions in parentheses. Line breaks here are fixed NEWLINE plus four
	 * spaces, because this method takes no prettyPrint flag.
	 */
	private void appendListSubPartitions(StringBuffer buffer, BitmapJoinIndexOraclev9i index, StorageObjectCollection subpartitions)
	{
		boolean first = true;
		Iterator it = subpartitions.iterator();
		while (it.hasNext())
		{
			// List subpartitions ...
			ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i)it.next();
			//append '('
			if (first)
			{
				buffer.append(NEWLINE).append("    ");
				appendStringWithSpace(buffer, '(');
				first = false;
			}
			else
				appendStringWithSpace(buffer, ',');

			// Each SUBPARTITION entry starts on its own line, the first one included.
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, "SUBPARTITION");
			String lpName = listPartition.getName();
			String formattedPName = storageDesign.getFormatedName(listPartition);
			LocalIndexProperties lip = getPropsForIndex(index, listPartition);
			if (lip != null)
			{
				// If there are local index properties for this partition then the name may have changed
				// so use that name if there is one
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName))
				{
					if (!lpName.equals(lipPName))
					{
						lpName = lipPName;
						formattedPName = storageDesign.getFormatedName(lipPName);
					}
				}
			}

			// Append partition name - system generated names are only written if the settings include them
			if (!lpName.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())
			{
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip != null)
			{
				TableSpaceOracle ts = lip.getTableSpace();
				if (ts != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					// TABLESPACE is written on the same line as the subpartition name.
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
				}
			}
		}

		// Closes the list only if at least one subpartition was written.
		if (!first)
			appendStringWithSpace(buffer, ')');
	}


	/**
	 * Writes explicit hash subpartitions and returns true only if the collection had at least one.
	 * The caller relies on false to fall back to a STORE IN clause.
	 */
	private boolean appendHashSubPartitions(StringBuffer buffer, BitmapJoinIndexOraclev9i index, StorageObjectCollection subpartitions, boolean prettyPrint)
	{
		boolean result = false;
		boolean first = true;
		Iterator it = subpartitions.iterator();
		while (it.hasNext())
		{
			// Hash subpartitions ...
			HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i)it.next();
			//append '('
			if (first)
			{
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				first = false;
				// Set together with the opening parenthesis, so the return value means some
				// subpartition text was written.
				result = true;
			}
			else
				appendStringWithSpace(buffer, ',');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			String hpName = hashPartition.getName();
			String formattedPName = storageDesign.getFormatedName(hashPartition);
			LocalIndexProperties lip = getPropsForIndex(index, hashPartition);
			if (lip != null)
			{
				String lipPName = lip.getPartitionName();
				if (!"".equals(lipPName))
				{
					if (!hpName.equals(lipPName))
					{
						hpName = lipPName;
						formattedPName = storageDesign.getFormatedName(lipPName);
					}
				}
			}

			// Append partition name - system generated names are only written if the settings include them
			if (!hpName.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames())
			{
				appendStringWithSpace(buffer, formattedPName);
			}
			if (lip != null)
			{
				TableSpaceOraclev9i ts = (TableSpaceOraclev9i)lip.getTableSpace();
				if (ts != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
				}
			}
		}
		// The closing parenthesis follows a prettyPrint-dependent line break.
		if (!first)
		{
			appendNewLine(buffer, prettyPrint, 1);
			buffer.append(')');
		}

		return (result);
	}


	/**
	 * Writes physical attributes only when the segment exists, is marked for generation, and
	 * storage output is enabled. Each attribute also needs its own setting.
	 */
	private void appendSegment(StringBuffer buffer, SegmentOracle segment, boolean prettyPrint)
	{
		// Segment Attributes ...
		if (segment != null && segment.isMarkedGenerate() && storageDesign.getDesign().getSettings().isIncludeStorageInDDL())
		{
			//
			// PCTFREE 10
			// INITRANS 2	MAXTRANS 255
			// STORAGE  (
			// INITIAL 1917000 NEXT 1917000 MINEXTENTS 1
			// MAXEXTENTS 12223 PCTINCREASE 0 FREELISTS 1
			// FREELIST GROUPS 1 BUFFER_POOL DEFAULT
			// )
			//

			if (storageDesign.getDesign().getSettings().isIncludePctFreeInDDL())
			{
				appendNewLine(buffer, prettyPrint, 2);
				buffer.append("PCTFREE").append(' ').append(segment.getPCTFree());
			}

			if (storageDesign.getDesign().getSettings().isIncludeInitransInDDL())
			{
				// INITRANS is written with its stored value only when that value is above 2.
				// Otherwise the literal 2 is written, and only when default settings are included.
				// Example: 5 gives "INITRANS 5"; 1 gives "INITRANS 2" or nothing.
				if (segment.getInitrans() > 2)
				{
					appendNewLine(buffer, prettyPrint, 2);
					buffer.append("INITRANS").append(' ').append(segment.getInitrans());
				}
				else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
				{
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "INITRANS");
					appendStringWithSpace(buffer, "2");
				}

				// MAXTRANS follows the same rule as INITRANS, but its default literal is 255
				// rather than the stored value.
				if (segment.getMaxTrans() > 2)
				{
					appendNewLine(buffer, prettyPrint, 2);
					buffer.append("MAXTRANS").append(' ').append(segment.getMaxTrans());
				}
				else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
				{
					appendNewLine(buffer, prettyPrint, 2);
					buffer.append("MAXTRANS").append(' ').append("255");
				}
			}

			// The STORAGE keyword is written before it is known whether any storage property will
			// follow. The cleanup at the end removes it when none does.
			appendNewLine(buffer, prettyPrint, 2);
			buffer.append(" STORAGE").append(' ').append('(');
			appendNewLine(buffer, prettyPrint, 3);
			// Records whether any property went inside STORAGE ( ... ).
			boolean props = false;
			// INITIAL and NEXT are written only for positive sizes. A size of 0 omits the keyword
			// even when its setting is on.
			if (segment.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL())
			{
				buffer.append("INITIAL").append(' ').append(segment.getSCInitialExtent());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			if (segment.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL())
			{
				buffer.append("NEXT").append(' ').append(segment.getSCNextExtent());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			// PCTINCREASE, MINEXTENTS, MAXEXTENTS, FREELISTS and FREELIST GROUPS depend only on
			// their settings, so a zero value is still written.
			if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL())
			{
				buffer.append("PCTINCREASE").append(' ').append(segment.getSCPctIncrease());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL())
			{
				buffer.append("MINEXTENTS").append(' ').append(segment.getSCMinExtents());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL())
			{
				buffer.append("MAXEXTENTS").append(' ').append(segment.getSCMaxExtents());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL())
			{
				buffer.append("FREELISTS").append(' ').append(segment.getSCFreeLists());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}
			if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL())
			{
				buffer.append("FREELIST GROUPS").append(' ').append(segment.getSCFreelistGroups());
				appendNewLine(buffer, prettyPrint, 3);
				props = true;
			}

			// BUFFER_POOL has no trailing line break, so the closing parenthesis follows it
			// directly.
			if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL())
			{
				buffer.append("BUFFER_POOL").append(' ').append(segment.getSCBufferPool());
				props = true;
			}

			// With no properties, everything from the last " STORAGE (" to the end of the buffer
			// is cut away, including the line breaks added after it. StringBuffer.replace works in
			// place on the caller's buffer.
			if (props)
				buffer.append(')');
			else
				buffer = buffer.replace(buffer.lastIndexOf(" STORAGE ("), buffer.length(), "");
		}
	}


	/**
	 * Writes the trailing index clauses in order: tablespace, segment attributes, logging, ONLINE,
	 * COMPUTE STATISTICS, compression and parallelism. The last two are written on every call, as
	 * either the keyword or its NO form.
	 */
	private void appendIndexAttributes(StringBuffer buffer, BitmapJoinIndexOraclev9i indexProxy, boolean prettyPrint)
	{

		// Tablespace Name ...
		String tablespace = indexProxy.getTablespace();
		// A null or empty tablespace, or a disabled tablespace setting, writes no TABLESPACE
		// clause.
		if (tablespace != null && !tablespace.equals("") && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
		{
			// DEFAULT is written only for a locally partitioned index. Any other name is formatted
			// as a tablespace name.
			if ("DEFAULT".equalsIgnoreCase(tablespace))
			{
				if ("YES".equalsIgnoreCase(indexProxy.getLocalPartitioning()))
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, "DEFAULT");
				}
			}
			else
			{
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tablespace));
			}
		}

		// Segment properties ...
		appendSegment(buffer, indexProxy.getSegment(), prettyPrint);

		// These clauses begin with NEWLINE plus four spaces, whatever the prettyPrint value.
		if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
		{
			// Logging Information ...
			if ("YES".equalsIgnoreCase(indexProxy.getLogging()))
			{
				buffer.append(NEWLINE).append("    ");
				buffer.append("LOGGING");
			}
			else if ("NO".equalsIgnoreCase(indexProxy.getLogging()))
			{
				buffer.append(NEWLINE).append("    ");
				buffer.append("NOLOGGING");
			}
		}

		if ("YES".equalsIgnoreCase(indexProxy.getOnline()))
		{
			buffer.append(NEWLINE).append("    ");
			buffer.append("ONLINE");
		}
		if ("YES".equalsIgnoreCase(indexProxy.getComputeStatistics()))
		{
			buffer.append(NEWLINE).append("    ");
			appendStringWithSpace(buffer, "COMPUTE STATISTICS");
		}
		// COMPRESS  ...
		buffer.append(NEWLINE).append("    ");
		// A positive compress count writes "COMPRESS n", for example COMPRESS 2. Zero or a
		// negative count writes NOCOMPRESS.
		if (indexProxy.getCompress() > 0)
		{
			appendStringWithSpace(buffer, "COMPRESS");
			appendStringWithSpace(buffer, indexProxy.getCompress());
		}
		else
			appendStringWithSpace(buffer, "NOCOMPRESS");

		// PARALLEL / NOPARALLEL
		buffer.append(NEWLINE).append("    ");
		// PARALLEL carries the degree only when the degree string is non-empty. Any value other
		// than YES writes NOPARALLEL.
		if ("YES".equalsIgnoreCase(indexProxy.getParallel()))
		{
			appendStringWithSpace(buffer, "PARALLEL");
			if (!"".equalsIgnoreCase(indexProxy.getDegree()))
				appendStringWithSpace(buffer, indexProxy.getDegree());
		}
		else
			appendStringWithSpace(buffer, "NOPARALLEL");
	}


	/**
	 * Accepts only v9i bitmap join indexes marked for generation. The cast inside doAppend relies
	 * on this check having passed.
	 */
	@Override
	public boolean canHandle(Object object)
	{
		return (object instanceof BitmapJoinIndexOraclev9i && ((BitmapJoinIndexOraclev9i)object).isMarkedGenerate());
	}


	/**
	 * Public entry point that produces the same output as doAppend, with the same dependency on
	 * storageDesign being set from the given index.
	 */
	public void doAppendBJIndex(StringBuffer oldbuffer, Object object, boolean prettyPrint)
	{
		doAppend(oldbuffer, object, prettyPrint);
	}
}
