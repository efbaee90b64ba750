package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

/**
 * Emits the partition-related clauses of CREATE TABLE DDL for Oracle 9i storage designs: range,
 * list and hash partitions, their subpartitions and their LOB storage. The table being generated
 * is held in tableObj, which must be set before any partition method runs because the
 * spatial-table check casts its object to Table.
 */
public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {
    private TableSelection tableObj;

    /**
     * Orders partitions by ascending getPosition(), so range partitions come out in their designed
     * order. Both arguments must be PartitionOraclev9i or the cast throws ClassCastException.
     * Equal positions return 0, and Arrays.sort is stable, so ties keep the order they had in the
     * partition set.
     */
    static class PossitionComparator implements Comparator {
        public int compare(Object one, Object two) {
            if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
                return 1;
            }
            else if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Writes tablespace, overflow tablespace and LOB clauses for a single hash subpartition or
     * list subpartition template. Any other template type leaves every value null, so only nothing
     * is written.
     */
    private void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
        TableSpaceOracle ts = null;
        TableSpaceOracle ts1 = null;
        StorageObjectCollection lobList = null;
        AbstractStorageObjectOracle subPartOf = null;

        if (template instanceof HashPartitionOraclev9i) {
            ts = ((HashPartitionOraclev9i)template).getTableSpace();
            ts1 = ((HashPartitionOraclev9i)template).getIotOverflowTablespace();
            lobList = ((HashPartitionOraclev9i)template).getLobs();
            subPartOf = ((HashPartitionOraclev9i)template).getSubPartitionOf();
        } else if (template instanceof ListStorageTemplatePartitionOraclev9i) {
            ts = ((ListStorageTemplatePartitionOraclev9i) template).getTablespace();
            lobList = ((ListStorageTemplatePartitionOraclev9i) template).getLobs();
            subPartOf = ((ListStorageTemplatePartitionOraclev9i) template).getSubPartitionOf();
        }

        // The tablespace setting gates only the TABLESPACE and OVERFLOW lines. LOB clauses below
        // are written either way, and appendLobPartitioningStorage applies the setting again
        // itself.
        if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
            if (ts != null) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
            }
            if (ts1 != null) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "OVERFLOW");
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(ts1));
            }
        }

        if (lobList != null) {
            Iterator iter1 = lobList.iterator();
            while (iter1.hasNext()) {
                Object lobI;
                if ((lobI = iter1.next()) instanceof LobStorageOraclev9i)
                {
                    LobStorageOraclev9i lob = (LobStorageOraclev9i)lobI;

                    // A plain LOB is written only when it has a tablespace or a non-blank segment
                    // name. getLobSegmentName() must not be null here, because trim() is called on
                    // it directly.
                    if (lob.getTableSpace() != null || !"".equals(lob.getLobSegmentName().trim())) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendLobPartitioningStorage(buffer, lob, lob.getColumn(), lob.getLobSegmentName(), lob.getTableSpace(), prettyPrint);
                    }
                }
                else if (lobI instanceof HashPartitionLobItemOraclev9i)
                {
                    HashPartitionLobItemOraclev9i lob = (HashPartitionLobItemOraclev9i) lobI;

                    if (lob.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        // generated segment names of sub-partition lobs are left out
                        String lobSeg = lob.getName();
                        // Inside a subpartition, a LOB name starting with "SYS_LOB" or with the
                        // item's own ID prefix counts as generated. It is blanked so that no STORE
                        // AS name is emitted for it. Outside a subpartition the name is kept as it
                        // is.
                        if (subPartOf != null && (lobSeg.startsWith("SYS_LOB") || lobSeg.startsWith(lob.getIDPrefix()))) {
                            lobSeg = "";
                        }
                        appendLobPartitioningStorage(buffer, lob, lob.getLobColumn(), lobSeg, lob.getTableSpace(), prettyPrint);
                    }
                }
                
            }
        }
    }

    /**
     * Emits the "( PARTITION ... VALUES (...) , ... )" list for a list-partitioned table. Every
     * element of getPartitions() must be a ListPartitionOraclev9i. With no partitions nothing is
     * written at all, not even the parentheses.
     */
    private void appendListPartitions(StringBuffer buffer, TableProxyOraclev9i table, boolean prettyPrint) {
        Iterator partIter = table.getPartitions().iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            ListPartitionOraclev9i part = (ListPartitionOraclev9i)partIter.next();
            if (first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, '(');
                appendNewLine(buffer, prettyPrint, 1);
                first = false;
            } else {
                appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, prettyPrint, 1);
            }
            appendStringWithSpace(buffer, "PARTITION");
            // Names starting with "SYS_" in any case are left out so the database generates the
            // partition name itself.
            if (!part.getName().toUpperCase().startsWith("SYS_")) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
            }
            appendStringWithSpace(buffer, "VALUES");
            appendStringWithSpace(buffer, '(');
            // An empty column list produces VALUES (DEFAULT), which is the catch-all partition.
            // getColumns() returning null would not match "" and would be appended unchanged.
            if (!"".equalsIgnoreCase(part.getColumns())) {
                appendStringWithSpace(buffer, part.getColumns());
            } else {
                appendStringWithSpace(buffer, "DEFAULT");
            }
            appendStringWithSpace(buffer, ')');
            if (part.getSegment() != null) {
                appendSegment(buffer, (SegmentOraclev9i)part.getSegment(), true, prettyPrint, part.getTablespace(),  part.getLogging());
            }
            // The compression value is matched case-insensitively as "NO" or "YES". Any other
            // value, such as "DEFAULT", writes NOCOMPRESS only when default settings are included.
            // getDataSegmentCompression() must not be null.
            if (part.getDataSegmentCompression().equalsIgnoreCase("NO")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            } else if (part.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "COMPRESS");
            } else {
                //"DEFAULT" option  This is default value
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
                }
            }
            // When a segment exists, appendSegment has already received the tablespace and
            // logging. Those are written here only when there is no segment, so they never appear
            // twice.
            if (part.getSegment() == null) {
                if (part.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())                {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTablespace()));
                }
                // Include Logging in DDL option should be applied also to the partition clause
                if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                    if (part.getLogging().equalsIgnoreCase("YES")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "LOGGING");
                    } else if (part.getLogging().equalsIgnoreCase("NO")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "NOLOGGING");
                    }
                }
            }
            // don't process lobs for spatial layers
            Table tt = (Table)this.tableObj.getObject();
            if (!tt.isSpatialTable()) {
              Iterator partLobsIter = part.getLobStorages().iterator();
              while(partLobsIter.hasNext()) {
                  LobStorageOracle lob_ = (LobStorageOracle)partLobsIter.next();
                  appendLobStorage(buffer, (LobStorageOraclev9i)lob_, prettyPrint);
              }
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Emits the "VALUES LESS THAN" range partitions that belong to partList. The partition set is
     * shared by the whole storage design, so it is sorted by position and then filtered by
     * identity to partList. When composite is true, each partition is followed by its subpartition
     * clause.
     */
    private void appendPartitions(StringBuffer buffer, PartitionListOraclev9i partList, boolean composite, boolean prettyPrint) {
        PartitionSetOracle partSet = ((StorageDesignOraclev9i)partList.getStorageDesign()).getPartitionSet();
        Object[] o2 = partSet.toArray();
        Arrays.sort(o2, new PossitionComparator());
        List list = new ArrayList();
        for(int z=0; z<o2.length; z++){
           list.add(o2[z]);
        }
        
        Iterator partIter = list.iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            PartitionOracle part = (PartitionOracle)partIter.next();
            // Partitions are compared by reference, so only partitions owned by this exact list
            // object are written. Partitions of other lists in the same design are skipped.
            if ((part.getPartitionList() != null) && (part.getPartitionList() == partList)) {
                if (first) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, '(');
                    appendNewLine(buffer, prettyPrint, 1);
                    first = false;
                } else {
                    appendStringWithSpace(buffer, ',');
                    appendNewLine(buffer, prettyPrint, 1);
                }
                appendStringWithSpace(buffer, "PARTITION");
                if (!part.getName().toUpperCase().startsWith("SYS_")) {
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
                }
                appendStringWithSpace(buffer, "VALUES LESS THAN");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, part.getValueList());
                appendStringWithSpace(buffer, ')');
                // A data segment takes priority. The IOT overflow segment is used only when there
                // is no data segment. Bare tablespace and logging lines appear only when neither
                // segment exists.
                if (part.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i)part.getSegment(), true, prettyPrint, part.getTableSpace(), part.getLogging());
                } else if (part.getIOTOverflowSegment() != null) {
                    // When pretty printing, OVERFLOW is written with no leading newline, so it
                    // stays on the VALUES LESS THAN line.
                    appendStringWithSpace(buffer, "OVERFLOW");
                    appendSegment(buffer, (SegmentOraclev9i)part.getIOTOverflowSegment(), true, prettyPrint, part.getTableSpace(), part.getLogging());
                } else {
                    if (part.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() )
                    {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTableSpace()));
                    }
                    
                    //Applied the Logging options on Paritions
                    if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
                    {
                    	if(part.getLogging().equalsIgnoreCase("NO"))
                    	{
	                    	appendNewLine(buffer, prettyPrint, 2);
	                    	appendStringWithSpace(buffer, "NOLOGGING");
                    	}
                    	else if(part.getLogging().equalsIgnoreCase("YES"))
	                    {
                    		appendNewLine(buffer, prettyPrint, 2);
	                    	appendStringWithSpace(buffer, "LOGGING");
	                    }
                    }
                   
                    
                    
                }
                // don't process lobs for spatial layers
                Table tt = (Table)this.tableObj.getObject();
                if (!tt.isSpatialTable()) {
                    Iterator partLobsIter = part.getLobs().iterator();
                    while(partLobsIter.hasNext()) {
                        LobStorageOracle lob = (LobStorageOracle)partLobsIter.next();
                        appendLobStorage(buffer, (LobStorageOraclev9i)lob, prettyPrint);
                    }
                }
                if (composite) {
                    // Explicit hash subpartitions are tried first. The SUBPARTITIONS count, or
                    // else the list subpartitions, are used only when none were written.
                    if (!appendHashSubPartitions(buffer, (PartitionOraclev9i)part, partList, prettyPrint))
                    {
                        // A positive count produces "SUBPARTITIONS n", with an optional STORE IN
                        // list built from the tablespace IDs. List subpartitions are considered
                        // only when the count is 0 or less.
                        if (part.getSubPartitionsQuantity() > 0) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "SUBPARTITIONS");
                            appendStringWithSpace(buffer, part.getSubPartitionsQuantity());
                            if(!"".equalsIgnoreCase(part.getSubPartitionsTableSpaces())) {
                                appendNewLine(buffer, prettyPrint, 1);
                                appendStringWithSpace(buffer, "STORE IN");
                                appendStringWithSpace(buffer, '(');
                                appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(part.getSubPartitionsTableSpaces()));
                                appendStringWithSpace(buffer, ')');
                            }
                        } else if (part.getListPartitions().size() > 0) {
                            boolean firstListPart = true;
                            Iterator iter = part.getListPartitions().iterator();
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer,'(');
                            while (iter.hasNext()) {
                                ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i)iter.next();
                                if (!firstListPart) {
                                    appendStringWithSpace(buffer,',');
                                } else {
                                    firstListPart = false;
                                }
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "SUBPARTITION");
                                if (!listPartition.getName().toUpperCase().startsWith("SYS_")) {
                                    appendStringWithSpace(buffer, storageDesign.getFormatedName(listPartition));
                                }
                                appendStringWithSpace(buffer, "VALUES");
                                appendStringWithSpace(buffer, '(');
                                appendStringWithSpace(buffer, listPartition.getValueList());
                                appendStringWithSpace(buffer, ')');
                                appendPartStorage(buffer, listPartition, prettyPrint);
                            }
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer,')');
                        }
                    }
                }
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Writes this partition's explicit hash subpartitions only when the list does not use a
     * subpartition storage template ("NO", compared case-insensitively). Returns true only if at
     * least one subpartition was written, and the caller relies on this to choose a fallback.
     */
    private boolean appendHashSubPartitions(StringBuffer buffer, PartitionOraclev9i part, PartitionListOraclev9i partList, boolean prettyPrint) {
        boolean result = false;
        if (partList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
            HashPartitionSetOracle partSet = ((StorageDesignOracle)part.getStorageDesign()).getHashPartitionSet();
            Iterator partIter = partSet.iterator();
            boolean fFirst = true;
            while(partIter.hasNext()) {
                HashPartitionOraclev9i partHash = (HashPartitionOraclev9i)partIter.next();
                // Subpartitions are found by identity with the parent partition. They are written
                // in the set's own iteration order, which is not sorted by position.
                if ((partHash.getSubPartitionOf() == part)) {
                    if (fFirst) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, '(');
                        fFirst = false;
                        result = true;
                    } else {
                        appendStringWithSpace(buffer, ',');
                        appendNewLine(buffer, prettyPrint, 1);
                    }
                    appendStringWithSpace(buffer, "SUBPARTITION");
                    if (!partHash.getName().toUpperCase().startsWith("SYS_")) {
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(partHash));
                    }
                    appendPartStorage(buffer, partHash, prettyPrint);
                }
            }
            // The closing parenthesis has no newline before it, unlike the top-level partition
            // lists.
            if (!fFirst) {
                appendStringWithSpace(buffer, ')');
            }
        }
        return result;
    }

    /**
     * Emits hash partitions for the table, each with an optional tablespace and its LOB items.
     * Returns true when at least one partition was written. Every element must be a
     * HashPartitionOraclev9i.
     */
    private boolean appendHashPartitions(StringBuffer buffer, TableProxyOraclev9i table, boolean prettyPrint) {
        boolean result = false;
        Iterator partIter = table.getPartitions().iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            HashPartitionOraclev9i part = (HashPartitionOraclev9i)partIter.next();
            if (first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, '(');
                appendNewLine(buffer, prettyPrint, 1);
                first = false;
                result = true;
            } else {
                appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, prettyPrint, 1);
            }
            appendStringWithSpace(buffer, "PARTITION");
            if (!part.getName().toUpperCase().startsWith("SYS_")) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
            }

            if (part.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() ) {
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTableSpace()));
            }

            appendHashPLobItems(buffer, part, prettyPrint);
        }
         if (!first) {
             appendNewLine(buffer, prettyPrint, 1);
             appendStringWithSpace(buffer, ')');
         }
         return result;
    }

    private void appendHashPLobItems (StringBuffer buffer, HashPartitionOraclev9i part, boolean prettyPrint) {
        HashPartitionLobItemSetOraclev9i lobItemSet = (HashPartitionLobItemSetOraclev9i) ((StorageDesignOraclev9i)part.getStorageDesign()).getHashPartitionLobItemSet();
        Iterator lobItemIter = lobItemSet.iterator();
        while(lobItemIter.hasNext()) {
            HashPartitionLobItemOraclev9i lobItem = (HashPartitionLobItemOraclev9i)lobItemIter.next();
            // LOB items are matched to the partition by comparing toString() without regard to
            // case, not by reference. Two partitions with the same string form would therefore
            // share items.
            if (lobItem.getHashPartition() != null && lobItem.getHashPartition().toString().equalsIgnoreCase(part.toString())) {
                appendNewLine(buffer, prettyPrint, 2);
                // An empty segment name is passed, so hash partition LOBs are never given an
                // explicit STORE AS segment name. Only the LOB name or the tablespace follows.
                appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), "", lobItem.getTableSpace(), prettyPrint);
            }
        }
    }

    /**
     * Writes "LOB (column) STORE AS [name] [(TABLESPACE ts)]". A missing column produces an inline
     * "-- ERROR" comment in the DDL and increments the error count, instead of throwing an
     * exception.
     */
    private void appendLobPartitioningStorage(StringBuffer buffer, StorageObject lob, Object lobColumnObj, String lobSegName, TableSpaceOracle tableSpace, boolean prettyPrint) {
        appendStringWithSpace(buffer, "LOB");
        appendStringWithSpace(buffer, '(');

        if (lobColumnObj instanceof ColumnProxy) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName((ColumnProxy) lobColumnObj));
        } else {
            String lobColumnString = "";

            if (lobColumnObj != null) {
                lobColumnString = lobColumnObj.toString();
            }

            // A null column and an empty column string are treated the same way, and both lead to
            // the error branch.
            if (lobColumnString.length() > 0) {
                appendStringWithSpace(
                        buffer,
                        storageDesign.getFormatedName(lobColumnString));
            } else {
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append("--  ERROR: Lob ");
                buffer.append(lob.getName());
                buffer.append(" has no Column specified");
                getStatus().incrementErrors();
            }
        }
        
        appendStringWithSpace(buffer, ')');
        appendStringWithSpace(buffer, "STORE AS");
        //If you have selected a lob segment name then add the lob segment name to the statement.
        if (!lobSegName.equalsIgnoreCase("")) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegName));
        } else {
            //If you have not selected a lob table space and you have not selected a lob segment name then use the formatted lob name instead of the lob segment name
            if (tableSpace == null) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(lob));
            }
        }
        //If you have selected a lob table space then also add the lob table space name to the statement
        if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, "TABLESPACE");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
            appendStringWithSpace(buffer, ')');
        }
    }
}
