/*
 * Emits one ALTER TABLE ... ADD (SCOPE FOR (column) IS scope_table) statement for each column of a
 * table that references a structured type, is scoped to a Table and is not a foreign key column.
 * The input can be either the model table or its Oracle table proxy. doAppend first resolves the
 * Table, its proxy and the Oracle storage design. It then builds each statement in a fresh buffer,
 * using proxy names where a proxy exists and model names otherwise. canHandle admits only tables
 * marked for generation, and proxies marked for generation that have no snapshot.
 */
package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * Statement String Builder generating ALTER TABLE ... ADD (SCOPE FOR ...) statements
 * for reference columns of structured types.
 */
public class SSBAlterTableScope extends AbstractSSBOracle {
    /**
     * Reassigned at the start of each doAppend call from the table's design and selected RDBMS
     * site, so it reflects only the object most recently handled.
     */
    private StorageDesignOracle storageDesign;

    public SSBAlterTableScope() {
    }

    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        Table table = null;
        TableProxyOracle tableProxy = null;
        // For a Table input, the proxy is looked up by object ID in the storage design and may be
        // null; the model table then supplies the name.
        if (object instanceof Table) {
            table = (Table) object;
            Design design = table.getDesign();
            RDBMSSite site = table.getSelectedRDBMSSite();
            storageDesign = (StorageDesignOracle) design.getStorageDesign(site, table);
            tableProxy = (TableProxyOracle) storageDesign.getTableProxySet().getProxy(table.getObjectID());
        } else if (object instanceof TableProxyOracle) {
            // For a proxy input, the model table is taken from the proxy, and its own selected
            // site picks the storage design.
            tableProxy =  (TableProxyOracle) object;
            table = (Table) tableProxy.getObject();
            Design design = table.getDesign();
            storageDesign = (StorageDesignOracle) design.getStorageDesign(table.getSelectedRDBMSSite(), table);
        } else {
            // Any other object produces no output.
            return;
        }
        Column[] columns = table.getElements();
        Column column = null;
        for (int i = 0; i < columns.length; i++) {
            column = columns[i];
            ContainerObject scopeTable = column.getScope();
            // All four checks must pass; for example, a REF column with no Table scope, or one
            // that belongs to a foreign key, is skipped.
            if (scopeTable instanceof Table && column.getDataType() instanceof StructuredType && column.isReference() && ! column.isFKColumn()) {
        		StringBuffer buffer = new StringBuffer();
        		appendStringWithSpace(buffer,"ALTER");
        		appendStringWithSpace(buffer,"TABLE");
        		ModelIDObject tableObject = tableProxy;
        		if (tableObject == null) tableObject = table;
        		appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableObject));
        		// The text "ALTER TABLE name", captured before the line break, is passed along
        		// with each append to oldbuffer.
        		String advancedComment = buffer.toString();
				appendNewLine(buffer, prettyPrint, 1);
        		appendStringWithSpace(buffer,"ADD");
        		appendStringWithSpace(buffer,'(');
        		appendStringWithSpace(buffer,"SCOPE");
        		appendStringWithSpace(buffer,"FOR");
        		appendStringWithSpace(buffer,'(');
        		ModelIDObject columnObject = column;
        		// The column name falls back to the model column when there is no table proxy or
        		// no column proxy for this column's ID.
        		if (tableProxy != null) {
					ColumnProxy columnProxy = tableProxy.getColumnProxy(column.getObjectID());
					if (columnProxy != null) {
						columnObject = columnProxy;
					}
        		}
        		appendStringWithSpace(buffer, storageDesign.getFormatedName(columnObject));
        		appendStringWithSpace(buffer,')');
        		appendStringWithSpace(buffer,"IS");
				// The scope table is resolved through this storage design's proxy set, falling
				// back to the model table when it has no proxy.
				ModelIDObject scopeTableObject = storageDesign.getTableProxySet().getProxy(scopeTable.getObjectID());
				if (scopeTableObject == null) scopeTableObject = scopeTable;
				appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(scopeTableObject));
        		appendStringWithSpace(buffer,')');
				appendToBuffer(oldbuffer,buffer,advancedComment);
				appendNewLine(buffer, prettyPrint, 0);
        		appendLineFinisher(buffer, prettyPrint);
				appendToBuffer(oldbuffer,buffer,advancedComment);
				appendNewLine(oldbuffer, prettyPrint, 0);
				// Counts one ALTER TABLE for each emitted SCOPE statement.
				incrementAlterTable();
            }
        }
    }

    public boolean canHandle(Object object) {
        if (object instanceof Table && ((Table)object).isMarkedGenerate()) {
        	return true;
        }
        // Proxies that have a snapshot are rejected even when marked for generation.
        if (object instanceof TableProxyOracle && ((TableProxyOracle)object).isMarkedGenerate() && ((TableProxyOracle)object).getSnapshot() == null) {
        	return true;
        }
        return false;
    }

}
