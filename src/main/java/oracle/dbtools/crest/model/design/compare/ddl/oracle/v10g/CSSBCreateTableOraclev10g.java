/*
 * Generates the Oracle DDL that creates one table picked in a model-comparison tree, and writes it
 * into the caller's buffer. doAppend is the entry point: it resolves the storage design and the
 * table proxy from the compared Table, writes auto-increment sequences and the table comment, then
 * writes a CREATE TABLE statement (global temporary or regular, with column list, OID, cluster or
 * organization, LOB storage, partitions and options). It then adds follow-up statements:
 * valid-time periods, check constraints, arcs, column comments, indexes, primary and unique keys,
 * bitmap join indexes, triggers, supplemental logging, grants and spatial registration. The fields
 * storageDesign, tableProxy and tableObj are set by doAppend and read by most helpers, so those
 * helpers rely on doAppend having run first. Most statements are built in a scratch StringBuffer
 * and passed to appendToBuffer with a short label.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.DDLGenerationStatus;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCreateBitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBArcConstraintOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.ValidTimeDimension;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SupplementalLogGroup;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.BitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ClusterOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionLobItemOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionLobItemSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.HashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexGlobalPartitionsListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionLobItemOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionLobItemSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexHashPartitionSetOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListPartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ListStorageTemplatePartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.LobStorageOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PermissionsOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.LobStorageOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.PartitionOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.TableProxyOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.TableProxyOraclev12c;

/**
 * Builds the CREATE TABLE statement for a compared table, together with its
 * comments, indexes, triggers, supplemental logging and permissions.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	/**
	 * Lazily created by getCSSBIndex and reused for every index and every local partition list of
	 * the generated table; its storage design is set only once, when it is created.
	 */
	private CSSBIndexOraclev10g cssbIndex = null;
	/**
	 * Created on the first selected arc and kept for later calls, so the arc generator is shared
	 * by every table this instance handles.
	 */
	private CSSBArcConstraintOracle cssbArcConstraintOracle = null;
	/**
	 * Physical proxy of the table being generated; doAppend sets it at the start and sets it back
	 * to null before returning.
	 */
	private TableProxyOraclev10g tableProxy = null;
	/**
	 * Comparison node of the current table. Helpers read its child lists by position: list 0 is
	 * treated as the columns, list 1 as the indexes and list 2 as the keys.
	 */
	private CompareObjectSelection tableObj;
	/**
	 * Bitmap join index generator, created on first use by appendBitmapJoinIndexes.
	 */
	private SSBCreateBitmapJoinIndexOraclev10g ssbBJIndex = null;

	/**
	 * Accepts a selection only when it can be created and wraps a Table. The argument is cast
	 * without a type check, so a non-selection object causes a ClassCastException and null causes
	 * a NullPointerException.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection)object).canBeCreate() &&
				((CompareObjectSelection)object).getObject() instanceof Table) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the whole script for one table into oldbuffer: sequences, comment, CREATE TABLE,
	 * constraints, arcs, comments, indexes, keys, triggers, logging, grants and spatial
	 * registration, in that order. Nothing past the comment is written when there is no proxy or
	 * when the proxy has a snapshot.
	 */
	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		Table table = null;
		// tableObj is assigned before the null check, so helpers later reached through this call
		// all see the same selection node.
		tableObj = (CompareObjectSelection)object;
		TableProxyOraclev10g ttp = null;
		if (object == null) { return; }
		if(tableObj.getObject() instanceof Table) {
			table = (Table)tableObj.getObject();
			Design design = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			// The storage design depends on the RDBMS site chosen for the table, so the same Table
			// can yield different DDL per site; it stays in the field for all helpers.
			storageDesign = (StorageDesignOracle)design.getStorageDesign(site, table);
			// The proxy is found by the table's object ID and cast to the v10g proxy type; any
			// proxy of another class would fail here with a ClassCastException.
			tableProxy = (TableProxyOraclev10g) storageDesign.getTableProxySet().getProxy(table.getObjectID());
			// The physical comparator is examined only to take the target proxy when the
			// comparator is the Oracle table comparator.
			PropertiesComparator pc = tableObj.getPropertiesComparator().getPhysicalPropertiesComparator();
			if (pc instanceof TableComparatorOracle) {
				ttp = (TableProxyOraclev10g)((TableComparatorOracle)pc).getTargetTableProxy();
			}
			if (table!=null) {
				// Tables in a type substitution hierarchy get only a one-line SQL comment instead
				// of DDL.
				if (table.getTypeSubstitution()==null) {
					// Sequences for auto-increment columns are written before the table comment
					// and the CREATE, so they precede the table in the script.
					Iterator itCol = table.getElementsCollection().iterator();
					while (itCol.hasNext()) {
						Column column = (Column) itCol.next();
						if (column.isAutoIncrementColumn()) {
							appendAutoIncrementSequence(oldbuffer, column, prettyPrint);
						}
					}
					// The physical comment wins when it was changed on the proxy; otherwise the
					// logical table comment is used.
					if (tableProxy != null && tableProxy.isCommentChanged()) {
						appendComment(oldbuffer, tableProxy);
					} else {
						appendComment(oldbuffer, table);
					}
					// An over-long name does not stop generation: an ERROR comment line is
					// written, the error count goes up, and the CREATE still follows.
					if (tableProxy != null && tableProxy.getName().length() > tableProxy.getMaxNameLength()) {
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: Table name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					// buffer collects one statement at a time; advancedComment keeps its text up
					// to the table name and serves as the label passed to appendToBuffer.
					StringBuffer buffer = new StringBuffer();
					String advancedComment = "";

					// A proxy that has a snapshot gets no CREATE and none of the dependent
					// statements below.
					if (tableProxy != null && tableProxy.getSnapshot() == null) {
						appendBeforeCreateScript(oldbuffer, prettyPrint, table);
						appendStringWithSpace(buffer, "CREATE");
						// Global temporary branch: column list, ON COMMIT clause, OID clause,
						// temporary tablespace and cache. Cluster, organization, partitions and
						// parallel are not written for these tables.
						if ("YES".equalsIgnoreCase(tableProxy.getTemporary())) {
							appendStringWithSpace(buffer, "GLOBAL");
							appendStringWithSpace(buffer, "TEMPORARY");
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
							advancedComment = buffer.toString();
							appendElementList(buffer, table, tableProxy, prettyPrint);
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "ON");
							appendStringWithSpace(buffer, "COMMIT");
							// Example: getTempPreserveRows "yes" gives ON COMMIT PRESERVE ROWS;
							// any other value, including empty, gives DELETE ROWS.
							if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows())) {
								appendStringWithSpace(buffer, "PRESERVE ROWS");
							} else {
								appendStringWithSpace(buffer, "DELETE ROWS");
							}

							// Passing a null proxy makes appendOid write at most OBJECT IDENTIFIER
							// IS PRIMARY KEY and skip the OIDINDEX clause.
							appendOid(buffer, table, null, prettyPrint);
							
							TemporaryTablespaceOracle tablespace = tableProxy.getTemporaryTablespace();
							// The temporary tablespace is written only for storage designs that
							// are instances of StorageDesignOraclev11g, and only when tablespaces
							// are included by the design settings.
							if (tablespace != null && storageDesign instanceof StorageDesignOraclev11g &&
									storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "TABLESPACE");
								appendStringWithSpace(buffer, storageDesign.getFormatedName(tablespace));
							}
							// CACHE is written for "YES"; NOCACHE is written only when default
							// settings are included, otherwise the clause is left out.
							if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "CACHE");
							} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOCACHE");
							}
						} else {
							// Regular table branch. The order is column list, OID, cluster or
							// organization with LOB storage, column properties, partitioning, then
							// cache and parallel.
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
							advancedComment = buffer.toString();
							appendElementList(buffer, table, tableProxy, prettyPrint);
							appendOid(buffer, table, tableProxy, prettyPrint);
							appendCluster(buffer, tableProxy, prettyPrint);
							appendColumnProperties(buffer, table, tableProxy, prettyPrint);
							appendPartitionList(buffer, tableProxy, prettyPrint);
							// Cache and parallel clauses are written only for tables not stored in
							// a cluster.
							if (tableProxy.getCluster() == null) {
								// CACHE/NOCACHE is not written for index-organized tables.
								if (!"INDEX".equals(tableProxy.getOrganization())) {
									if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "CACHE");
									} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "NOCACHE");
									}
								}

								// Example: parallel "YES" with degree "4" gives PARALLEL 4; an
								// empty degree gives plain PARALLEL; a non-YES value gives
								// NOPARALLEL only when defaults are included.
								if ("YES".equalsIgnoreCase(tableProxy.getParallel())) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "PARALLEL");
									if (!"".equals(tableProxy.getDegree())) {
										appendStringWithSpace(buffer, tableProxy.getDegree());
									}
								} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "NOPARALLEL");
								}
							}
						}
						// Row dependency and row movement clauses come last and are written for
						// both temporary and regular tables.
						appendRowDependency(buffer, tableProxy, prettyPrint);
						appendRowMovement(buffer, tableProxy, prettyPrint);

						// The statement body and then its terminator are handed to appendToBuffer
						// in two calls with the same label; this pattern is used for each
						// statement built in a scratch buffer in this class.
						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);
						appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						// One created table is counted in the status for each CREATE written.
						getStatus().incrementCreateTable();

						// Dependent statements follow the after-create script, so they run once
						// the table exists.
						appendAfterCreateScript(oldbuffer, prettyPrint, table);
						appendValidTimes(oldbuffer, table, tableProxy, prettyPrint);
						appendColumnCheckConstraints(oldbuffer, tableProxy, prettyPrint);
						appendTableLevelCheckConstraints(oldbuffer, tableProxy, prettyPrint);
						// getChildIndex returns -1 when the node has no arc list; only arcs
						// selected in the comparison are generated.
						int arcsIndex = tableObj.getChildIndex(ModelIdObjectSelection.ARCS);
						if(arcsIndex > -1) {
							Iterator arcIt = tableObj.getChildObjects(arcsIndex).iterator();
							while(arcIt.hasNext()) {
								CompareObjectSelection arcSel = (CompareObjectSelection)arcIt.next();
								if(arcSel.isSelected()) {
									if(cssbArcConstraintOracle == null) {
										cssbArcConstraintOracle = new CSSBArcConstraintOracle();
									}
									cssbArcConstraintOracle.appendArcConstraint(oldbuffer, arcSel, prettyPrint);
								}
							}
						}
						// COMMENT ON statements are written only when the design setting asks for
						// comments in the RDBMS.
						if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
							appendTableCommentOn(oldbuffer, tableObj, tableProxy, storageDesign, prettyPrint);
						}
						if(tableProxy != null) {
							// Indexes come before keys so that a key whose USING INDEX names an
							// existing index finds it already created.
							appendIndexes(oldbuffer, tableProxy, tableObj, prettyPrint);
							appendBitmapJoinIndexes(oldbuffer, tableProxy, prettyPrint);
							appendAutoIncTriggers(oldbuffer, tableProxy, prettyPrint);
							appendLogGroups(oldbuffer, tableProxy, prettyPrint, getStatus());
							appendLogIDKeys(oldbuffer, tableProxy, prettyPrint, getStatus());
							appendPermissions(oldbuffer, tableProxy, prettyPrint);
						}
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendNewLine(oldbuffer, prettyPrint, 0);
						// Each spatial definition that has a column or is a function is registered
						// after the table and its dependent objects.
						if (table.isSpatialTable()) {
							Iterator it = table.getSpatialDefinitions().iterator();
							while (it.hasNext()) {
								SpatialColumnDefObject spObjects = (SpatialColumnDefObject) it.next();
								// skip definitions that have neither a column nor a function
								if(spObjects.getSpatialColumn() == null && !spObjects.isFunction()){
									continue;
								}
								appendRegisterSpatialTable(oldbuffer, table, spObjects, prettyPrint);
							}
						}
					} 
				} else {
					//this is a type substituted table, so comment this table definition
					appendStringWithSpace(oldbuffer, "-- table " + table.getName() + ": is a part of type substitution hierarchy");
					appendNewLine(oldbuffer,prettyPrint, 0);
				}
			}	
			// Clearing the proxy keeps it from leaking into a later call; storageDesign and
			// tableObj stay set.
			tableProxy = null;
			return;
		}		
	}

	/**
	 * Appends the column property clauses (XMLType, varray, nested table and
	 * substitutable column) for merged columns, or for all columns when the
	 * table is renamed.
	 * 
	 * @param buffer
	 * @param table
	 * @param tableProxy
	 * @param prettyPrint
	 */
	
	private void appendColumnProperties(StringBuffer buffer, Table table, 
			TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		// Walks the table's columns in model order and writes storage clauses for special
		// datatypes after the column list.
		Column[] cols = table.getElements();
		for (int i = 0; i<cols.length ; i++ ) {
			Column column = cols[i];
			// isRenamed returns false, so only columns marked to be merged are considered here.
			if (column.shouldBeMerge() || isRenamed()) {
				// The column proxy comes from the table proxy by column ID; a column without a
				// proxy leads to a NullPointerException on the next line.
				ColumnProxyOraclev10g columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
				Datatype datatype = columnProxy.getDataType();		
				// XMLTYPE is detected by an exact, case-sensitive match on the datatype's string
				// form; collection types are split into varrays and nested tables.
				if(datatype.toString().equals("XMLTYPE")){
					appendXMLTypeColumnProps(buffer, columnProxy, prettyPrint);
				}
				else if (datatype instanceof CollectionType ) {
					CollectionType cdatatype = (CollectionType)datatype;
					if ( cdatatype.isArrayType() ) {
						appendVarrayColumnProp(buffer, columnProxy, prettyPrint);
					} 
					else {
						appendNestedTableColumnProp(buffer, columnProxy, prettyPrint);
					}			
				}
				else if ( datatype instanceof StructuredType) {
					appendSubstitutableColumnClause(buffer, columnProxy, prettyPrint, true);
				}

			}
		}
	}

	/**
	 * OID clauses apply only to root tables of a hierarchy.
	 */
	private void appendOid(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		if (table.isRoot()) {
			// OBJECT IDENTIFIER IS PRIMARY KEY needs the OID-is-PK flag and at least one OID PK
			// column; with zero columns the clause is skipped.
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			// OIDINDEX is written when the proxy has an OID index segment or a non-empty OID index
			// name; the name and the parenthesised segment are each optional.
			if (tableProxy != null &&
					(tableProxy.getOidIndexSegment() != null ||
					!"".equalsIgnoreCase(tableProxy.getOidIndexName()))) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OIDINDEX");
				if (!"".equalsIgnoreCase(tableProxy.getOidIndexName())) {
					appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getOidIndexName()));
				}
				if (tableProxy.getOidIndexSegment() != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					// pctUsed is false and the logging argument is empty, so appendSegment writes
					// no PCTUSED and no logging clause for the OID index.
					appendSegment(buffer, (SegmentOraclev10g)tableProxy.getOidIndexSegment(),false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * Static so other generators can reuse it; writes straight into oldbuffer rather than through
	 * a scratch buffer, and status may be null.
	 */
	public static void appendLogIDKeys(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint, DDLGenerationStatus status) {
		String dkeys="";
		// The key list is built in the fixed order PRIMARY KEY, UNIQUE, FOREIGN KEY, ALL. Example:
		// PK and FK flags set gives "PRIMARY KEY,FOREIGN KEY" and one ALTER TABLE ... ADD
		// SUPPLEMENTAL LOG DATA ( PRIMARY KEY,FOREIGN KEY ) COLUMNS statement.
		boolean tf = tableProxy.getSupplementalLogPK();
		if(tf){
			dkeys="PRIMARY KEY";
		}
		tf = tableProxy.getSupplementalLogUK();
		if(tf){
			if(dkeys.isEmpty()){
				dkeys="UNIQUE";
			}
			else {
				dkeys+=",UNIQUE";
			}
		}
		tf = tableProxy.getSupplementalLogFK();
		if(tf){
			if(dkeys.isEmpty()){
				dkeys="FOREIGN KEY";
			}
			else {
				dkeys+=",FOREIGN KEY";
			}
		}
		tf = tableProxy.getSupplementalLogALL();
		if(tf){
			if(dkeys.isEmpty()){
				dkeys="ALL";
			}
			else {
				dkeys+=",ALL";
			}
		}
		// With no flag set nothing is written and the alter count is unchanged.
		if(!dkeys.isEmpty()){
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "ALTER TABLE "+tableProxy.getStorageDesign().getFormatedLongNameDDL(tableProxy) +" ADD SUPPLEMENTAL LOG DATA (");
			appendStringWithSpace(oldbuffer, dkeys);
			appendStringWithSpace(oldbuffer, ") COLUMNS");
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendLineFinisher(oldbuffer, prettyPrint);
			// A null status is allowed so callers without generation status can use the method.
			if (status != null) {
				status.incrementAlterTable();
			}
		}
	}
	/**
	 * Writes one ALTER TABLE ... ADD SUPPLEMENTAL LOG GROUP statement per logging group of the
	 * proxy and counts each as an alter when status is given; an empty group list writes nothing.
	 */
	public static void appendLogGroups(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint, DDLGenerationStatus status) {
		List<SupplementalLogGroup> slogs  = tableProxy.getLoggingGroups();
		for(SupplementalLogGroup sg:slogs){
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "ALTER");
			appendStringWithSpace(oldbuffer, "TABLE");
			appendStringWithSpace(oldbuffer, tableProxy.getStorageDesign().getFormatedLongNameDDL(tableProxy));
			appendStringWithSpace(oldbuffer, "ADD SUPPLEMENTAL LOG GROUP");
			appendStringWithSpace(oldbuffer, tableProxy.getStorageDesign().getFormatedName(sg.getName()));
			appendStringWithSpace(oldbuffer, sg.getColumnsDDLPresentation());
			// ALWAYS is added only when the group's condition equals TableProxyOraclev10g.ALWAYS
			// exactly; any other condition leaves the group conditional.
			if(TableProxyOraclev10g.ALWAYS.equals(sg.getCondition())){
				appendStringWithSpace(oldbuffer, TableProxyOraclev10g.ALWAYS);
			}
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendLineFinisher(oldbuffer, prettyPrint);
			if (status != null) {
				status.incrementAlterTable();
			}
		}
	}

	/**
	 * Writes the part after the table name in one of three forms: OF type for object tables, a
	 * parenthesised column and constraint list for relational tables, or a "-- No Columns" comment
	 * when no column is to be merged.
	 */
	private void appendElementList(StringBuffer buffer, Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		Column[] columns = table.getElements();
		Column column = null;
		ColumnProxyOraclev10g columnProxy = null;
		
		appendNewLine(buffer, prettyPrint, 1);

		// Object table: the type proxy's formatted name is used when it exists, otherwise the
		// logical type itself.
		if (table.getBasedOnStructuredType() != null) {
			StructuredType type = table.getBasedOnStructuredType();
			ModelIDObject typeOrProxy = type;
			
			appendStringWithSpace(buffer, "OF");

			if (tableProxy != null) {
				// The type proxy is looked up through the table proxy's storage design; when it is
				// missing, typeOrProxy stays the logical type and no owner prefix is written.
				StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle) tableProxy.getStorageDesign().getProxy(type);

				if (typeProxy != null) {
					// The owner schema is prefixed as "owner." only when the design includes
					// schemas in DDL.
					if (typeProxy.getOwner() != null && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
						appendString(buffer, storageDesign.getFormatedName(typeProxy.getOwner()));
						appendString(buffer, '.');
					}

					typeOrProxy = typeProxy;
				}
			}

			appendStringWithSpace(buffer, storageDesign.getFormatedName(typeOrProxy));

			String typeName = typeOrProxy.getName();

			// XMLTYPE is matched ignoring case. Object properties come first, then the XMLTYPE
			// STORE AS clause and the schema spec.
			if (typeName.equalsIgnoreCase("XMLTYPE")) {
				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);

				if (tableProxy != null) {
					boolean storeAsBinaryXml = false;
					String allowAnySchema = "";
					String allowNonSchema = "";

					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "XMLTYPE");
					appendStringWithSpace(buffer, "STORE AS");

					// OBJECT RELATIONAL storage writes no LOB parameters; any other store-as value
					// leads to the LOB storage block below.
					if (tableProxy.getStoreAs().equalsIgnoreCase("OBJECT RELATIONAL")) {
						appendStringWithSpace(buffer, "OBJECT RELATIONAL");
					} else {
						// Only 11g proxies supply SECUREFILE or BASICFILE, the schema options and
						// BINARY XML; a v10g proxy always gets CLOB storage here.
						if (tableProxy instanceof TableProxyOraclev11g) {
							if (((TableProxyOraclev11g) tableProxy).getLobStorageType().equalsIgnoreCase("SECUREFILE")) {
								appendStringWithSpace(buffer, "SECUREFILE");
							} else if (((TableProxyOraclev11g) tableProxy).getLobStorageType().equalsIgnoreCase("BASICFILE")) {
								appendStringWithSpace(buffer, "BASICFILE");
							}

							allowAnySchema = ((TableProxyOraclev11g) tableProxy).getAllowAnySchema();
							allowNonSchema = ((TableProxyOraclev11g) tableProxy).getAllowNonSchema();
							storeAsBinaryXml = tableProxy.getStoreAs().equalsIgnoreCase("BINARY XML");
						}

						// Example: an 11g proxy with store-as "binary xml" writes BINARY XML;
						// store-as "CLOB" or a v10g proxy writes CLOB.
						if (storeAsBinaryXml) {
							appendStringWithSpace(buffer, "BINARY XML");
						} else {
							appendStringWithSpace(buffer, "CLOB");
						}

						// The LOB segment name follows the storage type only when it is non-null
						// and non-empty.
						String lobSegmentName = tableProxy.getLobSegmentName();

						if (lobSegmentName != null && lobSegmentName.length() > 0) {
							appendStringWithSpace(buffer, storageDesign.getFormatedName(lobSegmentName));
						}

						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, '(');

						appendNewLine(buffer, prettyPrint, 2);

						// The XMLTYPE tablespace is written only when it is set and the design
						// includes tablespaces.
						if (tableProxy.getXmlTypeTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
							appendStringWithSpace(buffer, "TABLESPACE");
							appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getXmlTypeTableSpace()));

							appendNewLine(buffer, prettyPrint, 2);
						}

						// CHUNK is written only for a positive chunk size; zero means the database
						// default.
						if (tableProxy.getChunk() > 0) {
							appendStringWithSpace(buffer, "CHUNK");
							appendStringWithSpace(buffer, tableProxy.getChunk());

							appendNewLine(buffer, prettyPrint, 2);
						}

						// RETENTION replaces PCTVERSION; any other old-versions value writes
						// PCTVERSION with the proxy's percentage.
						if (tableProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
							appendStringWithSpace(buffer, "RETENTION");
						} else {
							appendStringWithSpace(buffer, "PCTVERSION");
							appendStringWithSpace(buffer, tableProxy.getPCTVersion());
						}

						// Example: freepools 0 with defaults included writes FREEPOOLS 1; without
						// defaults nothing is written.
						if (tableProxy.getFreepools() > 0) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, tableProxy.getFreepools());
						} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							appendNewLine(buffer, prettyPrint, 2);
							appendStringWithSpace(buffer, "FREEPOOLS");
							appendStringWithSpace(buffer, "1");
						}

						appendStorageInRow(buffer, tableProxy, tableProxy.getStorageInRow(), prettyPrint);

						appendNewLine(buffer, prettyPrint, 2);
						// The cache setting is written as stored on the proxy, with no mapping.
						appendStringWithSpace(buffer, tableProxy.getXmlTypeCache());

						// Logging needs the logging setting. It is skipped for CACHE storage,
						// except that 12c storage designs write it with CACHE as well.
						if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
							if (!"CACHE".equalsIgnoreCase(tableProxy.getXmlTypeCache()) || storageDesign instanceof StorageDesignOraclev12c) {
								String logging = tableProxy.getXmlTypeLogging();

								if (logging.equalsIgnoreCase("YES")) {
									appendStringWithSpace(buffer, "LOGGING");
								} else if (logging.equalsIgnoreCase("NO")) {
									appendStringWithSpace(buffer, "NOLOGGING");
								} else if (logging.equalsIgnoreCase("FILESYSTEM_LIKE_LOGGING")) {
									// FILESYSTEM_LIKE_LOGGING is written only for SecureFile
									// storage; this branch casts the proxy to the 11g type.
									if (isSecureFile(((TableProxyOraclev11g) tableProxy).getLobStorageType(), (StorageDesignOracle) tableProxy.getStorageDesign())) {
										appendStringWithSpace(buffer, "FILESYSTEM_LIKE_LOGGING");
									}
								}
							}
						}

						appendNewLine(buffer, prettyPrint, 1);
						appendStringWithSpace(buffer, ')');
					}

					// The schema URL and element are written for each XMLTYPE store-as form;
					// allowAnySchema and allowNonSchema stay empty for v10g proxies.
					appendXMLSchemaSpec(buffer, tableProxy.getXmlSchemaUrl(), tableProxy.getXmlSchemaElement(), storeAsBinaryXml, allowAnySchema, allowNonSchema, prettyPrint);
				}
			} else {
				// For non-XML object tables, NOT SUBSTITUTABLE AT ALL LEVELS is written when
				// substitution is off; the SUBSTITUTABLE form is written only with defaults
				// included.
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

				// Here object column properties follow the substitutability clause, while in the
				// XMLTYPE case they precede the STORE AS clause.
				appendObjectTypeColProperties(buffer, table, tableProxy, prettyPrint);
			}
		} else {
			// hasNoMergeColumns is true only when no column is marked to be merged; such a table
			// gets a comment instead of empty parentheses.
			if (hasNoMergeColumns(columns)) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "-- No Columns");
                appendNewLine(buffer, prettyPrint, 1);
			} else {
				// First pass over every column, merged or not: maps each column to its proxy and
				// finds the longest formatted name so the names line up. Skipped entirely when
				// there is no proxy.
				Map map = new HashMap();
	            int max = 0;

	            // Collect column proxies and the longest formatted name for alignment
	            for (int i = 0; i < columns.length; i++) {
	                column = columns[i];

	                if (tableProxy != null) {
	                    columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
	                    
	                    // Example: names ID (2) and CUSTOMER_NAME (13) give max 13; the padding
	                    // count passed later is 13 - 2 + 1 = 12 for ID and 1 for CUSTOMER_NAME.
	                    String fname = storageDesign.getFormatedName(columnProxy);
	                    int l = fname.length();
	                    
	                    if (max < l) {
	                    	max = l;
	                    }
	                    
	                    // The map is keyed by the column object, so the second pass reuses the
	                    // proxy found here.
	                    map.put(column, columnProxy);
	                }
	            }
	            
	            // first decides whether "(" or "," goes before the next column; it flips after the
	            // first column actually written.
	            boolean first = true;

		        for (int i = 0; i < columns.length; i++) {
					column = columns[i];

					// Merged columns that are not OID columns are written; OID columns are kept
					// out of the column list.
					if ((column.shouldBeMerge() || isRenamed()) && !column.isOid()) {
						if (first) {
							appendStringWithSpace(buffer, '(');
							first = false;
						} else {
							appendStringWithSpace(buffer, ',');
						}

                       	appendNewLine(buffer, prettyPrint, 1);

						if (tableProxy != null) {
							columnProxy = (ColumnProxyOraclev10g) map.get(column);

							// Falls back to a direct proxy lookup when the column is not in the
							// map.
							if (columnProxy == null) {
								columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
							}
						}


                        // An over-long column name adds an ERROR comment inside the column list
                        // and counts an error, but the column is still written.
                        if (columnProxy.getName().length() > columnProxy.getMaxNameLength()) {
                            appendNewLine(buffer, prettyPrint, 0);
                            appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
                            appendNewLine(buffer, prettyPrint, 0);
                            getStatus().incrementErrors();
                        }

                        // Comment choice: a changed, non-empty proxy comment first, otherwise a
                        // non-empty logical column comment, otherwise none.
                        if (columnProxy.isCommentChanged() && !"".equalsIgnoreCase(columnProxy.getComment())) {
                            appendComment(buffer, columnProxy);
                        }
                        else {
                            if (!"".equalsIgnoreCase(columnProxy.getObject().getComment())) {
                                appendComment(buffer, columnProxy.getObject());
                            }
                        }

						appendString(buffer, ' ');

						String fname = storageDesign.getFormatedName(columnProxy);
						// The padding argument is max - own length + 1, so datatypes start in one
						// column; the longest name gets 1.
						appendStringWithSpace(buffer, fname, max - fname.length() + 1);

						String datatypeString = "";
						Datatype type = column.getDataType();

						// Structured and collection types take the formatted long name of their
						// proxy; with no proxy the string stays empty and the generic datatype
						// string is used.
						if (type instanceof StructuredType || type instanceof CollectionType) {
							RelationalObjectProxy proxy = storageDesign.getProxy(type);

							if (proxy != null) {
								datatypeString = storageDesign.getFormatedLongNameDDL(proxy);

								// Reference columns of a structured type get a REF prefix, e.g. a
								// type proxy named ADDRESS_T becomes "REF ADDRESS_T".
								if (column.isReference() && type instanceof StructuredType) {
									datatypeString = "REF " + datatypeString;
								}
							}
						}

						// For ordinary types the datatype string is built for the storage design's
						// RDBMS type name.
						if (datatypeString.equals("")) {
							datatypeString = column.getDatatypeString(storageDesign.getRDBMSType().getName());

							// Example: a plain UROWID column becomes "UROWID (4000)" when default
							// settings are included.
							if (datatypeString.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								datatypeString = datatypeString + " (4000)";
							}
						}

						appendDatatype(buffer, datatypeString, columnProxy, prettyPrint);

						// Column options, inline REF constraints and inline check constraints need
						// the table proxy.
						if (tableProxy != null) {
                            appendColumnOptions(buffer, tableProxy, column, columnProxy, prettyPrint);
							appendInlineRefConstraint(buffer, column, columnProxy, prettyPrint);
                            appendColumnConstraints(buffer, column,	columnProxy, prettyPrint);
                        }
                    }
				}

				// After the columns come nested NOT NULL checks, the inline PK of index-organized
				// tables, table constraints, the reference-partition hook, the supplemental log
				// group and the closing parenthesis.
				appendNestedColumnNotNullChecks(buffer, table, tableProxy, prettyPrint, false);

				// An index-organized table needs its primary key inside CREATE TABLE;
				// appendPKAndUK skips the PK of such tables, so it appears only here.
				if ("INDEX".equalsIgnoreCase(tableProxy.getOrganization())) {
					appendPKDefinitionConstraint(buffer, tableProxy, prettyPrint);
				}

				// false is passed as the last argument to appendTableConstraintsDefinition for
				// this create path.
				appendTableConstraintsDefinition(buffer, tableProxy, prettyPrint, false);
				appendRefPartitionFK(buffer, tableProxy, prettyPrint);

				// The inline supplemental log group is added inside the parentheses, after the
				// constraints.
				appendSupplementalLoggings(buffer, tableProxy,prettyPrint);

				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}
		}
	}
	
	/**
	 * Writes one ALTER TABLE ... ADD ( PERIOD FOR ... ) statement per valid-time dimension marked
	 * to be merged, and counts each as an alter. Only 12c storage designs write these; other
	 * designs get nothing.
	 */
	private void appendValidTimes(StringBuffer oldbuffer, Table table, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		if (storageDesign instanceof StorageDesignOraclev12c) {
			List<ValidTimeDimension> validTimeDimensions = table.getValidTimeDimensions();
			
			for (int i = 0; i < validTimeDimensions.size(); i++) {
				ValidTimeDimension validTimeDimension = validTimeDimensions.get(i);
				
				if (validTimeDimension.shouldBeMerge()) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					
					// A fresh buffer per dimension keeps statements for different periods apart.
					StringBuffer buffer = new StringBuffer();
					
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
					// The label is the ALTER TABLE prefix followed by "ADD period for" and the
					// dimension name.
					String advancedComment = buffer + "ADD period for " + validTimeDimension.getName();

					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					appendStringWithSpace(buffer, '(');
					
					// The period definition goes inside the ADD parentheses.
					appendPeriodDefinition(buffer, validTimeDimension, tableProxy);
					
					appendStringWithSpace(buffer, ')');
					
					appendToBuffer(oldbuffer, buffer, advancedComment);

					appendNewLine(buffer, prettyPrint, 0);
					// The statement ends with a plain ';' rather than appendLineFinisher.
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);

					appendToBuffer(oldbuffer, buffer, advancedComment);

					getStatus().incrementAlterTable();
				}
			}
		}
	}
	
	/**
	 * Writes PERIOD FOR name and, when both start and end columns and their proxies exist, the
	 * parenthesised pair of formatted column names.
	 */
	private void appendPeriodDefinition(StringBuffer buffer, ValidTimeDimension validTimeDimension, TableProxyOraclev10g tableProxy) {
		appendStringWithSpace(buffer, "PERIOD FOR");
		appendStringWithSpace(buffer, validTimeDimension.getName());
		
		Column startCol = validTimeDimension.getStartTimeColumn();
		Column endCol = validTimeDimension.getEndTimeColumn();
		
		// With either column or either proxy missing only "PERIOD FOR name" is written, with no
		// column list.
		if (startCol != null && endCol != null) {
			ColumnProxy startColProxy = tableProxy.getColumnProxy(startCol.getObjectID());
			ColumnProxy endColProxy = tableProxy.getColumnProxy(endCol.getObjectID());
			
			if (startColProxy != null && endColProxy != null) {
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedName(startColProxy));
				appendStringWithSpace(buffer, ',');
				appendStringWithSpace(buffer, storageDesign.getFormatedName(endColProxy));
				appendStringWithSpace(buffer, ')');
			}
		}
	}

	/**
	 * Does nothing here. It is protected, so a subclass can write a reference-partitioning foreign
	 * key inside the column list, just before the supplemental log group.
	 */
	protected void appendRefPartitionFK(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
	}

	/**
	 * True only when no object is marked to be merged; an empty array returns true. The isRenamed
	 * test returns false, so the loop decides.
	 */
	private boolean hasNoMergeColumns(ContainedObject[] objects) {
		if (isRenamed()) {
			return false;
		}
		
		for (int i = 0; i < objects.length; i++) {
			if (objects[i].shouldBeMerge()) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Same as the five-argument form with generateIfNamed set to false.
	 */
	public static void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		appendColumnConstraints(buffer, column, columnProxy, false, prettyPrint);
	}

	public static void appendColumnConstraints(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean generateIfNamed, boolean prettyPrint) {
		// Inline column checks require constraints defined for DDL, the column's generate flag and
		// the design's inline setting; without the inline setting appendColumnCheckConstraints
		// writes them as ALTER TABLE statements instead.
		if (column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL() && column.getDesign().getDesign().getSettings().isGenerateInlineColumnCC()) {
			// The constraint text is built around the formatted column name; empty text writes
			// nothing.
			String text = column.getConstraintsText(columnProxy.getStorageDesign().getFormatedName(columnProxy));

			if (!"".equals(text)) {
				String cname = column.getConstraintName();
				
				// CONSTRAINT name is written unless the name is empty, starts with SYS_ in any
				// case, or is longer than the table's constraint name limit. Example: a
				// 31-character name with limit 30 gives an unnamed CHECK.
				if (!(cname.equals("") || cname.toUpperCase().startsWith("SYS_") || (cname.length() > columnProxy.getTableProxy().getMaxConstraintNameLength()))) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedName(cname));
				}
				appendStringWithSpace(buffer, "CHECK");
				appendString(buffer, '(');
				appendString(buffer, text);
				appendStringWithSpace(buffer, ')');

				// Deferrability, enable/validate and exceptions follow the CHECK clause.
				appendConstraintState(buffer, columnProxy, prettyPrint);
			}
		}
	}

	/**
	 * Writes the constraint state. With default settings included, the full DEFERRABLE/NOT
	 * DEFERRABLE, ENABLE/DISABLE and VALIDATE/NOVALIDATE forms are written; otherwise only values
	 * that differ from the defaults.
	 */
	public static void appendConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean prettyPrint) {
		if (!"NO".equalsIgnoreCase(columnProxy.getDeferrable())) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "DEFERRABLE");

			if ("DEFERRED".equalsIgnoreCase(columnProxy.getInitially())) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			} else if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "IMMEDIATE");
			}
		} else if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendStringWithSpace(buffer, "NOT");
			appendStringWithSpace(buffer, "DEFERRABLE");
		}

		// Default mode writes both keywords, e.g. enable YES and validate NO gives "ENABLE
		// NOVALIDATE".
		if (columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
			appendNewLine(buffer, prettyPrint, 2);

			if ("YES".equalsIgnoreCase(columnProxy.getEnable())) {
				appendStringWithSpace(buffer, "ENABLE");
			} else {
				appendStringWithSpace(buffer, "DISABLE");
			}

			if ("YES".equalsIgnoreCase(columnProxy.getValidate())) {
				appendStringWithSpace(buffer, "VALIDATE");
			} else {
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		} else {
			// Compact mode: enable NO and validate YES gives "DISABLE VALIDATE"; enable YES and
			// validate YES gives nothing.
			if ("NO".equalsIgnoreCase(columnProxy.getEnable())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "DISABLE");

				if ("YES".equalsIgnoreCase(columnProxy.getValidate())) {
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}

			// NOVALIDATE goes on its own line; enable NO with validate NO gives DISABLE followed
			// by NOVALIDATE.
			if ("NO".equalsIgnoreCase(columnProxy.getValidate())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}

		// EXCEPTIONS INTO is written whenever an exceptions table is set, in both modes.
		if (columnProxy.getExceptionsTable() != null) {
			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, "EXCEPTIONS");
			appendStringWithSpace(buffer, "INTO");
			appendStringWithSpace(buffer, columnProxy.getStorageDesign().getFormatedLongNameDDL(columnProxy.getExceptionsTable()));
		}
	}

    /**
     * Get Primary Key Object
     */
    private PKProxyOraclev10g getPKProxy(TableProxyOraclev10g tableProxy) {
		// Returns null when the table has no primary key.
		PKProxyOraclev10g pkProxyOracle = null;
		KeyObject pk = ((Table)tableProxy.getObject()).getPK();
		if (pk != null) {
			// The key's own proxy object is used first; otherwise the proxy is found in the v10g
			// PK proxy set by the key's object ID.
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
		// Writes the PK of an index-organized table as an extra entry of the column list, starting
		// with a comma.
		if ( tableProxy != null ) {
			PKProxyOraclev10g pk = getPKProxy(tableProxy);
			if ( pk != null ) {
				appendStringWithSpace(buffer, ',');
				appendNewLine(buffer, prettyPrint, 1);
				appendString(buffer, ' ');
				// SYS_ names are generated by the database, so such keys are written without a
				// CONSTRAINT name.
				if ( !pk.getName().startsWith("SYS_") ) {
					appendStringWithSpace(buffer, "CONSTRAINT");
					appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
				}
				appendStringWithSpace(buffer,"PRIMARY KEY");
				appendStringWithSpace(buffer, '(');
				// Key columns come from the comparison tree, without sort order, so only columns
				// kept by the comparison appear.
				StringBuffer columnList = getColumnsForRestore(tableObj, (Index)pk.getObject(), prettyPrint, false);
				appendStringWithSpace(buffer, columnList);
				appendStringWithSpace(buffer, ')');
				
				// append USING INDEX clause, unless an index organized table uses an existing index by name
				if ( !"NO".equalsIgnoreCase(pk.getUsingIndex()) && !( "INDEX".equalsIgnoreCase(tableProxy.getOrganization()) && "BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex()) && pk.getExistingIndex() != null ) ) {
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
		// Inline form of the supplemental log group; written only when the proxy has a non-empty
		// group name.
		if ( tableProxy != null && !"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName()) ) {
			
	    	appendComma(buffer);
			appendNewLine(buffer, prettyPrint, 1);
			
			appendStringWithSpace(buffer, "SUPPLEMENTAL");
			appendStringWithSpace(buffer, "LOG");
			appendStringWithSpace(buffer, "GROUP");
			appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getSuplementalLogGroupName()));
			
			appendStringWithSpace(buffer, '(');
			
			// The logged columns and the NO LOG columns are formatted separately from their ID
			// lists.
			String spp1 = storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getSuplementalLogColumns());
			String spp2 = storageDesign.getFormatedColumnNamesNoLogFromIDs(tableProxy.getSuplementalLogColumnsNoLog());
			
			// Example: both lists non-empty are joined with a comma; only the NO LOG list gives
			// that list alone; both empty gives empty parentheses.
			if ( !spp1.isEmpty() && !spp2.isEmpty() ) {
				spp1 = spp1 + "," + spp2;
			} else {
				if ( !spp2.isEmpty() ) {
					spp1 = spp2;
				}
			}
			
			appendStringWithSpace(buffer, spp1);
			
			appendStringWithSpace(buffer, ')');
			
			// ALWAYS is added when the condition matches ignoring case.
			if ( tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS") ) {
				appendStringWithSpace(buffer, "ALWAYS");
			}

		}
	}

    /**
     * Append USING INDEX for PK
     */
	private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, TableProxyOracle tableProxy, boolean prettyPrint) {
		// Writes USING INDEX in one of three forms, picked by getUsingIndex: an existing index by
		// name, a CREATE INDEX statement in parentheses, or inline index attributes.
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "USING INDEX");
		
		IndexProxyOracle exIndex = pkProxy.getExistingIndex();
		
		// An existing index is named only when it is not removed and can support the key;
		// otherwise a bare USING INDEX is left.
		if ( "BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null ) {
			
			Index existInd = exIndex.getIndex();
			
			if ( !existInd.isRemoved() && existInd.canSupportConstraint(pkProxy.getIndex(), true) ) {
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
			}
		} else if ( "BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex()) ) {
				
				// The stored CREATE INDEX text is inserted as given between the parentheses.
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
				appendStringWithSpace(buffer, ')');
		} else {
			// Partitioning, segment, tablespace and logging are skipped for temporary tables;
			// sort, statistics and compression below are still written when the storage design is
			// open.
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
				
				// A segment carries its own tablespace and logging; without one, tablespace and
				// logging are written directly.
				if (pkProxy.getIndexSegment() != null) {
					
					appendSegment(buffer, (SegmentOraclev10g)pkProxy.getIndexSegment(), false, prettyPrint, pkProxy.getTableSpace(), pkProxy.getLogging()); 
					
				} else {
					// The tablespace is written only when set and included by the design settings.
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
			} // end if temporary table
				// Sort, statistics and compression are written only while the storage design is
				// open.
				if (storageDesign.isOpen()) {
					// Example: "NO" gives NOSORT; "REVERSE" gives REVERSE, preceded by SORT when
					// defaults are included; other values give SORT only with defaults.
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
					
					// COMPUTE STATISTICS is added for "YES" only.
					if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
						appendStringWithSpace(buffer, "COMPUTE STATISTICS");
						appendNewLine(buffer, prettyPrint, 1);
					}

					// Key compression is written only for storage designs that are instances of
					// StorageDesignOraclev11g: COMPRESS n for n > 0, else NOCOMPRESS with
					// defaults.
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
      
    	// Unique-key copy of appendUsingIndex. Java overload resolution on UniqueOraclev10g picks
    	// the unique versions of the global hash methods.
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
    		// As for primary keys, temporary tables skip the partitioning and storage part but
    		// keep sort, statistics and compression.
    		boolean temporaryTable = tableProxy.getTemporary().equals("YES");    	
    		
    		if ( !temporaryTable ) {
    			if ( "LOCAL".equalsIgnoreCase(unique.getUsingIndex()) ) {
    				
    				appendStringWithSpace(buffer, "LOCAL");
    				
    				getCSSBIndex().appendPartitionList(buffer, unique, tableProxy, prettyPrint);
    				
    			} else if ( unique.getUsingIndex().equalsIgnoreCase("GLOBAL BY RANGE") ) {
    				
    				// Range partitioning for unique keys reads getUsingIndexGlobalPL, while the PK
    				// version reads getIndexGlobalPL.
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
	 * Writes GLOBAL PARTITION BY RANGE (columns) and the partitions of the key's global partition
	 * list; nothing is written when there is no list.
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
	
	/**
	 * Hash partitioning by count: the column list, PARTITIONS n, and optional STORE IN and
	 * OVERFLOW STORE IN tablespace lists.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, UniqueOraclev10g unique, boolean prettyPrint) {
		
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
			// Example: quantity 4 with no tablespaces gives "PARTITIONS 4" and no STORE IN clause.
			appendStringWithSpace(buffer, partList.getHashPQuantity());	
				
			// An empty tablespace ID string means no STORE IN clause.
			if ( !"".equals(partList.getHashPTableSpaces()) ) {
				appendNewLine(buffer, prettyPrint, 1);
				// append STORE IN clause
				appendStringWithSpace(buffer, "STORE IN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
				appendStringWithSpace(buffer, ')');	

			}		
		
			// OVERFLOW STORE IN is written only when overflow tablespaces are set.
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
	 * Hash partitioning with named partitions: the column list, then each partition that belongs
	 * to this list.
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

	/**
	 * PK version of range global partitioning, reading getIndexGlobalPL.
	 */
	private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "RANGE");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL(), prettyPrint);			
		}
	}
	
	/**
	 * PK version of hash partitioning by count; same output as the unique-key version.
	 */
	private void appendGlobalIndexByHashQuantity(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			IndexGlobalPartitionsListOraclev10g partList = (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL();                    
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partList.getGlobalPartColumns()));                    
			appendStringWithSpace(buffer, ')');
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "PARTITIONS");
			appendStringWithSpace(buffer, partList.getHashPQuantity());

			if (!"".equals(partList.getHashPTableSpaces()))
		  {
			  appendNewLine(buffer, prettyPrint, 1);
			  appendStringWithSpace(buffer, "STORE IN");
			  appendStringWithSpace(buffer, '(');
			  appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partList.getHashPTableSpaces()));
			  appendStringWithSpace(buffer, ')');			
      }
			
      if (!"".equals(partList.getIOTOverflowHashPTS()))
      {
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
	 * PK version of hash partitioning with named partitions.
	 */
	private void appendGlobalIndexByHashList(StringBuffer buffer, PKProxyOraclev10g pkProxy, boolean prettyPrint)
	{
		if (pkProxy.getIndexGlobalPL() != null)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "GLOBAL");
			appendStringWithSpace(buffer, "PARTITION");
			appendStringWithSpace(buffer, "BY");
			appendStringWithSpace(buffer, "HASH");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
			appendStringWithSpace(buffer, ')');
			appendHashPartitions(buffer, (IndexGlobalPartitionsListOraclev10g) pkProxy.getIndexGlobalPL(), prettyPrint);
		}
	}
	
	/**
	 * Writes the hash partitions of an index partition list. Returns true when at least one
	 * partition was written, and writes the parentheses only in that case.
	 */
	private boolean appendHashPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev10g partitionList, boolean prettyPrint)
	{
		boolean result = false;
		// Partitions are taken from the storage design's whole index hash partition set and kept
		// only when their partition list matches this one.
		IndexHashPartitionSetOraclev10g hashPartitionSet = ((StorageDesignOraclev10g)partitionList.getStorageDesign()).getIndexHashPartitionSet();
		Iterator setIt = hashPartitionSet.iterator();
		boolean first = true;
		while (setIt.hasNext())
		{
			IndexHashPartitionOraclev10g hashPartition = (IndexHashPartitionOraclev10g)setIt.next();

			// The match compares the lists' string forms ignoring case, not object identity.
			if (hashPartition.getIndexGlobalPartList() != null && 
					hashPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(partitionList.toString()))
			{
				if (first)
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					first = !first;
					result = true;
				}
				else
				{
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
				}
				appendStringWithSpace(buffer, "PARTITION");
				// Names starting with SYS_ are left out, so the database generates them.
				if (!hashPartition.getName().toUpperCase().startsWith("SYS_"))
				{
					appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition));
				}
				// Tablespace and overflow tablespace are written only when tablespaces are
				// included by the design settings.
				if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
				{
					if (hashPartition.getTableSpace() != null)
					{
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getTableSpace()));
					}
					if (hashPartition.getOverflowTableSpace() != null)
					{
						appendStringWithSpace(buffer, "OVERFLOW");
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(hashPartition.getOverflowTableSpace()));
					}
				}

				appendHashPLobItems(buffer, hashPartition, prettyPrint);
			}
		}

		// first is still true when nothing matched, and then no closing parenthesis is written.
		if (!first)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}

		return result;
	}
	
	/**
	 * Writes a LOB storage clause for each LOB item of the storage design whose hash partition
	 * matches this one by string form; the segment name passed is empty.
	 */
	private void appendHashPLobItems(StringBuffer buffer, IndexHashPartitionOraclev10g hashPartition, boolean prettyPrint)
	{
		IndexHashPartitionLobItemSetOraclev10g hashPLobItemSet = ((StorageDesignOraclev10g)hashPartition.getStorageDesign()).getIndexHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext())
		{
			IndexHashPartitionLobItemOraclev10g hashPLobItem = (IndexHashPartitionLobItemOraclev10g)setIt.next();

			// LOB items with no partition are skipped.
			if (hashPLobItem.getIndexHashPartition() != null && 
					hashPLobItem.getIndexHashPartition().toString().equalsIgnoreCase(hashPartition.toString()))
			{
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem, hashPLobItem.getLobColumn(), "", 
						hashPLobItem.getTableSpace(), prettyPrint);
			}
		}
	}
	
	/**
	 * Writes the VALUES LESS THAN partitions that belong to this global partition list, in order
	 * of position.
	 */
	private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev10g globalPartitionList, boolean prettyPrint)
	{
		IndexGlobalPartitionSetOraclev10g globalPartitionSet = (IndexGlobalPartitionSetOraclev10g)((StorageDesignOraclev10g)globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
		// as it is a set we shall sort here
		Object[] globalPartitionsList = globalPartitionSet.toArray();
		// Arrays.sort on objects is stable, so partitions with equal positions keep the set's
		// iteration order.
		Arrays.sort(globalPartitionsList, new GlobalPossitionComparator());
		List sortedList = new ArrayList();
		for (int i = 0 ; i < globalPartitionsList.length ; i++){
			sortedList.add(globalPartitionsList[i]);
		}
		Iterator setIt = sortedList.iterator();
		boolean first = true;
		while (setIt.hasNext())
		{
			IndexGlobalPartitionOraclev10g globalPartition = (IndexGlobalPartitionOraclev10g)setIt.next();

			// The whole set is sorted but only partitions whose list matches by string form
			// ignoring case are written.
			if (globalPartition.getIndexGlobalPartList() != null && 
					globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(globalPartitionList.toString()))
			{
				if (first)
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					appendNewLine(buffer, prettyPrint, 1);
					first = !first;
				}
				else
				{
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
				}
				
				appendStringWithSpace(buffer, "PARTITION");
				if (!globalPartition.getName().toUpperCase().startsWith("SYS_"))
				{
					appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition));
				}
				appendStringWithSpace(buffer, "VALUES LESS THAN");
				appendStringWithSpace(buffer, '(');
				appendStringWithSpace(buffer, globalPartition.getValueList());
				appendStringWithSpace(buffer, ')');

				// A segment writes its own tablespace and logging; without one, tablespace and
				// logging are written from the partition.
				if (globalPartition.getSegment() != null)
				{
					appendSegment(buffer, (SegmentOraclev10g)globalPartition.getSegment(), false, prettyPrint, 
							globalPartition.getTableSpace(), globalPartition.getLogging());
				}
				else
				{
					if (globalPartition.getTableSpace() != null &&
							storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL())
					{
						appendStringWithSpace(buffer, "TABLESPACE");
						appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
					}
					if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL())
					{	
						if ("YES".equalsIgnoreCase(globalPartition.getLogging()))
						{
							appendStringWithSpace(buffer, "LOGGING");
						}
						else
							if ("NO".equalsIgnoreCase(globalPartition.getLogging()))
							{
								appendStringWithSpace(buffer, "NOLOGGING");
							}
					}
				}
			}
		}

		if (!first)
		{
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}
	
	  /*
	   * Orders global index partitions by their position.
	   */
	  static class GlobalPossitionComparator implements Comparator {

	  /**
	   * Orders by position ascending; equal positions compare as 0.
	   */
	  public int compare(Object one, Object two) {
	    if (((IndexGlobalPartitionOraclev10g) one).getPosition() > ((IndexGlobalPartitionOraclev10g) two).getPosition()) {
	      return 1;
	    } else if (((IndexGlobalPartitionOraclev10g) one).getPosition() < ((IndexGlobalPartitionOraclev10g) two).getPosition()) {
	      return -1;
	    } else {
	      return 0;
	    }      
	  }
	}
	/**
	 * Writes the table partitioning clause. Supported kinds: range (including the composite kinds,
	 * with hash or list subpartitions), hash by count, hash with named partitions, and list.
	 * Nothing is written without a partition list.
	 */
	protected void appendPartitionList(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint)
	{
		PartitionListOraclev10g partitionList = (PartitionListOraclev10g)tableProxy.getPartitionList();
		if (partitionList != null)
		{
			// storageDesign is taken from the proxy when doAppend has not set it.
			if (storageDesign == null) {
				storageDesign = (StorageDesignOracle)tableProxy.getStorageDesign();
			}
			String partitionType = partitionList.getPartitionType();
			String subpartitionType =  partitionList.getSubpartitionType();

			appendNewLine(buffer, prettyPrint, 1);
			
			// Both composite kinds use range partitioning at the top level, with the subpartition
			// kind set separately.
			if ("RANGE".equalsIgnoreCase(partitionType) ||
				"COMPOSITE BY HASH".equalsIgnoreCase(partitionType) ||
			    "COMPOSITE BY LIST".equalsIgnoreCase(partitionType))
			{
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "RANGE");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
				if (subpartitionType.equalsIgnoreCase("HASH"))
				{
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "SUBPARTITION");
					appendStringWithSpace(buffer, "BY");
					appendStringWithSpace(buffer, "HASH");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
					appendStringWithSpace(buffer, ')');
					
					// Without a subpartition template, the subpartition count and tablespaces are
					// written here.
					if ("NO".equals(partitionList.getUseSubpartStorageTemplate()))
					{
						// Example: quantity 4 gives SUBPARTITIONS 4; quantity 1 with tablespace
						// IDs also writes the clause; quantity 1 with no tablespaces falls to the
						// branch below.
						if (partitionList.getSubPartitionsQuantity() > 1 ||
								!"".equals(partitionList.getSubPartitionsTableSpaces()))
						{
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "SUBPARTITIONS");
							appendStringWithSpace(buffer, partitionList.getSubPartitionsQuantity());
							if (!"".equals(partitionList.getSubPartitionsTableSpaces()))
							{
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "STORE IN");
								appendStringWithSpace(buffer, '(');
								appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getSubPartitionsTableSpaces()));
								appendStringWithSpace(buffer, ')');
							}
						}
						else // the value of SUBPARTITIONS is 1 --> written only with default settings
						{
							// SUBPARTITIONS 1 is written only when default settings are included.
							if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
							{
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "SUBPARTITIONS");
								appendStringWithSpace(buffer, "1");
							}
						}
					}
					else
					{
						// With a template, the hash subpartition template replaces the count
						// clause.
						appendHashSubPartitionTemplates(buffer, tableProxy, prettyPrint);
					}
				}
				else if (subpartitionType.equalsIgnoreCase("LIST"))
				{	
					// List subpartitioning writes its column list and then its template.
					appendNewLine(buffer, prettyPrint, 1); 
					appendStringWithSpace(buffer, "SUBPARTITION");
					appendStringWithSpace(buffer, "BY");
					appendStringWithSpace(buffer, "LIST");
					appendStringWithSpace(buffer, '(');
					appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getSubPartitionsColumnIDs()));
					appendStringWithSpace(buffer, ')');
					appendListSubPartitionTemplates(buffer, tableProxy, prettyPrint);
				}
				// Any non-empty subpartition kind makes the partitions composite, so each range
				// partition lists its subpartitions.
				boolean composite = !subpartitionType.equalsIgnoreCase("");
				appendPartitions(buffer, partitionList, true, composite, prettyPrint);
			}
			else if ("HASH BY QUANTITY".equalsIgnoreCase(partitionType))
			{
			    // Hash by count: PARTITIONS n and optional STORE IN and OVERFLOW STORE IN lists,
			    // without partition names.
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "HASH");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
			    appendNewLine(buffer, prettyPrint, 1);
			    appendStringWithSpace(buffer, "PARTITIONS");
			    appendStringWithSpace(buffer, partitionList.getHashPQuantity());
			    if (!"".equals(partitionList.getHashPTableSpaces()))
			    {
			        appendNewLine(buffer, prettyPrint, 1);
			        appendStringWithSpace(buffer, "STORE IN");
			        appendStringWithSpace(buffer, '(');
			        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getHashPTableSpaces()));
			        appendStringWithSpace(buffer, ')');			
                }
				
			    if (!"".equals(partitionList.getIOTOverflowHashPTS()))
                {
			        appendNewLine(buffer, prettyPrint, 1);
			        appendStringWithSpace(buffer, "OVERFLOW");
			        appendStringWithSpace(buffer, "STORE IN");
			        appendStringWithSpace(buffer, '(');
			        appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(partitionList.getIOTOverflowHashPTS()));
			        appendStringWithSpace(buffer, ')');
                }
			}
			else if ("HASH BY LIST OF PARTITIONS".equalsIgnoreCase(partitionType))
			{
			    // Hash with named partitions taken from the table proxy.
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "HASH");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
			    appendHashPartitions(buffer, tableProxy, prettyPrint);
			}
			else if ("LIST".equalsIgnoreCase(partitionType))
			{
			    // List partitioning writes the partitions in collection order.
			    appendStringWithSpace(buffer, "PARTITION");
			    appendStringWithSpace(buffer, "BY");
			    appendStringWithSpace(buffer, "LIST");
			    appendStringWithSpace(buffer, '(');
			    appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(partitionList.getColumnIDs()));
			    appendStringWithSpace(buffer, ')');
				appendListPartitions(buffer, tableProxy, partitionList, prettyPrint);
			}
		}
	}

    
    /**
     * Orders table partitions by position ascending so range partitions come out in their defined
     * order.
     */
    static class PossitionComparator implements Comparator {
        public int compare(Object one, Object two) {
            if (((PartitionOraclev10g) one).getPosition() > ((PartitionOraclev10g) two).getPosition())
                return 1;
            else if (((PartitionOraclev10g) one).getPosition() < ((PartitionOraclev10g) two).getPosition())
                return -1;
            else
                return 0;
        }
    }

    /**
     * Writes SUBPARTITION TEMPLATE with one entry per list template; an empty collection writes
     * nothing.
     */
    protected void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
        StorageObjectCollection templates = tableProxy.getListStorageTemplates();
        if (templates.size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, '(');

            for (int i = 0; i < templates.size(); i++) {
                ListStorageTemplatePartitionOraclev10g temp = (ListStorageTemplatePartitionOraclev10g) templates.getElement(i);
                if (i > 0) {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "SUBPARTITION");
                // SYS_ names are left out.
                if (!temp.getName().toUpperCase().startsWith("SYS_")) 
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(temp));
                appendStringWithSpace(buffer, "VALUES");
                appendStringWithSpace(buffer, '(');

                // An empty value list becomes VALUES (DEFAULT).
                if (!"".equalsIgnoreCase(temp.getValueList())) {
                    appendStringWithSpace(buffer, temp.getValueList());
                } else {
                    appendStringWithSpace(buffer, "DEFAULT");
                }
                appendStringWithSpace(buffer, ')');
                // Each template's tablespace, compression and LOB storage follow its values.
                appendPartStorage(buffer, temp, prettyPrint);
            }

            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Hash subpartition template; the entries come from getListStorageTemplates and are cast to
     * hash partitions.
     */
    protected void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOraclev10g tableProxy, boolean prettyPrint) {
        // An empty template collection writes no TEMPLATE keyword.
        if (tableProxy.getListStorageTemplates().size() > 0) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "SUBPARTITION");
            appendStringWithSpace(buffer, "TEMPLATE");
            Iterator setIt = tableProxy.getListStorageTemplates().iterator();
            boolean first = true;
            while (setIt.hasNext()) {
                // Each element must be a HashPartitionOraclev10g, or the cast fails.
                HashPartitionOraclev10g partition = (HashPartitionOraclev10g) setIt.next();
                if (first) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, '(');
                    first = false;
                } else {
                    appendStringWithSpace(buffer, ',');
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "SUBPARTITION");
                if (!partition.getName().toUpperCase().startsWith("SYS_")) 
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
     * Writes storage for one partition or template: tablespace, data compression and LOB storage.
     * The values are read from whichever of three partition classes the object is.
     */
    protected void appendPartStorage(StringBuffer buffer, AbstractStorageObjectOracle template, boolean prettyPrint) {
        // appending data storage aspect
        TableSpaceOracle tableSpace = null;
        TableSpaceOracle overflowTableSpace = null;
        String dataSegmentCompression = "";
        StorageObjectCollection lobs = null;
        AbstractStorageObjectOracle owningPartition = null;
        // The class checks run in order and the first match wins; another object type leaves every
        // value empty, so at most default compression is written.
        if (template instanceof PartitionOraclev11g) {
            tableSpace = ((PartitionOraclev11g) template).getTableSpace();
            dataSegmentCompression = ((PartitionOraclev11g) template).getDataSegmentCompression();
            lobs = ((PartitionOraclev11g) template).getLobs();
            owningPartition = ((PartitionOraclev11g) template).getSubPartitionOf();
        } else if (template instanceof HashPartitionOraclev10g) {
            tableSpace = ((HashPartitionOraclev10g) template).getTableSpace();
            lobs = ((HashPartitionOraclev10g) template).getLobs();
            owningPartition = ((HashPartitionOraclev10g) template).getSubPartitionOf();
        } else if (template instanceof ListStorageTemplatePartitionOraclev10g) {
            tableSpace = ((ListStorageTemplatePartitionOraclev10g) template).getTablespace();
            dataSegmentCompression = ((ListStorageTemplatePartitionOraclev10g) template).getDataSegmentCompression();
            lobs = ((ListStorageTemplatePartitionOraclev10g) template).getLobs();
            owningPartition = ((ListStorageTemplatePartitionOraclev10g) template).getSubPartitionOf();
        }

        // The tablespace is written only when set and included by the design settings.
        if (storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL() && tableSpace != null) {
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, "TABLESPACE");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
        }
        
        // Compression is written only for storage designs that are instances of
        // StorageDesignOraclev11g; hash partitions keep the empty value and get NOCOMPRESS only
        // with defaults.
        if (storageDesign instanceof StorageDesignOraclev11g){
            if (dataSegmentCompression.equalsIgnoreCase("NO")) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "NOCOMPRESS");
            } else if (dataSegmentCompression.equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "COMPRESS");
            } else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()){
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "NOCOMPRESS");
            }
        }

        // appending LOB storage
        if (lobs != null) {
            Iterator it = lobs.iterator();
            while (it.hasNext()) {
                Object storageObject = it.next();
                // A LOB storage object is written only when it has a tablespace or a non-blank
                // segment name.
                if (storageObject instanceof LobStorageOraclev10g) {
                    LobStorageOraclev10g lobStorage = (LobStorageOraclev10g) storageObject;
                    if (lobStorage.getTableSpace() != null || !(lobStorage.getLobSegmentName().trim().equals(""))) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendLobPartitioningStorage(buffer, lobStorage, lobStorage.getColumn(), lobStorage.getLobSegmentName(), lobStorage.getTableSpace(), prettyPrint);
                    }
                } else if (storageObject instanceof HashPartitionLobItemOraclev10g) {
                    // A hash-partition LOB item is written only when it has a tablespace.
                    final HashPartitionLobItemOraclev10g lobItem = (HashPartitionLobItemOraclev10g) storageObject;
                    if (lobItem.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        String lobSegName = lobItem.getName();
                        // Example: an item of a subpartition named SYS_LOB... is written with an
                        // empty segment name; an item of a top-level partition keeps its name.
                        if (owningPartition != null
                						&& (lobSegName.startsWith("SYS_LOB") || lobSegName.startsWith(lobItem.getIDPrefix())))
	                        lobSegName = "";	// generated LOB segment names of subpartitions are not written
                        appendLobPartitioningStorage(buffer, lobItem, lobItem.getLobColumn(), lobSegName, lobItem.getTableSpace(),
                            prettyPrint);
                    }
                }
            }
        }
    }

    /**
     * Writes list partitions in the partition collection's own order, without sorting by position.
     */
    protected void appendListPartitions(StringBuffer buffer, TableProxyOraclev10g tableProxy, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        // Each partition must be a ListPartitionOraclev10g, or the cast fails.
        Iterator it = tableProxy.getPartitions().iterator();
        boolean first = true;
        while (it.hasNext()) {
            ListPartitionOraclev10g partition = (ListPartitionOraclev10g) it.next();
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
            appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
            appendStringWithSpace(buffer, "VALUES");
            appendStringWithSpace(buffer, '(');
            // An empty value list becomes VALUES (DEFAULT).
            if (!"".equalsIgnoreCase(partition.getColumns())) {
                appendStringWithSpace(buffer, partition.getColumns());
            } else {
                appendStringWithSpace(buffer, "DEFAULT");
            }
            appendStringWithSpace(buffer, ')');

            // With a segment, appendSegment writes PCTUSED, tablespace and logging.
            if (partition.getSegment() != null) {
                appendSegment(buffer, (SegmentOraclev10g) partition.getSegment(), true, prettyPrint, partition.getTablespace(), partition
                    .getLogging());
            }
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

            // Tablespace and logging are written directly only when there is no segment, so they
            // are not written twice.
            if (partition.getSegment() == null) {
                if (partition.getTablespace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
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

            // LOB storage of partitions is skipped for spatial tables.
            Table table = (Table) tableProxy.getObject();

            if (!table.isSpatialTable()) {
                Iterator lobs = partition.getLobStorages().iterator();
                while (lobs.hasNext()) {
                    LobStorageOracle lob = (LobStorageOracle) lobs.next();
                    appendLobStorage(buffer, (LobStorageOraclev10g) lob, tableProxy, prettyPrint);
                }
            }

            // Subpartitions are written only when a subpartition kind is set.
            if (partitionList.getSubpartitionType().length() > 0) {
                appendSubPartitions(buffer, partition, partitionList, prettyPrint);
            }
        }
        if (!first) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Writes range or hash partitions sorted by position; elements that are not PartitionOracle
     * are skipped.
     */
    protected void appendPartitions(StringBuffer buffer, PartitionListOraclev10g partitionList, boolean appendValueList, boolean composite,
            boolean prettyPrint) {
        // The table proxy comes from the partition list.
        TableProxyOraclev10g tableProxy = (TableProxyOraclev10g) partitionList.getTable();
        StorageObjectCollection partitions = tableProxy.getPartitions();
        if (partitions.size() > 0) {
            Object [] partitionsList = partitions.toArray();
            // Sorting an array copy leaves the partition collection unchanged.
            Arrays.sort(partitionsList,new PossitionComparator());
            List sortedList = new ArrayList();
            for (int i = 0 ; i < partitionsList.length ; i++)
                sortedList.add(partitionsList[i]);
            Iterator setIt ;
            boolean first = true;            
            setIt = sortedList.iterator();
            while (setIt.hasNext()) {
              Object partitionObj = setIt.next();
              // first flips only on a PartitionOracle, so skipped elements add no comma.
              if (partitionObj instanceof PartitionOracle){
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
                if (!partition.getName().toUpperCase().startsWith("SYS_")) 
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(partition));
                // VALUES LESS THAN is written only when appendValueList is true;
                // appendPartitionList passes true.
                if (appendValueList) {
                    appendStringWithSpace(buffer, "VALUES LESS THAN");
                    appendStringWithSpace(buffer, '(');
                    appendStringWithSpace(buffer, partition.getValueList());
                    appendStringWithSpace(buffer, ')');
                }

                // Example: with no segment, tablespace T and logging "NO" give TABLESPACE T then
                // NOLOGGING, each when its setting allows.
                if (partition.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev10g) partition.getSegment(), true, prettyPrint, partition.getTableSpace(), partition.getLogging());
                } else {
                    if (partition.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(partition.getTableSpace()));
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if (partition.getLogging().equalsIgnoreCase("NO")) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "NOLOGGING");
                        } else if (partition.getLogging().equalsIgnoreCase("YES")) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "LOGGING");
                        }
                    }
                }
                
                //Add NOCOMP or COMP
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

                // An overflow segment with no tablespace of its own uses the partition's
                // tablespace.
                SegmentOracle overflowSegment = partition.getIOTOverflowSegment();
                if (overflowSegment != null) {
                    TableSpaceOracle overflowTableSpace = overflowSegment.getTableSpace();
                    if (overflowTableSpace == null)
                        overflowTableSpace = partition.getTableSpace();
                    appendStringWithSpace(buffer, "OVERFLOW");
                    appendSegment(buffer, (SegmentOraclev10g) overflowSegment, true, prettyPrint, overflowTableSpace, partition.getLogging());
                }

               
                // The spatial check reads the table from tableObj, so this method relies on
                // doAppend having set it.
                Table table = (Table) tableObj.getObject();
               
                if (!table.isSpatialTable()) {
                    Iterator lobs = partition.getLobs().iterator();
                    while (lobs.hasNext()) {
                        LobStorageOracle lob = (LobStorageOracle) lobs.next();
                        appendLobStorage(buffer, (LobStorageOraclev10g) lob, tableProxy, prettyPrint);
                    }
                }

                // Composite partitioning adds each partition's subpartitions after its storage.
                if (composite) {
                    appendSubPartitions(buffer, partition, partitionList, prettyPrint);
                }
              }
            }
            if (!first) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, ')');
            }
        }

    }

    /**
     * Writes the subpartitions of one partition, by kind; partitions that are not
     * PartitionOraclev10g get nothing.
     */
    protected void appendSubPartitions(StringBuffer buffer, AbstractStorageObjectOracle partition, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        if (partitionList.getSubpartitionType().equalsIgnoreCase("HASH")) {
            if (partition instanceof PartitionOraclev10g) {
                PartitionOraclev10g rangePartition = (PartitionOraclev10g) partition;
                // When no explicit hash subpartition was written, a positive subpartition count
                // writes SUBPARTITIONS n with optional STORE IN.
                if (!appendHashSubPartitions(buffer, rangePartition.getPartitions(), partitionList, prettyPrint)) {
                    if (rangePartition.getSubPartitionsQuantity() > 0) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "SUBPARTITIONS");
                        appendStringWithSpace(buffer, rangePartition.getSubPartitionsQuantity());
                        if (!"".equalsIgnoreCase(rangePartition.getSubPartitionsTableSpaces())) {
                            appendNewLine(buffer, prettyPrint, 1);
                            appendStringWithSpace(buffer, "STORE IN");
                            appendStringWithSpace(buffer, '(');
                            appendStringWithSpace(buffer, storageDesign.getFormatedTablespaceNamesFromIDs(rangePartition.getSubPartitionsTableSpaces()));
                            appendStringWithSpace(buffer, ')');
                        }
                    }
                }
            }
        } else if (partitionList.getSubpartitionType().equalsIgnoreCase("LIST")) {
            // List subpartitions are written from the partition's list subpartition collection.
            if (partition instanceof PartitionOraclev10g) {
                appendListSubPartitions(buffer, ((PartitionOraclev10g) partition).getListPartitions(), prettyPrint);
            }
        }
    }

	/**
	 * Writes the explicit list subpartitions of one partition; an empty collection writes nothing.
	 */
	protected void appendListSubPartitions(StringBuffer buffer,
			StorageObjectCollection subpartitions, boolean prettyPrint) {
		if (subpartitions.size() > 0) {
			// add headers for list subpartitions
			boolean firstListPart = true;
			Iterator listSubpartitions = subpartitions.iterator();

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, '(');

			while (listSubpartitions.hasNext()) {
				ListStorageTemplatePartitionOraclev10g listSubpartition = (ListStorageTemplatePartitionOraclev10g) listSubpartitions
						.next();

				if (!firstListPart) {
					appendStringWithSpace(buffer, ',');
				} else {
					firstListPart = false;
				}
				appendNewLine(buffer, prettyPrint, 2);

				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!listSubpartition.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer,
							storageDesign.getFormatedName(listSubpartition));
				}

				appendStringWithSpace(buffer, "VALUES");
				appendStringWithSpace(buffer, '(');

				// The value list is written as stored, with no DEFAULT fallback, unlike the
				// templates.
				appendStringWithSpace(buffer, listSubpartition.getValueList());

				appendStringWithSpace(buffer, ')');

				appendPartStorage(buffer, listSubpartition, prettyPrint);
			}

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Writes the explicit hash subpartitions of one partition and returns whether any were
	 * written.
	 */
	protected boolean appendHashSubPartitions(StringBuffer buffer,
			StorageObjectCollection subpartitions,
			PartitionListOraclev10g partitionList, boolean prettyPrint) {
		boolean result = false;
		// When the template flag is "YES" nothing is written and false is returned, so the caller
		// writes the count instead.
		if (!partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase(
				"YES")) {
			Iterator it = subpartitions.iterator();
			boolean first = true;
			while (it.hasNext()) {
				HashPartitionOraclev10g hashPartition = (HashPartitionOraclev10g) it
						.next();

				if (first) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, '(');
					first = false;
					result = true;
				} else {
					appendStringWithSpace(buffer, ',');
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, ' ');
				}

				appendStringWithSpace(buffer, "SUBPARTITION");
				if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
					appendStringWithSpace(buffer,
							storageDesign.getFormatedName(hashPartition));
				}

				appendPartStorage(buffer, hashPartition, prettyPrint);
			}

			// The closing parenthesis goes on the same line as the last entry.
			if (!first) {
				appendStringWithSpace(buffer, ')');
			}
		}

		return result;
	}

	/**
	 * Writes the named hash partitions of the table proxy in collection order; returns true when
	 * at least one was written.
	 */
	protected boolean appendHashPartitions(StringBuffer buffer,
			TableProxyOraclev10g tableProxy, boolean prettyPrint) {
		boolean result = false;

		// Each partition must be a HashPartitionOraclev10g, or the cast fails.
		Iterator it = tableProxy.getPartitions().iterator();
		boolean first = true;
		while (it.hasNext()) {
			HashPartitionOraclev10g hashPartition = (HashPartitionOraclev10g) it
					.next();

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
			if (!hashPartition.getName().toUpperCase().startsWith("SYS_")) {
				appendStringWithSpace(buffer,
						storageDesign.getFormatedName(hashPartition));
			}

		if ((hashPartition.getTableSpace() != null)
						&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				// get tablespace as in model...
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(hashPartition.getTableSpace()));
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
	 * Writes LOB storage for each table hash-partition LOB item whose partition matches this one
	 * by string form ignoring case.
	 */
	private void appendHashPLobItems(StringBuffer buffer,
			HashPartitionOraclev10g hashPartition, boolean prettyPrint) {
		HashPartitionLobItemSetOraclev10g hashPLobItemSet = (HashPartitionLobItemSetOraclev10g) ((StorageDesignOraclev10g) hashPartition
				.getStorageDesign()).getHashPartitionLobItemSet();
		Iterator setIt = hashPLobItemSet.iterator();
		while (setIt.hasNext()) {
			HashPartitionLobItemOraclev10g hashPLobItem = (HashPartitionLobItemOraclev10g) setIt
					.next();
			// Items with no partition are skipped.
			if (hashPLobItem.getHashPartition() != null
					&& hashPLobItem.getHashPartition().toString().equalsIgnoreCase(
							hashPartition.toString())) {
				appendNewLine(buffer, prettyPrint, 2);
				appendLobPartitioningStorage(buffer, hashPLobItem,
						hashPLobItem.getLobColumn(), "", hashPLobItem
								.getTableSpace(), prettyPrint);
			}
		}
	}

	/**
	 * Writes LOB (column) STORE AS ... for partition-level LOB storage.
	 */
	private void appendLobPartitioningStorage(StringBuffer buffer,
			StorageObject lobObject, Object column, String lobSegName,
			TableSpaceOracle tableSpace, boolean prettyPrint) {
		appendStringWithSpace(buffer, "LOB");
		appendStringWithSpace(buffer, '(');

		// Column proxies use their formatted name; any other object uses its string form.
		if (column instanceof ColumnProxy) {
			appendStringWithSpace(buffer,
					storageDesign.getFormatedName((ColumnProxy) column));
		} else {
			String columnName = "";
			if (column != null) {
				columnName = column.toString();
			}
			// A missing or empty column name writes an ERROR comment and counts an error; the
			// clause still continues.
			if (columnName.length() > 0) {
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(columnName));
			} else { // Must be an error
				appendNewLine(buffer, prettyPrint, 0);
				buffer.append("--  ERROR: Lob ");
				buffer.append(lobObject.getName());
				buffer.append(" has no Column specified");
				getStatus().incrementErrors();
			}
		}

		appendStringWithSpace(buffer, ')');

		appendStringWithSpace(buffer, "STORE AS");
		// SECUREFILE or BASICFILE is written only for 11g LOB storage objects.
		if (lobObject instanceof LobStorageOraclev11g) {
			String lobStorageType = ((LobStorageOraclev11g) lobObject)
					.getLobStorageType();
			if (lobStorageType.equalsIgnoreCase("SECUREFILE")) {
				appendStringWithSpace(buffer, "SECUREFILE");
			} else if (lobStorageType.equalsIgnoreCase("BASICFILE")) {
				appendStringWithSpace(buffer, "BASICFILE");
			}
		}
		// Example: empty segment name and no tablespace give the LOB object's own name; empty name
		// with a tablespace gives no name.
		if (!lobSegName.equalsIgnoreCase("")) {
			appendStringWithSpace(buffer, storageDesign
					.getFormatedName(lobSegName));
		} else if (tableSpace == null){ // not setting it if the TS is being set
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobObject));
		}

		// The tablespace goes in parentheses only when tablespaces are included by the design
		// settings.
		if (tableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, "TABLESPACE");
			appendStringWithSpace(buffer, storageDesign
					.getFormatedName(tableSpace));
			appendStringWithSpace(buffer, ')');
		}
	}

	/**
	 * Static LOB storage clause for a table or partition; the storage design comes from the LOB
	 * object, so no field is needed. A null LOB writes nothing.
	 */
	public static void appendLobStorage(StringBuffer buffer,
			LobStorageOracle lobStorage, TableProxyOraclev10g tableProxy,
			boolean prettyPrint) {
		if (lobStorage != null) {
			// Formatting uses the LOB's own storage design, not the field.
			StorageDesignOracle storageDesign = lobStorage
					.getStorageDesignOracle();

			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "LOB");
			appendStringWithSpace(buffer, '(');
			appendStringWithSpace(buffer, storageDesign.getFormatedName(lobStorage
					.getColumn()));
			appendStringWithSpace(buffer, ')');

			appendStringWithSpace(buffer, "STORE AS");
			if (lobStorage instanceof LobStorageOraclev11g) {
				if (lobStorage.getLobStorageType().equalsIgnoreCase("SECUREFILE")) {
					appendStringWithSpace(buffer, "SECUREFILE");
				} else if (lobStorage.getLobStorageType().equalsIgnoreCase(
						"BASICFILE")) {
					appendStringWithSpace(buffer, "BASICFILE");
				}
			}

			if (!lobStorage.getLobSegmentName().equalsIgnoreCase("")) {
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(lobStorage.getLobSegmentName()));
			}

			appendNewLine(buffer, prettyPrint, 2);
			appendStringWithSpace(buffer, '(');
			appendNewLine(buffer, prettyPrint, 2);

			// The tablespace line is written when it is set and tablespaces are included by the
			// design settings.
			if ((lobStorage.getTableSpace() != null)
					&& storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
				appendStringWithSpace(buffer, "TABLESPACE");
				appendStringWithSpace(buffer, storageDesign
						.getFormatedName(lobStorage.getTableSpace()));
				appendNewLine(buffer, prettyPrint, 2);
			}
			// The STORAGE clause is opened first and each property is added only when its setting
			// allows.
			if (storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
				appendStringWithSpace(buffer, "STORAGE");
				appendStringWithSpace(buffer, '(');
				appendNewLine(buffer, prettyPrint, 3);
				// props records whether any property was written inside STORAGE.
				boolean props = false;
				if ((lobStorage.getSCInitialExtent() > 0) && 
						storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
					appendStringWithSpace(buffer, "INITIAL");
					appendStringWithSpace(buffer, lobStorage
							.getSCInitialExtent());
					appendNewLine(buffer, prettyPrint, 3);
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
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}

				// FREELIST GROUPS is written only for values above 1.
				if (storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL() && (lobStorage.getSCFreelistGroups() > 1)) {
					appendStringWithSpace(buffer, "FREELIST");
					appendStringWithSpace(buffer, "GROUPS");
					appendStringWithSpace(buffer, lobStorage.getSCFreelistGroups());
					appendNewLine(buffer, prettyPrint, 3);
					props = true;
				}

				if (storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
					appendStringWithSpace(buffer, "BUFFER_POOL");
					appendStringWithSpace(buffer, lobStorage.getSCBufferPool());
					appendNewLine(buffer, prettyPrint, 2);
					props = true;
				}

				// An empty clause is cut from the last "STORAGE (" to the end;
				// StringBuffer.replace returns the same buffer.
				if (props) {
					appendStringWithSpace(buffer, ')');
				} else {
					/*
					 * Remove the empty STORAGE clause
					 */
					buffer = buffer.replace(
							buffer.lastIndexOf("STORAGE ("),
							buffer.length(), "");
				}

				appendNewLine(buffer, prettyPrint, 2);
			} // end include Storage

			// CHUNK only for positive values.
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
			
			// FREEPOOLS is written only for a positive value when freelist groups are at most 1,
			// so the two are not combined.
			if (lobStorage.getFreepools() > 0 && lobStorage.getSCFreelistGroups() <= 1) {
				appendNewLine(buffer, prettyPrint, 2);
				appendStringWithSpace(buffer, "FREEPOOLS");
				appendStringWithSpace(buffer, lobStorage.getFreepools());
			}
			
			// Storage in row follows the retention part.
			appendStorageInRow(buffer, tableProxy, lobStorage.getStorageInRow(), prettyPrint);

			// COMPRESS type and DEDUPLICATE are written only for SecureFile LOBs.
			if (isSecureFile(lobStorage.getLobStorageType(), storageDesign)) {
				if (lobStorage.getCompression().equalsIgnoreCase("YES")) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "COMPRESS");
					appendStringWithSpace(buffer, lobStorage.getCompressionType());
				}

				if (lobStorage.getDuplication().equalsIgnoreCase("DEDUPLICATE")) {
					appendNewLine(buffer, prettyPrint, 2);
					appendStringWithSpace(buffer, "DEDUPLICATE");
				}
			}

			appendNewLine(buffer, prettyPrint, 2);
			// The cache value is written as stored.
			appendStringWithSpace(buffer, lobStorage.getCache());
			
			// Logging follows the same rule as the XMLTYPE block: skipped with CACHE, except on
			// 12c storage designs; FILESYSTEM_LIKE_LOGGING only for SecureFile.
			if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() &&
					(!"CACHE".equalsIgnoreCase(lobStorage.getCache())
							|| storageDesign instanceof StorageDesignOraclev12c)) {
				String logging = lobStorage.getLogging();
				if (logging.equalsIgnoreCase("YES")) {
					appendStringWithSpace(buffer, "LOGGING");
				} else if (logging.equalsIgnoreCase("NO")) {
					appendStringWithSpace(buffer, "NOLOGGING");
				} else if (logging.equalsIgnoreCase("FILESYSTEM_LIKE_LOGGING")
						&& isSecureFile(lobStorage.getLobStorageType(),
								storageDesign)) {
					appendStringWithSpace(buffer, "FILESYSTEM_LIKE_LOGGING");
				}
			}
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, ')');
		}
	}

    
    /**
     * Writes physical attributes, tablespace, logging and STORAGE for a segment; a null segment
     * writes nothing.
     */
    private void appendSegment(final StringBuffer buffer, final SegmentOraclev10g segment, final boolean pctUsed, final boolean prettyPrint, final TableSpaceOracle tableSpace, final String logging) {
        if(segment != null) {
            // PCTFREE, PCTUSED and the transaction values need the storage setting plus each one's
            // own setting.
            if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                if(storageDesign.getDesign().getSettings().isIncludePctFreeInDDL()) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "PCTFREE");
                    appendStringWithSpace(buffer, segment.getPCTFree());
                }
                // PCTUSED is skipped when pctUsed is false, as for index segments and
                // index-organized tables.
                if(pctUsed && storageDesign.getDesign().getSettings().isIncludePctUsedInDDL()) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "PCTUSED");
                    appendStringWithSpace(buffer, segment.getPCTUsed());
                }
                // Example: initrans 1 writes INITRANS 1 only with defaults; initrans 4 writes
                // INITRANS 4.
                if(storageDesign.getDesign().getSettings().isIncludeInitransInDDL()) {
                    if(segment.getInitrans() > 1) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "INITRANS");
                        appendStringWithSpace(buffer, segment.getInitrans());
                    } else {
                        if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "INITRANS");
                            appendStringWithSpace(buffer, "1");
                        }
                    }
                    // MAXTRANS is written only for storage designs that are not instances of
                    // StorageDesignOraclev11g; with defaults the value written is 255.
                    if(!(storageDesign instanceof StorageDesignOraclev11g)) {
                        if(segment.getMaxTrans() > 1) {
                            appendNewLine(buffer, prettyPrint, 2);
                            appendStringWithSpace(buffer, "MAXTRANS");
                            appendStringWithSpace(buffer, segment.getMaxTrans());
                        } else {
                            if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                                appendNewLine(buffer, prettyPrint, 2);
                                appendStringWithSpace(buffer, "MAXTRANS");
                                appendStringWithSpace(buffer, "255");
                            }
                        }
                    }
                }
            }
            // The tablespace argument comes before the segment's own tablespace.
            if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                if(tableSpace != null) {
                    appendNewLine(buffer, prettyPrint, 2);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
                } else {
                    if(segment.getTableSpace() != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(segment.getTableSpace()));
                    }
                }
            }
            // An empty logging string writes nothing; "NO" gives NOLOGGING and any other value
            // gives LOGGING.
            if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && !"".equals(logging)) {
                appendNewLine(buffer, prettyPrint, 2);
                if(logging.equalsIgnoreCase("NO")) {
                    appendStringWithSpace(buffer, "NOLOGGING");
                } else {
                    appendStringWithSpace(buffer, "LOGGING");
                }
            }
            // The STORAGE clause follows the same open, fill and remove-if-empty pattern as
            // appendLobStorage.
            if(storageDesign.getDesign().getSettings().isIncludeStorageInDDL()) {
                appendNewLine(buffer, prettyPrint, 2);
                appendStringWithSpace(buffer, "STORAGE");
                appendStringWithSpace(buffer, '(');
                appendNewLine(buffer, prettyPrint, 2);
                boolean props = false;
                if(segment.getSCInitialExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeInitialExtentInDDL()) {
                    appendStringWithSpace(buffer, "INITIAL");
                    appendStringWithSpace(buffer, segment.getSCInitialExtent());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(segment.getSCNextExtent() > 0 && storageDesign.getDesign().getSettings().isIncludeNextExtentInDDL()) {
                    appendStringWithSpace(buffer, "NEXT");
                    appendStringWithSpace(buffer, segment.getSCNextExtent());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludePctIncreaseInDDL()) {
                    appendStringWithSpace(buffer, "PCTINCREASE");
                    appendStringWithSpace(buffer, segment.getSCPctIncrease());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeMinExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MINEXTENTS");
                    appendStringWithSpace(buffer, segment.getSCMinExtents());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeMaxExtentsInDDL()) {
                    appendStringWithSpace(buffer, "MAXEXTENTS");
                    appendStringWithSpace(buffer, segment.getSCMaxExtents());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeFreeListsInDDL()) {
                    appendStringWithSpace(buffer, "FREELISTS");
                    appendStringWithSpace(buffer, segment.getSCFreeLists());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                // Unlike the LOB version, FREELIST GROUPS is written here whatever its value.
                if(storageDesign.getDesign().getSettings().isIncludeFreeListGroupsInDDL()) {
                    appendStringWithSpace(buffer, "FREELIST");
                    appendStringWithSpace(buffer, "GROUPS");
                    appendStringWithSpace(buffer, segment.getSCFreelistGroups());
                    appendNewLine(buffer, prettyPrint, 2);
                    props = true;
                }
                if(storageDesign.getDesign().getSettings().isIncludeBufferPoolInDDL()) {
                    appendStringWithSpace(buffer, "BUFFER_POOL");
                    appendStringWithSpace(buffer, segment.getSCBufferPool());
                    appendNewLine(buffer, prettyPrint, 1);
                    props = true;
                }
                // When no property was written, the text from the last "STORAGE (" onward is
                // removed.
                if(props) {
                    appendStringWithSpace(buffer, ')');
                } else {
                    // no storage property was written: drop the empty STORAGE clause
                    buffer.replace(buffer.lastIndexOf("STORAGE ("), buffer.length(), "");
                }
            }
        }
    }

    /**
     * Writes the ORGANIZATION clause with segment or tablespace and logging, then IOT options or
     * heap compression and in-memory options.
     */
    private void appendOrganization(final StringBuffer buffer, final TableProxyOraclev10g tableProxy, final boolean prettyPrint) {
        // indexOrg also decides whether the segment gets PCTUSED.
        final boolean indexOrg = "INDEX".equalsIgnoreCase(tableProxy.getOrganization());
        if(indexOrg) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ORGANIZATION");
            appendStringWithSpace(buffer, "INDEX");
        } else if("EXTERNAL".equalsIgnoreCase(tableProxy.getOrganization())) {
        	SSBTableOraclev10g.appendExternalTableClause(buffer, tableProxy, prettyPrint);
        	SSBTableOraclev10g.appendRejectLimit(buffer, tableProxy, prettyPrint);
        } else {
            // NORMAL - include if default is required
        	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL() && !((Table)tableProxy.getObject()).isBST()) {
                // ORGANIZATION HEAP needs default settings included and a table that is not BST.
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "ORGANIZATION");
                appendStringWithSpace(buffer, "HEAP");
            }
        }
        // A segment writes tablespace and logging through appendSegment; otherwise they are
        // written directly below.
        if(tableProxy.getSegment() != null) {
            appendSegment(buffer, (SegmentOraclev10g)tableProxy.getSegment(), !indexOrg, prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging());
        } else {
            if(storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                final TableSpaceOracle tableSpace = tableProxy.getTableSpace();
                // A tablespace named [NONE], in any case, is not written.
                if(tableSpace != null && !"[NONE]".equalsIgnoreCase(tableSpace.getName())) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "TABLESPACE");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
                }
            }
            // Table logging is written only while the storage design is open.
            if(storageDesign.isOpen()) {
	            if(storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
	                if ("YES".equalsIgnoreCase(tableProxy.getLogging())) {
	                    appendNewLine(buffer, prettyPrint, 1);
	                    appendStringWithSpace(buffer, "LOGGING");
	                } else if ("NO".equalsIgnoreCase(tableProxy.getLogging())) {
	                    appendNewLine(buffer, prettyPrint, 1);
	                    appendStringWithSpace(buffer, "NOLOGGING");
	                }
	            }
            }
        }
        // Index-organized options: MAPPING TABLE, PCTTHRESHOLD, key compression and an optional
        // overflow section.
        if(indexOrg) {
            if(tableProxy.getIOTMappingTable().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "MAPPING TABLE");
            }
            // Example: a threshold of 0 writes PCTTHRESHOLD 50 only with defaults; 20 writes
            // PCTTHRESHOLD 20.
            if(tableProxy.getIotPctThreshold() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "PCTTHRESHOLD");
                appendStringWithSpace(buffer, tableProxy.getIotPctThreshold());
            } else {
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "PCTTHRESHOLD");
                    appendStringWithSpace(buffer, "50");
            	}
            }
            if(tableProxy.getIotCompress() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "COMPRESS");
                appendStringWithSpace(buffer, tableProxy.getIotCompress());
            } else {
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            		appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
            	}
            }
            TableSpaceOracle overflowTableSpace = tableProxy.getIotOverflowTablespace();
            String overflowLogging = tableProxy.getIotOverflowLogging();
            SegmentOraclev10g overflowSegment = (SegmentOraclev10g)tableProxy.getIotOverflowSegment();
            ColumnProxy includingColumn = tableProxy.getIotIncluding();
            // The overflow section is written when any of overflow tablespace, logging, segment or
            // including column is set.
            if(overflowTableSpace != null || !overflowLogging.equals("") || overflowSegment != null || includingColumn != null) {
                // To be included in the DDL
                appendNewLine(buffer, prettyPrint, 1);
                if(includingColumn != null) {
                    appendStringWithSpace(buffer, "INCLUDING");
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(includingColumn));
                    appendNewLine(buffer, prettyPrint, 1);
                }
                appendStringWithSpace(buffer, "OVERFLOW");
                // A missing overflow tablespace or logging falls back to the table's own values.
                if(overflowTableSpace == null) {
                    overflowTableSpace = tableProxy.getTableSpace();
                }
                if(overflowLogging.equals("")) {
                    overflowLogging = tableProxy.getLogging();
                }
                if(overflowSegment != null) {
                    appendSegment(buffer, overflowSegment, true, prettyPrint, overflowTableSpace, overflowLogging);
                } else {
                    if(overflowTableSpace != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendNewLine(buffer, prettyPrint, 1);
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(overflowTableSpace));
                    }
                    if(storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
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
        } else {
            // Heap and external tables get data compression here; only 11g proxies write the
            // compression keywords.
            if(tableProxy.getDataSegmentCompression().equalsIgnoreCase("YES")) {
                appendNewLine(buffer, prettyPrint, 1);
                if(tableProxy instanceof TableProxyOraclev11g) {
                	String compressionType = ((TableProxyOraclev11g)tableProxy).getCompressionType();
                	// An empty compression type writes plain COMPRESS.
                	if(compressionType.length() == 0) {
                		appendStringWithSpace(buffer, "COMPRESS");
                	} else {
                		// On 12c, BASIC or ADVANCED give ROW STORE COMPRESS type; other types give
                		// COLUMN STORE COMPRESS FOR type.
                		if(storageDesign instanceof StorageDesignOraclev12c) {
                			if(compressionType.equals("BASIC") || compressionType.equals("ADVANCED")) {
    	                		appendStringWithSpace(buffer, "ROW");
    	                		appendStringWithSpace(buffer, "STORE");
    	                		appendStringWithSpace(buffer, "COMPRESS");
                			} else {
    	                		appendStringWithSpace(buffer, "COLUMN");
    	                		appendStringWithSpace(buffer, "STORE");
    	                		appendStringWithSpace(buffer, "COMPRESS");
    	                		appendStringWithSpace(buffer, "FOR");
                			}
	                		appendStringWithSpace(buffer, compressionType);
                		} else {
	                		// Before 12c: COMPRESS, with FOR type added for any type except BASIC.
	                		appendStringWithSpace(buffer, "COMPRESS");
	                		if(!compressionType.equals("BASIC")) {
	                			appendStringWithSpace(buffer, "FOR");
	    	                	appendStringWithSpace(buffer, compressionType);
	                		}
                		}
                	}
                }
                
            } else {
            	// NOCOMPRESS only with defaults included.
            	if(storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "NOCOMPRESS");
            	}
            }
            // In-memory options are written only for 12c table proxies.
            if(tableProxy instanceof TableProxyOraclev12c) {
            	TableProxyOraclev12c tableProxy12c = (TableProxyOraclev12c)tableProxy;
            	String inMemory = tableProxy12c.getInMemory();
            	// Example: INMEMORY with compression "NO MEMCOMPRESS" writes it as is; another
            	// value gets a MEMCOMPRESS prefix; empty values are left out.
            	if(inMemory.equals("YES")) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, "INMEMORY");
                	String inMemoryCompression = tableProxy12c.getInMemoryCompression();
                	if(!inMemoryCompression.isEmpty()) {
                		if(!inMemoryCompression.equals("NO MEMCOMPRESS")) {
                    		appendStringWithSpace(buffer, "MEMCOMPRESS");
                		}
                		appendStringWithSpace(buffer, inMemoryCompression);
                	}
                	String inMemoryPriority = tableProxy12c.getInMemoryPriority();
                	if(!inMemoryPriority.isEmpty()) {
                		appendStringWithSpace(buffer, "PRIORITY");
                		appendStringWithSpace(buffer, inMemoryPriority);
                	}
                	String inMemoryDistribute = tableProxy12c.getInMemoryDistribute();
                	if(!inMemoryDistribute.isEmpty()) {
                		appendStringWithSpace(buffer, "DISTRIBUTE");
                		appendStringWithSpace(buffer, inMemoryDistribute);
                	}
                	String inMemoryDuplicate = tableProxy12c.getInMemoryDuplicate();
                	if(!inMemoryDuplicate.isEmpty()) {
                		appendStringWithSpace(buffer, inMemoryDuplicate);
                	}

            	} else if(inMemory.equals("NO")) {
                    // "NO" gives NO INMEMORY; any other value writes nothing.
                    appendNewLine(buffer, prettyPrint, 1);
                	appendStringWithSpace(buffer, "NO");
                	appendStringWithSpace(buffer, "INMEMORY");
            	}
            }
        }
    }

    /**
     * A clustered table gets only CLUSTER name (columns); other tables get the organization clause
     * and the table LOB storage.
     */
    private void appendCluster(final StringBuffer buffer, final TableProxyOraclev10g tableProxy, final boolean prettyPrint) {
        final ClusterOraclev10g cluster = (ClusterOraclev10g)tableProxy.getCluster();
        // The cluster clause replaces both organization and LOB storage.
        if(cluster != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "CLUSTER");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(cluster));
            if(!"".equalsIgnoreCase(tableProxy.getClusterColumns())) {
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getClusterColumns()));
                appendStringWithSpace(buffer, ')');
            }
        } else {
            // The organization clause comes before the LOB storage clauses.
            appendOrganization(buffer, tableProxy, prettyPrint);
            final Table table = (Table)tableObj.getObject();
            // The spatial check uses tableObj, so doAppend must have set it; spatial tables get no
            // table-level LOB storage.
            if(!table.isSpatialTable()) {
                for(int i = 0; i < tableProxy.getLobStorages().size(); i++) {
                    appendLobStorage(buffer, (LobStorageOraclev10g)tableProxy.getLobStorages().getElement(i), tableProxy, prettyPrint);
                }
            }
        }
    }

	/**
	 * Writes GRANT statements from the storage design's permission set: table grants for this
	 * proxy, then column grants for columns kept in the comparison.
	 */
	private void appendPermissions(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		PermissionsOraclev10g permissions;
		Iterator it;
		String advancedComments;
		advancedComments="";
		// Every permission of the storage design is scanned and matched to this proxy with equals.
		PermissionsSetOracle permissionsSet = ((StorageDesignOracle)tableProxy.getStorageDesign()).getPermissionsSet();
		for (it = permissionsSet.iterator(); it.hasNext();) {
			permissions = (PermissionsOraclev10g) it.next();
			// grants on table
			if ((permissions.getTable()!=null)&&(permissions.getTable().equals(tableProxy))){
				// Plain privileges and privileges with grant option each produce their own GRANT
				// statement.
				if (!permissions.getPrivileges().equalsIgnoreCase("")){
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivileges(buffer,permissions);
					appendObject(buffer,permissions,prettyPrint);
					appendTo(buffer,permissions,storageDesign);
					appendHierrarchyOption(buffer,permissions,prettyPrint);
					advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " +getPermissionsTO(permissions) ;
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);				
				}
				// The grant-option statement adds WITH GRANT OPTION before the hierarchy option.
				if (!permissions.getPrivilegesWithGrantOption().equalsIgnoreCase("")){
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendComment(oldbuffer, permissions);
					appendStringWithSpace(buffer, "GRANT");
					appendPrivilegesWithGrantOption(buffer,permissions);
					appendObject(buffer,permissions,prettyPrint);
					appendTo(buffer,permissions,storageDesign);
					appendGrantOption(buffer,permissions);
					appendHierrarchyOption(buffer,permissions,prettyPrint);
					advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " +getPermissionsTO(permissions) ;
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComments);				
				}
			}			
			// grants on columns table- the table to which columns belong
			if ((permissions.getColumnsTable()!=null)&&(permissions.getColumnsTable().equals(tableProxy))){
				// Pass 0 reads plain column entries and pass 1 reads grant-option entries.
				for (int i = 0; i < 2; i++) {
					List<String> colEntries = (i == 0)?permissions.getColumnEntries():permissions.getColumnWithGrantOptionEntries();
					for (Iterator<String> colEntIt = colEntries.iterator(); colEntIt.hasNext();) {
						String colEntry = colEntIt.next();
						// Entries are "column,privilege" split at the first comma. Example:
						// "SALARY, SELECT" gives column SALARY and privilege SELECT; entries with
						// no comma or an empty part are skipped.
						int commaIndex = colEntry.indexOf(',');
						if (commaIndex > -1) {
							String colName = colEntry.substring(0, commaIndex).trim();
							String colPriv = colEntry.substring(commaIndex+1).trim();
							if ((colName.length() > 0) && (colPriv.length() > 0)) {
								// The column is found by exact name in child list 0 of the table
								// node; the first match ends the search.
								List columns = tableObj.getChildObjects(0);
								for (Iterator colIt=columns.iterator(); colIt.hasNext();) {
									CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
									ModelIDObject column= columnSel.getObject();
									if ((column!=null)&&(column.getName().equals(colName))) {
										// A column that can be created but is not selected gets no
										// grant.
										if ((!columnSel.canBeCreate())||(columnSel.isSelected())) {
											appendNewLine(oldbuffer, prettyPrint, 0);
											appendNewLine(oldbuffer, prettyPrint, 0);
											appendStringWithSpace(buffer, "GRANT");
											appendStringWithSpace(buffer, colPriv);
											appendStringWithSpace(buffer, '(');
											appendStringWithSpace(buffer,getFormattedSelectedName(columnSel,storageDesign));
											appendStringWithSpace(buffer, ')');
											appendObject(buffer,permissions,prettyPrint);
											appendTo(buffer,permissions,storageDesign);
											if (i>0) { // grant option
												appendGrantOption(buffer,permissions);
											}
											// The label here is the whole statement text built so
											// far.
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
	 * The user name is preferred over the role name; with neither the result is empty.
	 */
	private String getPermissionsTO(PermissionsOraclev10g permissions){
		if (permissions.getUser()!=null)
			return permissions.getUser().getName();
		else if (permissions.getRole()!=null)
			return permissions.getRole().getName();
		else
			return "";
	}

	/**
	 * The target's long DDL name, from the table or else from the columns table.
	 */
	private String getPermissionsON( PermissionsOraclev10g permissions){
		if (permissions.getTable()!=null)
			return permissions.getTable().getLongNameDDL();
		else if (permissions.getColumnsTable()!=null)
			return permissions.getColumnsTable().getLongNameDDL();
		else
			return "";
	}
	
	/**
	 * Appends the privilege text exactly as stored, with no spacing added.
	 */
	private void appendPrivileges(StringBuffer buffer, PermissionsOraclev10g permissions){
		buffer.append(permissions.getPrivileges());
	}

	private void appendPrivilegesWithGrantOption(StringBuffer buffer, PermissionsOraclev10g permissions){
		buffer.append(permissions.getPrivilegesWithGrantOption());
	}

	/**
	 * The ON clause names the table, or the columns table when no table is set.
	 */
	private void appendObject(StringBuffer buffer, PermissionsOraclev10g permissions, boolean prettyPrint){
		TableProxyOracle tableProxy = permissions.getTable();
		if (tableProxy==null){
			tableProxy = permissions.getColumnsTable();
		}
		if (tableProxy!=null){
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "ON");
			appendStringWithSpace(buffer,storageDesign.getFormatedLongNameDDL(tableProxy));
		}
	}

	private void appendGrantOption(StringBuffer buffer, PermissionsOraclev10g permissions){
		if (permissions.getRole()==null){ // grant option is not added for roles
			appendStringWithSpace(buffer, "WITH GRANT OPTION");
		}
	}

	/**
	 * WITH HIERARCHY OPTION only for "YES".
	 */
	private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev10g permissions, boolean prettyPrint){
		if ( "YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
			appendNewLine(buffer, prettyPrint, 1);
			appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
		}
	}

	/**
	 * Indexes first, then primary and unique keys.
	 */
	private void appendIndexes(StringBuffer oldbuffer, TableProxyOracle tableProxy, CompareObjectSelection engObject, boolean prettyPrint){
		appendIndexes(oldbuffer, engObject, tableProxy, prettyPrint);
		appendPKAndUK(oldbuffer, engObject, prettyPrint);
	}
	
	/**
	 * Generates each index in child list 1 of the table node.
	 */
	private void appendIndexes(StringBuffer oldbuffer, CompareObjectSelection table, TableProxyOracle tableProxy,  boolean prettyPrint){
		List chIndexes = table.getChildObjects(1);
		for(Iterator it = chIndexes.iterator(); it.hasNext();){
			CompareObjectSelection index = (CompareObjectSelection)it.next();
			// Indexes that can be created but are not selected are skipped.
			if((index.canBeCreate()) && (!index.isSelected())) continue;
			Index theIndex = (Index)index.getObject();
			if (theIndex!=null){
				// build column list
				StringBuffer columnList = getColumnsForRestore(table,theIndex,prettyPrint,true);
				// The shared index generator is reset for each index with rename flag, columns,
				// expression and table name before doAppend.
				CSSBIndexOraclev10g cssbIndex = getCSSBIndex();
				cssbIndex.setRenamed(isRenamed());
				cssbIndex.setRestoredColumns(columnList);
				cssbIndex.setRestoredExpression(theIndex.getIndexExpression());
				cssbIndex.setTableName(storageDesign.getFormatedLongNameDDL(tableProxy));
				// The Index object, not its selection node, is passed to the index generator.
				cssbIndex.doAppend(oldbuffer,theIndex,prettyPrint);
			}
		}
	}
	
	/**
	 * Writes ALTER TABLE statements for the primary and unique keys in child list 2.
	 */
	private void appendPKAndUK(StringBuffer oldbuffer, CompareObjectSelection table,  boolean prettyPrint){
		TableComparator comp = (TableComparator) table.getPropertiesComparator();
		Table sourceTable = comp.getSourceTable();
        TableProxyOraclev10g sourceTableProxy = (TableProxyOraclev10g)comp.getSourceTableProxy();
			// Source table and proxy come from the table comparator, not from the fields.
			List chIndexes = table.getChildObjects(2);
			for(Iterator it = chIndexes.iterator(); it.hasNext();){
				CompareObjectSelection index = (CompareObjectSelection)it.next();
				// Unselected create candidates and OID keys are skipped.
				if((index.canBeCreate()) && (!index.isSelected())) continue;
				if ( ((Index)index.getObject()).isOidKey()) continue;
				// The PK is written here only when selected, for non-object tables that are not
				// index-organized; an index-organized table's PK is written inside CREATE TABLE.
				if ( ((Index)index.getObject()).isPK() && index.isSelected() && (sourceTable.getBasedOnStructuredType()==null) && !"INDEX".equalsIgnoreCase(sourceTableProxy.getOrganization()) ){
					StringBuffer columnList = getColumnsForRestore(table,(Index)index.getObject(),prettyPrint,false);
					if (isNotEmpty(columnList.toString())){
						appendPKDefinition(oldbuffer, sourceTableProxy, (Index)index.getObject(), columnList,prettyPrint);
					} else {
						appendError(oldbuffer, prettyPrint, "Index " +index.getObject().toString() + " without columns");
					}
				}
				// Unique keys need only selection; an empty column list writes an ERROR instead.
				if (((Index)index.getObject()).isUnique() && (index.isSelected())){
						UniqueOraclev10g unique = null;
						StringBuffer columnList = getColumnsForRestore(table,(Index)index.getObject(),prettyPrint,false);
						if (isNotEmpty(columnList.toString())){
							// The unique proxy is looked up by the key's object ID in the source
							// proxy's unique keys.
							unique = (UniqueOraclev10g)sourceTableProxy.getUniqueKeys().getObjectByID(index.getObject().getObjectID());						
							appendUniqueDefinition(oldbuffer, sourceTableProxy, unique, prettyPrint,columnList);
						} else {
							appendError(oldbuffer, prettyPrint, "Index " +index.getObject().toString() + " without columns");
							continue;
						}
				}
			}
	}
	
	/**
	 * Writes "--  ERROR: " plus the message on its own line and counts an error.
	 */
	private void appendError(StringBuffer oldbuffer,boolean prettyPrint,String errorMsg){
		appendNewLine(oldbuffer, prettyPrint, 0);
		appendStringWithSpace(oldbuffer, "--  ERROR: ");
		appendString(oldbuffer, errorMsg);
		appendNewLine(oldbuffer, prettyPrint, 0);
		getStatus().incrementErrors();
	}

	/**
	 * Writes column check constraints as ALTER TABLE statements when the inline setting is off,
	 * for both columns and nested columns.
	 */
	private void appendColumnCheckConstraints(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		ColumnProxy columnProxy;
		Column column;
		String text;
		String cname;

		// Nested column proxies are included along with the ordinary columns.
		ColumnProxy[] cols_pr = tableProxy.getColumnAndNestedColumnProxies();
		for (int i = 0; i < cols_pr.length; i++) {
			columnProxy = cols_pr[i];
			column = columnProxy.getColumn();
			// Only merged columns with constraints defined, the generate flag and the inline
			// setting off are written.
			if (column.shouldBeMerge() && column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL() && ! column.getDesign().getDesign().getSettings().isGenerateInlineColumnCC()) {
				text = column.getConstraintsText(storageDesign.getFormatedName(columnProxy));
				cname = column.getConstraintName();
				// SYS_ names are dropped so the database generates the name.
				if ( cname.toUpperCase().startsWith("SYS_"))
					cname = "";  
				
				// An over-long name adds an ERROR line and a counted error but the statement is
				// still written.
				if (cname.length() > tableProxy.getMaxNameLength()){
					appendNewLine(oldbuffer, prettyPrint, 0);
			        appendStringWithSpace(oldbuffer, "--  ERROR: Column constraint name length exceeds maximum allowed length("+tableProxy.getMaxNameLength() + ")");
			        appendNewLine(oldbuffer, prettyPrint, 0);
			        getStatus().incrementErrors();
				}				
				
				// Empty constraint text writes nothing.
				if (!"".equals(text)) {
					String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, formattedLongName);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if (!"".equals(cname)) {
						cname = storageDesign.getFormatedName(cname);
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, cname);
						appendNewLine(buffer, prettyPrint, 1);
					}
					appendStringWithSpace(buffer, "CHECK");
					appendString(buffer, '(');
					appendString(buffer, text);
					appendStringWithSpace(buffer, ')');
					appendConstraintState(buffer, (ColumnProxyOracle)columnProxy, prettyPrint);
					String advancedComments = "Alter Table " + formattedLongName+ " Add Constraint "+cname;					
					appendToBuffer(oldbuffer, buffer, advancedComments);
					appendNewLine(buffer, prettyPrint, 0);
					buffer.append(';');
					appendNewLine(buffer, prettyPrint, 0);
					// The terminator is flushed with an empty label.
					appendToBuffer(oldbuffer, buffer, "");				
					
					getStatus().incrementAlterTable();
				}
			}			
		}
	}
	
	/**
	 * Writes table-level check constraints as ALTER TABLE statements.
	 */
	private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint){
		StringBuffer buffer = new StringBuffer();
		String rule;
		String cname;

		for (Iterator it = tableProxy.getTableCheckConstraints().iterator(); it.hasNext();) {
			TableCheckConstraintOracle constraint = (TableCheckConstraintOracle)it.next();
			TableLevelConstraint tlc  = constraint.getTableConstraint();
			// Only constraints marked to be merged and set to generate in DDL are considered.
			if (tlc.shouldBeMerge() && tlc.isGenerateInDDL()) {
				rule = tlc.getRule();
				// Names are upper-cased only for the SYS_ and NULL SET GENERATED_ checks.
				cname = constraint.getName().toUpperCase();
				// Those prefixes empty the name, and an empty name or rule writes no statement.
				if( cname.startsWith("SYS_") || cname.startsWith("NULL SET GENERATED_") )
					cname = "";
				// Both name and rule must be non-empty.
				if (!"".equals(cname) && !"".equals(rule)) {
					appendNewLine(oldbuffer, prettyPrint, 0);
					appendNewLine(oldbuffer, prettyPrint, 0);
					if (cname.length() > tableProxy.getMaxNameLength()){
						appendNewLine(oldbuffer, prettyPrint, 0);
				        appendStringWithSpace(oldbuffer, "--  ERROR: Table constraint name length exceeds maximum allowed length("+tableProxy.getMaxNameLength() + ")");
				        appendNewLine(oldbuffer, prettyPrint, 0);
				        getStatus().incrementErrors();
					}				
					// The formatted name comes from the constraint object itself, not the
					// upper-cased string.
					String formatedConstraintName = storageDesign.getFormatedName(constraint);
					String formattedLongName = storageDesign.getFormatedLongNameDDL(tableProxy);
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer,formattedLongName);
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					if (!"".equals(cname)) {
						appendStringWithSpace(buffer, "CONSTRAINT");
						appendStringWithSpace(buffer, formatedConstraintName);
					}
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "CHECK");
					appendString(buffer, '(');
					appendString(buffer, rule);
					appendString(buffer, ')');
					appendTableConstraintState(buffer, constraint, prettyPrint);
					String advancedComments = "Alter Table " + formattedLongName+ " Add Constraint "+formatedConstraintName;					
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

	// builds the column list of the index from the table columns that are kept by the compare selection
	private StringBuffer getColumnsForRestore(CompareObjectSelection engObject, Index index, boolean prettyPrint, boolean getColumnSortOrder){
		// Builds the index column list from index columns that the comparison keeps, in index
		// order.
		StringBuffer columnList = new StringBuffer();
		boolean notFirst = false;
		List sourceColumns = engObject.getChildObjects(0);
		// Index columns with no matching node in child list 0 are left out without notice.
		for (Iterator itIndCol = index.getElementsCollection().iterator(); itIndCol.hasNext();) {
			Column indexCol = (Column)itIndCol.next();
			for (Iterator itTabCol = sourceColumns.iterator(); itTabCol.hasNext();) {
				CompareObjectSelection tableCol = (CompareObjectSelection)itTabCol.next();
				ModelIDObject column = tableCol.getObject();
				if ((column!=null)&&(column.equals(indexCol))) {
					// Skipped when the column is an unselected create candidate, or a drop
					// candidate whose corresponding node is selected.
					if (((tableCol.canBeCreate()) && (!tableCol.isSelected()))
							|| ((tableCol.canBeDrop()) && (tableCol.getCorrespondentNode().isSelected()))) {
						break;
					}
					if (notFirst) {
						columnList.append(',');
						appendNewLine(columnList, prettyPrint, 1);
						columnList.append(' ');
					}
					String formattedColumnName;
					// A selected column uses its selected name; otherwise the corresponding node's
					// name.
					if (tableCol.isSelected()) {
						formattedColumnName = getFormattedSelectedName(tableCol, storageDesign);
					} else {
						formattedColumnName = storageDesign.getFormatedName(tableCol.getCorrespondentNode().getObject());
					}
					appendStringWithSpace(columnList, formattedColumnName);
					if (getColumnSortOrder) {
						appendStringWithSpace(columnList, index.getColumnSortOrder(tableCol.getObject()));
					}
					notFirst = true;
					// Only the first matching node is used for each index column.
					break;
				}
			}
		}
		// The result is empty when no column survived.
		return columnList;
	}

	
	/**
	 * Writes ALTER TABLE ... ADD PRIMARY KEY for a heap table, then optional RELY and EXCEPTIONS
	 * statements.
	 */
	private void appendPKDefinition(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, Index index, StringBuffer columnList, boolean prettyPrint)
	{
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";
		
		if (tableProxy != null)
		{
			PKProxyOraclev10g pk = getPKProxy(tableProxy);
			// Written only when the PK proxy belongs to this exact index object.
			if (pk != null && pk.getObject() == index)
			{
				Index pkInd = pk.getIndex();
				// Requires a merged key with merged columns, and a column list or expression.
				if ( (pkInd.shouldBeMerge() || isRenamed()) && !hasNoMergeColumns(pkInd.getElements()) && !("".equalsIgnoreCase(pk.getColumns()) && "".equals(pkInd.getIndexExpression())))
				{
					appendNewLine(oldbuffer, prettyPrint, 0);
					// Comment choice: changed, non-empty proxy comment, else a non-empty logical
					// comment.
					if (pk.isCommentChanged() && !"".equalsIgnoreCase(pk.getComment()))
						appendComment(oldbuffer, pk);
					else 
						if (!"".equalsIgnoreCase(pk.getObject().getComment()))
							appendComment(oldbuffer, pk.getObject());
					
					String pkName = pk.getName();
					if (pkName.length() > tableProxy.getMaxNameLength())
					{
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: PK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						this.getStatus().incrementErrors();
					}
					// ALTER TABLE ... ADD [CONSTRAINT name] PRIMARY KEY (...)
					appendStringWithSpace(buffer, "ALTER");
					appendStringWithSpace(buffer, "TABLE");
					appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "ADD");
					// SYS_ names are left out.
					if (!pkName.startsWith("SYS_"))
					{
						appendStringWithSpace(buffer, "CONSTRAINT"); //$NON-NLS-1$
						appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
					}
					advancedComment = buffer.toString();
					appendStringWithSpace(buffer, "PRIMARY KEY");
					appendStringWithSpace(buffer, '(');

					// An index expression, when set, replaces the column list.
					if (!"".equals(pkInd.getIndexExpression()))
						appendStringWithSpace(buffer, pkInd.getIndexExpression());
					else 
						appendStringWithSpace(buffer, columnList);

					appendStringWithSpace(buffer, ')');
					
					if (!"NO".equalsIgnoreCase(pk.getDeferrable()))
					{
						appendStringWithSpace(buffer, "DEFERRABLE");
						if ("DEFERRED".equalsIgnoreCase(pk.getInitially()))
						{
							appendStringWithSpace(buffer, "INITIALLY");
							appendStringWithSpace(buffer, "DEFERRED");
						}
						else
						{
							if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
							{
								appendStringWithSpace(buffer, "INITIALLY");
								appendStringWithSpace(buffer, "IMMEDIATE");
							}
						}
					}
					else
					{
						if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
						{
							appendStringWithSpace(buffer, "NOT");
							appendStringWithSpace(buffer, "DEFERRABLE");
						}
					}
					
					// USING INDEX is left out only when getUsingIndex is "NO".
					if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
						this.appendUsingIndex(buffer, pk, tableProxy, prettyPrint);
					}
					
					if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
					{
						if ("YES".equalsIgnoreCase(pk.getEnable()))
						{
							appendStringWithSpace(buffer, "ENABLE");
						}else
						{
							appendStringWithSpace(buffer, "DISABLE");
						}
						if ("YES".equalsIgnoreCase(pk.getValidate()))
						{
							appendStringWithSpace(buffer, "VALIDATE");
						}else
						{
							appendStringWithSpace(buffer, "NOVALIDATE");
						}
					}
					else
					{
						if (!"YES".equalsIgnoreCase(pk.getEnable()))
						{
							appendStringWithSpace(buffer, "DISABLE");						
							if ("YES".equalsIgnoreCase(pk.getValidate()))
							{
								appendStringWithSpace(buffer, "VALIDATE");
							}
						}
						if (!"YES".equalsIgnoreCase(pk.getValidate()))
						{
							appendStringWithSpace(buffer, "NOVALIDATE");
						}
					}
					// The ADD statement is flushed and counted before the optional follow-ups.
					appendToBuffer(oldbuffer, buffer, advancedComment);
					appendLineFinisher(buffer, prettyPrint);
					appendNewLine(buffer, prettyPrint, 0);
					appendToBuffer(oldbuffer, buffer, advancedComment);
					this.getStatus().incrementAlterTable();
					
					// RELY is set in a separate MODIFY CONSTRAINT statement.
					if (pk.getRely().equals("YES"))
					{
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
						this.getStatus().incrementAlterTable();
					}
					
					// EXCEPTIONS INTO is written only for an enabled key with an exceptions table.
					if (pk.getExceptionsTable() != null && "YES".equalsIgnoreCase(pk.getEnable())){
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
						appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pk.getExceptionsTable()));
						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						this.getStatus().incrementAlterTable();
					}
				}
			}
		}
	}

	
	/**
	 * Unique-key version of appendPKDefinition, using the column list given and no index
	 * expression.
	 */
	private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, UniqueOraclev10g unique, boolean prettyPrint, StringBuffer columnList)
	{
		StringBuffer buffer = new StringBuffer();
		String advancedComment = "";

		appendNewLine(oldbuffer, prettyPrint, 0);
		// Comment choice follows the same rule as for primary keys.
		if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment()))
			appendComment(oldbuffer, unique);
		else 
			if (!"".equalsIgnoreCase(unique.getObject().getComment()))
				appendComment(oldbuffer, unique.getObject());
		
		String uniqueName = unique.getName();
		if (uniqueName.length() > tableProxy.getMaxNameLength())
		{
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "--  ERROR: UK name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
			appendNewLine(oldbuffer, prettyPrint, 0);
			this.getStatus().incrementErrors();
		}
		// ALTER TABLE ... ADD [CONSTRAINT name] UNIQUE (...)
		appendStringWithSpace(buffer, "ALTER");
		appendStringWithSpace(buffer, "TABLE");
		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
		appendNewLine(buffer, prettyPrint, 1);
		appendStringWithSpace(buffer, "ADD");
		if (!uniqueName.startsWith("SYS_"))
		{
			appendStringWithSpace(buffer, "CONSTRAINT"); //$NON-NLS-1$
			appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
		}
		advancedComment = buffer.toString();
		appendStringWithSpace(buffer, "UNIQUE");
		appendStringWithSpace(buffer, '(');
		appendString(buffer, columnList);
		appendStringWithSpace(buffer, ')');
		
		if (!"NO".equalsIgnoreCase(unique.getDeferrable()))
		{
			appendStringWithSpace(buffer, "DEFERRABLE");
			if ("DEFERRED".equalsIgnoreCase(unique.getInitially()))
			{
				appendStringWithSpace(buffer, "INITIALLY");
				appendStringWithSpace(buffer, "DEFERRED");
			}
			else
			{
				if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
				{
					appendStringWithSpace(buffer, "INITIALLY");
					appendStringWithSpace(buffer, "IMMEDIATE");
				}
			}
		}
		else
		{
			if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
			{
				appendStringWithSpace(buffer, "NOT");
				appendStringWithSpace(buffer, "DEFERRABLE");
			}
		}
		
		// USING INDEX is left out only when getUsingIndex is "NO".
		if (!"NO".equalsIgnoreCase(unique.getUsingIndex())) {
			this.appendUniqueUsingIndex(buffer, unique, tableProxy, prettyPrint);
		}
		
		if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
		{
			if ("YES".equalsIgnoreCase(unique.getEnable()))
			{
				appendStringWithSpace(buffer, "ENABLE");
			}else
			{
				appendStringWithSpace(buffer, "DISABLE");
			}
			if ("YES".equalsIgnoreCase(unique.getValidate()))
			{
				appendStringWithSpace(buffer, "VALIDATE");
			}else
			{
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		else
		{
			if (!"YES".equalsIgnoreCase(unique.getEnable()))
			{
				appendStringWithSpace(buffer, "DISABLE");						
				if ("YES".equalsIgnoreCase(unique.getValidate()))
				{
					appendStringWithSpace(buffer, "VALIDATE");
				}
			}
			if (!"YES".equalsIgnoreCase(unique.getValidate()))
			{
				appendStringWithSpace(buffer, "NOVALIDATE");
			}
		}
		appendToBuffer(oldbuffer, buffer, advancedComment);
		appendLineFinisher(buffer, prettyPrint);
		appendNewLine(buffer, prettyPrint, 0);
		appendToBuffer(oldbuffer, buffer, advancedComment);
		this.getStatus().incrementAlterTable();
		
		// RELY is set in a separate statement.
		if (unique.getRely().equals("YES"))
		{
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
			this.getStatus().incrementAlterTable();
		}
		
		// EXCEPTIONS INTO is written only for an enabled key with an exceptions table.
		if (unique.getExceptionsTable() != null && "YES".equalsIgnoreCase(unique.getEnable())){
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
			appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExceptionsTable()));
			appendToBuffer(oldbuffer, buffer, advancedComment);
			appendNewLine(buffer, prettyPrint, 0);
			appendLineFinisher(buffer, prettyPrint);
			appendToBuffer(oldbuffer, buffer, advancedComment);
			this.getStatus().incrementAlterTable();
		}
	}
	/**
	 * Returns false, so each "|| isRenamed()" test reduces to its other operand.
	 */
	private boolean isRenamed() {
		return false;
	}
	/**
	 * Appends bitmap join index to the buffer.
	 */
	private void appendBitmapJoinIndexes(StringBuffer oldbuffer, TableProxyOraclev10g sourceProxy, boolean prettyPrint) {
		// Each bitmap join index of the proxy is passed to the shared generator.
		Iterator it = sourceProxy.getBjIndexes().iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (ssbBJIndex == null) {
				ssbBJIndex = new SSBCreateBitmapJoinIndexOraclev10g();
			}
			BitmapJoinIndexOraclev10g index = (BitmapJoinIndexOraclev10g) object;
			// Only indexes with at least one column that the generator accepts are written.
			if (index.getIndexColumnSet().size() > 0) {
				if (ssbBJIndex.canHandle(object)) {
					ssbBJIndex.doAppendBJIndex(oldbuffer, object, prettyPrint);
				}
			}
		}
	}
	
	/**
	 * Appends the sequence and trigger for each auto increment column to the buffer.
	 */
	private void appendAutoIncTriggers(StringBuffer oldbuffer, TableProxyOraclev10g sourceProxy, boolean prettyPrint) {
		// Writes a sequence and trigger for each auto-increment column.
		Table table = (Table) sourceProxy.getObject();
		Collection<Column> colList = table.getElementsCollection();
		for (Column column : colList) {
			if (column.isAutoIncrementColumn()) {
				// The generator is created once with the current storage design and kept for later
				// calls.
				if (ssbAutoIncCol == null) {
					ssbAutoIncCol = new SSBAutoIncrementColumnOracle(this.storageDesign);
				}
				ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
			}
		}
	}
	
	/**
	 * Creates the index generator on first use.
	 */
	protected CSSBIndexOraclev10g getCSSBIndex()
	{
		if (cssbIndex == null)
		{
			cssbIndex = new CSSBIndexOraclev10g();
			// The storage design is cast to the v10g type and set only at creation.
			cssbIndex.setStorageDesign((StorageDesignOraclev10g) this.storageDesign);
		}
		return cssbIndex;
	}
}
