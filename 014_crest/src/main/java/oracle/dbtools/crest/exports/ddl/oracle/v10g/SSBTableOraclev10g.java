package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableOraclev9i;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * The table builder of the 10g release: the rules on column check constraints and on the indexes
 * that a key constraint may use, which the 9i table builder shares, and the clauses of an external
 * table, which compare writes.
 */
public class SSBTableOraclev10g extends SSBTableOraclev9i {

    /**
     * @return whether the column's check constraint is written in the column's definition rather
     *         than by an ALTER TABLE after the table: when it has one to write and the design's
     *         settings ask for inline column checks
     */
    public static boolean willGenerateInlineColumnConstrOra(Column column, ColumnProxy columnProxy) {
        return column.hasConstraintsDefinedForDDL() && column.isGenerateConstraintInDDL()
                && column.getDesign().getDesign().getSettings().isGenerateInlineColumnCC();
    }

    /**
     * Writes the state of a column's check constraint: with the design's default settings included
     * the whole state (deferrability, ENABLE/DISABLE, VALIDATE/NOVALIDATE), else only what differs
     * from the defaults; then its exceptions table. Inline the clauses stay on the column's line.
     */
    public static void appendConstraintState(StringBuffer buffer, ColumnProxyOracle columnProxy, boolean inline, boolean prettyPrint) {
        int indent = inline ? 2 : 1;
        boolean defaults = columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL();
        if (!"NO".equalsIgnoreCase(columnProxy.getDeferrable())) {
            appendNewLine(buffer, prettyPrint, indent);
            appendStringWithSpace(buffer, "DEFERRABLE");
            if ("DEFERRED".equalsIgnoreCase(columnProxy.getInitially())) {
                appendStringWithSpace(buffer, "INITIALLY DEFERRED");
            } else if (defaults) {
                appendStringWithSpace(buffer, "INITIALLY IMMEDIATE");
            }
        } else if (defaults) {
            appendStringWithSpace(buffer, "NOT DEFERRABLE");
        }
        if (defaults) {
            appendNewLine(buffer, prettyPrint, indent);
            appendStringWithSpace(buffer, "YES".equalsIgnoreCase(columnProxy.getEnable()) ? "ENABLE" : "DISABLE");
            appendStringWithSpace(buffer, "YES".equalsIgnoreCase(columnProxy.getValidate()) ? "VALIDATE" : "NOVALIDATE");
        } else {
            if ("NO".equalsIgnoreCase(columnProxy.getEnable())) {
                appendNewLine(buffer, prettyPrint, indent);
                appendStringWithSpace(buffer, "DISABLE");
                if ("YES".equalsIgnoreCase(columnProxy.getValidate())) {
                    appendStringWithSpace(buffer, "VALIDATE");
                }
            }
            if ("NO".equalsIgnoreCase(columnProxy.getValidate())) {
                appendNewLine(buffer, prettyPrint, indent);
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }
        if (columnProxy.getExceptionsTable() != null) {
            appendNewLine(buffer, prettyPrint, indent);
            appendStringWithSpace(buffer, "EXCEPTIONS INTO");
            appendStringWithSpace(buffer,
                    columnProxy.getStorageDesign().getFormatedLongNameDDL(columnProxy.getExceptionsTable()));
        }
    }

    /**
     * @return another index of the table (not a foreign key's) that can enforce the key's
     *         constraint: the key's columns lead it (only they, when sameColumns); null for none
     */
    public static Index getIndexUsableForColumns(Table table, Index index, ContainedObject[] cols, boolean sameColumns) {
        for (KeyObject key : table.getKeys()) {
            if (key != index && key instanceof Index && !key.isFK() && ((Index) key).canSupportConstraint(index, sameColumns)) {
                return (Index) key;
            }
        }
        return null;
    }

    /**
     * @return the primary key (when genPK) or unique key (when genUK) of the table that can enforce
     *         the foreign key's constraint, so that the index its constraint makes serves the
     *         foreign key too; null for none
     */
    public static Index getPK_UK_AutoIndexCoveringFK_Constr(Table table, Index fkIndex, ContainedObject[] cols,
            boolean genPK, boolean genUK, StorageDesign storageDesign) {
        for (KeyObject key : table.getKeys()) {
            if (key != fkIndex && key instanceof Index && (genPK && key.isPK() || genUK && key.isUnique())
                    && ((Index) key).canSupportConstraint(fkIndex, false)) {
                return (Index) key;
            }
        }
        return null;
    }

    /**
     * Writes ORGANIZATION EXTERNAL ( TYPE, DEFAULT DIRECTORY, ACCESS PARAMETERS, LOCATION ); a
     * clause with a blank value is left out.
     */
    public static void appendExternalTableClause(StringBuffer buffer, TableProxyOracle table, boolean prettyPrint) {
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, "ORGANIZATION EXTERNAL");
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, '(');
        if (!table.getAccessDriverType().trim().isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "TYPE");
            appendStringWithSpace(buffer, table.getAccessDriverType());
        }
        String directory = table.getDefaultDirName();
        if (directory != null && !directory.isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DEFAULT DIRECTORY");
            appendStringWithSpace(buffer, table.getStorageDesign().getFormatedName(directory));
        }
        String spec = table.getOpaqueFormatSpec().trim();
        if ("Opaque Format Spec".equalsIgnoreCase(table.getAccessParametersType()) && !spec.isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ACCESS PARAMETERS");
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, spec);
            appendNewLine(buffer, prettyPrint, 2);
            appendStringWithSpace(buffer, ')');
        } else if ("CLOB Subquery".equalsIgnoreCase(table.getAccessParametersType()) && !table.getClobSubquery().isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ACCESS PARAMETERS");
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "USING CLOB");
            appendStringWithSpace(buffer, table.getClobSubquery());
        }
        appendLocations(buffer, table, prettyPrint, true);
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, ')');
    }

    /**
     * Writes LOCATION ( 'file', DIR:'file' … ), on a new line when newline.
     */
    public static void appendLocations(StringBuffer buffer, TableProxyOracle table, boolean prettyPrint, boolean newline) {
        if (newline) {
            appendNewLine(buffer, prettyPrint, 1);
        }
        String location = table.getLocation();
        appendStringWithSpace(buffer, "LOCATION (");
        appendString(buffer, (location.startsWith("'") ? "" : "'") + location + (location.endsWith("'") ? "" : "'"));
        appendStringWithSpace(buffer, " )");
    }

    /** Writes REJECT LIMIT, unless the table has none. */
    public static void appendRejectLimit(StringBuffer buffer, TableProxyOracle table, boolean prettyPrint) {
        if (!table.getRejectLimit().isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "REJECT LIMIT");
            appendStringWithSpace(buffer, table.getRejectLimit());
        }
    }
}
