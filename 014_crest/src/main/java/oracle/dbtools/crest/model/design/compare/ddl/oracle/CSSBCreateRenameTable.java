package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.ColumnComparator;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

	private CSSBIndex cssbIndex = new CSSBIndex();
	private CSSBArcConstraintOracle cssbArcConstraintOracle = null;
	private TableProxyOraclev9i tableProxy = null;
	private boolean isRenamed = false;
	private TableSelection tableObj = null;
	private TableSelection targetObject = null;
	private SSBCreateBitmapJoinIndexOraclev9i ssbBJIndex = null;
	private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;
	private CSSBTriggerOracle cssbTriggerOracle = null;
	private String directoryName;
	

	public boolean canHandle(Object object) {
		if (((CompareObjectSelection) object).canBeCreate() && ((CompareObjectSelection) object).getObject() instanceof Table ) {
			return true;
		}
		return false;
	}
	
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {

		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		Table table = null;
		tableObj = (TableSelection) object;

		if (tableObj  == null) {
			return;
		}

		if (tableObj.getObject() instanceof Table) {

			table = (Table) tableObj.getObject();
			Design design  = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			storageDesign = (StorageDesignOracle) design.getStorageDesign(site, table);
			
			// Set Table Proxy
			tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());
			targetObject = (TableSelection) tableObj.getCorrespondentNode();
			
			// Tables in a type substitution hierarchy get only a marker comment and no DDL.
			if (table.getTypeSubstitution() == null) {			
				if (tableProxy != null && tableProxy.isCommentChanged()) {
					appendComment(oldbuffer, tableProxy);
				} else {
					appendComment(oldbuffer, table);			
				}

				// check the table name length against the maximum allowed
				if (tableProxy != null && tableProxy.getName().length() > tableProxy.getMaxNameLength()) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(oldbuffer, "--  ERROR: Table name length exceeds maximum allowed length("
							+ tableProxy.getMaxNameLength() + ")");
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementErrors();
				}

				appendBeforeCreateScript(oldbuffer, prettyPrint, table);			
				// Argument 0 asks for the columns to restore for a create.
				List columnList = tableObj.getObjectsForRestore(0); // 0 for create restore columns
				
				/**************************************************
				 * CREATE
				 **************************************************/			

				appendStringWithSpace(buffer, "CREATE");				
				// Without a storage proxy only plain columns and the OID clause are written;
				// storage, cluster, partition and proxy-only steps further down are skipped.
				if (tableProxy == null) {
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
					advancedComment = buffer.toString();
					appendElementList(buffer, tableObj, prettyPrint, columnList);
					appendOid(buffer, table, null, prettyPrint);
				} else {
					// Classic Global Temporary Tables
					if ("YES".equalsIgnoreCase(tableProxy.getTemporary())) {
						appendStringWithSpace(buffer, "GLOBAL");
						appendStringWithSpace(buffer, "TEMPORARY");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
						advancedComment = buffer.toString();			
						appendElementList(buffer, tableObj, prettyPrint, columnList);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "ON");
						appendStringWithSpace(buffer, "COMMIT");
						if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows())) {
							appendStringWithSpace(buffer, "PRESERVE ROWS");
						} else {
							appendStringWithSpace(buffer, "DELETE ROWS");
						}
						appendOid(buffer, table, null, prettyPrint);
						if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "CACHE");
						} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOCACHE");
						}															
					} else {
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
						advancedComment = buffer.toString();
						appendElementList(buffer, tableObj, prettyPrint, columnList);		
						appendOid(buffer, table, tableProxy, prettyPrint);
						appendCluster(buffer, tableProxy, prettyPrint);	
						appendColumnProperties(buffer, table, tableProxy, prettyPrint);
						appendPartitionList(buffer, tableProxy, prettyPrint);
						// CACHE and NOCACHE are not written for clustered or index-organized
						// tables.
						if (tableProxy.getCluster() == null && !"INDEX".equals(tableProxy.getOrganization())) {
							if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "CACHE");
							} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOCACHE");
							}
						}
						if ("YES".equalsIgnoreCase(tableProxy.getMonitoring())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "MONITORING");
						}
						if ("YES".equalsIgnoreCase(tableProxy.getParallel())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "PARALLEL");
							// A blank degree leaves plain PARALLEL so the database picks the
							// degree.
							if (!"".equals(tableProxy.getDegree())) {
								appendStringWithSpace(buffer, tableProxy.getDegree());
							}
						}
						else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOPARALLEL");
						}
					}
								
					appendRowDependency(buffer, tableProxy, prettyPrint);
				}
				// The CREATE text is flushed once before the terminator and once after it;
				// advancedComment holds only the statement head up to the table name.
				appendToBuffer(oldbuffer, buffer, advancedComment);
				appendNewLine(buffer, prettyPrint, 0);        
				appendLineFinisher(buffer, prettyPrint);		
				appendNewLine(buffer, prettyPrint, 0);
				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementCreateTable();
				
				appendAfterCreateScript(oldbuffer, prettyPrint, table);
				
				/**************************************************
				 * CHECK
				 **************************************************/			
				
				// column level
				appendColumnCheckConstraints(oldbuffer, prettyPrint);
				// table level
				appendTableLevelCheckConstraints(oldbuffer, tableObj, prettyPrint);
				
				/**************************************************
				 * ARC
				 **************************************************/			
				
				int arcsIndex = tableObj.getChildIndex(ModelIdObjectSelection.ARCS);
				if (arcsIndex > -1) {
					Iterator arcIt = tableObj.getChildObjects(arcsIndex).iterator();
					while(arcIt.hasNext()) {
						CompareObjectSelection arcSel  = (CompareObjectSelection) arcIt.next();
						// An arc is emitted unless it is an unselected new arc or a selected drop.
						if ( (!arcSel.canBeCreate() || arcSel.isSelected())
							&& (!arcSel.canBeDrop() || !arcSel.isSelected())){
							if (cssbArcConstraintOracle == null) {
								cssbArcConstraintOracle = new CSSBArcConstraintOracle();
							}
							cssbArcConstraintOracle.appendArcConstraint(oldbuffer, arcSel, prettyPrint) ;
						}
					}
				}
				
				if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
					appendTableCommentOn(oldbuffer, tableObj, tableProxy, storageDesign, prettyPrint);									
				}				

				if (tableProxy != null) {
					//Autoincrement Trigger		
					appendAutoIncTriggers(oldbuffer, tableProxy, prettyPrint);			
				}
				
				// getScriptExecuteOption is dereferenced directly, so a correspondent node is
				// required here.
				if ((targetObject.getScriptExecuteOption()).equals(TableSelection.STOP_AFTER_RECREATE)){
					appendScriptExecution(oldbuffer, storageDesign
							.getFormatedName(targetObject.getName()));	
				}		

				// Data is restored only when the table was recreated as a rename and both a backup
				// and a restore option other than NONE are set.
				if (isRenamed() && (!TableSelection.NONE.equals(targetObject.getBackupOption())) && (!TableSelection.NONE.equals(targetObject.getRestoreOption()))) {

					if (TableSelection.BACKUP_RENAME.equals(targetObject.getBackupOption())) {
						insertIntoTable(oldbuffer,tableProxy, tableObj, "", prettyPrint);				

					} else if (TableSelection.BACKUP_UNLOAD.equals(targetObject.getBackupOption())) {
						// The external table name is "EXT_" plus the table name, cut to 30
						// characters before formatting.
						String ext_name = "EXT_" + tableProxy.getName();
						if (ext_name.length() > 30)
							ext_name = ext_name.substring(0,30);
						ext_name = storageDesign.getFormatedName(ext_name);
						// The directory must exist before the external table that reads through it
						// and is dropped only after the last insert.
						createExtDirectory(oldbuffer, tableObj, prettyPrint);
						createExtTable(oldbuffer, ext_name, tableObj,targetObject.getName(), prettyPrint);
						insertIntoTable(oldbuffer, tableProxy, tableObj, ext_name, prettyPrint);
						dropExtTable(oldbuffer, ext_name, prettyPrint);
						dropExtDir(oldbuffer, prettyPrint);
					} else  if (TableSelection.BACKUP_UNLOAD_PARTITION.equals(targetObject.getBackupOption())) {
						String ext_name = "EXT_" + tableProxy.getName();
						if (ext_name.length() > 30)
							ext_name = ext_name.substring(0,30);
						ext_name = storageDesign.getFormatedName(ext_name);
						createExtDirectory(oldbuffer, tableObj, prettyPrint);
						TableComparator comp = (TableComparator) targetObject.getPropertiesComparator();
						TableProxyOracle targetProxy =  (TableProxyOracle)comp.getTargetTableProxy();
						// Each partition of the target table was unloaded to its own file named
						// table_partition, so one external table is created, loaded from and
						// dropped per partition under the same name before the next.
						Iterator it = targetProxy.getPartitions().iterator();
						while (it.hasNext()) {
							PartitionOracle partition = (PartitionOracle)it.next();
							String fileName = storageDesign
									.getFormatedName(targetObject.getName() + "_" + partition.getName());
							createExtTable(oldbuffer, ext_name, tableObj, fileName, prettyPrint);
							insertIntoTable(oldbuffer, tableProxy, tableObj, ext_name, prettyPrint);
							dropExtTable(oldbuffer, ext_name, prettyPrint);
						}	
						dropExtDir(oldbuffer, prettyPrint);
					}

				}
					
				if (tableProxy != null) {
				//Index
				appendIndexes(oldbuffer, tableProxy, tableObj, prettyPrint);
				
				//BITMAP JOIN INDEX								
				appendBitmapJoinIndexes(oldbuffer, tableProxy, prettyPrint);
				
				//Triggers
				appendTriggers(oldbuffer, prettyPrint);
				
				//Permission
				appendPermissions(oldbuffer, tableProxy,prettyPrint); 
				}
				
				appendNewLine(oldbuffer, prettyPrint, 0);        
				appendNewLine(oldbuffer, prettyPrint, 0);
				
				// 9i specific
				if (table.isSpatialTable()) {
					Iterator it = table.getSpatialDefinitions().iterator();
					while (it.hasNext()) {
						SpatialColumnDefObject spObjects = (SpatialColumnDefObject) it.next();
						if ((spObjects.getSpatialColumn() != null) || spObjects.isFunction()){
							// Spatial registrations are written into buffer, not oldbuffer, after
							// that buffer has already been flushed.
							appendRegisterSpatialTable(buffer, table, spObjects, prettyPrint);
						}
					}
				}				
			} else  {
				appendStringWithSpace(oldbuffer, "-- table " + table.getName() + ": is a part of type substitution hierarchy");
				appendNewLine(oldbuffer, prettyPrint, 0);				
			}
			// The proxy is cleared so the next table does not reuse this one's storage settings;
			// other fields such as tableObj and targetObject keep their values.
			tableProxy = null;

		} 
	}
	
	/*
	 * Completes an INSERT INTO script *
	 */
	private void insertIntoTable(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, CompareObjectSelection object,
			String extTable, boolean prettyPrint) {
		
		TableComparator tableComp = (TableComparator) object.getPropertiesComparator();
		TableProxyOracle targetTableProxy =  (TableProxyOracle) tableComp.getTargetTableProxy();
		
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "INSERT");
		appendStringWithSpace(buffer, "INTO");
		appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
		advancedComment = buffer.toString();
		appendNewLine(buffer, prettyPrint, 1);
		appendString(buffer, '(');
		
		
		List appendedColumn = new ArrayList();
		boolean first = true;

		CompareObjectSelection columns =  (CompareObjectSelection) object.getChild(0);   // child 0 is Column
		if (! columns.isLeaf() ) {
		
			for (int i = 0; i < columns.getNumberOfChildren(); i++) {
				CompareObjectSelection column = (CompareObjectSelection) columns.getChild(i);
	
				// Only columns that exist in both the new and the backed-up table are copied: new
				// columns are skipped and so are columns selected for drop. The SELECT list below
				// follows this same list and order.
				if (column.canBeCreate() || (column.canBeDrop() && column.isSelected())) {
					continue;
				}
	
				if (first) {
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}        
	
				appendStringWithSpace(buffer, getFormattedColumnName(column)); 
				appendedColumn.add(column);
			}
		}
		
		appendString(buffer, ')');
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "SELECT");
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendStringWithSpace(buffer, "ALL");        
		}
		appendNewLine(buffer, prettyPrint, 1);        

		first = true;
		
		CompareObjectSelection columnNode;
		for (Iterator it = appendedColumn.iterator(); it.hasNext(); ) {
			
			columnNode = (CompareObjectSelection) it.next();
			String dataTypeConversion = columnNode.getDataTypeConversion();
			// An empty conversion on this node falls back to the one set on its correspondent
			// node, so a conversion entered on either side of the comparison is used.
			if ("".equals(dataTypeConversion)) {
				if (columnNode.getCorrespondentNode() != null) {
					dataTypeConversion = columnNode.getCorrespondentNode().getDataTypeConversion();
				}
			}
			
			ColumnComparator comp = (ColumnComparator) columnNode.getPropertiesComparator();
			// The target column proxy is preferred for the source name, and the logical column is
			// used only when no proxy exists.
			ModelIDObject columnOrProxy = comp.getTargetColumnProxy();
			if (columnOrProxy == null ) {
				columnOrProxy = comp.getTargetColumn();
			}
			String columnName = columnOrProxy.getName();
			
			// A stored conversion expression replaces the plain column reference only when it
			// mentions the target column name (case-insensitive), so an unrelated expression falls
			// back to the formatted name.
			if ( isNotEmpty(dataTypeConversion) &&
					 Token.hasString(dataTypeConversion.toUpperCase(), columnName.toUpperCase()) ) {
			 	columnName = dataTypeConversion;
			} else {
		
				columnName = storageDesign.getFormatedName(columnOrProxy);
				if (! TableSelection.BACKUP_RENAME.equals(targetObject.getBackupOption())) {
					String ndata_type = columnNode.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);			
					if (ndata_type.equalsIgnoreCase("BFILE")) {
						// For a BFILE column the backup holds the locator as text "directory,
						// filename"; nvl2 keeps null as null, otherwise bfilename is rebuilt from
						// the part before the first comma and the part two characters after it, so
						// the ", " separator width is assumed here.
						columnName = "nvl2(" + columnName + ", bfilename(substr(" + columnName + ", 1, instr(" + columnName + ", ',') -1), "
						+ "substr(" + columnName + ", instr(" + columnName + ", ',') +2)), '')";
				
					}
				}
			}
			
			if (first) {
				first = false;
			} else {
				appendStringWithSpace(buffer, ',');
			}
			appendStringWithSpace(buffer, columnName);
		}
			
		// From
		appendNewLine(buffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "FROM");
		appendNewLine(buffer, prettyPrint, 1);
		// An empty extTable means the data comes back from the renamed backup table; otherwise it
		// is read from the external table built for the unload.
		if ("".equals(extTable)) {
			// The backup table name is "bcp_" plus the target table name, cut to 30 characters; a
			// 40-character name gives "bcp_" plus its first 26 characters.
			String name = "bcp_" + targetTableProxy.getName();
			if (name.length() > 30)
				 name= name.substring(0,30);
			if (storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
				ModelIDObject user = targetTableProxy.getSchemaImplementingObject();
				if (user != null) appendString(buffer, storageDesign.getFormatedName(user) + ".");
			}
			appendStringWithSpace(buffer, storageDesign.getFormatedName(name));
		} else {
			appendStringWithSpace(buffer, extTable);
		}	
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);        
		appendLineFinisher(buffer, prettyPrint);		
		appendToBuffer(oldbuffer, buffer, advancedComment);
	}

	
	/**********************************************************
	 * COLUMN CONSTRAINT PROPERTIES XMLTypeColumn, VArrayColumn, NestedTable
	 **********************************************************/
	private void appendColumnProperties(StringBuffer buffer, Table table,TableProxyOraclev9i tableProxy,boolean prettyPrint) {
		// Every element needs a column proxy in tableProxy, since its data type is read without a
		// null check.
		Column[] cols =  (Column[]) table.getElements();
		for (int i = 0; i < cols.length; i++) {
			Column column = cols[i];
			ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
			Datatype datatype = columnProxy.getDataType();
			
			//XmltypeColumn
			if (datatype.toString().equals("XMLTYPE")) {
				appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
			}
			//VArray or nested table
			else if (datatype instanceof CollectionType) {
				CollectionType cdatatype = (CollectionType)datatype;
				if (cdatatype.isArrayType()) {
					appendVarrayColumnProp(buffer, columnProxy, prettyPrint);
				}else {
					appendNestedTableColumnProp(buffer, columnProxy, prettyPrint);
				}
			} else if (datatype instanceof StructuredType) {
				appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, true);
			}
		}
	}
	
	/***************************************************************************************
	 * Append OID
	 ***************************************************************************************/			
	private void appendOid(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		// OID clauses apply only to the root table of a hierarchy; OBJECT IDENTIFIER IS PRIMARY
		// KEY also needs at least one OID key column.
		if (table.isRoot()) {
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);  
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			// OIDINDEX is written when either an index name or a segment is set, and the name and
			// segment clauses are each optional within it.
			if (tableProxy != null &&(tableProxy.getOidIndexSegment() != null || !"".equalsIgnoreCase(tableProxy.getOidIndexName())) ) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");
				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) { 
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}
				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendSegment(buffer, (SegmentOraclev9i)tableProxy.getOidIndexSegment(), false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}
}
