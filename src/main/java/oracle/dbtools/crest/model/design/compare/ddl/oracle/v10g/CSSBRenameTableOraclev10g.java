/*
 * Generates Oracle 10g DDL for a compared table that cannot simply be altered: it either renames
 * it in place or tears it down and rebuilds it. `doAppend` finds the target table and its storage
 * proxy through the selection's correspondent node, and the source table and proxy through the
 * selection's own object, storing the target storage design in a field that every helper then
 * formats names with. When only a rename is needed, it writes one `ALTER TABLE ... RENAME TO` and
 * passes the selection to the successor handler. Otherwise it drops the foreign keys, keys,
 * constraints, indexes, supplemental logging, triggers and bitmap join indexes. It then keeps the
 * data by renaming the table or unloading it to files, or simply drops it, and finally has
 * `CSSBCreateRenameTableOraclev10g` write the new table. A caller-supplied map of already dropped
 * foreign keys is shared across calls so that no key is dropped twice.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.exports.ddl.SQLStatementBuilder;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.TableComparator;
import oracle.dbtools.crest.model.design.compare.TableSelection;
import oracle.dbtools.crest.model.design.compare.ddl.AbstractCSSBOracle;
import oracle.dbtools.crest.model.design.constraint.TableLevelConstraint;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SupplementalLogGroup;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.BitmapJoinIndexOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.FKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.IndexProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PKProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TriggerOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.UniqueOraclev10g;

/**
 * Handler in a chain of DDL builders: `canHandle` claims selections whose target is a `Table` and
 * that can be renamed or renamed only, and `doAppend` writes the statements into the caller's
 * buffer.
 */
public class CSSBRenameTableOraclev10g extends AbstractCSSBOracle
{
    /**
     * Reassigned by `doAppend` on every call in which the selection holds a `Table` or a
     * `TableProxyOraclev10g`; all private helpers format names through it, so they give correct
     * output only after `doAppend` has set it for the current table.
     */
    private StorageDesignOraclev10g storageDesign;
    /**
     * Keys are object IDs of foreign keys or of their index associations, and values are the table
     * proxy whose recreation dropped them. The constructor replaces the initial `TreeMap` with the
     * caller's map, so several handlers can share one record of dropped foreign keys.
     */
    private Map fkList = new TreeMap();
    /**
     * Created on the first recreation and then reused for every later table handled by this
     * instance.
     */
    private CSSBCreateRenameTableOraclev10g createTable = null;

    /**
     * The given map is stored as is, not copied, so drops recorded here are visible to the caller
     * and to other holders of the same map.
     */
    public CSSBRenameTableOraclev10g(Map fkList)
    {
        this.fkList = fkList;
    }

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint)
    {
        // A null selection writes nothing and is not passed on to the successor.
        if (object == null) return;

        StringBuffer buffer = new StringBuffer();
        Table table = null;
        // `tableObj` is the selection being handled, while `targetObject` is its counterpart;
        // backup, unload and script-execution options are all read from the counterpart.
        TableSelection tableObj = (TableSelection)object;
        TableSelection targetObject = (TableSelection)((CompareObjectSelection)object)
                .getCorrespondentNode();

        TableProxyOraclev10g tableProxy = null;
        TableProxyOracle sourceProxy = null;
        Table objTable = null;

        // Logical-model selection: the target table comes from the correspondent node, and its
        // proxy is found by table object ID in the storage design of the table's selected RDBMS
        // site.
        if (((CompareObjectSelection)object).getObject() instanceof Table)
        {
            table = (Table)((CompareObjectSelection)object).getCorrespondentNode().getObject();
            Design design = table.getDesign();
            RDBMSSite site = table.getSelectedRDBMSSite();
            storageDesign = (StorageDesignOraclev10g)design.getStorageDesign(site, table);
            tableProxy = ((TableProxyOraclev10g)storageDesign.getTableProxySet()
                    .getProxy(table.getObjectID()));
            objTable = (Table)((CompareObjectSelection)object).getObject();
        }
        else if (((CompareObjectSelection)object).getObject() instanceof TableProxyOraclev10g)
        {
            tableProxy = (TableProxyOraclev10g)((CompareObjectSelection)object)
                    .getCorrespondentNode().getObject();
            table = (Table)tableProxy.getObject();
            Design design = table.getDesign();
            storageDesign = (StorageDesignOraclev10g)design.getStorageDesign(table
                    .getSelectedRDBMSSite(), table);
            objTable = (Table)((TableProxyOraclev10g)((CompareObjectSelection)object).getObject())
                    .getObject();
        }

        // Source side: its proxy is looked up in the source table's own storage design, which may
        // differ from `storageDesign`; it supplies the new name in a rename-only change.
        if (objTable != null)
        {
            Design design = objTable.getDesign();
            RDBMSSite site = objTable.getSelectedRDBMSSite();

            StorageDesign sourceSD = design.getStorageDesign(site, objTable);
            sourceProxy = (TableProxyOracle)sourceSD.getTableProxySet().getProxy(
                objTable.getObjectID());
        }

        // Rename-only path: no drops, backups or recreation are written. The same selection goes
        // to the successor so later handlers can add their own statements, and the early return
        // skips everything below.
        if (((CompareObjectSelection)object).canBeRenameOnly())
        {
            // A table on a prebuilt table cannot be renamed. The error line and error count are
            // written once per comparator, because `setSnapshotDropped(true)` makes repeated calls
            // skip this block.
            if (table.isOnPrebuiltTable())
            {
                PropertiesComparator propsComp = targetObject.getPropertiesComparator();

                if ((propsComp instanceof TableComparator)
                        && !((TableComparator)propsComp).isSnapshotDropped())
                {
                    appendNewLine(oldbuffer, prettyPrint, 0);
                    appendStringWithSpace(oldbuffer, "--  ERROR: Cannot rename a materialized view");
                    appendNewLine(oldbuffer, prettyPrint, 0);

                    getStatus().incrementErrors();
                    ((TableComparator)propsComp).setSnapshotDropped(true);
                }
            }
            appendRenameTableOnly(table, objTable, sourceProxy, tableProxy, oldbuffer, prettyPrint);
            getSuccessor().appendTo(oldbuffer, object, prettyPrint);
            return;
        }        
        // With "stop before backup", the execution stop is written ahead of every drop, but only
        // when a backup option (rename, unload or per-partition unload) is in force.
        if (targetObject.getScriptExecuteOption().equals(TableSelection.STOP_BEFORE_BACKUP))
        {
           String backupOption = targetObject.getBackupOption();
           if (TableSelection.BACKUP_RENAME.equals(backupOption) || 
               TableSelection.BACKUP_UNLOAD.equals(backupOption) ||  
               TableSelection.BACKUP_UNLOAD_PARTITION.equals(backupOption))
               appendScriptExecution(oldbuffer, storageDesign.getFormatedName(targetObject.getName()));
        }
        appendNewLine(buffer, prettyPrint, 0);

        // Order of teardown: foreign keys, including keys on other tables that point at or from
        // this one, then the primary key, unique keys, check constraints and column-level
        // constraints, and after a blank line the indexes, supplemental logging, triggers and
        // bitmap join indexes.
        appendDropFK(tableProxy, (CompareObjectSelection)object, oldbuffer, prettyPrint);
        appendDropPK(tableProxy, oldbuffer, prettyPrint);
        appendDropUK(tableProxy, oldbuffer, prettyPrint);
        appendDropConstraint(tableProxy, oldbuffer, prettyPrint);
        appendDropColumnConstraints(tableProxy, oldbuffer, prettyPrint);
        appendNewLine(oldbuffer, prettyPrint, 0);

        appendDropIndex(tableProxy, oldbuffer, prettyPrint);
        appendDropLogGroups(oldbuffer,tableProxy,prettyPrint);    
        appendDropTriggers(tableProxy, oldbuffer, prettyPrint);
        appendDropBitmapJoinIndexes(tableProxy, oldbuffer, prettyPrint);
        // Backup choice: rename keeps the data under a `bcp_` name, so no `DROP TABLE` follows.
        // Both unload options write PL/SQL that exports the rows to text files before the drop.
        // `NONE` only drops. With "stop after backup", the execution stop comes after the backup
        // step and before the drop.
        if (TableSelection.BACKUP_RENAME.equals(targetObject.getBackupOption()))
        {
            appendRenameTable(tableProxy, oldbuffer, prettyPrint);
            if (targetObject.getScriptExecuteOption().equals(TableSelection.STOP_AFTER_BACKUP))
               appendScriptExecution(oldbuffer, storageDesign.getFormatedName(targetObject.getName()));
        }
        else if (TableSelection.BACKUP_UNLOAD.equals(targetObject.getBackupOption()))
        {
            String unloadDir = targetObject.getUnloadDirectory();
            // An empty directory on the selection falls back to the design-wide unload directory.
            if ("".equals(unloadDir)) unloadDir = table.getDesign().getUnloadDirectory();
            addUnloadExecution(oldbuffer,tableObj,tableProxy, unloadDir);

            if (targetObject.getScriptExecuteOption().equals(TableSelection.STOP_AFTER_BACKUP))
                appendScriptExecution(oldbuffer, storageDesign.getFormatedName(targetObject.getName()));
            appendDropTable(oldbuffer, tableProxy, prettyPrint);
        }
        else if (TableSelection.BACKUP_UNLOAD_PARTITION.equals(targetObject.getBackupOption()))
        {
            String unloadDir = targetObject.getUnloadDirectory();
            if ("".equals(unloadDir)) unloadDir = table.getDesign().getUnloadDirectory();
            addUnloadPerPartitionExecution(oldbuffer,tableObj,tableProxy, unloadDir);

            if (targetObject.getScriptExecuteOption().equals(TableSelection.STOP_AFTER_BACKUP))
                appendScriptExecution(oldbuffer, storageDesign.getFormatedName(targetObject.getName()));
            appendDropTable(oldbuffer, tableProxy, prettyPrint);
        }
        else if (TableSelection.NONE.equals(targetObject.getBackupOption())) 
            appendDropTable(oldbuffer, tableProxy, prettyPrint);

        // Recreation always comes last, after the old table has been renamed or dropped.
        appendCreateTable(object, oldbuffer, prettyPrint);
    }
    /**
     * Static because it formats names through the proxy's own storage design rather than the
     * `storageDesign` field. It writes one `DROP SUPPLEMENTAL LOG GROUP` statement per log group,
     * then at most one `DROP SUPPLEMENTAL LOG DATA` statement covering all the enabled key kinds.
     */
    public static void appendDropLogGroups(StringBuffer oldbuffer, TableProxyOraclev10g tableProxy, boolean prettyPrint)
    {
         List<SupplementalLogGroup> tlogs = tableProxy.getLoggingGroups();
         for (SupplementalLogGroup sg : tlogs)
         {
             appendNewLine(oldbuffer,prettyPrint,0); 
             appendStringWithSpace(oldbuffer,"ALTER");
             appendStringWithSpace(oldbuffer,"TABLE");
             appendStringWithSpace(oldbuffer,tableProxy.getStorageDesign().getFormatedLongNameDDL(tableProxy));
             appendStringWithSpace(oldbuffer,"DROP SUPPLEMENTAL LOG GROUP");
             appendStringWithSpace(oldbuffer,tableProxy.getStorageDesign().getFormatedName(sg.getName()));
             appendNewLine(oldbuffer,prettyPrint,0); 
             appendLineFinisher(oldbuffer, prettyPrint);
         }
         // Enabled kinds are joined with commas and no spaces, in the order PRIMARY KEY, UNIQUE,
         // FOREIGN KEY, ALL. For example, with only the PK and FK flags set, `dkeys` becomes
         // "PRIMARY KEY,FOREIGN KEY"; with no flags set it stays empty and no statement is
         // written.
         String dkeys = "";
         boolean flag = tableProxy.getSupplementalLogPK();
         if (flag) dkeys = "PRIMARY KEY";
         flag = tableProxy.getSupplementalLogUK();
         if (flag)
         {
             if (dkeys.isEmpty()) dkeys = "UNIQUE";
             else dkeys = dkeys + ",UNIQUE";
         }
         flag = tableProxy.getSupplementalLogFK();
         if (flag)
         {
             if (dkeys.isEmpty()) dkeys = "FOREIGN KEY";
             else dkeys = dkeys + ",FOREIGN KEY";
         }
         flag = tableProxy.getSupplementalLogALL();
         if (flag)
         {
             if (dkeys.isEmpty()) dkeys = "ALL";
             else dkeys = dkeys + ",ALL"; 
         }
         if (!dkeys.isEmpty())
         {
             appendNewLine(oldbuffer,prettyPrint,0); 
             appendStringWithSpace(oldbuffer,"ALTER TABLE " + tableProxy.getStorageDesign().getFormatedLongNameDDL(tableProxy) + " DROP SUPPLEMENTAL LOG DATA (");
             appendStringWithSpace(oldbuffer,dkeys);
             appendStringWithSpace(oldbuffer,") COLUMNS");
             appendNewLine(oldbuffer,prettyPrint,0);
             appendLineFinisher(oldbuffer,prettyPrint);
         }
    }   
    /**
     * The renamed flag is set on every call, so the shared create builder always writes in
     * rename-recreation mode, even when it has been reused.
     */
    protected void appendCreateTable(Object object, StringBuffer oldbuffer, boolean prettyPrint)
    {
        if (createTable == null)
        {
            createTable = new CSSBCreateRenameTableOraclev10g();
        }
        createTable.setRenamed(true);
        createTable.doAppend(oldbuffer, object, prettyPrint);
    }

    /**
     * Writes `ALTER TABLE <table> RENAME TO <backup name>` wrapped in the before- and after-alter
     * scripts, and counts it as an alter-table.
     */
    private void appendRenameTable(TableProxyOraclev10g tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();

        appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());

        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
        appendStringWithSpace(buffer, "RENAME");
        appendStringWithSpace(buffer, "TO");

        // backup name gets the "bcp_" prefix, cut to the maximum allowed name length
        int maxTableNameLength = tableProxy.getMaxNameLength();
        String backupTableName = "bcp_" + tableProxy.getName();
        // Example: with a maximum length of 30, "CUSTOMER_ORDER_HISTORY_ARCHIVE" (30 chars)
        // becomes "bcp_CUSTOMER_ORDER_HISTORY_ARCHIVE" (34 chars), which is cut to
        // "bcp_CUSTOMER_ORDER_HISTORY_ARC".
        if (backupTableName.length() > maxTableNameLength)
        {
            backupTableName = backupTableName.substring(0, maxTableNameLength);
        }
        appendStringWithSpace(buffer, storageDesign.getFormatedName(backupTableName));
        // Same pattern as the other statement writers: the statement body is handed to
        // `appendToBuffer` first, then the newline and line finisher, and both calls carry the
        // body text as the advanced comment.
        String advancedComment = buffer.toString();
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendAfterAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());
        getStatus().incrementAlterTable();
    }

    /**
     * Renames the target table to the source table's name: the target is named through its proxy
     * when one exists, else through the table, and the new name comes from the source proxy when
     * present, else from the source table.
     */
    private void appendRenameTableOnly(Table table, Table objTable, TableProxy sourceProxy,
            TableProxy targetProxy, StringBuffer oldbuffer, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();

        appendBeforeAlterScript(oldbuffer, prettyPrint, table);

        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        if (targetProxy != null) appendStringWithSpace(buffer, storageDesign
                .getFormatedLongNameDDL(targetProxy));
        else appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(table));
        appendStringWithSpace(buffer, "RENAME");
        appendStringWithSpace(buffer, "TO");

        if (sourceProxy != null)
        {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(sourceProxy));
        }
        else
        {
            appendStringWithSpace(buffer, storageDesign.getFormatedName(objTable));
        }
        String advancedComment = buffer.toString();
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendNewLine(buffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendAfterAlterScript(oldbuffer, prettyPrint, table);
        getStatus().incrementAlterTable();
    }

    /**
     * Check constraints come from the logical table, not the proxy; each is dropped through
     * `appendDropObject`, so with `CASCADE`.
     */
    private void appendDropConstraint(TableProxyOraclev10g tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        Table table = ((Table)tableProxy.getObject());
        Iterator it = table.getCheckConstraints().iterator();

        while (it.hasNext())
        {
            TableLevelConstraint constraint = (TableLevelConstraint)it.next();
            appendDropObject(tableProxy, storageDesign.getFormatedName(constraint), oldbuffer,
                    prettyPrint);
        }
    }

    /**
     * Writes one `DROP INDEX` per index of the proxy and counts each one; the same buffer object
     * is used for every iteration.
     */
    private void appendDropIndex(TableProxyOraclev10g tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator it = tableProxy.getIndexes().iterator();
        while (it.hasNext())
        {
            IndexProxyOraclev10g index = (IndexProxyOraclev10g)it.next();
            
            appendStringWithSpace(buffer, "DROP");
            appendStringWithSpace(buffer, "INDEX");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(index));

            String advancedComment = buffer.toString();
            appendToBuffer(oldbuffer, buffer, advancedComment);

            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            getStatus().incrementDropIndex();
        }
    }

    /**
     * Unique keys are dropped as table constraints with `CASCADE`, not as indexes.
     */
    private void appendDropUK(TableProxyOraclev10g tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        Iterator it = tableProxy.getUniqueKeys().iterator();

        while (it.hasNext())
        {
            UniqueOraclev10g index = (UniqueOraclev10g)it.next();
            appendDropObject(tableProxy, storageDesign.getFormatedName(index), oldbuffer,
                    prettyPrint);
        }
    }

    /**
     * Only the first primary key returned by the proxy is dropped; with none, nothing is written.
     */
    private void appendDropPK(TableProxyOraclev10g tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        Iterator it = tableProxy.getPrimaryKeys().iterator();

        if (it.hasNext())
        {
            PKProxyOraclev10g pk = (PKProxyOraclev10g)it.next();
            appendDropObject(tableProxy, storageDesign.getFormatedName(pk), oldbuffer, prettyPrint);
        }
    }

    /**
     * Writes `ALTER TABLE <table> DROP CONSTRAINT <name> CASCADE`. The caller must pass `name`
     * already formatted. The advanced comment is captured before `CASCADE` is added, so it holds
     * the statement without that word.
     */
    private void appendDropObject(TableProxyOraclev10g tableProxy, String name,
            StringBuffer oldbuffer, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();

        appendNewLine(buffer, prettyPrint, 0);
        appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());

        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
        appendStringWithSpace(buffer, "DROP");
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, name);

        String advancedComment = buffer.toString();
        appendStringWithSpace(buffer, "CASCADE");
        appendToBuffer(oldbuffer, buffer, advancedComment);

        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendAfterAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());

        getStatus().incrementAlterTable();
    }

    /**
     * Scans every foreign-key proxy in the whole storage design, not only this table's, and drops
     * each one that has this table on either side. The drop is written against the proxy the FK
     * reports, and the FK is skipped if `fkList` already holds its own ID or its index
     * association's ID.
     */
    private void appendDropFK(TableProxyOraclev10g tableProxy, CompareObjectSelection object,
            StringBuffer oldbuffer, boolean prettyPrint)
    {
    	Iterator it = storageDesign.getFKProxySet().iterator();
        while (it.hasNext())
        {
            FKProxyOraclev10g fk = (FKProxyOraclev10g)it.next();
            FKIndexAssociation fkind = fk.getIndex().getFKAssociation();

            if (fkList.get(fkind.getObjectID()) == null)
                if (fkList.get(fk.getObjectID()) == null)
                {
                    if ((fk.getFKTable() == tableProxy.getObject()) || (fk.getTable() == tableProxy.getObject()))
                    {
                        appendDropObject((TableProxyOraclev10g)fk.getTableProxy(), storageDesign
                                .getFormatedName(fk), oldbuffer, prettyPrint);

                        // Recorded under the association ID, so a later table in the same run
                        // sharing `fkList`, such as the other end of this foreign key, does not
                        // drop it again.
                        fkList.put(fkind.getObjectID(), tableProxy); 
                    }
                }
        }
    }

    /**
     * Writes one `DROP TRIGGER` per trigger of the proxy; unlike the index drops, nothing is
     * counted in the status.
     */
    private void appendDropTriggers(TableProxyOracle tableProxy, StringBuffer oldbuffer,
            boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator it = tableProxy.getTriggers().iterator();
        while (it.hasNext())
        {
            TriggerOraclev10g trigger = (TriggerOraclev10g)it.next();

            appendStringWithSpace(buffer, "DROP");
            appendStringWithSpace(buffer, "TRIGGER");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(trigger));

            String advancedComment = buffer.toString();
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);

            appendToBuffer(oldbuffer, buffer, advancedComment);
        }
    }

    /**
     * Bitmap join indexes are kept apart from ordinary indexes on the proxy and are dropped with
     * the same `DROP INDEX` form and drop-index count.
     */
    private void appendDropBitmapJoinIndexes(TableProxyOraclev10g tableProxy,
            StringBuffer oldbuffer, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator it = tableProxy.getBjIndexes().iterator();
        while (it.hasNext())
        {
            BitmapJoinIndexOraclev10g bji = (BitmapJoinIndexOraclev10g)it.next();

            appendStringWithSpace(buffer, "DROP");
            appendStringWithSpace(buffer, "INDEX");
            appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(bji));

            String advancedComment = buffer.toString();
            appendToBuffer(oldbuffer, buffer, advancedComment);
            appendNewLine(buffer, prettyPrint, 0);
            appendLineFinisher(buffer, prettyPrint);
            appendToBuffer(oldbuffer, buffer, advancedComment);
            getStatus().incrementDropIndex();
        }
    }

    /**
     * Only the correspondent node decides: a storage-level selection is accepted as long as its
     * counterpart holds a `Table`.
     */
    @Override
    public boolean canHandle(Object object)
    {
        if (((CompareObjectSelection)object).getCorrespondentNode().getObject() instanceof Table)
        {
             if (((CompareObjectSelection)object).canBeRename() || 
                 ((CompareObjectSelection)object).canBeRenameOnly())
                 return true;
        }
        return false;
    }

    /**
     * Blank lines go straight into `oldbuffer`, while the `DROP TABLE` statement and its finisher
     * go through the local buffer; each call adds one to the drop-table count.
     */
    private void appendDropTable(StringBuffer oldbuffer, TableProxyOracle tableProxy,
            boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();
        appendNewLine(oldbuffer, prettyPrint, 0);

        appendStringWithSpace(buffer, "DROP");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
        appendToBuffer(oldbuffer, buffer, buffer.toString());

        appendNewLine(oldbuffer, prettyPrint, 0);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, buffer.toString());

        getStatus().incrementDropTable();
    }
   
    /**
     * Writes the body of a PL/SQL block after the header from `appendUnloadHeader`: a `query`
     * string literal holding the select, then a `cwd_query_to_file` call with the output path and
     * the status's replace option. An extra `end if;` is written only when an advanced DDL
     * generator is set.
     */
    public void addUnloadExecution(StringBuffer oldbuffer,TableSelection tableObj,TableProxy tableProxy,String unloadDir)
    {
        StringBuffer buffer = new StringBuffer();
        String tableName = tableProxy.getName();

        appendUnloadHeader(oldbuffer, buffer, storageDesign.getFormatedName(tableProxy),"");
        
        oldbuffer.append(newline()).append(newTab());
        oldbuffer.append("query:=   '");
        oldbuffer.append(newline()).append(newTab()); 
        oldbuffer.append("  select ");
        
        addColumns(oldbuffer,tableProxy,tableObj);
        oldbuffer.append(newline()).append(newTab()); 
              
        // The file name uses the unformatted proxy name: for example, directory "/tmp/unl" and
        // table ORDERS give "/tmp/unl/ORDERS.txt", written out as an absolute path.
        File file = new File(unloadDir,tableName + ".txt");
        oldbuffer.append("  from ").append(storageDesign.getFormatedLongNameDDL(tableProxy));
        oldbuffer.append(newline());
        oldbuffer.append("  ';");
        oldbuffer.append(newline());
        oldbuffer.append("    cwd_query_to_file( query ,'" + file.getAbsolutePath() + "'," +
                         getStatus().getReplaceOption() + ");");
        
        oldbuffer.append(newline());
        if (getStatus().getddlAdvancedGenenerator() != null)
        {
            oldbuffer.append("   end if;");
            oldbuffer.append(newline());
        }
        oldbuffer.append("  end;");
        oldbuffer.append(newline());
        oldbuffer.append("/");
        oldbuffer.append(newline());
        oldbuffer.append(newline());        
     }

     /**
      * Builds the select list from the child selections at index 0, giving each emitted column the
      * alias col1, col2 and so on; `k` grows only for emitted columns. Example: ID NUMBER, then
      * NAME VARCHAR2, gives "to_char(ID) col1," and "NAME col2" on separate indented lines.
      */
     private void addColumns(StringBuffer buffer,TableProxy tableproxy,TableSelection object)
     {
         List columns = object.getChildObjects(0);
         String colpref = "col";
         int k=1;
         Design design = tableproxy.getDesign();
         if (columns.size() > 0)
         {
             boolean first = true;
             String name;
             for (Iterator it=columns.iterator();it.hasNext();)
             {  
                 CompareObjectSelection column =(CompareObjectSelection)it.next();
                 // Skipped: columns that the change would create, and columns selected for
                 // dropping.
                 if (column.canBeCreate() || (column.canBeDrop() && column.isSelected()))
                     continue;

                 CompareObjectSelection targetColumn = column.getCorrespondentNode();
                 if (isVirtualColumn(targetColumn)) continue;
                 name = getFormattedSelectedName(column,storageDesign);                 
                       
                 // The chosen data-type property is the fallback; when the target column object
                 // exists, its own datatype string for the RDBMS type replaces it.
                 String ndata_type = targetColumn.getChoosedPropertyValue(PropertiesComparator.DATA_TYPE);
                 Column col = (Column)targetColumn.getObject();
                 if (col != null)
                 {
                    ndata_type = col.getDatatypeString(tableproxy.getStorageDesign().getRDBMSType().getName());
                    // Only a bare "CHAR" or "NCHAR" gets " (1)", and a bare "UROWID" gets "
                    // (4000)", and only when default settings are included in DDL; a type that
                    // already carries a length does not match.
                    if ((ndata_type.equals("CHAR") || ndata_type.equals("NCHAR")) && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        ndata_type = ndata_type + " (1)";  
                    else
                    { 
                        if (ndata_type.equals("UROWID") && storageDesign.getDesign().getSettings().isIncludeDefaultSettingsInDDL())
                        {
                            ndata_type = ndata_type + " (" + 4000 + ")";
                        }
                    }  
                 }  
               
                 if (first) first = false;
                 else buffer.append(",");         
                 buffer.append(newline()).append(newTab()).append(newTab()); 
                 // NUMBER, DATE and TIMESTAMP values are exported through `to_char`, with a format
                 // mask for dates and timestamps; all other types are selected as they are.
                 if (ndata_type.startsWith("NUMBER") || ndata_type.startsWith("DATE") || ndata_type.startsWith("TIMESTAMP"))
                 {                    
                     buffer.append("to_char("+getColumnPresentation(name, ndata_type, design)+") ").append(colpref+k);
                 }
                 else
                     buffer.append(name   + " ").append(colpref+k);
                 k++;                
            }
        }
    }
     


    /**
     * Dates are checked before timestamps, and any type containing "DATE" gets the date format.
     * TIMESTAMP WITH TIME ZONE gets the with-time-zone format, while WITH LOCAL TIME ZONE and a
     * plain TIMESTAMP get the ordinary timestamp format. Any other type returns the name
     * unchanged. Quotes are doubled because the text ends up inside the quoted `query` literal;
     * for example, ("HIRED", "DATE") gives "HIRED , ''<date format>''".
     */
    public static String getColumnPresentation(String name, String type, Design design)
    {
         String u_type = type.toUpperCase();
         if (u_type.indexOf("DATE") > -1)
         {
             return name +   " , ''" + design.getEngDateFormat() + "''";
         }
         else if (u_type.indexOf("TIMESTAMP") > -1)
         {
             if (u_type.indexOf("ZONE")!= -1)
             {
                if (u_type.indexOf("LOCAL") <= -1)
                     return name  + " , ''" + design.getEngTimestampWTZFormat() + "''";
                else return name  + " , ''" + design.getEngTimestampFormat() + "''";
             }
             else
                  return name  + " , ''" + design.getEngTimestampFormat() + "''";
         }
         
         return name ;
     }
     
     
    /**
     * `newline` and `newTab` supply the line break and the four-space indent for the PL/SQL
     * written by the unload methods.
     */
    public String newline()
    {
        return SQLStatementBuilder.NEWLINE;
    }

    public String newTab()
    {
        return "    ";
    }
    
    
    /**
     * Like `addUnloadExecution`, but writes one block per partition of the proxy, each selecting
     * `FROM <table> PARTITION(<partition>)` into "<table>_<partition>.txt" under `unloadDir`. The
     * proxy must be a `TableProxyOracle`, and with no partitions nothing is written.
     */
    public void addUnloadPerPartitionExecution(StringBuffer oldbuffer,TableSelection tableObj,TableProxy tableProxy,String unloadDir)
    {
       StringBuffer buffer = new StringBuffer();
       String tableName = tableProxy.getName();
       
       Iterator it = ((TableProxyOracle)tableProxy).getPartitions().iterator();
       while (it.hasNext())
       {
            PartitionOracle partition = (PartitionOracle)it.next();
            appendUnloadHeader(oldbuffer, buffer, storageDesign.getFormatedName(tableProxy),storageDesign.getFormatedName(partition));

            oldbuffer.append(newline()).append(newTab()).append("query:=   '");
            oldbuffer.append(newline()).append(newTab()).append("  select ");

            addColumns(oldbuffer,tableProxy,tableObj);
            oldbuffer.append(newline()).append(newTab());   
         
            File file = new File(unloadDir,tableName + "_"+partition.getName() + ".txt");  
            oldbuffer.append("    from ").append(storageDesign.getFormatedLongNameDDL(tableProxy)).append(' ');
            oldbuffer.append("PARTITION").append('(').append(storageDesign.getFormatedName(partition)).append(')');
            
            oldbuffer.append(newline());
            oldbuffer.append("  ';");
            oldbuffer.append(newline());
            oldbuffer.append("    cwd_query_to_file( query  ,'" + file.getAbsolutePath() + 
                             "',"+ getStatus().getReplaceOption() + ");");

            oldbuffer.append(newline());
            if (getStatus().getddlAdvancedGenenerator() != null)
            {
                oldbuffer.append("   end if;");
                oldbuffer.append(newline());
            }
            oldbuffer.append("  end;");
            oldbuffer.append(newline());
            oldbuffer.append("/");
            oldbuffer.append(newline());
            oldbuffer.append(newline());
       }
    }
    
    /**
     * For each column, drops its named column constraint, then drops its NOT NULL constraint by
     * name when the column disallows nulls and the short NOT NULL form is turned off. The name
     * comes from the proxy if it was changed there, else from the column. Null or empty names are
     * skipped.
     */
    private void  appendDropColumnConstraints(TableProxyOracle tableProxy, StringBuffer oldbuffer, boolean prettyPrint) 
    {
        ColumnProxy[] cols = tableProxy.getColumnProxies();
        for (int i=0;i<cols.length;i++)
        {
           ColumnProxyOracle cp = (ColumnProxyOracle)cols[i];
           Column col = cp.getColumn();
          
           String cname = col.getConstraintName();
           if (cname != null && !"".equals(cname))
           {
               appendDropConstraintsNoCascade(tableProxy,cname, oldbuffer, prettyPrint);  
           } 
            
           if (!col.getNullsAllowed() && !tableProxy.getDesign().getDesign().getSettings().notNullShortFormGeneration())
           {
               cname = (cp.isNotNullConstraintNameChanged())?cp.getNncName():cp.getColumn().getNotNullConstraintName();
               
               if (cname != null && !"".equals(cname))
                   appendDropConstraintsNoCascade(tableProxy,cname, oldbuffer, prettyPrint);  
            }
        }               
    }

    /**
     * Same statement as `appendDropObject` but without `CASCADE`, and this method formats the raw
     * name itself.
     */
    private void appendDropConstraintsNoCascade(TableProxyOracle tableProxy, String name,
            StringBuffer oldbuffer, boolean prettyPrint)
    {
        StringBuffer buffer = new StringBuffer();

        appendNewLine(buffer, prettyPrint, 0);
        appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());
        
        appendStringWithSpace(buffer, "ALTER");
        appendStringWithSpace(buffer, "TABLE");
        appendStringWithSpace(buffer, storageDesign.getFormatedLongNameDDL(tableProxy));
        appendStringWithSpace(buffer, "DROP");
        appendStringWithSpace(buffer, "CONSTRAINT");
        appendStringWithSpace(buffer, storageDesign.getFormatedName(name));
        
        String advancedComment = buffer.toString();
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendLineFinisher(buffer, prettyPrint);
        appendToBuffer(oldbuffer, buffer, advancedComment);
        appendAfterAlterScript(oldbuffer, prettyPrint, (ContainerObject)tableProxy.getObject());
        getStatus().incrementAlterTable();

    }

    /**
     * Always false here, so `addColumns` skips no column for being virtual; subclasses can
     * override it to leave such columns out of unload queries.
     */
    protected boolean isVirtualColumn(CompareObjectSelection columnSelection)
    {
        return false;
    }    
 }
