/*
 * Generates the Oracle DDL for a table that a model comparison marks as creatable: a CREATE TABLE
 * statement, then the ALTER TABLE, index, grant, trigger and spatial statements that belong to it.
 * doAppend is the entry point. It resolves the table's storage proxy through the design's storage
 * design and stores that proxy and the comparison selection in fields. It then calls a chain of
 * private append helpers, each of which writes one clause into a StringBuffer. Many helpers read
 * the fields tableProxy, tableObj and storageDesign rather than taking them as arguments, so their
 * output depends on doAppend having set them. Design settings decide whether default values,
 * tablespaces, logging and storage clauses are written, and problems are written as "-- ERROR" or
 * "-- WARNING" comment lines while status counters go up.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateTableOraclev10g;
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
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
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
 * Per-table state lives in fields that doAppend sets and later clears, so any helper below that
 * reads tableProxy or tableObj only gives meaningful output while doAppend is running on this
 * instance.
 */
public class CSSBCreateTable extends AbstractCSSBOraclev9i {

	/**
	 * One index generator is reused for every index of every table; appendIndexes resets its
	 * renamed flag, column list, expression and table name before each use, so no values carry
	 * over from the previous index.
	 */
	private CSSBIndex cssbIndex = new CSSBIndex();
	/**
	 * Created when the first selected arc is met and kept for all later tables.
	 */
	private CSSBArcConstraintOracle cssbArcConstraintOracle = null; 
	/**
	 * Storage proxy of the table being generated; set in doAppend and cleared at its end.
	 * appendLobStorage reads this field directly for the storage-in-row clause.
	 */
	private TableProxyOraclev9i tableProxy = null;
	/**
	 * Comparison node of the current table. Its child lists feed the helpers: list 0 holds the
	 * column selections, list 1 the indexes, list 2 the primary and unique keys, and a further
	 * list holds arcs.
	 */
	private CompareObjectSelection tableObj;
	/**
	 * Created on first need in appendBitmapJoinIndexes and reused afterwards.
	 */
	private SSBCreateBitmapJoinIndexOraclev9i ssbBJIndex = null;
	/**
	 * Created on first need in appendAutoIncTriggers and reused afterwards, keeping the storage
	 * design it was built with.
	 */
	private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;

	@Override
	public boolean canHandle(Object object) {
		// Accepts only a selection that can be created and wraps a Table. The argument is cast to
		// CompareObjectSelection without a check, so an argument of any other type raises
		// ClassCastException.
		if (((CompareObjectSelection) object).canBeCreate()
				&& ((CompareObjectSelection)object).getObject() instanceof Table)
			return true;
		else
			return false;
	}


	// *** Tables ***
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		// The statement is built in this local buffer and handed to oldbuffer by appendToBuffer,
		// while comment and error lines are written straight to oldbuffer.
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		Table table = null;
		tableObj = (CompareObjectSelection)object;
		// A null input returns with nothing written.
		if (object == null) {
			return;
		}
		 if (tableObj.getObject() instanceof Table) {
			table = (Table) tableObj.getObject();
			Design design = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			// storageDesign is the inherited field that every helper uses to format names; it is
			// replaced here for each table, according to the table's selected RDBMS site.
			storageDesign = (StorageDesignOracle) design.getStorageDesign(site, table);
			// The proxy can be null. The CREATE branch below is entered only with a non-null
			// proxy, while the comment and name-length steps test for null themselves.
			tableProxy = (TableProxyOraclev9i) storageDesign.getTableProxySet().getProxy(table.getObjectID());
			// Tables in a type substitution hierarchy get only a one-line comment from the else
			// branch instead of DDL.
			if (table.getTypeSubstitution() == null) {				
				// The proxy's comment is used only when it was changed there; otherwise the model
				// table's comment is written.
				if (tableProxy != null && tableProxy.isCommentChanged()) {
					appendComment(oldbuffer,tableProxy);
				} else {
					appendComment(oldbuffer,table);
				}
				// An over-long name does not stop generation. The error comment is written and the
				// error counter goes up, and the CREATE statement still follows.
				if (tableProxy != null
						&& tableProxy.getName().length() > tableProxy.getMaxNameLength()) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(oldbuffer, "--  ERROR: Table name length exceeds maximum allowed length("+ tableProxy.getMaxNameLength()+ ")");
					appendNewLine(oldbuffer, prettyPrint, 0);
					getStatus().incrementErrors();
				}
				// A proxy with a snapshot set produces neither the CREATE statement nor any of the
				// dependent statements below.
				if (tableProxy != null
						&& tableProxy.getSnapshot() == null) {
					appendBeforeCreateScript(oldbuffer, prettyPrint, table);
					appendStringWithSpace(buffer, "CREATE");
					// Temporary tables take a reduced clause set. No cluster, organization,
					// partitioning, monitoring or parallel clause is written for them.
					if ("YES".equalsIgnoreCase(tableProxy.getTemporary())) {
						appendStringWithSpace(buffer, "GLOBAL");
						appendStringWithSpace(buffer, "TEMPORARY");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer,
								storageDesign.getFormatedLongNameDDL(tableProxy));
						// advancedComment captures the statement head, such as "CREATE GLOBAL
						// TEMPORARY TABLE name", before the column list is added. It is then
						// passed with each appendToBuffer call for this statement.
						advancedComment = buffer.toString();
						appendElementList(buffer, table, tableProxy, prettyPrint);
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "ON");
						appendStringWithSpace(buffer, "COMMIT");
						// Only a YES value gives PRESERVE ROWS; any other value, including empty,
						// gives DELETE ROWS.
						if ("YES".equalsIgnoreCase(tableProxy
								.getTempPreserveRows())) {
							appendStringWithSpace(buffer, "PRESERVE ROWS");
						} else {
							appendStringWithSpace(buffer, "DELETE ROWS");
						}
						// Passing null for the proxy limits the OID clause to OBJECT IDENTIFIER IS
						// PRIMARY KEY, because the OIDINDEX part needs a proxy.
						appendOid(buffer, table, null, prettyPrint);
						if ("YES".equalsIgnoreCase(tableProxy
								.getCache())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "CACHE");
						} else {
							// NOCACHE is a default, so it is written only when the design asks for
							// default settings in DDL. Many keywords in this class follow the same
							// rule, for example NOPARALLEL, NOCOMPRESS and NOT DEFERRABLE.
							if (storageDesign
									.getDesign().getSettings()
									.isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOCACHE");
							}
						}
					} else {
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer,
								storageDesign.getFormatedLongNameDDL(tableProxy));
						advancedComment = buffer.toString();
						appendElementList(buffer, table, tableProxy, prettyPrint);
						appendOid(buffer, table, tableProxy, prettyPrint);
						// appendCluster writes either the CLUSTER clause or, for a non-clustered
						// table, the organization, physical attributes and table LOB storage, so
						// the two never appear together.
						appendCluster(buffer, tableProxy, prettyPrint);
						appendColumnProperties(buffer, table, tableProxy, prettyPrint);
						appendPartitionList(buffer, tableProxy, prettyPrint);
						// CACHE and NOCACHE are skipped for clustered and index-organized tables.
						if (tableProxy.getCluster() == null &&
								!"INDEX".equals(tableProxy.getOrganization())) {
							if ("YES".equalsIgnoreCase(tableProxy
									.getCache())) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "CACHE");
							} else {
								if (storageDesign
										.getDesign().getSettings()
										.isIncludeDefaultSettingsInDDL()) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "NOCACHE");
								}
							}
						}
						if ("YES"
								.equalsIgnoreCase(tableProxy.getMonitoring())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "MONITORING");
						}
						if ("YES"
								.equalsIgnoreCase(tableProxy.getParallel())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "PARALLEL");
							// An empty degree writes PARALLEL on its own. A degree of "4" gives
							// "PARALLEL 4".
							if (!"".equals(tableProxy.getDegree())) {
								appendStringWithSpace(buffer,
										tableProxy.getDegree());
							}
						} else {
							if (storageDesign
									.getDesign().getSettings()
									.isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOPARALLEL");
							}
						}
					}
					appendRowDependency(buffer, tableProxy,prettyPrint);
					// The statement text and its terminator are handed to appendToBuffer in two
					// separate calls, both with the same head text.
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendNewLine(buffer, prettyPrint, 0);
					appendLineFinisher(buffer, prettyPrint);
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComment);
					// The create-table counter goes up once for each CREATE statement written.
					getStatus().incrementCreateTable();
					appendAfterCreateScript(oldbuffer, prettyPrint, table);
					// generate table level check constraints
					appendTableLevelCheckConstraints(oldbuffer, tableProxy, prettyPrint);
					// A result of -1 means the selection has no arc list. Otherwise each selected
					// arc is written as its own constraint after the table.
					int arcsIndex = tableObj.getChildIndex(ModelIdObjectSelection.ARCS);
					if (arcsIndex > -1) {
						Iterator arcIt = tableObj.getChildObjects(arcsIndex).iterator();
						while (arcIt.hasNext()) {
							CompareObjectSelection arcSel = (CompareObjectSelection) arcIt.next();
							if (arcSel.isSelected()) {
								if (cssbArcConstraintOracle == null) {
									cssbArcConstraintOracle = new CSSBArcConstraintOracle();
								}
								cssbArcConstraintOracle.appendArcConstraint(oldbuffer, arcSel, prettyPrint);
							}
						}
					}
					// COMMENT ON statements depend on a setting reached through the table's
					// design.
					if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
						appendTableCommentOn(oldbuffer, tableObj, tableProxy, storageDesign, prettyPrint);
					}
					// Indexes, primary and unique keys, bitmap join indexes, auto-increment
					// sequences and triggers, and grants are written in that order, after the
					// table and its check constraints.
					if (tableProxy != null) {
						appendIndexes(oldbuffer,tableProxy, tableObj, prettyPrint);
						appendBitmapJoinIndexes(oldbuffer, tableProxy, prettyPrint);
						appendAutoIncTriggers(oldbuffer, tableProxy, prettyPrint);
						appendPermissions(oldbuffer, tableProxy, prettyPrint);
					}
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);

					if (table.isSpatialTable()) {
						// one table can be spatial in more than one dimensions
						// insert. to register spatial table in each dimension
						// need to repeat following ddl for each dimension
						Iterator it = table.getSpatialDefinitions().iterator();
						while (it.hasNext()) {
							SpatialColumnDefObject spObjects = (SpatialColumnDefObject) it.next();
							// Definitions that have neither a spatial column nor a function are
							// skipped.
							if (spObjects.getSpatialColumn() != null || spObjects.isFunction() == true) {
								appendRegisterSpatialTable(oldbuffer,
										table, spObjects, prettyPrint);
							}
						}
					}
				}
			} else {
				appendStringWithSpace(oldbuffer, "-- table "
						+ table.getName()
						+ ": is a part of type substitution hierarchy");
				appendNewLine(oldbuffer, prettyPrint, 0);
			}
			// Clearing tableProxy ends the per-table state, so helpers that read the field, such
			// as appendLobStorage, must run before this point.
			tableProxy = null;
		}

	}

	/**
	 * Writes per-column storage clauses for each column marked for merge, choosing the clause from
	 * the proxy's datatype. A datatype whose text is exactly "XMLTYPE" gets XMLType column
	 * properties. A collection gets a VARRAY clause when it is an array type and a nested-table
	 * clause otherwise. A structured type gets a substitutable clause. Other datatypes write
	 * nothing, and unmarked columns are skipped because isRenamed returns false in this class.
	 */
	private void appendColumnProperties(StringBuffer buffer, Table table, TableProxyOraclev9i tableProxy, 
			boolean prettyPrint) {
		Column[] cols = table.getElements();
		for(int i=0; i < cols.length; i++){
			Column column = cols[i];
			if(column.shouldBeMerge() || isRenamed()){
				// The proxy is looked up by the column's object ID and used without a null check,
				// so every merged column needs a proxy in the table proxy.
				ColumnProxyOraclev9i columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxy(column.getObjectID());
				Datatype datatype = columnProxy.getDataType();
				if(datatype.toString().equals("XMLTYPE")){
					appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
				}else if(datatype instanceof CollectionType){
					CollectionType cdatatype = (CollectionType) datatype;
					if(cdatatype.isArrayType()){
						appendVarrayColumnProp(buffer, columnProxy, prettyPrint);
					}else{
						appendNestedTableColumnProp(buffer, columnProxy, prettyPrint);
					}
				}else if(datatype instanceof StructuredType){
					appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, true);
				}
			}
		}
	}

	/**
	 * Only root tables get OID clauses. OBJECT IDENTIFIER IS PRIMARY KEY needs both the OID-is-PK
	 * flag and at least one OID PK column. OIDINDEX is written when the proxy has an OID index
	 * segment or a non-empty OID index name, and the name and the bracketed segment are each
	 * optional.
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

			if (tableProxy != null && (tableProxy.getOidIndexSegment() != null || !"".equalsIgnoreCase(tableProxy.getOidIndexName()))) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");

				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}

				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					// PCTUSED is off, and the tablespace is null and logging empty, so
					// appendSegment takes the tablespace from the segment itself and writes no
					// logging keyword.
					appendSegment(buffer, (SegmentOraclev9i) tableProxy.getOidIndexSegment(), false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * Writes the part after the table name that defines the table's shape, in one of three forms.
	 * A table based on a structured type gets "OF type" plus type-specific options. A table with
	 * no columns, or with none marked for merge, gets only a "-- No Columns" comment. Any other
	 * table gets a parenthesised list of column definitions, followed by an inline key for
	 * index-organized tables, table constraints and supplemental logging.
	 */
	private void appendElementList(StringBuffer buffer, Table table,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		Column[] columns = table.getElements();
		Column column = null;
		ColumnProxyOraclev9i columnProxy = null;
		appendNewLine(buffer, prettyPrint, 1);
		if (table.getBasedOnStructuredType() != null) {
			StructuredType type = table.getBasedOnStructuredType();
			// typeOrProxy starts as the model type and is replaced by its storage proxy when one
			// exists, so the proxy's name and owner are used in the DDL.
			ModelIDObject typeOrProxy = (ModelIDObject) type;
			appendStringWithSpace(buffer, "OF");						
			//XMLType tables special processing
			if (tableProxy != null) {
				StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle) ((TableProxyOracle) tableProxy).getStorageDesign().getProxy(type);
				if (typeProxy != null) {	        
					// The owner is added as "owner." only when the proxy has one and the schema
					// setting is on.
					if (typeProxy.getOwner() != null && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
						appendString(buffer, storageDesign.getFormatedName(typeProxy.getOwner()));
						appendString(buffer, '.');
					}
					typeOrProxy = (ModelIDObject) typeProxy;
				}				
			}					
			appendStringWithSpace(buffer, storageDesign.getFormatedName(typeOrProxy));
			String typeName = typeOrProxy.getName();
			// The check is made on the type name without regard to case, so any type named XMLTYPE
			// in any case takes the XML branch.
			if (typeName.equalsIgnoreCase("XMLTYPE")){
				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
				if (tableProxy != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "XMLTYPE");
					appendStringWithSpace(buffer, "STORE AS");
					// Only OBJECT RELATIONAL, compared without case, selects that storage. Any
					// other value stores the XML as a CLOB with its own LOB parameters.
					if (tableProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
						appendStringWithSpace(buffer, "OBJECT RELATIONAL");
					} else {
						appendStringWithSpace(buffer, "CLOB");
						String lobSegmentName = tableProxy.getLobSegmentName();
						if (lobSegmentName != null && lobSegmentName.length() > 0) {
							appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));							
						}
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						appendNewLine(buffer, prettyPrint, 2);
						if (tableProxy.getXmlTypeTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getXmlTypeTableSpace()));
							appendNewLine(buffer, 	prettyPrint, 2);
						}
						// CHUNK appears only for a positive value.
						if (tableProxy.getChunk() > 0) {
							appendStringWithSpace(buffer, "CHUNK");
							appendStringWithSpace(buffer, tableProxy.getChunk());
							appendNewLine(buffer, 	prettyPrint, 2);
						} 
						// RETENTION and PCTVERSION are alternatives. Any value other than
						// RETENTION writes PCTVERSION with the proxy's percentage.
						if (tableProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
							appendStringWithSpace(buffer, "RETENTION");
						} else {
							appendStringWithSpace(buffer, "PCTVERSION");
							appendStringWithSpace(buffer, tableProxy.getPCTVersion());
						}
						if (tableProxy.getFreepools() > 0) {
							appendNewLine(buffer, 	prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, tableProxy.getFreepools());
						} else {
							if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, 	prettyPrint, 2);
								appendStringWithSpace(buffer, "FREEPOOLS");
								appendStringWithSpace(buffer, "1");
							}
						}

						appendStorageInRow(buffer, tableProxy, tableProxy.getStorageInRow(), prettyPrint);
						appendNewLine(buffer, prettyPrint, 2);	

						// The cache keyword is written as stored. LOGGING or NOLOGGING follows
						// only when it is not CACHE and logging is included, and a logging value
						// other than YES or NO writes neither.
						appendStringWithSpace(buffer, tableProxy.getXmlTypeCache());
						if (!"CACHE".equalsIgnoreCase(tableProxy.getXmlTypeCache()) && 
								storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							if ("YES".equalsIgnoreCase(tableProxy.getXmlTypeLogging())) {
								appendStringWithSpace(buffer, "LOGGING");	
							} else if ("NO".equalsIgnoreCase(tableProxy.getXmlTypeLogging())) {
								appendStringWithSpace(buffer, "NOLOGGING");	
							}
						}
						appendNewLine(buffer, prettyPrint, 1);	
						appendStringWithSpace(buffer, ')');
					}
					// The XML schema clause is added after either storage form.
					appendXMLSchemaSpec(buffer, tableProxy.getXmlSchemaUrl(), tableProxy.getXmlSchemaElement(), prettyPrint);
				}
			}else{
				// Non-substitutable tables always get NOT SUBSTITUTABLE AT ALL LEVELS.
				// Substitutable ones get the positive phrase only as a default setting.
				if (!table.isSubstitutable()) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "NOT");
					appendStringWithSpace(buffer, "SUBSTITUTABLE");
					appendStringWithSpace(buffer, "AT");
					appendStringWithSpace(buffer, "ALL");
					appendStringWithSpace(buffer, "LEVELS");
				} else {
					if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "SUBSTITUTABLE");
						appendStringWithSpace(buffer, "AT");
						appendStringWithSpace(buffer, "ALL");
						appendStringWithSpace(buffer, "LEVELS");
					}
				}								
				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
			}
		} else if (columns.length < 1 || hasNoMergeColumns(table.getElements())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "-- No Columns");
			appendNewLine(buffer, prettyPrint, 1);
		} else {
			// first decides whether the next qualifying column is preceded by "(" or by ",", so
			// the opening parenthesis is written by the first column that qualifies.
			boolean first = true;
			for(int i=0; i < columns.length; i++){
				column = columns[i];
				// OID columns are never listed, since the OID clause handles the object
				// identifier.
				if ((column.shouldBeMerge() || isRenamed())&& !column.isOid()) {
					if (first) {
						appendStringWithSpace(buffer, '(');
						first=false;
					} else {
						appendStringWithSpace(buffer, ',');
					}
					appendNewLine(buffer, prettyPrint, 1);
					if (tableProxy != null) {
						columnProxy = (ColumnProxyOraclev9i) tableProxy.getColumnProxy(column.getObjectID());
					}
					// A column name that is too long adds an error comment before the definition,
					// but the column is still written.
					if (columnProxy.getName().length() > columnProxy.getMaxNameLength()) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length("+ columnProxy.getMaxNameLength()+ ")");
						appendNewLine(buffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					// The proxy's comment wins only when it was changed and is non-empty;
					// otherwise the model column's comment is used when non-empty.
					if (columnProxy.isCommentChanged() && !"".equalsIgnoreCase(columnProxy.getComment())) {
						appendComment(buffer, columnProxy);
					} else if(!"".equalsIgnoreCase(columnProxy.getObject().getComment())) {
						appendComment(buffer, columnProxy.getObject());
					}
					appendString(buffer, ' ');
					appendStringWithSpace(buffer, storageDesign.getFormatedName(columnProxy));
					String datatypeString = "";
					Datatype type = column.getDataType();
					// Object and collection types use the DDL name of their storage proxy, with
					// "REF " in front for reference columns of a structured type. When no proxy
					// exists the string stays empty, and the generic datatype text below is used
					// instead.
					if (type instanceof StructuredType || type instanceof CollectionType) {
						RelationalObjectProxy proxy = storageDesign.getProxy(type);
						if (proxy != null) {
							datatypeString = storageDesign.getFormatedLongNameDDL(proxy);
							if (column.isReference() && (type instanceof StructuredType)) {
								datatypeString = "REF " + datatypeString;
							}
						}											
					} 
					if (datatypeString.equals("")) {
						// The generic text is requested for the "Oracle9i" target. A bare UROWID
						// gets " (4000)" appended only when defaults are included.
						datatypeString = (column.getDatatypeString("Oracle9i"));
						if (datatypeString.equals("UROWID") && 
								storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							datatypeString = datatypeString+" (4000)";
						}
					}
					appendStringWithSpace(buffer, datatypeString);
					// These checks compare the whole datatype text, so they catch only bare names.
					// "VARCHAR2" raises an error, while a sized text such as "VARCHAR2 (20)"
					// passes. CHAR and NCHAR without a size only warn.
					if (datatypeString.equalsIgnoreCase("unknown")) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  ERROR: Datatype UNKNOWN is not allowed");
						appendNewLine(buffer, prettyPrint, 5);
						getStatus().incrementErrors();
					} else if (datatypeString.equals("VARCHAR2")
							|| datatypeString.equals("NVARCHAR2") || datatypeString.equals("RAW")) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  ERROR: " + datatypeString
								+ " size not specified");
						appendNewLine(buffer, prettyPrint, 5);
						getStatus().incrementErrors();
					} else if (datatypeString.equals("CHAR")
							|| datatypeString.equals("NCHAR")) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  WARNING: CHAR size not specified");
						appendNewLine(buffer, prettyPrint, 5);
						getStatus().incrementWarnings();
					}
					// Column options, inline references and column constraints need the proxy and
					// are skipped without one. The constraint part is delegated to a static method
					// of the 10g table generator.
					if(tableProxy != null){
						appendColumnOptions(buffer, column, columnProxy, prettyPrint);
						appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
						CSSBCreateTableOraclev10g.appendColumnConstraints(buffer, column, columnProxy, prettyPrint);
					}
				}
			}
			// After the columns come nested-column NOT NULL checks, the inline primary key for
			// index-organized tables, table-level constraints, supplemental logging and then the
			// closing parenthesis, in that order.
			appendNestedColumnNotNullChecks(buffer, table, tableProxy, prettyPrint, false);
			// For an index-organized table the primary key is written inline here. appendPKAndUK
			// skips PKs of index-organized tables, so the key is not added twice.
			if("INDEX".equalsIgnoreCase(tableProxy.getOrganization())) {
				appendPKDefinitionConstraint(buffer, tableProxy, prettyPrint);
			}			
			appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, false);
			appendSupplementalLoggings(buffer, tableProxy, prettyPrint);
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Returns true when no element is marked for merge by counting unmarked columns and comparing
	 * the count with the length. For example, 3 columns with 1 marked gives a count of 2 and
	 * false, while an empty array gives 0 == 0 and true. When isRenamed is true the result is
	 * false. Elements are cast to Column, so only column arrays may be passed.
	 */
	private boolean hasNoMergeColumns(ContainedObject[] objects) {
		if (isRenamed()) return false;
		int count = 0;
		for(int i=0;i<objects.length;i++){
			Column col = (Column)objects[i];
			if (!col.shouldBeMerge()) count++;
		}
			return objects.length == count;
	}

	/**
	 * Finds the PK proxy from the model table's primary key ID in the storage design's PK proxy
	 * set, and returns null when the table has no primary key.
	 */
	private PKProxyOraclev9i getPKProxy(TableProxyOraclev9i tableProxy) {
		KeyObject pk = ((Table)tableProxy.getObject()).getPK();
		if (pk!=null) {
			return (PKProxyOraclev9i) ((StorageDesignOraclev9i)tableProxy.getStorageDesign()).getPKProxySet().getProxy(pk.getObjectID());
		}
		return null;
	}

	/**
	 * Writes the inline primary key of an index-organized table as ", CONSTRAINT name PRIMARY KEY
	 * (columns)", followed by index and state clauses. A name starting with SYS_ is treated as
	 * generated, so the CONSTRAINT name part is dropped.
	 */
	private void appendPKDefinitionConstraint(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);
			if (pk != null) {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
				appendString(buffer, ' ');
				if (!(pk.getName().startsWith("SYS_"))) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
				}
				appendStringWithSpace(buffer, "PRIMARY KEY");
				appendStringWithSpace(buffer, '(');
				// Columns come from the comparison without sort order, so only columns that remain
				// after the comparison are listed.
				StringBuffer columnList = getColumnsForRestore(tableObj, (Index) pk.getObject(), prettyPrint, false);
				appendStringWithSpace(buffer, columnList);
				appendStringWithSpace(buffer, ')');
				// USING INDEX is left out when its value is NO, and also when the index-organized
				// table uses an existing index by name.
				if(!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
					if(!("INDEX".equalsIgnoreCase(tableProxy.getOrganization())
							&& "BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex()) 
							&& pk.getExistingIndex() != null)) {
						appendUsingIndex(buffer, pk, prettyPrint);
					}
				}
				// With defaults included, both state keywords are always written. Without them
				// only non-default states appear: enabled and validated writes nothing, disabled
				// and validated writes "DISABLE VALIDATE", disabled and not validated writes
				// "DISABLE NOVALIDATE", and enabled but not validated writes "NOVALIDATE".
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					if ("YES".equalsIgnoreCase(pk.getEnable())) {
						appendStringWithSpace(buffer, "ENABLE");
					}else {
						appendStringWithSpace(buffer, "DISABLE");
					}
					if ("YES".equalsIgnoreCase(pk.getValidate())) {
						appendStringWithSpace(buffer, "VALIDATE");
					}else {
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
			}
		}
	}
	
	/**
	 * Adds a SUPPLEMENTAL LOG GROUP clause inside the column list, but only when the proxy names a
	 * group. The clause takes the form ", SUPPLEMENTAL LOG GROUP name ( columns )", with ALWAYS
	 * appended when the condition is ALWAYS.
	 */
	private void appendSupplementalLoggings(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if(tableProxy != null &&
				!"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName())) {
			appendComma(buffer);
			
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUPPLEMENTAL");
			appendStringWithSpace(buffer, "LOG");
			appendStringWithSpace(buffer, "GROUP");
			appendStringWithSpace(buffer, 
					storageDesign.getFormatedName(tableProxy.getSuplementalLogGroupName()));
			appendStringWithSpace(buffer, '(');
			// The stored value holds column IDs, which the storage design turns into formatted
			// column names.
			appendStringWithSpace(buffer,
					storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getSuplementalLogColumns()));
	        appendStringWithSpace(buffer, ')');
	        if(tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS")) {
	        	appendStringWithSpace(buffer, "ALWAYS");
	        }
	        
		}
	}
	
	/**
	 * Writes the USING INDEX clause of a primary key in one of three modes chosen by the proxy's
	 * using-index value. BY INDEX NAME with an existing index writes that index's name, but only
	 * when the index is not removed and can support the key. BY CREATE INDEX STATEMENT writes the
	 * stored statement in parentheses. Every other value builds the index attributes inline.
	 */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
			Index existInd = exIndex.getIndex(); 
			if (!existInd.isRemoved() && existInd.canSupportConstraint(pkProxy.getIndex(), true)) {
				appendStringWithSpace(buffer,
						storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
			}
		} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, (pkProxy.getCreateIndexStatement()));
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = pkProxy.getTableProxy();
			// For temporary tables, partitioning, segment, tablespace and logging are left out,
			// but the sort and statistics keywords below are still written.
			boolean temporaryTable = (tableProxy.getTemporary().equals("YES"));
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
					appendGlobalIndex(buffer, pkProxy, prettyPrint);
				}

				// A segment carries its own physical attributes, and the key's tablespace and
				// logging are passed in so they take precedence. Without a segment only tablespace
				// and logging are written, and logging only while the storage design is open.
				if (pkProxy.getIndexSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), false, prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging());
				} else {
					if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
						appendNewLine(buffer, prettyPrint, 1);
					}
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
			// order: [NO/REVERSE/SORT]  [COMPUTE STATISTICS]

			if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NOSORT");		
				appendNewLine(buffer, prettyPrint, 1);
			} else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
				// REVERSE gets SORT in front only when defaults are included. Any value other than
				// NO or REVERSE counts as the default sort and writes SORT only as a default.
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "SORT");
				}
				appendStringWithSpace(buffer, "REVERSE");
				appendNewLine(buffer, prettyPrint, 1);
            } else {
            	if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendStringWithSpace(buffer, "SORT");
            		appendNewLine(buffer, prettyPrint, 1);
            	}
            }
			
			if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "COMPUTE STATISTICS");
			}
		}
	}
	
	
	/**
	 * Mirrors appendUsingIndex for a unique key, reading the same settings from the
	 * UniqueOraclev9i object. Unlike the PK version, its logging keywords do not depend on the
	 * storage design being open.
	 */
	private void appendUniqueUsingIndex(StringBuffer buffer,
			UniqueOraclev9i unique, boolean prettyPrint) {
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		IndexProxyOracle exIndex = unique.getExistingIndex();
		if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
			Index existInd = exIndex.getIndex(); 
			if (!existInd.isRemoved() && existInd.canSupportConstraint(unique.getIndex(), true)) {
				appendStringWithSpace(buffer,
						storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
			}
		} else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, (unique.getCreateIndexStatement()));
			appendStringWithSpace(buffer, ')');
		} else {
			TableProxyOracle tableProxy = unique.getTableProxy();
			boolean temporaryTable = (tableProxy.getTemporary().equals("YES"));
			if (!temporaryTable) {
				if ("LOCAL PARTITIONED".equalsIgnoreCase(unique.getUsingIndex())) {
					appendStringWithSpace(buffer, "LOCAL");
				} else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED")) {
					appendUniqueGlobalIndex(buffer, unique, prettyPrint);
				}

				if (unique.getIndexSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) unique.getIndexSegment(), false, prettyPrint, unique.getTableSpace(), unique.getLogging());
				} else {
					if (unique.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
						appendNewLine(buffer, prettyPrint, 1);
					}
					if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(unique.getLogging())) {
							appendStringWithSpace(buffer, "LOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						} else if ("NO".equalsIgnoreCase(unique.getLogging())) {
							appendStringWithSpace(buffer, "NOLOGGING");
							appendNewLine(buffer, prettyPrint, 1);
						}
					}
				}
			}
			// order: [NO/REVERSE/SORT]  [COMPUTE STATISTICS]

			if (unique.getIndexSort().equalsIgnoreCase("NO")) {
				appendStringWithSpace(buffer, "NOSORT");		
				appendNewLine(buffer, prettyPrint, 1);
			} else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
					appendStringWithSpace(buffer, "SORT");
				}
				appendStringWithSpace(buffer, "REVERSE");
				appendNewLine(buffer, prettyPrint, 1);
            } else {
            	if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendStringWithSpace(buffer, "SORT");
            		appendNewLine(buffer, prettyPrint, 1);
            	}
            }
			
			if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
				appendStringWithSpace(buffer, "COMPUTE STATISTICS");
			}
		}
	}

	/**
	 * When the unique key has a global partition list, writes GLOBAL PARTITION BY RANGE (columns)
	 * followed by its partitions. With no list, nothing is written, and only the attributes the
	 * caller adds afterwards remain.
	 */
	private void appendUniqueGlobalIndex(StringBuffer buffer,
			UniqueOraclev9i unique, boolean prettyPrint) {
		if (unique.getUsingIndexGlobalPL() != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");

			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) unique.getUsingIndexGlobalPL(), prettyPrint);
		}
	}

	/**
	 * The primary-key version of appendUniqueGlobalIndex, reading the partition list from the PK
	 * proxy.
	 */
	private void appendGlobalIndex(StringBuffer buffer,
			PKProxyOraclev9i pkProxy, boolean prettyPrint) {
		if (pkProxy.getIndexGlobalPL() != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");

			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) pkProxy.getIndexGlobalPL(), prettyPrint);
		}
	}

	/**
	 * The design keeps all global index partitions in one set. This method sorts the whole set by
	 * position and keeps the partitions whose owning list has the same text as the given list,
	 * compared without case. For example, matching partitions at positions 3, 1 and 2 are written
	 * in the order 1, 2, 3.
	 */
	private void appendGlobalPartitions(StringBuffer buffer,
			IndexGlobalPartitionsListOraclev9i globalPartitionList, boolean prettyPrint) {
		IndexGlobalPartitionSetOraclev9i globalPartitionSet = ((StorageDesignOraclev9i) globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
		Object[] globalPartitionsList = globalPartitionSet.toArray();
		Arrays.sort(globalPartitionsList, new GlobalPossitionComparator());
		// The sorted array is copied into a list only so it can be iterated.
		List sortedList = new ArrayList();
		for (int i = 0; i < globalPartitionsList.length; i++) {
			sortedList.add(globalPartitionsList[i]);
		}
		Iterator setIt = sortedList.iterator();
		boolean first=true;
		while (setIt.hasNext()) {
			IndexGlobalPartitionOraclev9i globalPartition = (IndexGlobalPartitionOraclev9i) setIt.next();
			if (globalPartition.getIndexGlobalPartList()!= null && 
					(globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(globalPartitionList.toString()))) { 
				// The opening parenthesis comes with the first matching partition, and the closing
				// one is written only when at least one matched, so a list without partitions adds
				// nothing.
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					first=false;
				} else {
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "PARTITION");
				// Partition names that start with SYS_ in any case are left out, so the partition
				// is written without a name.
				if (!globalPartition.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition));
				}
				appendStringWithSpace(buffer, "VALUES LESS THAN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, globalPartition.getValueList());
				appendStringWithSpace(buffer, ')');
				// Without a segment only tablespace and logging are written, and logging only
				// while the storage design is open.
				if (globalPartition.getSegment() != null) {
					appendSegment(buffer, (SegmentOraclev9i) globalPartition.getSegment(), false, prettyPrint, globalPartition.getTableSpace(), globalPartition.getLogging());
				} else {
					if (globalPartition.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
					}
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("YES".equalsIgnoreCase(globalPartition.getLogging())) {
							appendNewLine(buffer, 	prettyPrint, 2);
							appendStringWithSpace(buffer, "LOGGING");
						} else if ("NO".equalsIgnoreCase(globalPartition.getLogging())) {
							appendNewLine(buffer, 	prettyPrint, 2);
							appendStringWithSpace(buffer, "NOLOGGING");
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
	 * Orders global index partitions by ascending position and returns 0 for equal positions.
	 * Because Arrays.sort is stable for objects, partitions with equal positions keep their set
	 * order.
	 */
	static class GlobalPossitionComparator implements Comparator {
		public int compare(Object one, Object two) {
			if (((IndexGlobalPartitionOraclev9i) one).getPosition() > ((IndexGlobalPartitionOraclev9i) two)
					.getPosition()) {
				return 1;
			} else if (((IndexGlobalPartitionOraclev9i) one).getPosition() < ((IndexGlobalPartitionOraclev9i) two)
					.getPosition()) {
				return -1;
			}
			return 0;
		}
	}

	/**
	 * Writes the PARTITION BY clause for the proxy's partition list, if there is one, choosing the
	 * syntax from the list's partition type. RANGE, COMPOSITE BY HASH and COMPOSITE BY LIST use
	 * range partitioning, and the composite types add a hash or list subpartition clause. HASH BY
	 * QUANTITY and HASH BY LIST OF PARTITIONS use hash partitioning, and LIST uses list
	 * partitioning. An unrecognised type writes only a line break.
	 */
	protected void appendPartitionList(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		PartitionListOraclev9i partitionList = (PartitionListOraclev9i) tableProxy.getPartitionList();
		if (partitionList != null) {
			// When the inherited storageDesign is still null it is taken from the proxy, since
			// every branch formats names through it.
			if (storageDesign == null) {
				storageDesign = (StorageDesignOracle)tableProxy.getStorageDesign();
			}
			String partitionType = partitionList.getPartitionType();
			appendNewLine(buffer, prettyPrint, 1);
			if ("RANGE".equalsIgnoreCase(partitionType)) {		
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendPartitions(buffer, partitionList,  false, prettyPrint);
			} else if ("COMPOSITE BY HASH".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');
				// Without a subpartition template the count and tablespaces come from the list.
				// For example, quantity 4 with no tablespaces writes "SUBPARTITIONS 4", while
				// quantity 1 with no tablespaces writes "SUBPARTITIONS 1" only as a default
				// setting.
				if ("NO".equals(partitionList.getUseSubpartStorageTemplate())) {
					if (partitionList.getSubPartitionsQuantity() > 1 || !"".equals(partitionList.getSubPartitionsTableSpaces())) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "SUBPARTITIONS");
						appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());
						if (!"".equals(partitionList.getSubPartitionsTableSpaces())) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "STORE IN");
							appendStringWithSpace(buffer, '(');
							appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
							appendStringWithSpace(buffer, ')');
						}
					} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "SUBPARTITIONS");
							appendStringWithSpace(buffer, "1");
					} 
				} else {
					appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				}
				// true marks the list as composite, so each partition also gets its subpartition
				// description.
				appendPartitions(buffer, partitionList,  true, prettyPrint);
			} else if ("COMPOSITE BY LIST".equalsIgnoreCase(partitionType)){
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "RANGE");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "LIST");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				appendPartitions(buffer, partitionList,  true, prettyPrint);
			} else if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "PARTITIONS");
				// The partition count is written as stored, and the STORE IN and OVERFLOW STORE IN
				// lists are turned from tablespace IDs into names.
				appendStringWithSpace(buffer, partitionList.getHashPQuantity());
				if (!"".equals(partitionList.getHashPTableSpaces())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
					appendStringWithSpace(buffer, ')');
				}

				if (!"".equals(partitionList.getIOTOverflowHashPTS())) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "OVERFLOW");
					appendStringWithSpace(buffer, "STORE IN");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));						
					appendStringWithSpace(buffer, ')');
				}
			} else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType)) {
				appendStringWithSpace(buffer, "PARTITION");
				appendStringWithSpace(buffer, "BY");
				appendStringWithSpace(buffer, "HASH");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
				appendStringWithSpace(buffer, ')');
				// Each hash partition is listed by name, with its tablespace and LOB items,
				// instead of as a count.
				appendHashPartitions(buffer, tableProxy, prettyPrint);
			} else if ("LIST".equalsIgnoreCase(partitionType)) {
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
	 * Writes SUBPARTITION TEMPLATE ( ... ) for range-list tables from the proxy's list storage
	 * templates, each entry as "SUBPARTITION name VALUES (list)" plus its storage. Nothing is
	 * written for an empty collection.
	 */
	private void appendListSubPartitionTemplates(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		StorageObjectCollection templates = tableProxy.getListStorageTemplates();
		if (templates.size() > 0) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');
			for (int i = 0; i < templates.size(); i++) {
				ListStorageTemplatePartitionOraclev9i temp = (ListStorageTemplatePartitionOraclev9i) templates.getElement(i);
				if (i > 0) {
					appendStringWithSpace(buffer, ',');
				}
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!temp.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
				}
				appendStringWithSpace(buffer, "VALUES");
				appendStringWithSpace(buffer, '(');
				// An empty value list becomes VALUES (DEFAULT).
				if (!"".equalsIgnoreCase(temp.getValueList())) {
					appendStringWithSpace(buffer, temp.getValueList());
				} else{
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
	 * Writes a SUBPARTITION TEMPLATE for range-hash tables. It reads the same template collection
	 * as the list variant but casts each element to HashPartitionOraclev9i, so for this type the
	 * collection must hold hash partitions. Each entry gets the SUBPARTITION keyword, its name
	 * unless the name is generated, and its storage.
	 */
	private void appendHashSubPartitionTemplates(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		if (tableProxy.getListStorageTemplates().size() > 0) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "SUBPARTITION");
			appendStringWithSpace(buffer, "TEMPLATE");
			Iterator setIt = tableProxy.getListStorageTemplates().iterator();
			boolean first=true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i partition = (HashPartitionOraclev9i) setIt.next();
				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first=false;
				} else {
					appendStringWithSpace(buffer, ',');
				}
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!partition.getName().toUpperCase().startsWith("SYS_")) {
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
	 * Writes the tablespace, overflow tablespace and LOB storage of a subpartition or template.
	 * The values are read from either a hash partition or a list template; any other type leaves
	 * them null, and nothing is written. The tablespaces depend on the tablespace setting, but the
	 * LOB entries do not.
	 */
	private void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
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
			Iterator it = lobs.iterator();
			while (it.hasNext()) {
				Object storageObject = it.next();
				if (storageObject instanceof LobStorageOraclev9i) {
					LobStorageOraclev9i lobStorage = (LobStorageOraclev9i) storageObject;					
					// A LOB storage entry is written only when it has a tablespace or a non-blank
					// segment name.
					if (lobStorage.getTableSpace() != null || !lobStorage.getLobSegmentName().trim().equals("")) {
						appendNewLine(buffer, prettyPrint, 2);
						appendLobPartitioningStorage(buffer, lobStorage,
								lobStorage.getColumn(), lobStorage.getLobSegmentName(), lobStorage
								.getTableSpace(), prettyPrint);
					}
				}else if (storageObject instanceof HashPartitionLobItemOraclev9i) {
					HashPartitionLobItemOraclev9i lobItem = (HashPartitionLobItemOraclev9i)storageObject;
					if (lobItem.getTableSpace() != null) {
						appendNewLine(buffer, prettyPrint, 2);
						// inside a subpartition, generated LOB segment names (SYS_LOB... or
						// starting with the item's ID prefix) are left out
						String lobSegName= lobItem.getName();
						// With the name cleared, appendLobPartitioningStorage writes no segment
						// name. Since the tablespace is set in this branch, only its bracketed
						// TABLESPACE clause follows STORE AS.
						if (owningPartition != null && (lobSegName.startsWith("SYS_LOB") || lobSegName.startsWith(lobItem.getIDPrefix()))) {
							lobSegName = "";
						}
						appendLobPartitioningStorage(buffer, lobItem,
								lobItem.getLobColumn(), lobSegName, lobItem
								.getTableSpace(), prettyPrint);
					}
				} 
			}
		}
	}

	/**
	 * Writes the partitions of a list-partitioned table in the order of the proxy's partition
	 * collection. Each is written as "PARTITION name VALUES (values)", followed by segment,
	 * compression, tablespace, logging and LOB storage.
	 */
	private void appendListPartitions(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		Iterator it = tableProxy.getPartitions().iterator();
		boolean first=true;
		while (it.hasNext()) {
			ListPartitionOraclev9i partition = (ListPartitionOraclev9i) it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 1);
				first=false;
			} else {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
			}
			appendStringWithSpace(buffer, "PARTITION");
			if (!partition.getName().toUpperCase().startsWith("SYS_")) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
			}
			appendStringWithSpace(buffer, "VALUES");
			appendStringWithSpace(buffer, '(');
			// An empty value text becomes VALUES (DEFAULT).
			if (!"".equalsIgnoreCase(partition.getColumns())) {
				appendStringWithSpace(buffer, partition.getColumns());
			} else {
				appendStringWithSpace(buffer, "DEFAULT");
			}
			appendStringWithSpace(buffer, ')');

			if (partition.getSegment() != null) {
				appendSegment(buffer, (SegmentOraclev9i) partition.getSegment(), true, prettyPrint, partition.getTablespace(), partition.getLogging());
			}
			// NO writes NOCOMPRESS and YES writes COMPRESS. Any other value writes NOCOMPRESS only
			// as a default.
			if (partition.getDataSegmentCompression().equalsIgnoreCase("NO")) {
				appendNewLine(buffer, prettyPrint, 1);	
				appendStringWithSpace(buffer, "NOCOMPRESS");                
			}else if (partition.getDataSegmentCompression().equalsIgnoreCase("YES")) {		
				appendNewLine(buffer, prettyPrint, 1);	
				appendStringWithSpace(buffer, "COMPRESS");
			} else if (storageDesign.
					getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer, prettyPrint, 1);	
				appendStringWithSpace(buffer, "NOCOMPRESS");
			}
			// Tablespace and logging are written here only when there is no segment, because
			// appendSegment has already written them from the partition's values.
			if (partition.getSegment() == null) {								
				if (partition.getTablespace() != null && 
						storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
					appendNewLine(buffer, 	prettyPrint, 1);
					appendStringWithSpace(buffer, "TABLESPACE");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTablespace()));
				}
				if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
					if (partition.getLogging().equalsIgnoreCase("YES")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "LOGGING");	
					} else if (partition.getLogging().equalsIgnoreCase("NO")) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "NOLOGGING");
					}
				}
			}
			
			// Partition LOB storage is left out for spatial tables. The table comes from the
			// tableObj field.
			Table table = (Table)tableObj.getObject();
			if (!table.isSpatialTable()) {
				Iterator lobs = partition.getLobStorages().iterator();
				while (lobs.hasNext()) {
					LobStorageOracle lob = (LobStorageOracle) lobs.next();
					appendLobStorage(buffer, (LobStorageOraclev9i) lob, prettyPrint);
				}
			}
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes the range partitions of a list. They are taken from the design-wide partition set,
	 * sorted by position and kept only when their partition list is the very same object. For a
	 * composite list, each partition is followed by its own hash subpartitions, an explicit
	 * subpartition count, or a list of list subpartitions, tried in that order.
	 */
	private void appendPartitions(StringBuffer buffer,
			PartitionListOraclev9i partitionList,   boolean composite, boolean prettyPrint) {
		PartitionSetOracle partitionSet = ((StorageDesignOraclev9i) partitionList.getStorageDesign()).getPartitionSet();
		Object[] partitionsList = partitionSet.toArray();
		Arrays.sort(partitionsList, new PossitionComparator());
		List sortedList = new ArrayList();
			for (int i = 0; i < partitionsList.length; i++) {
				sortedList.add(partitionsList[i]);
			}
		Iterator setIt = sortedList.iterator();
		boolean first=true;
		while (setIt.hasNext()) {
			PartitionOracle partition = (PartitionOracle) setIt.next();
			// Object identity, not name, decides membership here, unlike the text comparison used
			// for global index partitions.
			if (partition.getPartitionList() != null && 
					(partition.getPartitionList() == partitionList)) {
						if (first) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, '(');
							appendNewLine(buffer, prettyPrint, 1);
							first=false;
						} else {
							appendStringWithSpace(buffer, ',');
							appendNewLine(buffer, prettyPrint, 1);
						}
						appendStringWithSpace(buffer, "PARTITION");
						if (!partition.getName().toUpperCase().startsWith("SYS_")) {
							appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
						}
						appendStringWithSpace(buffer, "VALUES LESS THAN");
						appendStringWithSpace(buffer, '(');
						appendStringWithSpace(buffer, partition.getValueList());
						appendStringWithSpace(buffer, ')');

						if (partition.getSegment() != null) {
							appendSegment(buffer, (SegmentOraclev9i) partition.getSegment(), true, prettyPrint, partition.getTableSpace(), partition.getLogging());
						} else if (partition.getIOTOverflowSegment()!= null) {
							appendStringWithSpace(buffer, "OVERFLOW");
							appendSegment(buffer, (SegmentOraclev9i) partition.getIOTOverflowSegment(), true, prettyPrint, partition.getTableSpace(), partition.getLogging());
						} else {							
							if (partition.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
								appendNewLine(buffer, prettyPrint, 2);
								appendStringWithSpace(buffer, "TABLESPACE");
								appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTableSpace()));
							}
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
						Table table = (Table)tableObj.getObject();
						if (!table.isSpatialTable()) {
							Iterator lobs = (partition.getLobs()).iterator();
							while (lobs.hasNext()) {
								LobStorageOracle lob = (LobStorageOracle) lobs.next();
								appendLobStorage(buffer, (LobStorageOraclev9i) lob, prettyPrint);
							}
						}
						if (composite){
							// appendHashSubPartitions returns false when it wrote nothing, which
							// always happens while a subpartition template is in use. Only then
							// are the count and list forms tried; for example, quantity 2 gives
							// "SUBPARTITIONS 2".
							if (!appendHashSubPartitions(buffer, (PartitionOraclev9i) partition, partitionList, prettyPrint)) {
								if (partition.getSubPartitionsQuantity() > 0) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "SUBPARTITIONS");
									appendStringWithSpace(buffer, partition.getSubPartitionsQuantity());
									if (!"".equalsIgnoreCase(partition.getSubPartitionsTableSpaces())) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "STORE IN");
										appendStringWithSpace(buffer, '(');
										appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partition.getSubPartitionsTableSpaces()));
										appendStringWithSpace(buffer, ')');
									}
								} else if (partition.getListPartitions().size() > 0) {
									boolean firstListPart=true;
									Iterator listPartitions = partition.getListPartitions().iterator();
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, '(');
									while (listPartitions.hasNext()) {
										ListStorageTemplatePartitionOraclev9i listPartition = (ListStorageTemplatePartitionOraclev9i) listPartitions.next();
										if (!firstListPart) { 
											appendStringWithSpace(buffer, ',');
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
										appendStringWithSpace(buffer,listPartition.getValueList() );									
										appendStringWithSpace(buffer, ')');
										appendPartStorage(buffer, listPartition, prettyPrint);
									}
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, ')');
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
	 * Writes the hash subpartitions defined directly for one range partition, and only when the
	 * list uses no subpartition template. It scans the design-wide hash partition set for entries
	 * whose parent is this very partition, and returns true when at least one was written.
	 */
	private boolean appendHashSubPartitions(StringBuffer buffer,
			PartitionOraclev9i partition, PartitionListOraclev9i partitionList, boolean prettyPrint) {
		boolean result = false;
		if (partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
			HashPartitionSetOracle hashPartitionSet = ((StorageDesignOracle) partition.getStorageDesign()).getHashPartitionSet();
			Iterator setIt = hashPartitionSet.iterator();
			boolean first=true;
			while (setIt.hasNext()) {
				HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) setIt.next();
				if (hashPartition.getSubPartitionOf() == partition) {
					if (first) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');
						first=false;
						result = true;
					} else {
						appendStringWithSpace(buffer, ',');
						appendNewLine(buffer, prettyPrint, 1);
					}
					appendStringWithSpace(buffer, "SUBPARTITION");
					if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
						appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
					}
					appendPartStorage(buffer, hashPartition, prettyPrint);
				}
			}
			if (!first) {
				appendStringWithSpace(buffer, ')');
			}
		}
		return result;
	}

	/**
	 * Lists each partition of a hash-partitioned table in parentheses, with its name, tablespace
	 * and LOB items. Returns true when the proxy has at least one partition.
	 */
	private boolean appendHashPartitions(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		boolean result = false;
		Iterator it = tableProxy.getPartitions().iterator();
		boolean first=true;
		while (it.hasNext()) {
			HashPartitionOraclev9i hashPartition = (HashPartitionOraclev9i) it.next();
			if (first) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 1);
				first=false;
				result = true;
			} else {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
			}
			appendStringWithSpace(buffer, "PARTITION");
			if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
				appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
			}
			if (hashPartition.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getTableSpace()));
			}
			appendHashPLobItems(buffer, hashPartition, prettyPrint);
		}
		if (!first) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
		return result;
	}

	/**
	 * Writes the LOB storage of one hash partition. It scans the design-wide LOB item set for
	 * items whose hash partition has the same text, compared without case. The segment name is
	 * passed as empty, so the item name or the tablespace decides the STORE AS text.
	 */
	private void appendHashPLobItems(StringBuffer buffer,
			HashPartitionOraclev9i hashPartition, boolean prettyPrint) {
		HashPartitionLobItemSetOraclev9i hashPLobItemSet = ((StorageDesignOraclev9i) hashPartition.getStorageDesign()).getHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext()) {
			HashPartitionLobItemOraclev9i hashPLobItem = (HashPartitionLobItemOraclev9i) setIt.next();
			if (hashPLobItem.getHashPartition() != null && 
					(hashPLobItem.getHashPartition().toString().equalsIgnoreCase(hashPartition.toString()))) { 
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem, hashPLobItem.getLobColumn(), "", hashPLobItem.getTableSpace(), prettyPrint);
			}
		}
	}
	
	/**
	 * Writes "LOB (column) STORE AS [segment] [( TABLESPACE ts )]". The column may be a
	 * ColumnProxy or any object whose text is its name. A null or empty name writes an error
	 * comment in place of the name and raises the error count. For STORE AS, a given segment name
	 * wins; with none, the LOB object's own name is used only when there is no tablespace. For
	 * example, an empty segment name with tablespace TS gives "STORE AS ( TABLESPACE TS )".
	 */
	private void appendLobPartitioningStorage(StringBuffer buffer, StorageObject lobObject,
			Object column, String lobSegName, TableSpaceOracle tableSpace, boolean prettyPrint) {
		appendStringWithSpace(buffer, "LOB");
		appendStringWithSpace(buffer, '(');
		if (column instanceof ColumnProxy) {
			appendStringWithSpace(
					buffer,
					storageDesign.getFormatedName((ColumnProxy) column));
		} else {
			String columnName = "";
			if (column != null) {
				columnName = column.toString();
			}
			if (columnName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(columnName));
			} else {
				appendNewLine(buffer, prettyPrint, 0);
				buffer.append("--  ERROR: Lob ");
				buffer.append(lobObject.getName());
				buffer.append(" has no Column specified");
				getStatus().incrementErrors();
			}
		}
		appendStringWithSpace(buffer, ')');
		appendStringWithSpace(buffer, "STORE AS");
		if (!lobSegName.equalsIgnoreCase("")) {
			appendStringWithSpace(buffer,
					storageDesign.getFormatedName(lobSegName));
		} else if (tableSpace == null) {
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobObject));
		}
		if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLESPACE");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes the full LOB storage clause of a LOB column: the column, an optional segment name,
	 * and then in parentheses the tablespace, STORAGE parameters, CHUNK, RETENTION or PCTVERSION,
	 * FREEPOOLS, storage in row, cache and logging. A null storage writes nothing.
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
			if (lobStorage.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// The STORAGE ( opener is written before it is known whether any parameter qualifies.
			// If none does, the buffer is cut back from its last "STORAGE (" so no empty clause
			// remains.
			if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()){
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');					
				appendNewLine(buffer, prettyPrint, 3);
				boolean props = false;
				if (lobStorage.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}
				if (lobStorage.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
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
				// FREELIST GROUPS is written only for a value above 1, and FREEPOOLS below only
				// when freelist groups are 1 or less, so at most one of them appears.
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() && lobStorage.getSCFreelistGroups() > 1) {
					appendNewLine(buffer, prettyPrint, 3);
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, lobStorage.getSCFreelistGroups());
					props = true;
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
			if (lobStorage.getFreepools() > 0 && lobStorage.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, lobStorage.getFreepools());
			}
			
			// The storage-in-row clause reads the tableProxy field, not a parameter, so this
			// method relies on doAppend having set that field.
			appendStorageInRow(buffer, tableProxy, lobStorage.getStorageInRow(), prettyPrint);
			appendNewLine(buffer, prettyPrint, 2);	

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
	 * Writes a segment's physical attributes: PCTFREE, optional PCTUSED, INITRANS and MAXTRANS,
	 * then tablespace, logging and a STORAGE block, each controlled by a design setting. A null
	 * segment writes nothing.
	 */
	private void appendSegment(StringBuffer buffer,
			SegmentOraclev9i segment, boolean pctUsed, boolean prettyPrint, TableSpaceOracle tableSpace, String logging) {
		if (segment != null) {
			if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL() ){
				if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL() ){
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTFREE");
					appendStringWithSpace(buffer, segment.getPCTFree());
				}
				// Callers pass false for index segments and for index-organized tables, so PCTUSED
				// appears only for table and partition data segments.
				if(pctUsed && storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()){
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "PCTUSED");
					appendStringWithSpace(buffer, segment.getPCTUsed());
				}
				if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()){
					// A value above 1 is written as stored; otherwise the literal default is
					// written only with default settings. MAXTRANS below follows the same rule.
					if(segment.getInitrans() > 1){
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, segment.getInitrans());
					} else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "INITRANS");
						appendStringWithSpace(buffer, "1");
					}
					if(segment.getMaxTrans() > 1){
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, segment.getMaxTrans());
					}else if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
						appendNewLine(buffer, prettyPrint, 2);
						appendStringWithSpace(buffer, "MAXTRANS");
						appendStringWithSpace(buffer, "255");
					}
				}
			}

			if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() ){
				// A tablespace passed by the caller takes precedence over the segment's own
				// tablespace.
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
			
			// An empty logging value writes nothing. "NO" writes NOLOGGING, and any other
			// non-empty value, such as YES, writes LOGGING.
			if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && 
					!"".equals(logging)) {
				appendNewLine(buffer, prettyPrint, 2);
				if(logging.equalsIgnoreCase("NO")) {
					appendStringWithSpace(buffer, "NOLOGGING");
				} else {
					appendStringWithSpace(buffer, "LOGGING");
				}
			}

			if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()){
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 2);
				boolean props = false;
				if (segment.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, segment.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}
				if (segment.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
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
				// As in appendLobStorage, an empty STORAGE block is cut back from its last opener.
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					buffer = buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
				}							
			}

		}
	}

	/**
	 * Writes TABLESPACE for the table only when the setting is on and the tablespace exists and is
	 * not named [NONE].
	 */
	private void appendTableSpace(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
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
	 * Writes the organization and physical attributes of a non-clustered table. Index organization
	 * gives ORGANIZATION INDEX with the IOT options and an optional overflow clause. Heap
	 * organization is written only as a default and not for tables where isBST is true, and it
	 * gets COMPRESS or a default NOCOMPRESS. Partitioned tables end with ENABLE or DISABLE ROW
	 * MOVEMENT.
	 */
	private void appendOrganization(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
		if (indexOrg) {		
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ORGANIZATION");
			appendStringWithSpace(buffer, "INDEX");
		} else if (!indexOrg &&
				storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() && 
				!((Table) tableProxy.getObject()).isBST()){
			appendNewLine(buffer,prettyPrint,1);
			appendStringWithSpace(buffer, "ORGANIZATION");
			appendStringWithSpace(buffer, "HEAP");
		}
		// Without a segment only tablespace and logging are written. With a segment, appendSegment
		// writes them and uses PCTUSED only for heap tables.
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
			appendSegment(buffer, (SegmentOraclev9i) tableProxy.getSegment(), !indexOrg, prettyPrint,tableProxy.getTableSpace(), tableProxy.getLogging());
		}
		if (indexOrg) {			
			if (tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
				appendNewLine(buffer,prettyPrint,1);
				appendStringWithSpace(buffer, "MAPPING TABLE");
			}
			// PCTTHRESHOLD and COMPRESS are written when positive; otherwise their default forms
			// appear only with default settings.
			if (tableProxy.getIotPctThreshold() > 0) {
				appendNewLine(buffer,prettyPrint,1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, (tableProxy.getIotPctThreshold()));
			}else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendNewLine(buffer,prettyPrint,1);
				appendStringWithSpace(buffer, "PCTTHRESHOLD");
				appendStringWithSpace(buffer, "50");
			}
			if (tableProxy.getIotCompress() > 0) {
				appendNewLine(buffer,prettyPrint,1);
				appendStringWithSpace(buffer, "COMPRESS");
				appendStringWithSpace(buffer, tableProxy.getIotCompress());
			}else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
				appendNewLine(buffer,prettyPrint,1);
				appendStringWithSpace(buffer, "NOCOMPRESS");
			}
			TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
			String overflowLogging =  tableProxy.getIotOverflowLogging();
			SegmentOraclev9i overflowSegment = (SegmentOraclev9i) tableProxy.getIotOverflowSegment();
			ColumnProxy includingColumn = tableProxy.getIotIncluding();

			// An overflow clause is written when any overflow setting exists, with INCLUDING first
			// if it is set. A missing overflow tablespace or logging value falls back to the
			// table's own, so with no overflow tablespace and a table tablespace of USERS the
			// output is "OVERFLOW TABLESPACE USERS".
			if (overflowTableSpace != null || !overflowLogging.equals("") ||
					overflowSegment != null || includingColumn != null) {
				appendNewLine(buffer,prettyPrint,1);
				if(includingColumn != null ){
					appendStringWithSpace(buffer, "INCLUDING");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(includingColumn));
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "OVERFLOW");
				if(overflowTableSpace == null){
					overflowTableSpace = tableProxy.getTableSpace();
				}
				if(overflowLogging.equals("")){
					overflowLogging = tableProxy.getLogging();
				}
				if(overflowSegment != null){
					appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
				}else{
					if (overflowTableSpace != null
							&& storageDesign.getDesign().getSettings()
							.isIncludeTablespaceInDDL()) {
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer,
								storageDesign.getFormatedName(overflowTableSpace));
					}
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
						if ("NO".equalsIgnoreCase(overflowLogging)) {
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "NOLOGGING");
						} else if ("YES".equalsIgnoreCase(overflowLogging)){
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "LOGGING");
						}
					}
				}
			}
		} else if (tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
			appendNewLine(buffer, prettyPrint, 1);	
			appendStringWithSpace(buffer, "COMPRESS");	
		}  else if (storageDesign.
				getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 1);	
			appendStringWithSpace(buffer, "NOCOMPRESS");
		}
		if ("YES".equalsIgnoreCase(tableProxy.getPartitioned())) {
			appendNewLine(buffer, prettyPrint, 1);
			// Only ENABLE turns row movement on; any other value writes DISABLE.
			if ("ENABLE".equalsIgnoreCase(tableProxy.getParttitionedRowMovement())) {
			appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}
			appendStringWithSpace(buffer, "ROW MOVEMENT");
		}
	}

	/**
	 * For a clustered table, writes CLUSTER name (columns), where the column list is turned from
	 * stored IDs into names and left out when empty. Otherwise it writes the organization clause
	 * and, for non-spatial tables, each table LOB storage.
	 */
	private void appendCluster(StringBuffer buffer,
			TableProxyOraclev9i tableProxy, boolean prettyPrint) {
		ClusterOraclev9i cluster = (ClusterOraclev9i) tableProxy.getCluster();
		if (cluster != null) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "CLUSTER");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(cluster));
			if (!"".equalsIgnoreCase(tableProxy.getClusterColumns())) {
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
				appendStringWithSpace(buffer, ')');
			}
		} else {			
			appendOrganization(buffer, tableProxy, prettyPrint);
			Table table = (Table)tableObj.getObject();	
			if (!table.isSpatialTable()) {
				for (int i = 0; i < tableProxy.getLobStorages().size(); i++) {
					appendLobStorage(buffer, (LobStorageOraclev9i) tableProxy.getLobStorages().getElement(i), prettyPrint);
				}
			}
		}
	}

	/**
	 * Orders table partitions by ascending position and returns 0 for equal positions, so the
	 * stable Arrays.sort keeps their set order.
	 */
	static class PossitionComparator implements Comparator {
		public int compare(Object one, Object two) {
			if (((PartitionOraclev9i) one).getPosition() > ((PartitionOraclev9i) two).getPosition()) {
				return 1;
			} else if (((PartitionOraclev9i) one).getPosition() < ((PartitionOraclev9i) two).getPosition()) {
				return -1;
			}
			return 0; //equal
		}
	}
	/**
	 * Writes GRANT statements for the table by scanning the design-wide permission set for entries
	 * tied to this proxy, either as table grants or as column grants. A table entry can produce
	 * two statements: one for plain privileges and one for privileges with grant option, each
	 * skipped when its privilege text is empty.
	 */
	private void appendPermissions(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComments = "";
	    PermissionsSetOracle permissionsSet =  ((StorageDesignOracle) tableProxy.getStorageDesign()).getPermissionsSet();
	    Iterator it = permissionsSet.iterator();
	    while (it.hasNext()) {
            PermissionsOraclev9i permissions = (PermissionsOraclev9i) it.next();
            if (permissions.getTable() != null) {
                if (permissions.getTable().equals(tableProxy)) {
                    if (!permissions.getPrivileges().equalsIgnoreCase("")) {
                        // GRANT [PRIVILEDGES]
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendComment(oldbuffer, permissions);
                		appendStringWithSpace(buffer, "GRANT");
                		appendPrivileges(buffer, permissions); 
                		appendObject(buffer, permissions, prettyPrint);
                		appendTo(buffer, permissions, storageDesign);
                		appendHierrarchyOption(buffer, permissions, prettyPrint);
                		
                		// For table grants the head text is "GRANT ON table TO grantee", built
                		// from the two lookup helpers below.
                		advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO "+ getPermissionsTO(permissions);
                        appendToBuffer(oldbuffer, buffer, advancedComments);
                        appendNewLine(buffer, prettyPrint, 0);
                        buffer.append(';');
                        appendNewLine(buffer, prettyPrint, 0);
                        appendToBuffer(oldbuffer, buffer, advancedComments);                    
                        
                    }
                    
                    if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")) {
                        // GRANT [PRIVILEDGES] WITH GRANT OPTION
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendNewLine(oldbuffer, prettyPrint, 0);
                        appendComment(oldbuffer, permissions);
                		appendStringWithSpace(buffer, "GRANT");
                		appendPrivilegesWithGrantOption(buffer, permissions);
                		appendObject(buffer, permissions, prettyPrint);
                		appendTo(buffer, permissions, storageDesign);
                		appendGrantOption(buffer, permissions);
                		appendHierrarchyOption(buffer, permissions, prettyPrint);  
                		
                		advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO "+ getPermissionsTO(permissions);
                        appendToBuffer(oldbuffer, buffer, advancedComments);
                        appendNewLine(buffer, prettyPrint, 0);
                        buffer.append(';');
                        appendNewLine(buffer, prettyPrint, 0);
                        appendToBuffer(oldbuffer, buffer, advancedComments);                        
                    }
                }
            }
            if (permissions.getColumnsTable() != null) {
                if (permissions.getColumnsTable().equals(tableProxy)) {
                    // Pass 0 reads the plain column grants and pass 1 the grants with grant
                    // option; only pass 1 adds WITH GRANT OPTION.
                    for (int i = 0; i < 2; i++) {
                        List<String> colEntries = i == 0 ? permissions.getColumnEntries() : permissions.getColumnWithGrantOptionEntries();
                        Iterator<String> colEntIt = colEntries.iterator();
                        while (colEntIt.hasNext()) {
                            String colEntry = colEntIt.next();
                            // Each entry is "column, privilege", split at the first comma. For
                            // example, "SALARY, SELECT" gives column SALARY and privilege SELECT.
                            // Entries without a comma or with an empty part are skipped.
                            int commaIndex = colEntry.indexOf(',');
                            if (commaIndex > -1) {
                                String colName = colEntry.substring(0, commaIndex).trim();
                                String colPriv = colEntry.substring(commaIndex + 1).trim();
                                if (colName.length() > 0 && colPriv.length() > 0) {
                                    List columns = tableObj.getChildObjects(0);
                                    Iterator colIt = columns.iterator();
                                    while (colIt.hasNext()) {
                                        CompareObjectSelection columnSel = (CompareObjectSelection) colIt.next();
                                        ModelIDObject column = columnSel.getObject();
                                        if(column != null && column.getName().equals(colName)) {
                                        	// The grant is written only for a column that exists
                                        	// in the source or is selected for creation. The
                                        	// search stops at the first column whose name matches.
                                        	if (!columnSel.canBeCreate() || columnSel.isSelected()){
                                        		appendNewLine(oldbuffer, prettyPrint, 0);
                                        		appendNewLine(oldbuffer, prettyPrint, 0);
                                        		appendStringWithSpace(buffer, "GRANT");
                                        		appendStringWithSpace(buffer, colPriv);
                                        		appendStringWithSpace(buffer, '(');
                                        		appendStringWithSpace(buffer, getFormattedSelectedName(columnSel, storageDesign));
                                        		appendStringWithSpace(buffer, ')');
                                        		appendObject(buffer, permissions, prettyPrint);
                                        		appendTo(buffer, permissions, storageDesign);
                                        		if(i>0){
                                        			appendGrantOption(buffer, permissions);
                                        		}
                                        		// For column grants the head text is the whole
                                        		// statement built so far.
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
	}

	/**
	 * Returns the grantee's name: the user when set, otherwise the role, otherwise an empty
	 * string.
	 */
	private String getPermissionsTO(PermissionsOraclev9i permissions) {
		if(permissions.getUser()!=null) {
			return permissions.getUser().getName();
		}
		if(permissions.getRole()!=null) {
			return permissions.getRole().getName();
		}
		return "";
	}

	/**
	 * Returns the DDL name of the granted table, taken from the table entry first and the
	 * column-grant table second, or an empty string.
	 */
	private String getPermissionsON(PermissionsOraclev9i permissions) {
		if(permissions.getTable()!=null) {
			return permissions.getTable().getLongNameDDL();
		}
		if(permissions.getColumnsTable()!=null) {
			return permissions.getColumnsTable().getLongNameDDL();
		}		
		return "";
	}
	
	private void appendPrivileges(StringBuffer buffer, PermissionsOraclev9i permissions){
		buffer.append(permissions.getPrivileges());
	}
	
	private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions){
		buffer.append(permissions.getPrivilegesWithGrantOption());		
	}
	
	/**
	 * A column-level entry falls back to its columns table. When neither table is set, no ON
	 * clause is written.
	 */
	private void appendObject(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint){
		TableProxyOracle tableProxy = permissions.getTable(); 
		if (tableProxy == null) {
			tableProxy = permissions.getColumnsTable();
		}
		if(tableProxy != null){			
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		}
	}
	
	/**
	 * WITH GRANT OPTION is left out whenever the grant has a role.
	 */
	private void appendGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions) {
		if(permissions.getRole()==null){
			appendStringWithSpace(buffer, "WITH GRANT OPTION");
		}
	}
	
	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
		if("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
		}
	}

	/**
	 * Writes the indexes first and then the primary and unique keys, so key constraints follow
	 * their indexes in the script.
	 */
	private void appendIndexes(StringBuffer oldbuffer,
			TableProxyOracle tableProxy, CompareObjectSelection engObject, boolean prettyPrint) {
		appendIndexes(oldbuffer, engObject, tableProxy, prettyPrint);
		appendPKAndUK(oldbuffer, engObject, prettyPrint);
	}

	/**
	 * Returns false in this class, so merge flags alone decide which columns and keys are written.
	 * The method is public and not final, so it can be overridden.
	 */
	public boolean isRenamed() {
		return false;
	}

	/**
	 * Writes each index in the selection's child list 1 that exists in the source or is selected
	 * for creation. Before each write, the shared cssbIndex receives the surviving columns with
	 * their sort order, the index expression and the table's DDL name.
	 */
	private void appendIndexes(StringBuffer oldbuffer, CompareObjectSelection table, TableProxyOracle tableProxy, boolean prettyPrint) {
		List chIndexes = table.getChildObjects(1);

		Iterator it = chIndexes.iterator();
		while (it.hasNext()) {
			CompareObjectSelection index = (CompareObjectSelection) it.next();
			if (!index.canBeCreate() || index.isSelected()) {
				Index theIndex = (Index) index.getObject();
				if(theIndex != null) {
					StringBuffer columnList = getColumnsForRestore(table, theIndex, prettyPrint, true);
					cssbIndex.setRenamed(isRenamed());
					cssbIndex.setRestoredColumns(columnList);
					cssbIndex.setRestoredExpression(theIndex.getIndexExpression());
					cssbIndex.setTableName(storageDesign.getFormatedLongNameDDL(tableProxy));
					cssbIndex.doAppend(oldbuffer, theIndex, prettyPrint);
				}
			}
		}
	}

	/**
	 * Writes ALTER TABLE ... ADD statements for the keys in child list 2. The comparator supplies
	 * the source table and its proxy, and key proxies are looked up there.
	 */
	private void appendPKAndUK(StringBuffer oldbuffer, CompareObjectSelection table, boolean prettyPrint) {
		TableComparator comp = (TableComparator) table.getPropertiesComparator();
		Table sourceTable =	comp.getSourceTable();
		TableProxyOraclev9i sourceTableProxy = (TableProxyOraclev9i)comp.getSourceTableProxy();
		List chIndexes = table.getChildObjects(2);
		Iterator it = chIndexes.iterator();
		while (it.hasNext()) {
			CompareObjectSelection index = (CompareObjectSelection) it.next();
			// && binds tighter than ||, so new but unselected keys are skipped, and OID keys are
			// skipped whether or not they are selected.
			if(index.canBeCreate() && !index.isSelected() || (((Index)index.getObject()).isOidKey())) {
				continue;
			}
			// PKs are added by ALTER TABLE only for tables not based on a structured type and not
			// index-organized. An empty column list is reported as an error instead.
			if (((Index)index.getObject()).isPK() && index.isSelected() && sourceTable.getBasedOnStructuredType() == null
					&& (sourceTableProxy == null || !"INDEX".equalsIgnoreCase(sourceTableProxy.getOrganization()))) {
				// PK columns are listed without sort order. An empty result writes an error
				// instead of a statement.
				StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(),prettyPrint, false);
				if(isNotEmpty(columnList.toString())) {
					appendPKDefinition(oldbuffer, sourceTableProxy,(Index) index.getObject(), columnList, prettyPrint);
				} else {
					appendError(oldbuffer, prettyPrint, "Index "+index.getObject().toString()+" without columns");
				}
			}
			if (((Index)index.getObject()).isUnique() && index.isSelected()) {
				StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(),prettyPrint, false);
				if(isNotEmpty(columnList.toString())) {
					// The unique key proxy is found in the source proxy's unique key set by the
					// model key's object ID.
					UniqueOraclev9i unique = (UniqueOraclev9i)sourceTableProxy.getUniqueKeys().getObjectByID(index.getObject().getObjectID());
					appendUniqueDefinition(oldbuffer, sourceTableProxy,unique, prettyPrint, columnList);
				} else {
					appendError(oldbuffer, prettyPrint, "Index "+index.getObject().toString()+" without columns");
				}
			}
		}
	}

	/**
	 * Writes "-- ERROR: message" on its own line and raises the error count.
	 */
	private void appendError(StringBuffer oldbuffer, boolean prettyPrint, String errorMsg) {
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(oldbuffer, "--  ERROR: ");
		appendString(oldbuffer, errorMsg);
		appendNewLine(oldbuffer, prettyPrint, 0);
		getStatus().incrementErrors();		
	}

	/**
	 * For each table-level check constraint marked for merge, adds ALTER TABLE ... ADD CONSTRAINT
	 * name CHECK (rule) followed by its state, and raises the alter-table count for each
	 * statement. Constraints with an empty rule, or with isGenerateInDDL false, are skipped.
	 */
	private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		Iterator it = tableProxy.getTableCheckConstraints().iterator();
		while(it.hasNext()){
			TableCheckConstraintOracle constraint = (TableCheckConstraintOracle) it.next();
			TableLevelConstraint tlc = constraint.getTableConstraint();
			if(tlc.shouldBeMerge()) {
				String rule = tlc.getRule();
				String cname = constraint.getName().toUpperCase();
				// Names starting with SYS_ or "NULL SET GENERATED_", compared in upper case, are
				// cleared. The test below needs a non-empty name, so such constraints write
				// nothing.
				if (cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_")) {
					cname = ""; 
				}
				if (!"".equals(cname) && !"".equals(rule) && tlc.isGenerateInDDL()) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					// The length check uses the upper-cased name against the table proxy's limit.
					// An over-long name adds an error, but the statement is still written.
					if (cname.length() > tableProxy.getMaxNameLength()) {
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: Table constraint name length exceeds maximum allowed length("+ tableProxy.getMaxNameLength()+ ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					String formatedConstraintName = storageDesign.getFormatedName(constraint);
					String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, formattedLongName);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if(!"".equals(cname)) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, formatedConstraintName);
						appendNewLine(buffer, prettyPrint, 1);
					}	
					appendStringWithSpace(buffer, "CHECK");
					appendString(buffer, '(');	
					appendString(buffer,rule);
					appendString(buffer, ')');

					appendTableConstraintState(buffer, constraint, prettyPrint);

					String advancedComments = "Alter Table " + formattedLongName + " Add Constraint "+formatedConstraintName;
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					// The terminator is passed with an empty head text.
					appendToBuffer(oldbuffer, buffer, "");
					getStatus().incrementAlterTable();
				}
			}
		}
	}

	/**
	 * Builds an index's column list from the comparison. For each index column, in index order, it
	 * finds the matching node in child list 0 by equals. A column is listed when it exists in the
	 * source or is selected for creation, unless it is a dropped column whose counterpart is
	 * selected. Selected nodes use their formatted selected name, and the others use their
	 * counterpart's name. For example, index (A, B) where B is new and unselected gives just "A".
	 * An index column with no matching node contributes nothing.
	 */
	private StringBuffer getColumnsForRestore(CompareObjectSelection engObject,	Index index, boolean prettyPrint, boolean getColumnSortOrder) {
		StringBuffer columnList = new StringBuffer();
		boolean notFirst=false;
		List sourceColumns = engObject.getChildObjects(0);
		Iterator itIndCol = index.getElementsCollection().iterator();
		while (itIndCol.hasNext()) {
			Column indexCol = (Column) itIndCol.next();
			Iterator itTabCol = sourceColumns.iterator();
			while (itTabCol.hasNext()) {
				CompareObjectSelection tableCol = (CompareObjectSelection) itTabCol.next();
				ModelIDObject column = tableCol.getObject();
				if(column != null && column.equals(indexCol)) {
					if ((!tableCol.canBeCreate() || tableCol.isSelected()) && 
							!(tableCol.canBeDrop() && tableCol.getCorrespondentNode().isSelected())) {
						if (notFirst) {
							// Entries are separated by a comma, a line break and a space.
							columnList.append(',');  
							appendNewLine(columnList, prettyPrint, 1);
							columnList.append(' ');
						}
						String formattedColumnName;
						if(tableCol.isSelected()) formattedColumnName = getFormattedSelectedName(tableCol, storageDesign);
						else formattedColumnName = storageDesign.getFormatedName(
								tableCol.getCorrespondentNode().getObject());								
						appendStringWithSpace(columnList, formattedColumnName);
						if (getColumnSortOrder) {
							appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
						}
						notFirst=true;
					}
					break;
				}
			}
		}
		return columnList;
	}

	/**
	 * Writes ALTER TABLE ... ADD [CONSTRAINT name] PRIMARY KEY (...) for the source table's key,
	 * followed by optional RELY and EXCEPTIONS INTO statements. It writes nothing unless the
	 * proxy's key is the very object given as index, the key is marked for merge, at least one key
	 * column is marked, and the proxy lists columns.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev9i tableProxy, Index index, StringBuffer columnList, boolean prettyPrint) {
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		if (tableProxy != null) {
			PKProxyOraclev9i pk = getPKProxy(tableProxy);
			if (pk != null && pk.getObject() == index) {
				Index pkInd = pk.getIndex();
				if ((pkInd.shouldBeMerge() || isRenamed()) &&
						!hasNoMergeColumns(pkInd.getElements()) && !"".equalsIgnoreCase(pk.getColumns())) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment())) {
						appendComment(oldbuffer, pk);
					} else if(!"".equalsIgnoreCase(pk.getObject().getComment())) {
						appendComment(oldbuffer, pk.getObject());
					}
					String pkName = pk.getName();
					if (pkName.length() > tableProxy.getMaxNameLength()) {
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length("+ tableProxy.getMaxNameLength()+ ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if (!pkName.startsWith("SYS_")) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
					}
					advancedComment = buffer.toString();	
					appendStringWithSpace(buffer, "PRIMARY KEY");
					appendStringWithSpace(buffer, '(');
					// A non-empty index expression replaces the column list.
					if(!"".equals(pkInd.getIndexExpression())) appendStringWithSpace(buffer, pkInd.getIndexExpression());
					else appendStringWithSpace(buffer, columnList);
					 appendStringWithSpace(buffer, ')');
					 // Any value other than NO makes the key deferrable, with INITIALLY DEFERRED
					 // only for DEFERRED. The non-deferrable and immediate forms are written only
					 // as defaults.
					 if(!"NO".equalsIgnoreCase(pk.getDeferrable())) {
						 appendStringWithSpace(buffer, "DEFERRABLE");
						 if("DEFERRED".equalsIgnoreCase(pk.getInitially())) {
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
					 if(!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
						 appendUsingIndex(buffer, pk, prettyPrint);
					 }
					 if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
						 if ("YES".equalsIgnoreCase(pk.getEnable())) {
							 appendStringWithSpace(buffer, "ENABLE");
						 }else {
							 appendStringWithSpace(buffer, "DISABLE");
						 }
						 if ("YES".equalsIgnoreCase(pk.getValidate())) {
							 appendStringWithSpace(buffer, "VALIDATE");
						 }else {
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
					 appendToBuffer(oldbuffer, buffer, advancedComment);
					appendLineFinisher(buffer, prettyPrint);	
					appendToBuffer(oldbuffer, buffer, advancedComment);
					getStatus().incrementAlterTable();

					// RELY is set by a separate MODIFY CONSTRAINT statement after the key exists,
					// and only when the value is exactly "YES".
					if (pk.getRely().equals("YES")) {
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, "MODIFY");
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
						advancedComment = buffer.toString();		
						appendStringWithSpace(buffer, "RELY");
						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);	
						appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						getStatus().incrementAlterTable();
					}
					// EXCEPTIONS INTO is written only for an enabled key, as another MODIFY
					// CONSTRAINT statement.
					if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable()) ){
						appendNewLine(buffer, prettyPrint, 1);				
						appendStringWithSpace(buffer, "ALTER");
						appendStringWithSpace(buffer, "TABLE");
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
						advancedComment = buffer.toString();				
						appendNewLine(buffer, prettyPrint, 1);				
						appendStringWithSpace(buffer, "MODIFY");
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
						appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");
						appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));

						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);	
						appendToBuffer(oldbuffer, buffer, advancedComment);
						getStatus().incrementAlterTable();
					}
				}
			}
		}
	}
	
	/**
	 * Writes the unique constraint as ALTER TABLE ... ADD [CONSTRAINT name] UNIQUE (columns), with
	 * deferrable, USING INDEX and state clauses built like those of the primary key. It then adds
	 * RELY and EXCEPTIONS INTO statements when they are set. The column list comes from
	 * appendPKAndUK.
	 */
	private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, 
			UniqueOraclev9i unique, boolean prettyPrint, StringBuffer columnList) {
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		appendNewLine(oldbuffer, prettyPrint, 0);
		if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment())) {
			appendComment(oldbuffer, unique);
		} else if(!"".equalsIgnoreCase(unique.getObject().getComment())) {
			appendComment(oldbuffer, unique.getObject());
		}
		String uniqueName = unique.getName();
		if (uniqueName.length() > tableProxy.getMaxNameLength()) {
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length("+ tableProxy.getMaxNameLength()+ ")");
			appendNewLine(oldbuffer, prettyPrint, 0);
			getStatus().incrementErrors();
		}
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ADD");
		if (!uniqueName.startsWith("SYS_")) { 
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
		}
		appendStringWithSpace(buffer, "UNIQUE");
		// Here the head text runs up to and including UNIQUE, whereas for the PK it stops before
		// PRIMARY KEY.
		advancedComment = buffer.toString();
		appendStringWithSpace(buffer, '(');
		appendString(buffer, columnList);
		appendStringWithSpace(buffer, ')');
		 if(!"NO".equalsIgnoreCase(unique.getDeferrable())) {
			 appendStringWithSpace(buffer, "DEFERRABLE");
			 if("DEFERRED".equalsIgnoreCase(unique.getInitially())) {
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
		 if(!"NO".equalsIgnoreCase(unique.getUsingIndex())) {
			 appendUniqueUsingIndex(buffer, unique, prettyPrint);
		 }
		 if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			 if ("YES".equalsIgnoreCase(unique.getEnable())) {
				 appendStringWithSpace(buffer, "ENABLE");
			 }else {
				 appendStringWithSpace(buffer, "DISABLE");
			 }
			 if ("YES".equalsIgnoreCase(unique.getValidate())) {
				 appendStringWithSpace(buffer, "VALIDATE");
			 }else {
				 appendStringWithSpace(buffer, "NOVALIDATE");
			 }	
		 } else {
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
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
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
		if (unique.getExceptionsTable() != null && "YES".equalsIgnoreCase(unique.getEnable()) ){
			appendNewLine(buffer, prettyPrint, 1);				
			appendStringWithSpace(buffer, "ALTER");
			appendStringWithSpace(buffer, "TABLE");
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
			advancedComment = buffer.toString();				
			appendNewLine(buffer, prettyPrint, 1);				
			appendStringWithSpace(buffer, "MODIFY");
			appendStringWithSpace(buffer, "CONSTRAINT");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
			appendStringWithSpace(buffer, "ENABLE EXCEPTIONS INTO");
			appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(unique.getExceptionsTable()));

			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);	
			appendToBuffer(oldbuffer, buffer, advancedComment);
			getStatus().incrementAlterTable();
		}
	}

	/**
	 * Passes each bitmap join index of the proxy to a helper created on first need, which writes
	 * only the ones it accepts through canHandle.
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
	 * Writes a sequence and trigger for each auto-increment column through a helper. The helper is
	 * created once, with the storageDesign of the table being processed at that moment, and is
	 * reused for later tables.
	 */
	private void appendAutoIncTriggers(StringBuffer oldbuffer, TableProxyOraclev9i sourceProxy, boolean prettyPrint) {
		Table table = (Table)sourceProxy.getObject();
	    for(Column column: (Collection<Column>)(table).getElementsCollection()) {
	    	if(column.isAutoIncrementColumn()){
				if (ssbAutoIncCol == null) {
					ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
				}
				ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
			}
	    }
	}
}
