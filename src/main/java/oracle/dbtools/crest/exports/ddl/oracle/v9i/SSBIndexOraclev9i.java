/*
 * Turns an index of the design into a CREATE INDEX statement. Two entry points feed the shared
 * appendIndex. doAppend handles an index proxy, and appendIndexForConstraint handles a bare index.
 * Each resolves the storage design, the object whose name the index takes, the table (its storage
 * proxy when one exists) and an optional tablespace. appendIndex builds the statement in its own
 * buffer, hands it to the caller's buffer together with its header text, and then counts one more
 * created index.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * Writes CREATE INDEX for the plain indexes of a table (the table builder hands them on), and for
 * the columns of a key constraint that no index of the table serves.
 */
public class SSBIndexOraclev9i extends AbstractSSBOracle {

    /**
     * Takes the proxies of plain indexes marked for generation; primary and unique keys are made
     * with their table's constraints, and a foreign key's columns only get an index through
     * appendIndexForConstraint.
     */
    @Override
    public boolean canHandle(Object object) {
        if (object instanceof IndexProxyOracle && ((IndexProxyOracle) object).isMarkedGenerate()) {
            Index index = ((IndexProxyOracle) object).getIndex();
            // A null index is refused here, so doAppend can read the proxy's index without
            // checking it again.
            return index != null && !index.isPK() && !index.isUnique() && !index.isFK() && !index.isSpatialIndex();
        }
        return false;
    }

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        IndexProxyOracle proxy = (IndexProxyOracle) object;
        StorageDesign storageDesign = proxy.getStorageDesign();
        TableProxyOracle tableProxy = proxy.getTableProxy();
        Index index = proxy.getIndex();
        // Without a table proxy, the index's own table is named. The proxy's tablespace may be
        // null, and only a non-null one adds a TABLESPACE clause.
        appendIndex(oldbuffer, index, proxy, tableProxy != null ? tableProxy : index.getTable(), storageDesign,
                proxy.getTableSpace(), prettyPrint);
    }

    /**
     * Writes an index on the columns of a key constraint, named as the key.
     */
    public void appendIndexForConstraint(StringBuffer oldbuffer, Index index, boolean prettyPrint) {
        // The index itself gives the name, and no tablespace is passed, so this path never writes
        // a TABLESPACE clause.
        StorageDesign storageDesign = index.getDesign().getStorageDesign(index.getSelectedRDBMSSite(), index);
        // The table is used bare when the storage design holds no proxy for it.
        ModelIDObject tableProxy = storageDesign.getProxy(index.getTable());
        appendIndex(oldbuffer, index, index, tableProxy != null ? tableProxy : index.getTable(), storageDesign, null, prettyPrint);
    }

    private void appendIndex(StringBuffer oldbuffer, Index index, ModelIDObject named, ModelIDObject table,
            StorageDesign storageDesign, TableSpaceOracle tableSpace, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        // The leading newline goes straight into the caller's buffer, while the statement is built
        // in a fresh local buffer.
        appendNewLine(oldbuffer, prettyPrint, 0);
        appendStringWithSpace(buffer, "CREATE");
        // UNIQUE is checked first, so an index that is both unique-plain and bitmap is written as
        // UNIQUE only.
        if (index.isUniquePlainIndex()) {
            appendStringWithSpace(buffer, "UNIQUE");
        } else if (index.isBitmapIndex()) {
            appendStringWithSpace(buffer, "BITMAP");
        }
        appendStringWithSpace(buffer, "INDEX");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(named));
        appendStringWithSpace(buffer, "ON");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(table));
        // The header, e.g. "CREATE INDEX IDX1 ON EMP " for index IDX1 on table EMP, is captured
        // before the column list and passed with each hand-off to the caller's buffer.
        String advancedComment = buffer.toString();
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, '(');
        // A non-empty index expression replaces the column list entirely.
        if (!index.getIndexExpression().isEmpty()) {
            appendStringWithSpace(buffer, index.getIndexExpression());
        } else {
            ContainedObject[] columns = index.getElements();
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    appendComma(buffer);
                }
                appendStringWithSpace(buffer, storageDesign.getFormatedName(columns[i]));
                // Only a DESC sort order, in any case, is written. Ascending stays implicit, so
                // columns A ascending and B descending give A then B DESC.
                if ("DESC".equalsIgnoreCase(index.getColumnSortOrder(columns[i]))) {
                    appendStringWithSpace(buffer, "DESC");
                }
            }
        }
        appendStringWithSpace(buffer, ')');
        if (tableSpace != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "TABLESPACE");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableSpace));
        }
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        // Counts each statement written, from either entry point.
        incrementCreateIndex();
    }
}
