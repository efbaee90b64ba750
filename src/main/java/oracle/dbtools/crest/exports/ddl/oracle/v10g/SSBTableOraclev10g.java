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
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.oracle.AbstractStorageObjectOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.ColumnProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PartitionListOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ColumnProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PartitionListOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;

/**
 * The table builder of the 10g release: the rules on column check constraints and on the indexes
 * that a key constraint may use, which the 9i table builder shares, and the clauses of an external
 * table, which compare writes. For the builders of later releases it hands the 10g proxies'
 * datatypes, column options, partition lists and subpartitions to methods of their own.
 */
public class SSBTableOraclev10g extends SSBTableOraclev9i {

    /** The table whose partition list is being written. */
    protected TableProxyOracle tableProxy;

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
        // Inline clauses follow the column's own definition, so they sit one level deeper than the
        // out-of-line form.
        int indent = inline ? 2 : 1;
        boolean defaults = columnProxy.getDesign().getSettings().isIncludeDefaultSettingsInDDL();
        // Any value but "NO", null included, counts as deferrable and writes DEFERRABLE.
        if (!"NO".equalsIgnoreCase(columnProxy.getDeferrable())) {
            appendNewLine(buffer, prettyPrint, indent);
            appendStringWithSpace(buffer, "DEFERRABLE");
            // Only DEFERRED gives INITIALLY DEFERRED; anything else is immediate, written out only
            // with defaults included.
            if ("DEFERRED".equalsIgnoreCase(columnProxy.getInitially())) {
                appendStringWithSpace(buffer, "INITIALLY DEFERRED");
            } else if (defaults) {
                appendStringWithSpace(buffer, "INITIALLY IMMEDIATE");
            }
        } else if (defaults) {
            // NOT DEFERRABLE stays on the current line, without a new line.
            appendStringWithSpace(buffer, "NOT DEFERRABLE");
        }
        if (defaults) {
            appendNewLine(buffer, prettyPrint, indent);
            // With defaults included, any value but YES, null included, gives DISABLE or
            // NOVALIDATE.
            appendStringWithSpace(buffer, "YES".equalsIgnoreCase(columnProxy.getEnable()) ? "ENABLE" : "DISABLE");
            appendStringWithSpace(buffer, "YES".equalsIgnoreCase(columnProxy.getValidate()) ? "VALIDATE" : "NOVALIDATE");
        } else {
            // Without defaults, only an explicit NO writes DISABLE, and VALIDATE is added only
            // when explicitly YES. For example, enable NO with validate YES gives "DISABLE
            // VALIDATE", and enable YES with validate NO gives "NOVALIDATE" alone.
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
            // The key's own index and foreign-key indexes are passed over, and the first match in
            // key order is returned.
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
            // && binds tighter than ||, so a key qualifies as a primary key with genPK set or as a
            // unique key with genUK set.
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
        // The access driver type must be non-null; a value of only spaces is left out.
        if (!table.getAccessDriverType().trim().isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "TYPE");
            appendStringWithSpace(buffer, table.getAccessDriverType());
        }
        String directory = table.getDefaultDirName();
        // A null or empty directory writes no DEFAULT DIRECTORY.
        if (directory != null && !directory.isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "DEFAULT DIRECTORY");
            appendStringWithSpace(buffer, table.getStorageDesign().getFormatedName(directory));
        }
        // The opaque spec must be non-null, and the trimmed text is what gets written.
        String spec = table.getOpaqueFormatSpec().trim();
        // The access parameters type is compared without case against the two labels; any other
        // value writes no ACCESS PARAMETERS.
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
        // LOCATION is always written, even when every clause above was left out.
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
        // Quotes are added only where missing. For example, data.csv gives 'data.csv', while
        // DIR:'a.csv' and 'a.csv' are kept as they are. The location must be non-null.
        appendString(buffer, (location.startsWith("'") || location.contains(":'") ? "" : "'") + location + (location.endsWith("'") ? "" : "'"));
        appendStringWithSpace(buffer, " )");
    }

    /** Writes REJECT LIMIT, unless the table has none. */
    public static void appendRejectLimit(StringBuffer buffer, TableProxyOracle table, boolean prettyPrint) {
        // The reject limit must be non-null and is written exactly as stored.
        if (!table.getRejectLimit().isEmpty()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "REJECT LIMIT");
            appendStringWithSpace(buffer, table.getRejectLimit());
        }
    }

    @Override
    protected void appendDatatype(StringBuffer buffer, String datatype, ColumnProxyOraclev9i columnProxy, boolean prettyPrint) {
        // Java picks an overload at compile time, so this runtime check sends 10g proxies to the
        // narrower overload that later builders can override.
        if (columnProxy instanceof ColumnProxyOraclev10g) {
            appendDatatype(buffer, datatype, (ColumnProxyOraclev10g) columnProxy, prettyPrint);
        } else {
            super.appendDatatype(buffer, datatype, columnProxy, prettyPrint);
        }
    }

    /** Writes the datatype of a column of a 10g (or later) table. */
    protected void appendDatatype(StringBuffer buffer, String datatype, ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
        // super binds straight to the 9i method, so this does not loop back through the override
        // above.
        super.appendDatatype(buffer, datatype, columnProxy, prettyPrint);
    }

    @Override
    protected void appendColumnOptions(StringBuffer buffer, Column column, ColumnProxyOracle columnProxy, boolean prettyPrint) {
        if (columnProxy instanceof ColumnProxyOraclev10g) {
            // The 10g overload also receives the column's table proxy, for builders that need it.
            appendColumnOptions(buffer, columnProxy.getTableProxy(), column, (ColumnProxyOraclev10g) columnProxy, prettyPrint);
        } else {
            super.appendColumnOptions(buffer, column, columnProxy, prettyPrint);
        }
    }

    /** Writes DEFAULT and NOT NULL (or NULL) of a column of a 10g (or later) table. */
    protected void appendColumnOptions(StringBuffer buffer, TableProxyOracle tableProxy, Column column,
            ColumnProxyOraclev10g columnProxy, boolean prettyPrint) {
        super.appendColumnOptions(buffer, column, columnProxy, prettyPrint);
    }

    /** Writes NOT NULL with its constraint name and state. */
    protected void appendNotNullDefinition(StringBuffer buffer, TableProxyOracle tableProxy, ColumnProxyOracle columnProxy,
            boolean prettyPrint) {
        appendNotNullDefinition(buffer, columnProxy, prettyPrint);
    }

    @Override
    public void appendPartitionList(StringBuffer buffer, TableProxyOraclev9i tableProxy, boolean prettyPrint) {
        // The 9i proxy must also be a TableProxyOracle, or the cast throws.
        appendPartitionList(buffer, (TableProxyOracle) tableProxy, prettyPrint);
    }

    /** Writes the PARTITION BY clause of the table with its partitions, if it has a partition list. */
    public void appendPartitionList(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        // Recorded before the super call so the hash and list partition methods below can find the
        // table during the write; it stays set afterwards.
        this.tableProxy = tableProxy;
        super.appendPartitionList(buffer, (TableProxyOraclev9i) tableProxy, prettyPrint);
    }

    @Override
    protected void appendSubPartitions(StringBuffer buffer, AbstractStorageObjectOracle partition,
            PartitionListOraclev9i partitionList, boolean prettyPrint) {
        // Same compile-time overload routing as appendDatatype above.
        if (partitionList instanceof PartitionListOraclev10g) {
            appendSubPartitions(buffer, partition, (PartitionListOraclev10g) partitionList, prettyPrint);
        } else {
            super.appendSubPartitions(buffer, partition, partitionList, prettyPrint);
        }
    }

    /** Writes the subpartitions of a partition of a composite 10g (or later) table. */
    protected void appendSubPartitions(StringBuffer buffer, AbstractStorageObjectOracle partition,
            PartitionListOraclev10g partitionList, boolean prettyPrint) {
        super.appendSubPartitions(buffer, partition, partitionList, prettyPrint);
    }

    /** Writes the hash partitions of the table whose partition list is being written. */
    protected boolean appendHashPartitions(StringBuffer buffer, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        // tableProxy must already have been set by appendPartitionList; partitionList is not
        // consulted.
        return appendHashPartitions(buffer, (TableProxyOraclev9i) tableProxy, prettyPrint);
    }

    /** Writes the list partitions of the table whose partition list is being written. */
    protected void appendListPartitions(StringBuffer buffer, PartitionListOraclev10g partitionList, boolean prettyPrint) {
        appendListPartitions(buffer, (TableProxyOraclev9i) tableProxy, prettyPrint);
    }

    /**
     * The table proxy must be a 9i proxy, or the cast throws.
     */
    protected void appendHashSubPartitionTemplates(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        appendHashSubPartitionTemplates(buffer, (TableProxyOraclev9i) tableProxy, prettyPrint);
    }

    protected void appendListSubPartitionTemplates(StringBuffer buffer, TableProxyOracle tableProxy, boolean prettyPrint) {
        appendListSubPartitionTemplates(buffer, (TableProxyOraclev9i) tableProxy, prettyPrint);
    }

    /**
     * Writes the given hash subpartitions of a partition, unless the subpartition template is used;
     * returns whether any was written, so that the caller can write their number instead.
     */
    protected boolean appendHashSubPartitions(StringBuffer buffer, StorageObjectCollection subpartitions,
            PartitionListOraclev10g partitionList, boolean prettyPrint) {
        // Returns false when there is nothing to list or when the template flag is anything but
        // NO; the flag must be non-null.
        if (subpartitions == null || subpartitions.size() == 0
                || !partitionList.getUseSubpartStorageTemplate().equalsIgnoreCase("NO")) {
            return false;
        }
        appendNewLine(buffer, prettyPrint, 1);
        appendStringWithSpace(buffer, '(');
        for (int i = 0; i < subpartitions.size(); i++) {
            AbstractStorageObjectOracle subpartition = (AbstractStorageObjectOracle) subpartitions.getElement(i);
            if (i > 0) {
                appendStringWithSpace(buffer, ',');
                appendNewLine(buffer, prettyPrint, 1);
            }
            appendStringWithSpace(buffer, "SUBPARTITION");
            // Names starting with SYS_, in any case, are left out unless the settings include
            // system names, so the database names those subpartitions itself.
            if (!subpartition.getName().toUpperCase().startsWith("SYS_")
                    || storageDesign.getDesign().getSettings().isIncludeSystemNames()) {
                appendStringWithSpace(buffer, storageDesign.getFormatedName(subpartition));
            }
            appendPartStorage(buffer, subpartition, prettyPrint);
        }
        appendStringWithSpace(buffer, ')');
        // True tells the caller that the subpartitions were listed.
        return true;
    }
}
