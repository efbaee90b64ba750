/*
 * Generates Oracle CREATE DIMENSION DDL for a dimension marked for generation. doAppend first
 * stores the dimension's storage design in a field that every helper reads, so it must run before
 * them. It then builds the text in a local buffer in a fixed order: comment, header, levels,
 * hierarchies, attributes. A dimension with no levels gets an error comment instead and raises the
 * error count.
 */
package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.DimensionOraclev9i;

public class SSBDimensionOraclev9i extends AbstractSSBOracle {

    private StorageDesign storageDesign;

    @Override
    public void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        // Text goes to a local buffer first and is passed to appendToBuffer together with
        // advancedComment, rather than being written straight to the output.
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        DimensionOraclev9i dimension = (DimensionOraclev9i)object;
        storageDesign = dimension.getStorageDesign();
        appendComment(buffer, dimension);
        if (dimension.getLevelSet().length > 0) {
            appendCreate(buffer, dimension);
            // Captures the comment and CREATE header only, before any level, hierarchy or
            // attribute text is added.
            advancedComment = buffer.toString();
            appendLevels(buffer, dimension, prettyPrint);
            appendHierarchies(buffer, dimension, prettyPrint);
            appendAttributes(buffer, dimension, prettyPrint);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            // Called a second time, after the newline and line finisher have been added to the
            // local buffer.
            appendToBuffer(oldbuffer, buffer, advancedComment);
            incrementCreateDimension();
        }
        else {
            appendStringWithSpace(oldbuffer, "--  ERROR: Invalid Dimension without Levels: " + dimension.getName());
            appendNewLine(oldbuffer, prettyPrint, 0);
            incrementErrors();
        }
        appendNewLine(oldbuffer, prettyPrint, 0);
    }

    private void appendCreate(StringBuffer buffer, DimensionOraclev9i dimension) {
        appendCreate( buffer );
        appendStringWithSpace(buffer, "DIMENSION");
        // The schema prefix needs a user, the include-schema setting and a non-empty user name;
        // otherwise the dimension name stands alone.
        if (dimension.getUser() != null && storageDesign.getDesign().getSettings().isIncludeSchemaInDDL()) {
        	String uname = dimension.getUser().getName();
        	if(!"".equals(uname)) {
	            appendString(buffer, storageDesign.getFormatedName(dimension.getUser()));
	            appendString(buffer, '.');
        	}
        }
        appendStringWithSpace(buffer, storageDesign.getFormatedName(dimension));
    }

    private void appendLevels(StringBuffer buffer, DimensionOraclev9i dimension, boolean prettyPrint) {
        Object[] levels = dimension.getLevelSet();
        for (int i=0; i < levels.length; i++) {
            LevelOracle level = (LevelOracle)levels[i];
            appendNewLine(buffer, prettyPrint, 1);
            // Parentheses appear only for two or more columns. Example: a level on columns X and Y
            // becomes LEVEL L IS ( T.X , T.Y ), each column qualified by its table's long name.
            if (level.getColumnSet().size() > 0) {
                appendStringWithSpace(buffer, "LEVEL");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(level));
                appendStringWithSpace(buffer, "IS");
                if (level.getColumnSet().size() > 1)
                appendStringWithSpace(buffer, '(');
                for (int j=0; j< level.getColumnSet().size(); j++) {
                    // Column IDs that resolve to no proxy are skipped.
                    ColumnProxyOracle column = (ColumnProxyOracle)storageDesign.getColumnProxySet().getProxy((String)level.getColumnSet().elementAt(j));
                    if (column != null) {
                        if (j > 0) {
                            appendComma(buffer);
                        }
                        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(column.getTableProxy()) + "." + storageDesign.getFormatedName(column));
                    }
                }
                if (level.getColumnSet().size() > 1)
                appendStringWithSpace(buffer, ')');
            }
            else {
                // The error comment is written inline, after the newline for that level.
                appendStringWithSpace(buffer, "--  ERROR: Invalid Level with no Columns: " + level.getName());
                incrementErrors();
            }
        }
    }

    private void appendHierarchies(StringBuffer buffer, DimensionOraclev9i dimension, boolean prettyPrint) {
        Object[] hierarchies = dimension.getHierarchySet();
        for (int i=0; i < hierarchies.length; i++) {
            HierarchyOracle h = (HierarchyOracle)hierarchies[i];
            // A hierarchy with no levels is skipped without an error. Levels are joined
            // parent-last, so IDs [L1, L2] give L1 CHILD OF L2.
            if (h.getLevelSet().size() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "HIERARCHY");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(h));
                appendStringWithSpace(buffer, '(');
                for (int j=0; j < h.getLevelSet().size(); j++) {
                    if (j > 0) {
                        appendStringWithSpace(buffer, " CHILD OF ");
                    }
                    // Level IDs are resolved through the dimension's Oracle storage design; an
                    // unresolved ID still leaves its CHILD OF text.
                    LevelOracle level = (LevelOracle)dimension.getStorageDesignOracle().getLevelSet().getById((String)h.getLevelSet().get(j));
                    if (level != null) {
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(level));
                    }
                }
                for (int j=0; j < h.getJoinSet().size(); j++) {
                    appendNewLine(buffer, prettyPrint, 2);
                    // Join clauses are stored as ready-made strings and appended without change.
                    appendStringWithSpace(buffer, h.getJoinSet().elementAt(j));
                }
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, ')');
            }

        }
    }

    private void appendAttributes(StringBuffer buffer, DimensionOraclev9i dimension, boolean prettyPrint) {
        Object[] attributes = dimension.getAttributeSet();
        for (int i=0; i < attributes.length; i++) {
            DimensionAttributeOracle attr = (DimensionAttributeOracle)attributes[i];
            // An attribute needs both a level and at least one column; anything else is skipped
            // without an error.
            if (attr.getLevel() != null && attr.getColumnSet().size() > 0) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "ATTRIBUTE");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(attr.getLevel()));
                appendStringWithSpace(buffer, "DETERMINES");
                for (int j=0; j < attr.getColumnSet().size(); j++) {
                    if (attr.getColumnSet().size() > 1 && j==0)
                    appendStringWithSpace(buffer, '(');
                    ColumnProxyOracle column = (ColumnProxyOracle)storageDesign.getColumnProxySet().getProxy((String)attr.getColumnSet().elementAt(j));
                    if (column != null) {
                        if (j > 0) {
                            appendComma(buffer);
                        }
                        appendNewLine(buffer, prettyPrint, 2);
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(column));
                    }
                }
                if (attr.getColumnSet().size() > 1) {
                    appendNewLine(buffer, prettyPrint, 1);
                    appendStringWithSpace(buffer, ')');
                }
            }
        }
    }

    @Override
    public boolean canHandle(Object object) {
        // An unmarked dimension is rejected here, so doAppend does not check the generate mark
        // itself.
        return (object instanceof DimensionOraclev9i) && ((DimensionOraclev9i)object).isMarkedGenerate();
    }
}
