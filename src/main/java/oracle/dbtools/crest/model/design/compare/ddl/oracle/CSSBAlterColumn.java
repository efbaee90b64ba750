/*
 * Emits Oracle DDL for one column flagged by a model comparison. A column that exists only on the
 * source side gets an ALTER TABLE ... ADD; an existing target column gets a series of statements
 * that bring it in line with the selected source properties. doAppend stores the source column and
 * its table in fields, resolves the storage design for the table's selected site, and then takes
 * the add or modify path; the helpers read storageDesign, so it must be set first. The modify path
 * works from a map of selected property differences and chains rename, comment, MODIFY, column
 * constraint and auto-increment steps, each writing to the shared output buffer and bumping the
 * status counters. Auto-increment helpers are created lazily and kept on the instance for reuse.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBAlterColumnOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.engineering.EngPropertiesComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.util.options.Settings;

/**
 * This class generates ALTER TABLE statement for a column
 * */
public class CSSBAlterColumn extends AbstractCSSBOraclev9i {
	/**
	 * Both fields are set on each doAppend call from the selection being processed and read by the
	 * modify path, so they always belong to the most recent call.
	 */
	private Column sourceColumn; // source column object
	private Table sourceTable; // source table
	
	/**
	 * Created on first need and reused by later calls; ssbAutoIncCol is built on the source
	 * storage design, while targetSSBAutoIncCol is built on the target column's storage design so
	 * that target-side names are derived with the target's settings.
	 */
	private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;
	private SSBAutoIncrementColumnOracle targetSSBAutoIncCol = null;
	
	/**
	 * Does nothing when the column has no container table. The storage design is cast to the 9i
	 * variant, so the site must resolve to one. canBeCreate decides between adding the whole
	 * column and writing changes against the correspondent target column.
	 */
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		CompareObjectSelection obj = (CompareObjectSelection) object;
		CompareObjectSelection tobj = obj.getCorrespondentNode();

		sourceColumn = (Column) obj.getObject();
		sourceTable = sourceColumn.getContainer();

		if (sourceTable != null) {
			Design design = sourceTable.getDesign();
			RDBMSSite site = sourceTable.getSelectedRDBMSSite();
			storageDesign = (StorageDesignOraclev9i) design.getStorageDesign(site, sourceTable);

			if (obj.canBeCreate()) {
				appendAddColumn(oldbuffer, obj, prettyPrint);
			} else {
				appendModifyColumn(oldbuffer, obj, tobj, prettyPrint);
			}

		}
	}

	/**
	 * Precondition: doAppend has set storageDesign, sourceColumn and sourceTable. Nothing is
	 * written when the table has no proxy, no compared property is selected, or the object-table
	 * check says to skip the column. The rename runs first, so the later MODIFY and constraint
	 * statements, which use the source column name, refer to a column that already carries it.
	 */
	private void appendModifyColumn(StringBuffer oldbuffer, CompareObjectSelection obj, CompareObjectSelection tobj, boolean prettyPrint) {
		TableProxy tableProxy = (TableProxy) storageDesign.getTableProxySet().getProxy(sourceTable.getObjectID());
		Map propMap = getPropertiesMap(obj);
		// check for object table
		if (tableProxy != null && !propMap.isEmpty() && CSSBAlterColumnOraclev10g.isNotSkipColumnFromObjectTable(tableProxy, propMap)) {
			String tableName = getTableName(obj);
			StringBuffer buffer = new StringBuffer();

			ColumnProxyOracle columnProxy = (ColumnProxyOracle) obj.getProxy();
			Column targetColumn = (Column) tobj.getObject();
			ColumnProxyOracle targetColumnProxy = (ColumnProxyOracle) tobj.getProxy();

			// Tables for which isBST is true get no rename here, and the same test suppresses the
			// data type in the MODIFY below.
			if (propMap.containsKey(PropertiesComparator.NAME) && !sourceTable.isBST()) {
				appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject) tableProxy.getObject());

				appendRenameColumn(oldbuffer, obj, tobj, prettyPrint);
			}

			// The comment is written only when the design settings ask for comments in the
			// database, even when the difference was selected.
			if (propMap.containsKey(PropertiesComparator.COMMENT_IN_RDBMS)) {
				if (storageDesign.getDesign().getSettings().isGenerateCommentsInRDBMS()) {
					appendCommentOnColumn(oldbuffer, tableName, obj, columnProxy, prettyPrint);
				}
			}

			// One MODIFY statement covers data type, default and nullability together. A change of
			// only the not-null constraint name also lands here, so the constraint can be
			// recreated under its new name.
			if ((propMap.containsKey(PropertiesComparator.DATA_TYPE) && !sourceTable.isBST()) 
					|| propMap.containsKey(PropertiesComparator.MANDATORY) 
					|| propMap.containsKey(PropertiesComparator.NNC_NAME) 
					|| propMap.containsKey(PropertiesComparator.DEFAULT_VALUE)) {
				
				appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject) tableProxy.getObject());
				// A renamed not-null constraint on a column that stays mandatory on both sides is
				// removed first. It is dropped by name when the target has a name; otherwise the
				// column is reset to NULL, which is skipped for primary key columns. The MODIFY
				// that follows then adds the not-null definition back under the new name.
				if(propMap.get(PropertiesComparator.NNC_NAME)!=null 
						&&  !propMap.containsKey(PropertiesComparator.MANDATORY) 
						&& sourceColumn.isMandatory() && targetColumn.isMandatory()){// then drop not null constraint 
					String nnc  = targetColumn.getNotNullConstraintName();
					if(nnc!=null && !"".equals(nnc)){
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, tableName);
						// Label text for the statement: the words already in the buffer plus the
						// drop clause, taken before the formatting newline is added, and passed to
						// appendToBuffer together with the statement.
						String addvancedComment = buffer.toString() + "DROP CONSTRAINT " + 
						storageDesign.getFormatedName(nnc);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "DROP");
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(nnc));

						appendToBuffer(oldbuffer, buffer, addvancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						
						appendLineFinisher(buffer, prettyPrint);
						appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, addvancedComment);
						
						getStatus().incrementAlterTable();
					}else if(!targetColumn.isPKElement()){ // not primary key
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, tableName);
						String addvancedComment = buffer.toString() + "MODIFY " + storageDesign.getFormatedName(columnProxy);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "MODIFY");
						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
						appendStringWithSpace(buffer, "NULL");
						appendStringWithSpace(buffer, ')');
						
						appendToBuffer(oldbuffer, buffer, addvancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);
						appendNewLine(buffer, prettyPrint, 0);
						
						appendToBuffer(oldbuffer, buffer, addvancedComment);
						
						getStatus().incrementAlterTable();
						
					}
					
				}
				// Builds ALTER TABLE t MODIFY ( col ... ) with only the clauses whose differences
				// are selected. For example, a selected default change alone yields the column
				// name followed by its default definition.
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, tableName);
				String addvancedComment = buffer.toString() + "MODIFY " + storageDesign.getFormatedName(columnProxy);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));

				if (propMap.get(PropertiesComparator.DATA_TYPE) != null && !sourceTable.isBST()) {
						appendStringWithSpace(buffer, propMap.get(PropertiesComparator.DATA_TYPE));
				}

				// default value
				if (propMap.get(PropertiesComparator.DEFAULT_VALUE) != null) {
					appendWithDefaultDefinition(buffer, columnProxy);
				}

				// "null" or "not null"
				if(propMap.get(PropertiesComparator.MANDATORY)!=null) {
						if(!sourceColumn.getNullsAllowed()) {
							appendNotNullDefinition(buffer, columnProxy, prettyPrint);
						}else{
							appendStringWithSpace(buffer, propMap.get(PropertiesComparator.MANDATORY));
						}
				}else if(propMap.get(PropertiesComparator.NNC_NAME)!=null){
					if(targetColumn.isMandatory()){
						appendNotNullDefinition(buffer, columnProxy, prettyPrint); // new not null constraint name
					}else{
						appendStringWithSpace(buffer, "NULL");
					}
					
				}
				appendStringWithSpace(buffer, ')');

				appendToBuffer(oldbuffer, buffer, addvancedComment);
				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendToBuffer(oldbuffer, buffer, addvancedComment);
				
				getStatus().incrementAlterTable();
			}

			// Runs whether or not the MODIFY above was written; the helper does its own selection
			// test.
			appendColumnConstraint(oldbuffer, sourceColumn, targetColumn, tableName, columnProxy, obj,prettyPrint);

			// getPropertiesMap stores AUTO_INCREMENT as a Boolean. True means the source column
			// now auto-increments, so its sequence and trigger are generated. False means it no
			// longer does, so a trigger previously generated for the target column is dropped when
			// the target's DDL type is TRIGGER.
			if (propMap.containsKey(PropertiesComparator.AUTO_INCREMENT)) { // source autoincrement
				if ((Boolean) propMap.get(PropertiesComparator.AUTO_INCREMENT)) {
					if (ssbAutoIncCol == null) {
						ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
						ssbAutoIncCol.setDDLGenerator(getDDLGenerator());
					}
					ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, this.sourceColumn, prettyPrint);
				} else { // should be false
					if (targetColumnProxy != null) {
						StorageDesignOracle targetStorageDesign = (StorageDesignOracle) targetColumnProxy.getStorageDesign();
						if (targetSSBAutoIncCol == null) {
							targetSSBAutoIncCol = new SSBAutoIncrementColumnOracle(targetStorageDesign);
							targetSSBAutoIncCol.setDDLGenerator(getDDLGenerator());
						}

						String targetAutoIncDDL = targetColumnProxy.getDDLTypeForAutoIncCol();
						if (targetAutoIncDDL.equals("TRIGGER")) {
							appendDropTrigger(oldbuffer, targetColumn, prettyPrint);
						}
					}
				}
			} else if (propMap.containsKey(PropertiesComparator.SEQUENCE_NAME)
					|| propMap.containsKey(PropertiesComparator.TRIGGER_NAME)) { // source autoincrement object naming
				// Only the auto-increment object names changed. Names are derived for both sides
				// and compared case-insensitively, so unchanged names produce no statements.
				if (ssbAutoIncCol == null) {
					ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
				}

				if (targetColumnProxy != null) {
					StorageDesignOracle targetStorageDesign = (StorageDesignOracle) targetColumnProxy.getStorageDesign();
					if (targetSSBAutoIncCol == null) {
						targetSSBAutoIncCol = new SSBAutoIncrementColumnOracle(targetStorageDesign);
					}

					// With a null buffer the call only derives the name. It is called again with
					// the output buffer only when the source uses trigger DDL and the name differs
					// from the target's; two names that differ only in letter case count as equal
					// and cause no second call.
					String newSequenceName = ssbAutoIncCol.generateSequenceName(null, this.sourceColumn, false);

					String sourceAutoIncDDL = columnProxy.getDDLTypeForAutoIncCol();
					if (sourceAutoIncDDL.equals("TRIGGER")) {
						String oldSequenceName = targetSSBAutoIncCol.generateSequenceName(null, targetColumn, false);

						if (!newSequenceName.equalsIgnoreCase(oldSequenceName)) {
							newSequenceName = ssbAutoIncCol.generateSequenceName(oldbuffer, this.sourceColumn, prettyPrint);
						}

					}

					Settings settings = storageDesign.getDesign().getSettings();
					// Trigger names on each side are built from the chosen or stored trigger name,
					// the default trigger name template from settings and the "TRG" marker. A
					// differing name causes the old trigger to be dropped before the new one is
					// written.
					String newTriggerName = ssbAutoIncCol.generateAutoIncrementObjectName(
							obj.getChoosedPropertyValue(PropertiesComparator.TRIGGER_NAME),
							settings.getDefaultOracleTriggerName(),"TRG", sourceColumn);

					String oldTriggerName = targetSSBAutoIncCol.generateAutoIncrementObjectName(targetColumn.getAutoIncrementTriggerName(),
							settings.getDefaultOracleTriggerName(),"TRG", targetColumn);
					if (!newTriggerName.equalsIgnoreCase(oldTriggerName)) {
						String targetAutoIncDDL = targetColumnProxy.getDDLTypeForAutoIncCol();
						if (targetAutoIncDDL.equals("TRIGGER")){
							appendDropTrigger(oldbuffer, targetColumn, prettyPrint);
						}
					}
					// The new trigger is appended whenever the source uses trigger DDL and trigger
					// generation is on, using the sequence name worked out above.
					if (sourceAutoIncDDL.equals("TRIGGER")) {
						if (sourceColumn.isAutoIncrementGenerateTrigger()) {
							ssbAutoIncCol.appendAutoIncrementTrigger(newTriggerName, newSequenceName, this.sourceColumn, oldbuffer, prettyPrint);
						}
					}
				}
			}
		}
	}

	/**
	 * Precondition: targetSSBAutoIncCol is non-null, and both callers create it before calling.
	 * Writes nothing unless the target column had trigger generation enabled.
	 */
	private void appendDropTrigger(StringBuffer oldbuffer, Column targetColumn, boolean prettyPrint) {
		if (targetColumn.isAutoIncrementGenerateTrigger()) {
			Settings settings = targetColumn.getDesign().getSettings();
			String triggerName = targetSSBAutoIncCol.generateAutoIncrementObjectName(targetColumn.getAutoIncrementTriggerName(),
					settings.getDefaultOracleTriggerName(),"TRG", targetColumn);

			// Strips a schema prefix when schema names are turned off, e.g. "HR.TRG_ID" becomes
			// "TRG_ID"; a name without a dot is left as it is.
			if (!settings.isIncludeSchemaInDDL()) {
				int dotIndex = triggerName.indexOf('.');
				if (dotIndex > -1) {
					triggerName = triggerName.substring(dotIndex + 1);
				}
			}

			StringBuffer buffer = new StringBuffer();
			appendStringWithSpace(buffer, "DROP");
			appendStringWithSpace(buffer, "TRIGGER");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(triggerName));

			String advancedComment = buffer.toString();
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);

			appendLineFinisher(buffer, prettyPrint);
			appendNewLine(buffer, prettyPrint, 0);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			
			getStatus().incrementDropTrigger();
		}
	}

	/**
	 * Takes the comment text from the proxy when it was changed there, and from the chosen compare
	 * value otherwise. Blank or whitespace-only text writes nothing, so an emptied comment yields
	 * no statement.
	 */
	private void appendCommentOnColumn(StringBuffer oldbuffer, String formattedTableName, CompareObjectSelection columnObj,
			ColumnProxyOracle columnProxy, boolean prettyPrint) {
		String commentOn;
		if (columnProxy.isCommentInRDBMSChanged()) {
			commentOn = columnProxy.getCommentInRDBMS();
		} else {
			commentOn = columnObj.getChoosedPropertyValue(PropertiesComparator.COMMENT_IN_RDBMS);
		}

		if (commentOn.trim().length() > 0) {
			StringBuffer buffer = new StringBuffer();
			appendNewLine(buffer, prettyPrint, 0);
			appendStringWithSpace(buffer, "COMMENT ON");
			appendStringWithSpace(buffer, "COLUMN");
			appendStringWithSpace(buffer, formattedTableName + "." + getFormattedSelectedName(columnObj, storageDesign));

			// The label stops before IS, so it holds only the COMMENT ON COLUMN part with the
			// column reference.
			String advancedComment = buffer.toString();

			appendStringWithSpace(buffer, "IS");
			appendString(buffer, '\'');
			// The text goes through replaceSingleQuote before it is wrapped in single quotes.
			appendString(buffer, replaceSingleQuote(commentOn));
			appendString(buffer, '\'');

			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
		}
	}
	
	/**
	 * Runs only when isApplyColumnConstraint accepts the selection and the source column generates
	 * constraints in DDL. An existing named constraint on the target is dropped first, so the
	 * re-added one cannot clash with it.
	 */
	private void appendColumnConstraint(StringBuffer oldbuffer, Column sourceColumn, Column targetColumn,
			String tableName,ColumnProxyOracle columnProxy, CompareObjectSelection obj, boolean prettyPrint){
		boolean add =  CSSBCreateRenameTableOraclev10g.isApplyColumnConstraint(obj);
		if (add) {
			if (sourceColumn.isGenerateConstraintInDDL()) {
				if(!"".equals(targetColumn.getConstraintName())){// column constraint name not empty, so drop the existing column constraint first
					String constr = storageDesign.getFormatedName(targetColumn.getConstraintName());
					StringBuffer buffer = new StringBuffer();
					appendStringWithSpace(buffer, "ALTER TABLE " + tableName + " DROP CONSTRAINT " +constr);
					appendToBuffer(oldbuffer, buffer, buffer.toString());
					appendLineFinisher(buffer, prettyPrint);
					appendToBuffer(oldbuffer, buffer, buffer.toString());
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementAlterTable();
				}
				StringBuffer buffer = new StringBuffer();
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, tableName);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ADD ");
				// The length after "ADD " is kept so the statement is emitted only if
				// appendColumnConstraints appended something; otherwise the ALTER TABLE ... ADD
				// prefix is discarded.
				int len = buffer.length();

				CSSBCreateRenameTableOraclev10g.appendColumnConstraints(buffer, sourceColumn, columnProxy, prettyPrint, obj);

				if (len < buffer.length()) {
					appendToBuffer(oldbuffer, buffer, buffer.toString());
					appendLineFinisher(buffer, prettyPrint);
					appendToBuffer(oldbuffer, buffer, buffer.toString());
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementAlterTable();
				}
			}
		}
	}
	
	
	/**
	 * Collects the left values of selected properties only, keyed by property name in a TreeMap.
	 * Names not listed here are ignored, so an empty map means nothing relevant was selected and
	 * the modify path writes nothing.
	 */
	private Map getPropertiesMap(CompareObjectSelection obj) {
		Map propMap = new TreeMap();
		Iterator it = obj.getPropertiesComparator().getPropertiesList().iterator();
		while (it.hasNext()) {
			EngPropertyHolder ph = (EngPropertyHolder) it.next();
			if (ph.isSelected()) {
				if (ph.getName().equals(PropertiesComparator.NAME)) {
					propMap.put(PropertiesComparator.NAME, ph.getLeftValue());
				} else if (ph.getName().equals(PropertiesComparator.DATA_TYPE)) {
					propMap.put(PropertiesComparator.DATA_TYPE, ph.getLeftValue());
				} else if (ph.getName().equals(PropertiesComparator.MANDATORY)) {
					// parseBoolean yields true only for "true" in any letter case, so any other
					// value, null included, maps to "NULL".
					if(!Boolean.parseBoolean(ph.getLeftValue())){
						propMap.put(PropertiesComparator.MANDATORY, "NULL");
					}else{
						propMap.put(PropertiesComparator.MANDATORY, "NOT NULL");
					}
				} else if (ph.getName().equals(PropertiesComparator.NNC_NAME)) {
					propMap.put(PropertiesComparator.NNC_NAME, ph.getLeftValue());
				} else if (ph.getName().equals(PropertiesComparator.DEFAULT_VALUE)) {
					String def = ph.getLeftValue();
					// Blank or whitespace-only defaults are stored as "NULL", e.g. "  " becomes
					// "NULL". This keeps the entry non-null, so the MODIFY still picks up the
					// default change.
					if ("".equals(def.trim())) {
						propMap.put(PropertiesComparator.DEFAULT_VALUE, "NULL");
					} else {
						propMap.put(PropertiesComparator.DEFAULT_VALUE, def);
					}
				} else if(ph.getName().equals(PropertiesComparator.COMMENT_IN_RDBMS)){
					propMap.put(PropertiesComparator.COMMENT_IN_RDBMS, ph.getLeftValue());
				} else if(ph.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT_NAME)){
					propMap.put(EngPropertiesComparator.CHECK_CONSTRAINT_NAME, ph.getLeftValue());
				} else if(ph.getName().equals(EngPropertiesComparator.CHECK_CONSTRAINT)){
					propMap.put(EngPropertiesComparator.CHECK_CONSTRAINT, ph.getLeftValue());
				} else if(ph.getName().equals(EngPropertiesComparator.RANGE_CONSTRAINT)){
					propMap.put(EngPropertiesComparator.RANGE_CONSTRAINT, ph.getLeftValue());
				} else if(ph.getName().equals(EngPropertiesComparator.LOV_CONSTRAINT)){
					propMap.put(EngPropertiesComparator.LOV_CONSTRAINT, ph.getLeftValue());
				} else if (ph.getName().equals(PropertiesComparator.AUTO_INCREMENT)) {
					// Boolean.valueOf gives false for any value other than "true" in any letter
					// case, so the AUTO_INCREMENT branch treats such values as switching
					// auto-increment off.
					propMap.put(PropertiesComparator.AUTO_INCREMENT, Boolean.valueOf(ph.getLeftValue()));
				} else if (ph.getName().equals(PropertiesComparator.IDENTITY_COLUMN)) {
					propMap.put(PropertiesComparator.IDENTITY_COLUMN, Boolean.valueOf(ph.getLeftValue()));
				} else if (ph.getName().equals(PropertiesComparator.SEQUENCE_NAME)) {
					propMap.put(PropertiesComparator.SEQUENCE_NAME, ph.getLeftValue());
				} else if (ph.getName().equals(PropertiesComparator.TRIGGER_NAME)) {
					   propMap.put(PropertiesComparator.TRIGGER_NAME, ph.getLeftValue());
				} 
			}
		}
		return propMap;
	}
	
	/**
	 * Renames from the target column's name (tobj) to the source column's name (sobj); e.g. target
	 * C_OLD and source C_NEW give ALTER TABLE t RENAME COLUMN C_OLD TO C_NEW.
	 */
	private void appendRenameColumn(StringBuffer oldbuffer, CompareObjectSelection sobj, CompareObjectSelection tobj,
			boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, getTableName(sobj));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "RENAME");
		appendStringWithSpace(buffer, "COLUMN");
		
		appendStringWithSpace(buffer, storageDesign.getFormatedName(tobj.getObject()));
		appendStringWithSpace(buffer, "TO");

		appendStringWithSpace(buffer, storageDesign.getFormatedName(sobj.getObject()));

		appendToBuffer(oldbuffer, buffer,buffer.toString() );
		appendLineFinisher(buffer, prettyPrint);
		appendToBuffer(oldbuffer, buffer, buffer.toString());
		appendNewLine(oldbuffer, prettyPrint, 0);
		
		getStatus().incrementAlterTable();
	}
	
	/**
	 * Writes nothing when the table has no proxy in the storage design. Emits, in order: the
	 * before-alter script; the ALTER TABLE ... ADD ( column type options constraints ) statement
	 * with any type-specific storage clause; an out-of-line check constraint; the after-alter
	 * script; the column comment; and the auto-increment objects.
	 */
	private void appendAddColumn(StringBuffer oldbuffer, CompareObjectSelection object, boolean prettyPrint) {
		Column column = (Column) object.getObject();
		Table table = column.getContainer();
		TableProxyOraclev9i tableProxy = (TableProxyOraclev9i) storageDesign.getTableProxySet().getProxy(table.getObjectID());
		if (tableProxy != null) {
			ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxy(column.getObjectID());

			StringBuffer buffer = new StringBuffer();
			appendBeforeAlterScript(oldbuffer, prettyPrint, table);
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");

			String formattedTableName = getTableName(object);
			appendStringWithSpace(buffer, formattedTableName);
			appendStringWithSpace(buffer, "ADD");
			String advancedComment = buffer.toString() + storageDesign.getFormatedName(columnProxy);

			appendNewLine(buffer, prettyPrint, 1);

			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 1);
			appendSpace(buffer);

			appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));

			// set datatype
			String datatypeString = "";
			Datatype datatype = column.getDataType();
			// Object and collection types are written by their proxy's long DDL name, with REF in
			// front for a reference column of a structured type. If no proxy is found, the plain
			// datatype string below is used.
			if (datatype instanceof StructuredType || datatype instanceof CollectionType) {
				RelationalObjectProxy proxy = storageDesign.getProxy(datatype);
				if (proxy != null) {
					datatypeString = storageDesign.getFormatedLongNameDDL(proxy);
					// For REFerence column, add "REF" keyword into its definition.
					// Data type must be a StructuredType
					if (column.isReference() && datatype instanceof StructuredType) {
						datatypeString = "REF " + datatypeString;
					}
				}
			}
			// Default lengths are spelled out only when settings ask for default settings in DDL:
			// a bare "CHAR" becomes "CHAR (1)" and "UROWID" becomes "UROWID (4000)". A type string
			// with its own size, such as "CHAR (10)", is not equal to these and stays unchanged.
			if (datatypeString.equals("")) {
				datatypeString = column.getDatatypeString(storageDesign.getRDBMSType().getName());

				if ((datatypeString.equals("CHAR") || datatypeString.equals("NCHAR"))
						&& storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					datatypeString += " (1)";
				} else if (datatypeString.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					datatypeString += " (4000)";
				}
			}

			appendStringWithSpace(buffer, datatypeString);

			if (tableProxy != null) {
				appendColumnOptions(buffer, column, columnProxy, prettyPrint);

				appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);

				CSSBCreateTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, true, prettyPrint);
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');

			// Type-specific storage clauses follow the closing parenthesis: XMLTYPE properties;
			// VARRAY or nested table storage for collections, depending on isArrayType; and the
			// substitutable clause for structured types.
			if (datatype.toString().equals("XMLTYPE")) {
				appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
			} else if (datatype instanceof CollectionType) {
				CollectionType cdatatype = (CollectionType) datatype;
				if (cdatatype.isArrayType()) {
					appendVarrayColumnProp(buffer, columnProxy, prettyPrint);
				} else {
					appendNestedTableColumnProp(buffer, columnProxy, prettyPrint);
				}
			} else if (datatype instanceof StructuredType) {
				appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, true);
			}

			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendNewLine(buffer, prettyPrint, 0);

			appendToBuffer(oldbuffer, buffer, advancedComment);
			
			getStatus().incrementAlterTable();

			// This comes after the ADD statement because the check constraint refers to the new
			// column.
			appendOutOfLineConstraint(oldbuffer, column, columnProxy, formattedTableName, prettyPrint);
			
			appendAfterAlterScript(oldbuffer, prettyPrint, table);

			if (storageDesign.getDesign().getSettings().isGenerateCommentsInRDBMS()) {
				appendCommentOnColumn(oldbuffer, formattedTableName, object, columnProxy, prettyPrint);
			}

			if (column.isAutoIncrementColumn()) {
				if (ssbAutoIncCol == null) {
					ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
					ssbAutoIncCol.setDDLGenerator(getDDLGenerator());
				}
				ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
			}
		}
	}

	/**
	 * Writes ALTER TABLE ... ADD [CONSTRAINT name] CHECK(text) only when the column generates
	 * constraints in DDL, inline column check constraints are off, and the constraint text is
	 * non-empty.
	 */
	private void appendOutOfLineConstraint(StringBuffer oldbuffer, Column column, ColumnProxyOracle columnProxy,
			String formattedTableName, boolean prettyPrint) {
		if (column.isGenerateConstraintInDDL() && !(column.getDesign().getSettings().isGenerateInlineColumnCC())) {
			String text = column.getConstraintsText(columnProxy.getStorageDesign().getFormatedName(columnProxy));
			if (!"".equals(text)) {
				StringBuffer buffer = new StringBuffer();
				appendNewLine(oldbuffer, prettyPrint, 0);
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, formattedTableName);
				appendNewLine(buffer, prettyPrint, 1);

				appendStringWithSpace(buffer, "ADD");

				String cname = column.getConstraintName();
				// A name longer than the proxy's maximum, or one starting with SYS_ in any letter
				// case such as "sys_c001", is dropped, so the statement carries no CONSTRAINT
				// clause.
				if (cname.length() > columnProxy.getMaxNameLength() || cname.toUpperCase().startsWith("SYS_")) {
					cname = "";
				}

				if (cname.length() > 0) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedName(cname));
				}

				appendStringWithSpace(buffer, "CHECK");
				appendString(buffer, '(');
				appendString(buffer, text);
				appendStringWithSpace(buffer, ')');

				CSSBCreateTableOraclev10g.appendConstraintState(buffer, columnProxy, prettyPrint);

				String advancedComments = "Alter Table " + formattedTableName + " Add Constraint " + cname;
				appendToBuffer(oldbuffer, buffer, advancedComments);
				appendNewLine(buffer, prettyPrint, 0);

				// The terminator here is a literal semicolon rather than appendLineFinisher, and
				// the second appendToBuffer call gets an empty label.
				buffer.append(';');
				appendNewLine(buffer, prettyPrint, 0);
				appendToBuffer(oldbuffer, buffer, "");
				
				getStatus().incrementAlterTable();
			}
		}
	}

	/**
	 * The cast is unconditional, so an argument that is not a CompareObjectSelection throws
	 * ClassCastException; otherwise the result is true only when the selection wraps a Column.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection) object).getObject() instanceof Column) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the table name formatted through storageDesign, so storageDesign must already be
	 * set, or an empty string when the selection has no table node.
	 */
	public String getTableName(CompareObjectSelection column){
		String tableName = "";
		CompareObjectSelection table = column.getTableNode();
		if (table != null) {
			tableName = getFormattedTableName(table, storageDesign);
		}
		
		return tableName;
	}
}
