package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.exports.ddl.oracle.SSBAutoIncrementColumnOracle;
import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBCreateBitmapJoinIndexOraclev9i;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.ColumnComparator;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {

    private boolean isRenamed = false;

    private TableSelection tableObj;

    private SSBCreateBitmapJoinIndexOraclev9i ssbBJIndex = null; // used for
                                                                 // separate
                                                                 // Bitmap Join
                                                                 // Index
                                                                 // handling

    private SSBAutoIncrementColumnOracle ssbAutoIncCol = null;

    private CSSBTriggerOracle cssbTriggerOracle = null;
    
    private String directoryName;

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
                if (column != null && column.equals(indexCol)) {
                    // An index column is left out when the table column is offered for create but
                    // not selected, or is offered for drop while its counterpart is selected. The
                    // break ends only the inner search, and the outer loop goes on to the next
                    // index column.
                    if( tableCol.canBeCreate() && !tableCol.isSelected() ||  //not selected for create
                        tableCol.canBeDrop()   && tableCol.getCorrespondentNode().isSelected()){    //selected for drop but restore
                        break;
                    }
                    
                    if (notFirst){
                        columnList.append(',');
                        appendNewLine(columnList, prettyPrint, 1);
                        columnList.append(' ');
                    }
                    String formattedColumnName;
                    // A column that is not selected is being kept, so it takes the name of its
                    // counterpart node.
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
                    // Only the first matching table column is used for each index column.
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

    private String getFormattedColumnName(CompareObjectSelection columnSelection) {
    	// An unselected column keeps the target's name. The target proxy is looked up through the
    	// target design's selected site when the comparator does not hold it. If no proxy is
    	// found, the selected name is used instead.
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
            // This sets the storageDesign field, which later calls use for name formatting, so
            // this method must run before createExtTable and dropExtDir.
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
        
        // The unload directory comes from the counterpart node. When that value is the empty
        // string, the counterpart design's default is used instead.
        TableSelection other = (TableSelection)object.getCorrespondentNode();
        
        
        String unloadDir = other.getUnloadDirectory();
        if ("".equals(unloadDir))
        		unloadDir =other.getObject().getDesign().getUnloadDirectory();
        

        // create directory
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "CREATE OR REPLACE DIRECTORY");
        
        // This sets the directoryName field, which createExtTable and dropExtDir read later, so
        // the directory must be created first.
        directoryName = table.getName() + "_dir";
        // Directory names longer than 30 characters fall back to the bare table name; for a
        // 27-character table name, name + "_dir" gives 31, so the suffix is dropped. A table name
        // that is itself over 30 characters is kept unchanged.
        if (directoryName.length() > 30)
        	directoryName = table.getName();
        
        appendStringWithSpace(buffer, storageDesign.getFormatedName(directoryName));
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "AS");
        appendStringWithSpace(buffer, "'" + unloadDir + "'");
        
        // The statement is appended to the output before the line finisher is added, so the
        // finisher stays in the local buffer and is not written here.
        appendToBuffer(oldbuffer, buffer, buffer.toString());
        appendNewLine(oldbuffer, prettyPrint, 0);
	    appendLineFinisher(buffer, prettyPrint);
	    
    }
    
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
        // The text up to the table name is kept and passed to appendToBuffer, not the full
        // statement.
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
        appendString(buffer, "DEFAULT DIRECTORY " + storageDesign.getFormatedName(directoryName));
        
        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, "ACCESS PARAMETERS");

        appendNewLine(buffer, prettyPrint, 2);
        appendString(buffer, '(');

        appendNewLine(buffer, prettyPrint, 3);
        // The record delimiter is the four characters |@*| followed by CR LF, so a record ends
        // only at that exact sequence and a lone line break inside a field does not split it.
        appendString(buffer, "RECORDS DELIMITED BY '|@*|\\r\\n'");
        
        appendNewLine(buffer, prettyPrint, 3);
	    // Fields end at '|' and may be enclosed in double quotes; NOTRIM keeps leading and
	    // trailing blanks as they appear in the unload file.
	    appendString(buffer, "FIELDS TERMINATED BY '|' OPTIONALLY ENCLOSED BY '\"' NOTRIM");
        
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
        // REJECT LIMIT 0 makes the first rejected record fail the load.
        appendString(buffer, ") REJECT LIMIT 0");
        
        // The statement is appended twice: first with the short header text, then again in full
        // after the line finisher is added.
        appendToBuffer(oldbuffer,buffer,advancedcomment);
        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
	    appendToBuffer(oldbuffer, buffer,buffer.toString());
        // Each call counts one created table in the status, and dropExtTable counts one dropped
        // table.
        getStatus().incrementCreateTable();
    }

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

    private void appendElementListExt(StringBuffer buffer, TableProxyOracle tableProxy, TableSelection object, boolean prettyPrint) {
        List columns = object.getChildObjects(0);
        if (columns.size() > 0) {
            boolean first = true;
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                CompareObjectSelection column = (CompareObjectSelection)it.next();
                // Columns that exist only in the source, or that are selected for drop, are
                // skipped, so the element list holds only columns that have a counterpart in the
                // target. This test must match the one in addColumnsAndTransforms, or the column
                // list and the field list will differ in count.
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
                if (col == null) {
                    dataType = targetColumn.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
                }
                else {
                    dataType = col.getDatatypeString(tableProxy.getStorageDesign().getRDBMSType().getName());
                    // CHAR and NCHAR with no length get " (1)", and UROWID gets " (4000)", only
                    // when default settings are to be written into DDL.
                    if ((dataType.equals("CHAR") || dataType.equals("NCHAR")) && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        dataType += " (1)";
                    else if (dataType.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    	dataType += " (4000)";
                    
                }
                // The check runs on the final type string, so a BFILE column is declared as
                // VARCHAR2 (255 BYTE) in the external table.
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

    private void appendBitmapJoinIndexes(StringBuffer oldbuffer, TableProxyOraclev9i sourceProxy, boolean prettyPrint) {
        Iterator it = sourceProxy.getBjIndexes().iterator();
        while (it.hasNext()) {
            Object object = it.next();
            // The bitmap join index builder is created lazily on the first index and reused
            // afterwards; objects it cannot handle are skipped.
            if (ssbBJIndex == null) {
                ssbBJIndex = new SSBCreateBitmapJoinIndexOraclev9i();
            }
            if (ssbBJIndex.canHandle(object)) {
                ssbBJIndex.doAppendBJIndex(oldbuffer, object, prettyPrint);
            }
        }

    }

    private void appendAutoIncTriggers(StringBuffer oldbuffer, TableProxyOraclev9i sourceProxy, boolean prettyPrint) {
        Table table = (Table)sourceProxy.getObject();
        for (Iterator it = table.getElementsCollection().iterator(); it.hasNext();) {
            Column column = (Column)it.next();
            if (column.isAutoIncrementColumn()) {
                // One shared builder emits a sequence and a trigger for each auto-increment column
                // of the table.
                if (ssbAutoIncCol == null)
                    ssbAutoIncCol = new SSBAutoIncrementColumnOracle(storageDesign);
                ssbAutoIncCol.appendAutoIncrementSequenceAndTrigger(oldbuffer, column, prettyPrint);
            }
        }
    }

    private void appendTriggers(StringBuffer oldbuffer, boolean prettyPrint) {
        // A negative index means the selection has no trigger group, so nothing is appended. Every
        // trigger found is appended whether or not it is selected.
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
    
    private String newline() {
        return SQLStatementBuilder.NEWLINE;
    }

    public String newTab() {
        return "    ";
    }

    
    /**
     * A type containing CHAR with a length in brackets maps to CHAR (n), using the first token, so
     * VARCHAR2 (20 BYTE) becomes CHAR (20). A bare CHAR or NCHAR maps to CHAR (1) only when
     * defaults are included; any other CHAR type without a length gives just the name.
     */
    public static String getColumnAndTypePresentation(String name, String type, Design design) {
        String n_type;
        String u_type = type.toUpperCase();
        if (u_type.indexOf("CHAR") > -1) {
            String betweenBrackets = Token.getValBetweenBrackets(u_type);
            if (betweenBrackets.length() > 0)
                n_type = Token.getFirstToken(betweenBrackets);
            else {
                if ((u_type.equals("CHAR") || u_type.equals("NCHAR")) && design.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    n_type = "1";
                }
                else
                    return name;
            }
            return name + " CHAR (" + n_type + ")";
        }
        else if (u_type.indexOf("DATE") > -1) {
            return name + " CHAR DATE_FORMAT DATE MASK '" + design.getEngDateFormat() + "'";
        }
        else if (u_type.indexOf("TIMESTAMP") > -1) {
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

	private void addColumnsAndTransforms(StringBuffer buffer, TableProxy tableproxy,TableSelection object)  {
        List columns = object.getChildObjects(0);
        Design design = tableproxy.getDesign();
        if (columns.size() > 0) {
            boolean first = true;
            Iterator it = columns.iterator();
            while (it.hasNext()) {
                CompareObjectSelection column = (CompareObjectSelection)it.next();
                // The same skip rule as appendElementListExt keeps the field list in step with the
                // column list of the CREATE TABLE.
                if (column.canBeCreate() || column.canBeDrop() && column.isSelected())
                    continue;

                CompareObjectSelection targetColumn = column.getCorrespondentNode();
                String name = getFormattedSelectedName(column, storageDesign);
                // Names that are not already quoted are upper-cased and wrapped in double quotes,
                // so MyCol becomes "MYCOL". An already quoted name is used as it stands.
                if(!name.startsWith("\""))
                	name="\""+name.toUpperCase()+"\"";
                String ndata_type ="";
                Column col = (Column)targetColumn.getObject();
                if (col != null) {
                    ndata_type = col.getDatatypeString(tableproxy.getStorageDesign().getRDBMSType().getName());
                    if ((ndata_type.equals("CHAR") || ndata_type.equals("NCHAR")) && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        ndata_type += " (1)";
                    else if (ndata_type.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                    	ndata_type += " (4000)";
                }
                if (first) {
                	// Indentation is fixed at four spaces per level here, whatever the prettyPrint
                	// setting.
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
            // When every column was skipped, no brackets are written at all.
            if (!first) {
            	buffer.append(newline()).append(newTab()).append(newTab()).append(newTab());
                buffer.append(')');
            }
        }
	}
}
