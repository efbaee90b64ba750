package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionsListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionLobItemOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionLobItemSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;

/**
 * Builds the partitioning clauses of CREATE TABLE DDL and of global partitioned primary key
 * indexes, appending each keyword through the shared helpers into one buffer.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g
{
	/**
	 * Writes a range-partitioned global index clause, or nothing at all when the key has no global
	 * partition list.
	 */
	private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL(), prettyPrint);			
		}
	}
	
	/**
	 * Hash-partitioned global index by partition count: PARTITIONS n, then optional STORE IN and
	 * OVERFLOW STORE IN lists.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			IndexGlobalPartitionsListOraclev10g partList = (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL();                    
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partList.getGlobalPartColumns()));                    
			appendStringWithSpace(buffer, ')');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITIONS");
			appendStringWithSpace(buffer, partList.getHashPQuantity());

			// An empty string means no tablespaces were chosen, so the STORE IN clause is left
			// out.
			if (!"".equals(partList.getHashPTableSpaces()))
		  {
			  appendNewLine(buffer, prettyPrint, 1);
			  appendStringWithSpace(buffer, "STORE IN");
			  appendStringWithSpace(buffer, '(');
			  appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
			  appendStringWithSpace(buffer, ')');			
      }
			
      // The overflow list is checked separately, so OVERFLOW STORE IN can appear with or without a
      // plain STORE IN.
      if (!"".equals(partList.getIOTOverflowHashPTS()))
      {
    	  appendNewLine(buffer, prettyPrint, 1);
    	  appendStringWithSpace(buffer, "OVERFLOW");
			  appendStringWithSpace(buffer, "STORE IN");
			  appendStringWithSpace(buffer, '(');
			  appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getIOTOverflowHashPTS()));
			  appendStringWithSpace(buffer, ')');
      }
		}
	}
	
	/**
	 * Hash-partitioned global index whose partitions are listed one by one rather than given as a
	 * count.
	 */
	private void appendGlobalIndexByHashList(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendHashPartitions(buffer, (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL(), prettyPrint);
		}
	}
	
	/**
	 * Writes only the hash partitions that belong to this list, matched by case-insensitive
	 * toString. Returns true if at least one partition was written.
	 */
	private boolean appendHashPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev10g partitionList, boolean prettyPrint)
	{
		boolean result = false;
		IndexHashPartitionSetOraclev10g hashPartitionSet = (IndexHashPartitionSetOraclev10g)((StorageDesignOraclev10g)partitionList.getStorageDesign()).getIndexHashPartitionSet();
		Iterator setIt = hashPartitionSet.iterator();
		boolean first = true;
		while (setIt.hasNext())
		{
			IndexHashPartitionOraclev10g hashPartition = (IndexHashPartitionOraclev10g)setIt.next();

			// Partitions with no owning list are skipped, so the set may hold partitions of other
			// indexes.
			if (hashPartition.getIndexGlobalPartList() != null && 
					hashPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(partitionList.toString()))
			{
				// The opening parenthesis is written only at the first match. With no matches the
				// buffer is left unchanged and the method returns false.
				if (first)
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					first = !first;
					result = true;
				}
				else
				{
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "PARTITION");
				// Names starting with SYS_, in any case, are left out, so those partitions are
				// written as a bare PARTITION keyword.
				if (!hashPartition.getName().toUpperCase().startsWith("SYS_"))
				{
					appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
				}
				// Tablespace and overflow tablespace are both governed by the same
				// include-tablespace setting.
				if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					if (hashPartition.getTableSpace() != null)
					{
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getTableSpace()));
					}
					if (hashPartition.getOverflowTableSpace() != null)
					{
						appendStringWithSpace(buffer, "OVERFLOW");
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getOverflowTableSpace()));
					}
				}

				appendHashPLobItems(buffer, hashPartition, prettyPrint);
			}
		}

		// Closes the list only if it was opened, which keeps the parentheses balanced.
		if (!first)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}

		return result;
	}
	
	/**
	 * Adds LOB storage for every LOB item tied to this hash partition, matched by case-insensitive
	 * toString. Each item is indented one level deeper than its partition.
	 */
	private void appendHashPLobItems(StringBuffer buffer, IndexHashPartitionOraclev10g hashPartition, boolean prettyPrint)
	{
		IndexHashPartitionLobItemSetOraclev10g hashPLobItemSet = (IndexHashPartitionLobItemSetOraclev10g)((StorageDesignOraclev10g)hashPartition.getStorageDesign()).getIndexHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext())
		{
			IndexHashPartitionLobItemOraclev10g hashPLobItem = (IndexHashPartitionLobItemOraclev10g)setIt.next();

			if (hashPLobItem.getIndexHashPartition() != null && 
					hashPLobItem.getIndexHashPartition().toString().equalsIgnoreCase(hashPartition.toString()))
			{
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem, hashPLobItem.getLobColumn(), "", 
						hashPLobItem.getTableSpace(), prettyPrint);
			}
		}
	}
	
	/**
	 * Writes the VALUES LESS THAN partitions of one global range list in position order.
	 */
	private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev10g globalPartitionList, boolean prettyPrint)
	{
		IndexGlobalPartitionSetOraclev10g globalPartitionSet = (IndexGlobalPartitionSetOraclev10g)((StorageDesignOraclev10g)globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
		// as it is a set we shall sort here
		Object[] globalPartitionsList = (Object[])globalPartitionSet.toArray();
		// The set has no defined order. Range bounds must ascend, so partitions are sorted by
		// position first. Object sorting is stable, so equal positions keep the order the set gave
		// them.
		Arrays.sort(globalPartitionsList, new GlobalPossitionComparator());
		List sortedList = new ArrayList();
		for (int i = 0 ; i < globalPartitionsList.length ; i++){
			sortedList.add(globalPartitionsList[i]);
		}
		Iterator setIt = sortedList.iterator();
		boolean first = true;
		while (setIt.hasNext())
		{
			IndexGlobalPartitionOraclev10g globalPartition = (IndexGlobalPartitionOraclev10g)setIt.next();

			// Only partitions whose owning list matches this one by case-insensitive toString are
			// written.
			if (globalPartition.getIndexGlobalPartList() != null && 
					globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(globalPartitionList.toString()))
			{
				if (first)
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					first = !first;
				}
				else
				{
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
				}
				
				appendStringWithSpace(buffer, "PARTITION");
				// Names starting with SYS_, in any case, are left out, leaving PARTITION followed
				// directly by VALUES LESS THAN.
				if (!globalPartition.getName().toUpperCase().startsWith("SYS_"))
				{
					appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition));
				}
				appendStringWithSpace(buffer, "VALUES LESS THAN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, globalPartition.getValueList());
				appendStringWithSpace(buffer, ')');

				// When a segment exists, appendSegment receives the tablespace and logging values.
				// The branch below handles only partitions without a segment.
				if (globalPartition.getSegment() != null)
				{
					appendSegment(buffer, (SegmentOraclev10g)globalPartition.getSegment(), false, prettyPrint, 
							globalPartition.getTableSpace(), globalPartition.getLogging());
				}
				else
				{
					if (globalPartition.getTableSpace() != null &&
							storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
					{
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
					}
					// Logging is written only when the storage design is open and the setting
					// allows it. Values other than YES or NO write nothing.
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
					{	
						if ("YES".equalsIgnoreCase(globalPartition.getLogging()))
						{
							appendStringWithSpace(buffer, "LOGGING");
						}
						else
							if ("NO".equalsIgnoreCase(globalPartition.getLogging()))
							{
								appendStringWithSpace(buffer, "NOLOGGING");
							}
					}
				}
			}
		}

		// Closes the list only if it was opened, which keeps the parentheses balanced.
		if (!first)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}
	
	  /*
	   * Orders global index partitions by their position.
	   */
	  static class GlobalPossitionComparator implements Comparator {

	  /**
	   * Ascending by position. Any object that is not an IndexGlobalPartitionOraclev10g causes a
	   * ClassCastException.
	   */
	  public int compare(Object one, Object two) {
	    if (((IndexGlobalPartitionOraclev10g) one).getPosition() > ((IndexGlobalPartitionOraclev10g) two).getPosition()) {
	      return 1;
	    } else if (((IndexGlobalPartitionOraclev10g) one).getPosition() < ((IndexGlobalPartitionOraclev10g) two).getPosition()) {
	      return -1;
	    } else {
	      return 0;
	    }      
	  }
	}
	/**
	 * Writes the PARTITION BY clause for a table. A table with no partition list gets nothing. An
	 * unrecognised partition type gets only the leading newline.
	 */
	protected void appendPartitionList(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint)
	{
		PartitionListOraclev10g partitionList = (PartitionListOraclev10g)tableProxy.getPartitionList();
		if (partitionList != null)
		{
			// The column and tablespace formatting below needs storageDesign, so it is taken from
			// the table when it has not been set yet.
			if (storageDesign == null) {
				storageDesign = (StorageDesignOracle)tableProxy.getStorageDesign();
			}
			String partitionType = partitionList.getPartitionType();
			String subpartitionType =  partitionList.getSubpartitionType();

			appendNewLine(buffer, prettyPrint, 1);
			
			// Both composite types start with a range partitioning. The subpartition type decides
			// what follows.
			if ("RANGE".equalsIgnoreCase(partitionType) ||
				"COMPOSITE BY HASH".equalsIgnoreCase(partitionType) ||
			    "COMPOSITE BY LIST".equalsIgnoreCase(partitionType))
			{
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "RANGE");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
				// subpartitionType must not be null here. An empty string means there is no
				// subpartitioning.
				if (subpartitionType.equalsIgnoreCase("HASH"))
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "SUBPARTITION");
					appendStringWithSpace(buffer, "BY");
					appendStringWithSpace(buffer, "HASH");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
					appendStringWithSpace(buffer, ')');
					
					// Only the exact value "NO" uses the count form. Any other value, including
					// null, goes to the template branch.
					if ("NO".equals(partitionList.getUseSubpartStorageTemplate()))
					{
						// A count above 1, or any tablespace list, requires SUBPARTITIONS n. For
						// example, a count of 4 with no tablespaces writes SUBPARTITIONS 4.
						if (partitionList.getSubPartitionsQuantity() > 1 ||
								!"".equals(partitionList.getSubPartitionsTableSpaces()))
						{
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "SUBPARTITIONS");
							appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());
							if (!"".equals(partitionList.getSubPartitionsTableSpaces()))
							{
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "STORE IN");
								appendStringWithSpace(buffer, '(');
								appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
								appendStringWithSpace(buffer, ')');
							}
						}
						else // the value of SUBPARTITIONS is 1 --> written only with default settings
						{
							if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
							{
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "SUBPARTITIONS");
								appendStringWithSpace(buffer, "1");
							}
						}
					}
					else
					{
						appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
					}
				}
				else if (subpartitionType.equalsIgnoreCase("LIST"))
				{	
					appendNewLine(buffer, prettyPrint, 1); 
					appendStringWithSpace(buffer, "SUBPARTITION");
					appendStringWithSpace(buffer, "BY");
					appendStringWithSpace(buffer, "LIST");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
					appendStringWithSpace(buffer, ')');
					appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				}
				// Partitions are written as composite whenever any subpartition type was given,
				// including types other than HASH and LIST.
				boolean composite = !subpartitionType.equalsIgnoreCase("");
				appendPartitions(buffer, partitionList, true, composite, prettyPrint);
			}
			else if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType))
			{
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "HASH");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
			    appendNewLine(buffer, prettyPrint, 1);
			    appendStringWithSpace(buffer, "PARTITIONS");
			    appendStringWithSpace(buffer, partitionList.getHashPQuantity());
			    if (!"".equals(partitionList.getHashPTableSpaces()))
			    {
			        appendNewLine(buffer, prettyPrint, 1);
			        appendStringWithSpace(buffer, "STORE IN");
			        appendStringWithSpace(buffer, '(');
			        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
			        appendStringWithSpace(buffer, ')');			
                }
				
			    // The overflow tablespaces are written independently of the STORE IN list above.
			    if (!"".equals(partitionList.getIOTOverflowHashPTS()))
                {
			        appendNewLine(buffer, prettyPrint, 1);
			        appendStringWithSpace(buffer, "OVERFLOW");
			        appendStringWithSpace(buffer, "STORE IN");
			        appendStringWithSpace(buffer, '(');
			        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));
			        appendStringWithSpace(buffer, ')');
                }
			}
			else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType))
			{
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "HASH");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
			    // This calls the overload that takes the table proxy, not the index-list version
			    // in this class.
			    appendHashPartitions(buffer, tableProxy, prettyPrint);
			}
			else if ("LIST".equalsIgnoreCase(partitionType))
			{
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "LIST");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
				appendListPartitions(buffer, tableProxy, partitionList, prettyPrint);
			}
		}
	}
}
