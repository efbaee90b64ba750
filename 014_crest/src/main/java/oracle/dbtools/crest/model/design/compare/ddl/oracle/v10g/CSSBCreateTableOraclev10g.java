package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.DDLGenerationStatus;
import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBCreateBitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBArcConstraintOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SupplementalLogGroup;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TemporaryTablespaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SegmentOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;

/**
 * Builds the CREATE TABLE statement for a compared table, together with its
 * comments, indexes, triggers, supplemental logging and permissions.
 */
public class CSSBCreateTableOraclev10g extends AbstractCSSBOraclev10g {

	private CSSBIndexOraclev10g cssbIndex = null;
	private CSSBArcConstraintOracle cssbArcConstraintOracle = null;
	private TableProxyOraclev10g tableProxy = null;
	private CompareObjectSelection tableObj;
	private SSBCreateBitmapJoinIndexOraclev10g ssbBJIndex = null;

	/**
	 * The object must be a CompareObjectSelection; any other type fails on the cast.
	 */
	@Override
	public boolean canHandle(Object object) {
		if (((CompareObjectSelection)object).canBeCreate() &&
				((CompareObjectSelection)object).getObject() instanceof Table) {
			return true;
		}
		return false;
	}

	@Override
	protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
		Table table = null;
		// Casting null does not throw, so the null check below still guards before the selection
		// is used.
		tableObj = (CompareObjectSelection)object;
		TableProxyOraclev10g ttp = null;
		if (object == null) { return; }
		if(tableObj.getObject() instanceof Table) {
			table = (Table)tableObj.getObject();
			Design design = table.getDesign();
			RDBMSSite site = table.getSelectedRDBMSSite();
			// storageDesign is a shared field; appendOid and the formatting helpers read it, so it
			// must be set before any clause is built.
			storageDesign = (StorageDesignOracle)design.getStorageDesign(site, table);
			tableProxy = (TableProxyOraclev10g) storageDesign.getTableProxySet().getProxy(table.getObjectID());
			PropertiesComparator pc = tableObj.getPropertiesComparator().getPhysicalPropertiesComparator();
			if (pc instanceof TableComparatorOracle) {
				ttp = (TableProxyOraclev10g)((TableComparatorOracle)pc).getTargetTableProxy();
			}
			if (table!=null) {
				// Tables in a type substitution hierarchy get only a marker comment line instead
				// of DDL.
				if (table.getTypeSubstitution()==null) {
					Iterator itCol = table.getElementsCollection().iterator();
					while (itCol.hasNext()) {
						Column column = (Column) itCol.next();
						// Sequences for auto-increment columns are written ahead of the table
						// statement.
						if (column.isAutoIncrementColumn()) {
							appendAutoIncrementSequence(oldbuffer, column, prettyPrint);
						}
					}
					if (tableProxy != null && tableProxy.isCommentChanged()) {
						appendComment(oldbuffer, tableProxy);
					} else {
						appendComment(oldbuffer, table);
					}
					// An over-long name adds a comment line and counts an error, but the CREATE
					// statement is still generated.
					if (tableProxy != null && tableProxy.getName().length() > tableProxy.getMaxNameLength()) {
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendStringWithSpace(oldbuffer, "--  ERROR: Table name length exceeds maximum allowed length(" + tableProxy.getMaxNameLength() + ")");
						appendNewLine(oldbuffer, prettyPrint, 0);
						getStatus().incrementErrors();
					}
					StringBuffer buffer = new StringBuffer();
					String advancedComment = "";

					// Nothing at all is generated when the proxy is missing or the table is a
					// snapshot: no CREATE, constraints, indexes, triggers or permissions.
					if (tableProxy != null && tableProxy.getSnapshot() == null) {
						appendBeforeCreateScript(oldbuffer, prettyPrint, table);
						appendStringWithSpace(buffer, "CREATE");
						// Constant-first comparison: a null or any value other than "YES" in any
						// case gives a regular table.
						if ("YES".equalsIgnoreCase(tableProxy.getTemporary())) {
							appendStringWithSpace(buffer, "GLOBAL");
							appendStringWithSpace(buffer, "TEMPORARY");
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
							// Holds the statement prefix up to the table name, such as "CREATE
							// GLOBAL TEMPORARY TABLE name ", before the element list is added;
							// both flushes below pass it along.
							advancedComment = buffer.toString();
							appendElementList(buffer, table, tableProxy, prettyPrint);
							appendNewLine(buffer, prettyPrint, 1);
							appendStringWithSpace(buffer, "ON");
							appendStringWithSpace(buffer, "COMMIT");
							if ("YES".equalsIgnoreCase(tableProxy.getTempPreserveRows())) {
								appendStringWithSpace(buffer, "PRESERVE ROWS");
							} else {
								appendStringWithSpace(buffer, "DELETE ROWS");
							}

							// A null proxy makes appendOid skip the OIDINDEX clause, so temporary
							// tables can only get OBJECT IDENTIFIER IS PRIMARY KEY.
							appendOid(buffer, table, null, prettyPrint);
							
							TemporaryTablespaceOracle tablespace = tableProxy.getTemporaryTablespace();
							// A tablespace for a temporary table is written only for an 11g
							// storage design with tablespaces enabled in the settings.
							if (tablespace != null && storageDesign instanceof StorageDesignOraclev11g &&
									storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "TABLESPACE");
								appendStringWithSpace(buffer, storageDesign.getFormatedName(tablespace));
							}
							if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "CACHE");
							} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
								appendNewLine(buffer, prettyPrint, 1);
								appendStringWithSpace(buffer, "NOCACHE");
							}
						} else {
							appendStringWithSpace(buffer, "TABLE");
							appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
							advancedComment = buffer.toString();
							appendElementList(buffer, table, tableProxy, prettyPrint);
							appendOid(buffer, table, tableProxy, prettyPrint);
							appendCluster(buffer, tableProxy, prettyPrint);
							appendColumnProperties(buffer, table, tableProxy, prettyPrint);
							appendPartitionList(buffer, tableProxy, prettyPrint);
							// CACHE and PARALLEL clauses apply only to tables outside a cluster;
							// CACHE is also left out for index-organized tables.
							if (tableProxy.getCluster() == null) {
								// Unlike the "YES" checks, this match is case-sensitive.
								if (!"INDEX".equals(tableProxy.getOrganization())) {
									if ("YES".equalsIgnoreCase(tableProxy.getCache())) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "CACHE");
									} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
										appendNewLine(buffer, prettyPrint, 1);
										appendStringWithSpace(buffer, "NOCACHE");
									}
								}

								if ("YES".equalsIgnoreCase(tableProxy.getParallel())) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "PARALLEL");
									// An empty degree gives a bare PARALLEL.
									if (!"".equals(tableProxy.getDegree())) {
										appendStringWithSpace(buffer, tableProxy.getDegree());
									}
								} else if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
									appendNewLine(buffer, prettyPrint, 1);
									appendStringWithSpace(buffer, "NOPARALLEL");
								}
							}
						}
						// Row dependency and row movement clauses follow both the temporary and
						// the regular table branches.
						appendRowDependency(buffer, tableProxy, prettyPrint);
						appendRowMovement(buffer, tableProxy, prettyPrint);

						appendToBuffer(oldbuffer, buffer, advancedComment);
						appendNewLine(buffer, prettyPrint, 0);
						appendLineFinisher(buffer, prettyPrint);
						appendNewLine(buffer, prettyPrint, 0);
						appendToBuffer(oldbuffer, buffer, advancedComment);
						getStatus().incrementCreateTable();

						appendAfterCreateScript(oldbuffer, prettyPrint, table);
						appendValidTimes(oldbuffer, table, tableProxy, prettyPrint);
						appendColumnCheckConstraints(oldbuffer, tableProxy, prettyPrint);
						appendTableLevelCheckConstraints(oldbuffer, tableProxy, prettyPrint);
						// A value of -1 means the selection has no arcs group.
						int arcsIndex = tableObj.getChildIndex(ModelIdObjectSelection.ARCS);
						if(arcsIndex > -1) {
							Iterator arcIt = tableObj.getChildObjects(arcsIndex).iterator();
							while(arcIt.hasNext()) {
								CompareObjectSelection arcSel = (CompareObjectSelection)arcIt.next();
								if(arcSel.isSelected()) {
									// Created on the first selected arc and reused for later
									// tables.
									if(cssbArcConstraintOracle == null) {
										cssbArcConstraintOracle = new CSSBArcConstraintOracle();
									}
									cssbArcConstraintOracle.appendArcConstraint(oldbuffer, arcSel, prettyPrint);
								}
							}
						}
						if (table.getDesign().getDesign().getSettings().isGenerateCommentsInRDBMS()) {
							appendTableCommentOn(oldbuffer, tableObj, tableProxy, storageDesign, prettyPrint);
						}
						if(tableProxy != null) {
							appendIndexes(oldbuffer, tableProxy, tableObj, prettyPrint);
							appendBitmapJoinIndexes(oldbuffer, tableProxy, prettyPrint);
							appendAutoIncTriggers(oldbuffer, tableProxy, prettyPrint);
							appendLogGroups(oldbuffer, tableProxy, prettyPrint, getStatus());
							appendLogIDKeys(oldbuffer, tableProxy, prettyPrint, getStatus());
							appendPermissions(oldbuffer, tableProxy, prettyPrint);
						}
						appendNewLine(oldbuffer, prettyPrint, 0);
						appendNewLine(oldbuffer, prettyPrint, 0);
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
			// Cleared so a later call does not see this table's proxy.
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
		Column[] cols = (Column[])table.getElements();
		for (int i = 0; i<cols.length ; i++ ) {
			Column column = cols[i];
			// A renamed table emits clauses for every column, not only the merged ones.
			if (column.shouldBeMerge() || isRenamed()) {
				ColumnProxyOraclev10g columnProxy = (ColumnProxyOraclev10g) tableProxy.getColumnProxy(column.getObjectID());
				Datatype datatype = columnProxy.getDataType();		
				// Exact, case-sensitive match on the datatype text, checked before the collection
				// and structured cases.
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

	private void appendOid(StringBuffer buffer, Table table, TableProxyOracle tableProxy, boolean prettyPrint) {
		// Object identifier clauses are produced only for root tables.
		if (table.isRoot()) {
			if (table.isOidIsPK() && table.getOidPKColumns().size() > 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "OBJECT");
				appendStringWithSpace(buffer, "IDENTIFIER");
				appendStringWithSpace(buffer, "IS");
				appendStringWithSpace(buffer, "PRIMARY KEY");
			}
			// An OIDINDEX clause is written when the proxy has an index segment or a non-empty
			// index name; an empty name leaves the index unnamed.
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
					appendSegment(buffer, (SegmentOraclev10g)tableProxy.getOidIndexSegment(),false, prettyPrint, null, "");
					appendStringWithSpace(buffer, ')');
				}
			}
		}
	}

	/**
	 * Joins the enabled key kinds in the fixed order PRIMARY KEY, UNIQUE, FOREIGN KEY, ALL. With
	 * PK and FK set this gives "PRIMARY KEY,FOREIGN KEY". It emits one statement, counted once, or
	 * nothing when no flag is set.
	 */
	public static void appendLogIDKeys(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint, DDLGenerationStatus status) {
		String dkeys="";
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
		if(!dkeys.isEmpty()){
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendStringWithSpace(oldbuffer, "ALTER TABLE "+tableProxy.getStorageDesign().getFormatedLongNameDDL(tableProxy) +" DROP SUPPLEMENTAL LOG DATA (");
			appendStringWithSpace(oldbuffer, dkeys);
			appendStringWithSpace(oldbuffer, ") COLUMNS");
			appendNewLine(oldbuffer, prettyPrint, 0);
			appendLineFinisher(oldbuffer, prettyPrint);
			// The status may be null, in which case nothing is counted.
			if (status != null) {
				status.incrementAlterTable();
			}
		}
	}
	/**
	 * One ALTER statement per log group, each counted separately; an empty group list writes
	 * nothing.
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
			// ALWAYS is added only when the condition equals that constant exactly; any other
			// condition leaves the group conditional.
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
	
}
