/*
 * Generates Oracle redaction-policy DDL for a table as anonymous PL/SQL blocks that call
 * DBMS_REDACT. canHandle accepts a table or a table proxy. doAppend checks the generate mark, the
 * design-level redaction setting and the table's own flag, then resolves the table and its storage
 * design. appendRedactionPolicies then writes one block per maskable column: ADD_POLICY for the
 * first such column and ALTER_POLICY for the rest, all under the same policy name. The
 * storageDesign field is reassigned on every doAppend, so each call leaves behind the storage
 * design of the object it last handled.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v12c;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.MaskTemplate;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

public class SSBRedactionPolicyOracle extends AbstractSSBOracle {

	/**
	 * Starts as the constructor argument and is replaced in doAppend; appendRedactionPolicies
	 * reads it for the proxy lookup and the include-schema setting.
	 */
	StorageDesign storageDesign;

	public SSBRedactionPolicyOracle(StorageDesign storageDesign) {
		super();
		this.storageDesign = storageDesign;
	}

	@Override
	public boolean canHandle(Object object) {
		return object instanceof TableProxy  || object instanceof Table;
	}

	@Override
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
         // The cast assumes canHandle accepted the object; an object not marked for generation
         // produces no output.
         if (((ModelIDObject)object).isMarkedGenerate()) {
	         // This setting is read from the storage design held before this call reassigns the
	         // field below.
	         if (storageDesign.getDesign().getSettings().isIncludeRedactionInDDL()) {
                Table table = null;
                TableProxy tableProxy = null;
                if(object instanceof TableProxy ) {
                        tableProxy = (TableProxy)object;
                        // For a proxy, the table is its wrapped object and the storage design is
                        // the proxy's own.
                        table = (Table)tableProxy.getObject();
                    	// overwrite current storagedesign to one that created table 
                    	storageDesign = tableProxy.getStorageDesign();
                } else if (object instanceof Table) {
                    // For a plain table, the storage design is looked up from the table's design
                    // and its selected RDBMS site.
                    table = (Table)object;
                    // no tableProxy exists on intial pass 
                    // get the design associated with the table object that is being create
                    Design design = table.getDesign();
            		RDBMSSite site = table.getSelectedRDBMSSite();
            		storageDesign = design.getStorageDesign(site, table);
                }
                // Only an empty policy name skips the table here; the table's own generate-in-DDL
                // flag is checked next.
                if(table != null && !"".equalsIgnoreCase(table.getRedactionPolicyName())) {
                		if (table.isRedactionPolicyGenerateInDDL()) {
	                        appendRedactionPolicies(buffer, table,tableProxy);
	                        appendNewLine(buffer, prettyPrint, 0);
	                        appendNewLine(buffer, prettyPrint, 0);
	                        // The counter rises once per table, even when none of its columns
	                        // turns out to be maskable.
	                        incrementRedactionPolicies();
                		}
                }
	         }
		 }
	}
	
    private void appendRedactionPolicies(StringBuffer buffer, Table table,TableProxy tp) {
    // 	  * <dt>object_schema</dt><dd>name of the schema containing the table or view to which the policy applies; null means current schema</dd>
    //   * <dt>object_name</dt><dd>name of the table or view to which the policy applies</dd>
    //   * <dt>policy_name</dt><dd>name of the redaction policy; must be unique on an object, but need not be unique across the database</dd>
    //   * <dt>column_name</dt><dd>name of the column whose output is to be redacted (masked)</dd>
    //   * <dt>function_type</dt><dd>specifies the type of redaction policy to add. e.g. FULL</dd>
    //   * <dt>expression</dt><dd>the policy will be applied if this expression evaluates to TRUE; default is '1=1'</dd>
    //   * <dt>enable</dt><dd>if TRUE, the policy is enabled (default); otherwise, if FALSE, the policy is disabled</dd>
    //   * <dt>function_parameters</dt><dd>this parameter modifies the default behavior of partial redaction</dd>    	                             
    
	 	String schema = table.getSchema();
        // The plain-table path passes no proxy, so one is fetched by the table's object ID, but
        // only from an open storage design.
        if(tp == null && storageDesign != null && storageDesign.isOpen()){
        		tp = (TableProxy)this.storageDesign.getStorageObject(table.getObjectID());
        }
        if (tp != null) {
        	// The name of the proxy's schema-implementing object, when present, replaces the
        	// table's own schema.
        	ModelIDObject obj = tp.getSchemaImplementingObject();
        	if (obj!=null) {
        		schema = obj.getName();
        	}
		} 

        String rpName = table.getRedactionPolicyName();
        boolean rpEnable = table.isRedactionPolicyEnabled();
        
        // Cleared after the first maskable column's block. Example: for columns A FULL, B NO, C
        // PARTIAL, A gets ADD_POLICY with expression and enable, B is skipped, and C gets
        // ALTER_POLICY without them.
        boolean isFirstColumn = true;
        Column[] columns = table.getElements();
        for (int i = 0; i < columns.length; i++) {
            Column column =  columns[i];
			String maskingType = column.getMaskingType();
			// check for blank as well
			if (!"".equalsIgnoreCase(maskingType) && !"NO".equalsIgnoreCase(maskingType)) {  // no point in adding a masking policy for this column if not column maskable 
				MaskTemplate maskTemplate = column.getMaskTemplate();

	            // Add BEGIN
	            appendString(buffer, "BEGIN");
	            appendNewLine(buffer, true, 1);
	            if (isFirstColumn)
		            appendString(buffer, "DBMS_REDACT.ADD_POLICY");
	            else 
		            appendString(buffer, "DBMS_REDACT.ALTER_POLICY");
	            appendString(buffer, '(');
	            appendNewLine(buffer, true, 1);
	            // Each count plus its parameter name's length totals 23 (object_schema 13 + 10,
	            // column_name 11 + 12), which keeps the => arrows aligned.
	            appendStringWithSpace(buffer, "object_schema", 10);
	            appendStringWithSpace(buffer, "=>");
	            boolean incl_schema = storageDesign.getDesign().getSettings().isIncludeSchemaInDDL();
	            // NULL is written when the schema is empty or schema names are excluded from DDL
	            // by the design settings.
	            if("".equalsIgnoreCase(schema) || !incl_schema ) // NULL means the current schema
	                    appendString(buffer, "NULL");     
	            else {
	            	appendString(buffer, '\'');
	            	appendString(buffer, schema);
	            	appendString(buffer, '\'');
	            }
	            appendString(buffer, ',');
	            appendNewLine(buffer, true, 1);
	             appendStringWithSpace(buffer, "object_name", 12);
	             appendStringWithSpace(buffer, "=>");
	             appendString(buffer, '\'');
	             // Table, policy and column names are quoted as they are; only the expression
	             // below has its quotes doubled.
	             appendString(buffer,table.getName());
	             appendString(buffer, '\'');
	             appendString(buffer, ',');
	             appendNewLine(buffer, true, 1);
	             appendStringWithSpace(buffer, "policy_name", 12);
	             appendStringWithSpace(buffer, "=>");
	             appendString(buffer, '\'');
	             appendString(buffer, rpName);
	             appendString(buffer, '\'');
	            appendString(buffer, ',');
	            appendNewLine(buffer, true, 1);
	            appendStringWithSpace(buffer, "column_name", 12);
	            appendStringWithSpace(buffer, "=>");
	            appendString(buffer, '\'');
	            appendString(buffer, column.getName());
	            appendString(buffer, '\'');
	            appendString(buffer, ',');
	            appendNewLine(buffer, true, 1);
	            appendStringWithSpace(buffer, "function_type", 10);
	            appendStringWithSpace(buffer, "=>");
				// Unknown masking types fall back to DBMS_REDACT.FULL in getFunctionTypeName.
				appendString(buffer, getFunctionTypeName(maskingType));	 

				// A PARTIAL column without a mask template gets no function_parameters argument.
				if ("PARTIAL".equalsIgnoreCase(maskingType) && maskTemplate!= null) {
					// optional function parameters are only supported with PARTIALS
					appendString(buffer, ',');
		            appendNewLine(buffer, true, 1);
		            appendStringWithSpace(buffer, "function_parameters",4);
		            appendStringWithSpace(buffer, "=>");
		            appendString(buffer, '\'');
		            appendString(buffer, maskTemplate.getFunctionParameters());
		            appendString(buffer, '\'');
		        }

	            if (isFirstColumn) {
		            appendString(buffer, ',');
		            appendNewLine(buffer, true, 1);
		            appendStringWithSpace(buffer, "expression",13);
		            appendStringWithSpace(buffer, "=>");
		 			appendString(buffer, '\'');
		            
		 			String rpDefaultExpression = table.getRedactionPolicyDefaultExpression();
		 			// A null or empty default expression becomes 1=1, so the policy applies to
		 			// every query.
		 			if (rpDefaultExpression==null || rpDefaultExpression.length()==0) 
		 				rpDefaultExpression="1=1";
		 			// The expression is written inside a quoted literal, so dept = 'HR' becomes
		 			// dept = ''HR''.
		 			rpDefaultExpression = rpDefaultExpression.replaceAll("'", "''");  // escape single quotes
	                appendString(buffer, rpDefaultExpression);		 			
	                appendString(buffer, '\'');
	            }
	            if (isFirstColumn) {
		            appendString(buffer, ',');
		            appendNewLine(buffer, true, 1);
		            appendStringWithSpace(buffer, "enable", 17);
		            appendStringWithSpace(buffer, "=>");
		            appendString(buffer, rpEnable? "TRUE":"FALSE");
		        }

				// Pattern, replace string and match parameter are added only when non-empty, while
				// position and occurrence are written for every REGEXP column that has a template.
				if ("REGEXP".equalsIgnoreCase(maskingType) && maskTemplate!= null) {
					String pattern = maskTemplate.getPattern();
					if (!"".equalsIgnoreCase(pattern)) {
						appendString(buffer, ',');
	                    appendNewLine(buffer, true, 1);
	                    appendStringWithSpace(buffer, "regexp_pattern", 9);
	                    appendStringWithSpace(buffer, "=>");
	                    appendString(buffer, '\'');
	                    appendString(buffer, pattern);
	                    appendString(buffer, '\'');
					}
					
					String replaceString = maskTemplate.getReplaceString();
					if (!"".equalsIgnoreCase(replaceString)) {
						appendString(buffer, ',');
		                   appendNewLine(buffer, true, 1);
		                   appendStringWithSpace(buffer, "regexp_replace_string", 2);
		                   appendStringWithSpace(buffer, "=>");
		                   appendString(buffer, '\'');
		                   appendString(buffer, replaceString);
		                   appendString(buffer, '\'');
					}
					
					appendString(buffer, ',');  // regexp params always need to be output
	                appendNewLine(buffer, true, 1);
	                appendStringWithSpace(buffer, "regexp_position", 8);
	                appendStringWithSpace(buffer, "=>");
	                // Position and occurrence are written unquoted, as numeric arguments.
	                appendString(buffer, maskTemplate.getPosition());
					
					appendString(buffer, ',');
	                appendNewLine(buffer, true, 1);
	                appendStringWithSpace(buffer, "regexp_occurrence", 6);
	                appendStringWithSpace(buffer, "=>");
	                appendString(buffer, maskTemplate.getOccurrence());
					
					String matchParameter = maskTemplate.getMatchParameter();
					if (!"".equalsIgnoreCase(matchParameter)) {
						appendString(buffer, ',');
	                   appendNewLine(buffer, true, 1);
	                   appendStringWithSpace(buffer, "regexp_match_parameter");
	                   appendStringWithSpace(buffer, "=>");
	                   appendString(buffer, '\'');
	                   appendString(buffer, matchParameter);
	                   appendString(buffer, '\'');
					}
				}
				// Each block ends with END; and a lone / so that SQL*Plus-style tools execute it.
				appendString(buffer, ')');
		        appendString(buffer, ';');     
		        
		        // End block
		        appendNewLine(buffer, true, 0);
		        appendString(buffer, "END");
		        appendString(buffer, ';'); 
		        appendNewLine(buffer, true, 0);     
		        appendString(buffer, '/');
		         
		        appendNewLine(buffer, true, 0);
		        appendNewLine(buffer, true, 0);
		        isFirstColumn = false;
			}
        }
    }

	/**
	 * Matching ignores case, so "random" also yields DBMS_REDACT.RANDOM; TEST maps to
	 * DBMS_REDACT.NONE and any other value maps to FULL.
	 */
	private String getFunctionTypeName(String maskingType) {
		if ("TEST".equalsIgnoreCase(maskingType))
			return "DBMS_REDACT.NONE";
		else if ("FULL".equalsIgnoreCase(maskingType))
			return "DBMS_REDACT.FULL";
		else if ("PARTIAL".equalsIgnoreCase(maskingType))
			return "DBMS_REDACT.PARTIAL";
		else if ("RANDOM".equalsIgnoreCase(maskingType))
				return "DBMS_REDACT.RANDOM";
		else if ("REGEXP".equalsIgnoreCase(maskingType))
			return "DBMS_REDACT.REGEXP";
		else 
			return "DBMS_REDACT.FULL";
	}

}
