/*
 * Builds Oracle DDL text for a schema comparison and writes it into StringBuffers: table and
 * column COMMENT ON statements, unquoted default keywords, storage clauses, GRANT recipients and
 * foreign keys to restore. Each statement piece is first collected in a scratch buffer and then
 * moved by appendToBuffer. When the generation status has an advanced generator, appendToBuffer
 * labels each piece "-- Step N" and advances the step counter held in that status.
 * appendScriptExecution and appendUnloadHeader use the same counter to embed PL/SQL blocks that
 * compare the step with adv_scripting's start and stop steps. Foreign-key restore reads
 * definitions over the live database connection and passes them to the 10g FK writer.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.crest.exports.ddl.DDLGenerationStatus;
import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBFKOraclev10g;
import oracle.dbtools.crest.imports.metadata.oracle.MOHTableOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociationSet;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.util.options.Settings;

/**
 * Abstract base for Oracle comparison builders; subclasses inherit the buffering, step numbering
 * and name formatting defined here.
 */
public abstract class AbstractCSSBOracle extends SQLStatementBuilder {

	 public static final String PREFIX = "bcp_";
	 public static final String EXT_PREFIX = "EXT_";
	
	@Override
	protected void appendComment(StringBuffer buffer,final ModelIDObject object){ 
		boolean isIncludeComments = false;
		if (!isIncludeComments) return;
		int columnLenght = 76;
		int index;
		StringTokenizer tokenizer =
			new StringTokenizer(object.getComment(), "\n");
		buffer.append(NEWLINE);
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken();
			while (line.length() > columnLenght) {
				index = columnLenght;
				if (line.indexOf(columnLenght) != ' ' &&
						line.indexOf(columnLenght) != '\t' &&
						line.indexOf(columnLenght) != '\n') {
					index = line.substring(0, columnLenght).lastIndexOf(' ');
					int index2 = line.substring(0, columnLenght).lastIndexOf('\t');
					int index3 = line.substring(0, columnLenght).lastIndexOf('\n');
					if (index2 > index) {
						index = index2;
					}
					if (index3 > index) {
						index = index3;
					}
					if (index == -1) {
						index = columnLenght;
					}
				}
				buffer.append("--  ").append(line.substring(0, index))
				.append(NEWLINE);
				line =
						line.substring(index + 1);
			}
			buffer.append("--  ").append(line).append(NEWLINE);
		}
	}
	/**
	 * Writes COMMENT ON TABLE and then one COMMENT ON COLUMN per surviving column into oldbuffer,
	 * using a local scratch buffer for each statement. The column pass runs even when tableProxy
	 * is null; only the table comment depends on it.
	 */
	protected void appendTableCommentOn(final StringBuffer oldbuffer, CompareObjectSelection tableObj,
			TableProxyOracle tableProxy, final StorageDesignOracle storageDesign, final boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer() ;
		if (tableProxy != null) { 
			String tableCommentOn;
			// A changed RDBMS comment on the proxy wins; otherwise the value is the one chosen in
			// the comparison for COMMENT_IN_RDBMS.
			if (tableProxy.isCommentInRDBMSChanged()) {
				tableCommentOn = tableProxy.getCommentInRDBMS();			
			}
			else  {
				tableCommentOn = tableObj.getChoosedPropertyValue(PropertiesComparator.COMMENT_IN_RDBMS);
			}	
			if (isNotEmpty(tableCommentOn)) { 
				// The separating newline goes straight to oldbuffer, so it never becomes part of a
				// numbered step.
				appendNewLine(oldbuffer, prettyPrint,0);			
				appendStringWithSpace(buffer, "COMMENT ON");
				appendStringWithSpace(buffer,"TABLE");
				appendStringWithSpace(buffer,getFormattedTableName(tableObj, storageDesign));
				// Captured before " IS" is added, so the step label reads like "COMMENT ON TABLE
				// HR.EMP " without the comment text.
				final String advancedComment = buffer.toString();
				appendStringWithSpace(buffer,"IS");
				appendString(buffer,'\'');
				appendString(buffer,replaceSingleQuote(tableCommentOn));
				appendStringWithSpace(buffer,'\'');
				// The statement is moved before its newline and terminator are built, so
				// appendToBuffer sees the terminator alone on the second call and can skip it as a
				// step of its own in advanced mode.
				appendToBuffer(oldbuffer,buffer, advancedComment); // advanced
				appendNewLine(buffer, prettyPrint,0);
				appendLineFinisher(buffer, prettyPrint);	
				appendToBuffer(oldbuffer,buffer, advancedComment); // advanced
			}
		}
		// child objects of kind 0 are the columns
		List columns = tableObj.getChildObjects(0);
		Iterator colIt = columns.iterator();
		while (colIt.hasNext()) {
			CompareObjectSelection columnSel =(CompareObjectSelection)colIt.next();
			// Because && binds tighter than ||, this skips columns that could be created but are
			// not selected, and columns that could be dropped and are selected.
			if (columnSel.canBeCreate() && (!columnSel.isSelected()) || columnSel.canBeDrop() && columnSel.isSelected()) continue;
			String comment = columnSel.getChoosedPropertyValue(PropertiesComparator.COMMENT_IN_RDBMS,columnSel.isSelected());
			// Blank or whitespace-only comments produce no statement.
			if (!comment.trim().equals("")) {
				appendNewLine(oldbuffer, prettyPrint,0);			
				appendStringWithSpace(buffer, "COMMENT ON");
				appendStringWithSpace(buffer,"COLUMN");
				// The column is qualified by the formatted table name, giving for example
				// HR.EMP.SALARY when schema names are included.
				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign) + "." + getFormattedSelectedName(columnSel,storageDesign));
				final String advancedComment = buffer.toString();
				appendStringWithSpace(buffer,"IS");
				appendString(buffer,'\'');
				appendString(buffer,replaceSingleQuote(comment));
				appendStringWithSpace(buffer,'\'');
				appendToBuffer(oldbuffer,buffer, advancedComment); // advanced
				appendNewLine(buffer, prettyPrint,0);
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer,buffer, advancedComment); // advanced
			}
		}
	} 
	@Override
  protected String addQuotesToDefault(final String dataType, final String defaultValue) {
     String trimmed = defaultValue.trim();
		String dfUpper = trimmed.toUpperCase();
		// Example: dataType "decimal" with default " true " gives "1". TRUE or FALSE for any other
		// type falls through to super, not to the keyword branch.
		if ("TRUE".equals(dfUpper) || "FALSE".equals(dfUpper)) {
			if ("DECIMAL".equalsIgnoreCase(dataType)) {
				return "TRUE".equals(dfUpper) ? "1" : "0";
			}
		} else if ("NULL".equals(dfUpper)
				|| "ROWID".equals(dfUpper)
				|| "CURRENT_DATE".equals(dfUpper)
				|| "CURRENT_TIMESTAMP".equals(dfUpper)
				|| "DBTIMEZONE".equals(dfUpper)
				|| "LOCALTIMESTAMP".equals(dfUpper)
				|| "SESSIONTIMEZONE".equals(dfUpper)
				|| "SYSDATE".equals(dfUpper)
				|| "SYSTIMESTAMP".equals(dfUpper)
				|| "USER".equals(dfUpper)
				|| dfUpper.endsWith(".CURRVAL")
				|| dfUpper.endsWith(".NEXTVAL")) {
				// The trimmed value is returned, so " seq1.nextval " becomes "seq1.nextval" with
				// original case kept.
				return trimmed;
			}
			return super.addQuotesToDefault(dataType, defaultValue);
    }
	
    @Override
    public void appendToBuffer(StringBuffer toBuffer,final StringBuffer fromBuffer, final String comment) {
    	if (canAppendBuffer(fromBuffer)) {
    		if(getStatus().getddlAdvancedGenenerator() != null){
    			if (isNotLineFinisher(fromBuffer.toString())) {  // do not log single line finishers i.e. ;\n
    			toBuffer.append("-- Step").append(getStatus().getAdvancedStep());
    			appendFormatedBuffer(toBuffer, fromBuffer, comment, getStatus().getAdvancedStep(), true);
    			getStatus().incrementAdvancedStep();
    			}
           
    		}else{
    			toBuffer.append(fromBuffer);
    		}
          // Clearing happens only inside the canAppendBuffer branch, so a rejected buffer keeps
          // its text for the caller.
          fromBuffer.setLength(0);
       }
    }
    @Override
    protected boolean hasToBeBackup() {
    		return true;
    }

    /**
     * In advanced mode only, emits a numbered anonymous PL/SQL block that calls
     * adv_scripting.STOP_EXECUTION with name when the current step falls in the selected range;
     * otherwise it writes nothing.
     */
    protected void appendScriptExecution(StringBuffer toBuffer, final String name) {
    	if(getStatus().getddlAdvancedGenenerator() != null){
			appendNewLine(toBuffer, true, 0);
			toBuffer.append("-- stop_script execution");
			appendNewLine(toBuffer, true, 0);
			toBuffer.append("-- Step").append(getStatus().getAdvancedStep());
			appendNewLine(toBuffer, true, 0);
			appendString(toBuffer,"declare");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"start_step NUMBER;");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"stop_step NUMBER;");
			appendNewLine(toBuffer, true, 0);
			appendString(toBuffer,"begin");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"start_step := adv_scripting.GET_START_STEP();");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"stop_step := adv_scripting.GET_STOP_STEP();");
			appendNewLine(toBuffer, true, 1);
			// The step number is written as a literal. Example: step 7 with start_step 3 and
			// stop_step 0 passes, because 0 means no upper bound; with stop_step 5 it does not.
			appendString(toBuffer,"if ");
			appendString(toBuffer,getStatus().getAdvancedStep());
			appendString(toBuffer,"  > start_step and (stop_step = 0 OR ");
			appendString(toBuffer,getStatus().getAdvancedStep());
			appendString(toBuffer," <= stop_step) then");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"  DBMS_OUTPUT.PUT_LINE('Step ");
			appendString(toBuffer,getStatus().getAdvancedStep());
			appendString(toBuffer," USER BREAK');");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"  adv_scripting.STOP_EXECUTION('");
			appendString(toBuffer,name);
			appendString(toBuffer,"');");
			appendNewLine(toBuffer, true, 1);
			appendString(toBuffer,"end if;");
			appendNewLine(toBuffer, true, 0);
			appendString(toBuffer,"end;");
			appendNewLine(toBuffer, true, 0);
			appendString(toBuffer,"/");
			appendNewLine(toBuffer, true, 0);
			toBuffer.append("-- end Step").append(getStatus().getAdvancedStep());
			appendNewLine(toBuffer, true, 0);
			appendNewLine(toBuffer, true, 0);
			// The block consumes a step number, so the following statements are numbered after it.
			getStatus().incrementAdvancedStep();
		}
    }

    /**
     * In advanced mode, writes the opening of a PL/SQL unload block for tableName into fromBuffer
     * and copies it to toBuffer. The text ends inside the if branch after DBMS_OUTPUT.PUT_LINE
     * with no end if or end, so whatever follows in toBuffer lands in that branch.
     */
    protected void appendUnloadHeader(StringBuffer toBuffer, StringBuffer fromBuffer, String tableName, String partitionName) {
    	if(getStatus().getddlAdvancedGenenerator() != null){		
			appendNewLine(fromBuffer, true, 0);
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("-- Step").append(getStatus().getAdvancedStep());
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("declare");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    start_step NUMBER;");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    stop_step NUMBER;");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    query varchar2(4000);");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    begin");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    start_step := adv_scripting.GET_START_STEP(); ");
			appendNewLine(fromBuffer, true, 0);
			fromBuffer.append("    stop_step := adv_scripting.GET_STOP_STEP(); ");
			appendNewLine(fromBuffer, true, 0);
			appendString(fromBuffer,"    if ");
			appendString(fromBuffer,getStatus().getAdvancedStep());
			appendString(fromBuffer,"  > start_step and (stop_step = 0 OR ");
			appendString(fromBuffer,getStatus().getAdvancedStep());
			appendString(fromBuffer," <= stop_step) then");
			appendNewLine(fromBuffer, true, 0);
			appendString(fromBuffer,"    DBMS_OUTPUT.PUT_LINE('Step ");
			appendString(fromBuffer,getStatus().getAdvancedStep());
			appendString(fromBuffer," unload for table ");
			appendString(fromBuffer,tableName);
			// A partition suffix is added only for a non-empty partitionName, e.g. "unload for
			// table EMP  partition P1".
			if (isNotEmpty(partitionName)) {
				appendString(fromBuffer,"  partition ");
				appendString(fromBuffer,partitionName);
			}
			appendString(fromBuffer,"');");
			toBuffer.append(fromBuffer);
			getStatus().incrementAdvancedStep();
			
		}
		// fromBuffer is cleared in every mode, so outside advanced mode its contents are
		// discarded.
		fromBuffer.setLength(0);	
    }
    /**
     * Appends segment attributes only when storage output is enabled in the design settings.
     * propList null means every attribute is allowed; otherwise each keyword must be in the list.
     * A null segment writes nothing.
     */
    protected void appendSegment(StringBuffer buffer, final SegmentOracle segment, boolean prettyPrint,final TableSpaceOracle tableSpace, String logging, List propList) {   
    	if (segment != null) {
    		StorageDesignOracle storageDesign = (StorageDesignOracle)segment.getStorageDesign();
      if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
        if( storageDesign.getDesign().getSettings().isIncludePctFreeInDDL() && (propList == null || propList.contains("PCTFREE"))) {
          appendNewLine(buffer, prettyPrint,2);		
          appendStringWithSpace(buffer,"PCTFREE");
          appendStringWithSpace(buffer ,segment.getPCTFree());
        }   
        if( storageDesign.getDesign().getSettings().isIncludePctUsedInDDL() && (propList == null || propList.contains("PCTUSED"))) {
          appendNewLine(buffer, prettyPrint,2);		
          appendStringWithSpace(buffer, "PCTUSED");
          appendStringWithSpace(buffer, segment.getPCTUsed());
        }    
        if( storageDesign.getDesign().getSettings().isIncludeInitransInDDL() && (propList == null || propList.contains("INITRANS"))) {
          appendNewLine(buffer, prettyPrint,2);		
          appendStringWithSpace(buffer, "INITRANS");
          appendStringWithSpace(buffer, segment.getInitrans());
          // MAXTRANS is written only together with INITRANS and never for a 10g storage design.
          if (!(storageDesign instanceof StorageDesignOraclev10g)) {
            if (propList == null || propList.contains("MAXTRANS")) {
              appendNewLine(buffer, prettyPrint,2);		
              appendStringWithSpace(buffer, "MAXTRANS");
              appendStringWithSpace(buffer, segment.getMaxTrans());
            }
          }
        } 
        // BUFFER_POOL is wrapped in its own STORAGE ( ... ) clause, with the closing parenthesis
        // one indent level shallower.
        if( storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL() && (propList == null || propList.contains("BUFFER_POOL"))) {
            appendNewLine(buffer, prettyPrint,2);		
            appendStringWithSpace(buffer, "STORAGE");
            appendStringWithSpace(buffer, '(');
            appendNewLine(buffer, prettyPrint,2);		
            appendStringWithSpace(buffer, "BUFFER_POOL");
            appendStringWithSpace(buffer, segment.getSCBufferPool());
            appendNewLine(buffer, prettyPrint,1);		
            appendStringWithSpace(buffer, ')');
        }
        }	   	
            
      }
    }
    /**
     * Same filtering as appendSegment, but it takes plain string values and explicit settings.
     * Each null value is skipped, and no version check or buffer pool is applied.
     */
    protected void appendPhysProperties(final StringBuffer buffer, final String pctFree, final String pctUsed, final String iniTrans, final String maxTrans, boolean prettyPrint, List propList, Settings settings ) {   
		  if( settings.isIncludeStorageInDDL()) {
	      if( settings.isIncludePctFreeInDDL() && pctFree != null && (propList == null || propList.contains("PCTFREE"))) {
		      appendNewLine(buffer, prettyPrint,2);		
		      appendStringWithSpace(buffer,"PCTFREE");
		      appendStringWithSpace(buffer ,pctFree) ;
		    }   
      
		if( settings.isIncludePctUsedInDDL() && pctUsed!= null && (propList == null || propList.contains("PCTUSED"))) {
		      appendNewLine(buffer, prettyPrint,2);		
		      appendStringWithSpace(buffer, "PCTUSED");
		      appendStringWithSpace(buffer, pctUsed);
		} 
   

		if( settings.isIncludeInitransInDDL() && iniTrans != null && (propList == null || propList.contains("INITRANS"))) {
		        appendNewLine(buffer, prettyPrint,2);		
		        appendStringWithSpace(buffer, "INITRANS");
		        appendStringWithSpace(buffer, iniTrans);
		        // MAXTRANS sits inside the INITRANS branch, so it never appears unless INITRANS
		        // was written.
		        if (maxTrans != null && (propList == null || propList.contains("MAXTRANS"))) {
		          appendNewLine(buffer, prettyPrint,2);		
		          appendStringWithSpace(buffer, "MAXTRANS");
		          appendStringWithSpace(buffer, maxTrans);
		        }
		}
      }
    } 
	 /**
	  * Returns the formatted name of the left object. It switches to the right object when the
	  * left is null, the selection is not selected, or the target NAME was chosen. Returns "" when
	  * obj is null or neither object exists.
	  */
	 protected static String getFormattedSelectedName(final CompareObjectSelection obj, final StorageDesign storageDesign) {
			if (obj != null) {
			PropertiesComparator propsComparator = obj.getPropertiesComparator();
			ModelIDObject modelObj = propsComparator.getLeftObject();
			if (modelObj == null || (!obj.isSelected()) || propsComparator.isTargetSelected(PropertiesComparator.NAME)) {
			modelObj = propsComparator.getRightObject();
			}
			if (modelObj != null) {
				return storageDesign.getFormatedName(modelObj);
			}
			}
			return "" ; 
   	}
	/**
	 * Returns the formatted table name, prefixed by the formatted schema when the settings include
	 * schema in DDL.
	 */
	public static String getFormattedTableName(CompareObjectSelection tableSel, final StorageDesign storageDesign) {
			String name = "";
			ModelIDObject userOrSchema = null;
			if (tableSel != null) {
			if (storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
				CompareObjectSelection selectedObj = tableSel.getPropertiesComparator().getLeftSelectionObject();
				if (selectedObj != null) {
					// When the target's schema was chosen, the correspondent node supplies the
					// schema and the name; if it is null the left selection is kept.
					if (tableSel.isTargetSelected(PropertiesComparator.SCHEMA)) {
						selectedObj = selectedObj.getCorrespondentNode();
					}
					if (selectedObj != null) {
						tableSel = selectedObj;
					}
				}
			  	RelationalObjectProxy proxyObj = tableSel.getProxy();
				// The schema comes from the proxy only when its storage design is open; otherwise
				// it comes from the model container. Only TableProxy and TableViewProxy proxies
				// give a schema.
				if (proxyObj != null && proxyObj.getStorageDesign().isOpen()) {
					if (proxyObj instanceof TableProxy) {
						  userOrSchema = ((TableProxy)proxyObj).getSchemaImplementingObject();	
					} else if(proxyObj instanceof TableViewProxy) {
						  userOrSchema = ((TableViewProxy)proxyObj).getSchemaImplementingObject();	
					}
				} else {
					ModelIDObject containerObj = tableSel.getObject();
					if (containerObj instanceof ContainerObject) {
						userOrSchema = ((ContainerObject)containerObj).getSchemaObject();
					}
				}
						
			}	
			// The name is taken from the possibly swapped selection, so schema and name come from
			// the same side.
			name = getFormattedSelectedName(tableSel, storageDesign);
			if (userOrSchema != null) {
				// Example: schema HR and table EMP give "HR.EMP", each part formatted by the
				// storage design.
				return storageDesign.getFormatedName(userOrSchema) +"." + name;
			}		
			}
			return name ; 
		}
		
     /**
      * Writes the GRANT recipient as "TO PUBLIC", the formatted user name, or the role name. If
      * the permission has neither user nor role, only "TO" is written.
      */
     protected void appendTo(StringBuffer buffer, final PermissionsOracle permissions, final StorageDesign storageDesign) {
		appendStringWithSpace(buffer,"TO");
		// The public flag is compared without regard to case, so "yes" also grants to PUBLIC.
		if ("YES".equalsIgnoreCase(permissions.getPublic())) {
			appendStringWithSpace(buffer,"PUBLIC");				
		} else {
		  // A user takes precedence over a role when both are set.
		  AbstractStorageObjectOracle userOrRole = permissions.getUser();
		  if (userOrRole == null) {
			  userOrRole = permissions.getRole();
		  }
		  if (userOrRole != null) {
			  // The name PUBLIC is written bare instead of through getFormatedName, and the match
			  // is case-sensitive.
			  if (userOrRole.getName().equals("PUBLIC")) {
				  appendStringWithSpace(buffer,"PUBLIC");				
			  } else  {
				  appendStringWithSpace(buffer,storageDesign.getFormatedName(userOrRole));
			  }
		  }   
	}
     	
      }
	/*
	 * for each key (child key) from list gets source key ownership and index and build
	 * constraints from it, optionally dropping constraints that already exist
	 * returns a restore list
	 */
	@SuppressWarnings("unchecked")
	protected  List<MOHTableOracle.FKTemp> getFKDescriptorsForRestoreFKs(final List list, final Map sourceIndexes, final StorageDesignOracle storageDesign, final FKContainer table , final boolean excludeExistingFKs) {
		// The map stays null for an empty list, and the method then returns the empty list below.
		Map<String,MOHTableOracle.PK_UK_helper> cmap = null; 
		if (list.size() > 0) {
			cmap = new HashMap<String,MOHTableOracle.PK_UK_helper>();
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			KeyObject childKey = (KeyObject) it.next();
			// The source key is looked up by the child key itself, so sourceIndexes must be keyed
			// by those KeyObjects; a missing entry yields null.
			KeyObject sourceKey = (KeyObject)sourceIndexes.get(childKey);
			MOHTableOracle.PK_UK_helper helper = new MOHTableOracle.PK_UK_helper(childKey, sourceKey);
			// Helpers with the same ID overwrite each other, so each ID is sent to the database
			// once.
			cmap.put(helper.getID(), helper);
		}
		if (cmap != null && cmap.size() > 0) {
			// Without a database connection no definitions can be read, and the empty list is
			// returned.
			Connection conn = getDDLGenerator().getDatabaseConnection();
			if (conn != null) {
				List<MOHTableOracle.FKTemp> flist = MOHTableOracle.getFKDefinitionsForPK_UK(conn, cmap, getDDLGenerator().isDbaUser());
				//possibly remove existing keys
				if (excludeExistingFKs) {
					FKIndexAssociationSet fkset = table.getRelationalModel().getFKIndexAssociationSet();
					// Walking backwards lets remove(i) shift only entries already checked.
					for (int i = flist.size()-1; i>=0; i--) {
						final MOHTableOracle.FKTemp fkt = flist.get(i);
						if (fkset.getBySchemaAndName(fkt.owner, fkt.name) != null) {
							flist.remove(i);
						}
					}
				}
				return flist;
			}
		}
		// Collections.emptyList is immutable, so callers cannot add to this result.
		return Collections.emptyList();
	}

	/*
	 * builds fk command into oldbuffer
	 */
	@SuppressWarnings("unchecked")
	 protected void appendRestoreFKs(List list, Map sourceIndexes, StringBuffer oldbuffer, final StorageDesignOracle storageDesign, final FKContainer table, final boolean excludeExistingFKs, DDLGenerationStatus status) {
		// The empty list from getFKDescriptorsForRestoreFKs is also passed on to the 10g FK
		// writer.
		List<MOHTableOracle.FKTemp> flist = getFKDescriptorsForRestoreFKs(list, sourceIndexes, storageDesign, table, excludeExistingFKs);
		SSBFKOraclev10g.appendFK_DDL(oldbuffer, flist, storageDesign, status);
	}
}
