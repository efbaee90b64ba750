package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.exports.ddl.oracle.AbstractSSBOracle;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionSetOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.IndexGlobalPartitionsListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

public class SSBTableOraclev9i extends AbstractSSBOracle {
    private StorageDesignOraclev9i storageDesign;
    private TableProxyOraclev9i tableProxy = null;

    /**
     * Append defined CHECK CONSTRAINT definitions
     */
    private boolean appendTableConstraintsDefinition(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean isNL,
            boolean first) {
        // Only unnamed check constraints are emitted inline by this method. A constraint is
        // treated as unnamed when its name starts with SYS_ and system names are excluded, or when
        // it starts with "NULL SET GENERATED_". Named ones produce no output here. A constraint
        // with an empty rule is skipped, so it never yields an empty "CHECK()".
        Iterator it = tableProxy.getTableCheckConstraints().iterator();
        while (it.hasNext()) {
            TableCheckConstraintOracle constraint = (TableCheckConstraintOracle) it.next();
            if (constraint.getTableConstraint().isGenerateInDDL()) {
                String rule = constraint.getTableConstraint().getRule();
                String cname = constraint.getName().toUpperCase();
                if (cname.startsWith("SYS_") && !storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                    // generated check constraint
                    cname = "";
                }
                else if (cname.startsWith("NULL SET GENERATED_")) {
                    // reset cname for unnamed check constraint
                    cname = "";
                }
                // The "first" flag is threaded in from the caller and returned. This keeps commas
                // correct when these constraints follow other column or constraint items in the
                // same list. For example, if first is false on entry, every emitted CHECK is
                // preceded by a comma.
                if ("".equals(cname) && !"".equals(rule)) {
                    if (first) {
                        first = false;
                    }
                    else {
                        appendComma(buffer);
                    }
                    appendNewLine(buffer, isNL, 1);
                    appendString(buffer, ' ');
                    appendStringWithSpace(buffer, "CHECK");
                    appendString(buffer, '(');
                    appendString(buffer, rule);
                    appendString(buffer, ')');
                    appendTableConstraintState(buffer, constraint, isNL);
                }
            }
        }
        // This returns false once anything has been written, including when the caller passed
        // false in. The caller should use the result to decide whether the next item needs a
        // comma.
        return first;
    }

    /**
     * Append CONSTRAINT STATE definition for table constraint.
     */
    private void appendTableConstraintState(StringBuffer buffer, TableCheckConstraintOracle constraint, boolean isNL) {
        // Any deferrable value other than NO, including null, produces DEFERRABLE. INITIALLY
        // DEFERRED is written only for an explicit DEFERRED value. IMMEDIATE and NOT DEFERRABLE
        // are database defaults, so they appear only when defaults are requested.
        if (!"NO".equalsIgnoreCase(constraint.getDeferrable())) {
            appendNewLine(buffer, isNL, 2);
            appendStringWithSpace(buffer, "DEFERRABLE");
            if (("DEFERRED").equalsIgnoreCase(constraint.getInitially())) {
                appendStringWithSpace(buffer, "INITIALLY");
                appendStringWithSpace(buffer, "DEFERRED");
            }
            else {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "INITIALLY");
                    appendStringWithSpace(buffer, "IMMEDIATE");
                }
            }
        }
        else {
            if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "NOT");
                appendStringWithSpace(buffer, "DEFERRABLE");
            }
        }
        if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
            appendNewLine(buffer, isNL, 2);
            if ("YES".equalsIgnoreCase(constraint.getEnable())) {
                appendStringWithSpace(buffer, "ENABLE");
            }
            else {
                appendStringWithSpace(buffer, "DISABLE");
            }
            if ("YES".equalsIgnoreCase(constraint.getValidate())) {
                appendStringWithSpace(buffer, "VALIDATE");
            }
            else {
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }
        else {
            // When defaults are omitted, only non-default states are written. For example,
            // enable=NO with validate=YES gives "DISABLE VALIDATE". Enable=YES with validate=NO
            // gives just "NOVALIDATE". Null values for either fall through with no keyword.
            if ("NO".equalsIgnoreCase(constraint.getEnable())) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "DISABLE");
                if ("YES".equalsIgnoreCase(constraint.getValidate())) {
                    appendStringWithSpace(buffer, "VALIDATE");
                }
            }
            if ("NO".equalsIgnoreCase(constraint.getValidate())) {
                appendNewLine(buffer, isNL, 2);
                appendStringWithSpace(buffer, "NOVALIDATE");
            }
        }

        // A non-null exceptions table sends rows that violate the constraint into it, using the
        // formatted long DDL name.
        if (constraint.getExceptionsTable() != null) {
            appendNewLine(buffer, isNL, 2);
            appendStringWithSpace(buffer, "EXCEPTIONS");
            appendStringWithSpace(buffer, "INTO");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(constraint.getExceptionsTable()));
        }

    }

    private void appendUsingIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean isNL) {
        appendNewLine(buffer, isNL, 1);
        appendStringWithSpace(buffer, "USING INDEX");
        IndexProxyOracle exIndex = pkProxy.getExistingIndex();
        // If the named index is removed or cannot support this key's columns, only "USING INDEX"
        // is written, with no name. The same happens when no existing index is set but the mode is
        // BY INDEX NAME: control then falls to the final branch, and no index name is written
        // there either.
        if ("BY INDEX NAME".equalsIgnoreCase(pkProxy.getUsingIndex()) && pkProxy.getExistingIndex() != null) {
            Index existInd = exIndex.getIndex();
            if (!existInd.isRemoved() && existInd.canSupportConstraint(pkProxy.getIndex(), true)) {
                appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(pkProxy.getExistingIndex()));
            }
        }
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(pkProxy.getUsingIndex())) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, pkProxy.getCreateIndexStatement());
            appendStringWithSpace(buffer, ')');
        }
        else {
            // The TEMPORARY flag is compared case-sensitively with equals. A value such as "yes"
            // counts as a permanent table, and a null value throws. Temporary tables skip
            // LOCAL/GLOBAL, segment, tablespace and logging clauses, but still get the sort and
            // statistics options below.
            boolean temporaryTable = tableProxy.getTemporary().equals("YES") ? true : false;
            if (!temporaryTable) {
                if ("LOCAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
                    appendStringWithSpace(buffer, "LOCAL");
                }
                else if ("GLOBAL PARTITIONED".equalsIgnoreCase(pkProxy.getUsingIndex())) {
                    appendGlobalIndex(buffer, pkProxy, isNL);
                }

                // An attached index segment writes its own tablespace and logging through
                // appendSegment. Otherwise the tablespace and logging are written directly from
                // the proxy, subject to the design settings.
                if (pkProxy.getIndexSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) pkProxy.getIndexSegment(), false, isNL,
                            pkProxy.getTableSpace(), pkProxy.getLogging());
                }
                else {
                    if (pkProxy.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(pkProxy.getTableSpace()));
                        appendNewLine(buffer, isNL, 1);
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(pkProxy.getLogging())) {
                            appendStringWithSpace(buffer, "LOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                        else if ("NO".equalsIgnoreCase(pkProxy.getLogging())) {
                            // Only the literal values YES and NO emit a keyword. Any other value,
                            // or null, leaves logging to the enclosing segment or database
                            // default, with no output.
                            appendStringWithSpace(buffer, "NOLOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                    }
                }

            }
            // getIndexSort and getComputeStatistics are dereferenced directly, so both must be
            // non-null on the primary key proxy. A REVERSE value emits "REVERSE", prefixed with
            // "SORT" only when default settings are included.
            if (pkProxy.getIndexSort().equalsIgnoreCase("NO")) {
                appendStringWithSpace(buffer, "NOSORT");
                appendNewLine(buffer, isNL, 1);
            }
            else if (pkProxy.getIndexSort().equalsIgnoreCase("REVERSE")) {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "SORT");
                }
                appendStringWithSpace(buffer, "REVERSE");
                appendNewLine(buffer, isNL, 1);
            }
            else {
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    appendStringWithSpace(buffer, "SORT");
                    appendNewLine(buffer, isNL, 1);
                }
            }
            if (pkProxy.getComputeStatistics().equalsIgnoreCase("YES")) {
                appendStringWithSpace(buffer, "COMPUTE STATISTICS");
            }
        }
    }

    private void appendUniqueUsingIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean isNL) {
        appendNewLine(buffer, isNL, 1);
        appendStringWithSpace(buffer, "USING INDEX");

        IndexProxyOracle exIndex = unique.getExistingIndex();
        if ("BY INDEX NAME".equalsIgnoreCase(unique.getUsingIndex()) && unique.getExistingIndex() != null) {
            Index existInd = exIndex.getIndex();
            if (!existInd.isRemoved() && existInd.canSupportConstraint(unique.getIndex(), true)) {
                appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(unique.getExistingIndex()));
            }
        }
        else if ("BY CREATE INDEX STATEMENT".equalsIgnoreCase(unique.getUsingIndex())) {
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer, unique.getCreateIndexStatement());
            appendStringWithSpace(buffer, ')');
        }
        else {
            boolean temporaryTable = tableProxy.getTemporary().equals("YES") ? true : false;
            if (!temporaryTable) {
                if ("LOCAL PARTITIONED".equalsIgnoreCase(unique.getUsingIndex())) {
                    appendStringWithSpace(buffer, "LOCAL");
                }
                else if (unique.getUsingIndex().equalsIgnoreCase("GLOBAL PARTITIONED")) {
                    appendUniqueGlobalIndex(buffer, unique, isNL);
                }

                if (unique.getIndexSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) unique.getIndexSegment(), false, isNL, unique.getTableSpace(), unique.getLogging());
                }
                else {
                    if (unique.getTableSpace() != null && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(unique.getTableSpace()));
                        appendNewLine(buffer, isNL, 1);
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(unique.getLogging())) {
                            appendStringWithSpace(buffer, "LOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                        else if ("NO".equalsIgnoreCase(unique.getLogging())) {
                            appendStringWithSpace(buffer, "NOLOGGING");
                            appendNewLine(buffer, isNL, 1);
                        }
                    }
                }

            }
            // Unlike the primary key path, the sort and statistics options here are emitted only
            // while the storage design is open.
            if (storageDesign.isOpen()) {
                if (unique.getIndexSort().equalsIgnoreCase("NO")) {
                    appendStringWithSpace(buffer, "NOSORT");
                    appendNewLine(buffer, isNL, 1);
                }
                else if (unique.getIndexSort().equalsIgnoreCase("REVERSE")) {
                    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendStringWithSpace(buffer, "SORT");
                    }
                    appendStringWithSpace(buffer, "REVERSE");
                    appendNewLine(buffer, isNL, 1);
                }
                else {
                    if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                        appendStringWithSpace(buffer, "SORT");
                        appendNewLine(buffer, isNL, 1);
                    }
                }
                if (unique.getComputeStatistics().equalsIgnoreCase("YES")) {
                    appendStringWithSpace(buffer, "COMPUTE STATISTICS");
                }
            }
        }
    }

    private void appendUniqueGlobalIndex(StringBuffer buffer, UniqueOraclev9i unique, boolean isNL) {
        if (unique.getUsingIndexGlobalPL() != null) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(unique.getUsingIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) unique.getUsingIndexGlobalPL(), isNL);
        }
    }

    /**
     * Writes nothing unless a global partition list is set. In that case the output is a
     * range-partitioned GLOBAL clause over the list's columns, followed by its partitions.
     */
    private void appendGlobalIndex(StringBuffer buffer, PKProxyOraclev9i pkProxy, boolean isNL) {
        if (pkProxy.getIndexGlobalPL() != null) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "GLOBAL");
            appendStringWithSpace(buffer, "PARTITION");
            appendStringWithSpace(buffer, "BY");
            appendStringWithSpace(buffer, "RANGE");
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(pkProxy.getIndexGlobalPL().getGlobalPartColumns()));
            appendStringWithSpace(buffer, ')');
            appendGlobalPartitions(buffer, (IndexGlobalPartitionsListOraclev9i) pkProxy.getIndexGlobalPL(), isNL);
        }

    }

    private void appendGlobalPartitions(StringBuffer buffer, IndexGlobalPartitionsListOraclev9i globalPartitionList,
            boolean isNL) {
        // Partitions are taken from the design-wide global partition set and matched to this list
        // by comparing toString() case-insensitively. Two lists with equal string forms would
        // therefore share partitions. The set is sorted by position first, so the VALUES LESS THAN
        // bounds come out in ascending partition order.
        IndexGlobalPartitionSetOraclev9i globalPartitionSet = (IndexGlobalPartitionSetOraclev9i)
                ((StorageDesignOraclev9i) globalPartitionList.getStorageDesign()).getIndexGlobalPartitionSet();
        Object[] globalPartitionsList = globalPartitionSet.toArray();
        Arrays.sort(globalPartitionsList, new GlobalPossitionComparator());
        List sortedList = new ArrayList();
        for (int i = 0; i < globalPartitionsList.length; i++) {
            sortedList.add(globalPartitionsList[i]);
        }
        Iterator setIt = sortedList.iterator();
        boolean first = true;
        while (setIt.hasNext()) {
            IndexGlobalPartitionOraclev9i globalPartition = (IndexGlobalPartitionOraclev9i) setIt.next();
            if (globalPartition.getIndexGlobalPartList() != null
                    && globalPartition.getIndexGlobalPartList().toString().equalsIgnoreCase(
                            globalPartitionList.toString())) {
                // The opening parenthesis is deferred until the first matching partition. A list
                // with no partitions therefore emits no empty "()". The closing parenthesis below
                // is guarded by the same flag.
                if (first) {
                    appendNewLine(buffer, isNL, 1);
                    appendStringWithSpace(buffer, '(');
                    appendNewLine(buffer, isNL, 1);
                    first = false;
                }
                else {
                    appendStringWithSpace(buffer, ',');
                    appendNewLine(buffer, isNL, 1);
                }

                appendStringWithSpace(buffer, "PARTITION");
                // System-generated partition names (SYS_ prefix) are left out unless system names
                // are requested. The database then assigns its own name.
                if (!globalPartition.getName().toUpperCase().startsWith("SYS_")
                        || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                    appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition));
                }

                appendStringWithSpace(buffer, "VALUES LESS THAN");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, globalPartition.getValueList());
                appendStringWithSpace(buffer, ')');
                if (globalPartition.getSegment() != null) {
                    appendSegment(buffer, (SegmentOraclev9i) globalPartition.getSegment(), false, isNL,
                            globalPartition.getTableSpace(), globalPartition.getLogging());
                }
                else {
                    if (globalPartition.getTableSpace() != null
                            && storageDesign.getDesign().getSettings().isIncludeTablespaceInDDL()) {
                        appendStringWithSpace(buffer, "TABLESPACE");
                        appendStringWithSpace(buffer, storageDesign.getFormatedName(globalPartition.getTableSpace()));
                    }
                    if (storageDesign.isOpen() && storageDesign.getDesign().getSettings().isIncludeLoggingInDDL()) {
                        if ("YES".equalsIgnoreCase(globalPartition.getLogging())) {
                            appendNewLine(buffer, isNL, 2);
                            appendStringWithSpace(buffer, "LOGGING");
                        }
                        else if ("NO".equalsIgnoreCase(globalPartition.getLogging())) {
                            appendNewLine(buffer, isNL, 2);
                            appendStringWithSpace(buffer, "NOLOGGING");
                        }
                    }
                }
            }
        }
        if (!first) {
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * Orders partitions by ascending position. Equal positions compare as 0, and Arrays.sort on
     * objects is stable, so ties keep their set iteration order.
     */
    static class GlobalPossitionComparator implements Comparator {

        @Override
        public int compare(Object one, Object two) {
            if (((IndexGlobalPartitionOraclev9i) one).getPosition() > ((IndexGlobalPartitionOraclev9i) two)
                    .getPosition()) {
                return 1;
            }
            if (((IndexGlobalPartitionOraclev9i) one).getPosition() < ((IndexGlobalPartitionOraclev9i) two)
                    .getPosition()) {
                return -1;
            }
            return 0;
        }

    }

    private void appendPKDefinitionConstraint(StringBuffer buffer, TableProxyOracle tableProxy, boolean isNL) {
        if (tableProxy != null) {
            PKProxyOraclev9i pk = getPKProxy(tableProxy);
            if (pk != null) {
                appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, isNL, 1);

                appendString(buffer, ' ');
                appendStringWithSpace(buffer, "CONSTRAINT");
                appendStringWithSpace(buffer, storageDesign.getFormatedName(pk));
                appendStringWithSpace(buffer, "PRIMARY KEY");
                appendStringWithSpace(buffer, '(');
                appendStringWithSpace(buffer, pk.getColumns(storageDesign));
                appendStringWithSpace(buffer, ')');
                // The USING INDEX clause is suppressed when the mode is NO. It is also suppressed
                // for an index-organized table that already names an existing index, since such a
                // table's primary key index cannot be a separate named index.
                if (!"NO".equalsIgnoreCase(pk.getUsingIndex())) {
                    if (!"INDEX".equalsIgnoreCase(tableProxy.getOrganization())
                            || !"BY INDEX NAME".equalsIgnoreCase(pk.getUsingIndex())
                            || pk.getExistingIndex() == null) {
                        appendUsingIndex(buffer, pk, isNL);
                    }
                }
                if (storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL()) {
                    if ("YES".equalsIgnoreCase(pk.getEnable())) {
                        appendStringWithSpace(buffer, "ENABLE");
                    }
                    else {
                        appendStringWithSpace(buffer, "DISABLE");
                    }
                    if ("YES".equalsIgnoreCase(pk.getValidate())) {
                        appendStringWithSpace(buffer, "VALIDATE");
                    }
                    else {
                        appendStringWithSpace(buffer, "NOVALIDATE");
                    }
                }
                else {
                    // Without defaults, enable=YES/validate=YES writes nothing. A disabled key
                    // writes "DISABLE", plus "VALIDATE" if requested. An enabled but unvalidated
                    // key writes "NOVALIDATE".
                    if (!"YES".equalsIgnoreCase(pk.getEnable())) {
                        appendStringWithSpace(buffer, "DISABLE");
                        if ("YES".equalsIgnoreCase(pk.getValidate())) {
                            appendStringWithSpace(buffer, "VALIDATE");
                        }
                    }
                    if (!"YES".equalsIgnoreCase(pk.getValidate())) {
                        appendStringWithSpace(buffer, "NOVALIDATE");
                    }
                }
            }
        }
    }

    private void appendSupplementalLoggings(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean isNL) {
        // An empty group name means no supplemental log group. Comparing in the order
        // "".equalsIgnoreCase(x) avoids a NullPointerException, but a null name is still treated
        // as present. The comma is always written first because this clause follows earlier table
        // items.
        if (!"".equalsIgnoreCase(tableProxy.getSuplementalLogGroupName())) {
            appendComma(buffer);
            appendNewLine(buffer, isNL, 1);
            appendStringWithSpace(buffer, "SUPPLEMENTAL");
            appendStringWithSpace(buffer, "LOG");
            appendStringWithSpace(buffer, "GROUP");
            appendStringWithSpace(buffer, storageDesign.getFormatedName(tableProxy.getSuplementalLogGroupName()));
            appendStringWithSpace(buffer, '(');
            appendStringWithSpace(buffer,
                    storageDesign.getFormatedColumnNamesFromIDs(tableProxy.getSuplementalLogColumns()));
            appendStringWithSpace(buffer, ')');
            // The conditions value must be non-null. Only ALWAYS adds a keyword; anything else
            // yields a conditional log group.
            if (tableProxy.getSuplementalLogConditions().equalsIgnoreCase("ALWAYS")) {
                appendStringWithSpace(buffer, "ALWAYS");
            }
        }
    }
}
