package oracle.dbtools.crest.model.design.compare.ddl.oracle;

import java.util.Iterator;
import java.util.List;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g.CSSBCreateRenameTableOraclev10g;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

/**
 * Class to render the table definition DDL
 */
public class CSSBCreateRenameTable extends AbstractCSSBOraclev9i {
    /**
     * Set by callers outside the methods shown; the methods here never assign it and use their own
     * tableProxy parameter or locals instead.
     */
    private TableProxyOraclev9i tableProxy = null;
    /**
     * Every statement uses this selection for the table name; it also supplies the column children
     * used to match column grants and column check constraints.
     */
    private TableSelection tableObj;

    /**
     * Emits ALTER TABLE ... ADD UNIQUE for one unique key, then optional RELY and EXCEPTIONS INTO
     * statements; each statement is counted as one alter-table in the status.
     */
    private void appendUniqueDefinition(StringBuffer oldbuffer, TableProxyOracle tableProxy, UniqueOraclev9i unique, boolean prettyPrint, StringBuffer columnList) {
        StringBuffer buffer = new StringBuffer();
        String advancedComment = "";
        appendNewLine(oldbuffer, prettyPrint, 0);
        // A changed, non-empty comment on the storage object takes precedence; otherwise the
        // comment of the underlying model object is used.
        if (unique.isCommentChanged() && !"".equalsIgnoreCase(unique.getComment())) {
            appendComment(oldbuffer, unique);
        } else if (!"".equalsIgnoreCase(unique.getObject().getComment())) {
            appendComment(oldbuffer, unique.getObject());
        }
        String uniqueName = unique.getName();
        // An over-long name does not stop generation; the statement is still written, preceded by
        // an ERROR comment line, and the error count goes up by one.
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
        // Names starting with SYS_ get no CONSTRAINT clause, so the database assigns the
        // constraint name itself.
        if (!uniqueName.startsWith("SYS_")) {
            appendStringWithSpace(buffer, "CONSTRAINT");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(unique));
        }
        appendStringWithSpace(buffer, "UNIQUE");
        // Snapshot taken before the column list, so this text identifies the statement passed to
        // appendToBuffer.
        advancedComment = buffer.toString();
        appendStringWithSpace(buffer, '(');
        appendString(buffer, columnList);
        appendStringWithSpace(buffer, ')');
        // Any value other than NO, including null, counts as deferrable; the INITIALLY and NOT
        // DEFERRABLE defaults appear only when default settings are included in the DDL.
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
        // Any value other than NO, including null, adds the USING INDEX clause.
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
            // Without default settings only non-default states are written. ENABLE with VALIDATE
            // writes nothing, DISABLE with VALIDATE writes DISABLE VALIDATE, ENABLE with
            // NOVALIDATE writes NOVALIDATE, and DISABLE with NOVALIDATE writes DISABLE NOVALIDATE.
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

        // The body and the line finisher are flushed separately. Each flush moves buffer into
        // oldbuffer, so the following statements reuse the same buffer.
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        getStatus().incrementAlterTable();
        // Compared with equals instead of equalsIgnoreCase, so only the exact value YES adds RELY.
        // A null value throws here.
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
        // EXCEPTIONS INTO is generated only for enabled constraints that name an exceptions table.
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
     * Writes the GRANT statements for this table from the design-wide permission set. Table-level
     * permissions may give up to two statements: plain privileges and privileges WITH GRANT
     * OPTION. Column-level permissions give one statement per matching column entry.
     */
    private void appendPermissions(StringBuffer oldbuffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String advancedComments = "";
        PermissionsSetOracle permissionsSet = ((StorageDesignOracle) tableProxy.getStorageDesign()).getPermissionsSet();
        Iterator it = permissionsSet.iterator();
        while(it.hasNext()) {
            PermissionsOraclev9i permissions = (PermissionsOraclev9i)it.next();
            // equals against the proxy picks only the permission entries that belong to this
            // table; entries for other tables are skipped.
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
                    // Text that identifies the statement; it is built from the permission's table
                    // and user or role, not from the buffer.
                    advancedComments = "GRANT ON " + getPermissionsON(permissions) + " TO " + getPermissionsTO(permissions);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                    appendNewLine(buffer, prettyPrint, 0);
                    buffer.append(';');
                    appendNewLine(buffer, prettyPrint, 0);
                    appendToBuffer(oldbuffer, buffer, advancedComments);
                }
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

            // A single permission object can carry both table and column grants, so both blocks
            // can run for the same entry.
            if (permissions.getColumnsTable() != null && permissions.getColumnsTable().equals(tableProxy)) {
                // Pass 0 reads plain column entries; pass 1 reads the entries granted with grant
                // option.
                for (int i = 0; i < 2; i++) {
                    List<String> colEntries = (i == 0) ? permissions.getColumnEntries() : permissions.getColumnWithGrantOptionEntries();
                    Iterator<String> colEntIt = colEntries.iterator();
                    while (colEntIt.hasNext()) {
                        String colEntry = colEntIt.next();
                        // Each entry is "column,privilege"; entries with no comma or an empty part
                        // are ignored. For example, "SAL , UPDATE" gives column SAL and privilege
                        // UPDATE.
                        int commaIndex = colEntry.indexOf(',');
                        if (commaIndex > -1) {
                            String colName = colEntry.substring(0, commaIndex).trim();
                            String colPriv = colEntry.substring(commaIndex + 1).trim();
                            if ((colName.length() > 0) && (colPriv.length() > 0)) {
                                // Child list 0 holds the table's column selections; each entry is
                                // matched by exact, case-sensitive name.
                                List columns = tableObj.getChildObjects(0);
                                Iterator colIt = columns.iterator();
                                while (colIt.hasNext()) {
                                    CompareObjectSelection columnSel = (CompareObjectSelection)colIt.next();
                                    ModelIDObject column = columnSel.getObject();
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

                                            advancedComments = buffer.toString();
                                            appendToBuffer(oldbuffer, buffer, advancedComments);
                                            appendNewLine(buffer, prettyPrint, 0);
                                            buffer.append(';');
                                            appendNewLine(buffer, prettyPrint, 0);
                                            appendToBuffer(oldbuffer, buffer, advancedComments);
                                        }
                                        // Stops at the first column with a matching name, whether
                                        // or not a grant was written for it.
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
     * Returns the grantee name, with a user taking precedence over a role. Returns an empty string
     * when neither is set.
     */
    private String getPermissionsTO(PermissionsOraclev9i permissions) {
        if (permissions.getUser() != null)
            return permissions.getUser().getName();
        else if (permissions.getRole() != null)
            return permissions.getRole().getName();
        return "";
    }

    /**
     * Returns an empty string when the permission names neither a table nor a columns table.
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

    private void appendObject(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
        if (permissions.getTable() != null || permissions.getColumnsTable() != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ON");
            // Always uses the selected table's formatted name, not the name taken from the
            // permission itself.
            appendStringWithSpace(buffer, getFormattedTableName(tableObj, storageDesign));
        }
    }

    private void appendGrantOption(StringBuffer buffer, PermissionsOraclev9i permissions) {
        // WITH GRANT OPTION is left out when the grantee is a role.
        if(permissions.getRole()==null){
            appendStringWithSpace(buffer, "WITH GRANT OPTION");
        }
    }
    private void appendHierrarchyOption(StringBuffer buffer, PermissionsOraclev9i permissions, boolean prettyPrint) {
        if ("YES".equalsIgnoreCase(permissions.getHierarchyOption())) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "WITH HIERARCHY OPTION");
        }
    }

    /**
     * The tableProxy parameter is not used; indexes are written before primary and unique keys.
     */
    private void appendIndexes(StringBuffer oldbuffer, TableProxyOracle tableProxy, CompareObjectSelection engObject, boolean prettyPrint) { 
          appendIndexes(oldbuffer, engObject, prettyPrint);
          appendPKAndUK(oldbuffer, engObject, prettyPrint);
    }

    private void appendTableLevelCheckConstraints(StringBuffer oldbuffer, TableSelection tableSel, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        // Child list 4 holds the table-level constraint selections.
        List tableConstraints = tableSel.getChildObjects(4);
        Iterator it = tableConstraints.iterator();
        while (it.hasNext()) {
            CompareObjectSelection constraintObj = (CompareObjectSelection) it.next();
            TableComparator tableComp = (TableComparator) tableSel.getPropertiesComparator();
            TableProxyOracle tableProxy;
            // An unselected constraint is rendered from its correspondent node against the target
            // table proxy; a selected one uses the source proxy.
            if (!constraintObj.isSelected()) {
                constraintObj = constraintObj.getCorrespondentNode();
                tableProxy = (TableProxyOracle) tableComp.getTargetTableProxy();
            } else {
                tableProxy = (TableProxyOracle) tableComp.getSourceTableProxy();
            }

            TableLevelConstraint tlc = (TableLevelConstraint)constraintObj.getObject();
            if (tlc != null && tableProxy != null && tlc.isGenerateInDDL()) {
                String rule = tlc.getRule();
                // A constraint whose rule is empty gets no statement.
                if (!"".equals(rule)) {
                    TableCheckConstraintOracle constraint = tableProxy.getTableConstraint(tlc);
                    if (constraint != null) {
                        String cname = constraint.getName().toUpperCase();
                        // Names starting with SYS_ or NULL SET GENERATED_ are treated as
                        // system-generated. They are cleared so the CONSTRAINT clause is left out,
                        // and they are then never reported as too long.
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
                        // The rule is read again from the storage constraint's own table
                        // constraint, not from the tlc that was tested above.
                        appendString(buffer, constraint.getTableConstraint().getRule());
                        appendString(buffer, ')');

                        appendTableConstraintState(buffer, constraint, prettyPrint);
                        String advancedComments =  "Alter Table " + formattedLongName + " Add Constraint " + formatedConstraintName;
                        appendToBuffer(oldbuffer, buffer, advancedComments);
                        appendNewLine(buffer, prettyPrint, 0);
                        buffer.append(';');
                        appendNewLine(buffer, prettyPrint, 0);
                        // The finisher is flushed with an empty identifying text, unlike the body
                        // flush before it.
                        appendToBuffer(oldbuffer, buffer, "");
                        getStatus().incrementAlterTable();
                    }
                }
            }
        }
    }
    /**
     * Runs only when column check constraints are not generated inline. It then adds them to each
     * column with a separate ALTER TABLE ... ADD.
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
                // Together these checks keep existing columns and selected new columns, and skip
                // columns selected for drop.
                if(!columnSelection.canBeCreate() || columnSelection.isSelected()) { // skip new columns that are not selected
                    if(!columnSelection.canBeDrop() || !columnSelection.isSelected()) { // skip columns selected for drop
                        Column column = (Column)columnSelection.getObject();
                        ColumnProxyOracle columnProxy = null;
                        boolean targetSelected = false;
                        // A selected column is read from the source proxy. In any other case the
                        // correspondent target column is used, and the loop skips ahead when it is
                        // missing.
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

                        // An empty result means the column has no constraints to add, so no
                        // statement is written.
                        CSSBCreateRenameTableOraclev10g.appendColumnConstraints(tempBuffer, column, columnProxy, prettyPrint, columnSelection);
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
}
