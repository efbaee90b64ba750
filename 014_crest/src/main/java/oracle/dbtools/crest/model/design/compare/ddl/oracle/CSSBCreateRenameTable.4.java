package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionsListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

    private TableProxyOraclev9i tableProxy = null;

    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {
    	appendNewLine(buffer,prettyPrint, 1);
        appendStringWithSpace(buffer, "USING INDEX");
	    IndexProxyOracle exIndex = (IndexProxyOracle)unique.getExistingIndex();
        // The existing index is named only when "BY INDEX NAME" is chosen, the index is set, not
        // removed, and able to support this constraint; otherwise USING INDEX is left with nothing
        // after it.
        if (("BY INDEX NAME").equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
            Index existInd = ((IndexProxyOracle) exIndex).getIndex();
            if (!existInd.isRemoved()) {
                if (existInd.canSupportConstraint(unique.getIndex(), true))
                    appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL((IndexProxyOracle) unique.getExistingIndex()));
            }
        } else if (("BY CREATE INDEX STATEMENT").equalsIgnoreCase(unique.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, unique.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
        } else { //By Constraint Properties
            TableProxyOracle tableProxy = (TableProxyOracle)unique.getTableProxy();
            // Temporary tables get no LOCAL/GLOBAL clause and no segment, tablespace or logging
            // clauses; the sort and statistics clauses below are still written.
            boolean temporaryTable = tableProxy.getTemporary().equals("YES");
            if (!temporaryTable) {
                if (("LOCAL PARTITIONED").equalsIgnoreCase(unique.getUsingIndex()))
                    appendStringWithSpace(buffer, "LOCAL");
                else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED"))
                    appendUniqueGlobalIndex(buffer, unique, prettyPrint);

            // A segment carries its own storage settings, so the plain TABLESPACE and LOGGING
            // fallback is used only when no segment is defined.
            if (unique.getIndexSegment() != null) {
            		appendSegment(buffer, (SegmentOraclev9i)unique.getIndexSegment(), false, prettyPrint, unique.getTableSpace(), unique.getLogging());
            	} else {
            		if (unique.getTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()){
            			appendStringWithSpace(buffer, "TABLESPACE");
            			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
            			appendNewLine(buffer,prettyPrint, 1);
            		}
            		if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
            			// Logging values other than "YES" or "NO" write nothing and leave the
            			// database default in force.
            			if ("YES".equalsIgnoreCase(unique.getLogging())) {
            				appendStringWithSpace(buffer, "LOGGING");
                        	appendNewLine(buffer,prettyPrint, 1);
                        } else if ("NO".equalsIgnoreCase(unique.getLogging())) {
            				appendStringWithSpace(buffer, "NOLOGGING");
                        	appendNewLine(buffer,prettyPrint, 1);
            			}
            		}
            	}
            }

			// "NO" gives NOSORT; "REVERSE" always writes REVERSE, with SORT before it only when
			// default settings are included; any other value writes SORT only when defaults are
			// included.
			if (unique.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(buffer, "NOSORT");
				appendNewLine(buffer,prettyPrint, 1);
			} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    appendStringWithSpace(buffer, "SORT");
                appendStringWithSpace(buffer, "REVERSE");
				appendNewLine(buffer,prettyPrint, 1);
			} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendStringWithSpace(buffer, "SORT");
            	appendNewLine(buffer,prettyPrint, 1);
			}

			// getIndexSort() and getComputeStatistics() are called without null checks, so both
			// must be non-null here.
			if (unique.getComputeStatistics().equalsIgnoreCase("YES"))
                appendStringWithSpace(buffer, "COMPUTE STATISTICS");
        }
    }

    /**
     * Writes a global range-partitioned index clause only when a global partition list is set;
     * otherwise nothing is appended.
     */
    private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {

        if (unique.getUsingIndexGlobalPL() != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i)unique.getUsingIndexGlobalPL(), prettyPrint);
        }
    }

    /**
     * Same clause as for a unique constraint, but taken from the primary key's global partition
     * list.
     */
    private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {

        if (pkProxy.getIndexGlobalPL() != null) {
            appendNewLine(buffer, prettyPrint, 1);
        	appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
    		appendStringWithSpace(buffer, this.storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
    		appendStringWithSpace(buffer, ')');
    		appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i)pkProxy.getIndexGlobalPL(), prettyPrint);
        }
    }

    private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev9i globalPartitionList, boolean prettyPrint) {
		IndexGlobalPartitionSetOraclev9i globalPartitionSet = (IndexGlobalPartitionSetOraclev9i)((StorageDesignOraclev9i)globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
		Object[] gpArray =  globalPartitionSet.toArray();
		// The set's own order is not relied on: partitions are sorted by getPosition() ascending
		// so VALUES LESS THAN bounds come out in declared order, e.g. positions 3,1,2 are written
		// as 1,2,3.
		Arrays.sort(gpArray, new GlobalPossitionComparator() );
		List setList = new ArrayList();
		for( int i = 0 ; i < gpArray.length ;i++){
			setList.add((IndexGlobalPartitionOraclev9i)gpArray[i]);
		}
		Iterator setIt = setList.iterator();
		boolean first = true;
		while (setIt.hasNext()) {
			IndexGlobalPartitionOraclev9i globalPartition = (IndexGlobalPartitionOraclev9i)setIt.next();
			if (globalPartition.getIndexGlobalPartList() != null) {
				// A partition belongs to this list only when both lists' toString() values match
				// ignoring case; the set holds global partitions of every list in the storage
				// design, so the rest are skipped.
				if (globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(globalPartitionList.toString())) {
					// The first matching partition opens the list and later ones are preceded by a
					// comma, so the commas fall only between entries.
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
    				// A name starting with "SYS_" in any case is left out, so the partition is
    				// written unnamed and the database assigns a name on creation.
    				if (!globalPartition.getName().toUpperCase().startsWith("SYS_"))
                        appendStringWithSpace(buffer, this.storageDesign.getFormatedName(globalPartition));
                    appendStringWithSpace(buffer, "VALUES LESS THAN");
                    appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, globalPartition.getValueList());
                    appendStringWithSpace(buffer, ')');

                    if (globalPartition.getSegment() != null) {
                        appendSegment(buffer, (SegmentOraclev9i)globalPartition.getSegment(), false, prettyPrint, globalPartition.getTableSpace(), globalPartition.getLogging());
                    } else {
                        if (globalPartition.getTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()){
                            appendStringWithSpace(buffer, "TABLESPACE");
                            appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
                        }
                        // Unlike the unique-index path, logging is also gated on the storage
                        // design being open.
                        if (this.storageDesign.isOpen() && this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                            if ("YES".equalsIgnoreCase(globalPartition.getLogging())) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "LOGGING");
                            } else if ("NO".equalsIgnoreCase(globalPartition.getLogging())) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "NOLOGGING");
                            }
                        }
                    }
				}
			}
		}
		// The closing parenthesis is written only if at least one partition matched; with none, no
		// empty "( )" list is emitted.
		if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
    }

	/**
	 * Orders global partitions by getPosition(); equal positions compare as 0 and keep their
	 * relative order, because Arrays.sort on objects is stable.
	 */
	static class GlobalPossitionComparator implements Comparator {
		public int compare(Object one, Object two) {
			if( ((IndexGlobalPartitionOraclev9i)one).getPosition() > ((IndexGlobalPartitionOraclev9i)two).getPosition() )  return 1 ;
			else if(((IndexGlobalPartitionOraclev9i)one).getPosition() < ((IndexGlobalPartitionOraclev9i)two).getPosition()) return -1 ;
			return 0 ;
		}
   }

   /**
    * Writes the PARTITION BY clause for the table's partition type; a null partition list writes
    * nothing, and an unmatched type writes only the leading new line.
    */
   private void appendPartitionList(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        PartitionListOraclev9i partitionList = (PartitionListOraclev9i) tableProxy.getPartitionList();
        if (partitionList != null) {
        	String partitionType = partitionList.getPartitionType();
            appendNewLine(buffer, prettyPrint, 1);
            if (("RANGE").equalsIgnoreCase(partitionType)) {
            	appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
	            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
                appendPartitions(buffer, partitionList, false, prettyPrint);
            } else if (("COMPOSITE BY HASH").equalsIgnoreCase(partitionType)) {
            	appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
    	        appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
	            appendStringWithSpace(buffer, "SUBPARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
	            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            	appendStringWithSpace(buffer, ')');
                // With no storage template, a quantity of 1 or less and no tablespaces is the
                // default, so "SUBPARTITIONS 1" is written only when default settings are
                // included.
                if ("NO".equals(partitionList.getUseSubpartStorageTemplate())) {
                    if (partitionList.getSubPartitionsQuantity() <= 1 && "".equals(partitionList.getSubPartitionsTableSpaces())) {
                        if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer,prettyPrint, 1);
                            appendStringWithSpace(buffer, "SUBPARTITIONS");
                            appendStringWithSpace(buffer, "1");
                        }
                    } else {
            			appendNewLine(buffer,prettyPrint, 1);
		                appendStringWithSpace(buffer, "SUBPARTITIONS");
            	        appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());
						// STORE IN follows only when subpartition tablespaces were given; an empty
						// string means none.
						if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
                			appendNewLine(buffer,prettyPrint, 1);
                    		appendStringWithSpace(buffer, "STORE IN");
                    		appendStringWithSpace(buffer, '(');
                    		appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
                    		appendStringWithSpace(buffer, ')');
						}
                	}
                } else {
                	appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
                }
	        	appendPartitions(buffer, partitionList, true, prettyPrint);
            } else if (("COMPOSITE BY LIST").equalsIgnoreCase(partitionType)) {
        		appendStringWithSpace(buffer, "PARTITION");
        		appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
    	        appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
	            appendStringWithSpace(buffer, "SUBPARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "LIST");
	            appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            	appendStringWithSpace(buffer, ')');
	        	appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
	        	appendPartitions(buffer, partitionList, true, prettyPrint);
            } else if (("HASH BY QUANTITY").equalsIgnoreCase(partitionType)) {
	            appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
            	appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
                appendStringWithSpace(buffer, "PARTITIONS");
            	appendStringWithSpace(buffer, partitionList.getHashPQuantity());
            	// STORE IN and the OVERFLOW STORE IN clause are each written only when their
            	// tablespace list is a non-empty string.
            	if (!"".equals(partitionList.getHashPTableSpaces())) {
            		appendNewLine(buffer,prettyPrint, 1);
                    appendStringWithSpace(buffer, "STORE IN");
                    appendStringWithSpace(buffer, '(');
	                appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
        	        appendStringWithSpace(buffer, ')');
                }
            	if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
            		appendNewLine(buffer,prettyPrint, 1);
                    appendStringWithSpace(buffer, "OVERFLOW");
	                appendStringWithSpace(buffer, "STORE IN");
        	        appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));
                    appendStringWithSpace(buffer, ')');
                }
            } else if (("HASH BY LIST OF PARTITIONS").equalsIgnoreCase(partitionType)) {
	            appendStringWithSpace(buffer, "PARTITION");
    	        appendStringWithSpace(buffer, "BY");
        	    appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
            	appendStringWithSpace(buffer, ')');
	          	appendHashPartitions(buffer, tableProxy, prettyPrint);
            } else if (("LIST").equalsIgnoreCase(partitionType)) {
    	        appendStringWithSpace(buffer, "PARTITION");
        	    appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "LIST");
	            appendStringWithSpace(buffer, '(');
    	        appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
				appendListPartitions(buffer, tableProxy, prettyPrint);
            }
        }
    }

    /**
     * Writes SUBPARTITION TEMPLATE only when at least one template exists; otherwise the table
     * uses no template.
     */
    private void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {

        StorageObjectCollection templates= tableProxy.getListStorageTemplates();
		if (templates.size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');
            for( int i = 0 ; i < templates.size() ; i++){
            	ListStorageTemplatePartitionOraclev9i temp = (ListStorageTemplatePartitionOraclev9i)(templates.getElement(i));
                // A comma goes before every entry but the first, separating entries without a
                // trailing comma.
                if( i > 0 ) appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "SUBPARTITION");
					if( !temp.getName().toUpperCase().startsWith("SYS_"))
						appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
                appendStringWithSpace(buffer, "VALUES");
                appendStringWithSpace(buffer, '(');
                // An empty value list is written as VALUES (DEFAULT), the catch-all subpartition.
                if (!"".equalsIgnoreCase(temp.getValueList()))
                    appendStringWithSpace(buffer, temp.getValueList());
                else
                    appendStringWithSpace(buffer, "DEFAULT");
                appendStringWithSpace(buffer, ')');
            	appendPartStorage(buffer, temp, prettyPrint);
        	}
        	appendNewLine(buffer, prettyPrint, 1);
        	appendStringWithSpace(buffer, ')');
    	}
    }

    /**
     * Hash templates are read from the same list-template collection, and each element must be a
     * HashPartitionOraclev9i or the cast fails.
     */
    private void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        if (tableProxy.getListStorageTemplates().size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");

			Iterator setIt = tableProxy.getListStorageTemplates().iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i partition = (HashPartitionOraclev9i)setIt.next();
				if (first) {
       	    		appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}
   	    		appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				// system-generated names are left out
					if( !partition.getName().toUpperCase().startsWith("SYS_"))
						appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
            	appendPartStorage(buffer, partition, prettyPrint);
			}

			// The list is closed only if it was opened; the outer size check makes this always
			// true unless the iterator yields nothing.
			if (!first) {
       	    	appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

}
