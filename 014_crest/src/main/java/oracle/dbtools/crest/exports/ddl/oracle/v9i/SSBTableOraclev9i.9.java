package oracle.dbtools.crest.exports.ddl.oracle.v9i;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.exports.ddl.oracle.SSBArcFK_CheckConstr;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle
 {
	private SSBIndexOraclev9i ssbIndex 	= null;
    private StorageDesignOraclev9i storageDesign ;
    private Table table ;
    private TableProxyOraclev9i tableProxy = null;
    private SSBArcFK_CheckConstr arcConstrHandler;

	/**
	 * Writes one marker comment per permitted subtype of each column; the leading banner appears
	 * whenever the column list is non-empty, even if no column has subtypes.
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
		    	// The subtype's proxy name is preferred; the model name is used only when the
		    	// storage design has no proxy generated from it.
		    	StructuredTypeProxyOracle stp = (StructuredTypeProxyOracle)storageDesign.getStructuredTypeProxySet().getObjectGeneratedBy(st);
                String name = st.getName();
                
                if(stp != null)
                {
                	name = stp.getLongNameDDL();
                }
                appendNewLine(buffer,prettyPrint,0);
                // Example: column ADDR with subtype proxy named S.T gives -- <cwd_ts_column
                // column="ADDR" type="S.T" />.
                appendStringWithSpace(buffer,"-- <cwd_ts_column column=\"" + column.getName() + "\" type=\""  + name +"\" />");
            }
		}
	}

    private void appendColumnCheckConstraints(StringBuffer oldbuffer, TableProxy tableProxy, boolean prettyPrint)
    {
        // Statements are built in a scratch buffer and moved into the caller's buffer by
        // appendToBuffer, while warnings and errors go straight to the caller's buffer.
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
                // An empty constraint text means the column has constraints for other database
                // types only; a warning is written instead of a statement.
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
                    // An overlong name is reported as an error comment but generation still
                    // continues, so the output holds both the error and the statement.
                    if(cname.length() > tableProxy.getMaxNameLength())
                    {
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendStringWithSpace(oldbuffer,"--  ERROR: Column " + tableProxy.getName() + "." +columnProxy.getName() + " check constraint name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        incrementErrors();
                    }
        			// Only constraints that will not be written inline in the column definition
        			// get a separate ALTER TABLE statement here.
        			if (!SSBTableOraclev10g.willGenerateInlineColumnConstrOra(column, columnProxy)) {

                        formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendNewLine(oldbuffer, prettyPrint, 0);

                        appendStringWithSpace(buffer, "ALTER");
                        appendStringWithSpace(buffer, "TABLE");
                        appendStringWithSpace(buffer, formattedLongName);

                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "ADD");

                        // A constraint name is emitted only when non-empty, at most 30 characters,
                        // and either not prefixed "SYS_" (any case) or system names are included
                        // by the design settings; otherwise the CHECK is added without a name.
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
                        SSBTableOraclev10g.appendConstraintState(buffer, (ColumnProxyOracle)columnProxy, false, prettyPrint);
                        String advancedComments = "Alter Table " + formattedLongName + " Add Constraint " + cname;
                        // The statement is flushed twice: first with a descriptive header up to
                        // the constraint state, then the terminating semicolon with an empty
                        // header.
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
    }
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
                // System-style names are blanked unless settings include them, and names starting
                // "NULL SET GENERATED_" are always blanked; a blank name means the constraint is
                // skipped entirely.
                if( cname.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames() || cname.startsWith("NULL SET GENERATED_"))
                {
                    cname = "";
                }
                // Table-level checks need both a name and a rule; with either empty nothing is
                // written and no ALTER is counted.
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
     * Emits supporting indexes for key constraints, but only when no existing index already covers
     * the same columns.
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
            	// With a snapshot, its own rule decides whether the PK is generated; without one
            	// the PK always qualifies.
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
     * Lazily creates a single index generator and reuses it for all later calls on this instance.
     */
    private SSBIndexOraclev9i getSSBIndex()
    {
        if(ssbIndex == null)
        {
            ssbIndex = new SSBIndexOraclev9i();
        }
        return ssbIndex;
    }

    /**
     * Returns null while no storage design has been set; the handler is created once a design is
     * known.
     */
    public SSBArcFK_CheckConstr getArcConstrHandler() {
		if(arcConstrHandler == null && storageDesign != null)
		{
			arcConstrHandler = new SSBArcFK_CheckConstr(storageDesign);
		}
		return arcConstrHandler;
	}
    
    
	/**
	 * Writes the ORGANIZATION EXTERNAL clause; TYPE, DEFAULT DIRECTORY and ACCESS PARAMETERS are
	 * each omitted when their value is blank.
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
						// Example: hiveSchema "sales" and hiveName "orders" give lname
						// sales.orders.
						lname = hiveSchema + "." + hiveName;
					}

					// if hive name is different from table name to create on oracle then spec needs tableName option
					if (!tpname.equalsIgnoreCase(lname)) {
						// gen extended column spec if spec is there and if not already there
						if (!"".equalsIgnoreCase(spec)) {
							// An option already present in the spec is not added again.
							if (spec.indexOf("com.oracle.bigsql.tableName") == -1) {
								spec = spec + "\ncom.oracle.bigsql.tableName " + lname; 
							}
						} else {
							spec = "com.oracle.bigsql.tableName " + lname;
						}
					}
				}
			}

			// With an empty spec the ACCESS PARAMETERS block is left out entirely.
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
		// quotes is kept as is.
		if (!table.getLocation().startsWith("'")) {
			appendString(buffer, '\'');
		}
		appendString(buffer, table.getLocation());
		if (!table.getLocation().endsWith("'")) {
			appendStringWithSpace(buffer, '\'');
		}
		appendStringWithSpace(buffer, ')');
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, ')');
	}

	private void appendRejectLimit(StringBuffer buffer, TableProxyOracle table,
			boolean prettyPrint) {
		String rejectLimit = table.getRejectLimit();
		// An empty reject limit omits the REJECT LIMIT clause.
		if (rejectLimit.length() > 0) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "REJECT");
			appendStringWithSpace(buffer, "LIMIT");
			appendStringWithSpace(buffer, rejectLimit);
		}
	}
	
	/**
	 * Same as the snapshot variant with no snapshot.
	 */
	@Override
	public String appendConstraints(TableProxy tp) {
		return this.appendConstraints(tp, null);
	}
	// with snapshot
	public String appendConstraints(TableProxy tp, SnapshotOracle snapshot) {

		StringBuffer sb = new StringBuffer();
		// Proxies of other types produce an empty string.
		if (tp instanceof TableProxyOraclev9i)
		{
			// These fields are set on each call and are read by the helper methods, so the
			// instance holds state from the most recent call.
			tableProxy = (TableProxyOraclev9i) tp;
	
			table = (Table) tableProxy.getObject();
			storageDesign = (StorageDesignOraclev9i)(tp.getStorageDesign());
			// Generation of check constraints follows the snapshot's mark when a snapshot is
			// given, otherwise the table proxy's.
			StorageObject genObject = snapshot != null ? snapshot : tableProxy;
			if (genObject.isMarkedGenerate()) {
				// External tables get no table-level check constraints.
				if (!"EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
					appendTableLevelCheckConstraints(sb,tableProxy, true);
				}
			}
			// generate PK/UK when building for a snapshot, or for a table without a snapshot
			if (snapshot != null || tableProxy.getSnapshot() == null)
 			{
				// No PK is added for BST tables or index-organized tables.
				if (!table.isBST() && !"INDEX".equalsIgnoreCase(tableProxy.getOrganization())) {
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
	            // Unique keys are written in both the snapshot and plain table cases, independent
	            // of the PK checks.
	            appendUniqueDefinition(sb, tableProxy, true);
			}
		}

		return sb.toString();
	}

}
