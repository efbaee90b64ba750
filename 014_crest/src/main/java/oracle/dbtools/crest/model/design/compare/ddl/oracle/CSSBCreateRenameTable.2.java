package oracle.dbtools.crest.model.design.compare.ddl.oracle;
import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.compare.ColumnComparator;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

/**
 * Builds CREATE TABLE text for a compared table, drawing each column from the source side when it
 * is selected for merge and from the target side otherwise.
 */
public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

	/**
	 * One index builder is reused for every index and key, so its renamed flag, restored columns,
	 * expression and table name are reset before each doAppend.
	 */
	private CSSBIndex cssbIndex = new CSSBIndex();
	
	private boolean isRenamed = false;

	private TableSelection tableObj;
	
	/**
	 * Writes the OF-type clause for object tables, or the parenthesised column list for relational
	 * tables; restoreColumns is not read here.
	 */
	private void appendElementList(StringBuffer buffer, CompareObjectSelection object, boolean prettyPrint, List restoreColumns) 
	{
		TableComparator tableComp = (TableComparator) object.getPropertiesComparator();
		Table sourceTable = (Table) tableComp.getSourceTable();
		TableProxyOraclev9i sourceProxy =  (TableProxyOraclev9i) tableComp.getSourceTableProxy();
		TableProxyOraclev9i targetProxy =  (TableProxyOraclev9i) tableComp.getTargetTableProxy();
		List columns = object.getChildObjects(0);
		Column column = null;
		ColumnProxyOraclev9i columnProxy = null;
		appendNewLine(buffer, prettyPrint, 1);
		// An object table gets no column list; its shape comes from the structured type, so only
		// type-level clauses follow.
		if (sourceTable.getBasedOnStructuredType() != null) {
			StructuredType type = (StructuredType)sourceTable.getBasedOnStructuredType();
			ModelIDObject typeOrProxy = type;
			appendStringWithSpace(buffer, "OF");
			// Without a source proxy the bare type is named with no schema prefix, and the XMLTYPE
			// storage clause below is skipped.
			if (sourceProxy != null) {//XMLTYPE is exception with proxy will provide additional info below if XMLTYPE
				StructuredTypeProxyOracle typeProxy = (StructuredTypeProxyOracle)sourceProxy.getStorageDesign().getProxy(type);
				if (typeProxy != null) {
					// The owner prefix is written only when the type has a proxy with an owner and
					// the settings ask for schema names in DDL.
					if (typeProxy.getOwner() != null && this.storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
						appendString(buffer,  this.storageDesign.getFormatedName(typeProxy.getOwner()));
						appendString(buffer, '.');		
					}
					typeOrProxy = typeProxy;	
				}
			}// if none then type may be proxy or extended 		
			appendStringWithSpace(buffer,  this.storageDesign.getFormatedName(typeOrProxy));
			String typeName = typeOrProxy.getName();
			// The match is case-insensitive, so "xmltype" and "XMLTYPE" both take this branch.
			if (typeName.equalsIgnoreCase("XMLTYPE")) { //oracle predefinedXMLTYPE
				appendObjectTypeColProperties(buffer, sourceTable, sourceProxy, prettyPrint);
				if (sourceProxy != null) {
					appendNewLine(buffer, prettyPrint, 1);
					appendStringWithSpace(buffer, "XMLTYPE");
					appendStringWithSpace(buffer, "STORE AS");
					// Any store-as value other than OBJECT RELATIONAL, including unexpected text,
					// falls through to CLOB storage.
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
						if (sourceProxy.getChunk() > 0) {
							appendStringWithSpace(buffer, "CHUNK");
							appendStringWithSpace(buffer, sourceProxy.getChunk());
							appendNewLine(buffer, prettyPrint, 2);
						}
						// Exactly one of RETENTION or PCTVERSION is written; a value other than
						// RETENTION gives PCTVERSION with the proxy's number.
						if (sourceProxy.getOldVersions().equalsIgnoreCase("RETENTION")) {
							appendStringWithSpace(buffer, "RETENTION");			
						} else {
							appendStringWithSpace(buffer, "PCTVERSION");
							appendStringWithSpace(buffer, sourceProxy.getPCTVersion());	
						}	
						// A freepools count of zero or less writes nothing unless default settings
						// are requested, in which case FREEPOOLS 1 is written.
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
						// LOGGING or NOLOGGING is added only for a cache mode other than CACHE; a
						// logging value other than YES or NO adds neither.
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
					appendXMLSchemaSpec(buffer, sourceProxy.getXmlSchemaUrl(), sourceProxy.getXmlSchemaElement(), prettyPrint);
				}
			} else {
				// NOT SUBSTITUTABLE is always written when set; the SUBSTITUTABLE form appears
				// only when default settings are included.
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
			// An empty column list yields only a "-- No Columns" comment line and no parentheses.
			if (columns.size() <= 0) {
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, "-- No Columns");
				appendNewLine(buffer, prettyPrint, 1);
			} else {			
				// first decides whether an opening parenthesis or a separating comma comes before
				// the column, so skipped columns never leave a stray comma.
				boolean first = true;
				boolean merge = true;
				for(Iterator it = columns.iterator(); it.hasNext(); ) {
					boolean targetSelected = false;
					CompareObjectSelection obj = (CompareObjectSelection)it.next();
					columnProxy =null;
                    column = (Column)obj.getObject();
					merge = obj.isSelected();
                    // A selected column with a model object takes its proxy from the source;
                    // otherwise the target-side column and proxy are used, and a column missing on
                    // both sides is skipped.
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
					// Unselected columns are kept only when the table is renamed, so the whole
					// table can be recreated.
					if (!merge && !isRenamed()) {//is only renamed it does not matter but we can create all columns
						continue;
					} else if (column.isOid() || (obj.canBeCreate() && !obj.isSelected()) ||
							(obj.canBeDrop() && obj.isSelected())) {//exclude OID column
						continue;
					}
					if (first) { 
                        appendStringWithSpace(buffer, '(');
						first = false;
					} else {
						appendStringWithSpace(buffer, ',');                    
					}
					appendNewLine(buffer, prettyPrint, 1);
					String formattedColName = null;
					if (targetSelected)
					{
						formattedColName = this.storageDesign.getFormatedName(columnProxy);
					} else {
						formattedColName = getFormattedSelectedName(obj, this.storageDesign);
					}
					
					// A quoted name counts without its two quote marks, e.g. "ABC" has length 5
					// but is checked as 3.
					int colNameLength = formattedColName.length();
					if (formattedColName.startsWith("\"")) {
						colNameLength -= 2;
					}
					// An over-long name is still written, with an ERROR comment line before it and
					// the error count raised.
					if (colNameLength > columnProxy.getMaxNameLength()) {
						appendNewLine(buffer, prettyPrint, 0);
						appendStringWithSpace(buffer, "--  ERROR: Column name length exceeds maximum allowed length(" + columnProxy.getMaxNameLength() + ")");
						appendNewLine(buffer, prettyPrint, 0);
						this.getStatus().incrementErrors();
					}
					// A changed, non-empty proxy comment wins over the model column's comment; an
					// empty string means no comment.
					if (columnProxy.isCommentChanged() && !"".equalsIgnoreCase(columnProxy.getComment())) {
						appendComment(buffer, columnProxy);			
					} else if (!"".equalsIgnoreCase(columnProxy.getObject().getComment())) {
						appendComment(buffer, columnProxy.getObject());				
					}
					appendString(buffer, ' ');
					appendStringWithSpace(buffer, formattedColName);
					// Columns of a table based on a structured type get no data type here.
					if (((Column) column).getContainer().getBasedOnStructuredType() == null) {
						String d_type;
						if (targetSelected && columnProxy != null) {
							d_type = ((Column) column).getDatatypeString(columnProxy.getStorageDesign().getRDBMSType().getName());	
						} else {
							d_type = obj.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
						}
						// With default settings on, bare CHAR and NCHAR gain " (1)" and UROWID
						// gains " (4000)", e.g. "CHAR" becomes "CHAR (1)"; only exact uppercase
						// matches count.
						if ((d_type.equals("CHAR") || d_type.equals("NCHAR"))
								&& this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							d_type += " (1)";
						} else if (d_type.equals("UROWID") && this.storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
							d_type += " (4000)";
						}
						buffer.append(d_type).append(' ');
					}
					
					// Options and inline constraints need at least one proxy; if both are null
					// only the name and type are written.
					if (sourceProxy != null || targetProxy != null) {
						appendColumnOptions(buffer, (Column)column, columnProxy, prettyPrint, obj, merge);
						appendInlineRefConstraint(buffer, (Column)column, columnProxy, prettyPrint);
						if (this.storageDesign.getDesign().getSettings().isGenerateInlineColumnCC()) {
							CSSBCreateRenameTableOraclev10g.appendColumnConstraints(buffer, (Column)column, columnProxy, prettyPrint, obj);
						}
					}
				}
				appendSupplementalLoggings(buffer, sourceProxy, prettyPrint);
				appendNewLine(buffer, prettyPrint, 1);
				appendStringWithSpace(buffer, ')');
			}		
		}
	}
    
	/**
	 * True only when the table is not renamed and no column should be merged; an empty array also
	 * returns true.
	 */
	private boolean hasNoMergeColumns(ContainedObject[] objects)
	{
		if (isRenamed()) {
			return false;
		}
		int count = 0;
		
		for(int i=0; i < objects.length; i++)
		{
			Column col = (Column)objects[i];
			if (!col.shouldBeMerge()) {
				count++;
			}
		}
		
		return objects.length == count;
	}
	
	/**
	 * Writes DEFAULT and then nullability, in that order, after the column's data type.
	 */
	private void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOraclev9i columnProxy, boolean prettyPrint, CompareObjectSelection obj, boolean merge) 
	{
		appendWithDefaultDefinition(buffer, columnProxy, obj, merge);
		String mandatory = obj.getChoosedPropertyValue(PropertiesComparator.MANDATORY);
		// Nullability is written only when the chosen MANDATORY value parses as true; any other
		// text counts as false.
		boolean nn =Boolean.valueOf(mandatory);
		if (nn)
		{
			ColumnComparator comp = (ColumnComparator)obj.getPropertiesComparator();		
			ColumnProxy targetColumnProxy = comp.getTargetColumnProxy();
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
	 * A merged column takes the chosen default; an unmerged one takes the proxy's own default.
	 * Null or empty means no DEFAULT clause.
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
			// Quoting depends on the chosen data type, so text defaults and numeric defaults are
			// rendered differently.
			String df = addQuotesToDefault(dt, defaultValue);
			appendStringWithSpace(buffer, df);    
		}
	}
	
	/**
	 * Returns null when the table has no primary key.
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
	 * Index children are read at position 1; creatable ones left unselected are skipped.
	 */
	private void appendIndexes(StringBuffer oldbuffer, CompareObjectSelection table, boolean prettyPrint) {
		List chIndexes = table.getChildObjects(1);	
		Iterator it = chIndexes.iterator();
		while (it.hasNext()) {
			CompareObjectSelection index = (CompareObjectSelection)it.next();
			if (index.canBeCreate() && !index.isSelected()) {
				continue;
			} else if (index.isModified() && !index.isSelected()) {
				Index theIndex = (Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject();
				if (theIndex != null) {
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), theIndex, prettyPrint, true);
					cssbIndex.setRenamed(isRenamed());
					cssbIndex.setRestoredColumns(columnList);
					cssbIndex.setRestoredExpression(theIndex.getIndexExpression());
					cssbIndex.setTableName(getFormattedTableName(tableObj,storageDesign));			
					cssbIndex.doAppend(oldbuffer, theIndex, prettyPrint);
				}				
			} else {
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
	 * Key children are read at position 2; OID keys and creatable keys left unselected are never
	 * written.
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
			// For a modified, unselected key the target definition is used; in every other case
			// the source definition is used.
			Index theIndex = !index.isSelected() && index.isModified() ? (Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject() : (Index) index.getObject();
			if (theIndex != null && theIndex.isOidKey()) {
				continue;
			}
			if (index.getChoosedPropertyValue(PropertiesComparator.INDEX_STATUS).equals("Primary Constraint") ) {
				Table sourceTable = (Table) comp.getSourceTable();
				// Primary keys of object tables are skipped, since the key comes from the type.
				if (sourceTable != null && sourceTable.getBasedOnStructuredType() != null) {
					continue;
				} else if ((Index) index.getObject() == null) {//not selected and renamed
					if(!index.isSelected()) {
						StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), 
								(Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject(), prettyPrint, false);
						// Every branch writes a key only when its column list is not empty, so a
						// key with no restorable columns is dropped silently.
						if (isNotEmpty(columnList.toString())) {
							appendRestorePKDefinition(oldbuffer, targetTableProxy, prettyPrint, columnList, index.getCorrespondentNode());  
						}
					}
				} else if (((Index) index.getObject()).isPK() && (index.isSelected() || !index.isModified())) {
					StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(), prettyPrint, false);//do not need sort
					if (isNotEmpty(columnList.toString())) {
						appendPKDefinition(oldbuffer, sourceTableProxy, (Index) index.getObject(), columnList, prettyPrint); 
					}
				} else {//modified not selected only restore/only rename for index wont be here
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), 
							(Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject(), prettyPrint, false);
					if (isNotEmpty(columnList.toString())) {
						appendPKDefinition(oldbuffer, targetTableProxy, (Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject(), columnList, prettyPrint);  
					}
				}
			} else {//not modified and selected or not selected and rename UNIQUE 
				CompareObjectSelection targetObj =  (CompareObjectSelection) index.getCorrespondentNode();
				// With no source index, a unique target key is written as a constraint and a plain
				// target index goes to the index builder when it can handle it.
				if ((Index)index.getObject() == null) {//we rename so this will be source index that rename
					if(!index.isSelected()) {
						if (((Index)targetObj.getObject()).isUnique()) {
							StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), (Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject(), prettyPrint, false);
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
					StringBuffer columnList = getColumnsForRestore(table, (Index) index.getObject(), prettyPrint, false);//do not need sort column
					if (isNotEmpty(columnList.toString())) {
						UniqueOraclev9i unique = (UniqueOraclev9i) sourceTableProxy.getUniqueKeys().getObjectByID(index.getObject().getObjectID());
						appendUniqueDefinition(oldbuffer, sourceTableProxy, unique, prettyPrint, columnList);
					}
				} else if (((Index)index.getCorrespondentNode().getObject()).isUnique()) {//not selected, but rename is just merge its not UK on server column side
					StringBuffer columnList = getColumnsForRestore(table.getCorrespondentNode(), (Index) ((CompareObjectSelection)index.getCorrespondentNode()).getObject(), prettyPrint, false);//do not need column sort
					if (isNotEmpty(columnList.toString())) {
						UniqueOraclev9i uniqie = (UniqueOraclev9i) targetTableProxy.getUniqueKeys().getObjectByID(targetObj.getObject().getObjectID());//use target
						appendUniqueDefinition(oldbuffer, targetTableProxy, uniqie, prettyPrint, columnList);
					}
				} else {
					// Remaining keys are written as plain indexes from the source, only when the
					// index builder accepts the object.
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
	
}
