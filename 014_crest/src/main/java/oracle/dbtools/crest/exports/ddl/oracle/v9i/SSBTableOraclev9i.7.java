package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.Comparator;
import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ClusterOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueSetOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle {

    private StorageDesignOraclev9i storageDesign;
    private Table table;
    
    /**
     * Writes the physical attributes of one segment, each guarded by its own design setting;
     * nothing is written when the segment is null or not marked for generation.
     */
    private void appendSegment(StringBuffer buffer, SegmentOraclev9i segment, boolean pctUsed, boolean prettyPrint, TableSpaceOracle tableSpace, String logging) {
        if (segment != null && segment.isMarkedGenerate()) {
            
            if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
                    appendNewLine(buffer,prettyPrint,2);
                    appendStringWithSpace(buffer, "PCTFREE");
                    appendStringWithSpace(buffer,segment.getPCTFree());
                }
                // Callers pass false for index-organized tables, so PCTUSED is left out for them.
                if(pctUsed) {
                    if(storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "PCTUSED");
                        appendStringWithSpace(buffer,segment.getPCTUsed());
                    }
                }
                if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
                    // INITRANS is written only above 1 unless default settings are requested, in
                    // which case 1 is written.
                    if (segment.getInitrans()>1) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer,segment.getInitrans());
                    } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer,"1");
                    }
                    // MAXTRANS follows the same rule, with 255 written as the default value.
                    if (segment.getMaxTrans()>1) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "MAXTRANS");
                        appendStringWithSpace(buffer,segment.getMaxTrans());
                    } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "MAXTRANS");
                        appendStringWithSpace(buffer,"255");
                    }
                }
            }
            
            if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                // A tablespace passed in by the caller wins over the segment's own tablespace.
                if (tableSpace!=null) {
                    appendNewLine(buffer,prettyPrint,2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer,storageDesign.getFormatedName(tableSpace));    
                } else if (segment.getTableSpace()!=null) {
                    appendNewLine(buffer,prettyPrint,2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer,storageDesign.getFormatedName(segment.getTableSpace()));
                }
            }
            
            // An empty logging value writes nothing; "NO" in any case gives NOLOGGING and every
            // other value gives LOGGING.
            if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && !"".equals(logging)) {
                appendNewLine(buffer,prettyPrint,2);
                if (logging.equalsIgnoreCase("NO")) {
                    appendStringWithSpace(buffer,"NOLOGGING");
                } else {
                    appendStringWithSpace(buffer,"LOGGING");
                }
            }
            
            if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                appendNewLine(buffer,prettyPrint,2);
                appendStringWithSpace(buffer, "STORAGE");
                appendStringWithSpace(buffer,'(');
                appendNewLine(buffer,prettyPrint,2);
                boolean props = false;

                // INITIAL and NEXT are written only when positive, so a zero or negative extent
                // leaves the database default; the other storage values are written whenever their
                // setting is on.
                if(segment.getSCInitialExtent()>0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
                    appendStringWithSpace(buffer, "INITIAL");    
                    appendStringWithSpace(buffer, segment.getSCInitialExtent());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(segment.getSCNextExtent()>0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
                    appendStringWithSpace(buffer, "NEXT");  
                    appendStringWithSpace(buffer, segment.getSCNextExtent());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
                    appendStringWithSpace(buffer, "PCTINCREASE");  
                    appendStringWithSpace(buffer, segment.getSCPctIncrease());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MINEXTENTS");  
                    appendStringWithSpace(buffer, segment.getSCMinExtents());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MAXEXTENTS");  
                    appendStringWithSpace(buffer, segment.getSCMaxExtents());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
                    appendStringWithSpace(buffer, "FREELISTS");  
                    appendStringWithSpace(buffer, segment.getSCFreeLists());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
                    appendStringWithSpace(buffer, "FREELIST");  
                    appendStringWithSpace(buffer, "GROUPS");    
                    appendStringWithSpace(buffer, segment.getSCFreelistGroups());
                    appendNewLine(buffer,prettyPrint,2);
                    props = true;
                }

                if(storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
                    appendStringWithSpace(buffer, "BUFFER_POOL");
                    appendStringWithSpace(buffer, segment.getSCBufferPool());
                    // BUFFER_POOL ends with a new line at depth 1 instead of 2, so the closing
                    // parenthesis lines up with STORAGE.
                    appendNewLine(buffer,prettyPrint,1);
                    props = true;
                }

                // props records whether any storage value was written; an empty "STORAGE ( )" is
                // never emitted.
                if(props) {
                    appendStringWithSpace(buffer, ')');
                } else {
                    // no storage property was written: drop the empty STORAGE clause
                    buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
                }
            }
        } 
    }
    
    /**
     * Writes the table proxy's tablespace unless it is null or named "[NONE]" in any case.
     */
    private void appendTableSpace(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
            TableSpaceOracle tableSpace = tableProxy.getTableSpace();
            if (tableSpace!=null && !"[NONE]".equalsIgnoreCase(tableSpace.getName())) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer,storageDesign.getFormatedName(tableSpace));    
            }
        }
    }
    
    /**
     * Writes the organization clause: ORGANIZATION INDEX, the external table clause with its
     * reject limit, or ORGANIZATION HEAP when defaults are requested and the table is not a Big
     * Spatial Table.
     */
    private void appendOrganization(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
        if (indexOrg) {
            appendNewLine(buffer,prettyPrint,1);
            appendStringWithSpace(buffer, "ORGANIZATION");
            appendStringWithSpace(buffer, "INDEX");
        } else if ("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
            appendExternalTableClause(buffer, tableProxy, prettyPrint); 
            appendRejectLimit(buffer, tableProxy, prettyPrint);
        } else {
            // for Big Spatial Tables do not add ORGANIZATION HEAP
            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() && !table.isBST()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "ORGANIZATION");
                appendStringWithSpace(buffer, "HEAP");
            }
        }
        
        if(!"EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
            //The following configuration applies to heap and index organized tables
            if (tableProxy.getSegment()==null) {
                appendTableSpace(buffer, tableProxy, prettyPrint);
                if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                    if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
                        appendStringWithSpace(buffer, "LOGGING");
                    } else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
                        appendStringWithSpace(buffer, "NOLOGGING");
                    }
                }
            } else {
                // !indexOrg tells appendSegment to leave out PCTUSED for index-organized tables.
                appendSegment(buffer, (SegmentOraclev9i) tableProxy.getSegment(), !indexOrg, prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging());
            }
        }
        
        if (indexOrg) {
            // getIOTMappingTable is dereferenced directly, so it is expected to be non-null for
            // index-organized tables.
            if (tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "MAPPING TABLE");
            }
            
            // A positive threshold is written as is; otherwise 50 is written only when default
            // settings are requested.
            if(tableProxy.getIotPctThreshold()>0) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer,tableProxy.getIotPctThreshold());
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer,"50");
            }

            // A positive prefix count gives COMPRESS n; otherwise NOCOMPRESS is written only when
            // defaults are requested.
            if(tableProxy.getIotCompress()>0) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "COMPRESS");
                appendStringWithSpace(buffer,tableProxy.getIotCompress());
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            }
            
            //Overflow 
            TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
            String overflowLogging = tableProxy.getIotOverflowLogging();
            SegmentOraclev9i overflowSegment = (SegmentOraclev9i) tableProxy.getIotOverflowSegment();
            ColumnProxy includingColumn = tableProxy.getIotIncluding();
            
            // An OVERFLOW clause is written when any overflow attribute or an INCLUDING column is
            // set; overflowLogging must be non-null, as equals is called on it.
            if(overflowTableSpace!=null || !overflowLogging.equals("") || overflowSegment!=null || includingColumn!=null) {
                appendNewLine(buffer,prettyPrint,1);
                if(includingColumn!=null) {
                    appendStringWithSpace(buffer, "INCLUDING");
                    appendStringWithSpace(buffer,storageDesign.getFormatedName(includingColumn));
                    appendNewLine(buffer,prettyPrint,1);
                }
                appendStringWithSpace(buffer, "OVERFLOW");
                // An overflow without its own tablespace or logging takes the table's values.
                if (overflowTableSpace==null)
                    overflowTableSpace = tableProxy.getTableSpace();
                if (overflowLogging.equals(""))
                    overflowLogging = tableProxy.getLogging();
                if(overflowSegment!=null) {
                    appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
                } else {
                    if(overflowTableSpace!=null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendNewLine(buffer,prettyPrint,1);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer,storageDesign.getFormatedName(overflowTableSpace));     
                    }
                    // Overflow logging without a segment is written only while the storage design
                    // is open.
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("NO".equalsIgnoreCase(overflowLogging)) {
                            appendNewLine(buffer,prettyPrint,1);
                            appendStringWithSpace(buffer,"NOLOGGING");
                        } else if ("YES".equalsIgnoreCase(overflowLogging)) {
                            appendNewLine(buffer,prettyPrint,1);
                            appendStringWithSpace(buffer,"LOGGING");
                        }
                            
                    }
                } 
            }
        } else if(!"EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
            // Data segment compression applies only to heap tables here; external tables get no
            // COMPRESS clause.
            if(tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "COMPRESS");
            } else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            }
        }
        
        // ROW MOVEMENT is written only for partitioned tables, and anything other than "ENABLE"
        // gives DISABLE.
        if ("YES".equalsIgnoreCase(tableProxy.getPartitioned())) {
            appendNewLine(buffer,prettyPrint,1);
            if ("ENABLE".equalsIgnoreCase(tableProxy.getParttitionedRowMovement()))
                appendStringWithSpace(buffer,"ENABLE");
            else 
                appendStringWithSpace(buffer,"DISABLE");
            appendStringWithSpace(buffer,"ROW MOVEMENT");
        }
    }
    
    /**
     * A clustered table gets only the CLUSTER clause; organization and LOB storage are written
     * only for tables outside a cluster.
     */
    private void appendCluster(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        ClusterOraclev9i cluster = (ClusterOraclev9i) tableProxy.getCluster();
        if (cluster!=null) {
            appendNewLine(buffer,prettyPrint,1);
            appendStringWithSpace(buffer, "CLUSTER");
            appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(cluster));  
            // The column list is added only when cluster column IDs are set.
            if (!"".equalsIgnoreCase(tableProxy.getClusterColumns())) {
                appendStringWithSpace(buffer,'(');
                appendStringWithSpace(buffer,storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
                appendStringWithSpace(buffer,')');
            }  
        } else {
            appendOrganization(buffer, tableProxy, prettyPrint);
            // LOB storage clauses are skipped for spatial tables.
            if (!table.isSpatialTable()) {
                    for (int i=0; i<tableProxy.getLobStorages().size(); i++) 
                        appendLobStorage(buffer, (LobStorageOraclev9i) tableProxy.getLobStorages().getElement(i), prettyPrint);
            }
        }
    }
    
    /**
     * Orders partitions by ascending position; equal positions compare as 0, so their relative
     * order comes from the sort used.
     */
    static class PossitionComparator implements Comparator {
        @Override
        public int compare(Object one, Object two) {
            if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i)two).getPosition()) return 1;
            if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i)two).getPosition()) return -1; 
            return 0;
        }
    }
    
    /**
     * Writes an ALTER TABLE ... ADD CONSTRAINT ... UNIQUE statement for each unique key of this
     * table proxy that is marked for generation, plus a MODIFY ... RELY statement when rely is
     * set.
     */
    private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        if (tableProxy!=null) {
            UniqueSetOraclev9i uniqueSet  = (UniqueSetOraclev9i) ((StorageDesignOraclev9i) tableProxy.getStorageDesign()).getUniqueSet();
            for (Iterator it = uniqueSet.iterator(); it.hasNext();) {
                UniqueOraclev9i unique = (UniqueOraclev9i) it.next();
                Index ind = (Index) unique.getObject();
                // The unique set belongs to the whole storage design, so keys of other tables are
                // skipped by identity comparison.
                if (unique.getTableProxy()!=tableProxy || !unique.isMarkedGenerate()) continue;
                // A key with neither columns nor an index expression is reported as an error
                // comment and counted, and no statement is written for it.
                if (unique.getColumnProxies().length==0 && "".equals(ind.getIndexExpression())) {
                    appendStringWithSpace(oldbuffer,"-- Error - Unique Constraint "+unique.getTable()+"."+unique.getName()+" doesn't have columns");
                    incrementErrors();
                    continue;
                }
                
                appendNewLine(oldbuffer, prettyPrint, 0);
                // A changed, non-empty comment on the storage object wins over the comment of the
                // underlying design object.
                if(unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment()))
                    appendComment(oldbuffer,unique);
                else if (!"".equalsIgnoreCase(unique.getObject().getComment()))
                    appendComment(oldbuffer,unique.getObject());
                
                String uniqueName = unique.getName();
                // A name that is too long is reported and counted as an error, but the statement
                // is still written.
                if (uniqueName.length() > tableProxy.getMaxNameLength()) {
                    appendNewLine(oldbuffer,prettyPrint,0);
                    appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length("+tableProxy.getMaxNameLength()+")");
                    appendNewLine(oldbuffer,prettyPrint,0);
                    incrementErrors();
                }
                ColumnProxy[] columns = unique.getColumnProxies();
                
                appendStringWithSpace(buffer, "ALTER");
                appendStringWithSpace(buffer,"TABLE");
                appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(tableProxy));
                // The statement text up to the table name is kept as advancedComment and passed to
                // appendToBuffer.
                advancedComment = buffer.toString();
                
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer,"ADD");
                appendStringWithSpace(buffer,"CONSTRAINT");
                appendStringWithSpace(buffer,storageDesign.getFormatedName(unique));
                        
                appendStringWithSpace(buffer,"UNIQUE");
                appendStringWithSpace(buffer,'(');
                
                // An index expression, when present, replaces the column list inside the
                // parentheses.
                if (!"".equals(ind.getIndexExpression()))
                    appendStringWithSpace(buffer, ind.getIndexExpression());
                else 
                    for (int i = 0; i<columns.length; i++) {
                        ColumnProxy column = columns[i];
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(column));
                        if (i<columns.length-1)
                            appendStringWithSpace(buffer,',');
                    }
                appendStringWithSpace(buffer,')');
                
                // Any deferrable value other than "NO" makes the key DEFERRABLE.
                if (!"NO".equalsIgnoreCase(unique.getDeferrable())) {
                    appendStringWithSpace(buffer,"DEFERRABLE");
                    if ("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
                        appendStringWithSpace(buffer,"INITIALLY");
                        appendStringWithSpace(buffer,"DEFERRED");
                    } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendStringWithSpace(buffer,"INITIALLY");
                        appendStringWithSpace(buffer,"IMMEDIATE");
                    }
                } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer,"NOT");
                    appendStringWithSpace(buffer,"DEFERRABLE");
                }
                
                if (!"NO".equalsIgnoreCase(unique.getUsingIndex()))
                    appendUniqueUsingIndex(buffer, unique, prettyPrint);
                
                
                if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    if("YES".equalsIgnoreCase(unique.getEnable())) {
                        appendStringWithSpace(buffer,"ENABLE");
                    } else {
                        appendStringWithSpace(buffer,"DISABLE");
                    }
                    if("YES".equalsIgnoreCase(unique.getValidate())) {
                        appendStringWithSpace(buffer,"VALIDATE");
                    } else {
                        appendStringWithSpace(buffer,"NOVALIDATE");
                    }
                } else {
                    // Without default settings only non-default states are written: DISABLE, with
                    // VALIDATE when set, and NOVALIDATE when validate is not "YES".
                    if(!"YES".equalsIgnoreCase(unique.getEnable())) {
                        appendStringWithSpace(buffer,"DISABLE");
                        if("YES".equalsIgnoreCase(unique.getValidate())) {
                            appendStringWithSpace(buffer,"VALIDATE");
                        }
                    }
                    if(!"YES".equalsIgnoreCase(unique.getValidate())) {
                        appendStringWithSpace(buffer,"NOVALIDATE");
                    }
                }
                
                // The clause is flushed first, then the line finisher is appended and flushed as a
                // second piece.
                appendToBuffer(oldbuffer, buffer, advancedComment);
                
                appendLineFinisher(buffer,prettyPrint);
                appendNewLine(buffer,prettyPrint,0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                
                incrementAlterTable();

                // getRely is compared case-sensitively and must be non-null.
                if (unique.getRely().equals("YES")) {
                    appendStringWithSpace(buffer, "ALTER");
                    appendStringWithSpace(buffer,"TABLE");
                    appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(unique.getTableProxy()));
                    appendNewLine(buffer,prettyPrint,1);
                    appendStringWithSpace(buffer,"MODIFY");
                    appendStringWithSpace(buffer,"CONSTRAINT");
                    appendStringWithSpace(buffer,storageDesign.getFormatedName(unique));
                    advancedComment = buffer.toString();
                    appendStringWithSpace(buffer,"RELY");
                    appendToBuffer(oldbuffer, buffer, advancedComment);
                    appendNewLine(buffer,prettyPrint,0);
                    
                    appendLineFinisher(buffer,prettyPrint);
                    appendNewLine(buffer,prettyPrint,0);
                    appendToBuffer(oldbuffer, buffer, advancedComment);
                    
                    incrementAlterTable();
                }
                
            }
        }
    }
    
}
