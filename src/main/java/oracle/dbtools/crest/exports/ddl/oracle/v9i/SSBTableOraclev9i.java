/*
 * Generates Oracle 9i DDL for a relational or object table, together with the statements that
 * belong with it. doAppend resolves the Table, its storage design and its 9i table proxy into
 * shared fields. It writes CREATE TABLE from the element list and the organization, cluster,
 * storage, partitioning and column-property clauses, then appends separate ALTER TABLE check
 * constraints, COMMENT ON statements, indexes, grants and type-substitution triggers. Primary keys
 * of heap tables and unique keys are written separately by appendConstraints, which sets the same
 * fields itself. Many helpers read the fields table, tableProxy and storageDesign instead of
 * taking them as arguments, so they must run after an entry method has set those fields for the
 * current table. Problems are written into the script as -- ERROR or -- WARNING lines and counted,
 * and generation goes on.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBArcFK_CheckConstr;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ClusterOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionsListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueSetOraclev9i;

/**
 * The mutable fields below are shared between one top-level call and its helpers, so an instance
 * works on one table at a time. doAppend and appendConstraints overwrite table, tableProxy and
 * storageDesign on each call. appendPartitionList and appendIndexes can also be called directly
 * and set what they need.
 */
public class SSBTableOraclev9i extends AbstractSSBOracle {
	/**
	 * Index generator built on first use by getSSBIndex and then reused for every later table this
	 * instance handles.
	 */
	private SSBIndexOraclev9i ssbIndex=null;
	
	/**
	 * Storage design of the table being generated. doAppend and appendConstraints replace it on
	 * each call. appendPartitionList and appendIndexes fill it from the proxy only while it is
	 * still null, so in those entry points it can keep the design of an earlier table.
	 */
	protected StorageDesignOraclev9i storageDesign;
	
    /**
     * Logical table of the current call, cleared at the start of doAppend.
     * appendNotNullDefinition, appendNestedColumnNotNullChecks, appendOrganization, appendCluster
     * and the partition writers read this field instead of taking the table as a parameter.
     */
    protected Table table;

    /**
     * Storage proxy of the current table. It is null in doAppend when the design has no proxy for
     * the table. appendStorageInRow, appendUsingIndex, appendUniqueUsingIndex, appendPartitions,
     * appendRowDependency and appendExternalTableClause read this field, so it must point at the
     * table being written before they run.
     */
    private TableProxyOraclev9i tableProxy=null;
    
    /**
     * Writer of arc constraints, created lazily by getArcConstrHandler from whatever storage
     * design is present at that moment.
     */
    private SSBArcFK_CheckConstr arcConstrHandler;
    
    
    /**
     * Returns true for a Table marked for generation, or for a 9i table proxy with no snapshot
     * attached. Any other object gives false, including null and proxies of other versions.
     */
    public boolean canHandle(Object object) {
        if (object instanceof Table && ((Table)object).isMarkedGenerate()){
            return true;
        }
        else if (object instanceof TableProxyOraclev9i && ((TableProxyOraclev9i)object).getSnapshot()==null){
            return true;
        }
        else
            return false;
    }
    
    /**
     * Each statement is built in the local buffer and handed to oldbuffer through appendToBuffer,
     * labelled with advancedComment. Comments, error lines and follow-up statements go straight
     * into oldbuffer. The output order is: comment, CREATE TABLE, its terminator, check
     * constraints, COMMENT ON, indexes, grants, triggers, after-create script.
     */
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint){
        StringBuffer buffer = new StringBuffer();
        // Holds the statement text written before the column list (CREATE, the table keywords and
        // the formatted table name). It is passed to both appendToBuffer calls as the statement's
        // label. It stays empty if the argument is neither a Table nor a 9i proxy.
        String advancedComment="";
        // Cleared first so that an unsupported argument leaves no table from the previous call.
        // tableProxy and storageDesign are not cleared here; they are reassigned below.
        table = null;
        if (object == null)
            return;
        // For a Table, the proxy is looked up by object ID in the design's table proxy set. When
        // none is found, tableProxy stays null and the plain CREATE TABLE branch below is used.
        if (object instanceof Table){
            table = (Table)object;
            Design design = table.getDesign();
            RDBMSSite site = table.getSelectedRDBMSSite();
            // The cast requires the storage design of the table's selected RDBMS site to be the 9i
            // one. Any other version raises ClassCastException here.
            storageDesign = (StorageDesignOraclev9i)design.getStorageDesign(site, table);
            tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());
        }
        else if (object instanceof TableProxyOraclev9i){
            // A proxy argument is used as it stands, and its table and storage design are derived
            // from it. Both entry paths therefore end with the same three fields set.
            tableProxy = (TableProxyOraclev9i)object;
            table = (Table)tableProxy.getObject();
            Design design = table.getDesign();
            storageDesign = (StorageDesignOraclev9i)design.getStorageDesign(table.getSelectedRDBMSSite(), table);
        }
        else
            return;
        
        // A proxy that is not marked for generation still gets its indexes, plus the constraint
        // indexes added by appendIndexes. It gets no CREATE TABLE, constraints, comments or
        // grants.
        if (tableProxy!=null && !tableProxy.isMarkedGenerate()){
        	// only append indexes and return
            appendIndexes(oldbuffer,tableProxy,prettyPrint);
            return;
        }
        if (table != null) {
            // Tables that take part in a type substitution hierarchy are not created on their own;
            // only the marker comment in the else branch is written.
            if (table.getTypeSubstitution() == null) {
                // A comment edited on the proxy takes precedence over the logical table's comment.
                if (tableProxy!=null && tableProxy.isCommentChanged())
                    appendComment(oldbuffer, tableProxy);
                else
                    appendComment(oldbuffer, table);
                
                // An over-long name does not stop generation. The error line is written, the error
                // count goes up, and the statement is still produced with that name.
                if (tableProxy!=null && tableProxy.getName().length()>tableProxy.getMaxNameLength()){
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer,"--  ERROR: Table name length exceeds maximum allowed length("+tableProxy.getMaxNameLength()+")");
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementErrors();
                }
                // The before-create script goes into oldbuffer ahead of the statement, not into
                // the statement buffer, so it is not part of the labelled statement.
                appendBeforeCreateScript(oldbuffer,prettyPrint,table);
                appendStringWithSpace(buffer, "CREATE");
                // Three statement shapes follow. Without a proxy, only columns and the object
                // identifier are written. A temporary table gets its own shape. An ordinary table
                // gets cluster, organization, storage, partition and column-property clauses.
                if (tableProxy==null){
                     appendStringWithSpace(buffer, "TABLE");
                     appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(table));
                     advancedComment = buffer.toString();
                     appendElementList(buffer,table,null,prettyPrint);
                     appendOid(buffer, table, null, prettyPrint);
                }
                else if ("YES".equalsIgnoreCase(tableProxy.getTemporary())){
                    appendStringWithSpace(buffer, "GLOBAL");
                    appendStringWithSpace(buffer, "TEMPORARY");
                    appendStringWithSpace(buffer, "TABLE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
                    advancedComment = buffer.toString();
                    appendElementList(buffer,table,tableProxy,prettyPrint);
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "ON");
                    appendStringWithSpace(buffer, "COMMIT");
                    // PRESERVE ROWS is written only for a YES flag; any other value, including
                    // empty, gives DELETE ROWS.
                    if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows()))
                        appendStringWithSpace(buffer, "PRESERVE ROWS");
                    else
                        appendStringWithSpace(buffer, "DELETE ROWS");
                    // Null is passed as the proxy, so only OBJECT IDENTIFIER IS PRIMARY KEY can
                    // appear for a temporary table, never an OIDINDEX clause.
                    appendOid(buffer, table, null, prettyPrint);
                    // CACHE is written for a YES flag. NOCACHE appears only when default settings
                    // are included in the DDL. PARALLEL, ROWDEPENDENCIES and many clauses below
                    // follow the same pattern.
                    if ("YES".equalsIgnoreCase(tableProxy.getCache())){
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "CACHE");
                    }
                    else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "NOCACHE");
                    }
                }
                else {
                     appendStringWithSpace(buffer, "TABLE");
                     appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
                     advancedComment = buffer.toString();
                     appendElementList(buffer,table,tableProxy,prettyPrint);
                     // Unlike the temporary branch, the proxy is passed here, so an OIDINDEX
                     // clause can follow.
                     appendOid(buffer, table, tableProxy, prettyPrint);
                     // Writes either the CLUSTER clause or, for an unclustered table, the
                     // organization, storage and LOB storage clauses.
                     appendCluster(buffer, tableProxy, prettyPrint);
                     // External tables take no column properties, partitioning, CACHE, MONITORING
                     // or ROWDEPENDENCIES. Their else branch writes only the PARALLEL setting.
                     if (!("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization()))) {
                         appendColumnProperties(buffer, tableProxy,  prettyPrint);
                         appendPartitionList(buffer, tableProxy, prettyPrint);
                         // CACHE and NOCACHE are left out for clustered tables and for index
                         // organized ones. The organization test here is case-sensitive.
                         if (tableProxy.getCluster()==null && !"INDEX".equals(tableProxy.getOrganization())){ // Don't add cache when index organized
                            if ("YES".equalsIgnoreCase(tableProxy.getCache())){
                                appendNewLine(buffer, prettyPrint, 1);
                                appendStringWithSpace(buffer, "CACHE");
                            }
                            else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
                                appendNewLine(buffer, prettyPrint, 1);
                                appendStringWithSpace(buffer, "NOCACHE");
                            }
                        }
                        // MONITORING has no negative form here; nothing is written unless the flag
                        // is YES.
                        if ("YES".equalsIgnoreCase(tableProxy.getMonitoring())){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "MONITORING");
                        }
                        // An empty degree writes PARALLEL alone. Any other degree text follows the
                        // keyword, so a degree of 4 gives PARALLEL 4.
                        if ("YES".equalsIgnoreCase(tableProxy.getParallel())){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "PARALLEL");
                            if (!"".equalsIgnoreCase(tableProxy.getDegree())){
                                appendStringWithSpace(buffer, tableProxy.getDegree());
                            }
                        }
                        else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "NOPARALLEL"); 
                        }
                        // Reads the field tableProxy, which at this point is the proxy used just
                        // above.
                        appendRowDependency(buffer, prettyPrint);
                    }
                    else {
                         if ("YES".equalsIgnoreCase(tableProxy.getParallel())){
                             appendNewLine(buffer, prettyPrint, 1);
                             appendStringWithSpace(buffer, "PARALLEL");
                             if (!"".equalsIgnoreCase(tableProxy.getDegree())){
                                 appendStringWithSpace(buffer, tableProxy.getDegree());
                             }
                         }
                         else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "NOPARALLEL"); 
                        }                    	
                    }
                }
                // The statement body and its terminator are handed over in two appendToBuffer
                // calls with the same label. The terminator comes from appendLineFinisher, placed
                // between two newlines.
                appendToBuffer(oldbuffer, buffer, advancedComment);
                appendNewLine(buffer, prettyPrint, 0);
                appendLineFinisher(buffer, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                // One CREATE TABLE is counted per generated table, including temporary tables and
                // tables with an over-long name.
                incrementCreateTable();
                // For tables without a proxy, this block writes only COMMENT ON statements.
                // External tables skip it and get only their grants in the else branch.
                if (tableProxy == null || !("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization()))) {
	                if (tableProxy!=null){
	                    // Column checks that could not be written inline, and named table checks,
	                    // become separate ALTER TABLE statements because they follow the finished
	                    // CREATE TABLE.
	                    appendColumnCheckConstraints(oldbuffer, tableProxy, prettyPrint);
	                    appendTableLevelCheckConstraints(oldbuffer, tableProxy, prettyPrint);
	                    // Existence-dependency checks and optional foreign-key checks are written
	                    // by inherited methods, each given ';' as the terminator text.
	                    appendExistenceDependencyConstraints(oldbuffer, tableProxy, prettyPrint,this,String.valueOf(';'),30,getStatus());
	                    appendOptionalFKCheckConstraints(oldbuffer,tableProxy,prettyPrint,this,String.valueOf(';'),30);
	                    // The handler is created on first request from storageDesign, which this
	                    // method has just assigned.
	                    if(getArcConstrHandler()!=null){
	                    	getArcConstrHandler().appendArcConstraints(oldbuffer, tableProxy, prettyPrint);
	                    }
	                }                	
	                // Whether COMMENT ON statements are written depends on the design-level
	                // setting, reached through table.getDesign().getDesign().
	                if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
	                    appendTableCommentOn(oldbuffer, table, tableProxy, prettyPrint);
	               }
	                if (tableProxy!=null){
	                    // Indexes are written after the constraints and before the grants.
	                    appendIndexes(oldbuffer,tableProxy,prettyPrint);
	                    appendPermissions(oldbuffer, tableProxy, prettyPrint);
	                    // Both trigger kinds need a proxy and the type-substitution-trigger
	                    // setting. Each writer returns without output when the table has nothing
	                    // to restrict.
	                    if ((table.getDesign().getDesign().getSettings()).isGenerateTypeSubstTriggers()) {
	                		appendSubstitutionTrigger(oldbuffer, table, tableProxy, prettyPrint);
	   	                	appendColumnSubstitutionTrigger(oldbuffer, table, tableProxy, prettyPrint);
	   	                }
	                }
                }
                else if (tableProxy != null) {
                    // External tables still get their grants, but no constraints, comments,
                    // indexes or triggers.
                    appendPermissions(oldbuffer, tableProxy, prettyPrint);
                }
                appendAfterCreateScript(oldbuffer,prettyPrint,table);
                appendNewLine(oldbuffer, prettyPrint, 0);
            } else {
                // Writes the marker without a newline; the appendNewLine after the block ends the
                // line.
                appendStringWithSpace(oldbuffer, "-- Table "+table.getName()+": is a part of type substitution hierarchy");
            }
        }
        // Runs for every argument that reaches the table branch, including the substitution marker
        // case, so each table's output ends with a newline.
        appendNewLine(oldbuffer, prettyPrint, 0);
    }
    
    /**
     * Writes ROWDEPENDENCIES for a YES flag and checks it against the cluster. A clustered table
     * whose cluster does not also say YES gets an error line after the keyword. NOROWDEPENDENCIES
     * is written only when default settings are included.
     */
    private void appendRowDependency(StringBuffer buffer, boolean prettyPrint) {
        if ("YES".equalsIgnoreCase(tableProxy.getRowDependency())) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ROWDEPENDENCIES");
            ClusterOracle cluster = tableProxy.getCluster();
            if (cluster!=null && !cluster.getRowDependency().equalsIgnoreCase("YES")){
                appendNewLine(buffer,prettyPrint,0);
                appendStringWithSpace(buffer,"--  ERROR: Cluster has different ROWDEPENDENCIES setting");
                incrementErrors();
            }
        }
        else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "NOROWDEPENDENCIES");
        }
    }
    
    /**
     * Creates a BEFORE INSERT trigger that rejects rows of types the table does not allow. It
     * returns at once unless the table is an object table with at least one subtype substitution.
     * It writes nothing when no allowed type is both instantiable and backed by a generated proxy.
     */
    private void appendSubstitutionTrigger(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
    	if (!table.isBST() || table.getSubTypeSubstitutions().size()<=0)
    		return;
    	String types = "";
    	// Builds a comma-separated list of allowed types. A type that has subtypes is prefixed
    	// with ONLY, so its subtypes are not accepted through it. For allowed type A with subtypes
    	// and B without, types becomes "ONLY A, B", using their formatted long names.
    	Iterator it = table.getAllowedStrTypeInstances().iterator();
    	boolean first = true;
    	while (it.hasNext()) {
    		StructuredType st = (StructuredType)it.next();
    		StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
    		if (stp!=null && stp.getStructuredType().isInstantiable()){
    			String formattedLongName = storageDesign.getFormatedLongNameDDL(stp);
    			if (first){
    				types = st.getAllSubTypes().size() > 0 ? "ONLY "+formattedLongName : formattedLongName;
    				first = false;
    			}
    			else 
    				types += ", " + (st.getAllSubTypes().size() > 0 ? "ONLY "+formattedLongName : formattedLongName);
    		}
    	}
    	if (!"".equals(types)){
    		// generate trigger for permitted types
    		String tr_name = storageDesign.getFormatedName("OBJ_SUBS_TR_"+getStringWithMaxLength(tableProxy.getName(),18)); // limit to 30 chars
            // The schema qualifier is added only when schema names are included in the DDL and the
            // proxy has an owning schema.
            if(storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()){
        		ModelIDObject tableOwner = tableProxy.getSchemaImplementingObject();
				if(tableOwner!=null){
        			tr_name = storageDesign.getFormatedName(tableOwner) +"." + tr_name;    				
        		}
        	}
            {
                appendNewLine(buffer, prettyPrint, 0);
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "CREATE OR REPLACE TRIGGER " + tr_name);
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "BEFORE INSERT ON " + storageDesign.getFormatedLongNameDDL(tableProxy));
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "FOR EACH ROW");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "BEGIN");
                // Marker comments describing the substitution tables are written at the start of
                // the trigger body.
                appendCWDTableMeta(buffer, table, tableProxy, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                // The row's object, referred to as :new.sys_nc_rowinfo$, is tested against the
                // whole list; any other type raises the application error.
                appendStringWithSpace(buffer, " IF :new.sys_nc_rowinfo$ IS NOT OF ( "+ types +" ) THEN");
                appendNewLine(buffer, prettyPrint, 0);
                // The message lists the same types with every "ONLY " removed, so "ONLY A, B"
                // reads "A, B".
                appendStringWithSpace(buffer, "  raise_application_error(-20222,' Only instances of "+types.replaceAll("ONLY ", "")+" are permitted');");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, " END IF;");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "END;");
                appendNewLine(buffer, prettyPrint, 0);
                // The slash line ends the PL/SQL block in the script in place of the usual
                // statement terminator.
                appendStringWithSpace(buffer, "/");	
                appendNewLine(buffer, prettyPrint, 0);
                appendNewLine(buffer, prettyPrint, 0);
            }
    	}
    }
        
    /**
     * Creates one BEFORE INSERT OR UPDATE trigger for the columns that
     * getColumnsWithManyRestrictedSubType returns, with one IS NOT OF check per column. Column
     * names come from the column proxy when the table proxy has one, otherwise from the logical
     * column.
     */
    private void appendColumnSubstitutionTrigger(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
    	List columns = getColumnsWithManyRestrictedSubType(table);
    	if (columns.size()>0){
        	boolean first = true;
        	boolean hasref = false;
        	String colnames = "";
        	// names keeps the unformatted name of each column at the same index as in columns, so
        	// the later loops can pair them by position.
        	List names = new ArrayList();
        	for (int i=0;i<columns.size();i++){
        		Column column = (Column)columns.get(i);
        		ModelIDObject columnOrProxy = column;
        		ColumnProxy cp = tableProxy.getColumnProxy(column.getObjectID());
        		if(cp != null){
        			columnOrProxy = cp;
        		}
        		names.add(columnOrProxy.getName());
        		String formattedColName = storageDesign.getFormatedName(columnOrProxy);
        		if (first){
        			colnames=formattedColName;
        			first = false;
        		}
        		else {
        			colnames += ", "+formattedColName;
        		}
        		// A single REF column is enough to require a DECLARE section for dereferenced
        		// values.
        		if (column.isReference())
        			hasref = true;
        	}
        	if (!"".equals(colnames)){
        		// generate trigger for permitted types
        		String tr_name = storageDesign.getFormatedName(COLUMN_SUBST_TR_PREFIX+getStringWithMaxLength(tableProxy.getName(),30-COLUMN_SUBST_TR_PREFIX.length()));
                if(storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()){
            		ModelIDObject tableOwner = tableProxy.getSchemaImplementingObject();
    				if(tableOwner!=null){
	        			tr_name = storageDesign.getFormatedName(tableOwner) +"." + tr_name;    				
            		}
    			}
                {
                    appendNewLine(buffer, prettyPrint, 0);
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "CREATE OR REPLACE TRIGGER " + tr_name);
                    appendNewLine(buffer, prettyPrint, 0);
                    // The trigger fires only on inserts and on updates of the listed columns.
                    appendStringWithSpace(buffer, "BEFORE INSERT OR UPDATE OF " + colnames + " ON " + storageDesign.getFormatedLongNameDDL(tableProxy));
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "FOR EACH ROW");
                    // Each REF column gets a local variable named after the column with $inst
                    // appended. It is declared with the referenced type's formatted long name, or
                    // with the type's own formatted name when it has no generated proxy.
                    if (hasref){
                        appendNewLine(buffer, prettyPrint, 0);
                        appendStringWithSpace(buffer, "DECLARE ");
                    	for (int i=0;i<columns.size();i++){
                    		Column column = (Column)columns.get(i);
                    		if (column.isReference()){
                    			StructuredType st = (StructuredType)column.getDataType();
	                    		StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
	                    		String st_name =stp!=null?storageDesign.getFormatedLongNameDDL(stp):storageDesign.getFormatedName(st);
			                	appendNewLine(buffer, prettyPrint, 0);
	                    		String colname = storageDesign.getFormatedName((String)names.get(i)+"$inst");
			                	appendStringWithSpace(buffer, " "+ colname);
			                	appendStringWithSpace(buffer, st_name+";");
                    		}
                    	}
                    }
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "BEGIN");

                    appendCWDColumnMeta(buffer, columns, prettyPrint);

                    // For each column the allowed list is built as in the table trigger: only
                    // instantiable types with a generated proxy, and ONLY before types that have
                    // subtypes.
                    for (int i=0;i<columns.size();i++){
                        Column column = (Column)columns.get(i);
                    	String colname = (String)names.get(i);
                    	String types = "";
                    	Iterator it = column.getPermittedSubTypes().iterator();
                    	first = true;
                    	while (it.hasNext()) {
                    		StructuredType st = (StructuredType)it.next();
                    		StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
                    		if (stp!=null && stp.getStructuredType().isInstantiable()){
                    			String longName = storageDesign.getFormatedLongNameDDL(stp);
                    			if (first){
                    				types = st.getAllSubTypes().size() > 0 ? "ONLY "+longName : longName;
                    				first = false;
                    			}
                    			else 
                    				types += ", " + (st.getAllSubTypes().size() > 0 ? "ONLY "+longName : longName);
                    		}
                    	}
                    	// For a REF column, the referenced object is first read into the declared
                    	// variable with a SELECT of deref from DUAL, and that variable is what
                    	// gets tested.
                    	if (column.isReference()) {
                            appendNewLine(buffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, " SELECT deref(:new."+colname+") INTO " + colname+"$inst"  + " FROM DUAL;");
                            appendNewLine(buffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, " IF " + colname+"$inst"  + " IS NOT OF ( "+ types +" ) THEN");
                    	}
                    	else {
                            appendNewLine(buffer, prettyPrint, 0);
                    		appendStringWithSpace(buffer, " IF :new." + colname + " IS NOT OF ( "+ types +" ) THEN");                    		
                    	}
                        appendNewLine(buffer, prettyPrint, 0);
                        // The message names the column and lists its types with "ONLY " removed.
                        appendStringWithSpace(buffer, "  raise_application_error(-20222,'Column "+colname+" - Only instances of "+types.replaceAll("ONLY ", "")+" are permitted');");
                        appendNewLine(buffer, prettyPrint, 0);
                        appendStringWithSpace(buffer, " END IF;");
                    }
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "END;");
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "/");
                    appendNewLine(buffer, prettyPrint, 0);
                 }
            }
    	}
    }
    /**
     * Writes the column-property clauses that follow the table's storage clauses, choosing the
     * clause from each column's datatype. XMLTYPE is recognised by its string form, collection
     * types become VARRAY or NESTED TABLE clauses, and structured types get a substitutability
     * clause with a COLUMN prefix. Nested column proxies are included, and every proxy must be a
     * 9i one for the cast.
     */
    private void appendColumnProperties(StringBuffer buffer, TableProxyOraclev9i tableProxy,boolean prettyPrint){
    	ColumnProxy[] columnProxies = tableProxy.getColumnAndNestedColumnProxies();
    	for (int i=0;i<columnProxies.length;i++){
    		ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)columnProxies[i];
    		Datatype datatype = columnProxy.getDataType();
    		if (datatype.toString().equals("XMLTYPE"))
    			appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
    		else if (datatype instanceof CollectionType){
    			CollectionType cdatatype = (CollectionType)datatype;
    			if (cdatatype.isArrayType())
    				appendVarrayColumnProp(buffer, columnProxy, prettyPrint);
    			else
    				appendNestedTableColumnProp(buffer, columnProxy, prettyPrint);
    		}
    		else if (datatype instanceof StructuredType){
    			appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, true);
    		}
    	}
    }

	/**
	 * Writes XMLTYPE COLUMN name STORE AS, followed by either OBJECT RELATIONAL or a CLOB with its
	 * LOB parameters in parentheses, then the optional schema and element. A REF column whose
	 * getUse() returns 3 gets no clause at all.
	 */
	private void appendXMLTypeColumnProps(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		Column column = columnProxy.getColumn();
		if (column.isReference() && column.getUse() == 3) {
			return;
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "XMLTYPE");
		appendStringWithSpace(buffer, "COLUMN");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendStringWithSpace(buffer, "STORE AS");
		// Any storage choice other than OBJECT RELATIONAL, compared without case, is written as
		// CLOB.
		if (columnProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
			appendStringWithSpace(buffer, "OBJECT RELATIONAL");
		} else {
			appendStringWithSpace(buffer, "CLOB");
			String lobSegmentName = columnProxy.getLobSegmentName();
			if (lobSegmentName != null && lobSegmentName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			// TABLESPACE is written only when the column has one and tablespaces are included in
			// the DDL.
			if (columnProxy.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getTablespace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Storage
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				boolean props = false;
				// INITIAL and NEXT are left out when zero or negative. PCTINCREASE, MINEXTENTS,
				// MAXEXTENTS and FREELISTS are written whenever their setting is on, whatever the
				// value.
				if (columnProxy.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, columnProxy.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (columnProxy.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, columnProxy.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, columnProxy.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, columnProxy.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, columnProxy.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					// FREELISTS ends without a newline; the next option begins with one.
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, columnProxy.getSCFreeLists());
					props = true;
				}
				// FREELIST GROUPS appears only above 1, which is also the condition under which
				// FREEPOOLS is left out below.
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() && columnProxy.getSCFreelistGroups() > 1) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, columnProxy.getSCFreelistGroups());
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, columnProxy.getSCBufferPool());
					props = true;
				}
				
				// props records whether any option was written. If none was, everything from the
				// last "STORAGE (" to the end is cut. StringBuffer.replace changes the same object
				// the caller passed in, so the cut reaches the caller's buffer.
				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
				} else {
					// nothing written inside the storage clause, so drop it again
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}
			// CHUNK is written only for a positive size.
			if (columnProxy.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, columnProxy.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}
			// RETENTION is written for that word in any case. Every other value writes PCTVERSION
			// with the stored percentage.
			if (columnProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, columnProxy.getPCTVersion());
			}
			// FREEPOOLS needs a positive count and at most one freelist group.
			if (columnProxy.getFreepools() > 0 && columnProxy.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, columnProxy.getFreepools());
			}
			// Whether ENABLE STORAGE IN ROW may appear depends on the organization of the field
			// tableProxy, not on this column.
			appendStorageInRow(buffer, columnProxy.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);
			// The cache setting text is written as it stands. LOGGING or NOLOGGING may follow only
			// when that text is not CACHE; an empty logging value adds nothing.
			appendStringWithSpace(buffer, columnProxy.getCache());
			if (!"CACHE".equalsIgnoreCase(columnProxy.getCache())) {
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {

					if ("YES".equalsIgnoreCase(columnProxy.getLogging())) {
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(columnProxy.getLogging())) {
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
		// The schema and element are written for both the OBJECT RELATIONAL and the CLOB form.
		appendXMLSchemaSpec(buffer, columnProxy.getXmlSchemaUrl(), columnProxy.getXmlSchemaElement(), prettyPrint);
	}

	/**
	 * Writes nothing unless an element name is set; the schema URL is optional. Both values are
	 * put in double quotes as given, so URL s.xsd with element po yields XMLSCHEMA "s.xsd" ELEMENT
	 * "po".
	 */
	private void appendXMLSchemaSpec(StringBuffer buffer, String xmlSchemaUrl, String xmlSchemaElement, boolean prettyPrint) {
		if (xmlSchemaElement != null && xmlSchemaElement.length() > 0) {
			appendNewLine(buffer, prettyPrint, 2);
			if (xmlSchemaUrl != null && xmlSchemaUrl.length() > 0) {
				buffer.append("XMLSCHEMA").append(' ').append('"').append(xmlSchemaUrl).append('"');
				appendNewLine(buffer, prettyPrint, 2);
			}
			buffer.append("ELEMENT").append(' ').append('"').append(xmlSchemaElement).append('"').append(' ');

		}
	}

	/**
	 * A VARRAY clause is written only when the proxy has a substitutability setting or a LOB
	 * segment name. The substitutability part has no COLUMN prefix. STORE AS LOB follows only when
	 * a segment name is set.
	 */
	private void appendVarrayColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		if (hasVarrayClause(columnProxy)) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "VARRAY");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
			appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false);
				if (!columnProxy.getLobSegname().equals("")) {
					appendStringWithSpace(buffer, "STORE AS");
					appendStringWithSpace(buffer, "LOB");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy.getLobSegname()));
			}
		}
	}

	/**
	 * Only root tables get object-identifier clauses. OBJECT IDENTIFIER IS PRIMARY KEY needs both
	 * the OID-is-PK flag and at least one OID key column. OIDINDEX needs a proxy with an index
	 * segment or an index name, and its segment options are written without PCTUSED.
	 */
	private void appendOid(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		if (table.isRoot()) {
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			// The index name and the segment are each optional, so OIDINDEX may be followed by
			// only a name, only a parenthesized segment, or both.
			if (tableProxy != null && (tableProxy.getOidIndexSegment() != null || !"".equalsIgnoreCase(tableProxy.getOidIndexName()))) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");
				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}
				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendSegment(buffer, (SegmentOraclev9i) tableProxy.getOidIndexSegment(), false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * For an object table with a proxy, writes the optional parenthesized list of column and table
	 * constraints that follows OF type: per-column options, NOT NULL checks of nested columns,
	 * unnamed table checks and the primary key. first stays true until the opening parenthesis is
	 * written, so the list is omitted when nothing qualifies.
	 */
	private void appendObjectTypeColProperties(StringBuffer buffer, Table table, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (table.isBST()) {
			if (tableProxy != null) {
				boolean first = true;
				Column[] cols = table.getElements();
				for (int i = 0; i < cols.length; i++) {
					Column column = cols[i];
					ColumnProxyOracle columnProxy = (ColumnProxyOracle) tableProxy.getColumnProxy(column.getObjectID());

					// Only columns with something to state are listed;
					// shouldGenerateObjectPropDefinition decides which.
					if (shouldGenerateObjectPropDefinition(column, columnProxy)) {
						if (first) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, '(');
							first = false;
						} else {
							appendComma(buffer);
						}
						appendNewLine(buffer, prettyPrint, 1);
						appendString(buffer, ' ');
						appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
						appendColumnOptions(buffer, column, columnProxy, prettyPrint);
						appendColumnRefConstraint(buffer, column, columnProxy, prettyPrint);
						appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
					}
				}

				// Need to do Nested Tables here
				// Have to scan all elements looking for Nested ones and then
				// check for non nullable
				// these need to be added to a Table Constraint

				boolean nestedColNotNullChecksRequired = false;
				// Scans all nested elements; a single mandatory nested column is enough to start
				// the list.
				Iterator itNest = table.getNestedElements().iterator();
				while (itNest.hasNext()) {
					Column nestedColumn = (Column) itNest.next();
					if (nestedColumn.isMandatory())
						nestedColNotNullChecksRequired = true;
				}

				if (nestedColNotNullChecksRequired) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
					}
					// The helper returns false once it has written a check, so the next entry
					// knows to put a comma first.
					first = appendNestedColumnNotNullChecks(buffer, tableProxy, prettyPrint, first);
				}
				
				// Unnamed check constraints with a rule are written as table constraints
				
				boolean TableChecksRequired = false;
				// Repeats the naming rule of appendTableConstraintsDefinition to learn in advance
				// whether any check will be written inline. A constraint goes inline when it has a
				// rule and its name is cleared, which happens for NULL SET GENERATED_ names and
				// for SYS_ names when system names are excluded. SYS_C01 with system names
				// excluded goes inline; with them included it is left to
				// appendTableLevelCheckConstraints.
				Iterator it = tableProxy.getTableCheckConstraints().iterator();
				while(it.hasNext()) {
					TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
					if (constraint.getTableConstraint().isGenerateInDDL()) {
						String rule = constraint.getTableConstraint().getRule();	
						//if not SYS constr or if setting to include SysNames is set then get name
						String cname = constraint.getName().toUpperCase();
						if (!((cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_"))   && (!(storageDesign.getDesign().getSettings().isIncludeSystemNames())))){
							// further filter out any "NULL SET GENERATED" names
							if (cname.startsWith("NULL SET GENERATED_")) {
								cname="";
							}
					    } else {
							cname="";
					    }
						if (	("".equals(cname))
							&&	(!"".equals(rule))   )  {
									TableChecksRequired = true;
						}	
						
					}
				}

				if (TableChecksRequired) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
					}
					first = appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, first);
				}
				// The primary key is written from the OID key columns whenever there are any.
				if (table.getOidPKColumns().size() > 0) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						first = false;
					} else {
						appendComma(buffer);
					}

					appendPK_ObjectType(buffer, table, tableProxy, prettyPrint);
				}
				// various bracket closure
				if (!first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * Decides whether an object-table column needs an entry in the constraint list. The OID column
	 * never does. A NOT NULL column, a non-empty default, a REF stored WITH ROWID, or a check that
	 * the 10g writer generates inline each qualify. All other columns are left out.
	 */
	private boolean shouldGenerateObjectPropDefinition(Column column, ColumnProxyOracle columnProxy) {
		if (column.isOid()) {
			return false;
		}
		if (!column.getNullsAllowed()) {
			return true;
		}
		String defaultValue = columnProxy.getDefaultValue();
		if ((defaultValue != null) && (!"".equalsIgnoreCase(defaultValue))) {
			return true;
		}
		if (column.isReference()) {
			if ("YES".equalsIgnoreCase(columnProxy.getWithRowId())) {
				return true;
			}
		}
		if (SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes CONSTRAINT name PRIMARY KEY (columns) from the table's OID key columns, naming the
	 * constraint after the PK proxy. Without a PK proxy nothing is written.
	 */
	private void appendPK_ObjectType(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		PKProxyOracle pkProxy = getPKProxy(tableProxy);
		if (pkProxy != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy));
			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');
			boolean first = true;
			Iterator it = table.getOidPKColumns().iterator();
			while (it.hasNext()) {
				Column column = (Column) it.next();
				ColumnProxyOracle columnProxy = (ColumnProxyOracle) tableProxy.getColumnProxy(column.getObjectID());
				if (first) {
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}
				// Each name is formatted by the column proxy's own storage design, and the names
				// are separated by commas.
				appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedName(columnProxy));
			}
			appendStringWithSpace(buffer, ')');
		}
	}

 /**
  * Writes the part of CREATE TABLE that follows the name. An object table gets OF type with its
  * options, a table with no columns gets a comment line, and any other table gets the
  * parenthesized column list followed by table-level constraints.
  */
 private void appendElementList(StringBuffer buffer, Table table,
      TableProxyOraclev9i tableProxy, boolean prettyPrint)
  {
    Column[] columns = table.getElements();
    Column column = null;
    ColumnProxyOraclev9i columnProxy = null;
    appendNewLine(buffer, prettyPrint, 1);
    // For external tables, object and collection columns are written as VARCHAR2(4000), and no
    // column options or constraints are added.
    boolean ext_table = tableProxy != null && "EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization());

    if ( table.isBST())
    {
      appendStringWithSpace(buffer, "OF");
      String typeName = "";
      StructuredType type = table.getBasedOnStructuredType();
      // The type name comes from the model type, or from its proxy in the proxy's storage design
      // when one exists. When there is no model type, it comes from the stored long name string.
      if (type != null)
      {
        ModelIDObject typeOrProxy = type;
        if (tableProxy != null)
        {
          StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle)tableProxy.getStorageDesign().getProxy(type);
          if (typeProxy != null)
          {
            typeOrProxy = typeProxy;
          }
        }
        appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(typeOrProxy));
        typeName = typeOrProxy.getName();
      }
      else
      {
        String typeLongName = table.getBasedOnStructuredTypeLongName();
        // The part after the first dot is the bare type name: SYS.XMLTYPE gives XMLTYPE. A name
        // without a dot stays whole because indexOf returns -1 and -1 + 1 is 0.
        typeName = typeLongName.substring(typeLongName.indexOf('.')+1);
        // SYS.XMLTYPE is always written without its schema; other types keep theirs only when
        // schema names are included.
        if (typeLongName.equalsIgnoreCase("SYS.XMLTYPE") ||
            !table.getDesign().getSettings().isIncludeSchemaInDDL())
        {
          typeLongName = typeName;
        }
        appendStringWithSpace(buffer, this.storageDesign.getFormatedName(typeLongName));
      }

      // An XMLType object table gets the constraint list and then XMLTYPE STORE AS, with the CLOB
      // parameters taken from the table proxy's XML fields. It has no STORAGE clause, and
      // FREEPOOLS 1 is written as the default under default settings when the count is zero.
      if (typeName.equalsIgnoreCase("XMLTYPE"))
      {
        appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
        if (tableProxy != null)
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "XMLTYPE");
          appendStringWithSpace(buffer, "STORE AS");
          if (tableProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL"))
          {
            appendStringWithSpace(buffer, "OBJECT RELATIONAL");
          }
          else
          {
            appendStringWithSpace(buffer, "CLOB");
            String lobSegmentName = tableProxy.getLobSegmentName();
            if ((lobSegmentName != null) && (lobSegmentName.length() > 0))
            {
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(lobSegmentName));
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');
            appendNewLine(buffer, prettyPrint, 2);
            if ((tableProxy.getXmlTypeTableSpace() != null) &&
                this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
            {
              appendStringWithSpace(buffer, "TABLESPACE");
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(tableProxy.getXmlTypeTableSpace()));
              appendNewLine(buffer, prettyPrint, 2);
            }
            if (tableProxy.getChunk() > 0)
            {
              appendStringWithSpace(buffer, "CHUNK");
              appendStringWithSpace(buffer, tableProxy.getChunk());
              appendNewLine(buffer, prettyPrint, 2);
            }
    
            if (tableProxy.getOldVersions().equalsIgnoreCase("RETENTION"))
            {
              appendStringWithSpace(buffer, "RETENTION");
            }
            else
            {
              appendStringWithSpace(buffer, "PCTVERSION");
              appendStringWithSpace(buffer, tableProxy.getPCTVersion());
            }
            if (tableProxy.getFreepools() > 0)
            {
              appendNewLine(buffer, prettyPrint, 2);
              appendStringWithSpace(buffer, "FREEPOOLS");
              appendStringWithSpace(buffer, tableProxy.getFreepools());
            }
            else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              appendNewLine(buffer, prettyPrint, 2);
              appendStringWithSpace(buffer, "FREEPOOLS");
              appendStringWithSpace(buffer, "1");
            }
            appendStorageInRow(buffer, tableProxy.getStorageInRow(), prettyPrint);
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, tableProxy.getXmlTypeCache());
            if (!("CACHE".equalsIgnoreCase(tableProxy.getXmlTypeCache())) && this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
            {
              if ("YES".equalsIgnoreCase(tableProxy.getXmlTypeLogging()))
              {
                appendStringWithSpace(buffer, "LOGGING");
              }
              else if ("NO".equalsIgnoreCase(tableProxy.getXmlTypeLogging()))
              {
                appendStringWithSpace(buffer, "NOLOGGING");
              }
            }
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
          }
          appendXMLSchemaSpec(buffer, tableProxy.getXmlSchemaUrl(), tableProxy.getXmlSchemaElement(), prettyPrint);
        }
      }
      else
      {
        // A table that is not substitutable gets NOT SUBSTITUTABLE AT ALL LEVELS; the positive
        // form appears only with default settings.
        if (!table.isSubstitutable())
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "NOT");
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
        else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
        {
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "SUBSTITUTABLE");
          appendStringWithSpace(buffer, "AT");
          appendStringWithSpace(buffer, "ALL");
          appendStringWithSpace(buffer, "LEVELS");
        }
        appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
      }
    }
    else if (columns.length < 1)
    {
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, "-- No Columns");
      appendNewLine(buffer, prettyPrint, 1);
    }
    else
    {
      // The first pass covers all columns, OID included. It records each column's proxy and the
      // length of the longest formatted name, so that names can be padded in the second pass.
      Map map = new HashMap();
      int max = 0;
      for (int i = 0; i < columns.length; i++)
      {
        column = columns[i];
        if (tableProxy != null)
        {
          columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
          String fname = storageDesign.getFormatedName(columnProxy);
          int l = fname.length();
          if (max < l)
            max = l;
          map.put(column, columnProxy);
        }
      }
      boolean first = true;
      for (int i = 0; i < columns.length; i++)
      {
        column = columns[i];
        // OID columns are skipped, and the comma logic counts only written columns, so no leading
        // comma appears when the first column is the OID.
        if (column.isOid())
        {
          continue;
        }
        if (first)
        {
          appendStringWithSpace(buffer, '(');
          first = false;
        }
        else
        {
          appendStringWithSpace(buffer, ',');
        }
        if (tableProxy != null)
        {
          // Falls back to the proxy set if the map has no entry for the column.
          columnProxy = (ColumnProxyOraclev9i)map.get(column);
          if (columnProxy == null) {
            columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
          }
        }
        // The length check writes its error inside the column list, and the column is still
        // written.
        if (columnProxy.getName().length() > columnProxy.getMaxNameLength())
        {
          appendNewLine(buffer, prettyPrint, 0);
          appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
          appendNewLine(buffer, prettyPrint, 0);
          incrementErrors();
        }
        // A non-empty comment edited on the proxy wins; otherwise the logical column's comment is
        // used when it is not empty.
        if ((columnProxy.isCommentChanged()) && (!"".equalsIgnoreCase(columnProxy.getComment())))
        {
          appendComment(buffer, columnProxy);
        }
        else if (!"".equalsIgnoreCase(columnProxy.getObject().getComment()))
        {
          appendComment(buffer, columnProxy.getObject());
        }
        // After a comment that ended with a newline, only indentation is added, so no blank line
        // appears.
        if (endsWithNewline(buffer))
        {
          appendTab(buffer, prettyPrint, 1);
        }
        else
        {
          appendNewLine(buffer, prettyPrint, 1);
        }
        appendString(buffer, ' ');
        String fname = storageDesign.getFormatedName(columnProxy);
        // The third argument is the difference from the longest name plus one. With CUSTOMER_NAME
        // (13 characters) the longest, ID passes 13 - 2 + 1 = 12 and CUSTOMER_NAME passes 1.
        appendStringWithSpace(buffer, fname, max - fname.length() + 1);
        String datatypeString = "";
        Datatype type = column.getDataType();
        // Object and collection types are named by their proxy's formatted long name, with REF in
        // front for reference columns. Without a proxy the string stays empty, and the general
        // datatype lookup below is used.
        if ((type instanceof StructuredType) || (type instanceof CollectionType))
        {
          if (!ext_table)
          {
            RelationalObjectProxy proxy = storageDesign.getProxy(type);
            if (proxy != null)
            {
              datatypeString = storageDesign.getFormatedLongNameDDL(proxy);
              if ((column.isReference()) && ((type instanceof StructuredType)))
              {
                datatypeString = "REF " + datatypeString;
              }
            }
          } else {
            datatypeString = "VARCHAR2(4000)";
          }
        }
        if (datatypeString.equals(""))
        {
          // UROWID gets (4000) appended only with default settings.
          datatypeString = column.getDatatypeString(this.storageDesign.getRDBMSType().getName());
          if (datatypeString.equals("UROWID"))
          {
            if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              datatypeString = datatypeString + " (4000)";
            }
          }
        }
        // A datatype of "unknown" falls back to the column's native datatype. Without schema
        // names, the schema is removed and a REF prefix is kept, so REF S.ADDR_T becomes REF
        // ADDR_T.
        if (datatypeString.equalsIgnoreCase("unknown"))
        {
          String nativeDataType = column.getNativeDataType();
          if (!table.getDesign().getSettings().isIncludeSchemaInDDL())
          {
            boolean isRef = nativeDataType.startsWith("REF ");
            if (isRef)
            {
              nativeDataType = nativeDataType.substring(4);
            }
            // drop the schema prefix together with its dot
            nativeDataType = nativeDataType.substring(
              nativeDataType.indexOf('.') + 1);
            if (isRef)
            {
              nativeDataType = "REF " + nativeDataType;
            }
          }
          datatypeString = nativeDataType;
        }
        // appendDatatype flags datatype names that still lack a size.
        appendDatatype(buffer, datatypeString, columnProxy, prettyPrint);
        // Defaults, NOT NULL, WITH ROWID and inline checks need a proxy, and none of them is
        // written for external tables.
        if ((tableProxy != null) && (!ext_table))
        {
          appendColumnOptions(buffer, column, columnProxy, prettyPrint);
          appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
          appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
        }
      }
      if ((tableProxy != null) && (!ext_table))
      {
        // Passing false as first makes each table-level entry start with a comma, since at least
        // one column precedes it.
        appendNestedColumnNotNullChecks(buffer, tableProxy, prettyPrint, false);
        if ("INDEX".equalsIgnoreCase(tableProxy.getOrganization()))
        {
          // An index organized table gets its primary key inside CREATE TABLE. appendConstraints
          // leaves such tables out of the ALTER TABLE primary keys.
          appendPKDefinitionConstraint(buffer, tableProxy, prettyPrint);
        }
        appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, false);
        appendSupplementalLoggings(buffer, tableProxy, prettyPrint);
        appendRefPartitionFK(buffer, tableProxy, prettyPrint);
      }
      appendNewLine(buffer, prettyPrint, 1);
      appendStringWithSpace(buffer, ')');
    }
  }

  /**
   * Writes the column's datatype, with an error or warning line for a datatype that the database
   * does not take as it stands.
   */
  protected void appendDatatype(StringBuffer buffer, String datatype, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    // The checks compare the whole datatype string, so only bare names are flagged: VARCHAR2 is an
    // error, but VARCHAR2(20) passes. UNKNOWN is matched without case and the other names exactly.
    // CHAR and NCHAR raise a warning, not an error.
    appendStringWithSpace(buffer, datatype);
    if (datatype.equalsIgnoreCase("unknown"))
    {
      appendNewLine(buffer, prettyPrint, 0);
      appendStringWithSpace(buffer, "--  ERROR: Datatype UNKNOWN is not allowed");
      appendNewLine(buffer, prettyPrint, 5);
      incrementErrors();
    }
    else if ((datatype.equals("VARCHAR2")) || 
      (datatype.equals("NVARCHAR2")) || 
      (datatype.equals("RAW")))
    {
      appendNewLine(buffer, prettyPrint, 0);
      appendStringWithSpace(buffer, "--  ERROR: " + datatype + " size not specified");
      appendNewLine(buffer, prettyPrint, 5);
      incrementErrors();
    }
    else if ((datatype.equals("CHAR")) || 
      (datatype.equals("NCHAR")))
    {
      appendNewLine(buffer, prettyPrint, 0);
      appendStringWithSpace(buffer, "--  WARNING: CHAR size not specified");
      appendNewLine(buffer, prettyPrint, 5);
      incrementWarnings();
    }
  }

  /**
   * The place of an inline FOREIGN KEY that partitioning by reference needs (from 11g on); none
   * before.
   */
  protected void appendRefPartitionFK(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint)
  {
  }

  /**
   * Writes the clause of a table whose data segment is compressed.
   */
  protected void appendCompressClause(StringBuffer buffer, TableProxyOracle tableProxy)
  {
    // Writes only the bare keyword; appendOrganization calls it when the table's data segment
    // compression is YES.
    appendStringWithSpace(buffer, "COMPRESS");
  }

  private void appendInlineRefConstraint(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint)
  {
    // Inline columns and object-table columns share the same WITH ROWID rule through
    // appendWithRowid.
    appendWithRowid(buffer, column, columnProxy, prettyPrint);
  }

  private void appendColumnRefConstraint(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    appendWithRowid(buffer, column, columnProxy, prettyPrint);
  }

  private void appendWithRowid(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    // WITH ROWID is written only for reference columns whose proxy says YES.
    if ((column.isReference()) && ("YES".equalsIgnoreCase(columnProxy.getWithRowId())))
    {
      appendNewLine(buffer, prettyPrint, 2);
      appendStringWithSpace(buffer, "WITH");
      appendStringWithSpace(buffer, "ROWID");
    }
  }

  /**
   * Writes DEFAULT, then NOT NULL for a column that disallows nulls. An explicit NULL appears only
   * with default settings.
   */
  protected void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    appendWithDefaultDefinition(buffer, columnProxy);

    if (!column.getNullsAllowed())
    {
      appendNotNullDefinition(buffer, columnProxy, prettyPrint);
    }
    else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
    {
      appendString(buffer, ' ');
      appendStringWithSpace(buffer, "NULL");
    }
  }

  protected void appendWithDefaultDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy)
  {
    // While the storage design is not open, the logical column's default is used; when it is open,
    // the proxy's default. A null or empty default writes nothing.
    boolean isSDOpen = columnProxy.getStorageDesign().isOpen();
    String defaultValue = "";
    Column column = columnProxy.getColumn();
    if (!isSDOpen)
    {
      defaultValue = column.getDefaultValue();
    }
    else
    {
      defaultValue = columnProxy.getDefaultValue();
    }
    if ((defaultValue != null) && (!"".equalsIgnoreCase(defaultValue)))
    {
      appendStringWithSpace(buffer, "DEFAULT");
      String dt = column.getDatatypeString(this.storageDesign.getRDBMSType().getName());
      // The column's datatype string is passed so that addQuotesToDefault can decide how the
      // default is quoted.
      String df = addQuotesToDefault(dt, defaultValue);
      appendStringWithSpace(buffer, df);
    }
  }

  /**
   * Writes the column's check constraint inline when the 10g writer decides it belongs inline and
   * the column is marked for constraint DDL. All other checks are written later by
   * appendColumnCheckConstraints as ALTER TABLE statements.
   */
  private void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint)
  {
    if (SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy))
    {
      if (column.isGenerateConstraintInDDL())
      {
        String text = column.getConstraintsText(this.storageDesign.getFormatedName(columnProxy));
        String cname = column.getConstraintName();
        // The name is written only when it is non-empty, is not a SYS_ name (unless system names
        // are included) and is at most 30 characters; otherwise the check is unnamed.
        if (!cname.equals(""))
        {
          if ((!cname.toUpperCase().startsWith("SYS_")) || (this.storageDesign.getDesign().getSettings().isIncludeSystemNames()))
          {
            if (cname.length() <= 30)
            {
              appendStringWithSpace(buffer, "CONSTRAINT");
              appendStringWithSpace(buffer, this.storageDesign.getFormatedName(cname));
            }
          }
        }
        appendStringWithSpace(buffer, "CHECK");
        appendStringWithSpace(buffer, '(');
        appendString(buffer, text);
        appendStringWithSpace(buffer, ')');
        // true tells the shared 10g writer that the state belongs to an inline constraint.
        SSBTableOraclev10g.appendConstraintState(buffer, columnProxy, true, prettyPrint);
      }
    }
  }

  /**
   * Finds the PK proxy by the object ID of the table's primary key in the 9i PK proxy set. Returns
   * null when the table has no primary key or the set has no proxy for it.
   */
  private PKProxyOraclev9i getPKProxy(TableProxyOracle tableProxy)
  {
    Table table = (Table)tableProxy.getObject();
    KeyObject pk = table.getPK();
    if (pk != null) 
    {
      return (PKProxyOraclev9i)((StorageDesignOraclev9i)tableProxy.getStorageDesign()).getPKProxySet().getProxy(pk.getObjectID());
    }
    return null;
  }

  /**
   * Writes ALTER TABLE ... ADD CONSTRAINT ... PRIMARY KEY for a marked PK proxy that has columns
   * or an index expression. When RELY is set, a second ALTER TABLE ... MODIFY CONSTRAINT ... RELY
   * follows. Each is counted as an ALTER TABLE statement.
   */
  private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint)
  {
    StringBuffer buffer = new StringBuffer();
    String advancedComment = "";
    
    if (tableProxy != null)
    {
      PKProxyOraclev9i pk = getPKProxy(tableProxy);
      if ((pk != null) && (pk.isMarkedGenerate()))
      {
        Index ind = (Index)pk.getObject();
        if (!"".equalsIgnoreCase(pk.getColumns()) || !"".equals(ind.getIndexExpression()))
        {

          appendNewLine(oldbuffer, prettyPrint, 0);
          if ((pk.isCommentChanged()) && (!"".equalsIgnoreCase(pk.getComment())))
          {
            appendComment(oldbuffer, pk);
          }
          else if (!"".equalsIgnoreCase(ind.getComment()))
          {
            appendComment(oldbuffer, ind);
          }
          String pkName = pk.getName();
          // The PK name is checked against the table proxy's limit, and the statement is still
          // written.
          if (pkName.length() > tableProxy.getMaxNameLength())
          {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
            appendNewLine(oldbuffer, prettyPrint, 0);
            incrementErrors();
          }

          appendStringWithSpace(buffer, "ALTER");
          appendStringWithSpace(buffer, "TABLE");
          appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(tableProxy));
          advancedComment = buffer.toString();
          appendNewLine(buffer, prettyPrint, 1);
          appendStringWithSpace(buffer, "ADD");
          appendStringWithSpace(buffer, "CONSTRAINT");
          appendStringWithSpace(buffer, this.storageDesign.getFormatedName(pk));
          appendStringWithSpace(buffer, "PRIMARY KEY");
          appendStringWithSpace(buffer, '(');
          // An index expression, when present, replaces the column list in the key.
          if ("".equals(ind.getIndexExpression()))
            appendStringWithSpace(buffer, pk.getColumns(this.storageDesign));
          else
            appendStringWithSpace(buffer, ind.getIndexExpression());
          appendStringWithSpace(buffer, ')');
          // Any value other than NO counts as deferrable. INITIALLY IMMEDIATE and NOT DEFERRABLE
          // appear only with default settings.
          if (!"NO".equalsIgnoreCase(pk.getDeferrable()))
          {
            appendStringWithSpace(buffer, "DEFERRABLE");
            if ("DEFERRED".equalsIgnoreCase(pk.getInitially()))
            {
              appendStringWithSpace(buffer, "INITIALLY");
              appendStringWithSpace(buffer, "DEFERRED");
            }
            else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
            {
              appendStringWithSpace(buffer, "INITIALLY");
              appendStringWithSpace(buffer, "IMMEDIATE");
            }
          }
          else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
          {
            appendStringWithSpace(buffer, "NOT");
            appendStringWithSpace(buffer, "DEFERRABLE");
          }
          // USING INDEX is written for every value except NO.
          if (!"NO".equalsIgnoreCase(pk.getUsingIndex()))
          {
            appendUsingIndex(buffer, pk, prettyPrint);
          }
          // With default settings both states are spelled out. Otherwise ENABLE VALIDATE is
          // assumed and only departures appear: enable NO with validate NO gives DISABLE
          // NOVALIDATE, enable NO with validate YES gives DISABLE VALIDATE, and enable YES with
          // validate NO gives NOVALIDATE.
          if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
          {
            if ("YES".equalsIgnoreCase(pk.getEnable()))
            {
              appendStringWithSpace(buffer, "ENABLE");
            }
            else
            {
              appendStringWithSpace(buffer, "DISABLE");
            }
            if ("YES".equalsIgnoreCase(pk.getValidate()))
            {
              appendStringWithSpace(buffer, "VALIDATE");
            }
            else
            {
              appendStringWithSpace(buffer, "NOVALIDATE");
            }
          }
          else
          {
            if (!"YES".equalsIgnoreCase(pk.getEnable()))
            {
              appendStringWithSpace(buffer, "DISABLE");
              if ("YES".equalsIgnoreCase(pk.getValidate())) {
                appendStringWithSpace(buffer, "VALIDATE");
              }
            }
            if (!"YES".equalsIgnoreCase(pk.getValidate())) {
              appendStringWithSpace(buffer, "NOVALIDATE");
            }
          }
          appendToBuffer(oldbuffer, buffer, advancedComment);
          appendLineFinisher(buffer, prettyPrint);
          appendNewLine(buffer, prettyPrint, 0);
          appendToBuffer(oldbuffer, buffer, advancedComment);
          incrementAlterTable();

          // RELY needs exactly YES in upper case, unlike the case-insensitive tests above.
          if (pk.getRely().equals("YES"))
          {
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(pk.getTableProxy()));
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MODIFY");
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, this.storageDesign.getFormatedName(pk));
            advancedComment = buffer.toString();
            appendStringWithSpace(buffer, "RELY");
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendNewLine(buffer, prettyPrint, 0);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            incrementAlterTable();
          }
        }
      }
    }
  }

    /**
     * Append defined CHECK CONSTRAINT definitions
     */
    private boolean appendTableConstraintsDefinition(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean isNL,
            boolean first) {
        // Writes the table's unnamed check constraints inside CREATE TABLE and returns the updated
        // first flag. A name is cleared for SYS_ names when system names are excluded, and for
        // NULL SET GENERATED_ names. Only cleared names with a non-empty rule are written here;
        // named ones go to appendTableLevelCheckConstraints.
        Iterator it = tableProxy.getTableCheckConstraints().iterator();
        while (it.hasNext()) {
            TableCheckConstraintOracle constraint = (TableCheckConstraintOracle) it.next();
            if (constraint.getTableConstraint().isGenerateInDDL()) {
                String rule = constraint.getTableConstraint().getRule();
                String cname = constraint.getName().toUpperCase();
                if (cname.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                    // generated check constraint
                    cname = "";
                }
                else if (cname.startsWith("NULL SET GENERATED_")) {
                    // reset cname for unnamed check constraint
                    cname = "";
                }
                if ("".equals(cname) && !"".equals(rule)) {
                    // When first is true, the first entry written gets no comma; every later one
                    // is preceded by a comma.
                    if (first) {
                        first = false;
                    }
                    else {
                        appendComma(buffer);
                    }
                    appendNewLine(buffer, isNL, 1);
                    appendString(buffer, ' ');
                    appendStringWithSpace(buffer, "CHECK");
                    appendString(buffer, '(');
                    appendString(buffer, rule);
                    appendString(buffer, ')');
                    appendTableConstraintState(buffer, constraint, isNL);
                }
            }
        }
        return first;
    }

    /**
     * Append CONSTRAINT STATE definition for table constraint.
     */
    private void appendTableConstraintState(StringBuffer buffer, TableCheckConstraintOracle constraint, boolean isNL) {
        // Writes the deferrability, state and exceptions table of a table check. Without default
        // settings, only explicit NO values produce DISABLE or NOVALIDATE, so an empty enable flag
        // writes nothing here. The PK and unique writers instead treat anything but YES as
        // DISABLE.
        if (!"NO".equalsIgnoreCase(constraint.getDeferrable())) {
            appendNewLine(buffer, isNL, 2);
            appendStringWithSpace(buffer, "DEFERRABLE");
            if (("DEFERRED").equalsIgnoreCase(constraint.getInitially())) {
                appendStringWithSpace(buffer, "INITIALLY");
                appendStringWithSpace(buffer, "DEFERRED");
            }
            else {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "INITIALLY");
                    appendStringWithSpace(buffer, "IMMEDIATE");
                }
            }
        }
        else {
            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "NOT");
                appendStringWithSpace(buffer, "DEFERRABLE");
            }
        }
        if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            appendNewLine(buffer, isNL, 2);
            if ("YES".equalsIgnoreCase(constraint.getEnable())) {
                appendStringWithSpace(buffer, "ENABLE");
            }
            else {
                appendStringWithSpace(buffer, "DISABLE");
            }
            if ("YES".equalsIgnoreCase(constraint.getValidate())) {
                appendStringWithSpace(buffer, "VALIDATE");
            }
            else {
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }
        else {
            if ("NO".equalsIgnoreCase(constraint.getEnable())) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "DISABLE");
                if ("YES".equalsIgnoreCase(constraint.getValidate())) {
                    appendStringWithSpace(buffer, "VALIDATE");
                }
            }
            if ("NO".equalsIgnoreCase(constraint.getValidate())) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }

        // EXCEPTIONS INTO is written whenever an exceptions table is set, regardless of default
        // settings.
        if (constraint.getExceptionsTable() != null) {
            appendNewLine(buffer, isNL, 2);
            appendStringWithSpace(buffer, "EXCEPTIONS");
            appendStringWithSpace(buffer, "INTO");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(constraint.getExceptionsTable()));
        }

    }

    /**
     * Writes the USING INDEX part of a primary key in one of three ways: an existing index by
     * name, a user-written CREATE INDEX statement in parentheses, or inline index options. The
     * temporary-table test reads the field tableProxy, which must be the key's table.
     */
    private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean isNL) {
        appendNewLine(buffer, isNL, 1);
        appendStringWithSpace(buffer, "USING INDEX");
        IndexProxyOracle exIndex = pkProxy.getExistingIndex();
        // The existing index is named only if it was not removed and can support the key;
        // otherwise USING INDEX stands alone.
        if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
            Index existInd = exIndex.getIndex();
            if (!existInd.isRemoved() && existInd.canSupportConstraint(pkProxy.getIndex(), true)) {
                appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
            }
        }
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
            appendStringWithSpace(buffer, ')');
        }
        else {
            // The test needs exactly YES. For a temporary table, partitioning, segment, tablespace
            // and logging options are skipped, but sort and statistics options still follow.
            boolean temporaryTable = tableProxy.getTemporary().equals("YES") ? true : false;
            if (!temporaryTable) {
                if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
                    appendStringWithSpace(buffer, "LOCAL");
                }
                else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
                    appendGlobalIndex(buffer, pkProxy, isNL);
                }

                // A segment supplies all storage options, together with the key's own tablespace
                // and logging. Without one, only TABLESPACE and, for an open storage design,
                // LOGGING or NOLOGGING are written.
                if (pkProxy.getIndexSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), false, isNL,
                            pkProxy.getTableSpace(), pkProxy.getLogging());
                }
                else {
                    if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
                        appendNewLine(buffer, isNL, 1);
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
                            appendStringWithSpace(buffer, "LOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                        else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
                            appendStringWithSpace(buffer, "NOLOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                    }
                }

            }
            // NO gives NOSORT, and REVERSE gives REVERSE (SORT REVERSE with default settings).
            // Anything else gives SORT, and only with default settings.
            if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(buffer, "NOSORT");
                appendNewLine(buffer, isNL, 1);
            }
            else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "SORT");
                }
                appendStringWithSpace(buffer, "REVERSE");
                appendNewLine(buffer, isNL, 1);
            }
            else {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "SORT");
                    appendNewLine(buffer, isNL, 1);
                }
            }
            // COMPUTE STATISTICS is written only when the key says YES.
            if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
                appendStringWithSpace(buffer, "COMPUTE STATISTICS");
            }
        }
    }

    /**
     * Uses the same three ways as appendUsingIndex, for a unique constraint. Here the sort and
     * statistics options are written only while the storage design is open.
     */
    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean isNL) {
        appendNewLine(buffer, isNL, 1);
        appendStringWithSpace(buffer, "USING INDEX");

        IndexProxyOracle exIndex = unique.getExistingIndex();
        if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
            Index existInd = exIndex.getIndex();
            if (!existInd.isRemoved() && existInd.canSupportConstraint(unique.getIndex(), true)) {
                appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
            }
        }
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, unique.getCreateIndexStatement());
            appendStringWithSpace(buffer, ')');
        }
        else {
            boolean temporaryTable = tableProxy.getTemporary().equals("YES") ? true : false;
            if (!temporaryTable) {
                if ("LOCAL PARTITIONED".equalsIgnoreCase(unique.getUsingIndex())) {
                    appendStringWithSpace(buffer, "LOCAL");
                }
                else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED")) {
                    appendUniqueGlobalIndex(buffer, unique, isNL);
                }

                if (unique.getIndexSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) unique.getIndexSegment(), false, isNL, unique.getTableSpace(), unique.getLogging());
                }
                else {
                    if (unique.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
                        appendNewLine(buffer, isNL, 1);
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(unique.getLogging())) {
                            appendStringWithSpace(buffer, "LOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                        else if ("NO".equalsIgnoreCase(unique.getLogging())) {
                            appendStringWithSpace(buffer, "NOLOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                    }
                }

            }
            if (storageDesign.isOpen()) {
                if (unique.getIndexSort().equalsIgnoreCase("NO")) {
                    appendStringWithSpace(buffer, "NOSORT");
                    appendNewLine(buffer, isNL, 1);
                }
                else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
                    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendStringWithSpace(buffer, "SORT");
                    }
                    appendStringWithSpace(buffer, "REVERSE");
                    appendNewLine(buffer, isNL, 1);
                }
                else {
                    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendStringWithSpace(buffer, "SORT");
                        appendNewLine(buffer, isNL, 1);
                    }
                }
                if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
                    appendStringWithSpace(buffer, "COMPUTE STATISTICS");
                }
            }
        }
    }

    /**
     * Writes GLOBAL PARTITION BY RANGE (columns) and the matching partitions when the unique
     * constraint has a global partition list; otherwise nothing.
     */
    private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean isNL) {
        if (unique.getUsingIndexGlobalPL() != null) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) unique.getUsingIndexGlobalPL(), isNL);
        }
    }

    /**
     * Same as appendUniqueGlobalIndex, but for the primary key's global partition list.
     */
    private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean isNL) {
        if (pkProxy.getIndexGlobalPL() != null) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) pkProxy.getIndexGlobalPL(), isNL);
        }

    }

    /**
     * Takes every global index partition of the design, sorts them by position, and writes those
     * whose list has the same string form, ignoring case, as the given list. Partitions at
     * positions 2, 1, 3 are written in the order 1, 2, 3. Partitions of other lists are skipped.
     */
    private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev9i globalPartitionList,
            boolean isNL) {
        IndexGlobalPartitionSetOraclev9i globalPartitionSet = 
                ((StorageDesignOraclev9i) globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
        Object[] globalPartitionsList = globalPartitionSet.toArray();
        Arrays.sort(globalPartitionsList, new GlobalPossitionComparator());
        List sortedList = new ArrayList();
        for (int i = 0; i < globalPartitionsList.length; i++) {
            sortedList.add(globalPartitionsList[i]);
        }
        Iterator setIt = sortedList.iterator();
        boolean first = true;
        while (setIt.hasNext()) {
            IndexGlobalPartitionOraclev9i globalPartition = (IndexGlobalPartitionOraclev9i) setIt.next();
            if (globalPartition.getIndexGlobalPartList() != null
                    && globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(
                            globalPartitionList.toString())) {
                if (first) {
                    appendNewLine(buffer, isNL, 1);
                    appendStringWithSpace(buffer, '(');
                    appendNewLine(buffer, isNL, 1);
                    first = false;
                }
                else {
                    appendStringWithSpace(buffer, ',');
                    appendNewLine(buffer, isNL, 1);
                }

                appendStringWithSpace(buffer, "PARTITION");
                // SYS_ partition names are left out unless system names are included.
                if (!globalPartition.getName().toUpperCase().startsWith("SYS_")
                        || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition));
                }

                appendStringWithSpace(buffer, "VALUES LESS THAN");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, globalPartition.getValueList());
                appendStringWithSpace(buffer, ')');
                // With a segment, its options are used together with the partition's tablespace
                // and logging. Without one, only TABLESPACE and, for an open design, the logging
                // keyword are written.
                if (globalPartition.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) globalPartition.getSegment(), false, isNL,
                            globalPartition.getTableSpace(), globalPartition.getLogging());
                }
                else {
                    if (globalPartition.getTableSpace() != null
                            && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(globalPartition.getLogging())) {
                            appendNewLine(buffer, isNL, 2);
                            appendStringWithSpace(buffer, "LOGGING");
                        }
                        else if ("NO".equalsIgnoreCase(globalPartition.getLogging())) {
                            appendNewLine(buffer, isNL, 2);
                            appendStringWithSpace(buffer, "NOLOGGING");
                        }
                    }
                }
            }
        }
        // The parentheses close only if some partition matched.
        if (!first) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Orders global partitions by ascending position. Equal positions compare as 0, and
     * Arrays.sort on objects keeps their earlier relative order.
     */
    static class GlobalPossitionComparator implements Comparator {

        @Override
        public int compare(Object one, Object two) {
            if (((IndexGlobalPartitionOraclev9i) one).getPosition() > ((IndexGlobalPartitionOraclev9i) two)
                    .getPosition()) {
                return 1;
            }
            if (((IndexGlobalPartitionOraclev9i) one).getPosition() < ((IndexGlobalPartitionOraclev9i) two)
                    .getPosition()) {
                return -1;
            }
            return 0;
        }

    }

    /**
     * Writes the primary key inside CREATE TABLE for an index organized table, preceded by a
     * comma. USING INDEX is skipped when the table is index organized and the key names an
     * existing index; otherwise it follows any value except NO. No deferrability clause is written
     * here.
     */
    private void appendPKDefinitionConstraint(StringBuffer buffer, TableProxyOracle tableProxy, boolean isNL) {
        if (tableProxy != null) {
            PKProxyOraclev9i pk = getPKProxy(tableProxy);
            if (pk != null) {
                appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, isNL, 1);

                appendString(buffer, ' ');
                appendStringWithSpace(buffer, "CONSTRAINT");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
                appendStringWithSpace(buffer, "PRIMARY KEY");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, pk.getColumns(storageDesign));
                appendStringWithSpace(buffer, ')');
                if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
                    if (!"INDEX".equalsIgnoreCase(tableProxy.getOrganization())
                            || !"BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex())
                            || pk.getExistingIndex() == null) {
                        appendUsingIndex(buffer, pk, isNL);
                    }
                }
                // The enable and validate rules are the same as in appendPKDefinition.
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    if ("YES".equalsIgnoreCase(pk.getEnable())) {
                        appendStringWithSpace(buffer, "ENABLE");
                    }
                    else {
                        appendStringWithSpace(buffer, "DISABLE");
                    }
                    if ("YES".equalsIgnoreCase(pk.getValidate())) {
                        appendStringWithSpace(buffer, "VALIDATE");
                    }
                    else {
                        appendStringWithSpace(buffer, "NOVALIDATE");
                    }
                }
                else {
                    if (!"YES".equalsIgnoreCase(pk.getEnable())) {
                        appendStringWithSpace(buffer, "DISABLE");
                        if ("YES".equalsIgnoreCase(pk.getValidate())) {
                            appendStringWithSpace(buffer, "VALIDATE");
                        }
                    }
                    if (!"YES".equalsIgnoreCase(pk.getValidate())) {
                        appendStringWithSpace(buffer, "NOVALIDATE");
                    }
                }
            }
        }
    }

    /**
     * Writes SUPPLEMENTAL LOG GROUP name (columns) as another entry of the column list when a
     * group name is set. ALWAYS is added when the conditions value is ALWAYS in any case.
     */
    private void appendSupplementalLoggings(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean isNL) {
        if (!"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName())) {
            appendComma(buffer);
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "SUPPLEMENTAL");
            appendStringWithSpace(buffer, "LOG");
            appendStringWithSpace(buffer, "GROUP");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getSuplementalLogGroupName()));
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getSuplementalLogColumns()));
            appendStringWithSpace(buffer, ')');
            if (tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS")) {
                appendStringWithSpace(buffer, "ALWAYS");
            }
        }
    }

	/**
	 * appends table COMMENT ON statement
	 * @param tableProxy
	 */
	protected void appendTableCommentOn(StringBuffer buffer, Table table, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		// With a proxy, the table comment is written through appendCommentOn, followed by one
		// COMMENT ON COLUMN per proxy column that has text. A column's RDBMS comment comes from
		// the proxy when it is set and changed there, otherwise from the logical column.
		if (tableProxy != null) {
			appendCommentOn(buffer, tableProxy, prettyPrint);
			ColumnProxy[] columnProxies = tableProxy.getColumnProxies();
			ColumnProxy col = null;
			for (int i = 0; i < columnProxies.length; i++) {
				col = columnProxies[i];
				// remark found that RDBMS comments could come from column not from proxy
				String comment;
				if (col.getCommentInRDBMS() != null && col.isCommentInRDBMSChanged()) {
					comment =  col.getCommentInRDBMS();
				} else {
					comment = col.getColumn().getCommentInRDBMS();
				}
				if (!comment.equalsIgnoreCase("")) {
					// there is some comment defined
					String name = storageDesign.getFormatedLongNameDDL(tableProxy) + "."
							+ storageDesign.getFormatedName(col);

					appendNewLine(buffer, prettyPrint, 0);

					// Each statement is built in its own buffer and labelled with its COMMENT ON
					// COLUMN prefix. It is passed on in two parts, like the CREATE TABLE
					// statement.
					StringBuffer tempBuffer = new StringBuffer();
					appendStringWithSpace(tempBuffer, "COMMENT ON");
					appendStringWithSpace(tempBuffer, "COLUMN");
					appendStringWithSpace(tempBuffer, name);

					String advancedComment = tempBuffer.toString();
					appendStringWithSpace(tempBuffer, "IS");

					appendString(tempBuffer, '\'');
					// The text passes through replaceSingleQuote before it is placed between
					// single quotes.
					appendString(tempBuffer, replaceSingleQuote(comment));
					appendStringWithSpace(tempBuffer, '\'');

					appendToBuffer(buffer, tempBuffer, advancedComment);
					appendNewLine(tempBuffer, prettyPrint, 0);

					appendLineFinisher(tempBuffer, prettyPrint);

					appendToBuffer(buffer, tempBuffer, advancedComment);
				}
			}
		} else if (table != null) {
			// if there is no proxy try to get comments directly
			String tableComment = table.getCommentInRDBMS();
			// Without a proxy, the comments come straight from the logical table and its columns,
			// named with the table's formatted long name.
			if (tableComment != null && !"".equalsIgnoreCase(tableComment)) {
				appendNewLine(buffer, prettyPrint, 0);

				StringBuffer tempBuffer = new StringBuffer();
				appendStringWithSpace(tempBuffer, "COMMENT ON");
				appendStringWithSpace(tempBuffer, "TABLE");
				appendStringWithSpace(tempBuffer, storageDesign.getFormatedLongNameDDL(table));

				String advancedComment = tempBuffer.toString();
				
				appendStringWithSpace(tempBuffer, "IS");
				appendString(tempBuffer, '\'');
				appendString(tempBuffer, replaceSingleQuote(tableComment));
				appendStringWithSpace(tempBuffer, '\'');

				appendToBuffer(buffer, tempBuffer, advancedComment);
				appendNewLine(tempBuffer, prettyPrint, 0);

				appendLineFinisher(tempBuffer, prettyPrint);

				appendToBuffer(buffer, tempBuffer, advancedComment);
			}
			ContainedObject columns[] = table.getElements();
			for (int i = 0; i < columns.length; i++) {
				Column col = (Column)columns[i];
				String columnComment = col.getCommentInRDBMS();
				if (columnComment != null && !"".equalsIgnoreCase(columnComment)) {
					String name = storageDesign.getFormatedLongNameDDL(table) + "."
							+ storageDesign.getFormatedName(col);

					appendNewLine(buffer, prettyPrint, 0);

					StringBuffer tempBuffer = new StringBuffer();
					appendStringWithSpace(tempBuffer, "COMMENT ON");
					appendStringWithSpace(tempBuffer, "COLUMN");
					appendStringWithSpace(tempBuffer, name);

					String advancedComment = tempBuffer.toString();
					
					appendStringWithSpace(tempBuffer, "IS");
					appendString(tempBuffer, '\'');
					appendString(tempBuffer, replaceSingleQuote(columnComment));
					appendStringWithSpace(tempBuffer, '\'');

					appendToBuffer(buffer, tempBuffer, advancedComment);
					appendNewLine(tempBuffer, prettyPrint, 0);

					appendLineFinisher(tempBuffer, prettyPrint);

					appendToBuffer(buffer, tempBuffer, advancedComment);
				}
			}

	    }
	}

	/*****************************************************************************************/
	/****************************** -----> PARTITIONS <------ ********************************/
	/*****************************************************************************************/

	public void appendPartitionList(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		// Writes the PARTITION BY clause and its partitions when the proxy has a partition list;
		// an unknown partition type writes only a newline. It sets the fields tableProxy and table
		// itself, and storageDesign only when null, because appendPartitions and the subpartition
		// writers read them.
		PartitionListOraclev9i partitionList = (PartitionListOraclev9i)tableProxy.getPartitionList();
		if (partitionList != null) {
			this.tableProxy = tableProxy;
			this.table = (Table)tableProxy.getObject();
			if (storageDesign == null) {
				storageDesign = (StorageDesignOraclev9i)tableProxy.getStorageDesign();
			}
			
			String partitionType = partitionList.getPartitionType();
			appendNewLine(buffer, prettyPrint, 1);
			// RANGE and both composite types write PARTITION BY RANGE on the partition columns.
			// The composite types then add a SUBPARTITION BY HASH or SUBPARTITION BY LIST clause.
			if ("RANGE".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendPartitions(buffer, partitionList, true, false, prettyPrint);
			} else if ("COMPOSITE BY HASH".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');
				// append not fully defined hash partition
				if ("NO".equals(partitionList.getUseSubpartStorageTemplate())) {
					// This is the case without a subpartition template. A count of at most 1 with
					// no tablespaces counts as the default and is written as SUBPARTITIONS 1 only
					// with default settings. Otherwise SUBPARTITIONS n follows, with STORE IN when
					// tablespaces are set, as in SUBPARTITIONS 4 STORE IN (ts1, ts2).
					if ((partitionList.getSubPartitionsQuantity() <= 1) && "".equals(partitionList.getSubPartitionsTableSpaces())) { // apply default value
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "SUBPARTITIONS");
							appendStringWithSpace(buffer, "1");
						}
					} else {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "SUBPARTITIONS");
						appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());

						if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "STORE IN");
							appendStringWithSpace(buffer, '(');
							appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
									partitionList.getSubPartitionsTableSpaces()));
							appendStringWithSpace(buffer, ')');
						}
					}
				} else {
					// With a template, the hash subpartitions are described once in SUBPARTITION
					// TEMPLATE.
					appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				}
				appendPartitions(buffer, partitionList, true, true, prettyPrint);
			} else if ("COMPOSITE BY LIST".equalsIgnoreCase(partitionType)) {
				// range by column list with subpartition by column list
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "LIST");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');

				// List subpartition templates are written whenever the table has any, before the
				// range partitions.
				appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				appendPartitions(buffer, partitionList, true, true, prettyPrint);
			} else if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PARTITIONS");
				// Hash partitioning by count: PARTITIONS n, then optional STORE IN and OVERFLOW
				// STORE IN tablespace lists.
				appendStringWithSpace(buffer, partitionList.getHashPQuantity());

				if (!"".equals(partitionList.getHashPTableSpaces())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
							partitionList.getHashPTableSpaces()));
					appendStringWithSpace(buffer, ')');
				}
				if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "OVERFLOW");
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(
							partitionList.getIOTOverflowHashPTS()));
					appendStringWithSpace(buffer, ')');
				}
			} else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				// Hash partitioning with named partitions, written in the proxy's collection
				// order.
				appendHashPartitions(buffer, tableProxy, prettyPrint);
			} else if ("LIST".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "LIST");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(
						partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');

				// List partitioning, with each partition's value list.
				appendListPartitions(buffer, tableProxy, prettyPrint);
			}
		}
	}

	/**
	 * appends 'SUBPARTITION TEMPLATE' statement for composite RANGE by LIST
	 * @param tableProxy
	 */
	protected void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		// Writes SUBPARTITION TEMPLATE with one SUBPARTITION per list template. Each carries its
		// value list, or DEFAULT when the list is empty, and its storage. Nothing is written when
		// there are no templates.
		StorageObjectCollection templates = tableProxy.getListStorageTemplates();
		if (templates.size() > 0) {
			ListStorageTemplatePartitionOraclev9i temp = null;

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			for (int i = 0; i < templates.size(); i++) {
				temp = (ListStorageTemplatePartitionOraclev9i)templates.getElement(i);
				if (i > 0) {
					appendStringWithSpace(buffer, ',');
				}
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");

				// SYS_ names are omitted unless system names are included.
				if (!temp.getName().toUpperCase().startsWith("SYS_") ||
						storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
				}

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
	 * appends 'SUBPARTITION TEMPLATE' statement for composite RANGE by HASH
	 * @param tableProxy
	 */
	protected void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint)
	{
		// Reads the same template collection as the list case, but each element must be a hash
		// partition for the cast. Each becomes SUBPARTITION name plus storage inside SUBPARTITION
		// TEMPLATE ( ... ).
		if (tableProxy.getListStorageTemplates().size() > 0) {

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");

			Iterator setIt = tableProxy.getListStorageTemplates().iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i partition = (HashPartitionOraclev9i) setIt.next();
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");

				if (!partition.getName().toUpperCase().startsWith("SYS_") ||
						storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
				}

				appendPartStorage(buffer, partition, prettyPrint);
			}
			if (!first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * appends the storage suffix (tablespaces and LOB storage) of hash subpartition
	 * and list subpartition templates
	 * @param buffer
	 * @param template
	 * @param prettyPrint
	 */
	@SuppressWarnings("unchecked")
	protected void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
		// Collects the tablespace, overflow tablespace, LOBs and owning partition from a hash
		// partition or a list template. Any other object leaves all of them null and writes
		// nothing.
		TableSpaceOracle tableSpace = null;
		TableSpaceOracle overflowTableSpace = null;
		StorageObjectCollection lobs = null;

		AbstractStorageObjectOracle owningPartition = null;

		if (template instanceof HashPartitionOraclev9i) {
			tableSpace = ((HashPartitionOraclev9i)template).getTableSpace();
			overflowTableSpace = ((HashPartitionOraclev9i)template).getIotOverflowTablespace();
			lobs = ((HashPartitionOraclev9i)template).getLobs();
			owningPartition = ((HashPartitionOraclev9i)template).getSubPartitionOf();
		} else if (template instanceof ListStorageTemplatePartitionOraclev9i) {
			tableSpace = ((ListStorageTemplatePartitionOraclev9i)template).getTablespace();
			lobs = ((ListStorageTemplatePartitionOraclev9i)template).getLobs();
			owningPartition = ((ListStorageTemplatePartitionOraclev9i)template).getSubPartitionOf();
		}

		// Both tablespaces depend on the tablespace setting; a list template never supplies an
		// overflow tablespace.
		if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			if (tableSpace != null) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			}
			if (overflowTableSpace != null) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "OVERFLOW");
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
			}
		}
		if (lobs != null) {
			final Iterator it = lobs.iterator();
			while (it.hasNext()) {
				Object storageObject = it.next();
				if (storageObject instanceof LobStorageOraclev9i) {
					LobStorageOraclev9i lobStorage = ((LobStorageOraclev9i)storageObject);

					// A LOB storage with neither a tablespace nor a segment name is skipped.
					if (lobStorage.getTableSpace()==null && lobStorage.getLobSegmentName().trim().equals("")) {
						continue;
					}
					
					appendNewLine(buffer, prettyPrint, 2);
					appendLobPartitioningStorage(buffer,
							lobStorage,
							lobStorage.getColumn(),
							lobStorage.getLobSegmentName(), lobStorage.getTableSpace(), prettyPrint);
				} else if (storageObject instanceof HashPartitionLobItemOraclev9i) {
					HashPartitionLobItemOraclev9i lobItem = ((HashPartitionLobItemOraclev9i)storageObject);
					// A hash LOB item is written only when it has a tablespace.
					if (lobItem.getTableSpace() != null) {
						appendNewLine(buffer, prettyPrint, 2);

						String lobSegName = lobItem.getName();

						// For a subpartition, the segment name is dropped when it is a SYS_LOB
						// name (unless system names are included) or starts with the item's ID
						// prefix. In that case only the tablespace part follows STORE AS.
						if (owningPartition != null) {
							if (((lobSegName.startsWith("SYS_LOB") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) ||
									lobSegName.startsWith(lobItem.getIDPrefix()))) {
								lobSegName = "";
							}
						}

						appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), lobSegName, lobItem.getTableSpace(), prettyPrint);
					}
				}
			}
		}
	}

	/**
	 * appends LIST partitions;
	 * if a partition has a segment its storage parameters are used,
	 * otherwise tablespace and logging are written directly
	 * @param tableProxy
	 */
	protected void appendListPartitions(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		// Writes the list partitions in the order of the proxy's collection, without sorting by
		// position. Each gets PARTITION name VALUES (list or DEFAULT), storage, compression and
		// LOB storages.
		final Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			ListPartitionOraclev9i partition = (ListPartitionOraclev9i) it.next();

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
			if (!partition.getName().toUpperCase().startsWith("SYS_") ||
					storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
			}
			appendStringWithSpace(buffer, "VALUES");
			appendStringWithSpace(buffer, '(');
			// The partition's getColumns() supplies the value list; an empty one writes DEFAULT.
			if (!"".equalsIgnoreCase(partition.getColumns())) {
				appendStringWithSpace(buffer, partition.getColumns());
			} else {
				appendStringWithSpace(buffer, "DEFAULT");
			}
			appendStringWithSpace(buffer, ')');

			// A segment supplies storage with PCTUSED, together with the partition's tablespace
			// and logging.
			if (partition.getSegment() != null) {
				appendSegment(buffer, (SegmentOraclev9i)partition.getSegment(), true, prettyPrint,
						partition.getTablespace(), partition.getLogging());
			} else {
				if (partition.getTablespace() != null &&
						storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTablespace()));
				}
				// Logging is written only for an open storage design. A non-empty value other than
				// YES or NO writes just the newline.
				if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					String logging = partition.getLogging();
					if (logging.length() > 0) {
						appendNewLine(buffer, prettyPrint, 1);

						if (logging.equalsIgnoreCase("YES")) {
							appendStringWithSpace(buffer, "LOGGING");
						} else if (logging.equalsIgnoreCase("NO")) {
							appendStringWithSpace(buffer, "NOLOGGING");
						}
					}
				}
			}

			// NOCOMPRESS also appears for an unset state when default settings are included.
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

			// LOB storage clauses are skipped for spatial tables, as for the table's own LOBs in
			// appendCluster.
			if (!table.isSpatialTable()) {
				final Iterator lobs = partition.getLobStorages().iterator();
				while (lobs.hasNext()) {
					LobStorageOracle lob = (LobStorageOracle) lobs.next();
					appendLobStorage(buffer, (LobStorageOraclev9i)lob, prettyPrint);
				}
			}
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Orders partitions by ascending position; equal positions compare as 0.
	 */
	static class PossitionComparator implements Comparator {
		@Override
		public int compare(Object one, Object two) {
			if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
				return 1;
			} else if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Writes the range or composite partitions of the field tableProxy, sorted by position.
	 * Elements that are not PartitionOracle are skipped. The partitionList argument is used only
	 * to pick the subpartition form.
	 */
	protected void appendPartitions(StringBuffer buffer, PartitionListOraclev9i partitionList, boolean range, boolean composite,
			boolean prettyPrint) {
		StorageObjectCollection partitions = tableProxy.getPartitions();
		if (partitions.size() > 0) {

			Object[] partitionsList = partitions.toArray();
			// Permet de ranger les parties avant de les manipuler
			Arrays.sort(partitionsList, new PossitionComparator());
			List sortedList = new ArrayList();
			for (int i = 0; i < partitionsList.length; i++) {
				sortedList.add(partitionsList[i]);
			}

			Iterator setIt = sortedList.iterator();

			boolean first = true;
			while (setIt.hasNext()) {
				Object partitionObj = setIt.next();

				if (partitionObj instanceof PartitionOracle) {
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
					if (!partition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
					}
					// Range partitions carry VALUES LESS THAN with the partition's value list as
					// stored.
					if (range) {
						appendStringWithSpace(buffer, "VALUES LESS THAN");
						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer, partition.getValueList());
						appendStringWithSpace(buffer, ')');
					}
					if (partition.getSegment() != null) {
						appendSegment(buffer, (SegmentOraclev9i)partition.getSegment(), true, prettyPrint,
								partition.getTableSpace(), partition.getLogging());
					} else {
						if ((partition.getTableSpace() != null) && 
								storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTableSpace()));
						}
						// Unlike appendListPartitions, logging here does not depend on the storage
						// design being open.
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						    if (partition.getLogging().equalsIgnoreCase("NO")) {
						        appendNewLine(buffer, prettyPrint, 2);
						        appendStringWithSpace(buffer, "NOLOGGING");
						    } else if (partition.getLogging().equalsIgnoreCase("YES")) {
						        appendNewLine(buffer, prettyPrint, 2);
						        appendStringWithSpace(buffer, "LOGGING");
						    }
						}
					}
					if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOCOMPRESS");
					} else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COMPRESS");
					} else {
						// We have an unspecified compression state
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							// Default settings are requested, so write the
							// default NOCOMPRESS
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOCOMPRESS");
						}
					}
					// Check for an Overflow segment in the Partitioned Table
					SegmentOracle overflowSegment = partition.getIOTOverflowSegment();
					// An overflow segment without a tablespace uses the partition's tablespace.
					// OVERFLOW is written on the same line as the preceding clause.
					if (overflowSegment != null) {
						TableSpaceOracle overflowTableSpace = overflowSegment.getTableSpace();
						if (overflowTableSpace == null) {
							overflowTableSpace = partition.getTableSpace();
						}
						appendStringWithSpace(buffer, "OVERFLOW");
						appendSegment(buffer, (SegmentOraclev9i) overflowSegment, true, prettyPrint, overflowTableSpace, partition.getLogging());
					}
					if (!this.table.isSpatialTable()) {
						// Get the list of LOBs for the Partition.
						Iterator lobs = partition.getLobs().iterator();
						while (lobs.hasNext()) {
							LobStorageOracle lob = (LobStorageOracle) lobs.next();
							appendLobStorage(buffer, (LobStorageOraclev9i) lob, prettyPrint);
						}
					}
					// Table Partition can be composite or simple.
					// So we need to define the SubPartition List.
					if (composite) {
						// Composite partitions get their subpartitions right after their own
						// storage and LOBs.
						appendSubPartitions(buffer, partition, partitionList, prettyPrint);
					}
				}
			}
			// The closing parenthesis is written only if at least one partition was.
			if (!first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Writes the subpartitions of a partition of a composite table: its hash subpartitions (or
	 * their number), or its list subpartitions.
	 */
	protected void appendSubPartitions(StringBuffer buffer, AbstractStorageObjectOracle abstractPartition,
			PartitionListOraclev9i partitionList, boolean prettyPrint) {
		// For COMPOSITE BY HASH, writes explicit hash subpartitions when appendHashSubPartitions
		// finds any, otherwise SUBPARTITIONS n with an optional STORE IN; a count of 0 writes
		// nothing. Any other type is treated as list subpartitioning of the partition.
		PartitionOracle partition = (PartitionOracle) abstractPartition;
		if (partitionList.getPartitionType().equalsIgnoreCase("COMPOSITE BY HASH")) {
			// Composite Partition: Create a list of sub
			// partitions from the Hashpartitions
			// linking to the partition to create
			if (!appendHashSubPartitions(buffer, (PartitionOraclev9i) partition, partitionList, prettyPrint)) {
				if (partition.getSubPartitionsQuantity() > 0) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "SUBPARTITIONS");
					appendStringWithSpace(buffer, partition.getSubPartitionsQuantity());
					if (!"".equalsIgnoreCase(partition.getSubPartitionsTableSpaces())) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "STORE IN");

						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partition
								.getSubPartitionsTableSpaces()));
						appendStringWithSpace(buffer, ')');
					}
				}
			}
		} else // Composite Partition: Partition is List
				// partitionned
			appendListSubPartitions(buffer, partition.getListPartitions(), prettyPrint);
	}

	/**
	 * Writes the list subpartitions of a partition, if it has any.
	 */
	protected void appendListSubPartitions(StringBuffer buffer, StorageObjectCollection subpartitions, boolean prettyPrint) {
		// Writes ( SUBPARTITION name VALUES (list) storage, ... ) for a non-empty collection.
		// Unlike the template writer, an empty value list is written as empty parentheses, not
		// DEFAULT.
		if (subpartitions.size() > 0) {
			boolean firstListPart = true;
			Iterator listPartitions = subpartitions.iterator();

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			while (listPartitions.hasNext()) {
				ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i) listPartitions
						.next();
				if (!firstListPart) {
					appendStringWithSpace(buffer, ',');
				} else {
					firstListPart = false;
				}
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!listPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				    appendStringWithSpace(buffer, storageDesign.getFormatedName(listPartition));
				}
				appendStringWithSpace(buffer, "VALUES");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, listPartition.getValueList());
				appendStringWithSpace(buffer, ')');
				appendPartStorage(buffer, listPartition, prettyPrint);
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Returns true when it wrote at least one subpartition. With a subpartition template it writes
	 * nothing and returns false. Otherwise it scans every hash partition of the design and keeps
	 * those whose getSubPartitionOf is this very partition object.
	 */
	private boolean appendHashSubPartitions(StringBuffer buffer, PartitionOraclev9i partition, PartitionListOraclev9i partitionList,
			boolean prettyPrint) {
		boolean result = false;

		if (partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
			HashPartitionSetOracle hashPartitionSet = ((StorageDesignOracle) partition.getStorageDesign())
					.getHashPartitionSet();

			Iterator setIt = hashPartitionSet.iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) setIt.next();
				if (hashPartition.getSubPartitionOf() == partition) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						first = false;
						result = true;
					} else {
						appendStringWithSpace(buffer, ',');
						appendNewLine(buffer, prettyPrint, 1);
					}
					appendStringWithSpace(buffer, "SUBPARTITION");
					if (!hashPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
					    appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
					}
					appendPartStorage(buffer, hashPartition, prettyPrint);
				}
			}
			// The closing parenthesis follows the last subpartition on the same line.
			if (!first) {
				appendStringWithSpace(buffer, ')');
			}
		}
		return result;
	}

	/**
	 * Writes ( PARTITION name TABLESPACE ts LOB ... , ... ) for every partition of the proxy in
	 * collection order, and returns whether any was written.
	 */
	protected boolean appendHashPartitions(StringBuffer buffer, TableProxyOraclev9i tableProxy,
			boolean prettyPrint) {
		boolean result = false;
		Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) it.next();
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

			if (!hashPartition.getName().toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
			    appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
			}
			if (hashPartition.getTableSpace() != null &&
					storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getTableSpace()));
			}

			// LOB Storage items of a Hash (sub-)Partition
			appendHashPLobItems(buffer, hashPartition, prettyPrint);
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');

		}
		return result;
	}

	/**
	 * Scans all hash partition LOB items of the design and writes those whose partition has the
	 * same string form as this one, ignoring case. The segment name is passed empty, so the item's
	 * own name follows STORE AS when it has no tablespace.
	 */
	private void appendHashPLobItems(StringBuffer buffer,
			HashPartitionOraclev9i hashPartition, boolean prettyPrint) {
		HashPartitionLobItemSetOraclev9i hashPLobItemSet = ((StorageDesignOraclev9i) hashPartition
				.getStorageDesign()).getHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext()) {
			HashPartitionLobItemOraclev9i hashPLobItem = (HashPartitionLobItemOraclev9i) setIt.next();
			if ((hashPLobItem.getHashPartition() != null) &&
					hashPLobItem.getHashPartition().toString().equalsIgnoreCase(hashPartition.toString())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem, hashPLobItem.getLobColumn(), "",
						hashPLobItem.getTableSpace(), prettyPrint);
			}
		}
	}

	/**
	 * Writes LOB (column) STORE AS, followed by the segment name. When the segment name is empty
	 * and no tablespace is given, the LOB object's own name is used instead. (TABLESPACE ts)
	 * follows when there is a tablespace and the setting allows it.
	 */
	private void appendLobPartitioningStorage(StringBuffer buffer, StorageObject lobObject, Object column,
			String lobSegName, TableSpaceOracle tableSpace, boolean prettyPrint) {
		appendStringWithSpace(buffer, "LOB");
		appendStringWithSpace(buffer, '(');
		// A column proxy is formatted directly. Any other object is named by its toString, and a
		// null or empty name produces an error line in place of a column name.
		if (column instanceof ColumnProxy) {
			appendStringWithSpace(buffer, storageDesign.getFormatedName((ColumnProxy) column));
		} else {
			String columnName = "";
			if (column != null) {
				columnName = column.toString();
			}
			if (columnName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnName));
			} else {
				appendNewLine(buffer, prettyPrint, 0);
				buffer.append("--  ERROR: Lob ");
				buffer.append(lobObject.getName());
				buffer.append(" has no Column specified");
				incrementErrors();
			}
		}
		appendStringWithSpace(buffer, ')');
		appendStringWithSpace(buffer, "STORE AS");
		if (!lobSegName.equalsIgnoreCase("")) {
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegName));
		} else {
			if (tableSpace == null) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobObject));
			}
		}
		if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLESPACE");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			appendStringWithSpace(buffer, ')');
		}

	}

	/**
	 * Writes LOB (column) STORE AS [segment] ( ... ) with tablespace, storage options, chunk,
	 * RETENTION or PCTVERSION, FREEPOOLS, STORAGE IN ROW, cache and logging. A null argument
	 * writes nothing.
	 */
	private void appendLobStorage(StringBuffer buffer, LobStorageOraclev9i lobStorage, boolean prettyPrint) {
		if (lobStorage != null) {

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getColumn()));
			appendStringWithSpace(buffer, ')');

			appendStringWithSpace(buffer, "STORE AS");
			if (!lobStorage.getLobSegmentName().equalsIgnoreCase("")) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getLobSegmentName()));
			}
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);

			if ((lobStorage.getTableSpace() != null) &&
					storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// LOB Storage Parameters just like an Index
				// False means we have nothing to say yet
				boolean props = false;

				// Storage options follow the same rules as in appendXMLTypeColumnProps: INITIAL
				// and NEXT only when positive, FREELIST GROUPS only above 1, and the rest whenever
				// their setting is on.
				if ((lobStorage.getSCInitialExtent() > 0) &&
						storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					// Since there is Property to say
					props = true;
				}

				if ((lobStorage.getSCNextExtent() > 0) &&
						storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, lobStorage.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, lobStorage.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, lobStorage.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, lobStorage.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, lobStorage.getSCFreeLists());
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					if (lobStorage.getSCFreelistGroups() > 1) {
						appendNewLine(buffer, prettyPrint, 3);
						appendStringWithSpace(buffer, "FREELIST");
						appendStringWithSpace(buffer, "GROUPS");
						appendStringWithSpace(buffer, lobStorage.getSCFreelistGroups());
						props = true;
					}
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, lobStorage.getSCBufferPool());
					props = true;
				}
				// Only end STORAGE if we wrote it
				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
					// Nothing to say in storage, so delete it
				} else {
					// Cuts from the last "STORAGE (" to the end when no option was written;
					// StringBuffer.replace changes the caller's buffer in place.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}

			// end of LOB STORAGE
			if (lobStorage.getChunk() > 0) {
				appendStringWithSpace(buffer, "CHUNK");
				appendStringWithSpace(buffer, lobStorage.getChunk());
				appendNewLine(buffer, prettyPrint, 2);
			}

			if (lobStorage.getOldVersions().equalsIgnoreCase("RETENTION")) {
				appendStringWithSpace(buffer, "RETENTION");
			} else {
				appendStringWithSpace(buffer, "PCTVERSION");
				appendStringWithSpace(buffer, lobStorage.getPCTVersion());
			}

			// If we actually have FREEPOOLS and have not already put them
			// out as a property of FREELIST GROUP(S)
			if ((lobStorage.getFreepools() > 0) && lobStorage.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, lobStorage.getFreepools());
			}

			// Append out STORAGE IN ROW if needed
			appendStorageInRow(buffer, lobStorage.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);

			// The cache text is written as stored. The logging keywords follow only when that text
			// is not CACHE and logging is included.
			appendStringWithSpace(buffer, lobStorage.getCache());
			if (!"CACHE".equalsIgnoreCase(lobStorage.getCache()) && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				if ("YES".equalsIgnoreCase(lobStorage.getLogging())) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if ("NO".equalsIgnoreCase(lobStorage.getLogging())) {
					appendStringWithSpace(buffer, "NOLOGGING");
				}
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * ENABLE STORAGE IN ROW is written only when the field tableProxy is not exactly INDEX
	 * organized. Any other value of the setting, including empty or null, writes DISABLE STORAGE
	 * IN ROW.
	 */
	private void appendStorageInRow(StringBuffer buffer, String enableDisable, boolean prettyPrint) {
		if ("ENABLE".equalsIgnoreCase(enableDisable)) {
			// Check Storage Organization
			// not valid for INDEX ORGANIZATION
			if (!"INDEX".equals(tableProxy.getOrganization())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "ENABLE");
				appendStringWithSpace(buffer, "STORAGE IN ROW");
			}
		} else {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DISABLE");
			appendStringWithSpace(buffer, "STORAGE IN ROW");
		}
	}

    
    /**
     * Writes the storage options of a segment marked for generation; a null or unmarked segment
     * writes nothing. The tablespace argument takes precedence over the segment's own, and pctUsed
     * decides whether PCTUSED may appear.
     */
    private void appendSegment(StringBuffer buffer, SegmentOraclev9i segment, boolean pctUsed, boolean prettyPrint, TableSpaceOracle tableSpace, String logging) {
        if (segment != null && segment.isMarkedGenerate()) {
            
            if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
                    appendNewLine(buffer,prettyPrint,2);
                    appendStringWithSpace(buffer, "PCTFREE");
                    appendStringWithSpace(buffer,segment.getPCTFree());
                }
                if(pctUsed) {
                    if(storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "PCTUSED");
                        appendStringWithSpace(buffer,segment.getPCTUsed());
                    }
                }
                // With the INITRANS setting, INITRANS and MAXTRANS are written when above 1. Under
                // default settings they are otherwise written with the explicit values 1 and 255.
                if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
                    if (segment.getInitrans()>1) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer,segment.getInitrans());
                    } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendNewLine(buffer,prettyPrint,2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer,"1");
                    }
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
            
            // An empty logging value writes nothing. NO in any case gives NOLOGGING, and any other
            // non-empty value gives LOGGING.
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

                // The option rules match the LOB writers, except that FREELIST GROUPS is written
                // whenever its setting is on, even for 1.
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
                    appendNewLine(buffer,prettyPrint,1);
                    props = true;
                }

                // With no option written, the open clause is cut from the last "STORAGE (" onward.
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
     * Skips a missing tablespace and one named [NONE] in any case, and writes nothing when
     * tablespaces are excluded.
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
     * Writes the organization clause and the storage of an unclustered table. INDEX gives
     * ORGANIZATION INDEX with IOT options and overflow. EXTERNAL gives the external clause and the
     * reject limit. Anything else gives ORGANIZATION HEAP, only with default settings and never
     * for an object table.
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
                // Without a segment, only TABLESPACE and the logging keyword are written, the
                // keyword on the same line.
                appendTableSpace(buffer, tableProxy, prettyPrint);
                if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                    if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
                        appendStringWithSpace(buffer, "LOGGING");
                    } else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
                        appendStringWithSpace(buffer, "NOLOGGING");
                    }
                }
            } else {
                // PCTUSED is allowed for heap tables and not for index organized ones.
                appendSegment(buffer, (SegmentOraclev9i) tableProxy.getSegment(), !indexOrg, prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging());
            }
        }
        
        if (indexOrg) {
            // MAPPING TABLE is written for a YES flag in any case.
            if (tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "MAPPING TABLE");
            }
            
            // PCTTHRESHOLD uses the stored value when positive. Otherwise 50 is written as the
            // default, and only under default settings.
            if(tableProxy.getIotPctThreshold()>0) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer,tableProxy.getIotPctThreshold());
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer,"50");
            }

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
            
            // An overflow clause is written when any of the overflow tablespace, overflow logging,
            // overflow segment or INCLUDING column is set. A missing overflow tablespace or
            // logging value falls back to the table's own.
            if(overflowTableSpace!=null || !overflowLogging.equals("") || overflowSegment!=null || includingColumn!=null) {
                appendNewLine(buffer,prettyPrint,1);
                if(includingColumn!=null) {
                    appendStringWithSpace(buffer, "INCLUDING");
                    appendStringWithSpace(buffer,storageDesign.getFormatedName(includingColumn));
                    appendNewLine(buffer,prettyPrint,1);
                }
                appendStringWithSpace(buffer, "OVERFLOW");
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
                    // Logging without a segment depends on an open storage design, as in the other
                    // non-segment paths.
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
            // For heap tables, COMPRESS is written for YES, and NOCOMPRESS only with default
            // settings.
            if(tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer,prettyPrint,1);
                appendCompressClause(buffer, tableProxy);
            } else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            }
        }
        
        // Partitioned tables get ENABLE or DISABLE ROW MOVEMENT; any value other than ENABLE gives
        // DISABLE.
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
     * A clustered table gets only CLUSTER name and its optional columns, with no organization,
     * tablespace, segment or LOB storage clauses. Other tables get appendOrganization and, unless
     * spatial, one LOB storage clause per entry of the proxy's LOB storages.
     */
    private void appendCluster(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        ClusterOraclev9i cluster = (ClusterOraclev9i) tableProxy.getCluster();
        if (cluster!=null) {
            appendNewLine(buffer,prettyPrint,1);
            appendStringWithSpace(buffer, "CLUSTER");
            appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(cluster));  
            if (!"".equalsIgnoreCase(tableProxy.getClusterColumns())) {
                appendStringWithSpace(buffer,'(');
                appendStringWithSpace(buffer,storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
                appendStringWithSpace(buffer,')');
            }  
        } else {
            appendOrganization(buffer, tableProxy, prettyPrint);
            if (!table.isSpatialTable()) {
                    for (int i=0; i<tableProxy.getLobStorages().size(); i++) 
                        appendLobStorage(buffer, (LobStorageOraclev9i) tableProxy.getLobStorages().getElement(i), prettyPrint);
            }
        }
    }
    
    /**
     * Writes one ALTER TABLE ... ADD CONSTRAINT ... UNIQUE statement per unique constraint of the
     * design that belongs to this proxy, compared by identity, and is marked for generation. A
     * RELY statement follows when set. A constraint with neither columns nor an index expression
     * gets an error line instead.
     */
    private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        if (tableProxy!=null) {
            UniqueSetOraclev9i uniqueSet  = ((StorageDesignOraclev9i) tableProxy.getStorageDesign()).getUniqueSet();
            for (Iterator it = uniqueSet.iterator(); it.hasNext();) {
                UniqueOraclev9i unique = (UniqueOraclev9i) it.next();
                Index ind = (Index) unique.getObject();
                if (unique.getTableProxy()!=tableProxy || !unique.isMarkedGenerate()) continue;
                if (unique.getColumnProxies().length==0 && "".equals(ind.getIndexExpression())) {
                    appendStringWithSpace(oldbuffer,"-- Error - Unique Constraint "+unique.getTable()+"."+unique.getName()+" doesn't have columns");
                    incrementErrors();
                    continue;
                }
                
                appendNewLine(oldbuffer, prettyPrint, 0);
                // The constraint's own edited comment wins over the comment of its logical index.
                if(unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment()))
                    appendComment(oldbuffer,unique);
                else if (!"".equalsIgnoreCase(unique.getObject().getComment()))
                    appendComment(oldbuffer,unique.getObject());
                
                String uniqueName = unique.getName();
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
                advancedComment = buffer.toString();
                
                appendNewLine(buffer,prettyPrint,1);
                appendStringWithSpace(buffer,"ADD");
                appendStringWithSpace(buffer,"CONSTRAINT");
                appendStringWithSpace(buffer,storageDesign.getFormatedName(unique));
                        
                appendStringWithSpace(buffer,"UNIQUE");
                appendStringWithSpace(buffer,'(');
                
                // An index expression replaces the column list; otherwise the columns are
                // separated by commas.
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
                
                // Deferrability, USING INDEX and enable/validate follow the same rules as in
                // appendPKDefinition.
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
                
                appendToBuffer(oldbuffer, buffer, advancedComment);
                
                appendLineFinisher(buffer,prettyPrint);
                appendNewLine(buffer,prettyPrint,0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                
                incrementAlterTable();

                // RELY requires exactly YES.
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

	/**
	 * Writes NOT NULL for a column. The short form is used when the constraint is not deferrable,
	 * is enabled and validated, and has no name. A name is read only when the short-form setting
	 * is off, and SYS_ names are dropped unless system names are included. Deferrable NO, enabled,
	 * validated and named NN_C with that setting off gives CONSTRAINT NN_C NOT NULL on a new line.
	 */
	protected void appendNotNullDefinition(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		String nncName = null;
		// get the name of NNCs only when the short form of NOT NULL is not requested
		if( !table.getDesign().getSettings().notNullShortFormGeneration() ) {
			// A name edited on the proxy wins over the column's own name.
			nncName = (columnProxy.isNotNullConstraintNameChanged()) ? columnProxy.getNncName() : columnProxy.getColumn().getNotNullConstraintName();
			if (nncName != null && nncName.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
				nncName = null;
			}
		}
		if (
			"NO".equalsIgnoreCase(columnProxy.getNncDeferrable()) &&
			"YES".equalsIgnoreCase(columnProxy.getNncEnable()) &&
			"YES".equalsIgnoreCase(columnProxy.getNncValidate()) &&
			(nncName == null || "".equals(nncName))
		) {
			//simplified form should be used, we do not need to check getDesign().getSettings().isIncludeDefaultSettingsInDDL() here
			appendString(buffer, ' ');
			appendStringWithSpace(buffer, "NOT NULL");
		} else {
			appendNewLine(buffer, prettyPrint, 1);
			appendString(buffer, ' ');
			
			if (nncName != null && !"".equals(nncName)) {
				
				// An over-long name gets an error line inside the column definition, and the name
				// is still written.
				if(tableProxy != null && nncName.length() > tableProxy.getMaxNameLength()) {
					appendStringWithSpace(buffer,"--  ERROR: Column " + tableProxy.getName() + "." + columnProxy.getName() 
					+ " check constraint name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, ' ');
					incrementErrors();
				}
				
				nncName = storageDesign.getFormatedName(nncName);
				
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, nncName);
			}
			appendStringWithSpace(buffer, "NOT NULL");
			appendNotNullConstraintState(buffer, columnProxy);
		}
	}

	/**
	 * Writes a CHECK (column IS NOT NULL) table constraint for each mandatory nested column of the
	 * field table that has a proxy. A name is added when one is set and it is not a suppressed
	 * SYS_ name. Returns first, which is false once anything has been written.
	 */
	private boolean appendNestedColumnNotNullChecks(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint,
			boolean first) {
		Iterator it = table.getNestedElements().iterator();
		while (it.hasNext()) {
			Column nestedColumn = (Column) it.next();
			if (nestedColumn.isMandatory()) {
				ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxy(nestedColumn.getObjectID());
				if (columnProxy != null) {
					if (first)
						first = false;
					else
						appendComma(buffer);
					appendNewLine(buffer, prettyPrint, 1);
					appendString(buffer, ' ');
					String nncName = (columnProxy.isNotNullConstraintNameChanged()) ? columnProxy.getNncName()
							: nestedColumn.getNotNullConstraintName();
					if (nncName != null && !nncName.isEmpty() && (!nncName.startsWith("SYS_") || storageDesign.getDesign().getSettings()
							.isIncludeSystemNames())) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(nncName));
					}
					appendStringWithSpace(buffer, "CHECK");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
					appendStringWithSpace(buffer, "IS");
					appendStringWithSpace(buffer, "NOT NULL");
					appendStringWithSpace(buffer, ')');
					appendNotNullConstraintState(buffer, columnProxy);
				}
			}
		}
		return first;
	}

	/**
	 * Writes the state of a NOT NULL constraint by the same rules as appendPKDefinition:
	 * deferrable unless NO, and without default settings only departures from ENABLE VALIDATE.
	 */
	private void appendNotNullConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy) {
		// DEFERRABLE CLAUSE
		//not EXPLICITLY NOT DEFERRABLE then it's DEFERRABLE
		if( !"NO".equalsIgnoreCase(columnProxy.getNncDeferrable())){
			appendStringWithSpace(buffer, "DEFERRABLE");
			//and check if initially is deferred
			if( "DEFERRED".equalsIgnoreCase(columnProxy.getNncInitially())){
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				//DEFERRABLE INITIALLY IMMEDIATE by default
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
			//NOT DEFERRABLE by default
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}
		
		//	CONSTRAINT CHANGE CLAUSE
		//when isIncludeDefaultSettingsInDDL is turned on append the enable and validate state explicitly
		if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
			if ("YES".equalsIgnoreCase(columnProxy.getNncEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			if ("YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		// ENABLE VALIDATE are Default
		} else {
			if (!"YES".equalsIgnoreCase(columnProxy.getNncEnable())) {
				appendStringWithSpace(buffer, "DISABLE");
				if ("YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}
			if (!"YES".equalsIgnoreCase(columnProxy.getNncValidate())) {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
	}

	/**
	 * Used only to label grant statements. Returns the long DDL name of the table-level or
	 * column-level grant target, or an empty string when there is neither.
	 */
	private String getPermissionsON(PermissionsOracle permissions) {
		if (permissions.getTable() != null) {
			return permissions.getTable().getLongNameDDL();
		}
		if (permissions.getColumnsTable() != null) {
			return permissions.getColumnsTable().getLongNameDDL();
		}
		return "";
	}

	/**
	 * Returns the grantee name from the user, else from the role, else an empty string.
	 */
	private String getPermissionsTO(PermissionsOracle permissions) {
		if (permissions.getUser() != null) {
			return permissions.getUser().getName();
		}
		if (permissions.getRole() != null) {
			return permissions.getRole().getName();
		}
		return "";
	}

	/**
	 * Writes the privilege list text as stored, without added spacing.
	 */
	private void appendPrivileges(StringBuffer buffer, PermissionsOracle permissions) {
		buffer.append(permissions.getPrivileges());
	}

	private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOracle permissions) {
		buffer.append(permissions.getPrivilegesWithGrantOption());
	}

	/**
	 * Writes GRANT statements for the grants of the design whose table-level or column-level
	 * target equals this proxy. A table-level grant gives up to two statements, one for plain
	 * privileges and one WITH GRANT OPTION. Column-level grants give one statement per entry.
	 */
	private void appendPermissions(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		String advancedComments = "";
		PermissionsSetOracle permissionsSet = ((StorageDesignOracle) tableProxy.getStorageDesign()).getPermissionsSet();
		Iterator it = permissionsSet.iterator();
		while (it.hasNext()) {
			// Every element of the permission set must be a 9i permission for the cast.
			PermissionsOraclev9i permissions = (PermissionsOraclev9i) it.next();
			// in case table/view level permissions
			if (permissions.getTable() != null && permissions.getTable().equals(tableProxy)) {
				if (!permissions.getPrivileges().equalsIgnoreCase("")) {
					appendNewLine(buffer, prettyPrint, 0);
					appendNewLine(buffer, prettyPrint, 0);
					appendComment(buffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivileges(buffer, permissions);
					appendObject(buffer, permissions, prettyPrint);
					appendTo(buffer, permissions, storageDesign);
					appendHierrarchyOption(buffer, permissions, prettyPrint);
					// The label names target and grantee, so a grant on S.T to U is labelled GRANT
					// ON S.T TO U.
					advancedComments = "GRANT ON " + 
							getPermissionsON(permissions) + 
							" TO " + 
							getPermissionsTO(permissions);
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);
				}
				if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivilegesWithGrantOption(buffer, permissions);
					appendObject(buffer, permissions, prettyPrint);
					appendTo(buffer, permissions, storageDesign);
					appendGrantOption(buffer, permissions);
					appendHierrarchyOption(buffer, permissions, prettyPrint);
					advancedComments = "GRANT ON " + 
							getPermissionsON(permissions) + 
							" TO " + 
							getPermissionsTO(permissions);
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);
				}
			}
			// in case column level permissions
			if (permissions.getColumnsTable() != null && permissions.getColumnsTable().equals(tableProxy)) {
				// Pass 0 handles plain column entries and pass 1 those with grant option, so the
				// same writing code serves both.
				for (int i = 0; i < 2; ++i) {
					List<String> colEntries = (i == 0)
						? permissions.getColumnEntries()
						: permissions.getColumnWithGrantOptionEntries();
					Iterator<String> colEntIt = colEntries.iterator();
					while (colEntIt.hasNext()) {
						String colEntry = colEntIt.next();
						// Each entry is "column, privilege", split at the first comma and trimmed.
						// "SALARY, UPDATE" gives GRANT UPDATE ( SALARY ) ON ... TO .... Entries
						// without a comma, or with an empty part, are skipped.
						int commaIndex = colEntry.indexOf(',');
						if (commaIndex > -1) {
							String colName = colEntry.substring(0, commaIndex).trim();
							String colPriv = colEntry.substring(commaIndex + 1).trim();
							if (colName.length() > 0 && colPriv.length() > 0) {
								appendNewLine(oldbuffer, prettyPrint, 0);
								appendNewLine(oldbuffer, prettyPrint, 0);
								appendStringWithSpace(buffer, "GRANT");
								appendStringWithSpace(buffer, colPriv);
								appendStringWithSpace(buffer, '(');
								// The column is formatted through its proxy when the name matches
								// one; otherwise the raw name is formatted.
								ColumnProxy columnProxy = tableProxy.getColumnProxyByName(colName);
								 if (columnProxy != null)
									 appendStringWithSpace(buffer,
												storageDesign.getFormatedName(columnProxy));
								else
									appendStringWithSpace(buffer,
											storageDesign.getFormatedName(
												colName));
								appendStringWithSpace(buffer, ')');
								appendObject(buffer, permissions, prettyPrint);
								appendTo(buffer, permissions, storageDesign);
								if (i > 0) {
									appendGrantOption(buffer,
										permissions);
								}
								advancedComments = buffer.toString();
								appendToBuffer(oldbuffer, buffer, advancedComments);
								appendNewLine(buffer, prettyPrint, 0);
								buffer.append(';');
								appendNewLine(buffer, prettyPrint, 0);
								appendToBuffer(oldbuffer, buffer, advancedComments);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes ON and the target's formatted long name, taking the table-level target first and the
	 * column-level target otherwise.
	 */
	private void appendObject(StringBuffer buffer, PermissionsOracle permissions, boolean prettyPrint) {
		TableProxyOracle tableProxy = permissions.getTable();
		if (tableProxy == null) {
			tableProxy = permissions.getColumnsTable();
		}
		if (tableProxy != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		}
	}

	/**
	 * WITH GRANT OPTION is written only when there is no role grantee; for a role it is left out.
	 */
	private void appendGrantOption(StringBuffer buffer, PermissionsOracle permissions) {
		if (permissions.getRole() == null) {
			appendStringWithSpace(buffer, "WITH GRANT OPTION");
		}
	}

	/**
	 * WITH HIERARCHY OPTION is written for a YES flag in any case.
	 */
	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
		if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
		}
	}

	/**
	 * Writes the indexes of the proxy by delegating each one to the shared SSBIndexOraclev9i, then
	 * the indexes needed for constraints. storageDesign is set from the proxy only when it is
	 * still null.
	 */
	public void appendIndexes(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
		if (storageDesign == null)
			storageDesign = (StorageDesignOraclev9i)tableProxy.getStorageDesign();
		Iterator it = tableProxy.getIndexes().iterator();
		if (it.hasNext()) {
			IndexProxyOracle skipIndex = null;
			SnapshotOracle snapshot = tableProxy.getSnapshot();
			// For a snapshot table whose primary key the snapshot will not generate, the PK's
			// existing index is skipped as well.
			if (snapshot != null) {
				KeyObject pk = ((Table) tableProxy.getObject()).getPK();
				if (pk != null && !snapshot.shouldGenerateSnapshotPK(pk)) {
					PKProxyOracle pkProxy = (PKProxyOracle) storageDesign.getPKProxySet().getProxy(pk.getObjectID());
					if (pkProxy != null) {
						skipIndex = pkProxy.getExistingIndex();
					}
				}
			}
			while (it.hasNext()) {
				Object object = it.next();
				// Spatial index proxies and the skipped PK index are left out. Other objects are
				// written only if the index generator's canHandle accepts them.
				if  (!(object instanceof IndexProxyOracle && ((IndexProxyOracle)object).getIndex().isSpatialIndex()) && object != skipIndex) {
					SSBIndexOraclev9i ssbIndex = getSSBIndex();
					if (ssbIndex.canHandle(object)) {
						ssbIndex.doAppend(buffer, object, prettyPrint);
					}
				}
			}
		}
		Table table = (Table) tableProxy.getObject();
		appendIndexesForConstraints(buffer, table, tableProxy);
	}

	/**
	 * Writes NESTED TABLE column, the substitutability part, STORE AS storage table, and the
	 * optional extra storage text and RETURN AS. A blank storage table name falls back to the
	 * column name with a warning.
	 */
	private void appendNestedTableColumnProp(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "NESTED");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
		appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, false);
		String storageTableName = columnProxy.getNtStorageTable();
		if( storageTableName.trim().isEmpty() ) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "--  WARNING: Using column name as default storage_table name for nested column " + columnProxy.getName());
			incrementWarnings();
			// fill the gap in case the user did not gave a storage table name
			storageTableName = columnProxy.getName();
		}
		appendNewLine(buffer, prettyPrint, 2);
		appendStringWithSpace(buffer, "STORE AS");
		appendStringWithSpace(buffer, storageDesign.getFormatedName(storageTableName));
		if (!columnProxy.getAdditionalNTS().equals("")) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, columnProxy.getAdditionalNTS());
			appendStringWithSpace(buffer, ')');
		}
		if (!columnProxy.getNtReturn().equals("")) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "RETURN");
			appendStringWithSpace(buffer, "AS");
			appendStringWithSpace(buffer, columnProxy.getNtReturn());
		}
	}

	/**
	 * Writes the substitutability of a structured or collection column. Nothing is written for REF
	 * columns or for columns of a non-substitutable object table. With columnClause true the
	 * clause starts with COLUMN name and the IS OF TYPE (ONLY type) form is possible. With false,
	 * as for VARRAY and NESTED TABLE, only [NOT] SUBSTITUTABLE AT ALL LEVELS can be written.
	 */
	private void appendSubstitutableColumnClause(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, boolean prettyPrint, boolean columnClause) {
		Column column = columnProxy.getColumn();
		Table table = (Table) column.getContainerWithKeyObject();
		// if this column is a substitution column then we are not generating the
		// substitutable at the end as we do not support now to make it unsubstitutable
		if (table.isBST() && !table.isSubstitutable()) {
			return;
		}
		if (!column.isReference()) {
			if (column.isAllowSubtypeSubstitution()) {
				// IS OF TYPE (ONLY ...) is chosen when substitution is restricted to exactly one
				// permitted subtype, or when the proxy says ONLY FOR TYPE. The type is that single
				// subtype or, in the second case, the proxy's element type text.
				if (columnClause && 
					((column.isRestrictedTypeSubstitution() &&
					column.getPermittedSubTypes().size() == 1) ||
					columnProxy.getSubtitutable().equals("ONLY FOR TYPE"))) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "COLUMN");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
					appendStringWithSpace(buffer, "IS");
					appendStringWithSpace(buffer, "OF");
					appendStringWithSpace(buffer, "TYPE");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, "ONLY");
					if (column.isRestrictedTypeSubstitution() &&
						column.getPermittedSubTypes().size() == 1) {
						StructuredType st =
							(StructuredType) column.getPermittedSubTypes()
								.get(0);
						StructuredTypeProxyOracle stp =
							(StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet()
								.getObjectGeneratedBy(st);
						if (stp != null) {
							appendStringWithSpace(buffer,
								storageDesign.getFormatedLongNameDDL(stp));
						} else {
							appendStringWithSpace(buffer,
								storageDesign.getFormatedName(st));
						}
					} else {
						appendStringWithSpace(buffer, columnProxy.getElementType());
					}
					appendStringWithSpace(buffer, ')');
				} else if (
					columnProxy.getSubtitutable().equals("YES") ||
						columnProxy.getSubtitutable().equals("NO")) {
					// In this branch YES gives SUBSTITUTABLE AT ALL LEVELS and NO adds NOT in
					// front. Other values fall to the next branch, which writes the positive form
					// only with default settings.
					if (columnClause) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer,
							storageDesign.getFormatedName(columnProxy));
					}
					if (columnProxy.getSubtitutable().equals("NO")) {
						appendStringWithSpace(buffer, "NOT");
					}
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				} else if (
					storageDesign.getDesign()
						.getSettings()
						.isIncludeDefaultSettingsInDDL()) {
					// default column state
					if (columnClause) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "COLUMN");
						appendStringWithSpace(buffer,
							storageDesign.getFormatedName(columnProxy));
					}
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				}
			} else {
				// A column that disallows subtype substitution is always written as NOT
				// SUBSTITUTABLE AT ALL LEVELS.
				if (columnClause) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "COLUMN");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
				}
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "SUBSTITUTABLE");
				appendStringWithSpace(buffer, "AT");
				appendStringWithSpace(buffer, "ALL");
				appendStringWithSpace(buffer, "LEVELS");
			}
		}
	}

	/**
	 * Returns true when either the substitutability setting or the LOB segment name is non-empty;
	 * a LOB segment name alone is enough.
	 */
	private boolean hasVarrayClause(ColumnProxyOraclev9i columnProxy) {
		if (columnProxy.getSubtitutable().equals("") && columnProxy.getLobSegname().equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Writes a header comment and one cwd_ts_tab marker line per substitution table, naming the
	 * table, its type and the type's parent. The proxies' formatted long names are used where they
	 * exist, otherwise the plain type names.
	 */
	private void appendCWDTableMeta(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		List list = table.getAllSubstitutionTables();
		if (list.size() > 0) {
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "-- DO NOT DELETE OR MODIFY THE FOLLOWING COMMENTS");
		}
		for (int i = 0; i < list.size(); i++) {
			Table tab = (Table) list.get(i);
			StructuredType st = tab.getBasedOnStructuredType();
			StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
			String name = st.getName();
			if (stp != null) {
				name = storageDesign.getFormatedLongNameDDL(stp);
			}
			st = tab.getBasedOnStructuredType().getParentType();
			stp = (StructuredTypeProxyOracle) storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
			String parentName = st.getName();
			if (stp != null) {
				parentName = storageDesign.getFormatedLongNameDDL(stp);
			}
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "-- <cwd_ts_tab table=\"" + tab.getName() + "\" type=\"" + name + "\" parent_type=\"" + parentName
					+ "\" />");
		}
	}

	/**
	 * Writes a header and one cwd_ts_column marker per permitted subtype of each column. Here the
	 * proxy's long DDL name is used without formatting.
	 */
	private void appendCWDColumnMeta(StringBuffer buffer,List columns,boolean prettyPrint)
	{
		if(columns.size() > 0)
		{
			appendNewLine(buffer,prettyPrint,0);
            appendStringWithSpace(buffer,"-- DO NOT DELETE OR MODIFY THE FOLLOWING COMMENTS");
		}

		for(int i = 0; i < columns.size(); i++) 
		{
			Column column = (Column) columns.get(i);
			Iterator it = column.getPermittedSubTypes().iterator();
            while(it.hasNext())
            {
		    	StructuredType st = (StructuredType)it.next();
		    	StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
                String name = st.getName();
                
                if(stp != null)
                {
                	name = stp.getLongNameDDL();
                }
                appendNewLine(buffer,prettyPrint,0);
                appendStringWithSpace(buffer,"-- <cwd_ts_column column=\"" + column.getName() + "\" type=\""  + name +"\" />");
            }
		}
	}

    /**
     * Writes the column check constraints that are not inline as ALTER TABLE ... ADD [CONSTRAINT
     * name] CHECK (...) statements, covering columns and nested columns. A column whose check has
     * no text for this database type gets a warning and no statement.
     */
    private void appendColumnCheckConstraints(StringBuffer oldbuffer, TableProxy tableProxy, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        String formattedLongName;
        ColumnProxy[] cols_pr = tableProxy.getColumnAndNestedColumnProxies();

        for(int i = 0; i < cols_pr.length; i++)
        {
            ColumnProxy columnProxy = cols_pr[i];
            Column column = columnProxy.getColumn();

            if(column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL())
            {
                String text = column.getConstraintsText(storageDesign.getFormatedName(columnProxy));
                if(text.equals(""))
                {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer,"--  WARNING: Column " + tableProxy.getName() + "." + columnProxy.getName() + " has no check constraint defined for this database type");
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementWarnings();
                }
                else
                {
                    String cname = column.getConstraintName();
                    // An over-long name gets an error line and the check is still written; the
                    // name itself is written only if it has at most 30 characters.
                    if(cname.length() > tableProxy.getMaxNameLength())
                    {
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendStringWithSpace(oldbuffer,"--  ERROR: Column " + tableProxy.getName() + "." +columnProxy.getName() + " check constraint name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        incrementErrors();
                    }
        			// Inline checks were already written by appendColumnConstraints, so only the
        			// others get an ALTER TABLE here.
        			if (!SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy)) {

                        formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendNewLine(oldbuffer, prettyPrint, 0);

                        appendStringWithSpace(buffer, "ALTER");
                        appendStringWithSpace(buffer, "TABLE");
                        appendStringWithSpace(buffer, formattedLongName);

                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "ADD");

                        if(!cname.equals("") && (!cname.toUpperCase().startsWith("SYS_") || storageDesign.getDesign().getSettings().isIncludeSystemNames()) && cname.length() <= 30)
                        {
                            cname = storageDesign.getFormatedName(cname);
                            appendStringWithSpace(buffer, "CONSTRAINT");
                            appendStringWithSpace(buffer, cname);
                        }
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "CHECK");
                        appendStringWithSpace(buffer, '(');
                        appendString(buffer, text);
                        appendStringWithSpace(buffer, ')');
                        // false tells the shared writer that the state belongs to an ALTER TABLE
                        // statement.
                        SSBTableOraclev10g.appendConstraintState(buffer, (ColumnProxyOracle)columnProxy, false, prettyPrint);
                        String advancedComments = "Alter Table " + formattedLongName + " Add Constraint " + cname;
                        appendToBuffer(oldbuffer, buffer, advancedComments);
                        appendNewLine(buffer, prettyPrint, 0);
                        buffer.append(';');
                        appendNewLine(buffer, prettyPrint, 0);
                        // The terminator part is passed with an empty label.
                        appendToBuffer(oldbuffer, buffer, "");
                        incrementAlterTable();
        			}
                }
            }
        }
    }
    /**
     * Writes each named table check as ALTER TABLE ... ADD CONSTRAINT name CHECK (rule). It is the
     * counterpart of the unnamed checks written inline by appendTableConstraintsDefinition, and
     * the same name-clearing rule decides which side a constraint falls on.
     */
    private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer(); 
        String formattedConstraintName;
        String formattedLongName;
        String cname;
        String rule;
        Iterator it = tableProxy.getTableCheckConstraints().iterator();
        
        while(it.hasNext())
        {
            TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
            if(constraint.getTableConstraint().isGenerateInDDL())
            {
                rule = constraint.getTableConstraint().getRule();
                cname = constraint.getName().toUpperCase();
                if( cname.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames() || cname.startsWith("NULL SET GENERATED_"))
                {
                    cname = "";
                }
                if(!"".equals(cname) && !"".equals(rule))
                {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    if(cname.length() > tableProxy.getMaxNameLength())
                    {
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendStringWithSpace(oldbuffer,"--  ERROR: Table constraint name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        incrementErrors();
                    }
                    // The statement uses the constraint object's formatted name, not the
                    // upper-cased copy used for the tests.
                    formattedConstraintName = storageDesign.getFormatedName(constraint);
                    formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);

                    appendStringWithSpace(buffer, "ALTER");
                    appendStringWithSpace(buffer, "TABLE");
                    appendStringWithSpace(buffer, formattedLongName);

                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "ADD");
                    appendStringWithSpace(buffer, "CONSTRAINT");
                    appendStringWithSpace(buffer, formattedConstraintName);

                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "CHECK");
                    appendString(buffer, '(');
                    appendString(buffer, rule);
                    appendString(buffer, ')');
                    appendTableConstraintState(buffer, constraint, prettyPrint);
                    String advancedComments= "Alter Table " + formattedLongName + " Add Constraint " + formattedConstraintName;
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                    appendNewLine(buffer, prettyPrint, 0);
                    buffer.append(';');
                    appendNewLine(buffer, prettyPrint, 0);
                    appendToBuffer(oldbuffer, buffer, "");

                    incrementAlterTable();
                }
            }
            
        }
    }
   
    /**
     * Writes indexes for the table's keys: for unique and foreign keys when genUK or genFK allow
     * it, and for the primary key of a table that is not index organized when genPK allows it. An
     * index is written only when no existing index of the table covers the key's columns. For a
     * foreign key, no PK or UK index may cover it either.
     */
    private void appendIndexesForConstraints(StringBuffer oldbuffer, Table table, TableProxyOracle tableProxy) {
    	Object keys[] = table.getKeys();
    	
        boolean genPK = false;
        boolean genUK = false;
        boolean genFK = false;
        for(int i = 0; i < keys.length; i++)
        {
            Index index = (Index)keys[i];
            if( genUK && "Unique Constraint".equals(index.getIndexState()) || genFK && index.isFK())
            {		 	
                 ContainedObject []cols = index.getElements();
                 if(cols.length > 0)
                 {
                     
                    Index ind = SSBTableOraclev10g.getIndexUsableForColumns(table, index, cols, true);
                    // if any index on same set of columns
                    if (ind == null) {
                    	// for FK constraints check for PK/UK constraint index - use those if available
                    	if (index.isFK()) {
                    		ind = SSBTableOraclev10g.getPK_UK_AutoIndexCoveringFK_Constr(table, index, cols, 
                    				 genPK, genUK, storageDesign);
                    	}
                    	if (ind == null) {// if none, then auto-generated FK index created is acceptable
                         SSBIndexOraclev9i ssbIndex = getSSBIndex();
                         ssbIndex.appendIndexForConstraint(oldbuffer, index, true);
                    	}
                    }
                 }
            }
            else if(genPK && "Primary Constraint".equals(index.getIndexState()) &&!"INDEX".equalsIgnoreCase(tableProxy.getOrganization()))
            {	
            	SnapshotOracle sn = tableProxy.getSnapshot();
            	// A snapshot table gets its PK index only if the snapshot generates the primary
            	// key.
            	if (sn == null || sn.shouldGenerateSnapshotPK(index)) {
                    ContainedObject []cols = index.getElements();
                    if(cols.length > 0)
                    {
                        Index ind = SSBTableOraclev10g.getIndexUsableForColumns(table, index, cols, true);
                        // if any index on same set of columns
                        if (ind == null) {
                             SSBIndexOraclev9i ssbIndex = getSSBIndex();
                             ssbIndex.appendIndexForConstraint(oldbuffer, index, true);
                        }
                    }
            	}
            }
        }//For
    }//appendIndexesForConstraints

    /**
     * Creates the index generator on the first call and returns the same instance afterwards.
     */
    protected SSBIndexOraclev9i getSSBIndex()
    {
        if(ssbIndex == null)
        {
            ssbIndex = new SSBIndexOraclev9i();
        }
        return ssbIndex;
    }

    /**
     * Stays null until storageDesign is set. Once created, the handler keeps the storage design it
     * was built with for all later tables.
     */
    public SSBArcFK_CheckConstr getArcConstrHandler() {
		if(arcConstrHandler == null && storageDesign != null)
		{
			arcConstrHandler = new SSBArcFK_CheckConstr(storageDesign);
		}
		return arcConstrHandler;
	}
    
    
	/**
	 * Writes ORGANIZATION EXTERNAL ( ... ) with optional TYPE, DEFAULT DIRECTORY and access
	 * parameters, then LOCATION. Access parameters are either an opaque format spec in parentheses
	 * or USING CLOB with the subquery; any other access type writes none.
	 */
	private void appendExternalTableClause(StringBuffer buffer, TableProxyOracle table, boolean prettyPrint) {

		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ORGANIZATION");
		appendStringWithSpace(buffer, "EXTERNAL");
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, '(');
		if (!"".equalsIgnoreCase(table.getAccessDriverType().trim())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "TYPE");
			appendStringWithSpace(buffer, table.getAccessDriverType());
		}
		String defDirName = table.getDefaultDirName();
		if (defDirName != null && !defDirName.isEmpty()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "DEFAULT");
			appendStringWithSpace(buffer, "DIRECTORY");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(defDirName));
		}
		if (table.getAccessParametersType().equalsIgnoreCase(
				"Opaque Format Spec")) 
		{
			String spec = table.getOpaqueFormatSpec().trim();
			// amend spec column if ORACLE_HIVE using bigsql option
			if ("ORACLE_HIVE".equalsIgnoreCase(tableProxy.getAccessDriverType())) {
				String tpname = tableProxy.getLongName();
				Table tab = (Table) tableProxy.getObject();
				String hiveName = tab.getProperty("hiveName");
				if (hiveName != null && !"".equals(hiveName.trim())) {
					hiveName = hiveName.trim();
					String lname = hiveName;
					String hiveSchema = tab.getProperty("hiveSchema");
					if (hiveSchema != null && !"".equals(hiveSchema.trim())) {
						hiveSchema = hiveSchema.trim();
						lname = hiveSchema + "." + hiveName;
					}

					// if hive name is different from table name to create on oracle then spec needs tableName option
					if (!tpname.equalsIgnoreCase(lname)) {
						// gen extended column spec if spec is there and if not already there
						if (!"".equalsIgnoreCase(spec)) {
							if (spec.indexOf("com.oracle.bigsql.tableName") == -1) {
								spec = spec + "\ncom.oracle.bigsql.tableName " + lname; 
							}
						} else {
							spec = "com.oracle.bigsql.tableName " + lname;
						}
					}
				}
			}

			if (!"".equalsIgnoreCase(spec)) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ACCESS");
				appendStringWithSpace(buffer, "PARAMETERS");
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, spec);
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, ')');
			}
		} 
		else if (table.getAccessParametersType().equalsIgnoreCase(
				"CLOB Subquery")
				&& !"".equalsIgnoreCase(table.getClobSubquery())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ACCESS");
			appendStringWithSpace(buffer, "PARAMETERS");
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "USING");
			appendStringWithSpace(buffer, "CLOB");
			appendStringWithSpace(buffer, table.getClobSubquery());
		}
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "LOCATION");
		appendStringWithSpace(buffer, '(');
		// Quotes are added only on the side where the location lacks them, so a value already in
		// quotes, or starting with a directory as in DIR:'file', is kept as is.
		if (!table.getLocation().startsWith("'") && !table.getLocation().contains(":'")) {
			appendString(buffer, '\'');
		}
		appendString(buffer, table.getLocation());
		// A location of data.csv becomes 'data.csv', while 'data.csv' and DIR:'data.csv' are kept
		// as given.
		if (!table.getLocation().endsWith("'")) {
			appendStringWithSpace(buffer, '\'');
		}
		appendStringWithSpace(buffer, ')');
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
	}

	/**
	 * Writes REJECT LIMIT with the stored text; an empty value writes nothing.
	 */
	private void appendRejectLimit(StringBuffer buffer, TableProxyOracle table,
			boolean prettyPrint) {
		String rejectLimit = table.getRejectLimit();
		if (rejectLimit.length() > 0) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "REJECT");
			appendStringWithSpace(buffer, "LIMIT");
			appendStringWithSpace(buffer, rejectLimit);
		}
	}
	
	/**
	 * Delegates to the snapshot-aware overload with no snapshot.
	 */
	@Override
	public String appendConstraints(TableProxy tp) {
		return this.appendConstraints(tp, null);
	}
	// with snapshot
	public String appendConstraints(TableProxy tp, SnapshotOracle snapshot) {

		// Returns the PK and unique constraint statements as a string, plus table check statements
		// for a snapshot marked for generation. A proxy that is not 9i gives an empty string. The
		// shared fields are set from the proxy here, so the method can be called on its own.
		StringBuffer sb = new StringBuffer();
		if (tp instanceof TableProxyOraclev9i)
		{
			tableProxy = (TableProxyOraclev9i) tp;
	
			table = (Table) tableProxy.getObject();
			storageDesign = (StorageDesignOraclev9i)(tp.getStorageDesign());
			// The table's own check constraints follow its CREATE TABLE (doAppend); a
			// snapshot's follow the snapshot's mark.
			if (snapshot != null && snapshot.isMarkedGenerate()) {
				if (!"EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
					appendTableLevelCheckConstraints(sb,tableProxy, true);
				}
			}
			// generate PK/UK when building for a snapshot, or for a table without a snapshot
			if (snapshot != null || tableProxy.getSnapshot() == null)
 			{
				// Object tables and index organized tables get no ALTER TABLE primary key, since
				// their key, if any, is written inside CREATE TABLE.
				if (!table.isBST() && !"INDEX".equalsIgnoreCase(tableProxy.getOrganization())) {
					// Without a snapshot the PK is written; with one, only if the snapshot
					// generates the primary key.
					if (snapshot == null) {
						appendPKDefinition(sb, tableProxy, true);
					} else {
						KeyObject pk = table.getPK();
						// snapshot override
						if (pk != null && snapshot.shouldGenerateSnapshotPK(pk)) {
							appendPKDefinition(sb, tableProxy, true);
		            	}
					}
				}
	            // Unique constraints are written in the same cases as the primary key condition
	            // above, object tables and index organized tables included.
	            appendUniqueDefinition(sb, tableProxy, true);
			}
		}

		return sb.toString();
	}
}
