package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionsListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	// Currently selected table object
	private CompareObjectSelection tableObj;

    /**
     * Get Primary Key Object
     */
    private PKProxyOraclev10g getPKProxy(TableProxyOraclev10g tableProxy) {
		// Stays null when the table has no primary key, and the caller then writes no constraint.
		PKProxyOraclev10g pkProxyOracle = null;
		KeyObject pk = ((Table)tableProxy.getObject()).getPK();
		if (pk != null) {
			// The proxy attached to the key is preferred. Otherwise it is looked up by object ID
			// in the storage design's PK proxy set, which assumes the design is the v10g kind.
			if (pk.getProxyObject() != null) {
				pkProxyOracle = (PKProxyOraclev10g)pk.getProxyObject();
			} else {
				pkProxyOracle = (PKProxyOraclev10g)((StorageDesignOraclev10g)tableProxy.getStorageDesign()).getPKProxySet().getProxy(pk.getObjectID());
			}
		}
		return pkProxyOracle;
	}

    /**
     * Append PK definition part
     */
	private void appendPKDefinitionConstraint(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		if ( tableProxy != null ) {
			PKProxyOraclev10g pk = getPKProxy(tableProxy);
			if ( pk != null ) {
				// The leading comma separates the constraint from the column definitions already
				// in the buffer.
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
				appendString(buffer, ' ');
				// Names beginning with SYS_ are written without a CONSTRAINT clause, so only named
				// keys carry their name into the DDL.
				if ( !pk.getName().startsWith("SYS_") ) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
				}
				appendStringWithSpace(buffer,"PRIMARY KEY");
				appendStringWithSpace(buffer, '(');
				// Relies on tableObj being set to the table currently being generated.
				StringBuffer columnList = getColumnsForRestore(tableObj, (Index)pk.getObject(), prettyPrint, false);
				appendStringWithSpace(buffer, columnList);
				appendStringWithSpace(buffer, ')');
				
				// append USING INDEX clause, unless an index organized table uses an existing index by name
				if ( !"NO".equalsIgnoreCase(pk.getUsingIndex()) && !( "INDEX".equalsIgnoreCase(tableProxy.getOrganization()) && "BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex()) && pk.getExistingIndex() != null ) ) {
					// A USING INDEX value of NO also suppresses the clause.
					appendUsingIndex(buffer, pk, tableProxy, prettyPrint);
				}

				// Constraint state: written in full when default settings are included,
				// otherwise only the non-default parts are written
				if ( storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() ) {
					if ( "YES".equalsIgnoreCase(pk.getEnable()) ) {
						appendStringWithSpace(buffer, "ENABLE");
					} else {
						appendStringWithSpace(buffer, "DISABLE");
					}
					if ( "YES".equalsIgnoreCase(pk.getValidate()) ) {
						appendStringWithSpace(buffer, "VALIDATE");
					} else {
						appendStringWithSpace(buffer, "NOVALIDATE");
					}
				} else {
					// Only settings that differ from enabled and validated are written here.
					// Enabled and validated gives nothing, disabled and validated gives "DISABLE
					// VALIDATE", disabled and not validated gives "DISABLE NOVALIDATE", and
					// enabled and not validated gives "NOVALIDATE".
					if ( !"YES".equalsIgnoreCase(pk.getEnable()) ) {
						appendStringWithSpace(buffer, "DISABLE");

						if ( "YES".equalsIgnoreCase(pk.getValidate()) ) {
							appendStringWithSpace(buffer, "VALIDATE");
						}
					}

					if ( !"YES".equalsIgnoreCase(pk.getValidate()) ) {
						appendStringWithSpace(buffer, "NOVALIDATE");
					}
				}
			}
		}
	}

    /**
     * Append supplemental loggins
     */
	private void appendSupplementalLoggings(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		// An empty group name skips the whole clause.
		if ( tableProxy != null && !"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName()) ) {
			
	    	appendComma(buffer);
			appendNewLine(buffer, prettyPrint, 1);
			
			appendStringWithSpace(buffer, "SUPPLEMENTAL");
			appendStringWithSpace(buffer, "LOG");
			appendStringWithSpace(buffer, "GROUP");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getSuplementalLogGroupName()));
			
			appendStringWithSpace(buffer, '(');
			
			String spp1 = storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getSuplementalLogColumns());
			String spp2 = storageDesign.getFormatedColumnNamesNoLogFromIDs(tableProxy.getSuplementalLogColumnsNoLog());
			
			// If both lists are non-empty they are joined with a comma, and if only the no-log
			// list is non-empty it is used alone. If both are empty the parentheses are written
			// with nothing between them.
			if ( !spp1.isEmpty() && !spp2.isEmpty() ) {
				spp1 = spp1 + "," + spp2;
			} else {
				if ( !spp2.isEmpty() ) {
					spp1 = spp2;
				}
			}
			
			appendStringWithSpace(buffer, spp1);
			
			appendStringWithSpace(buffer, ')');
			
			// ALWAYS is the only condition written; any other value adds nothing.
			if ( tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS") ) {
				appendStringWithSpace(buffer, "ALWAYS");
			}

		}
	}

    /**
     * Append USING INDEX for PK
     */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, TableProxyOracle tableProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		
		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		
		// If the existing index has been removed or cannot support the key, nothing is written
		// after USING INDEX.
		if ( "BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null ) {
			
			Index existInd = exIndex.getIndex();
			
			if ( !existInd.isRemoved() && existInd.canSupportConstraint(pkProxy.getIndex(), true) ) {
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
			}
		} else if ( "BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex()) ) {
				
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
				appendStringWithSpace(buffer, ')');
		} else {
			// Partitioning, segment, tablespace and logging clauses are skipped for temporary
			// tables.
			boolean temporaryTable = tableProxy.getTemporary().equals("YES");	
			
			if ( !temporaryTable ) {
				if ( "LOCAL".equalsIgnoreCase(pkProxy.getUsingIndex()) ) {
					
					appendStringWithSpace(buffer, "LOCAL");
					
					// append partition list
					getCSSBIndex().appendPartitionList(buffer, pkProxy, tableProxy, prettyPrint);

				} else if ( pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL BY RANGE") ) {
					
					appendGlobalIndex(buffer, pkProxy, prettyPrint);   
				} else if ( pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY QUANTITY") ) {
					
					appendGlobalIndexByHashQuantity(buffer, pkProxy, prettyPrint);    		
				} else if ( pkProxy.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY LIST") ) {
					
					appendGlobalIndexByHashList(buffer, pkProxy, prettyPrint);    		
				}
				
				// When a segment is present it writes the tablespace and logging passed in, so
				// they are not written again in the else branch.
				if (pkProxy.getIndexSegment() != null) {
					
					appendSegment(buffer, (SegmentOraclev10g)pkProxy.getIndexSegment(), false, prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging()); 
					
				} else {
					if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
						appendNewLine(buffer, prettyPrint, 1);
					}
					// Logging is written only for an open storage design with logging enabled in
					// settings; values other than YES or NO write nothing.
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "LOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						} else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
							appendStringWithSpace(buffer, "NOLOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
			} // end if temporary table
				// This block is still inside the final else, so sort, statistics and compression
				// options are written for temporary tables but never for the by-name or
				// create-statement forms.
				if (storageDesign.isOpen()) {
					// NO gives NOSORT and REVERSE gives REVERSE. The SORT keyword, alone or before
					// REVERSE, appears only when default settings are included.
					if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
						appendStringWithSpace(buffer, "NOSORT");
						appendNewLine(buffer, prettyPrint, 1);
					} else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendStringWithSpace(buffer, "SORT");	
						}
						appendStringWithSpace(buffer, "REVERSE");
						appendNewLine(buffer, prettyPrint, 1);
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendStringWithSpace(buffer, "SORT");
						appendNewLine(buffer, prettyPrint, 1);
					}
					
					if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
						appendStringWithSpace(buffer, "COMPUTE STATISTICS");
						appendNewLine(buffer, prettyPrint, 1);
					}

					// Compression is written only when the storage design is the v11g subclass. A
					// count of 3 gives "COMPRESS 3", while zero or less gives NOCOMPRESS only when
					// defaults are included.
					if ( storageDesign instanceof StorageDesignOraclev11g ) {
						if ( pkProxy.getCompress() > 0 ) {
							appendStringWithSpace(buffer, "COMPRESS");
							appendStringWithSpace(buffer, pkProxy.getCompress());
							appendNewLine(buffer, prettyPrint, 1);
						} else if ( storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() ) {
							appendStringWithSpace(buffer, "NOCOMPRESS");
							appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
		}
	}
 

    /**
     * append Unique Using Index
     */
    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev10g unique, TableProxyOracle tableProxy, boolean prettyPrint) {
      
    	appendNewLine(buffer, prettyPrint, 1);
    	appendStringWithSpace(buffer, "USING INDEX");
    	
    	IndexProxyOracle exIndex = unique.getExistingIndex();
    	
    	if ( "BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null ) {
    		
    		Index existInd = exIndex.getIndex();
    		
    		if ( !existInd.isRemoved() && existInd.canSupportConstraint(unique.getIndex(), true) ) {
    			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
    		}
    	} else if ( "BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex()) ) {
            	
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, unique.getCreateIndexStatement());
            	appendStringWithSpace(buffer, ')');
    	} else {
    		// As for primary keys, temporary tables get no partitioning, segment, tablespace or
    		// logging clauses.
    		boolean temporaryTable = tableProxy.getTemporary().equals("YES");    	
    		
    		if ( !temporaryTable ) {
    			if ( "LOCAL".equalsIgnoreCase(unique.getUsingIndex()) ) {
    				
    				appendStringWithSpace(buffer, "LOCAL");
    				
    				getCSSBIndex().appendPartitionList(buffer, unique, tableProxy, prettyPrint);
    				
    			} else if ( unique.getUsingIndex().equalsIgnoreCase("GLOBAL BY RANGE") ) {
    				
    				appendUniqueGlobalIndex(buffer, unique, prettyPrint);   
    			} else if ( unique.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY QUANTITY") ) {
    				
    				appendGlobalIndexByHashQuantity(buffer, unique, prettyPrint);    		
    			} else if ( unique.getUsingIndex().equalsIgnoreCase("GLOBAL HASH PARTITIONED BY LIST") ) {
    				
    				appendGlobalIndexByHashList(buffer, unique, prettyPrint);    		
    			}
    			
    			if (unique.getIndexSegment() != null) {
    				
    				appendSegment(buffer, (SegmentOraclev10g)unique.getIndexSegment(), false, prettyPrint, unique.getTableSpace(), unique.getLogging());
    				
    			} else {
    				if (unique.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
    					appendStringWithSpace(buffer, "TABLESPACE");
    					appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
    					appendNewLine(buffer, prettyPrint, 1);
    				}
    				if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
    					if ("YES".equalsIgnoreCase(unique.getLogging())) {
    						appendStringWithSpace(buffer, "LOGGING");
    						appendNewLine(buffer, prettyPrint, 1);
    					} else if ("NO".equalsIgnoreCase(unique.getLogging())) {
    						appendStringWithSpace(buffer, "NOLOGGING");
    						appendNewLine(buffer, prettyPrint, 1);
    					}
    				}
    			}
    		} // end if temporary
    		// Still inside the final else, so the by-name and create-statement forms get no sort,
    		// statistics or compression options.
    		if (storageDesign.isOpen()) {
    			if (unique.getIndexSort().equalsIgnoreCase("NO")) {
    				appendStringWithSpace(buffer, "NOSORT");
    				appendNewLine(buffer, prettyPrint, 1);
    			} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
    				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
    					appendStringWithSpace(buffer, "SORT");	
    				}
    				appendStringWithSpace(buffer, "REVERSE");
    				appendNewLine(buffer, prettyPrint, 1);
    			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
    				appendStringWithSpace(buffer, "SORT");
    				appendNewLine(buffer, prettyPrint, 1);
    			}
    			
    			if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
    				appendStringWithSpace(buffer, "COMPUTE STATISTICS");
    				appendNewLine(buffer, prettyPrint, 1);
    			}

    			// Same rule as for primary keys: COMPRESS n only for a positive count on a v11g
    			// design, otherwise NOCOMPRESS only when defaults are included.
    			if ( storageDesign instanceof StorageDesignOraclev11g ) {
    				if ( unique.getCompress() > 0 ) {
    					appendStringWithSpace(buffer, "COMPRESS");
    					appendStringWithSpace(buffer, unique.getCompress());
    					appendNewLine(buffer, prettyPrint, 1);
    				} else if ( storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() ) {
    					appendStringWithSpace(buffer, "NOCOMPRESS");
    					appendNewLine(buffer, prettyPrint, 1);
    				}
    			}
    		}
    	}
    }
    
	/**
	 * Writes nothing at all when the constraint has no global partition list.
	 */
	private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		if ( unique.getUsingIndexGlobalPL() != null ) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer,"GLOBAL");
			appendStringWithSpace(buffer,"PARTITION");
			appendStringWithSpace(buffer,"BY");
			appendStringWithSpace(buffer,"RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');

			appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev10g)(unique.getUsingIndexGlobalPL()), prettyPrint);
		}
	}
	
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		
		// Without a global partition list nothing is written, not even the GLOBAL keyword.
		if ( unique.getUsingIndexGlobalPL() != null ) {
			
			IndexGlobalPartitionsListOraclev10g partList = (IndexGlobalPartitionsListOraclev10g)(unique.getUsingIndexGlobalPL());
			
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer,"GLOBAL");
			appendStringWithSpace(buffer,"PARTITION");
			appendStringWithSpace(buffer,"BY");
			appendStringWithSpace(buffer,"HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partList.getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			
			/* Append Hash Quantity */
			appendNewLine(buffer, prettyPrint, 1);
			
			appendStringWithSpace(buffer, "PARTITIONS");
			// The partition count is written as stored, followed by optional STORE IN clauses.
			appendStringWithSpace(buffer, partList.getHashPQuantity());	
				
			// STORE IN is written only when the tablespace ID string is non-empty.
			if ( !"".equals(partList.getHashPTableSpaces()) ) {
				appendNewLine(buffer, prettyPrint, 1);
				// append STORE IN clause
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
				appendStringWithSpace(buffer, ')');	

			}		
		
			// The overflow tablespaces get their own STORE IN clause, written only when that ID
			// string is non-empty.
			if ( !"".equals( partList.getIOTOverflowHashPTS()) ) {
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
	 * Same header as the quantity form, but the individual partitions are written by
	 * appendHashPartitions instead of a count.
	 */
	private void appendGlobalIndexByHashList(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		
		if ( unique.getUsingIndexGlobalPL() != null ) {
			
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer,"GLOBAL");
			appendStringWithSpace(buffer,"PARTITION");
			appendStringWithSpace(buffer,"BY");
			appendStringWithSpace(buffer,"HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');		
			
			appendHashPartitions(buffer, (IndexGlobalPartitionsListOraclev10g)(unique.getUsingIndexGlobalPL()), prettyPrint);
		}
	}



}
