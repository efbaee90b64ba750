package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionLobItemOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListStorageTemplatePartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.LobStorageOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

/**
 * Writes the partition, subpartition and subpartition template clauses of an Oracle CREATE TABLE
 * statement into the given buffer for a v10g storage design. Each append method writes nothing at
 * all when its collection is empty.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

    private CompareObjectSelection tableObj;
    
    /**
     * Orders partitions by ascending getPosition(). It uses explicit comparisons rather than
     * subtracting positions, so large position values cannot overflow the result. Every element it
     * sees must be a PartitionOraclev10g, or the cast throws ClassCastException.
     */
    static class PossitionComparator implements Comparator {
        public int compare(Object one, Object two) {
            if (((PartitionOraclev10g) one).getPosition() > ((PartitionOraclev10g) two).getPosition())
                return 1;
            else if (((PartitionOraclev10g) one).getPosition() < ((PartitionOraclev10g) two).getPosition())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Writes a SUBPARTITION TEMPLATE of list subpartitions. An empty value list becomes VALUES
     * (DEFAULT), and a SYS_ name is left out of the output.
     */
    protected void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
        StorageObjectCollection templates = tableProxy.getListStorageTemplates();
        if (templates.size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');

            for (int i = 0; i < templates.size(); i++) {
                ListStorageTemplatePartitionOraclev10g temp = (ListStorageTemplatePartitionOraclev10g) templates.getElement(i);
                // Every element after the first is preceded by a comma.
                if (i > 0) {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "SUBPARTITION");
                if (!temp.getName().toUpperCase().startsWith("SYS_")) 
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
                appendStringWithSpace(buffer, "VALUES");
                appendStringWithSpace(buffer, '(');

                if (!"".equalsIgnoreCase(temp.getValueList())) {
                    appendStringWithSpace(buffer, temp.getValueList());
                } else {
                    appendStringWithSpace(buffer, "DEFAULT");
                }
                appendStringWithSpace(buffer, ')');
                appendPartStorage(buffer, temp, prettyPrint);
            }

            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * The opening parenthesis is written together with the first element. The closing one is
     * written only when at least one element was written.
     */
    protected void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
        if (tableProxy.getListStorageTemplates().size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            Iterator setIt = tableProxy.getListStorageTemplates().iterator();
            boolean first = true;
            while (setIt.hasNext()) {
                HashPartitionOraclev10g partition = (HashPartitionOraclev10g) setIt.next();
                if (first) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, '(');
                    first = false;
                } else {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "SUBPARTITION");
                if (!partition.getName().toUpperCase().startsWith("SYS_")) 
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
                appendPartStorage(buffer, partition, prettyPrint);
            }
            if (!first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, ')');
            }

        }
    }

    /**
     * Writes the tablespace, compression and LOB storage of one partition or subpartition
     * template. The PartitionOraclev11g check comes first, so an object that is also one of the
     * other types is read through its v11g getters. Hash partitions never set a compression value,
     * so for them only the include-defaults branch can write anything.
     */
    protected void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
        // appending data storage aspect
        TableSpaceOracle tableSpace = null;
        TableSpaceOracle overflowTableSpace = null;
        String dataSegmentCompression = "";
        StorageObjectCollection lobs = null;
        AbstractStorageObjectOracle owningPartition = null;
        if (template instanceof PartitionOraclev11g) {
            tableSpace = ((PartitionOraclev11g) template).getTableSpace();
            dataSegmentCompression = ((PartitionOraclev11g) template).getDataSegmentCompression();
            lobs = ((PartitionOraclev11g) template).getLobs();
            owningPartition = ((PartitionOraclev11g) template).getSubPartitionOf();
        } else if (template instanceof HashPartitionOraclev10g) {
            tableSpace = ((HashPartitionOraclev10g) template).getTableSpace();
            lobs = ((HashPartitionOraclev10g) template).getLobs();
            owningPartition = ((HashPartitionOraclev10g) template).getSubPartitionOf();
        } else if (template instanceof ListStorageTemplatePartitionOraclev10g) {
            tableSpace = ((ListStorageTemplatePartitionOraclev10g) template).getTablespace();
            dataSegmentCompression = ((ListStorageTemplatePartitionOraclev10g) template).getDataSegmentCompression();
            lobs = ((ListStorageTemplatePartitionOraclev10g) template).getLobs();
            owningPartition = ((ListStorageTemplatePartitionOraclev10g) template).getSubPartitionOf();
        }

        if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() && tableSpace != null) {
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, "TABLESPACE");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
        }
        
        // Compression clauses are written only for a v11g storage design and never for a v10g one.
        if (storageDesign instanceof StorageDesignOraclev11g){
            if (dataSegmentCompression.equalsIgnoreCase("NO")) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            } else if (dataSegmentCompression.equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "COMPRESS");
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "NOCOMPRESS");
            }
        }

        // appending LOB storage
        if (lobs != null) {
            Iterator it = lobs.iterator();
            while (it.hasNext()) {
                Object storageObject = it.next();
                if (storageObject instanceof LobStorageOraclev10g) {
                    LobStorageOraclev10g lobStorage = (LobStorageOraclev10g) storageObject;
                    // A LOB clause is written only when a tablespace is set or the segment name is
                    // not blank. getLobSegmentName() must not return null here.
                    if (lobStorage.getTableSpace() != null || !(lobStorage.getLobSegmentName().trim().equals(""))) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendLobPartitioningStorage(buffer, lobStorage, lobStorage.getColumn(), lobStorage.getLobSegmentName(), lobStorage.getTableSpace(), prettyPrint);
                    }
                } else if (storageObject instanceof HashPartitionLobItemOraclev10g) {
                    final HashPartitionLobItemOraclev10g lobItem = (HashPartitionLobItemOraclev10g) storageObject;
                    if (lobItem.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        String lobSegName = lobItem.getName();
                        // When there is no owning partition, the item name is written even if it
                        // looks generated.
                        if (owningPartition != null
                						&& (lobSegName.startsWith("SYS_LOB") || lobSegName.startsWith(lobItem.getIDPrefix())))
	                        lobSegName = "";	// generated LOB segment names of subpartitions are not written
                        appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), lobSegName, lobItem.getTableSpace(),
                            prettyPrint);
                    }
                }
            }
        }
    }

    /**
     * Writes list partitions in collection order, unlike appendPartitions, which sorts by
     * position. An empty value list becomes VALUES (DEFAULT).
     */
    protected void appendListPartitions(StringBuffer buffer, TableProxyOraclev10g tableProxy, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        Iterator it = tableProxy.getPartitions().iterator();
        boolean first = true;
        while (it.hasNext()) {
            ListPartitionOraclev10g partition = (ListPartitionOraclev10g) it.next();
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
            appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
            appendStringWithSpace(buffer, "VALUES");
            appendStringWithSpace(buffer, '(');
            if (!"".equalsIgnoreCase(partition.getColumns())) {
                appendStringWithSpace(buffer, partition.getColumns());
            } else {
                appendStringWithSpace(buffer, "DEFAULT");
            }
            appendStringWithSpace(buffer, ')');

            // As in appendPartitions, TABLESPACE and LOGGING are written below only when there is
            // no segment, so they are not repeated.
            if (partition.getSegment() != null) {
                appendSegment(buffer, (SegmentOraclev10g) partition.getSegment(), true, prettyPrint, partition.getTablespace(), partition
                    .getLogging());
            }
            if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            } else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "COMPRESS");
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            }

            if (partition.getSegment() == null) {
                if (partition.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTablespace()));
                }
                if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                    if (partition.getLogging().equalsIgnoreCase("YES")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "LOGGING");
                    } else if (partition.getLogging().equalsIgnoreCase("NO")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "NOLOGGING");
                    }

                }
            }

            Table table = (Table) tableProxy.getObject();

            if (!table.isSpatialTable()) {
                Iterator lobs = partition.getLobStorages().iterator();
                while (lobs.hasNext()) {
                    LobStorageOracle lob = (LobStorageOracle) lobs.next();
                    appendLobStorage(buffer, (LobStorageOraclev10g) lob, tableProxy, prettyPrint);
                }
            }

            // Subpartitions are written only when the partition list declares a subpartition type.
            if (partitionList.getSubpartitionType().length() > 0) {
                appendSubPartitions(buffer, partition, partitionList, prettyPrint);
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Range partitions pass appendValueList, and composite partitioning adds the subpartition
     * clause for each partition. An empty partition collection writes no parentheses at all.
     */
    protected void appendPartitions(StringBuffer buffer, PartitionListOraclev10g partitionList, boolean appendValueList, boolean composite,
            boolean prettyPrint) {
        TableProxyOraclev10g tableProxy = (TableProxyOraclev10g) partitionList.getTable();
        StorageObjectCollection partitions = tableProxy.getPartitions();
        if (partitions.size() > 0) {
            Object [] partitionsList = partitions.toArray();
            // The whole collection is sorted before the PartitionOracle filter below, so each
            // element must already satisfy the comparator's cast. Sorting the array copy leaves
            // the order of the collection itself unchanged.
            Arrays.sort(partitionsList,new PossitionComparator());
            List sortedList = new ArrayList();
            for (int i = 0 ; i < partitionsList.length ; i++)
                sortedList.add(partitionsList[i]);
            Iterator setIt ;
            boolean first = true;            
            setIt = sortedList.iterator();
            while (setIt.hasNext()) {
              Object partitionObj = setIt.next();
              // Elements that are not PartitionOracle are skipped and produce no comma or clause.
              if (partitionObj instanceof PartitionOracle){
                PartitionOracle partition = (PartitionOracle) partitionObj;
                if (first) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, '(');
                    first = false;
                } else {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "PARTITION");
                // A name starting with SYS_, in any case, is left out so the statement carries no
                // partition name. The same rule applies to both kinds of subpartition template.
                if (!partition.getName().toUpperCase().startsWith("SYS_")) 
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
                // Only callers building range partitions pass true here, and this adds the VALUES
                // LESS THAN bound.
                if (appendValueList) {
                    appendStringWithSpace(buffer, "VALUES LESS THAN");
                    appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, partition.getValueList());
                    appendStringWithSpace(buffer, ')');
                }

                // A segment carries the tablespace and logging into appendSegment. TABLESPACE and
                // LOGGING are written directly only when there is no segment, so neither clause
                // appears twice.
                if (partition.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev10g) partition.getSegment(), true, prettyPrint, partition.getTableSpace(), partition.getLogging());
                } else {
                    if (partition.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTableSpace()));
                    }
                    // LOGGING is written only when the design is open and the setting allows it.
                    // Logging values other than YES or NO write nothing.
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if (partition.getLogging().equalsIgnoreCase("NO")) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "NOLOGGING");
                        } else if (partition.getLogging().equalsIgnoreCase("YES")) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "LOGGING");
                        }
                    }
                }
                
                //Add NOCOMP or COMP
                if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
                } else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "COMPRESS");
                } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
                }

                SegmentOracle overflowSegment = partition.getIOTOverflowSegment();
                if (overflowSegment != null) {
                    TableSpaceOracle overflowTableSpace = overflowSegment.getTableSpace();
                    // An overflow segment without its own tablespace inherits the tablespace of
                    // its partition.
                    if (overflowTableSpace == null)
                        overflowTableSpace = partition.getTableSpace();
                    appendStringWithSpace(buffer, "OVERFLOW");
                    appendSegment(buffer, (SegmentOraclev10g) overflowSegment, true, prettyPrint, overflowTableSpace, partition.getLogging());
                }

               
                // The table comes from tableObj, not from the proxy. Spatial tables get no
                // per-partition LOB storage clauses.
                Table table = (Table) tableObj.getObject();
               
                if (!table.isSpatialTable()) {
                    Iterator lobs = partition.getLobs().iterator();
                    while (lobs.hasNext()) {
                        LobStorageOracle lob = (LobStorageOracle) lobs.next();
                        appendLobStorage(buffer, (LobStorageOraclev10g) lob, tableProxy, prettyPrint);
                    }
                }

                if (composite) {
                    appendSubPartitions(buffer, partition, partitionList, prettyPrint);
                }
              }
            }
            if (!first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, ')');
            }
        }

    }

    /**
     * The subpartition type is compared case-insensitively. Types other than HASH or LIST, and
     * partitions that are not PartitionOraclev10g, produce no output.
     */
    protected void appendSubPartitions(StringBuffer buffer, AbstractStorageObjectOracle partition, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        if (partitionList.getSubpartitionType().equalsIgnoreCase("HASH")) {
            if (partition instanceof PartitionOraclev10g) {
                PartitionOraclev10g rangePartition = (PartitionOraclev10g) partition;
                // When appendHashSubPartitions returns false, the partition falls back to a count
                // form such as SUBPARTITIONS 4. That form is written only when the count is above
                // zero, and STORE IN is added only when tablespace IDs are set.
                if (!appendHashSubPartitions(buffer, rangePartition.getPartitions(), partitionList, prettyPrint)) {
                    if (rangePartition.getSubPartitionsQuantity() > 0) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "SUBPARTITIONS");
                        appendStringWithSpace(buffer, rangePartition.getSubPartitionsQuantity());
                        if (!"".equalsIgnoreCase(rangePartition.getSubPartitionsTableSpaces())) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "STORE IN");
                            appendStringWithSpace(buffer, '(');
                            appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(rangePartition.getSubPartitionsTableSpaces()));
                            appendStringWithSpace(buffer, ')');
                        }
                    }
                }
            }
        } else if (partitionList.getSubpartitionType().equalsIgnoreCase("LIST")) {
            if (partition instanceof PartitionOraclev10g) {
                appendListSubPartitions(buffer, ((PartitionOraclev10g) partition).getListPartitions(), prettyPrint);
            }
        }
    }

}
