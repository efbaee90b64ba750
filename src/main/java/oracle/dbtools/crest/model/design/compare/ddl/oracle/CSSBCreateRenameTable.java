/*
 * Generates the DDL script that creates a table chosen for creation in a model comparison, and
 * optionally restores its data when the table is recreated under a rename. doAppend is the entry
 * point: it resolves the storage design and table proxy, then writes the CREATE TABLE statement
 * through appendElementList and the storage, partition and LOB helpers. After that it adds check
 * constraints, arcs, column comments, auto-increment triggers, the data restore, indexes with
 * primary and unique keys, bitmap join indexes, triggers, grants and spatial registrations, in
 * that order. Each statement is built in a scratch buffer and flushed into the output by
 * appendToBuffer, together with its opening words as the advanced comment. The helpers read the
 * fields tableObj, targetObject, tableProxy, the inherited storageDesign and directoryName, which
 * doAppend and createExtDirectory set, so they only work inside a doAppend call.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.ColumnComparator;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HashPartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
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

/**
 * An instance keeps per-table state in its fields between helper calls, so calls to doAppend on
 * one instance must not interleave; the renamed flag is the only state set from outside, through
 * setRenamed.
 */
public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

	/**
	 * Shared builder for every index statement of every table; each use first sets its renamed
	 * flag, restored column list and table name, because those settings stay on the instance from
	 * the previous index.
	 */
	private CSSBIndex cssbIndex = new CSSBIndex();
	/**
	 * Created on the first arc that passes the filter in doAppend, and kept for the arcs of later
	 * tables.
	 */
	private CSSBArcConstraintOracle cssbArcConstraintOracle = null;
	/**
	 * Storage proxy of the table being generated. It is null when the storage design has none,
	 * which selects the plain CREATE TABLE form and skips indexes, keys, triggers and grants.
	 * doAppend clears it at the end, and appendLobStorage reads it directly rather than through a
	 * parameter.
	 */
	private TableProxyOraclev9i tableProxy = null;
	/**
	 * Changed only through setRenamed; when true, columns and keys that are not merged are still
	 * generated, and it is one of the conditions for the data-restore step.
	 */
	private boolean isRenamed = false;
	/**
	 * Comparison node of the table; doAppend assigns it on each call, and the helpers use it for
	 * the formatted table name, its child lists and its properties comparator.
	 */
	private TableSelection tableObj = null;
	/**
	 * Counterpart node of tableObj; it supplies the backup, restore, unload directory and script
	 * execution options, and the name used for unload files.
	 */
	private TableSelection targetObject = null;
	/**
	 * Created lazily by appendBitmapJoinIndexes and reused for later tables.
	 */
	private SSBCreateBitmapJoinIndexOraclev9i ssbBJIndex = null;
	/**
	 * Created lazily with the storage design current at first use, then reused for later columns
	 * and tables.
	 */
	private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;
	/**
	 * Created lazily by appendTriggers and reused for later tables.
	 */
	private CSSBTriggerOracle cssbTriggerOracle = null;
	/**
	 * Directory object name chosen by createExtDirectory and read by createExtTable and
	 * dropExtDir, so the directory must be created before either of them runs.
	 */
	private String directoryName;
	

	/**
	 * Accepts a comparison node that can be created and wraps a Table. The argument is cast
	 * without a type check, so any object that is not a CompareObjectSelection raises
	 * ClassCastException instead of returning false.
	 */
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection) object).canBeCreate() && ((CompareObjectSelection) object).getObject() instanceof Table ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the whole script for one table into oldbuffer; a table that is part of a type
	 * substitution hierarchy gets only a one-line SQL comment instead.
	 */
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {

		// Scratch buffer for the CREATE TABLE statement; it is flushed into oldbuffer in two
		// steps, body then line finisher, each time with the same advanced comment.
		StringBuffer buffer = new StringBuffer();
		// Receives the opening words of the CREATE statement, such as CREATE TABLE and the name,
		// captured before the column list so each flush can label the statement with them.
		String advancedComment = "";

		Table table = null;
		// The cast has no type check: a node of another class raises ClassCastException, while
		// null passes the cast and returns below.
		tableObj = (TableSelection) object;

		if (tableObj  == null) {
			return;
		}

		if (tableObj.getObject() instanceof Table) {

			table = (Table) tableObj.getObject();
			Design design  = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			// storageDesign is an inherited field; assigning it here makes every helper below
			// format names and read settings from the storage design of the table's selected RDBMS
			// site.
			storageDesign = (StorageDesignOracle) design.getStorageDesign(site, table);
			
			// Set Table Proxy
			tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());
			// targetObject is dereferenced later without a null check, where its script execution
			// and backup options are read, so the node needs a counterpart.
			targetObject = (TableSelection) tableObj.getCorrespondentNode();
			
			// Only tables without a type substitution get statements; the else branch at the end
			// writes a marker comment instead.
			if (table.getTypeSubstitution() == null) {			
				// A comment edited on the proxy takes precedence over the model table's own
				// comment.
				if (tableProxy != null && tableProxy.isCommentChanged()) {
					appendComment(oldbuffer, tableProxy);
				} else {
					appendComment(oldbuffer, table);			
				}

				// check the table name length against the maximum allowed
				if (tableProxy != null && tableProxy.getName().length() > tableProxy.getMaxNameLength()) {
					// An overlong name is reported as an error comment in the script and counted
					// in the status, but generation goes on; with a maximum of 30, for example, a
					// 31-character name triggers it.
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(oldbuffer, "--  ERROR: Table name length exceeds maximum allowed length("
							+ tableProxy.getMaxNameLength() + ")");
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementErrors();
				}

				// The table's before-create script, written by the inherited
				// appendBeforeCreateScript, precedes the CREATE statement.
				appendBeforeCreateScript(oldbuffer, prettyPrint, table);			
				// Flag 0 asks the node for its restore columns in the create case.
				List columnList = tableObj.getObjectsForRestore(0); // 0 for create restore columns
				
				/**************************************************
				 * CREATE
				 **************************************************/			

				appendStringWithSpace(buffer, "CREATE");				
				// Three shapes follow: with no proxy, a plain table with only the column list and
				// OID clause; a global temporary table; or a permanent table with full storage,
				// partitioning and column property clauses.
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
						// ON COMMIT PRESERVE ROWS needs the value YES in any case; every other
						// value, including an empty one, gives DELETE ROWS.
						if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows())) {
							appendStringWithSpace(buffer, "PRESERVE ROWS");
						} else {
							appendStringWithSpace(buffer, "DELETE ROWS");
						}
						appendOid(buffer, table, null, prettyPrint);
						// CACHE is written when set; NOCACHE, the default, only when default
						// settings are included in the DDL. Most optional clauses in this class
						// follow the same pattern of writing a default only under that setting.
						if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "CACHE");
						} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOCACHE");
						}															
					} else {
						// Permanent tables get their clauses in this order: column list, OID,
						// cluster or organization with LOB storage, column properties,
						// partitioning, then cache, monitoring and parallel.
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
						advancedComment = buffer.toString();
						appendElementList(buffer, tableObj, prettyPrint, columnList);		
						appendOid(buffer, table, tableProxy, prettyPrint);
						appendCluster(buffer, tableProxy, prettyPrint);	
						appendColumnProperties(buffer, table, tableProxy, prettyPrint);
						appendPartitionList(buffer, tableProxy, prettyPrint);
						// The CACHE clause is left out for clustered tables and for
						// index-organized tables.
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
							// An empty degree leaves a bare PARALLEL with no degree value.
							if (!"".equals(tableProxy.getDegree())) {
								appendStringWithSpace(buffer, tableProxy.getDegree());
							}
						}
						else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOPARALLEL");
						}
					}
								
					// Row dependency applies to both the temporary and the permanent form whenever
					// a proxy exists.
					appendRowDependency(buffer, tableProxy, prettyPrint);
				}
				// Flushes the statement body, then appends the terminator to the scratch buffer
				// and flushes again.
				appendToBuffer(oldbuffer, buffer, advancedComment);
				appendNewLine(buffer, prettyPrint, 0);        
				appendLineFinisher(buffer, prettyPrint);		
				appendNewLine(buffer, prettyPrint, 0);
				appendToBuffer(oldbuffer, buffer, advancedComment);
				// Counted as one created table in the status whichever shape was written.
				getStatus().incrementCreateTable();
				
				// The table's after-create script follows the CREATE statement and precedes all
				// constraints and other statements.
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
				// getChildIndex returns -1 when the node has no arc list, which skips the whole
				// block.
				if (arcsIndex > -1) {
					Iterator arcIt = tableObj.getChildObjects(arcsIndex).iterator();
					while(arcIt.hasNext()) {
						CompareObjectSelection arcSel  = (CompareObjectSelection) arcIt.next();
						// An arc is generated unless it is new and unselected, or it can be
						// dropped and is selected; an existing unselected arc, for example, passes
						// both tests.
						if ( (!arcSel.canBeCreate() || arcSel.isSelected())
							&& (!arcSel.canBeDrop() || !arcSel.isSelected())){
							if (cssbArcConstraintOracle == null) {
								cssbArcConstraintOracle = new CSSBArcConstraintOracle();
							}
							cssbArcConstraintOracle.appendArcConstraint(oldbuffer, arcSel, prettyPrint) ;
						}
					}
				}
				
				// COMMENT ON statements are produced only when the design settings ask for
				// comments in the RDBMS.
				if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
					appendTableCommentOn(oldbuffer, tableObj, tableProxy, storageDesign, prettyPrint);									
				}				

				// Auto-increment sequences and triggers need the proxy, whose model table supplies
				// the columns to scan.
				if (tableProxy != null) {
					//Autoincrement Trigger		
					appendAutoIncTriggers(oldbuffer, tableProxy, prettyPrint);			
				}
				
				// With STOP_AFTER_RECREATE, the script-execution marker is written once the table
				// and its check constraints exist, and before any data is restored into it.
				if ((targetObject.getScriptExecuteOption()).equals(TableSelection.STOP_AFTER_RECREATE)){
					appendScriptExecution(oldbuffer, storageDesign
							.getFormatedName(targetObject.getName()));	
				}		

				// Data is restored only for a renamed table whose target has both a backup option
				// and a restore option other than NONE.
				if (isRenamed() && (!TableSelection.NONE.equals(targetObject.getBackupOption())) && (!TableSelection.NONE.equals(targetObject.getRestoreOption()))) {

					// BACKUP_RENAME copies rows from the backup table; passing an empty external
					// name makes insertIntoTable derive that backup table's name from the target
					// proxy.
					if (TableSelection.BACKUP_RENAME.equals(targetObject.getBackupOption())) {
						insertIntoTable(oldbuffer,tableProxy, tableObj, "", prettyPrint);				

					} else if (TableSelection.BACKUP_UNLOAD.equals(targetObject.getBackupOption())) {
						// The name is "EXT_" plus the new table's name, cut to its first 30
						// characters; a 28-character table name, for example, gives 32 characters
						// and is cut to 30 before formatting.
						String ext_name = "EXT_" + tableProxy.getName();
						if (ext_name.length() > 30)
							ext_name = ext_name.substring(0,30);
						ext_name = storageDesign.getFormatedName(ext_name);
						// Order matters: createExtDirectory sets directoryName, which
						// createExtTable and dropExtDir read, and the external table must exist
						// for the insert and be dropped before its directory.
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
					
				// Indexes, keys, bitmap join indexes, triggers and grants all need the proxy; with
				// none they are skipped.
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
				
				// Two blank lines separate this table's statements from the spatial registrations
				// and from whatever follows.
				appendNewLine(oldbuffer, prettyPrint, 0);        
				appendNewLine(oldbuffer, prettyPrint, 0);
				
				// 9i specific
				if (table.isSpatialTable()) {
					Iterator it = table.getSpatialDefinitions().iterator();
					while (it.hasNext()) {
						SpatialColumnDefObject spObjects = (SpatialColumnDefObject) it.next();
						// A definition without a spatial column is registered only when it is
						// function-based.
						if ((spObjects.getSpatialColumn() != null) || spObjects.isFunction()){
							// Spatial registrations are written straight into oldbuffer.
							appendRegisterSpatialTable(oldbuffer, table, spObjects, prettyPrint);
						}
					}
				}				
			} else  {
				// Tables in a type substitution hierarchy get only this marker comment and no
				// statements.
				appendStringWithSpace(oldbuffer, "-- table " + table.getName() + ": is a part of type substitution hierarchy");
				appendNewLine(oldbuffer, prettyPrint, 0);				
			}
			// Clears the proxy so a later call never sees this table's proxy before its own
			// lookup; the other fields keep their values until the next call overwrites them.
			tableProxy = null;

		} 
	}
	
	/*
	 * Completes an INSERT INTO script *
	 */
	private void insertIntoTable(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, CompareObjectSelection object,
			String extTable, boolean prettyPrint) {
		
		// Builds INSERT INTO new table (columns) SELECT expressions FROM source for the data
		// restore. The source is a backup table derived from the target proxy's name when extTable
		// is empty, otherwise the named external table. The target proxy from the comparator is
		// used only for that backup name.
		TableComparator tableComp = (TableComparator) object.getPropertiesComparator();
		TableProxyOracle targetTableProxy =  (TableProxyOracle) tableComp.getTargetTableProxy();
		
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(buffer, "INSERT");
		appendStringWithSpace(buffer, "INTO");
		// The INSERT names the table from the tableObj field, the table being created by the
		// current doAppend call.
		appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
		advancedComment = buffer.toString();
		appendNewLine(buffer, prettyPrint, 1);
		appendString(buffer, '(');
		
		
		// Columns written into the INSERT list, kept in order so that the SELECT list built below
		// pairs with them one for one.
		List appendedColumn = new ArrayList();
		boolean first = true;

		// A leaf column node yields an empty INSERT list and an empty SELECT list.
		CompareObjectSelection columns =  object.getChild(0);   // child 0 is Column
		if (! columns.isLeaf() ) {
		
			for (int i = 0; i < columns.getNumberOfChildren(); i++) {
				CompareObjectSelection column = columns.getChild(i);
	
				// New columns have no old data and columns selected for drop are not in the new
				// table, so both are left out; appendElementListExt and addColumnsAndTransforms
				// apply the same rule.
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
		// ALL is the default quantifier and is written only when default settings are included.
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendStringWithSpace(buffer, "ALL");        
		}
		appendNewLine(buffer, prettyPrint, 1);        

		first = true;
		
		CompareObjectSelection columnNode;
		for (Iterator it = appendedColumn.iterator(); it.hasNext(); ) {
			
			columnNode = (CompareObjectSelection) it.next();
			String dataTypeConversion = columnNode.getDataTypeConversion();
			// An empty conversion on this node falls back to the conversion recorded on its
			// counterpart node.
			if ("".equals(dataTypeConversion)) {
				if (columnNode.getCorrespondentNode() != null) {
					dataTypeConversion = columnNode.getCorrespondentNode().getDataTypeConversion();
				}
			}
			
			ColumnComparator comp = (ColumnComparator) columnNode.getPropertiesComparator();
			// The source column's name comes from the target proxy when one exists, otherwise from
			// the target model column.
			ModelIDObject columnOrProxy = comp.getTargetColumnProxy();
			if (columnOrProxy == null ) {
				columnOrProxy = comp.getTargetColumn();
			}
			String columnName = columnOrProxy.getName();
			
			// A conversion is used verbatim only when it mentions the column name, both compared
			// in upper case; for example TO_NUMBER(price) for column PRICE replaces the plain
			// column reference.
			if ( isNotEmpty(dataTypeConversion) &&
					 Token.hasString(dataTypeConversion.toUpperCase(), columnName.toUpperCase()) ) {
			 	columnName = dataTypeConversion;
			} else {
		
				columnName = storageDesign.getFormatedName(columnOrProxy);
				// For unload backups a BFILE column arrives as text, because appendElementListExt
				// declares it as VARCHAR2, so the text is turned back into a locator; a rename
				// backup keeps the real BFILE and needs no conversion.
				if (! TableSelection.BACKUP_RENAME.equals(targetObject.getBackupOption())) {
					String ndata_type = columnNode.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);			
					if (ndata_type.equalsIgnoreCase("BFILE")) {
						// The text is split at its first comma: the part before it is the
						// directory and the part starting two characters after it is the file
						// name, so MEDIA, a.jpg gives bfilename('MEDIA', 'a.jpg'); a null value
						// yields the empty string through nvl2.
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
		if ("".equals(extTable)) {
			// The backup table name is "bcp_" plus the target proxy's name, cut to 30 characters,
			// and prefixed with the schema of the target proxy when schemas are included.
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
		// Same two-step flush as the CREATE statement: body first, then the terminator.
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendNewLine(buffer, prettyPrint, 0);        
		appendLineFinisher(buffer, prettyPrint);		
		appendToBuffer(oldbuffer, buffer, advancedComment);
	}

	
	/**********************************************************
	 * COLUMN CONSTRAINT PROPERTIES XMLTypeColumn, VArrayColumn, NestedTable
	 **********************************************************/
	private void appendColumnProperties(StringBuffer buffer, Table table,TableProxyOraclev9i tableProxy,boolean prettyPrint) {
		// Emits per-column storage clauses for the CREATE statement: XMLTYPE columns, VARRAY or
		// nested table collections, and substitutable clauses for structured types; other data
		// types add nothing. Every model column needs a 9i column proxy in this table proxy.
		Column[] cols =  table.getElements();
		for (int i = 0; i < cols.length; i++) {
			Column column = cols[i];
			ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i)tableProxy.getColumnProxy(column.getObjectID());
			Datatype datatype = columnProxy.getDataType();
			
			//XmltypeColumn
			if (datatype.toString().equals("XMLTYPE")) {
				// XMLTYPE is recognised by the exact upper-case text of the data type, not by its
				// class.
				appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
			}
			//VArray or nested table
			else if (datatype instanceof CollectionType) {
				CollectionType cdatatype = (CollectionType)datatype;
				// A collection that is an array gets the VARRAY clause; any other collection gets
				// the nested table clause.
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
		// Only a root table gets OID clauses; OBJECT IDENTIFIER IS PRIMARY KEY also needs the
		// OID-is-PK flag and at least one OID key column.
		if (table.isRoot()) {
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);  
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			// OIDINDEX appears when the proxy names an index or has an OID index segment; doAppend
			// passes a null proxy for plain and temporary tables, so those never get it.
			if (tableProxy != null &&(tableProxy.getOidIndexSegment() != null || !"".equalsIgnoreCase(tableProxy.getOidIndexName())) ) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");
				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) { 
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}
				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					// The segment is written without PCTUSED and with no override tablespace or
					// logging, so its own tablespace is used and no logging word appears.
					appendSegment(buffer, (SegmentOraclev9i)tableProxy.getOidIndexSegment(), false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	
	/**
	 * Writes either the OF type clause of an object table or the parenthesised relational column
	 * list. Column data comes from the source proxy for selected columns and from the target proxy
	 * for unselected columns kept by a rename.
	 */
	private void appendElementList(StringBuffer buffer, CompareObjectSelection object, boolean prettyPrint, List restoreColumns) 
	{
		TableComparator tableComp = (TableComparator) object.getPropertiesComparator();
		Table sourceTable = tableComp.getSourceTable();
		TableProxyOraclev9i sourceProxy =  (TableProxyOraclev9i) tableComp.getSourceTableProxy();
		TableProxyOraclev9i targetProxy =  (TableProxyOraclev9i) tableComp.getTargetTableProxy();
		// Child list 0 of a table node holds its column nodes.
		List columns = object.getChildObjects(0);
		Column column = null;
		ColumnProxyOraclev9i columnProxy = null;
		appendNewLine(buffer, prettyPrint, 1);
		if (sourceTable.getBasedOnStructuredType() != null) {
			StructuredType type = sourceTable.getBasedOnStructuredType();
			ModelIDObject typeOrProxy = type;
			appendStringWithSpace(buffer, "OF");
			// The owner prefix and the type proxy are used only when the source proxy exists and
			// has a proxy for the type; otherwise the model type itself is named.
			if (sourceProxy != null) {//XMLTYPE is exception with proxy will provide additional info below if XMLTYPE
				StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle)sourceProxy.getStorageDesign().getProxy(type);
				if (typeProxy != null) {
					if (typeProxy.getOwner() != null && this.storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
						appendString(buffer,  this.storageDesign.getFormatedName(typeProxy.getOwner()));
						appendString(buffer, '.');		
					}
					typeOrProxy = typeProxy;	
				}
			}// if none then type may be proxy or extended 		
			appendStringWithSpace(buffer,  this.storageDesign.getFormatedName(typeOrProxy));
			String typeName = typeOrProxy.getName();
			// The predefined XMLTYPE, matched case-insensitively, gets object-type column
			// properties and, when a source proxy exists, its XMLTYPE STORE AS clause.
			if (typeName.equalsIgnoreCase("XMLTYPE")) { //oracle predefinedXMLTYPE
				appendObjectTypeColProperties(buffer, sourceTable, sourceProxy, prettyPrint);
				if (sourceProxy != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "XMLTYPE");
					appendStringWithSpace(buffer, "STORE AS");
					// OBJECT RELATIONAL storage needs no further clauses; any other value produces
					// CLOB storage with an optional segment name and a parenthesised LOB parameter
					// list.
					if (sourceProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
						appendStringWithSpace(buffer, "OBJECT RELATIONAL");
					} else {
						appendStringWithSpace(buffer, "CLOB");
						String lobSegmentName = sourceProxy.getLobSegmentName();
						if (lobSegmentName != null && lobSegmentName.length() > 0) {
							appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
						}
						appendNewLine(buffer, prettyPrint, 1);         
						appendStringWithSpace(buffer, '(');
						appendNewLine(buffer, prettyPrint, 2);
						if (sourceProxy.getXmlTypeTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(sourceProxy.getXmlTypeTableSpace()));
							appendNewLine(buffer, prettyPrint, 2);
						}
						// CHUNK is written only for a positive chunk size.
						if (sourceProxy.getChunk() > 0) {
							appendStringWithSpace(buffer, "CHUNK");
							appendStringWithSpace(buffer, sourceProxy.getChunk());
							appendNewLine(buffer, prettyPrint, 2);
						}
						// RETENTION replaces PCTVERSION; any other old-versions value writes
						// PCTVERSION with the stored percentage.
						if (sourceProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
							appendStringWithSpace(buffer, "RETENTION");			
						} else {
							appendStringWithSpace(buffer, "PCTVERSION");
							appendStringWithSpace(buffer, sourceProxy.getPCTVersion());	
						}	
						// A positive FREEPOOLS count is written as set; otherwise the literal 1
						// appears only when default settings are included.
						if (sourceProxy.getFreepools() > 0){
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, sourceProxy.getFreepools());
						} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, "1");
						}
						appendStorageInRow(buffer, sourceProxy, sourceProxy.getStorageInRow(), prettyPrint);
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, sourceProxy.getXmlTypeCache());
						// Logging is written only when the LOB is not cached and logging output is
						// enabled; a logging value other than YES or NO writes neither word.
						if (!"CACHE".equalsIgnoreCase(sourceProxy.getXmlTypeCache())) {
							if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
								if ("YES".equalsIgnoreCase(sourceProxy.getXmlTypeLogging())) {
									appendStringWithSpace(buffer, "LOGGING");
								} else if ("NO".equalsIgnoreCase(sourceProxy.getXmlTypeLogging())) {
									appendStringWithSpace(buffer, "NOLOGGING");
								}
							
							}
						}
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, ')');		
						
					}
					// The XML schema specification follows the storage clause for both storage
					// forms.
					appendXMLSchemaSpec(buffer, sourceProxy.getXmlSchemaUrl(), sourceProxy.getXmlSchemaElement(), prettyPrint);
				}
			} else {
				// Object tables of other types state substitutability: NOT SUBSTITUTABLE AT ALL
				// LEVELS when the table is not substitutable, the affirmative form only as a
				// default setting.
				if (!sourceTable.isSubstitutable()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "NOT");
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				}
				appendObjectTypeColProperties(buffer, sourceTable, sourceProxy, prettyPrint);
			}
		} else {
			// With no column nodes a commented marker replaces the column list and no parentheses
			// are written.
			if (columns.size() <= 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "-- No Columns");
				appendNewLine(buffer, prettyPrint, 1);
			} else {			
				boolean first = true;
				// merge mirrors whether the column node is selected; it decides between source and
				// target data throughout the loop and in the column options.
				boolean merge = true;
				for(Iterator it = columns.iterator(); it.hasNext(); ) {
					boolean targetSelected = false;
					CompareObjectSelection obj = (CompareObjectSelection)it.next();
					columnProxy =null;
                    column = (Column)obj.getObject();
					merge = obj.isSelected();
                    // A selected column with a source object uses the source proxy; otherwise the
                    // counterpart's column and the target proxy are used, and a node whose
                    // counterpart has no column is skipped.
                    if (column != null && merge ) {
					    columnProxy = (ColumnProxyOraclev9i)sourceProxy.getColumnProxy(column.getObjectID());
					} else {
                        column = (Column)obj.getCorrespondentNode().getObject();
						if (column == null) {
							continue;
						}
						targetSelected = true;
						columnProxy = (ColumnProxyOraclev9i)targetProxy.getColumnProxy(column.getObjectID());
					}
					// An unselected column is emitted only when the table is renamed; OID columns,
					// new columns left unselected and columns selected for drop are omitted in
					// every case.
					if (!merge && !isRenamed()) {//is only renamed it does not matter but we can create all columns
						continue;
					} else if (column.isOid() || (obj.canBeCreate() && !obj.isSelected()) ||
							(obj.canBeDrop() && obj.isSelected())) {//exclude OID column
						continue;
					}
					// The opening parenthesis is written with the first emitted column, and a
					// comma before each later one.
					if (first) { 
                        appendStringWithSpace(buffer, '(');
						first = false;
					} else {
						appendStringWithSpace(buffer, ',');                    
					}
					appendNewLine(buffer, prettyPrint, 1);
					String formattedColName = null;
					// Columns taken from the target use the target proxy's formatted name;
					// selected ones use the name chosen in the comparison.
					if (targetSelected)
					{
						formattedColName = this.storageDesign.getFormatedName(columnProxy);
					} else {
						formattedColName = getFormattedSelectedName(obj, this.storageDesign);
					}
					
					// Enclosing quotes do not count toward the limit; a quoted Order Id, for
					// example, is 10 characters long and is checked as 8.
					int colNameLength = formattedColName.length();
					if (formattedColName.startsWith("\"")) {
						colNameLength -= 2;
					}
					if (colNameLength > columnProxy.getMaxNameLength()) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
						appendNewLine(buffer, prettyPrint, 0);
						this.getStatus().incrementErrors();
					}
					// A changed, non-empty comment on the proxy wins over the model column's
					// comment; an empty model comment writes none.
					if (columnProxy.isCommentChanged() && !"".equalsIgnoreCase(columnProxy.getComment())) {
						appendComment(buffer, columnProxy);			
					} else if (!"".equalsIgnoreCase(columnProxy.getObject().getComment())) {
						appendComment(buffer, columnProxy.getObject());				
					}
					appendString(buffer, ' ');
					appendStringWithSpace(buffer, formattedColName);
					// Columns of a table based on a structured type get no data type here.
					if (column.getContainer().getBasedOnStructuredType() == null) {
						String d_type;
						// Target columns take the data type rendered for the storage design's
						// RDBMS type; selected columns use the data type chosen in the comparison.
						if (targetSelected && columnProxy != null) {
							d_type = column.getDatatypeString(columnProxy.getStorageDesign().getRDBMSType().getName());	
						} else {
							d_type = obj.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
						}
						// Bare CHAR and NCHAR gain " (1)" and bare UROWID gains " (4000)", only
						// when defaults are included; the test is an exact match, so CHAR (10) is
						// left unchanged.
						if ((d_type.equals("CHAR") || d_type.equals("NCHAR"))
								&& this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							d_type += " (1)";
						} else if (d_type.equals("UROWID") && this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							d_type += " (4000)";
						}
						buffer.append(d_type).append(' ');
					}
					
					// Column options, inline REF constraints and inline check constraints are
					// written only when at least one of the two proxies exists.
					if (sourceProxy != null || targetProxy != null) {
						appendColumnOptions(buffer, column, columnProxy, prettyPrint, obj, merge);
						appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
						// When inline column check constraints are off,
						// appendColumnCheckConstraints emits the same constraints later as
						// separate ALTER TABLE statements.
						if (this.storageDesign.getDesign().getSettings().isGenerateInlineColumnCC()) {
							CSSBCreateRenameTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, prettyPrint, obj);
						}
					}
				}
				// The supplemental log group is written as one more element inside the column
				// list, before the closing parenthesis.
				appendSupplementalLoggings(buffer, sourceProxy, prettyPrint);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}		
		}
	}
    
	/**
	 * Returns true when none of the key's columns is to be merged; a renamed table always gets
	 * false. An empty array counts zero of zero and returns true, so appendPKDefinition skips a
	 * key without columns.
	 */
	private boolean hasNoMergeColumns(ContainedObject[] objects)
	{
		if (isRenamed()) {
			return false;
		}
		int count = 0;
		
		for(int i=0; i < objects.length; i++)
		{
			// Every element is cast to Column, so the array may hold only columns.
			Column col = (Column)objects[i];
			if (!col.shouldBeMerge()) {
				count++;
			}
		}
		
		return objects.length == count;
	}
	
	/**
	 * Writes DEFAULT and then the nullability clause for one column, driven by the MANDATORY value
	 * chosen in the comparison.
	 */
	private void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint, CompareObjectSelection obj, boolean merge) 
	{
		appendWithDefaultDefinition(buffer, columnProxy, obj, merge);
		String mandatory = obj.getChoosedPropertyValue(PropertiesComparator.MANDATORY);
		// Boolean.valueOf is true only for the text true in any case, so any other value, or null,
		// writes no nullability clause at all.
		boolean nn =Boolean.valueOf(mandatory);
		if (nn)
		{
			ColumnComparator comp = (ColumnComparator)obj.getPropertiesComparator();		
			ColumnProxy targetColumnProxy = comp.getTargetColumnProxy();
			// A column that disallows nulls takes NOT NULL from its own proxy; a nullable model
			// column still gets NOT NULL from the target proxy when one exists; otherwise explicit
			// NULL appears only as a default setting.
			if (!column.getNullsAllowed()) {
				appendNotNullDefinition(buffer, columnProxy, prettyPrint);
			} else if (targetColumnProxy != null) {//is selected to add primarykey
			    appendNotNullDefinition(buffer, (ColumnProxyOraclev9i)targetColumnProxy, prettyPrint);
			} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendString(buffer, ' ');
				appendStringWithSpace(buffer, "NULL");
			}
		}
	}
	
	/**
	 * A merged column uses the default chosen in the comparison, any other column its proxy's own
	 * default; a null or empty default writes nothing.
	 */
	private void appendWithDefaultDefinition(StringBuffer buffer, ColumnProxyOraclev9i columnProxy, CompareObjectSelection object, boolean merge)
	{
		String defaultValue =null;
		if (merge ) {
			defaultValue = object.getChoosedPropertyValue(PropertiesComparator.DEFAULT_VALUE);
		} else {
		    defaultValue = columnProxy.getDefaultValue();
		}
		if (defaultValue != null && !"".equalsIgnoreCase(defaultValue)) {
			appendStringWithSpace(buffer, "DEFAULT");
			String dt = object.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
			// Quoting of the default depends on the chosen data type and is done by the inherited
			// addQuotesToDefault.
			String df = addQuotesToDefault(dt, defaultValue);
			appendStringWithSpace(buffer, df);    
		}
	}
	
	/**
	 * Looks up the 9i primary key proxy of the table's model primary key by object ID; returns
	 * null when the table has no primary key.
	 */
	private PKProxyOraclev9i getPKProxy(TableProxyOraclev9i tableProxy)
	{
		KeyObject pk = ((Table)tableProxy.getObject()).getPK();
		if (pk != null) {
			return (PKProxyOraclev9i)((StorageDesignOraclev9i)tableProxy.getStorageDesign()).getPKProxySet().getProxy(pk.getObjectID());
		}
		return null;
	}
	
	/**
	 * Emits non-key indexes from child list 1 through the shared cssbIndex builder, choosing for
	 * each node between the source index and the target's.
	 */
	private void appendIndexes(StringBuffer oldbuffer, CompareObjectSelection table, boolean prettyPrint) {
		List chIndexes = table.getChildObjects(1);	
		Iterator it = chIndexes.iterator();
		while (it.hasNext()) {
			CompareObjectSelection index = (CompareObjectSelection)it.next();
			// New indexes left unselected are not created.
			if (index.canBeCreate() && !index.isSelected()) {
				continue;
			} else if (index.isModified() && !index.isSelected()) {
				Index theIndex = (Index) index.getCorrespondentNode().getObject();
				if (theIndex != null) {
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), theIndex, prettyPrint, true);
					cssbIndex.setRenamed(isRenamed());
					cssbIndex.setRestoredColumns(columnList);
					cssbIndex.setRestoredExpression(theIndex.getIndexExpression());
					cssbIndex.setTableName(getFormattedTableName(tableObj,storageDesign));			
					cssbIndex.doAppend(oldbuffer, theIndex, prettyPrint);
				}				
			} else {
				// Any other index is created from the source with the function expression chosen
				// in the comparison.
				Index theIndex = (Index) index.getObject();
				if (theIndex != null) {
					StringBuffer columnList = getColumnsForRestore(table, theIndex, prettyPrint, true);
					cssbIndex.setRenamed(isRenamed());
					cssbIndex.setRestoredColumns(columnList);
					cssbIndex.setRestoredExpression(index.getChoosedPropertyValue(PropertiesComparator.INDEX_FUNCTION_EXPRESSION));
					cssbIndex.setTableName(getFormattedTableName(tableObj,storageDesign));			
					cssbIndex.doAppend(oldbuffer, theIndex, prettyPrint);
				}
			}
		}
	}
	
	/**
	 * Emits primary and unique keys from child list 2 as ALTER TABLE statements, and non-unique
	 * entries of that list through cssbIndex. Each node uses the source definition when selected
	 * or unmodified, and the target's when it is modified and unselected or exists only on the
	 * target.
	 */
	private void appendPKAndUK(StringBuffer oldbuffer, CompareObjectSelection table, boolean prettyPrint) {
		TableComparator comp = (TableComparator) table.getPropertiesComparator();
		TableProxyOraclev9i sourceTableProxy =  (TableProxyOraclev9i) comp.getSourceTableProxy();
		TableProxyOraclev9i targetTableProxy =  (TableProxyOraclev9i) comp.getTargetTableProxy();
		List chIndexes = table.getChildObjects(2);
		Iterator it = chIndexes.iterator();
		while (it.hasNext()) {
			CompareObjectSelection index = (CompareObjectSelection)it.next();
			if (index.canBeCreate() && !index.isSelected()) {
				continue;
			}
			// Picks the index used for the OID check: the target's for a modified unselected node,
			// the source's otherwise; OID keys are never emitted.
			Index theIndex = !index.isSelected() && index.isModified() ? (Index) index.getCorrespondentNode().getObject() : (Index) index.getObject();
			if (theIndex != null && theIndex.isOidKey()) {
				continue;
			}
			// Nodes whose chosen status is Primary Constraint take the primary key branch; every
			// other node takes the unique branch.
			if (index.getChoosedPropertyValue(PropertiesComparator.INDEX_STATUS).equals("Primary Constraint") ) {
				Table sourceTable = comp.getSourceTable();
				// Tables based on a structured type get no primary key here.
				if (sourceTable != null && sourceTable.getBasedOnStructuredType() != null) {
					continue;
				} else if ((Index) index.getObject() == null) {//not selected and renamed
					if(!index.isSelected()) {
						StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), 
								(Index) index.getCorrespondentNode().getObject(), prettyPrint, false);
						if (isNotEmpty(columnList.toString())) {
							appendRestorePKDefinition(oldbuffer, targetTableProxy, prettyPrint, columnList, index.getCorrespondentNode());  
						}
					}
				} else if (((Index) index.getObject()).isPK() && (index.isSelected() || !index.isModified())) {
					// A source primary key that is selected or unchanged is written with the
					// source proxy; its column list carries no sort order.
					StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(), prettyPrint, false);//do not need sort
					if (isNotEmpty(columnList.toString())) {
						appendPKDefinition(oldbuffer, sourceTableProxy, (Index) index.getObject(), columnList, prettyPrint); 
					}
				} else {//modified not selected only restore/only rename for index wont be here
					// Remaining case: a modified, unselected key, written from the target
					// definition with the target proxy.
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), 
							(Index) index.getCorrespondentNode().getObject(), prettyPrint, false);
					if (isNotEmpty(columnList.toString())) {
						appendPKDefinition(oldbuffer, targetTableProxy, (Index) index.getCorrespondentNode().getObject(), columnList, prettyPrint);  
					}
				}
			} else {//not modified and selected or not selected and rename UNIQUE 
				CompareObjectSelection targetObj =  index.getCorrespondentNode();
				// No source index: when the node is unselected, a unique target index becomes a
				// UNIQUE constraint with the target proxy, and a non-unique one is recreated as an
				// index with sort order if cssbIndex can handle it.
				if ((Index)index.getObject() == null) {//we rename so this will be source index that rename
					if(!index.isSelected()) {
						if (((Index)targetObj.getObject()).isUnique()) {
							StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), (Index) index.getCorrespondentNode().getObject(), prettyPrint, false);
							if (isNotEmpty(columnList.toString())) {
								UniqueOraclev9i unique = (UniqueOraclev9i) targetTableProxy.getUniqueKeys().getObjectByID(targetObj.getObject().getObjectID());
								appendUniqueDefinition(oldbuffer, targetTableProxy, unique, prettyPrint, columnList);
							}
						} else {
							StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), (Index) targetObj.getObject(), prettyPrint, true);
							if (isNotEmpty(columnList.toString())) {
								if (cssbIndex.canHandle(targetObj.getObject())) {
									cssbIndex.setRenamed(isRenamed());
								    cssbIndex.setRestoredColumns(columnList);
								    cssbIndex.setTableName(getFormattedTableName(tableObj,storageDesign));
								    cssbIndex.doAppend(oldbuffer, targetObj.getObject(), prettyPrint);
								}
							}
						}
					}
				} else if (((Index)index.getObject()).isUnique() && (index.isSelected() || !index.isModified())) {//not modified but selected
					// A selected or unmodified source unique key uses the source proxy's
					// constraint settings.
					StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(), prettyPrint, false);//do not need sort column
					if (isNotEmpty(columnList.toString())) {
						UniqueOraclev9i unique = (UniqueOraclev9i) sourceTableProxy.getUniqueKeys().getObjectByID(index.getObject().getObjectID());
						appendUniqueDefinition(oldbuffer, sourceTableProxy, unique, prettyPrint, columnList);
					}
				} else if (((Index)index.getCorrespondentNode().getObject()).isUnique()) {//not selected, but rename is just merge its not UK on server column side
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), (Index) index.getCorrespondentNode().getObject(), prettyPrint, false);//do not need column sort
					if (isNotEmpty(columnList.toString())) {
						UniqueOraclev9i uniqie = (UniqueOraclev9i) targetTableProxy.getUniqueKeys().getObjectByID(targetObj.getObject().getObjectID());//use target
						appendUniqueDefinition(oldbuffer, targetTableProxy, uniqie, prettyPrint, columnList);
					}
				} else {
					// Anything else is a non-unique index, created with column sort orders through
					// cssbIndex.
					StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(), prettyPrint, true);
					if (isNotEmpty(columnList.toString())) {
						if (cssbIndex.canHandle(index.getObject())) {
							cssbIndex.setRenamed(isRenamed());
							cssbIndex.setRestoredColumns(columnList);
							cssbIndex.setTableName(getFormattedTableName(tableObj,storageDesign));
							cssbIndex.doAppend(oldbuffer, index.getObject(), prettyPrint);
						}
					}
				}
			} 
		}
        
	}

	/**
	 * Writes ALTER TABLE ADD PRIMARY KEY for the given index, then separate statements for RELY
	 * and for an exceptions table when set, each counted as an altered table.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, Index index, StringBuffer cols,
			boolean prettyPrint) {

		StringBuffer buffer = new StringBuffer();
		String advancedComment = ""; // for pk definition comments

		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);

			// Only the index that is the table's own primary key, compared by identity, is
			// written.
			if (pk == null || pk.getObject() != index) {
				return;
			}

			// only a primary key that is merged (or belongs to a renamed table) is generated
			Index pkInd = pk.getIndex();
			if (!pkInd.shouldBeMerge() && !isRenamed()) {
				return; // exclude this primary key if it not included
			}

			if (hasNoMergeColumns(pkInd.getElements())) {
				return; // do not generate PK for table unless it has fully defined columns
			}

			// An empty column string on the proxy also suppresses the statement.
			if ("".equalsIgnoreCase(pk.getColumns())) {
				return;
			}

			appendNewLine(oldbuffer, prettyPrint, 0);

			if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
				appendComment(oldbuffer, pk);
			} else if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
				appendComment(oldbuffer, pk.getObject());
			}

			String pkName = pk.getName();
			// The error is reported as a script comment and counted, but the statement is still
			// written.
			if (pkName.length() > tableProxy.getMaxNameLength()) {
				appendNewLine(oldbuffer, prettyPrint, 0);
				appendStringWithSpace(oldbuffer,"--  ERROR: PK name length exceeds maximum allowed length("+tableProxy.getMaxNameLength()+")");
				appendNewLine(oldbuffer, prettyPrint, 0);
				getStatus().incrementErrors();
			}

			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ADD");

			// Names starting with SYS_ are system-generated, so the constraint is added without a
			// name.
			if (!pkName.startsWith("SYS_")){
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
			}

			// This string stores the front of the add constraint or alter table
			// stmnt which may need to be added to some comments
			advancedComment = buffer.toString();

			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');

			// if index expression defined, then us it in favor of the defined table columns
			if (!"".equals(pkInd.getIndexExpression())) {
				appendStringWithSpace(buffer, pkInd.getIndexExpression());
			} else {
				appendStringWithSpace(buffer, cols);
			}
			appendStringWithSpace(buffer, ')');

			// Any value other than NO, including an empty one, makes the key DEFERRABLE; INITIALLY
			// DEFERRED needs the value DEFERRED.
			if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
				// Check if deferrable
				appendStringWithSpace(buffer, "DEFERRABLE");

				if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
					// Check initially deferred
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "DEFERRED");
				} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}

			// Any using-index value other than NO adds a USING INDEX clause.
			if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
				appendUsingIndex(buffer, pk, prettyPrint);
			}

			// With default settings both ENABLE or DISABLE and VALIDATE or NOVALIDATE are written;
			// otherwise only non-default words appear: enable NO with validate YES gives DISABLE
			// VALIDATE, both NO gives DISABLE NOVALIDATE, enable YES with validate NO gives
			// NOVALIDATE.
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				if ("YES".equalsIgnoreCase(pk.getEnable())) {
					appendStringWithSpace(buffer, "ENABLE");
				} else {
					appendStringWithSpace(buffer, "DISABLE");
				}

				if ("YES".equalsIgnoreCase(pk.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				} else {
					appendStringWithSpace(buffer, "NOVALIDATE");
				}
			} else {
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

			// Append advanced commented and normal comments
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendLineFinisher(buffer, prettyPrint);


			// Append alter table add primary key
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();

			// RELY is applied by a separate ALTER TABLE MODIFY CONSTRAINT statement after the key
			// exists.
			if (pk.getRely().equals("YES")) {

				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");

				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				// This string stores the front of the add constraint or alter
				// table
				// stmnt which may need to be added to some comments
				advancedComment = buffer.toString();

				appendStringWithSpace(buffer, "RELY");

				// Append alter table add primary key
				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementAlterTable();

			}

			// An exceptions table is attached only for an enabled key, again through a separate
			// statement.
			if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())) {

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");

				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				advancedComment = buffer.toString();

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");

				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));

				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer, buffer, advancedComment);

				getStatus().incrementAlterTable();
			}
		}
	}

	/**
	 * Restores a target-side primary key onto the new table with the given restore columns. Unlike
	 * appendPKDefinition it does not match the index by identity, does not check the name length
	 * and never uses the index expression.
	 */
	private void appendRestorePKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, boolean prettyPrint, StringBuffer restoreCols, CompareObjectSelection indexObj) {

		StringBuffer buffer = new StringBuffer();
		String advancedComment = ""; // for pk definition comments

		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);

			if (pk == null) {
				return;
			}

			// see comment in appendPKDefinition for details about this
			// statement
			Index pkInd = pk.getIndex();
			if (!pkInd.shouldBeMerge() && !isRenamed()) {
				return; // exclude this primary key if it not included
			}

			if (!isNotEmpty(restoreCols.toString())) {
				return; // do not generate PK for table unless it has restore columns
			}

			// An empty column string on the proxy also suppresses the statement.
			if ("".equalsIgnoreCase(pk.getColumns())) {
				return;
			}

			appendNewLine(oldbuffer, prettyPrint, 0);

			if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
				appendComment(oldbuffer, pk);
			} else if (!"".equalsIgnoreCase(pk.getObject().getComment())) {
				appendComment(oldbuffer, pk.getObject());
			}

			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ADD");

			if (!pk.getName().startsWith("SYS_")){
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
			}

			// This string stores the front of the add constraint or alter table
			// stmnt which may need to be added to some comments
			advancedComment = buffer.toString();

			appendStringWithSpace(buffer, "PRIMARY KEY");
			appendStringWithSpace(buffer, '(');

			// The restore column list is used exactly as built by getColumnsForRestore.
			appendStringWithSpace(buffer, restoreCols);
			appendStringWithSpace(buffer, ')');

			if (!"NO".equalsIgnoreCase(pk.getDeferrable())) {
				// Check if deferrable
				appendStringWithSpace(buffer, "DEFERRABLE");

				if ("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
					// Check initially deferred
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "DEFERRED");
				} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}

			if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
				appendUsingIndex(buffer, pk, prettyPrint);
			}

			// Same ENABLE and VALIDATE rules as in appendPKDefinition.
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				if ("YES".equalsIgnoreCase(pk.getEnable())) {
					appendStringWithSpace(buffer, "ENABLE");
				} else {
					appendStringWithSpace(buffer, "DISABLE");
				}

				if ("YES".equalsIgnoreCase(pk.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				} else {
					appendStringWithSpace(buffer, "NOVALIDATE");
				}
			} else {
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

			// Append advanced commented and normal comments
			appendToBuffer(oldbuffer, buffer, advancedComment);

			// Append alter table add primary key
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();

			if (pk.getRely().equals("YES")) {

				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");
				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");

				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				// This string stores the front of the add constraint or alter
				// table
				// stmnt which may need to be added to some comments
				advancedComment = buffer.toString();

				appendStringWithSpace(buffer, "RELY");

				// Append alter table add primary key
				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendNewLine(buffer, prettyPrint, 0);

				appendToBuffer(oldbuffer, buffer, advancedComment);
				getStatus().incrementAlterTable();

			}

			if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())) {

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ALTER");
				appendStringWithSpace(buffer, "TABLE");

				appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));

				advancedComment = buffer.toString();

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MODIFY");
				appendStringWithSpace(buffer, "CONSTRAINT");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));

				appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");

				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));

				appendToBuffer(oldbuffer, buffer, advancedComment);

				appendNewLine(buffer, prettyPrint, 0);
				appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer, buffer, advancedComment);

				getStatus().incrementAlterTable();
			}
		}
	}

	/**
	 * Appends the supplemental log group as one more element of the column list, so it starts with
	 * a comma; an empty group name or a null proxy writes nothing. ALWAYS is added when the
	 * condition value is ALWAYS in any case.
	 */
	private void appendSupplementalLoggings(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (tableProxy != null) {
			if (!"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName())) {
				appendComma(buffer);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUPPLEMENTAL");
				appendStringWithSpace(buffer, "LOG");
				appendStringWithSpace(buffer, "GROUP");
				appendStringWithSpace(buffer,
						storageDesign.getFormatedName(tableProxy
								.getSuplementalLogGroupName()));
				appendStringWithSpace(buffer, '(');

				// Column IDs stored on the proxy are turned into formatted column names.
				appendStringWithSpace(
						buffer,
						storageDesign.getFormatedColumnNamesFromIDs(tableProxy
								.getSuplementalLogColumns()));
				appendStringWithSpace(buffer, ')');

				if (tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS")) {
					appendStringWithSpace(buffer, "ALWAYS");
				}

			}
		}
	}

	/**
	 * Primary keys, unique keys and check constraints are emitted after the CREATE statement by
	 * appendPKAndUK and the check constraint helpers.
	 */
	@Override
	protected boolean appendTableConstraintsDefinition(StringBuffer buffer,
			TableProxyOracle tableProxy, boolean prettyPrint, boolean first) {
		// constraints are not added to the table definition here
		return first;
	}

	/**
	 * Writes USING INDEX for a primary key in one of three modes chosen by the proxy's using-index
	 * value: an existing index by name, a literal CREATE INDEX statement in parentheses, or index
	 * properties.
	 */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");

		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		// if we are told to use the existing index
		if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
			// An existing index is named only when it is not removed and can support the key;
			// otherwise USING INDEX stands without a name.
			Index existInd = exIndex.getIndex();

			if (!existInd.isRemoved()) {
				if (existInd
						.canSupportConstraint(pkProxy.getIndex(), true)) {
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
				}
			}
		}
		// if we have been told to explicitly use the create statement
		else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
			// The stored statement text is inserted as is.
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = pkProxy.getTableProxy();
			// Temporary tables get no partitioning, segment, tablespace or logging clauses, but
			// the sort and statistics options still follow.
			boolean temporaryTable = (tableProxy.getTemporary().equals("YES"));
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendGlobalIndex(buffer, pkProxy, prettyPrint);
				}

				// check index segment first
				if (pkProxy.getIndexSegment() != null) {
					// An index segment carries tablespace and logging from the key proxy; PCTUSED
					// is not written for it.
					appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), false, prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging());
				} else {
					// take tablespace and logging from the primary key proxy
					if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
						appendNewLine(buffer, prettyPrint, 1);
					}

					// Logging is written only while the storage design is open and logging output
					// is on.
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
			}

			// NOSORT for NO; REVERSE, preceded by SORT only under default settings; any other
			// value writes SORT only under default settings.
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

			}
		}
	}

    /**
     * Same three modes as appendUsingIndex, applied to a unique constraint.
     */
    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {
    	appendNewLine(buffer,prettyPrint, 1);
        appendStringWithSpace(buffer, "USING INDEX");
	    IndexProxyOracle exIndex = unique.getExistingIndex();
        if (("BY INDEX NAME").equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
            Index existInd = exIndex.getIndex();
            if (!existInd.isRemoved()) {
                if (existInd.canSupportConstraint(unique.getIndex(), true))
                    appendStringWithSpace(buffer, this.storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
            }
        } else if (("BY CREATE INDEX STATEMENT").equalsIgnoreCase(unique.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, unique.getCreateIndexStatement());
			appendStringWithSpace(buffer, ')');
        } else { //By Constraint Properties
            TableProxyOracle tableProxy = unique.getTableProxy();
            boolean temporaryTable = tableProxy.getTemporary().equals("YES");
            if (!temporaryTable) {
                // LOCAL or global range partitioning of the index is written only for
                // non-temporary tables.
                if (("LOCAL PARTITIONED").equalsIgnoreCase(unique.getUsingIndex()))
                    appendStringWithSpace(buffer, "LOCAL");
                else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED"))
                    appendUniqueGlobalIndex(buffer, unique, prettyPrint);

            if (unique.getIndexSegment() != null) {
            		appendSegment(buffer, (SegmentOraclev9i)unique.getIndexSegment(), false, prettyPrint, unique.getTableSpace(), unique.getLogging());
            	} else {
            		if (unique.getTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()){
            			appendStringWithSpace(buffer, "TABLESPACE");
            			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
            			appendNewLine(buffer,prettyPrint, 1);
            		}
            		if (this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
            			if ("YES".equalsIgnoreCase(unique.getLogging())) {
            				appendStringWithSpace(buffer, "LOGGING");
                        	appendNewLine(buffer,prettyPrint, 1);
                        } else if ("NO".equalsIgnoreCase(unique.getLogging())) {
            				appendStringWithSpace(buffer, "NOLOGGING");
                        	appendNewLine(buffer,prettyPrint, 1);
            			}
            		}
            	}
            }

			if (unique.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(buffer, "NOSORT");
				appendNewLine(buffer,prettyPrint, 1);
			} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    appendStringWithSpace(buffer, "SORT");
                appendStringWithSpace(buffer, "REVERSE");
				appendNewLine(buffer,prettyPrint, 1);
			} else if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendStringWithSpace(buffer, "SORT");
            	appendNewLine(buffer,prettyPrint, 1);
			}

			if (unique.getComputeStatistics().equalsIgnoreCase("YES"))
                appendStringWithSpace(buffer, "COMPUTE STATISTICS");
        }
    }

    /**
     * Writes GLOBAL PARTITION BY RANGE with the list's columns and its partitions; nothing when
     * the unique key has no global partition list.
     */
    private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean prettyPrint) {

        if (unique.getUsingIndexGlobalPL() != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i)unique.getUsingIndexGlobalPL(), prettyPrint);
        }
    }

    /**
     * Writes GLOBAL PARTITION BY RANGE with the list's columns and its partitions; nothing when
     * the primary key has no global partition list.
     */
    private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {

        if (pkProxy.getIndexGlobalPL() != null) {
            appendNewLine(buffer, prettyPrint, 1);
        	appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
    		appendStringWithSpace(buffer, this.storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
    		appendStringWithSpace(buffer, ')');
    		appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i)pkProxy.getIndexGlobalPL(), prettyPrint);
        }
    }

    /**
     * Lists every global index partition in the storage design that belongs to this partition
     * list, ordered by position; the parentheses appear only when at least one partition matches.
     */
    private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev9i globalPartitionList, boolean prettyPrint) {
		IndexGlobalPartitionSetOraclev9i globalPartitionSet = ((StorageDesignOraclev9i)globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
		Object[] gpArray =  globalPartitionSet.toArray();
		Arrays.sort(gpArray, new GlobalPossitionComparator() );
		List setList = new ArrayList();
		for( int i = 0 ; i < gpArray.length ;i++){
			setList.add((IndexGlobalPartitionOraclev9i)gpArray[i]);
		}
		Iterator setIt = setList.iterator();
		boolean first = true;
		while (setIt.hasNext()) {
			IndexGlobalPartitionOraclev9i globalPartition = (IndexGlobalPartitionOraclev9i)setIt.next();
			if (globalPartition.getIndexGlobalPartList() != null) {
				// Membership is decided by comparing the string forms of the two lists, ignoring
				// case, not by identity.
				if (globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(globalPartitionList.toString())) {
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
    				// Names starting with SYS_, in any case, are omitted, leaving the partition
    				// unnamed.
    				if (!globalPartition.getName().toUpperCase().startsWith("SYS_"))
                        appendStringWithSpace(buffer, this.storageDesign.getFormatedName(globalPartition));
                    appendStringWithSpace(buffer, "VALUES LESS THAN");
                    appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, globalPartition.getValueList());
                    appendStringWithSpace(buffer, ')');

                    // A partition segment carries the partition's tablespace and logging; without
                    // one, tablespace and logging are written directly, logging only while the
                    // design is open.
                    if (globalPartition.getSegment() != null) {
                        appendSegment(buffer, (SegmentOraclev9i)globalPartition.getSegment(), false, prettyPrint, globalPartition.getTableSpace(), globalPartition.getLogging());
                    } else {
                        if (globalPartition.getTableSpace() != null && this.storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()){
                            appendStringWithSpace(buffer, "TABLESPACE");
                            appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
                        }
                        if (this.storageDesign.isOpen() && this.storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                            if ("YES".equalsIgnoreCase(globalPartition.getLogging())) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "LOGGING");
                            } else if ("NO".equalsIgnoreCase(globalPartition.getLogging())) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "NOLOGGING");
                            }
                        }
                    }
				}
			}
		}
		if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
    }

	/**
	 * Orders global partitions by ascending position; equal positions compare as 0, and
	 * Arrays.sort on objects is stable, so those keep their set order.
	 */
	static class GlobalPossitionComparator implements Comparator {
		public int compare(Object one, Object two) {
			if( ((IndexGlobalPartitionOraclev9i)one).getPosition() > ((IndexGlobalPartitionOraclev9i)two).getPosition() )  return 1 ;
			else if(((IndexGlobalPartitionOraclev9i)one).getPosition() < ((IndexGlobalPartitionOraclev9i)two).getPosition()) return -1 ;
			return 0 ;
		}
   }

   /**
    * Writes the table's partitioning clause according to the partition list's type; the COMPOSITE
    * types are range partitions with hash or list subpartitions, and an unrecognised type leaves
    * only the leading line break.
    */
   private void appendPartitionList(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        PartitionListOraclev9i partitionList = (PartitionListOraclev9i) tableProxy.getPartitionList();
        if (partitionList != null) {
        	String partitionType = partitionList.getPartitionType();
            appendNewLine(buffer, prettyPrint, 1);
            if (("RANGE").equalsIgnoreCase(partitionType)) {
            	appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
	            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
                appendPartitions(buffer, partitionList, false, prettyPrint);
            } else if (("COMPOSITE BY HASH").equalsIgnoreCase(partitionType)) {
            	appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
    	        appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
	            appendStringWithSpace(buffer, "SUBPARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
	            appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            	appendStringWithSpace(buffer, ')');
                // Without a subpartition template, a quantity of at most 1 with no tablespaces
                // becomes SUBPARTITIONS 1 only as a default setting; otherwise the quantity and an
                // optional STORE IN list are written.
                if ("NO".equals(partitionList.getUseSubpartStorageTemplate())) {
                    if (partitionList.getSubPartitionsQuantity() <= 1 && "".equals(partitionList.getSubPartitionsTableSpaces())) {
                        if (this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer,prettyPrint, 1);
                            appendStringWithSpace(buffer, "SUBPARTITIONS");
                            appendStringWithSpace(buffer, "1");
                        }
                    } else {
            			appendNewLine(buffer,prettyPrint, 1);
		                appendStringWithSpace(buffer, "SUBPARTITIONS");
            	        appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());
						if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
                			appendNewLine(buffer,prettyPrint, 1);
                    		appendStringWithSpace(buffer, "STORE IN");
                    		appendStringWithSpace(buffer, '(');
                    		appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
                    		appendStringWithSpace(buffer, ')');
						}
                	}
                } else {
                	// With the template option, subpartitions are described by the hash templates
                	// instead.
                	appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
                }
	        	// The composite flag makes appendPartitions add subpartition clauses to each
	        	// partition.
	        	appendPartitions(buffer, partitionList, true, prettyPrint);
            } else if (("COMPOSITE BY LIST").equalsIgnoreCase(partitionType)) {
        		appendStringWithSpace(buffer, "PARTITION");
        		appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "RANGE");
            	appendStringWithSpace(buffer, '(');
    	        appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
	            appendStringWithSpace(buffer, "SUBPARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "LIST");
	            appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
            	appendStringWithSpace(buffer, ')');
	        	// List subpartitions are described only through templates here, and only when the
	        	// table has any.
	        	appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
	        	appendPartitions(buffer, partitionList, true, prettyPrint);
            } else if (("HASH BY QUANTITY").equalsIgnoreCase(partitionType)) {
	            appendStringWithSpace(buffer, "PARTITION");
            	appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
            	appendStringWithSpace(buffer, ')');
                appendNewLine(buffer,prettyPrint, 1);
                appendStringWithSpace(buffer, "PARTITIONS");
            	// Hash partitioning by count writes the quantity and an optional STORE IN list of
            	// tablespaces.
            	appendStringWithSpace(buffer, partitionList.getHashPQuantity());
            	if (!"".equals(partitionList.getHashPTableSpaces())) {
            		appendNewLine(buffer,prettyPrint, 1);
                    appendStringWithSpace(buffer, "STORE IN");
                    appendStringWithSpace(buffer, '(');
	                appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
        	        appendStringWithSpace(buffer, ')');
                }
            	// Overflow tablespaces for hash partitions of an index-organized table get their
            	// own STORE IN list.
            	if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
            		appendNewLine(buffer,prettyPrint, 1);
                    appendStringWithSpace(buffer, "OVERFLOW");
	                appendStringWithSpace(buffer, "STORE IN");
        	        appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));
                    appendStringWithSpace(buffer, ')');
                }
            } else if (("HASH BY LIST OF PARTITIONS").equalsIgnoreCase(partitionType)) {
	            appendStringWithSpace(buffer, "PARTITION");
    	        appendStringWithSpace(buffer, "BY");
        	    appendStringWithSpace(buffer, "HASH");
            	appendStringWithSpace(buffer, '(');
            	appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
            	appendStringWithSpace(buffer, ')');
	          	// Hash partitioning by list writes each named partition with its tablespace and
	          	// LOB items.
	          	appendHashPartitions(buffer, tableProxy, prettyPrint);
            } else if (("LIST").equalsIgnoreCase(partitionType)) {
    	        appendStringWithSpace(buffer, "PARTITION");
        	    appendStringWithSpace(buffer, "BY");
            	appendStringWithSpace(buffer, "LIST");
	            appendStringWithSpace(buffer, '(');
    	        appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
	            appendStringWithSpace(buffer, ')');
				appendListPartitions(buffer, tableProxy, prettyPrint);
            }
        }
    }

    /**
     * Writes the SUBPARTITION TEMPLATE for list subpartitions; nothing when there are no
     * templates. An empty value list becomes DEFAULT.
     */
    private void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {

        StorageObjectCollection templates= tableProxy.getListStorageTemplates();
		if (templates.size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');
            for( int i = 0 ; i < templates.size() ; i++){
            	ListStorageTemplatePartitionOraclev9i temp = (ListStorageTemplatePartitionOraclev9i)(templates.getElement(i));
                // A comma precedes every template after the first.
                if( i > 0 ) appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "SUBPARTITION");
					if( !temp.getName().toUpperCase().startsWith("SYS_"))
						appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
                appendStringWithSpace(buffer, "VALUES");
                appendStringWithSpace(buffer, '(');
                if (!"".equalsIgnoreCase(temp.getValueList()))
                    appendStringWithSpace(buffer, temp.getValueList());
                else
                    appendStringWithSpace(buffer, "DEFAULT");
                appendStringWithSpace(buffer, ')');
            	appendPartStorage(buffer, temp, prettyPrint);
        	}
        	appendNewLine(buffer, prettyPrint, 1);
        	appendStringWithSpace(buffer, ')');
    	}
    }

    /**
     * Writes the hash SUBPARTITION TEMPLATE from the same template collection, each element cast
     * to a hash partition; the size check guarantees the parentheses are opened and closed.
     */
    private void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        if (tableProxy.getListStorageTemplates().size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");

			Iterator setIt = tableProxy.getListStorageTemplates().iterator();
			boolean first = true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i partition = (HashPartitionOraclev9i)setIt.next();
				if (first) {
       	    		appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
				} else {
					appendStringWithSpace(buffer, ',');
				}
   	    		appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				// system-generated names are left out
					if( !partition.getName().toUpperCase().startsWith("SYS_"))
						appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
            	appendPartStorage(buffer, partition, prettyPrint);
			}

			if (!first) {
       	    	appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}

    /**
     * Orders range partitions by ascending position for appendPartitions.
     */
    static class PossitionComparator implements Comparator {
        public int compare(Object one, Object two) {
            if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
                return 1;
            }
            else if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Writes tablespace, overflow tablespace and LOB storage for a hash partition or a list
     * template; any other object type contributes nothing. Only hash partitions carry an overflow
     * tablespace.
     */
    private void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
        TableSpaceOracle ts = null;
        TableSpaceOracle ts1 = null;
        StorageObjectCollection lobList = null;
        AbstractStorageObjectOracle subPartOf = null;

        if (template instanceof HashPartitionOraclev9i) {
            ts = ((HashPartitionOraclev9i)template).getTableSpace();
            ts1 = ((HashPartitionOraclev9i)template).getIotOverflowTablespace();
            lobList = ((HashPartitionOraclev9i)template).getLobs();
            subPartOf = ((HashPartitionOraclev9i)template).getSubPartitionOf();
        } else if (template instanceof ListStorageTemplatePartitionOraclev9i) {
            ts = ((ListStorageTemplatePartitionOraclev9i) template).getTablespace();
            lobList = ((ListStorageTemplatePartitionOraclev9i) template).getLobs();
            subPartOf = ((ListStorageTemplatePartitionOraclev9i) template).getSubPartitionOf();
        }

        // Both tablespace clauses depend on the tablespace setting.
        if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
            if (ts != null) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(ts));
            }
            if (ts1 != null) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "OVERFLOW");
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(ts1));
            }
        }

        if (lobList != null) {
            Iterator iter1 = lobList.iterator();
            while (iter1.hasNext()) {
                Object lobI;
                if ((lobI = iter1.next()) instanceof LobStorageOraclev9i)
                {
                    LobStorageOraclev9i lob = (LobStorageOraclev9i)lobI;

                    // A LOB storage is written only when it has a tablespace or a non-blank
                    // segment name.
                    if (lob.getTableSpace() != null || !"".equals(lob.getLobSegmentName().trim())) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendLobPartitioningStorage(buffer, lob, lob.getColumn(), lob.getLobSegmentName(), lob.getTableSpace(), prettyPrint);
                    }
                }
                else if (lobI instanceof HashPartitionLobItemOraclev9i)
                {
                    HashPartitionLobItemOraclev9i lob = (HashPartitionLobItemOraclev9i) lobI;

                    if (lob.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        // generated segment names of sub-partition lobs are left out
                        String lobSeg = lob.getName();
                        // For a subpartition's LOB item, names starting with SYS_LOB or with the
                        // item's ID prefix are dropped, so STORE AS is followed only by the
                        // tablespace clause.
                        if (subPartOf != null && (lobSeg.startsWith("SYS_LOB") || lobSeg.startsWith(lob.getIDPrefix()))) {
                            lobSeg = "";
                        }
                        appendLobPartitioningStorage(buffer, lob, lob.getLobColumn(), lobSeg, lob.getTableSpace(), prettyPrint);
                    }
                }
                
            }
        }
    }

    /**
     * Writes each list partition with VALUES, segment or tablespace and logging, compression, and
     * LOB storage; the value list is read from getColumns, and an empty one becomes DEFAULT.
     */
    private void appendListPartitions(StringBuffer buffer, TableProxyOraclev9i table, boolean prettyPrint) {
        Iterator partIter = table.getPartitions().iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            ListPartitionOraclev9i part = (ListPartitionOraclev9i)partIter.next();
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
            if (!part.getName().toUpperCase().startsWith("SYS_")) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
            }
            appendStringWithSpace(buffer, "VALUES");
            appendStringWithSpace(buffer, '(');
            if (!"".equalsIgnoreCase(part.getColumns())) {
                appendStringWithSpace(buffer, part.getColumns());
            } else {
                appendStringWithSpace(buffer, "DEFAULT");
            }
            appendStringWithSpace(buffer, ')');
            if (part.getSegment() != null) {
                appendSegment(buffer, (SegmentOraclev9i)part.getSegment(), true, prettyPrint, part.getTablespace(),  part.getLogging());
            }
            // NO and YES write NOCOMPRESS and COMPRESS; any other value, such as DEFAULT, writes
            // NOCOMPRESS only as a default setting.
            if (part.getDataSegmentCompression().equalsIgnoreCase("NO")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            } else if (part.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "COMPRESS");
            } else {
                //"DEFAULT" option  This is default value
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
                }
            }
            // Without a segment, tablespace and logging are written directly; with one they came
            // from appendSegment above.
            if (part.getSegment() == null) {
                if (part.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())                {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTablespace()));
                }
                // Include Logging in DDL option should be applied also to the partition clause
                if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                    if (part.getLogging().equalsIgnoreCase("YES")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "LOGGING");
                    } else if (part.getLogging().equalsIgnoreCase("NO")) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "NOLOGGING");
                    }
                }
            }
            // don't process lobs for spatial layers
            Table tt = (Table)this.tableObj.getObject();
            // LOB storage is skipped for spatial tables.
            if (!tt.isSpatialTable()) {
              Iterator partLobsIter = part.getLobStorages().iterator();
              while(partLobsIter.hasNext()) {
                  LobStorageOracle lob_ = (LobStorageOracle)partLobsIter.next();
                  appendLobStorage(buffer, (LobStorageOraclev9i)lob_, prettyPrint);
              }
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Writes range partitions of the given list in position order, taken from the design-wide
     * partition set and kept only when their list is this list by identity.
     */
    private void appendPartitions(StringBuffer buffer, PartitionListOraclev9i partList, boolean composite, boolean prettyPrint) {
        PartitionSetOracle partSet = ((StorageDesignOraclev9i)partList.getStorageDesign()).getPartitionSet();
        Object[] o2 = partSet.toArray();
        Arrays.sort(o2, new PossitionComparator());
        List list = new ArrayList();
        for(int z=0; z<o2.length; z++){
           list.add(o2[z]);
        }
        
        Iterator partIter = list.iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            PartitionOracle part = (PartitionOracle)partIter.next();
            if ((part.getPartitionList() != null) && (part.getPartitionList() == partList)) {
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
                if (!part.getName().toUpperCase().startsWith("SYS_")) {
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
                }
                appendStringWithSpace(buffer, "VALUES LESS THAN");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, part.getValueList());
                appendStringWithSpace(buffer, ')');
                // A segment wins over an IOT overflow segment, which is written after OVERFLOW;
                // without either, tablespace and logging are written directly.
                if (part.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i)part.getSegment(), true, prettyPrint, part.getTableSpace(), part.getLogging());
                } else if (part.getIOTOverflowSegment() != null) {
                    appendStringWithSpace(buffer, "OVERFLOW");
                    appendSegment(buffer, (SegmentOraclev9i)part.getIOTOverflowSegment(), true, prettyPrint, part.getTableSpace(), part.getLogging());
                } else {
                    if (part.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() )
                    {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTableSpace()));
                    }
                    
                    //Applied the Logging options on Paritions
                    if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
                    {
                    	if(part.getLogging().equalsIgnoreCase("NO"))
                    	{
	                    	appendNewLine(buffer, prettyPrint, 2);
	                    	appendStringWithSpace(buffer, "NOLOGGING");
                    	}
                    	else if(part.getLogging().equalsIgnoreCase("YES"))
	                    {
                    		appendNewLine(buffer, prettyPrint, 2);
	                    	appendStringWithSpace(buffer, "LOGGING");
	                    }
                    }
                   
                    
                    
                }
                // don't process lobs for spatial layers
                Table tt = (Table)this.tableObj.getObject();
                if (!tt.isSpatialTable()) {
                    Iterator partLobsIter = part.getLobs().iterator();
                    while(partLobsIter.hasNext()) {
                        LobStorageOracle lob = (LobStorageOracle)partLobsIter.next();
                        appendLobStorage(buffer, (LobStorageOraclev9i)lob, prettyPrint);
                    }
                }
                // For composite lists each partition gets explicit hash subpartitions when any
                // exist, otherwise a subpartition count with STORE IN, otherwise explicit list
                // subpartitions.
                if (composite) {
                    if (!appendHashSubPartitions(buffer, (PartitionOraclev9i)part, partList, prettyPrint))
                    {
                        if (part.getSubPartitionsQuantity() > 0) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "SUBPARTITIONS");
                            appendStringWithSpace(buffer, part.getSubPartitionsQuantity());
                            if(!"".equalsIgnoreCase(part.getSubPartitionsTableSpaces())) {
                                appendNewLine(buffer, prettyPrint, 1);
                                appendStringWithSpace(buffer, "STORE IN");
                                appendStringWithSpace(buffer, '(');
                                appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(part.getSubPartitionsTableSpaces()));
                                appendStringWithSpace(buffer, ')');
                            }
                        } else if (part.getListPartitions().size() > 0) {
                            boolean firstListPart = true;
                            Iterator iter = part.getListPartitions().iterator();
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer,'(');
                            while (iter.hasNext()) {
                                ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i)iter.next();
                                if (!firstListPart) {
                                    appendStringWithSpace(buffer,',');
                                } else {
                                    firstListPart = false;
                                }
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "SUBPARTITION");
                                if (!listPartition.getName().toUpperCase().startsWith("SYS_")) {
                                    appendStringWithSpace(buffer, storageDesign.getFormatedName(listPartition));
                                }
                                appendStringWithSpace(buffer, "VALUES");
                                appendStringWithSpace(buffer, '(');
                                appendStringWithSpace(buffer, listPartition.getValueList());
                                appendStringWithSpace(buffer, ')');
                                appendPartStorage(buffer, listPartition, prettyPrint);
                            }
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer,')');
                        }
                    }
                }
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Only when the template option is NO, writes the hash subpartitions whose parent is this
     * partition by identity; returns true when at least one was written, which tells
     * appendPartitions to skip the count form.
     */
    private boolean appendHashSubPartitions(StringBuffer buffer, PartitionOraclev9i part, PartitionListOraclev9i partList, boolean prettyPrint) {
        boolean result = false;
        if (partList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
            HashPartitionSetOracle partSet = ((StorageDesignOracle)part.getStorageDesign()).getHashPartitionSet();
            Iterator partIter = partSet.iterator();
            boolean fFirst = true;
            while(partIter.hasNext()) {
                HashPartitionOraclev9i partHash = (HashPartitionOraclev9i)partIter.next();
                if ((partHash.getSubPartitionOf() == part)) {
                    if (fFirst) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, '(');
                        fFirst = false;
                        result = true;
                    } else {
                        appendStringWithSpace(buffer, ',');
                        appendNewLine(buffer, prettyPrint, 1);
                    }
                    appendStringWithSpace(buffer, "SUBPARTITION");
                    if (!partHash.getName().toUpperCase().startsWith("SYS_")) {
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(partHash));
                    }
                    appendPartStorage(buffer, partHash, prettyPrint);
                }
            }
            if (!fFirst) {
                appendStringWithSpace(buffer, ')');
            }
        }
        return result;
    }

    /**
     * Writes each named hash partition with its tablespace and LOB items; returns true when the
     * table has at least one partition.
     */
    private boolean appendHashPartitions(StringBuffer buffer, TableProxyOraclev9i table, boolean prettyPrint) {
        boolean result = false;
        Iterator partIter = table.getPartitions().iterator();
        boolean first = true;
        while (partIter.hasNext()) {
            HashPartitionOraclev9i part = (HashPartitionOraclev9i)partIter.next();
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
            if (!part.getName().toUpperCase().startsWith("SYS_")) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part));
            }

            if (part.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() ) {
                appendStringWithSpace(buffer, "TABLESPACE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(part.getTableSpace()));
            }

            appendHashPLobItems(buffer, part, prettyPrint);
        }
         if (!first) {
             appendNewLine(buffer, prettyPrint, 1);
             appendStringWithSpace(buffer, ')');
         }
         return result;
    }

    /**
     * Scans all hash partition LOB items in the design and writes those whose partition has the
     * same string form as this one, ignoring case, without a segment name.
     */
    private void appendHashPLobItems (StringBuffer buffer, HashPartitionOraclev9i part, boolean prettyPrint) {
        HashPartitionLobItemSetOraclev9i lobItemSet = ((StorageDesignOraclev9i)part.getStorageDesign()).getHashPartitionLobItemSet();
        Iterator lobItemIter = lobItemSet.iterator();
        while(lobItemIter.hasNext()) {
            HashPartitionLobItemOraclev9i lobItem = (HashPartitionLobItemOraclev9i)lobItemIter.next();
            if (lobItem.getHashPartition() != null && lobItem.getHashPartition().toString().equalsIgnoreCase(part.toString())) {
                appendNewLine(buffer, prettyPrint, 2);
                appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), "", lobItem.getTableSpace(), prettyPrint);
            }
        }
    }

    /**
     * Writes LOB (column) STORE AS segment (TABLESPACE name) for partition-level LOBs. The column
     * may be a column proxy or any object whose string form is the column name; an empty name
     * writes an error comment and counts an error.
     */
    private void appendLobPartitioningStorage(StringBuffer buffer, StorageObject lob, Object lobColumnObj, String lobSegName, TableSpaceOracle tableSpace, boolean prettyPrint) {
        appendStringWithSpace(buffer, "LOB");
        appendStringWithSpace(buffer, '(');

        if (lobColumnObj instanceof ColumnProxy) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName((ColumnProxy) lobColumnObj));
        } else {
            String lobColumnString = "";

            if (lobColumnObj != null) {
                lobColumnString = lobColumnObj.toString();
            }

            if (lobColumnString.length() > 0) {
                appendStringWithSpace(
                        buffer,
                        storageDesign.getFormatedName(lobColumnString));
            } else {
                appendNewLine(buffer, prettyPrint, 0);
                buffer.append("--  ERROR: Lob ");
                buffer.append(lob.getName());
                buffer.append(" has no Column specified");
                getStatus().incrementErrors();
            }
        }
        
        appendStringWithSpace(buffer, ')');
        appendStringWithSpace(buffer, "STORE AS");
        //If you have selected a lob segment name then add the lob segment name to the statement.
        if (!lobSegName.equalsIgnoreCase("")) {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegName));
        } else {
            //If you have not selected a lob table space and you have not selected a lob segment name then use the formatted lob name instead of the lob segment name
            if (tableSpace == null) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(lob));
            }
        }
        //If you have selected a lob table space then also add the lob table space name to the statement
        if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, "TABLESPACE");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
            appendStringWithSpace(buffer, ')');
        }
    }

	/**
	 * Writes a full LOB storage clause: tablespace, optional STORAGE block, CHUNK, RETENTION or
	 * PCTVERSION, FREEPOOLS, in-row storage, cache and logging, all inside parentheses after STORE
	 * AS.
	 */
	private void appendLobStorage(StringBuffer buffer, LobStorageOraclev9i lobStorage, boolean prettyPrint) {
		if (lobStorage != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getColumn()));
			appendStringWithSpace(buffer, ')');
			appendStringWithSpace(buffer, "STORE AS");
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);
			if (lobStorage.getTableSpace() != null
					&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// Storage setting exclusion
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// Records whether any STORAGE parameter was written, which decides below whether
				// the block is kept.
				boolean props = false;
				if (lobStorage.getSCInitialExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (lobStorage.getSCNextExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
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
					// FREELISTS is written without a line break after it; the later clauses each
					// start their own line.
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, lobStorage.getSCFreeLists());
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					// FREELIST GROUPS is written only for more than one group.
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

				if (props) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, ')');
					appendNewLine(buffer, prettyPrint, 2);
				} else {
					// With no parameter written, everything from the last occurrence of the text
					// STORAGE ( to the end is cut; StringBuffer.replace edits the same object, so
					// the caller's buffer loses the empty opener, as when every storage setting is
					// off.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}

			}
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
			if (lobStorage.getFreepools() > 0) {
				// FREEPOOLS is left out when more than one freelist group is set.
				if (lobStorage.getSCFreelistGroups() <= 1) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "FREEPOOLS");
					appendStringWithSpace(buffer, lobStorage.getFreepools());
				}
			}

			// In-row storage is rendered with the tableProxy field, which holds the current
			// table's proxy during doAppend.
			appendStorageInRow(buffer, tableProxy, lobStorage.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, lobStorage.getCache());
			if (!"CACHE".equalsIgnoreCase(lobStorage.getCache())) {
				// print logging if not put in cache
				if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					if ("YES".equalsIgnoreCase(lobStorage.getLogging())) {
						appendStringWithSpace(buffer, "LOGGING");
					} else if ("NO".equalsIgnoreCase(lobStorage.getLogging())) {
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes segment attributes in the order PCTFREE, PCTUSED, INITRANS, MAXTRANS, tablespace,
	 * logging, STORAGE block. pctUsed is false for index segments, OID index segments and segments
	 * of index-organized tables.
	 */
	private void appendSegment(StringBuffer buffer, SegmentOraclev9i segment, boolean pctUsed, boolean prettyPrint,
			TableSpaceOracle tableSpace, String logging) {
		if (segment != null) {
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				if (storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTFREE");

					appendStringWithSpace(buffer, segment.getPCTFree());
				}
				if (pctUsed && storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTUSED");

					appendStringWithSpace(buffer, segment.getPCTUsed());
				}
				if (storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
					// INITRANS above 1 is written as set, otherwise the literal 1 only as a
					// default setting; MAXTRANS likewise falls back to the literal 255.
					if (segment.getInitrans() > 1) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, segment.getInitrans());
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, "1");
					}
					if (segment.getMaxTrans() > 1) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, segment.getMaxTrans());
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, "255");
					}
				}
			}
			if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				// The tableSpace argument overrides the segment's own tablespace.
				if (tableSpace != null) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
				} else if (segment.getTableSpace() != null) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
				}
			}
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				// An empty logging string writes nothing; NO, in any case, writes NOLOGGING, and
				// any other value writes LOGGING.
				if (!"".equals(logging)) {
					appendNewLine(buffer, prettyPrint, 2);
					if (logging.equalsIgnoreCase("NO")) {
						appendStringWithSpace(buffer, "NOLOGGING");
					} else {
						appendStringWithSpace(buffer, "LOGGING");
					}
				}
			}
			// Storage setting exclusion
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 2);
				boolean props = false;
				if (segment.getSCInitialExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, segment.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (segment.getSCNextExtent() > 0
						&& storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
					appendStringWithSpace(buffer, "NEXT");
					appendStringWithSpace(buffer, segment.getSCNextExtent());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
					appendStringWithSpace(buffer, "PCTINCREASE");
					appendStringWithSpace(buffer, segment.getSCPctIncrease());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
					appendStringWithSpace(buffer, "MINEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMinExtents());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
					appendStringWithSpace(buffer, "MAXEXTENTS");
					appendStringWithSpace(buffer, segment.getSCMaxExtents());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
					appendStringWithSpace(buffer, "FREELISTS");
					appendStringWithSpace(buffer, segment.getSCFreeLists());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, segment.getSCFreelistGroups());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, segment.getSCBufferPool());
					appendNewLine(buffer, prettyPrint, 1);
					props = true;
				}
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					// Same trimming as in appendLobStorage when no STORAGE parameter was written.
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}
			}
		}
	}

	/**
	 * A tablespace named [NONE], in any case, is treated as no tablespace.
	 */
	private void appendTableSpace(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			TableSpaceOracle tableSpace = tableProxy.getTableSpace();
			if (tableSpace != null && !"[NONE]".equalsIgnoreCase(tableSpace.getName())) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			}
		}
	}

	/**
	 * Writes the heap or index organization of a table outside a cluster, its tablespace or
	 * segment, index-organized options, compression and row movement.
	 */
	private void appendOrganization(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
		if (indexOrg) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ORGANIZATION");
			appendStringWithSpace(buffer, "INDEX");
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			// ORGANIZATION HEAP is a default-setting clause and is not written for tables where
			// isBST is true.
			if (!((Table) tableProxy.getObject()).isBST()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "ORGANIZATION");
				appendStringWithSpace(buffer, "HEAP");
			}
		}
		// Without a segment, tablespace and logging are written directly; a segment gets PCTUSED
		// only for heap tables.
		if (tableProxy.getSegment() == null) {
			appendTableSpace(buffer, tableProxy, prettyPrint);
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
				if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
					appendStringWithSpace(buffer, "NOLOGGING");
				}
			}
		} else {
			appendSegment(buffer, (SegmentOraclev9i) tableProxy.getSegment(), (!indexOrg), prettyPrint,
					tableProxy.getTableSpace(), tableProxy.getLogging());
		}
		if (indexOrg) {
			if (tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "MAPPING TABLE");
			}
			// PCTTHRESHOLD falls back to the literal 50, and COMPRESS to NOCOMPRESS, only under
			// default settings.
			if (tableProxy.getIotPctThreshold() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, tableProxy.getIotPctThreshold());
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, "50");
			}
			if (tableProxy.getIotCompress() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "COMPRESS");
				appendStringWithSpace(buffer, tableProxy.getIotCompress());
			} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "NOCOMPRESS");
			}
			TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
			String overflowLogging = tableProxy.getIotOverflowLogging();
			SegmentOraclev9i overflowSegment = (SegmentOraclev9i) tableProxy.getIotOverflowSegment();
			ColumnProxy includingColumn = tableProxy.getIotIncluding();
			// OVERFLOW appears when any overflow setting or an INCLUDING column is set; a missing
			// overflow tablespace or logging falls back to the table's own, so an INCLUDING column
			// alone gives OVERFLOW with the table's tablespace.
			if (overflowTableSpace != null || !overflowLogging.equals("") || overflowSegment != null
					|| includingColumn != null) {
				appendNewLine(buffer, prettyPrint, 1);
				if (includingColumn != null) {
					appendStringWithSpace(buffer, "INCLUDING");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(includingColumn));
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "OVERFLOW");
				if (overflowTableSpace == null) {
					overflowTableSpace = tableProxy.getTableSpace();
				}
				if (overflowLogging.equals("")) {
					overflowLogging = tableProxy.getLogging();
				}
				if (overflowSegment != null) {
					appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
				} else {
					if (overflowTableSpace != null) {
						if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
						}
					}
					if (storageDesign.isOpen()) {
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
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
			}
		} else if (tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
			// Heap tables are compressed only for the value YES.
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "COMPRESS");
		} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "NOCOMPRESS");
		}
		// Row movement is stated only for partitioned tables; any value other than ENABLE writes
		// DISABLE.
		if ("YES".equalsIgnoreCase(tableProxy.getPartitioned())) {
			appendNewLine(buffer, prettyPrint, 1);
			if ("ENABLE".equalsIgnoreCase(tableProxy.getParttitionedRowMovement())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			appendStringWithSpace(buffer, "ROW MOVEMENT");
		}
	}

	/**
	 * A clustered table gets only the CLUSTER clause with its optional column list; organization
	 * and LOB storage are written only for tables outside a cluster, and LOB storage is skipped
	 * for spatial tables.
	 */
	private void appendCluster(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		ClusterOraclev9i cluster = (ClusterOraclev9i) tableProxy.getCluster();
		if (cluster != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "CLUSTER");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(cluster));
			if (!("".equalsIgnoreCase(tableProxy.getClusterColumns()))) {
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer,
						storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
				appendStringWithSpace(buffer, ')');
			}
		} else {
			appendOrganization(buffer, tableProxy, prettyPrint);
			Table table = (Table) tableObj.getObject();
			if (!table.isSpatialTable()) {
				for (int i = 0; i < tableProxy.getLobStorages().size(); i++) {
					appendLobStorage(buffer, (LobStorageOraclev9i) tableProxy.getLobStorages().getElement(i),
							prettyPrint);
				}
			}
		}
	}

    /**
     * Writes ALTER TABLE ADD UNIQUE for one unique constraint, followed by RELY and
     * exceptions-table statements, with the same rules as appendPKDefinition; here the advanced
     * comment includes the word UNIQUE.
     */
    private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, UniqueOraclev9i unique, boolean prettyPrint, StringBuffer columnList) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        appendNewLine(oldbuffer, prettyPrint, 0);
        if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment())) {
            appendComment(oldbuffer, unique);
        } else if (!"".equalsIgnoreCase(unique.getObject().getComment())) {
            appendComment(oldbuffer, unique.getObject());
        }
        String uniqueName = unique.getName();
        // An overlong name is reported and counted, but the statement is still written.
        if (uniqueName.length() > tableProxy.getMaxNameLength()) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
            appendNewLine(oldbuffer, prettyPrint, 0);
            getStatus().incrementErrors();
        }
        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "ADD");
        if (!uniqueName.startsWith("SYS_")) {
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
        }
        appendStringWithSpace(buffer, "UNIQUE");
        advancedComment = buffer.toString();
        appendStringWithSpace(buffer, '(');
        // The column list is inserted as built by getColumnsForRestore, without extra spacing.
        appendString(buffer, columnList);
        appendStringWithSpace(buffer, ')');
        if (!"NO".equalsIgnoreCase(unique.getDeferrable())) {
            appendStringWithSpace(buffer, "DEFERRABLE");
            if ("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
                appendStringWithSpace(buffer, "INITIALLY");
                appendStringWithSpace(buffer, "DEFERRED");
            } else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendStringWithSpace(buffer, "INITIALLY");
                appendStringWithSpace(buffer, "IMMEDIATE");
            }
        } else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            appendStringWithSpace(buffer, "NOT");
            appendStringWithSpace(buffer, "DEFERRABLE");
        }
        if (!"NO".equalsIgnoreCase(unique.getUsingIndex())) {
            appendUniqueUsingIndex(buffer, unique, prettyPrint);
        }
        if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            // include the default enable and validate options as well
            if ("YES".equalsIgnoreCase(unique.getEnable())) {
                appendStringWithSpace(buffer, "ENABLE");
            }
            else
            {
                appendStringWithSpace(buffer, "DISABLE");
            }
            if ("YES".equalsIgnoreCase(unique.getValidate())) {
                appendStringWithSpace(buffer, "VALIDATE");
            }
            else
            {
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }
        else
        {
            if (!"YES".equalsIgnoreCase(unique.getEnable())) {
                appendStringWithSpace(buffer, "DISABLE");
                if ("YES".equalsIgnoreCase(unique.getValidate())) {
                    appendStringWithSpace(buffer, "VALIDATE");
                }
            }
            if (!"YES".equalsIgnoreCase(unique.getValidate())) {
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }

        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        getStatus().incrementAlterTable();
        if (unique.getRely().equals("YES")) {
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MODIFY");
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
            advancedComment = buffer.toString();
            appendStringWithSpace(buffer, "RELY");
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendNewLine(buffer, prettyPrint, 0);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            getStatus().incrementAlterTable();
        }
        if (unique.getExceptionsTable() != null && "YES".equalsIgnoreCase(unique.getEnable())) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ALTER");
            appendStringWithSpace(buffer, "TABLE");
            appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
            advancedComment = buffer.toString();
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MODIFY");
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
            appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExceptionsTable()));
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            getStatus().incrementAlterTable();
        }
    }

    /**
     * Writes GRANT statements for the table from every permission in the design's permission set:
     * table-level privileges, table-level privileges with grant option, and column-level
     * privileges with and without grant option.
     */
    private void appendPermissions(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComments = "";
        PermissionsSetOracle permissionsSet = ((StorageDesignOracle) tableProxy.getStorageDesign()).getPermissionsSet();
        Iterator it = permissionsSet.iterator();
        while(it.hasNext()) {
            PermissionsOraclev9i permissions = (PermissionsOraclev9i)it.next();
            // Table-level entries belong to this table when their table equals the proxy.
            if (permissions.getTable() != null && permissions.getTable().equals(tableProxy)) {
                if (!permissions.getPrivileges().equalsIgnoreCase("")) {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendComment(oldbuffer, permissions);
                    appendStringWithSpace(buffer, "GRANT");
                    appendPrivileges(buffer, permissions);
                    appendObject(buffer, permissions, prettyPrint);
                    appendTo(buffer,permissions,storageDesign );
                    appendHierrarchyOption(buffer, permissions, prettyPrint);
                    // The advanced comment summarises the grant as its target and grantee.
                    advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " + getPermissionsTO(permissions);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                    appendNewLine(buffer, prettyPrint, 0);
                    buffer.append(';');
                    appendNewLine(buffer, prettyPrint, 0);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                }
                // Privileges with grant option get a statement of their own.
                if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")) {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendComment(oldbuffer, permissions);
                    appendStringWithSpace(buffer, "GRANT");
                    appendPrivilegesWithGrantOption(buffer, permissions);
                    appendObject(buffer, permissions, prettyPrint);
                    appendTo(buffer,permissions,storageDesign );
                    appendGrantOption(buffer, permissions);
                    appendHierrarchyOption(buffer, permissions, prettyPrint);
                    advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " + getPermissionsTO(permissions);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                    appendNewLine(buffer, prettyPrint, 0);
                    buffer.append(';');
                    appendNewLine(buffer, prettyPrint, 0);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                }
            }

            if (permissions.getColumnsTable() != null && permissions.getColumnsTable().equals(tableProxy)) {
                // Pass 0 reads the plain column entries and pass 1 the entries with grant option.
                for (int i = 0; i < 2; i++) {
                    List<String> colEntries = (i == 0) ? permissions.getColumnEntries() : permissions.getColumnWithGrantOptionEntries();
                    Iterator<String> colEntIt = colEntries.iterator();
                    while (colEntIt.hasNext()) {
                        String colEntry = colEntIt.next();
                        // Each entry is column, privilege, split at the first comma and trimmed;
                        // SALARY, SELECT becomes GRANT SELECT on that column of the table; entries
                        // with no comma or an empty side are ignored.
                        int commaIndex = colEntry.indexOf(',');
                        if (commaIndex > -1) {
                            String colName = colEntry.substring(0, commaIndex).trim();
                            String colPriv = colEntry.substring(commaIndex + 1).trim();
                            if ((colName.length() > 0) && (colPriv.length() > 0)) {
                                List columns = tableObj.getChildObjects(0);
                                Iterator colIt = columns.iterator();
                                while (colIt.hasNext()) {
                                    CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
                                    ModelIDObject column = columnSel.getObject();
                                    // The column is matched by exact, case-sensitive name among
                                    // the table's column nodes, and the search stops at the first
                                    // match whether or not a grant is written.
                                    if ((column != null) && column.getName().equals(colName)) {
                                        if (!columnSel.canBeCreate() || columnSel.isSelected()) { // skip new columns that are not selected
                                            appendNewLine(oldbuffer, prettyPrint, 0);
                                            appendNewLine(oldbuffer, prettyPrint, 0);
                                            appendStringWithSpace(buffer, "GRANT");
                                            appendStringWithSpace(buffer, colPriv);
                                            appendStringWithSpace(buffer, '(');
                                            appendStringWithSpace(buffer, getFormattedSelectedName(columnSel, storageDesign));
                                            appendStringWithSpace(buffer, ')');
                                            appendObject(buffer, permissions, prettyPrint);
                                            appendTo(buffer, permissions, storageDesign);
                                            if (i > 0) { // the privilege comes from the column entries with grant option
                                                appendGrantOption(buffer, permissions);
                                            }

                                            // The advanced comment is the whole statement text
                                            // built so far.
                                            advancedComments = buffer.toString();
                                            appendToBuffer(oldbuffer, buffer, advancedComments);
                                            appendNewLine(buffer, prettyPrint, 0);
                                            buffer.append(';');
                                            appendNewLine(buffer, prettyPrint, 0);
                                            appendToBuffer(oldbuffer, buffer, advancedComments);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Names the grantee, preferring the user over the role; empty when neither is set.
     */
    private String getPermissionsTO(PermissionsOraclev9i permissions) {
        if (permissions.getUser() != null)
            return permissions.getUser().getName();
        else if (permissions.getRole() != null)
            return permissions.getRole().getName();
        return "";
    }

    /**
     * Long DDL name of the permission's table, else of its columns' table, else empty.
     */
    private String getPermissionsON(PermissionsOraclev9i permissions) {
        if (permissions.getTable() != null)
            return permissions.getTable().getLongNameDDL();
        else if (permissions.getColumnsTable() != null)
            return permissions.getColumnsTable().getLongNameDDL();
        return "";
    }

    private void appendPrivileges(StringBuffer buffer, PermissionsOraclev9i permissions) {
        buffer.append(permissions.getPrivileges());
    }

    private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions) {
        buffer.append(permissions.getPrivilegesWithGrantOption());
    }

    /**
     * Whenever the permission names a table, the ON target is the formatted name of the table
     * being generated, taken from tableObj.
     */
    private void appendObject(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
        if (permissions.getTable() != null || permissions.getColumnsTable() != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ON");
            appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
        }
    }

    /**
     * WITH GRANT OPTION is written only when the grantee is not a role.
     */
    private void appendGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions) {
        if(permissions.getRole()==null){
            appendStringWithSpace(buffer, "WITH GRANT OPTION");
        }
    }
    /**
     * WITH HIERARCHY OPTION needs the value YES in any case.
     */
    private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
        if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
        }
    }

    /**
     * Plain indexes come first, then primary and unique keys, so a key's USING INDEX clause can
     * name an index created in the first step.
     */
    private void appendIndexes(StringBuffer oldbuffer, TableProxyOracle tableProxy, CompareObjectSelection engObject, boolean prettyPrint) { 
          appendIndexes(oldbuffer, engObject, prettyPrint);
          appendPKAndUK(oldbuffer, engObject, prettyPrint);
    }

    /**
     * Writes ALTER TABLE ADD CHECK for each table-level constraint in child list 4; a selected
     * node uses the source proxy, while an unselected one is replaced by its counterpart and uses
     * the target proxy.
     */
    private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableSelection tableSel, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        List tableConstraints = tableSel.getChildObjects(4);
        Iterator it = tableConstraints.iterator();
        while (it.hasNext()) {
            CompareObjectSelection constraintObj = (CompareObjectSelection) it.next();
            TableComparator tableComp = (TableComparator) tableSel.getPropertiesComparator();
            TableProxyOracle tableProxy;
            if (!constraintObj.isSelected()) {
                constraintObj = constraintObj.getCorrespondentNode();
                tableProxy = (TableProxyOracle) tableComp.getTargetTableProxy();
            } else {
                tableProxy = (TableProxyOracle) tableComp.getSourceTableProxy();
            }

            TableLevelConstraint tlc = (TableLevelConstraint)constraintObj.getObject();
            // A constraint is written only when it exists, is marked for DDL, has a non-empty rule
            // and has a proxy constraint.
            if (tlc != null && tableProxy != null && tlc.isGenerateInDDL()) {
                String rule = tlc.getRule();
                if (!"".equals(rule)) {
                    TableCheckConstraintOracle constraint = tableProxy.getTableConstraint(tlc);
                    if (constraint != null) {
                        String cname = constraint.getName().toUpperCase();
                        // Names starting with SYS_ or NULL SET GENERATED_ are blanked, which adds
                        // the check without a name and passes the length test.
                        if (cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_"))
                            cname = "";
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        if (cname.length() > constraint.getMaxNameLength()) {
                            appendNewLine(oldbuffer, prettyPrint, 0);
                            appendStringWithSpace(oldbuffer,"--  ERROR: Table constraint name length exceeds maximum allowed length("+constraint.getMaxNameLength()+")");
                            appendNewLine(oldbuffer, prettyPrint, 0);
                            getStatus().incrementErrors();
                        }
                        String formatedConstraintName = storageDesign.getFormatedName(constraint);
                        String formattedLongName = getFormattedTableName(tableObj, storageDesign);
                        appendStringWithSpace(buffer, "ALTER");
                        appendStringWithSpace(buffer, "TABLE");
                        appendStringWithSpace(buffer, formattedLongName);
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "ADD");
                        if (!"".equals(cname)) {
                            appendStringWithSpace(buffer, "CONSTRAINT");
                            appendStringWithSpace(buffer, formatedConstraintName);
                            appendNewLine(buffer, prettyPrint, 1);
                        }

                        appendStringWithSpace(buffer, "CHECK");
                        appendString(buffer, '(');
                        // The rule text is taken from the proxy constraint's own table constraint.
                        appendString(buffer, constraint.getTableConstraint().getRule());
                        appendString(buffer, ')');

                        appendTableConstraintState(buffer, constraint, prettyPrint);
                        String advancedComments =  "Alter Table " + formattedLongName + " Add Constraint " + formatedConstraintName;
                        appendToBuffer(oldbuffer, buffer, advancedComments);
                        appendNewLine(buffer, prettyPrint, 0);
                        buffer.append(';');
                        appendNewLine(buffer, prettyPrint, 0);
                        appendToBuffer(oldbuffer, buffer, "");
                        getStatus().incrementAlterTable();
                    }
                }
            }
        }
    }
    /**
     * Used only when inline column check constraints are off; for each column kept in the new
     * table it renders the column's constraints with the same helper used inline, and wraps any
     * non-empty result in ALTER TABLE ADD.
     */
    private void appendColumnCheckConstraints(StringBuffer oldbuffer, boolean prettyPrint) {
        if(!storageDesign.getDesign().getSettings().isGenerateInlineColumnCC()) {
            TableComparator tableComp = (TableComparator) tableObj.getPropertiesComparator();
            TableProxyOraclev9i sourceTableProxy = (TableProxyOraclev9i) tableComp.getSourceTableProxy();
            TableProxyOraclev9i targetTableProxy = (TableProxyOraclev9i) tableComp.getTargetTableProxy();

            List columns = tableObj.getChildObjects(0);
            Iterator it = columns.iterator();

            while (it.hasNext()) {
                CompareObjectSelection columnSelection = (CompareObjectSelection) it.next();
                if(!columnSelection.canBeCreate() || columnSelection.isSelected()) { // skip new columns that are not selected
                    if(!columnSelection.canBeDrop() || !columnSelection.isSelected()) { // skip columns selected for drop
                        Column column = (Column)columnSelection.getObject();
                        ColumnProxyOracle columnProxy = null;
                        boolean targetSelected = false;
                        // Same source-or-target choice as appendElementList: a selected column
                        // with a source object uses the source proxy, any other the counterpart
                        // column and the target proxy.
                        if (column != null && columnSelection.isSelected()) {
                            columnProxy = (ColumnProxyOraclev9i) sourceTableProxy.getColumnProxy(column.getObjectID());
                        } else {
                            column = (Column)columnSelection.getCorrespondentNode().getObject();
                            if (column == null)
                                continue;
                            targetSelected = true;
                            columnProxy = (ColumnProxyOraclev9i) targetTableProxy.getColumnProxy(column.getObjectID());
                        }
                        StringBuffer tempBuffer = new StringBuffer();

                        CSSBCreateRenameTableOraclev10g.appendColumnConstraints(tempBuffer, column, columnProxy, prettyPrint, columnSelection);
                        // An empty rendering means the column has no constraint, and no statement
                        // is written.
                        if (tempBuffer.length() > 0) {
                            StringBuffer buffer = new StringBuffer();
                            String formattedLongName = getFormattedTableName(tableObj, storageDesign);
                            appendNewLine(oldbuffer, prettyPrint, 0);
                            appendNewLine(oldbuffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, "ALTER");
                            appendStringWithSpace(buffer, "TABLE");
                            appendStringWithSpace(buffer, formattedLongName);
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "ADD");
                            appendString(buffer, tempBuffer);
                            String advancedComments = "Alter Table " + formattedLongName + " Add Constraint";
                            appendToBuffer(oldbuffer, buffer, advancedComments);
                            appendNewLine(buffer, prettyPrint, 0);
                            buffer.append(';');
                            appendNewLine(buffer, prettyPrint, 0);
                            appendToBuffer(oldbuffer, buffer, "");
                            getStatus().incrementAlterTable();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a comma-separated column list for an index, in the index's column order, from the
     * column nodes of the given table node; with getColumnSortOrder each name is followed by its
     * sort order. An index on A and B where B is new and unselected yields just A; an empty result
     * makes callers skip the key.
     */
    private StringBuffer getColumnsForRestore(CompareObjectSelection engObject, Index index, boolean prettyPrint, boolean getColumnSortOrder) {
        StringBuffer columnList= new StringBuffer();
        boolean notFirst= false;
        
        List sourceColumns= engObject.getChildObjects(0);
        Iterator itIndCol= index.getElementsCollection().iterator();
        
        while(itIndCol.hasNext()){
            Column indexCol= (Column)itIndCol.next();
            Iterator itTabCol= sourceColumns.iterator();
            while(itTabCol.hasNext()){
                CompareObjectSelection tableCol= (CompareObjectSelection)itTabCol.next();
                ModelIDObject column=tableCol.getObject();
                // Index columns match nodes by equals on the node's object; an index column with
                // no matching node adds nothing.
                if (column != null && column.equals(indexCol)) {
                    // A new unselected column, or a droppable column whose counterpart is
                    // selected, ends the search for that index column without adding a name.
                    if( tableCol.canBeCreate() && !tableCol.isSelected() ||  //not selected for create
                        tableCol.canBeDrop()   && tableCol.getCorrespondentNode().isSelected()){    //selected for drop but restore
                        break;
                    }
                    
                    // The separator is a comma, a line break under pretty printing, and a space.
                    if (notFirst){
                        columnList.append(',');
                        appendNewLine(columnList, prettyPrint, 1);
                        columnList.append(' ');
                    }
                    String formattedColumnName;
                    // Selected columns use the name chosen in the comparison; others use the
                    // counterpart's formatted name.
                    if(tableCol.isSelected()){
                        formattedColumnName= getFormattedSelectedName(tableCol, storageDesign);
                    }else{
                        //column can be dropped but restored
                        formattedColumnName= storageDesign.getFormatedName(tableCol.getCorrespondentNode().getObject());
                    }
                    appendStringWithSpace(columnList, formattedColumnName);
                    if(getColumnSortOrder){
                        appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
                    }
                    notFirst= true;
                    break;
                }
            }
        }
        return columnList;
    }

    public boolean isRenamed() {
        return isRenamed;
    }

    public void setRenamed(boolean isRenamed) {
        this.isRenamed = isRenamed;
    }

    /**
     * For an unselected column returns the target column's formatted name, found through the
     * comparator's target proxy or else by object ID in the target design's storage design; a
     * selected column, or one with no proxy found, uses the name chosen in the comparison.
     */
    private String getFormattedColumnName(CompareObjectSelection columnSelection) {
    	if(!columnSelection.isSelected()){
	    	// not selected: use the name of the target column
	    	ColumnComparator comp= (ColumnComparator)columnSelection.getPropertiesComparator();
	    	ColumnProxy targetColumnProxy = comp.getTargetColumnProxy();
			if(targetColumnProxy==null){
				Column targetColumn = comp.getTargetColumn();
				if (targetColumn != null) {
					Design targetDesign = targetColumn.getDesign();
					if (targetDesign != null) {
						StorageDesign targetStorageDesign = targetDesign.getStorageDesign(targetDesign.getSelectedRDBMSSite());
						if (targetStorageDesign != null) {
							targetColumnProxy = (ColumnProxyOracle)targetStorageDesign.getColumnProxySet().getObjectByID(targetColumn.getObjectID());
						}
					}
				} 
			}
			if(targetColumnProxy!= null){
				return storageDesign.getFormatedName(targetColumnProxy);
			}
    	}
        return getFormattedSelectedName(columnSelection, storageDesign);
    }

    /**
     * Writes CREATE OR REPLACE DIRECTORY for the unload location and records its name in
     * directoryName. It also resets storageDesign from the node's table; a node holding neither a
     * Table nor a table proxy produces nothing.
     */
    private void createExtDirectory(StringBuffer oldbuffer, TableSelection object,
    		boolean prettyPrint) {
    	StringBuffer buffer = new StringBuffer();
        Table table = null;
        TableProxyOracle tableProxy = null;
        if (object == null)
            return;
        
        if (object.getObject() instanceof Table) {
            table = (Table)object.getObject();
            Design design = table.getDesign();
            RDBMSSite site = design.getSelectedRDBMSSite();
            storageDesign = (StorageDesignOracle)design.getStorageDesign(site, table);
            tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());

        }
        else if (object.getObject() instanceof TableProxyOracle) {
            tableProxy = (TableProxyOracle)object.getObject();
            table = (Table)tableProxy.getObject();
            Design design = table.getDesign();
            storageDesign =  (StorageDesignOraclev9i)design.getStorageDesign(design.getSelectedRDBMSSite(), table);
        }
        else
            return;
        
        TableSelection other = (TableSelection)object.getCorrespondentNode();
        
        
        // The target node's unload directory wins; an empty one falls back to the design's unload
        // directory.
        String unloadDir = other.getUnloadDirectory();
        if ("".equals(unloadDir))
        		unloadDir =other.getObject().getDesign().getUnloadDirectory();
        

        // create directory
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "CREATE OR REPLACE DIRECTORY");
        
        // The name is the table name plus "_dir"; when that exceeds 30 characters the bare table
        // name is used, so a 27-character table name gives 31 and falls back.
        directoryName = table.getName() + "_dir";
        if (directoryName.length() > 30)
        	directoryName = table.getName();
        
        appendStringWithSpace(buffer, storageDesign.getFormatedName(directoryName));
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "AS");
        // The path is written between single quotes exactly as stored.
        appendStringWithSpace(buffer, "'" + unloadDir + "'");
        
        // The statement is appended to the output before the line finisher is added, and the
        // finisher is then flushed separately.
        appendToBuffer(oldbuffer, buffer, buffer.toString());
        // The line finisher is flushed as a separate step after the statement body.
        appendNewLine(oldbuffer, prettyPrint, 0);
	    appendLineFinisher(buffer, prettyPrint);
	    appendToBuffer(oldbuffer, buffer, buffer.toString());
	    
    }
    
    /**
     * Writes an external table over an unload file: columns from appendElementListExt, the loader
     * type, the directory from directoryName, access parameters with a fixed record delimiter and
     * field terminator plus the field list, and the file fileName plus .txt, with REJECT LIMIT 0;
     * it counts as a created table.
     */
    private void createExtTable(StringBuffer oldbuffer, String extTableName, TableSelection object, String fileName,
    		boolean prettyPrint) {
    	StringBuffer buffer = new StringBuffer();
        Table table = null;
        TableProxyOracle tableProxy = null;
        if (object == null) {
            return;
        }
        if (object.getObject() instanceof Table) {
            table = (Table)object.getObject();
            Design design = table.getDesign();
            RDBMSSite site = design.getSelectedRDBMSSite();
            storageDesign =  (StorageDesignOracle)design.getStorageDesign(site, table);
            tableProxy = (TableProxyOraclev9i)storageDesign.getTableProxySet().getProxy(table.getObjectID());
        }
        else if (object.getObject() instanceof TableProxyOracle) 
        {
            tableProxy = (TableProxyOracle)object.getObject();
            table = (Table)tableProxy.getObject();
            Design design = table.getDesign();
            storageDesign =  (StorageDesignOraclev9i)design.getStorageDesign(design.getSelectedRDBMSSite(), table);
        }
        
        appendStringWithSpace(buffer, "CREATE");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, extTableName);
        String advancedcomment = buffer.toString();
        
        appendElementListExt(buffer, tableProxy, object, prettyPrint);
        
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "ORGANIZATION");
        appendString(buffer, "EXTERNAL");

        appendNewLine(buffer, prettyPrint, 1);
        appendString(buffer, '(');

        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, "TYPE oracle_loader");

        appendNewLine(buffer, prettyPrint, 2);
        // directoryName must already have been set by createExtDirectory.
        appendString(buffer, "DEFAULT DIRECTORY " + storageDesign.getFormatedName(directoryName));
        
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, "ACCESS PARAMETERS");

        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, '(');

        appendNewLine(buffer, prettyPrint, 3);
        appendString(buffer, "RECORDS DELIMITED BY '|@*|\\r\\n'");
        
        appendNewLine(buffer, prettyPrint, 3);
	    appendString(buffer, "FIELDS TERMINATED BY '|' OPTIONALLY ENCLOSED BY '\"' NOTRIM");
        
	    // The field list follows the same column order and skip rule as the column list, so each
	    // field maps to its column.
	    addColumnsAndTransforms(buffer, tableProxy, object);
	    
	    appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, ')');

        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, "LOCATION");
        
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, '(');
        
        appendNewLine(buffer, prettyPrint, 3);
        appendString(buffer, "'" + fileName + ".txt'");

        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, ')');
        
        appendNewLine(buffer, prettyPrint, 1);
        appendString(buffer, ") REJECT LIMIT 0");
        
        appendToBuffer(oldbuffer,buffer,advancedcomment);
        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
	    appendToBuffer(oldbuffer, buffer,buffer.toString());
        getStatus().incrementCreateTable();
    }

    /**
     * Drops the temporary external table and counts a dropped table.
     */
    private void dropExtTable(StringBuffer oldbuffer, String tableName, boolean prettyPrint ) {
       	StringBuffer buffer = new StringBuffer();
    	appendNewLine(oldbuffer, prettyPrint, 0);
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "DROP TABLE");
        appendStringWithSpace(buffer, tableName);
        appendToBuffer(oldbuffer,buffer,buffer.toString());
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer,buffer,buffer.toString());
        
        getStatus().incrementDropTable();
    }

    /**
     * Drops the directory named by directoryName; no status counter changes.
     */
    private void dropExtDir(StringBuffer oldbuffer, boolean prettyPrint) {
    	StringBuffer buffer = new StringBuffer();
    	appendNewLine(oldbuffer, prettyPrint, 0);
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "DROP DIRECTORY");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(directoryName));
        appendToBuffer(oldbuffer,buffer,buffer.toString());
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer,buffer,buffer.toString());
    }

    /**
     * Column list of the external table: the columns present in both versions, named as chosen in
     * the comparison and typed from the target column.
     */
    private void appendElementListExt(StringBuffer buffer, TableProxyOracle tableProxy, TableSelection object, boolean prettyPrint) {
        List columns = object.getChildObjects(0);
        if (columns.size() > 0) {
            boolean first = true;
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                CompareObjectSelection column = (CompareObjectSelection)it.next();
                // Same skip rule as insertIntoTable, so the INSERT list, the external columns and
                // the loader fields line up one for one.
                if (column.canBeCreate() || column.canBeDrop() && column.isSelected())
                    continue;
                CompareObjectSelection targetColumn = column.getCorrespondentNode();
                if (first) {
                    appendStringWithSpace(buffer, '(');
                    first = false;
                }
                else {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendString(buffer, ' ');
                appendStringWithSpace(buffer, getFormattedSelectedName(column, storageDesign));
                String dataType;
                Column col = (Column)targetColumn.getObject();
                // Without a target model column the chosen data type is used as is.
                if (col == null) {
                    dataType = targetColumn.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
                }
                else {
                    dataType = col.getDatatypeString(tableProxy.getStorageDesign().getRDBMSType().getName());
                    if ((dataType.equals("CHAR") || dataType.equals("NCHAR")) && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        dataType += " (1)";
                    else if (dataType.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    	dataType += " (4000)";
                    
                }
                // BFILE columns are unloaded as text of up to 255 bytes, which insertIntoTable
                // turns back into a locator.
                if (dataType.equalsIgnoreCase("BFILE"))
                	dataType ="VARCHAR2 (255 BYTE)";
                
                appendStringWithSpace(buffer, dataType);
            }
            if (!first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, ')');
            }
        }
    }

    /**
     * Passes each bitmap join index of the source proxy to the shared builder when it can handle
     * it.
     */
    private void appendBitmapJoinIndexes(StringBuffer oldbuffer, TableProxyOraclev9i sourceProxy, boolean prettyPrint) {
        Iterator it = sourceProxy.getBjIndexes().iterator();
        while (it.hasNext()) {
            Object object = it.next();
            if (ssbBJIndex == null) {
                ssbBJIndex = new SSBCreateBitmapJoinIndexOraclev9i();
            }
            if (ssbBJIndex.canHandle(object)) {
                ssbBJIndex.doAppendBJIndex(oldbuffer, object, prettyPrint);
            }
        }

    }

    /**
     * Writes one sequence and trigger per auto-increment column, in the order of the table's
     * columns.
     */
    private void appendAutoIncTriggers(StringBuffer oldbuffer, TableProxyOraclev9i sourceProxy, boolean prettyPrint) {
        Table table = (Table)sourceProxy.getObject();
        for (Iterator it = table.getElementsCollection().iterator(); it.hasNext();) {
            Column column = (Column)it.next();
            if (column.isAutoIncrementColumn()) {
                if (ssbAutoIncCol == null)
                    ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
                ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
            }
        }
    }

    /**
     * Every trigger node of the table is forced out, whatever its selection state.
     */
    private void appendTriggers(StringBuffer oldbuffer, boolean prettyPrint) {
        final int triggersIndex = tableObj.getChildIndex(ModelIdObjectSelection.TRIGGERS);
        if (triggersIndex > -1) {
            Iterator trgIt = tableObj.getChildObjects(triggersIndex).iterator();
            while (trgIt.hasNext()) {
                if (cssbTriggerOracle == null)
                    cssbTriggerOracle = new CSSBTriggerOracle();
                CompareObjectSelection chobj = (CompareObjectSelection)trgIt.next();
                cssbTriggerOracle.forceAppendTrigger(oldbuffer, chobj, prettyPrint);
            }
        }
    }
    
    /**
     * Line separator used by addColumnsAndTransforms, which writes it regardless of prettyPrint.
     */
    private String newline() {
        return SQLStatementBuilder.NEWLINE;
    }

    /**
     * Four spaces per indentation level, used by addColumnsAndTransforms regardless of
     * prettyPrint.
     */
    public String newTab() {
        return "    ";
    }

    
    /**
     * Turns a column name and SQL type into an external-table field specification; types are
     * tested in upper case and by substring, so any type containing CHAR, such as VARCHAR2, is
     * read as character data, and other types return the name alone.
     */
    public static String getColumnAndTypePresentation(String name, String type, Design design) {
        String n_type;
        String u_type = type.toUpperCase();
        if (u_type.indexOf("CHAR") > -1) {
            // The length is the first token between the brackets, so VARCHAR2 (20 BYTE) gives the
            // name followed by CHAR (20).
            String betweenBrackets = Token.getValBetweenBrackets(u_type);
            if (betweenBrackets.length() > 0)
                n_type = Token.getFirstToken(betweenBrackets);
            else {
                // A bare CHAR or NCHAR gets length 1 only as a default setting; any other bare
                // character type returns the name alone.
                if ((u_type.equals("CHAR") || u_type.equals("NCHAR")) && design.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    n_type = "1";
                }
                else
                    return name;
            }
            return name + " CHAR (" + n_type + ")";
        }
        else if (u_type.indexOf("DATE") > -1) {
            // DATE types are read as text with the design's date mask.
            return name + " CHAR DATE_FORMAT DATE MASK '" + design.getEngDateFormat() + "'";
        }
        else if (u_type.indexOf("TIMESTAMP") > -1) {
            // TIMESTAMP without ZONE uses the plain timestamp mask; with ZONE but not LOCAL, the
            // time-zone mask; WITH LOCAL TIME ZONE reuses the plain timestamp mask.
            if (u_type.indexOf("ZONE") == -1) {
                return name + " CHAR DATE_FORMAT TIMESTAMP MASK '" + design.getEngTimestampFormat() + "'";
            }
            else if (u_type.indexOf("LOCAL") == -1) {
                return name + " CHAR DATE_FORMAT TIMESTAMP WITH TIMEZONE MASK '" + design.getEngTimestampWTZFormat() + "'";
            }
            else {
                return name + " CHAR DATE_FORMAT TIMESTAMP WITH LOCAL TIMEZONE MASK '" + design.getEngTimestampFormat() + "'";
            }
        }
        else
            return name;
    }

	/**
	 * Writes the parenthesised field list of the external table's access parameters, one field per
	 * restorable column.
	 */
	private void addColumnsAndTransforms(StringBuffer buffer, TableProxy tableproxy,TableSelection object)  {
        List columns = object.getChildObjects(0);
        Design design = tableproxy.getDesign();
        if (columns.size() > 0) {
            boolean first = true;
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                CompareObjectSelection column = (CompareObjectSelection)it.next();
                if (column.canBeCreate() || column.canBeDrop() && column.isSelected())
                    continue;

                CompareObjectSelection targetColumn = column.getCorrespondentNode();
                String name = getFormattedSelectedName(column, storageDesign);
                // Unquoted names are upper-cased and quoted, so order_id becomes "ORDER_ID"; names
                // that already start with a quote are kept.
                if(!name.startsWith("\""))
                	name="\""+name.toUpperCase()+"\"";
                String ndata_type ="";
                // Without a target model column the type stays empty and the field is the name
                // alone.
                Column col = (Column)targetColumn.getObject();
                if (col != null) {
                    ndata_type = col.getDatatypeString(tableproxy.getStorageDesign().getRDBMSType().getName());
                    if ((ndata_type.equals("CHAR") || ndata_type.equals("NCHAR")) && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        ndata_type += " (1)";
                    else if (ndata_type.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    	ndata_type += " (4000)";
                }
                if (first) {
                	// Line breaks and four-space tabs are written directly, so the field list is
                	// indented even without pretty printing.
                	buffer.append(newline()).append(newTab()).append(newTab()).append(newTab());
                    buffer.append('(');
                    first = false;
                }
                else {
                    buffer.append(',');
                }
            
                buffer.append(newline()).append(newTab()).append(newTab()).append(newTab()).append(newTab());
                buffer.append(getColumnAndTypePresentation(name, ndata_type ,design));

            }
            if (!first) {
            	buffer.append(newline()).append(newTab()).append(newTab()).append(newTab());
                buffer.append(')');
            }
        }
	}
}
