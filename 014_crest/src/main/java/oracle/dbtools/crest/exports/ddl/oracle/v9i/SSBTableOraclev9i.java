package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBArcFK_CheckConstr;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle {
	private SSBIndexOraclev9i ssbIndex=null;
	
	private StorageDesignOraclev9i storageDesign;
	
    private Table table;

    private TableProxyOraclev9i tableProxy=null;
    
    private SSBArcFK_CheckConstr arcConstrHandler;
    
    
    /**
     * Tables are handled only when marked for generation. Proxies are handled only when they are
     * not snapshots.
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
    
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint){
        StringBuffer buffer = new StringBuffer();
        String advancedComment="";
        table = null;
        if (object == null)
            return;
        if (object instanceof Table){
            table = (Table)object;
            Design design = (Design)table.getDesign();
            RDBMSSite site = table.getSelectedRDBMSSite();
            storageDesign = (StorageDesignOraclev9i)design.getStorageDesign(site, table);
            tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());
        }
        else if (object instanceof TableProxyOraclev9i){
            tableProxy = (TableProxyOraclev9i)object;
            table = (Table)tableProxy.getObject();
            Design design = (Design)table.getDesign();
            storageDesign = (StorageDesignOraclev9i)design.getStorageDesign(table.getSelectedRDBMSSite(), table);
        }
        else
            return;
        
        // A proxy that is not marked for generation still has its indexes written. The table DDL
        // itself is skipped.
        if (tableProxy!=null && !tableProxy.isMarkedGenerate()){
        	// only append indexes and return
            appendIndexes(oldbuffer,tableProxy,prettyPrint);
            return;
        }
        if (table != null) {
            // Tables that are part of a type substitution hierarchy get only a marker comment and
            // no DDL.
            if (table.getTypeSubstitution() == null) {
                if (tableProxy!=null && tableProxy.isCommentChanged())
                    appendComment(oldbuffer, tableProxy);
                else
                    appendComment(oldbuffer, table);
                
                // Error path: an overlong proxy name still gets its CREATE statement, but an error
                // comment is written first and the error count goes up, so one run reports every
                // name that is too long.
                if (tableProxy!=null && tableProxy.getName().length()>tableProxy.getMaxNameLength()){
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer,"--  ERROR: Table name length exceeds maximum allowed length("+tableProxy.getMaxNameLength()+")");
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    incrementErrors();
                }
                appendBeforeCreateScript(oldbuffer,prettyPrint,table);
                appendStringWithSpace(buffer, "CREATE");
                // With no storage proxy, a plain CREATE TABLE is produced from the logical table
                // alone, with no storage, cluster or partition clauses.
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
                    if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows()))
                        appendStringWithSpace(buffer, "PRESERVE ROWS");
                    else
                        appendStringWithSpace(buffer, "DELETE ROWS");
                    appendOid(buffer, table, null, prettyPrint);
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
                     appendOid(buffer, table, tableProxy, prettyPrint);
                     appendCluster(buffer, tableProxy, prettyPrint);
                     // External tables skip the column properties, partitions, CACHE, MONITORING
                     // and ROWDEPENDENCIES clauses. Only PARALLEL is written for them.
                     if (!("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization()))) {
                         appendColumnProperties(buffer, tableProxy,  prettyPrint);
                         appendPartitionList(buffer, tableProxy, prettyPrint);
                         // CACHE and NOCACHE are left out for clustered and index-organized
                         // tables. NOCACHE is written only when default settings are included in
                         // the DDL.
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
                        if ("YES".equalsIgnoreCase(tableProxy.getMonitoring())){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "MONITORING");
                        }
                        if ("YES".equalsIgnoreCase(tableProxy.getParallel())){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "PARALLEL");
                            // The degree is appended only when it is not empty; a bare PARALLEL is
                            // written otherwise.
                            if (!"".equalsIgnoreCase(tableProxy.getDegree())){
                                appendStringWithSpace(buffer, tableProxy.getDegree());
                            }
                        }
                        else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "NOPARALLEL"); 
                        }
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
                // advancedComment holds the "CREATE ... TABLE name" prefix, captured before the
                // element list is added. Here it is passed in with each flush of the buffer.
                appendToBuffer(oldbuffer, buffer, advancedComment);
                // The buffer is flushed first, then it is reused for the line finisher. This
                // second flush assumes appendToBuffer empties the buffer; otherwise the statement
                // would be written twice.
                appendNewLine(buffer, prettyPrint, 0);
                appendLineFinisher(buffer, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                incrementCreateTable();
                // External tables get only their permissions after the CREATE statement.
                // Constraints, comments, indexes and triggers apply only to regular tables, or to
                // tables that have no storage proxy.
                if (tableProxy == null || !("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization()))) {
	                if (tableProxy!=null){
	                    appendColumnCheckConstraints(oldbuffer, tableProxy, prettyPrint);
	                    appendTableLevelCheckConstraints(oldbuffer, tableProxy, prettyPrint);
	                    // The statement terminator is ';', and 30 is passed as the name-length
	                    // limit for the generated constraints.
	                    appendExistenceDependencyConstraints(oldbuffer, tableProxy, prettyPrint,this,String.valueOf(';'),30,getStatus());
	                    appendOptionalFKCheckConstraints(oldbuffer,tableProxy,prettyPrint,this,String.valueOf(';'),30);
	                    if(getArcConstrHandler()!=null){
	                    	getArcConstrHandler().appendArcConstraints(oldbuffer, tableProxy, prettyPrint);
	                    }
	                }                	
	                if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
	                    appendTableCommentOn(oldbuffer, table, tableProxy, prettyPrint);
	               }
	                if (tableProxy!=null){
	                    appendIndexes(oldbuffer,tableProxy,prettyPrint);
	                    appendPermissions(oldbuffer, tableProxy, prettyPrint);
	                    if ((((Design) table.getDesign()).getDesign().getSettings()).isGenerateTypeSubstTriggers()) {
	                		appendSubstitutionTrigger(oldbuffer, table, tableProxy, prettyPrint);
	   	                	appendColumnSubstitutionTrigger(oldbuffer, table, tableProxy, prettyPrint);
	   	                }
	                }
                }
                else if (tableProxy != null) {
                    appendPermissions(oldbuffer, tableProxy, prettyPrint);
                }
                appendAfterCreateScript(oldbuffer,prettyPrint,table);
                appendNewLine(oldbuffer, prettyPrint, 0);
            } else {
                // This marker comment is still followed by the closing newline below, just like
                // generated tables.
                appendStringWithSpace(oldbuffer, "-- Table "+table.getName()+": is a part of type substitution hierarchy");
            }
        }
        appendNewLine(oldbuffer, prettyPrint, 0);
    }
    
    /**
     * ROWDEPENDENCIES on a clustered table must agree with the cluster's setting. If they differ,
     * an error comment is written and counted, but the clause is still written.
     */
    private void appendRowDependency(StringBuffer buffer, boolean prettyPrint) {
        if ("YES".equalsIgnoreCase(tableProxy.getRowDependency())) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ROWDEPENDENCIES");
            ClusterOracle cluster = (ClusterOracle)tableProxy.getCluster();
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
    
    private void appendSubstitutionTrigger(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
    	// The trigger applies only when the table is a BST with at least one subtype substitution.
    	if (!table.isBST() || table.getSubTypeSubstitutions().size()<=0)
    		return;
    	String types = "";
    	Iterator it = table.getAllowedStrTypeInstances().iterator();
    	boolean first = true;
    	while (it.hasNext()) {
    		StructuredType st = (StructuredType)it.next();
    		StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
    		if (stp!=null && stp.getStructuredType().isInstantiable()){
    			String formattedLongName = storageDesign.getFormatedLongNameDDL(stp);
    			if (first){
    				// A type that has subtypes is listed as "ONLY name", so the IS NOT OF test
    				// turns its subtypes away. A leaf type needs no ONLY.
    				types = st.getAllSubTypes().size() > 0 ? "ONLY "+formattedLongName : formattedLongName;
    				first = false;
    			}
    			else 
    				types += ", " + (st.getAllSubTypes().size() > 0 ? "ONLY "+formattedLongName : formattedLongName);
    		}
    	}
    	// types stays empty when no allowed structured type has a generated proxy that is
    	// instantiable; then no trigger is written, since "IS NOT OF ( )" would be empty.
    	if (!"".equals(types)){
    		// generate trigger for permitted types
    		String tr_name = storageDesign.getFormatedName("OBJ_SUBS_TR_"+getStringWithMaxLength(tableProxy.getName(),18)); // limit to 30 chars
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
                appendCWDTableMeta(buffer, table, tableProxy, prettyPrint);
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, " IF :new.sys_nc_rowinfo$ IS NOT OF ( "+ types +" ) THEN");
                appendNewLine(buffer, prettyPrint, 0);
                // The error message repeats the type list with the "ONLY " markers removed, so
                // users see plain type names.
                appendStringWithSpace(buffer, "  raise_application_error(-20222,' Only instances of "+types.replaceAll("ONLY ", "")+" are permitted');");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, " END IF;");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "END;");
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "/");	
                appendNewLine(buffer, prettyPrint, 0);
                appendNewLine(buffer, prettyPrint, 0);
            }
    	}
    }
        
    private void appendColumnSubstitutionTrigger(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
    	List columns = getColumnsWithManyRestrictedSubType(table);
    	// Without columns that restrict their permitted subtypes, no column substitution trigger
    	// is written.
    	if (columns.size()>0){
        	boolean first = true;
        	boolean hasref = false;
        	String colnames = "";
        	List names = new ArrayList();
        	for (int i=0;i<columns.size();i++){
        		Column column = (Column)columns.get(i);
        		ModelIDObject columnOrProxy = column;
        		ColumnProxy cp = tableProxy.getColumnProxy(column.getObjectID());
        		if(cp != null){
        			columnOrProxy = cp;
        		}
        		// names holds the unformatted column or proxy name at the same index as columns,
        		// so the DECLARE and IF loops can look it up by i. The proxy name takes precedence
        		// when one exists.
        		names.add(columnOrProxy.getName());
        		String formattedColName = storageDesign.getFormatedName(columnOrProxy);
        		if (first){
        			colnames=formattedColName;
        			first = false;
        		}
        		else {
        			colnames += ", "+formattedColName;
        		}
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
                    appendStringWithSpace(buffer, "BEFORE INSERT OR UPDATE OF " + colnames + " ON " + storageDesign.getFormatedLongNameDDL(tableProxy));
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "FOR EACH ROW");
                    // REF columns need a local variable of the target object type, because IS NOT
                    // OF is checked on the object that deref returns, not on the REF itself.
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
	                    		// The local variable name is the column name plus "$inst",
	                    		// formatted. The SELECT INTO and IF lines use the unformatted
	                    		// form, so both spellings must stay in agreement.
	                    		String colname = storageDesign.getFormatedName((String)names.get(i)+"$inst");
			                	appendStringWithSpace(buffer, " "+ colname);
			                	appendStringWithSpace(buffer, st_name+";");
                    		}
                    	}
                    }
                    appendNewLine(buffer, prettyPrint, 0);
                    appendStringWithSpace(buffer, "BEGIN");

                    appendCWDColumnMeta(buffer, columns, prettyPrint);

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
                    	if (column.isReference()) {
                            appendNewLine(buffer, prettyPrint, 0);
                            // The REF is dereferenced into the "$inst" variable before the type
                            // check. In the non-REF branch the new column value is tested
                            // directly.
                            appendStringWithSpace(buffer, " SELECT deref(:new."+colname+") INTO " + colname+"$inst"  + " FROM DUAL;");
                            appendNewLine(buffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, " IF " + colname+"$inst"  + " IS NOT OF ( "+ types +" ) THEN");
                    	}
                    	else {
                            appendNewLine(buffer, prettyPrint, 0);
                    		appendStringWithSpace(buffer, " IF :new." + colname + " IS NOT OF ( "+ types +" ) THEN");                    		
                    	}
                        appendNewLine(buffer, prettyPrint, 0);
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
     * The XMLTYPE check is made by the datatype's string form and comes before the collection and
     * structured type checks. VARRAYs and nested tables get different storage clauses.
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
}
