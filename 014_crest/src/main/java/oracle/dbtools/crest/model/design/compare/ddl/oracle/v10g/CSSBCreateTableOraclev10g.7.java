package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.Comparator;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ClusterOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.LobStorageOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.TableProxyOraclev12c;

public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	private CompareObjectSelection tableObj;
    
    /**
     * Writes the segment attributes, tablespace, logging and STORAGE clause. Writes nothing when
     * segment is null. A non-null tableSpace wins over the segment's own. An empty logging writes
     * no logging clause, "NO" writes NOLOGGING, and any other value writes LOGGING.
     */
    private void appendSegment(final StringBuffer buffer, final SegmentOraclev10g segment, final boolean pctUsed, final boolean prettyPrint, final TableSpaceOracle tableSpace, final String logging) {
        if(segment != null) {
            if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "PCTFREE");
                    appendStringWithSpace(buffer, segment.getPCTFree());
                }
                if(pctUsed && storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "PCTUSED");
                    appendStringWithSpace(buffer, segment.getPCTUsed());
                }
                if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
                    // INITRANS is written only above 1. Otherwise the literal 1 appears only when
                    // default settings are requested, and MAXTRANS below follows the same rule
                    // with 255.
                    if(segment.getInitrans() > 1) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer, segment.getInitrans());
                    } else {
                        if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "INITRANS");
                            appendStringWithSpace(buffer, "1");
                        }
                    }
                    // MAXTRANS is left out entirely when the storage design is a
                    // StorageDesignOraclev11g.
                    if(!(storageDesign instanceof StorageDesignOraclev11g)) {
                        if(segment.getMaxTrans() > 1) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "MAXTRANS");
                            appendStringWithSpace(buffer, segment.getMaxTrans());
                        } else {
                            if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "MAXTRANS");
                                appendStringWithSpace(buffer, "255");
                            }
                        }
                    }
                }
            }
            if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                if(tableSpace != null) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
                } else {
                    if(segment.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
                    }
                }
            }
            if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && !"".equals(logging)) {
                appendNewLine(buffer, prettyPrint, 2);
                if(logging.equalsIgnoreCase("NO")) {
                    appendStringWithSpace(buffer, "NOLOGGING");
                } else {
                    appendStringWithSpace(buffer, "LOGGING");
                }
            }
            // STORAGE ( is written before any property is known. props records whether one
            // followed; if none did, the literal "STORAGE (" is cut from the buffer together with
            // everything after it. The appends here must keep producing exactly that text, or
            // lastIndexOf returns -1 and replace throws.
            if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "STORAGE");
                appendStringWithSpace(buffer, '(');
                appendNewLine(buffer, prettyPrint, 2);
                boolean props = false;
                // INITIAL and NEXT need a positive value. The remaining storage properties are
                // written whenever their setting is on, even at zero.
                if(segment.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
                    appendStringWithSpace(buffer, "INITIAL");
                    appendStringWithSpace(buffer, segment.getSCInitialExtent());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(segment.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
                    appendStringWithSpace(buffer, "NEXT");
                    appendStringWithSpace(buffer, segment.getSCNextExtent());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
                    appendStringWithSpace(buffer, "PCTINCREASE");
                    appendStringWithSpace(buffer, segment.getSCPctIncrease());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MINEXTENTS");
                    appendStringWithSpace(buffer, segment.getSCMinExtents());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MAXEXTENTS");
                    appendStringWithSpace(buffer, segment.getSCMaxExtents());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
                    appendStringWithSpace(buffer, "FREELISTS");
                    appendStringWithSpace(buffer, segment.getSCFreeLists());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
                    appendStringWithSpace(buffer, "FREELIST");
                    appendStringWithSpace(buffer, "GROUPS");
                    appendStringWithSpace(buffer, segment.getSCFreelistGroups());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
                    appendStringWithSpace(buffer, "BUFFER_POOL");
                    appendStringWithSpace(buffer, segment.getSCBufferPool());
                    // Unlike the other properties, BUFFER_POOL breaks the line at indent 1, so the
                    // closing parenthesis sits at the outer level.
                    appendNewLine(buffer, prettyPrint, 1);
                    props = true;
                }
                if(props) {
                    appendStringWithSpace(buffer, ')');
                } else {
                    // no storage property was written: drop the empty STORAGE clause
                    buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
                }
            }
        }
    }

    /**
     * Writes the organization clause, then storage. An index-organized table passes pctUsed false,
     * so PCTUSED is never written for it, and gets the IOT options. Any other table gets
     * compression and, for 12c proxies, in-memory options.
     */
    private void appendOrganization(final StringBuffer buffer, final TableProxyOraclev10g tableProxy, final boolean prettyPrint) {
        final boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
        if(indexOrg) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ORGANIZATION");
            appendStringWithSpace(buffer, "INDEX");
        } else if("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
        	SSBTableOraclev10g.appendExternalTableClause(buffer, tableProxy, prettyPrint);
        	SSBTableOraclev10g.appendRejectLimit(buffer, tableProxy, prettyPrint);
        } else {
            // NORMAL - include if default is required
        	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() && !((Table)tableProxy.getObject()).isBST()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "ORGANIZATION");
                appendStringWithSpace(buffer, "HEAP");
            }
        }
        // With a segment, appendSegment writes tablespace and logging. Without one they are
        // written here, a tablespace named "[NONE]" is skipped, and logging appears only while the
        // storage design is open.
        if(tableProxy.getSegment() != null) {
            appendSegment(buffer, (SegmentOraclev10g)tableProxy.getSegment(), !indexOrg, prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging());
        } else {
            if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                final TableSpaceOracle tableSpace = tableProxy.getTableSpace();
                if(tableSpace != null && !"[NONE]".equalsIgnoreCase(tableSpace.getName())) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
                }
            }
            if(storageDesign.isOpen()) {
	            if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
	                // Only YES and NO produce a clause; any other logging value writes nothing.
	                if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
	                    appendNewLine(buffer, prettyPrint, 1);
	                    appendStringWithSpace(buffer, "LOGGING");
	                } else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
	                    appendNewLine(buffer, prettyPrint, 1);
	                    appendStringWithSpace(buffer, "NOLOGGING");
	                }
	            }
            }
        }
        if(indexOrg) {
            // getIOTMappingTable must not be null, since it is dereferenced directly.
            if(tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "MAPPING TABLE");
            }
            // A threshold of 0 or less writes PCTTHRESHOLD 50 only when default settings are
            // requested.
            if(tableProxy.getIotPctThreshold() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer, tableProxy.getIotPctThreshold());
            } else {
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "PCTTHRESHOLD");
                    appendStringWithSpace(buffer, "50");
            	}
            }
            // A prefix length of 0 or less writes NOCOMPRESS only when default settings are
            // requested.
            if(tableProxy.getIotCompress() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "COMPRESS");
                appendStringWithSpace(buffer, tableProxy.getIotCompress());
            } else {
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
            	}
            }
            TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
            String overflowLogging = tableProxy.getIotOverflowLogging();
            SegmentOraclev10g overflowSegment = (SegmentOraclev10g)tableProxy.getIotOverflowSegment();
            ColumnProxy includingColumn = tableProxy.getIotIncluding();
            // The OVERFLOW clause is written when any overflow attribute is set.
            // getIotOverflowLogging must not be null, and an empty string counts as unset.
            if(overflowTableSpace != null || !overflowLogging.equals("") || overflowSegment != null || includingColumn != null) {
                // To be included in the DDL
                appendNewLine(buffer, prettyPrint, 1);
                // INCLUDING has to precede OVERFLOW in the clause.
                if(includingColumn != null) {
                    appendStringWithSpace(buffer, "INCLUDING");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(includingColumn));
                    appendNewLine(buffer, prettyPrint, 1);
                }
                appendStringWithSpace(buffer, "OVERFLOW");
                // An unset overflow tablespace or logging falls back to the table's own values.
                if(overflowTableSpace == null) {
                    overflowTableSpace = tableProxy.getTableSpace();
                }
                if(overflowLogging.equals("")) {
                    overflowLogging = tableProxy.getLogging();
                }
                if(overflowSegment != null) {
                    appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
                } else {
                    if(overflowTableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
                    }
                    if(storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("NO".equalsIgnoreCase(overflowLogging)) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "NOLOGGING");
                        } else if ("YES".equalsIgnoreCase(overflowLogging)) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "LOGGING");
                        }
                    }
                }
            }
        } else {
            // The compression keywords themselves are chosen only for TableProxyOraclev11g
            // proxies.
            if(tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                if(tableProxy instanceof TableProxyOraclev11g) {
                	String compressionType = ((TableProxyOraclev11g)tableProxy).getCompressionType();
                	// An empty compression type means plain COMPRESS whatever the design version.
                	if(compressionType.length() == 0) {
                		appendStringWithSpace(buffer, "COMPRESS");
                	} else {
                		// A 12c design splits by store: BASIC or ADVANCED gives e.g. "ROW STORE
                		// COMPRESS ADVANCED", and any other type gives "COLUMN STORE COMPRESS FOR
                		// <type>".
                		if(storageDesign instanceof StorageDesignOraclev12c) {
                			if(compressionType.equals("BASIC") || compressionType.equals("ADVANCED")) {
    	                		appendStringWithSpace(buffer, "ROW");
    	                		appendStringWithSpace(buffer, "STORE");
    	                		appendStringWithSpace(buffer, "COMPRESS");
                			} else {
    	                		appendStringWithSpace(buffer, "COLUMN");
    	                		appendStringWithSpace(buffer, "STORE");
    	                		appendStringWithSpace(buffer, "COMPRESS");
    	                		appendStringWithSpace(buffer, "FOR");
                			}
	                		appendStringWithSpace(buffer, compressionType);
                		} else {
	                		appendStringWithSpace(buffer, "COMPRESS");
	                		if(!compressionType.equals("BASIC")) {
	                			appendStringWithSpace(buffer, "FOR");
	    	                	appendStringWithSpace(buffer, compressionType);
	                		}
                		}
                	}
                }
                
            } else {
            	// NOCOMPRESS is written only when default settings are requested.
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
            	}
            }
            if(tableProxy instanceof TableProxyOraclev12c) {
            	TableProxyOraclev12c tableProxy12c = (TableProxyOraclev12c)tableProxy;
            	String inMemory = tableProxy12c.getInMemory();
            	// Only "YES" and "NO" produce a clause; any other in-memory value writes nothing.
            	if(inMemory.equals("YES")) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "INMEMORY");
                	String inMemoryCompression = tableProxy12c.getInMemoryCompression();
                	if(!inMemoryCompression.isEmpty()) {
                		// "NO MEMCOMPRESS" already carries its keyword and is written as it
                		// stands; any other value gets a MEMCOMPRESS prefix.
                		if(!inMemoryCompression.equals("NO MEMCOMPRESS")) {
                    		appendStringWithSpace(buffer, "MEMCOMPRESS");
                		}
                		appendStringWithSpace(buffer, inMemoryCompression);
                	}
                	String inMemoryPriority = tableProxy12c.getInMemoryPriority();
                	if(!inMemoryPriority.isEmpty()) {
                		appendStringWithSpace(buffer, "PRIORITY");
                		appendStringWithSpace(buffer, inMemoryPriority);
                	}
                	String inMemoryDistribute = tableProxy12c.getInMemoryDistribute();
                	if(!inMemoryDistribute.isEmpty()) {
                		appendStringWithSpace(buffer, "DISTRIBUTE");
                		appendStringWithSpace(buffer, inMemoryDistribute);
                	}
                	String inMemoryDuplicate = tableProxy12c.getInMemoryDuplicate();
                	// The duplicate value is written without a keyword in front.
                	if(!inMemoryDuplicate.isEmpty()) {
                		appendStringWithSpace(buffer, inMemoryDuplicate);
                	}

            	} else if(inMemory.equals("NO")) {
                    appendNewLine(buffer, prettyPrint, 1);
                	appendStringWithSpace(buffer, "NO");
                	appendStringWithSpace(buffer, "INMEMORY");
            	}
            }
        }
    }

    /**
     * A clustered table gets only the CLUSTER clause, and organization, storage and LOB storage
     * are skipped for it. tableObj must hold a Table before this runs.
     */
    private void appendCluster(final StringBuffer buffer, final TableProxyOraclev10g tableProxy, final boolean prettyPrint) {
        final ClusterOraclev10g cluster = (ClusterOraclev10g)tableProxy.getCluster();
        if(cluster != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "CLUSTER");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(cluster));
            // An empty column string leaves out the parenthesised column list.
            if(!"".equalsIgnoreCase(tableProxy.getClusterColumns())) {
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
                appendStringWithSpace(buffer, ')');
            }
        } else {
            appendOrganization(buffer, tableProxy, prettyPrint);
            final Table table = (Table)tableObj.getObject();
            // Spatial tables get no LOB storage clauses.
            if(!table.isSpatialTable()) {
                for(int i = 0; i < tableProxy.getLobStorages().size(); i++) {
                    appendLobStorage(buffer, (LobStorageOraclev10g)tableProxy.getLobStorages().getElement(i), tableProxy, prettyPrint);
                }
            }
        }
    }

    /**
     * Orders PartitionOraclev10g objects by ascending position, and equal positions compare as 0.
     * Any other element type fails the cast.
     */
    static class PossitionComparator implements Comparator {
        @Override
        public int compare(Object one, Object two) {
            if(((PartitionOraclev10g)one).getPosition() > ((PartitionOraclev10g)two).getPosition()) {
                return 1;
            } else if(((PartitionOraclev10g)one).getPosition() < ((PartitionOraclev10g)two).getPosition()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
