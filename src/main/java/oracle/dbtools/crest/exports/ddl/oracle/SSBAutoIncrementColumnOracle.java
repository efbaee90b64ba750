package oracle.dbtools.crest.exports.ddl.oracle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.util.options.Settings;
import oracle.dbtools.crest.util.string.StringUtilities;

/**
 * This class generates SQL which is used to create sequences and triggers
 * needed to support auto-increment columns in Oracle.
 */
public class SSBAutoIncrementColumnOracle extends AbstractSSBOracle {

    /**
     * Trigger suffix name.
     */
    public static final String TRIGGER_SUFFIX = "TRG";

    /**
     * Sequence suffix name.
     */
    private static final String SEQUENCE_SUFFIX = "SEQ";

    /**
     * The current storage design.
     */
    private StorageDesignOracle storageDesign;

    /**
     * Collection of already generated sequences.
     */
    private static Set genSequenceSet = new HashSet();

    /**
     * Clears the collection of already generated sequences.
     */
    public static void clearGenSequenceSet() {
        genSequenceSet.clear();
    }
    /**
     * Constructor.
     *
     * @param storageDesign the current storage design
     */
    public SSBAutoIncrementColumnOracle(StorageDesignOracle storageDesign) {
        this.storageDesign = storageDesign;
    }

    /**
     * {@inheritDoc}
     *
     * Returns <code>true</code> if the object is an instance TableProxyOracle
     * or if this is an instance of Table.
     */
    @Override
    public boolean canHandle(Object object) {
        return object instanceof TableProxyOracle || object instanceof Table;
    }

    /**
     * {@inheritDoc}
     *
     * Appends the auto-increment sequences and triggers for every
     * auto-increment column of the table, if the object is a
     * TableProxyOracle or a Table marked for generation.
     */
    @Override
    protected void doAppend(StringBuffer buffer, Object object,
            boolean prettyPrint) {
        if (((object instanceof TableProxyOracle && ((TableProxyOracle) object)
                .isMarkedGenerate()
                || (object instanceof Table) && ((Table) object).isMarkedGenerate()))) {
            // A proxy is unwrapped to its model Table, so both input kinds share the same column
            // walk.
            Table table = object instanceof Table ? (Table) object
                    : (Table) ((TableProxyOracle) object).getObject();
            // Nested elements are included, so auto-increment columns inside nested structures are
            // handled too.
            for (Column column : (Collection<Column>) table
                    .getElementsAndNestedElementsCollection()) {
                if (column.isAutoIncrementColumn()) {
                    appendAutoIncrementSequenceAndTrigger(buffer, column,
                            prettyPrint);
                }
            }
        }
    }

    /**
     * Generate and append auto increment sequence;
     * then if is case and auto trigger for that sequnce.
     *
     * @param buffer the buffer where SQL to be appended
     * @param column the column to be generated auto-increment funcionality
     * @param prettyPrint if the generated SQL built script should be pretty printed
     */
    public void appendAutoIncrementSequenceAndTrigger(StringBuffer buffer,
            Column column, boolean prettyPrint) {
           appendAutoIncrementSequenceAndTrigger(buffer, column,
                    prettyPrint, true);
    }

    /**
     * Generate and append auto increment sequence;
     * then if is case and auto trigger for that sequnce.
     *
     * @param buffer the buffer where SQL to be appended
     * @param column the column to be generated auto-increment funcionality
     * @param prettyPrint if the generated SQL built script should be pretty printed
     * @param tableCreated if the auto incremnt is for a column of auto incr table
     */
    public void appendAutoIncrementSequenceAndTrigger(StringBuffer buffer,
            Column column, boolean prettyPrint, boolean tableCreated) {
        boolean genTrigger = true;
        ColumnProxyOracle columnProxy = (ColumnProxyOracle) this.storageDesign.getColumnProxySet().getProxy(
                column.getObjectID());
        // A column with no proxy skips all DDL type rules and always gets the sequence and, if
        // flagged, the trigger.
        if (columnProxy != null) {
            String autoIncDDL = columnProxy.getDDLTypeForAutoIncCol();
            // The DDL type chooses what is written: NONE writes nothing; TRIGGER writes only when
            // the table is being created; DEFAULT_CLAUSE writes only the sequence and only when
            // the table is not being created; IDENTITY_CLAUSE writes only with the table, and for
            // an identity column only when its datatype contains CHAR.
            if (autoIncDDL.equalsIgnoreCase("NONE")) { //$NON-NLS-1$
                return;
            }
            if (autoIncDDL.equalsIgnoreCase("TRIGGER")) { //$NON-NLS-1$
                if (!tableCreated) {
                    return;
                }
            }
            if (autoIncDDL.equalsIgnoreCase("DEFAULT_CLAUSE")) { //$NON-NLS-1$
                if (tableCreated) {
                    return;
                } else {
                    genTrigger = false;
                }
            }
            if (autoIncDDL.equalsIgnoreCase("IDENTITY_CLAUSE")) { //$NON-NLS-1$
                if (!tableCreated) {
                    return;
                } else if (column.isIdentityColumn() == false) {
                } else {
                    String dt = column.getDatatypeString(this.storageDesign
                            .getRDBMSType().getName());
                    // Uses Locale.ROOT so the CHAR match does not change with the default locale.
                    if (dt.toUpperCase(Locale.ROOT).indexOf("CHAR")<= -1) { //$NON-NLS-1$
                        return;
                    }
                }
            }
        } 
        // The sequence is resolved, and written if needed, before any trigger work, because the
        // trigger body needs its final name.
        String sequenceName = generateSequenceName(buffer, column, prettyPrint);
        if (column.isAutoIncrementGenerateTrigger()&&genTrigger) {
            TriggerOracle existingTrigger = null;
            String triggerName = column.getAutoIncrementTriggerName();
            // Only a named trigger is searched for among the table's triggers; a match by name,
            // ignoring case and any schema prefix, means the trigger is already defined and none
            // is generated.
            if (StringUtilities.isNotEmpty(triggerName)) {
                int indexOfDot = triggerName.indexOf('.');
                if (indexOfDot > -1) {
                    triggerName = triggerName.substring(indexOfDot + 1);
                }
                TableProxyOracle tableProxy = (TableProxyOracle) this.storageDesign.getTableProxySet().getProxy(
                        column.getTable().getObjectID());
                if (tableProxy != null) {
                    for (Iterator it = tableProxy.getTriggers().iterator(); it.hasNext();) {
                        TriggerOracle tableTrigger = (TriggerOracle) it.next();
                        if (tableTrigger.getName().equalsIgnoreCase(triggerName)) {
                            existingTrigger = tableTrigger;
                            break;
                        }
                    }
                }
            }
            if (existingTrigger == null) {
                Settings settings = this.storageDesign.getDesign()
                        .getSettings();
                // Starts again from the configured name, with its schema, because the stripped
                // copy above was only for the lookup.
                triggerName = column.getAutoIncrementTriggerName();
                triggerName = generateAutoIncrementObjectName(triggerName, settings
                        .getDefaultOracleTriggerName(), TRIGGER_SUFFIX, column);
                // The schema is kept in the trigger name only when the settings ask for schema in
                // DDL.
                if (!settings.isIncludeSchemaInDDL()) {
                    int dotIndex = triggerName.indexOf('.');
                    if (dotIndex > -1) {
                        triggerName = triggerName.substring(dotIndex + 1);
                    }
                }
                appendAutoIncrementTrigger(triggerName, sequenceName, column,
                        buffer, prettyPrint);
            }
        }

    }

    /**
     * Generate sequence name.
     *
     * @param buffer the string buffer in which the sequence will be appended
     * @param column the column to be generated as sequence
     * @param prettyPrint if pretty print format
     * @return the name of the formated recquence
     */
    public String generateSequenceName(StringBuffer buffer, Column column,
            boolean prettyPrint) {
        Settings settings = this.storageDesign.getDesign().getSettings();
        String sequenceName = column.getAutoIncrementSequenceName();
        if (sequenceName != null) {
            sequenceName = sequenceName.trim();
        }
        String seqLongName = generateAutoIncrementObjectName(sequenceName,
                settings.getDefaultOracleSequenceName(), SEQUENCE_SUFFIX, column);
        String userName = ""; //$NON-NLS-1$
        int dotIndex = seqLongName.indexOf('.');
        // With no dot the user name stays empty, so the lookup searches by name with an empty
        // schema.
        if (dotIndex == -1) {
            sequenceName = seqLongName;
        } else {
            sequenceName = seqLongName.substring(dotIndex + 1);
            userName = seqLongName.substring(0, dotIndex);
        }
        SequenceOracle sequence = (SequenceOracle) this.storageDesign
                .getSequenceSet().getByUserSchemaAndName(userName,
                        sequenceName);
        // A sequence already defined in the storage design is referenced by its formatted long
        // name and no CREATE SEQUENCE is written for it.
        if (sequence != null) {
            return this.storageDesign.getFormatedLongNameDDL(sequence);
        } else {
            // Without schema in DDL the bare name is used both as the dedup key and as the emitted
            // name, so the same sequence under two schemas is written only once.
            if (!settings.isIncludeSchemaInDDL()) {
                seqLongName = sequenceName;
            }
            // genSequenceSet is static, so one sequence name is emitted at most once across all
            // instances until clearGenSequenceSet is called; a null buffer only resolves the name
            // and writes nothing.
            if (buffer != null && !genSequenceSet.contains(seqLongName)) {
                appendAutoIncrementSequence(seqLongName, column, buffer,
                        prettyPrint);
                genSequenceSet.add(seqLongName);
            }
            return this.storageDesign.getFormatedName(seqLongName);
        }
    }

    /**
     * Generates an auto increment objects name based on an initial objectName
     * and then if that is null or empty on an objectNameTemplate, formated using
     * table and column abbreviations, from the given column.
     * 
     * The suffix is appened to the name only if is possible.
     * 
     * @param objectName name of the object to be generated
     * @param objectNameTemplate object template to use to build the name
     * @param suffix eventual suffix to append
     * @param column the column from which the names are generated
     * @return thegenerated name
     */
    public String generateAutoIncrementObjectName(String objectName,
            String objectNameTemplate, String suffix, Column column) {
        String schema = ""; //$NON-NLS-1$
        Table table = (Table) column.getParent();
        ColumnProxyOracle columnProxy = (ColumnProxyOracle) this.storageDesign
                .getColumnProxySet().getProxy(column.getObjectID());
        TableProxyOracle tableProxy = (TableProxyOracle) this.storageDesign
                .getTableProxySet().getProxy(table.getObjectID());
        if (tableProxy != null && columnProxy != null) {
            // The auto-increment user chosen on the column proxy sets the schema; otherwise the
            // schema comes from before the dot in the table's long name.
            UserOracle autoIncUser = columnProxy.getAutoIncrementUser();
            if (autoIncUser != null) {
                schema = autoIncUser.getName();
            } else {
                String tableLongName = tableProxy.getLongName();
                int dotIndex = tableLongName.indexOf('.');
                if (dotIndex > -1) {
                    schema = tableLongName.substring(0, dotIndex);
                }
            }
        } else {
            schema = table.getSchema();
        }
        String result;
        // A table without a proxy takes the name length limit of the storage design.
        int MAX_OBJECT_LENGTH = tableProxy != null ? tableProxy.getMaxNameLength()
                : this.storageDesign.getMaxNameLength();
        if (StringUtilities.isNotEmpty(objectName)) {
            int dotIndex = objectName.indexOf('.');
            if (dotIndex > -1) {
                // A schema written into the name itself wins over the auto-increment user and the
                // table's schema chosen above.
                schema = objectName.substring(0, dotIndex);
                result = objectName.substring(dotIndex + 1);
            } else {
                result = objectName;
            }
        } else {
            String tableName, columnName;
            if (tableProxy != null && columnProxy != null) {
                tableName = tableProxy.getName();
                if (column.getParentObject() != null) {
                    columnName = column.getShortName();
                } else {
                    columnName = columnProxy.getName();
                }
            } else {
                tableName = table.getName();
                columnName = column.getShortName();
            }
            String tableAbbr = table.getAbbreviation();
            if (StringUtilities.isEmpty(tableAbbr)) {
                tableAbbr = tableName;
            }
            String columnAbbr = column.getAbbreviation();
            if (StringUtilities.isEmpty(columnAbbr)) {
                columnAbbr = columnName;
            }
            if (StringUtilities.isNotEmpty(objectNameTemplate)) {
                // replaceAll treats "$" in the replacement as a group reference, so every "$" in a
                // name is turned into "\$" before substitution; without this a name such as A$B
                // would throw or lose characters.
                tableName = tableName.replaceAll("\\$", "\\\\\\$");     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                tableAbbr = tableAbbr.replaceAll("\\$", "\\\\\\$");     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                columnName = columnName.replaceAll("\\$", "\\\\\\$");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                columnAbbr = columnAbbr.replaceAll("\\$", "\\\\\\$");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                // Each placeholder is replaced as a whole token, so "{table abbr}" is not hit by
                // the "{table}" replacement; a template "{table abbr}_{column}_SEQ" with
                // abbreviation EMP and column ID gives EMP_ID_SEQ.
                result = objectNameTemplate
                        .replaceAll("\\{table\\}", tableName) //$NON-NLS-1$
                        .replaceAll("\\{table abbr\\}", tableAbbr) //$NON-NLS-1$
                        .replaceAll("\\{column\\}", columnName) //$NON-NLS-1$
                        .replaceAll("\\{column abbr\\}", columnAbbr); //$NON-NLS-1$
                // Turns any "\$" still left in the substituted result back into "$", so names that
                // held "$" come out as written.
                result = result.replaceAll("\\\\\\$", "\\$");    //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                result = tableAbbr + "_" + columnAbbr; //$NON-NLS-1$
                // The "_" and suffix are added only when the whole name still fits; with a maximum
                // of 30, "EMP_ID" (6) + "SEQ" (3) + 1 = 10 fits and gives EMP_ID_SEQ, while a
                // 27-character base stays without the suffix.
                if (result.length() + suffix.length() + 1 <= MAX_OBJECT_LENGTH) {
                    result = result + "_" + suffix; //$NON-NLS-1$
                }
            }
        }
        // The length cap applies to the bare object name only; the schema prefix is added after it
        // and is never counted.
        result = getStringWithMaxLength(result, MAX_OBJECT_LENGTH);
        if (!schema.isEmpty()) {
            result = schema + "." + result; //$NON-NLS-1$
        }
        return result;
    }

    /**
     * Append to buffer the SQL DDL usef to define a sequence.
     * @param sequenceName the name of the sequence
     * @param column the column which will use this sequence capabilities
     * @param oldbuffer the buffer in which the SQL DDL is appended
     * @param prettyPrint whether the sql should be pretty print
     */
    private void appendAutoIncrementSequence(String sequenceName,
            Column column, StringBuffer oldbuffer, boolean prettyPrint) {
        StringBuffer buffer = new StringBuffer();
        String autoIncrementStartWith = column.getAutoIncrementStartWith();
        Integer autoIncrementIncrementBy = column.getAutoIncrementIncrementBy();
        String autoIncrementMaxValue = column.getAutoIncrementMaxValue();
        String autoIncrementMinValue = column.getAutoIncrementMinValue();
        Integer autoIncrementCache = column.getAutoIncrementCache();
        appendStringWithSpace(buffer, "CREATE"); //$NON-NLS-1$
        appendStringWithSpace(buffer, "SEQUENCE"); //$NON-NLS-1$
        appendStringWithSpace(buffer, this.storageDesign
                .getFormatedName(sequenceName));
        // The header up to the sequence name is kept separately and handed to appendToBuffer with
        // the body.
        String advancedComment = buffer.toString();
        if (autoIncrementStartWith != null
                && !"".equals(autoIncrementStartWith)) { //$NON-NLS-1$
            appendNewLine(buffer, prettyPrint, 0);
            appendStringWithSpace(buffer, "START"); //$NON-NLS-1$
            appendStringWithSpace(buffer, "WITH"); //$NON-NLS-1$
            appendStringWithSpace(buffer, autoIncrementStartWith);
        }

        // INCREMENT BY 1 is written only when default settings are requested, since 1 is the
        // sequence default.
        if (autoIncrementIncrementBy != null
                && autoIncrementIncrementBy.intValue() != 1) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "INCREMENT"); //$NON-NLS-1$
            appendStringWithSpace(buffer, "BY"); //$NON-NLS-1$
            appendStringWithSpace(buffer, autoIncrementIncrementBy);
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "INCREMENT"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "BY"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "1");
            }
        }
        if (autoIncrementMinValue != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MINVALUE"); //$NON-NLS-1$
            appendStringWithSpace(buffer, autoIncrementMinValue);
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOMINVALUE");
            }
        }
        if (autoIncrementMaxValue != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "MAXVALUE"); //$NON-NLS-1$
            appendStringWithSpace(buffer, autoIncrementMaxValue);
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOMAXVALUE"); //$NON-NLS-1$
            }
        }
        if (column.isAutoIncrementCycle()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "CYCLE"); //$NON-NLS-1$
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOCYCLE"); //$NON-NLS-1$
            }
        }
        // NOCACHE wins over any cache size; CACHE 20 is written only as the explicit default.
        if (column.isAutoIncrementDisableCache()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "NOCACHE"); //$NON-NLS-1$
        } else if (autoIncrementCache != null) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "CACHE"); //$NON-NLS-1$
            appendStringWithSpace(buffer, autoIncrementCache);
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "CACHE"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "20");
            }
        }
        if (column.isAutoIncrementOrder()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "ORDER"); //$NON-NLS-1$
        } else {
            if (this.storageDesign.getDesign().getSettings()
                    .isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, prettyPrint, 1);
                appendStringWithSpace(buffer, "NOORDER"); //$NON-NLS-1$
            }
        }
        // appendToBuffer is called once before and once after the line finisher, so the body and
        // the finisher reach the outer buffer in two steps over the same local buffer.
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendNewLine(oldbuffer, prettyPrint, 0);
        incrementCreateSequence();
    }

    /**
     * Append to buffer the SQL DDL usef to define a trigger
     * which will support column auto increment capabilities.
     * @param triggerName the name of the trigger
     * @param sequenceName the name of teh sequence used by the trigger
     * @param column the column which will use this trigger capabilities
     * @param oldbuffer the buffer in which the SQL DDL is appended
     * @param prettyPrint whether the sql should be pretty print
     */
    public void appendAutoIncrementTrigger(String triggerName,
            String sequenceName, Column column, StringBuffer oldbuffer,
            boolean prettyPrint) {
        Table table = (Table) column.getParent();
        TableProxyOracle tableProxy = (TableProxyOracle) this.storageDesign
                .getTableProxySet().getProxy(table.getObjectID());
        // No trigger is written when the table or column has no proxy in this storage design.
        if (tableProxy != null) {
            ColumnProxyOracle columnProxy = (ColumnProxyOracle) tableProxy
                    .getColumnProxy(column.getObjectID());
            if (columnProxy != null) {
                StringBuffer buffer = new StringBuffer();
                String tableLongName = this.storageDesign
                        .getFormatedLongNameDDL(tableProxy);
                String columnName = this.storageDesign
                        .getFormatedName(columnProxy);
                appendStringWithSpace(buffer, "CREATE"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "OR"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "REPLACE"); //$NON-NLS-1$
                appendStringWithSpace(buffer, "TRIGGER"); //$NON-NLS-1$
                appendStringWithSpace(buffer, this.storageDesign
                        .getFormatedName(triggerName));
                String advancedComment = buffer.toString();
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "BEFORE INSERT ON " + tableLongName); //$NON-NLS-1$
                appendNewLine(buffer, prettyPrint, 0);
                appendStringWithSpace(buffer, "FOR EACH ROW"); //$NON-NLS-1$

                appendNewLine(buffer, prettyPrint, 0);
                // Without "generate always" the trigger fires only when the insert leaves the
                // column null, so values given explicitly are kept.
                if (!column.isAutoIncrementGenerateAlways()) {
                    appendStringWithSpace(buffer, "WHEN (NEW." + columnName //$NON-NLS-1$
                            + " IS NULL)"); //$NON-NLS-1$
                    appendNewLine(buffer, prettyPrint, 0);
                }
                appendStringWithSpace(buffer, "BEGIN"); //$NON-NLS-1$
                appendNewLine(buffer, prettyPrint, 1);
                // The v11g design assigns NEXTVAL directly in PL/SQL; other designs use SELECT ...
                // FROM DUAL.
                if (this.storageDesign instanceof StorageDesignOraclev11g) {
                    appendStringWithSpace(buffer, ":NEW." + columnName); //$NON-NLS-1$
                    appendStringWithSpace(buffer, ":=");
                    appendStringWithSpace(buffer, sequenceName
                            + ".NEXTVAL;"); //$NON-NLS-1$
                } else {
                    appendStringWithSpace(buffer, "SELECT " + sequenceName + ".NEXTVAL INTO :NEW." //$NON-NLS-1$
                            + columnName + " FROM DUAL;"); //$NON-NLS-1$
                }
                appendNewLine(buffer, prettyPrint, 0);
                appendString(buffer, "END"); //$NON-NLS-1$
                appendToBuffer(oldbuffer, buffer, advancedComment);
                // A trigger body ends with a slash line so that script tools run the PL/SQL block
                // as one statement.
                appendLineFinisherWithSlash(buffer, prettyPrint);
                appendToBuffer(oldbuffer, buffer, advancedComment);
                incrementCreateTrigger();
            }
        }
    }

}
