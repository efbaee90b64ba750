/*
 * Builds Oracle ALTER statements for a table node of a model-to-model compare, writing them into
 * the caller's StringBuffer. doAppend goes through the selected properties of the node: it writes
 * comment and spatial-registration DDL, gathers in-place attribute changes into one ALTER TABLE,
 * and gathers tablespace and extent changes into a separate ALTER TABLE ... MOVE followed by index
 * rebuilds. It then hands changed list partitions to CSSBListPartitionOracle. Last,
 * processPhysicalproperties adds supplemental-logging statements and an external-table ALTER. The
 * storageDesign field is set in doAppend and set again in processPhysicalproperties, because
 * addExternalTable reads that field rather than taking it as a parameter.
 */
package oracle.dbtools.crest.model.design.compare.ddl.oracle.v10g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.oracle.v10g.SSBTableOraclev10g;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.compare.CompareModelToModel;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.compare.PropertiesComparator;
import oracle.dbtools.crest.model.design.compare.PropertyHolder;
import oracle.dbtools.crest.model.design.compare.ddl.oracle.CSSBListPartitionOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.TableComparatorOracle;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.SpatialColumnDefObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SupplementalLogGroup;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.TableProxyOraclev10g;
import oracle.dbtools.crest.util.options.Settings;

/**
 * Handles compare nodes whose model object is a Table, as canHandle checks, and writes DDL from
 * the left-side values and the storage proxy of that table.
 */
public class CSSBAlterTableOraclev10g extends AbstractCSSBOraclev10g {

    @Override
    protected void doAppend(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        CompareObjectSelection sourceObj = (CompareObjectSelection) object;

        Table table = (Table) sourceObj.getObject();
        Design design = table.getDesign();
        RDBMSSite site = table.getSelectedRDBMSSite();
        // This assignment also sets the shared field that getFormattedTableName and the MOVE
        // branch below use.
        storageDesign = (StorageDesignOraclev10g) design.getStorageDesign(site, table);

        // The proxy is looked up by the table's object ID and must be the v10g proxy type, or the
        // cast fails.
        TableProxyOraclev10g tableProxy = (TableProxyOraclev10g) storageDesign.getTableProxySet().getProxy(table.getObjectID());

        boolean createProp = false;
        // moveProp is set by a tablespace change and moveStorageProp by an extent or freelist
        // change; either one triggers the ALTER TABLE ... MOVE statement further down.
        boolean moveProp = false;
        boolean moveStorageProp = false;

        Iterator it;
        // Only a modified node gets table-level ALTER statements; the list-partition step below
        // runs either way.
        if (sourceObj.isModified()) {
            boolean alterProp = false;
            List<String> propList = new ArrayList<String>();
            Settings settings = sourceObj.getObject().getDesign().getSettings();
            // Only selected holders count, so properties the user cleared in the compare view
            // produce no DDL.
            for (it = sourceObj.getPropertiesComparator().getPropertiesList().iterator(); it.hasNext(); ) {
                EngPropertyHolder ph = (EngPropertyHolder) it.next();
                if (ph.isSelected()) {
                    // The comment statement needs the comments-in-RDBMS setting, and either a
                    // non-empty left value or a node status other than 2.
                    if (ph.getName().equals(PropertiesComparator.COMMENT_IN_RDBMS) && settings.isGenerateCommentsInRDBMS()) {
                        if ((ph.getLeftValue() != null && !ph.getLeftValue().isEmpty()) || (sourceObj.isModified() && sourceObj.getStatus() != 2)) {
                            // The materialized-query-table flag is taken from the correspondent
                            // selection, not from this node.
                            appendCommentOn(oldbuffer, tableProxy, prettyPrint, false, isMaterializedQueryTable(sourceObj.getCorrespondentObjectSelection()));
                        }
                    } else if (ph.getName().equals(PropertiesComparator.SPATIAL_TABLE)) {
                        // Boolean.parseBoolean makes anything but a case-insensitive "true" (null
                        // included) skip registration. Each spatial definition that has a column
                        // or is a function is registered; the others are passed over.
                        if (Boolean.parseBoolean(ph.getLeftValue())) {
                            for (Iterator it2 = table.getSpatialDefinitions().iterator(); it2.hasNext(); ) {
                                SpatialColumnDefObject spObjects = (SpatialColumnDefObject) it2.next();
                                if (spObjects.getSpatialColumn() != null || spObjects.isFunction()) {
                                    appendRegisterSpatialTable(oldbuffer, table, spObjects, prettyPrint);
                                }
                            }
                        }
                    }
                    // This check sits outside the comment and spatial if/else, and its tag is read
                    // at the ROW ARCHIVAL step of the in-place statement.
                    if (ph.getName().equalsIgnoreCase(PropertyNames.ROW_ARCHIVAL)) {
                        propList.add("ROW ARCHIVAL");
                        alterProp = true;
                    }
                }
            }
            // Storage pass: attributes that the in-place statement can change become tags in
            // propList. The extent and freelist parameters set moveStorageProp instead, because
            // they are written in the STORAGE clause of the MOVE statement.
            for (it = sourceObj.getPropertiesComparator().getStoragePropertiesList().iterator(); it.hasNext(); ) {
                EngPropertyHolder ph = (EngPropertyHolder) it.next();
                if (ph.isSelected()) {
                    String propName = ph.getName();
                    // Every attribute in this group needs both the global include-storage setting
                    // and its own setting; the tablespace check below does not depend on the
                    // global one.
                    if (settings.isIncludeStorageInDDL()) {
                        if (propName.equalsIgnoreCase(PropertyNames.PCT_FREE) && settings.isIncludePctFreeInDDL()) {
                            propList.add("PCTFREE");
                            alterProp = true;
                        } else if (propName.equalsIgnoreCase(PropertyNames.PCT_USED) && settings.isIncludePctUsedInDDL()) {
                            propList.add("PCTUSED");
                            alterProp = true;
                        } else if (propName.equalsIgnoreCase(PropertyNames.INIT_TRANS) && settings.isIncludeInitransInDDL()) {
                            propList.add("INITRANS");
                            alterProp = true;
                        } else if (propName.equalsIgnoreCase(PropertyNames.SC_BUFFER_POOL) && settings.isIncludeBufferPoolInDDL()) {
                            propList.add("BUFFER_POOL");
                            alterProp = true;
                        } else if (propName.equalsIgnoreCase(PropertyNames.SC_INITIAL_EXTENT) && settings.isIncludeInitialExtentInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_NEXT_EXTENT) && settings.isIncludeNextExtentInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_MIN_EXTENTS) && settings.isIncludeMinExtentsInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_MAX_EXTENTS) && settings.isIncludeMaxExtentsInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_PCT_INCREASE) && settings.isIncludePctIncreaseInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS) && settings.isIncludeFreeListsInDDL() ||
                                propName.equalsIgnoreCase(PropertyNames.SC_FREE_LISTS_GRPS) && settings.isIncludeFreeListGroupsInDDL()) {
                            moveStorageProp = true;
                        }
                    }
                    if (propName.equalsIgnoreCase(PropertyNames.TABLESPACE) && settings.isIncludeTablespaceInDDL()) {
                        // A tablespace change with no tablespace on the proxy produces no MOVE,
                        // since the TABLESPACE clause would have no name to write.
                        if (tableProxy.getTableSpace() != null) {
                            moveProp = true;
                        }
                    }
                }
            }
            if (settings.isIncludeLoggingInDDL()) {
                // Logging is read from the physical-properties comparator, and the holder must be
                // modified, selected and not filtered. A null holder is skipped.
                PropertiesComparator pc = sourceObj.getPropertiesComparator().getPhysicalPropertiesComparator();
                PropertyHolder ph = (PropertyHolder) pc.getPropertyHolderByName(TableComparatorOracle.LOGGING);
                if (ph != null && ph.isModified() && ph.isSelected() && !ph.isFiltered()) {
                    alterProp = true;
                    propList.add("LOGGING");
                }
            }
            // The in-place statement writes, in order: before-alter script, ALTER TABLE name, the
            // LOGGING or NOLOGGING clause, segment attributes, ROW ARCHIVAL, the finisher, and the
            // after-alter script.
            if (alterProp) {
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendBeforeAlterScript(oldbuffer, prettyPrint, (ContainerObject) tableProxy.getObject());
                appendStringWithSpace(oldbuffer, "ALTER");
                appendStringWithSpace(oldbuffer, "TABLE");
                appendStringWithSpace(oldbuffer, getFormattedTableName(sourceObj, storageDesign));

                if (storageDesign.getDesign().getSettings().isIncludeLoggingInDDL() && (propList == null || propList.contains("LOGGING"))) {
                    // A logging value of "NO" (any case) writes NOLOGGING, any other non-empty
                    // value writes LOGGING, and an empty string writes no clause.
                    String logging = tableProxy.getLogging();
                    if (!"".equals(logging)) {
                        appendNewLine(oldbuffer, prettyPrint, 2);
                        if (logging.equalsIgnoreCase("NO")) {
                            appendStringWithSpace(oldbuffer, "NOLOGGING");
                        } else {
                            appendStringWithSpace(oldbuffer, "LOGGING");
                        }
                    }
                }
                // propList passes the tags collected above, for example PCTFREE or INITRANS, to
                // appendSegment.
                appendSegment(oldbuffer, tableProxy.getSegment(), prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging(), propList);

                // When the table's row archival is off this writes "NO ROW ARCHIVAL", otherwise
                // "ROW ARCHIVAL".
                if (propList.contains("ROW ARCHIVAL")) {
                    appendNewLine(oldbuffer, prettyPrint, 2);
                    if (!table.isRowArchival()) {
                        appendStringWithSpace(oldbuffer, "NO");
                    }
                    appendStringWithSpace(oldbuffer, "ROW ARCHIVAL");
                }

                appendNewLine(oldbuffer, prettyPrint, 0);
                appendLineFinisher(oldbuffer, prettyPrint);

                appendAfterAlterScript(oldbuffer, prettyPrint, (ContainerObject) tableProxy.getObject());
                // The status counter goes up once for each ALTER TABLE statement written, so the
                // MOVE statement counts separately.
                getStatus().incrementAlterTable();
            }
            if (createProp) {
                appendStringWithSpace(oldbuffer, "-- Table " + table.getName() + " some storage properties are not modified");
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendNewLine(oldbuffer, prettyPrint, 0);
            }
            // The statement has the shape ALTER TABLE name MOVE [TABLESPACE ts] [STORAGE (...)].
            // Oracle leaves a moved table's indexes unusable, which is why the rebuilds follow it.
            if (moveProp || moveStorageProp) {
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendStringWithSpace(oldbuffer, "ALTER");
                appendStringWithSpace(oldbuffer, "TABLE");
                appendStringWithSpace(oldbuffer, getFormattedTableName(sourceObj, storageDesign));
                appendNewLine(oldbuffer, prettyPrint, 1);

                appendStringWithSpace(oldbuffer, "MOVE");
                if (moveProp) {
                    appendNewLine(oldbuffer, prettyPrint, 1);
                    appendStringWithSpace(oldbuffer, "TABLESPACE");
                    appendStringWithSpace(oldbuffer, storageDesign.getFormatedName(tableProxy.getTableSpace()));
                }
                if (moveStorageProp) {
                    // A null propList lifts the tag filter, so every storage clause the settings
                    // allow is written, including values that did not change.
                    addStorage(oldbuffer, tableProxy.getSegment(), prettyPrint, tableProxy.getTableSpace(), tableProxy.getLogging(), null, storageDesign);
                }
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendLineFinisher(oldbuffer, prettyPrint);
                getStatus().incrementAlterTable();
                // The rebuilds come after the finisher, so each ALTER INDEX is a separate
                // statement.
                addRebuildIndexes(oldbuffer, tableProxy, prettyPrint);
            }
        }

        // getChildIndex yields -1 when the node has no list-partitions child. The partition DDL is
        // only written when that child has children with a change status.
        int listPartitionsIndex = sourceObj.getChildIndex(CompareModelToModel.LIST_PARTITIONS);
        if (listPartitionsIndex > -1 && !createProp) {
            CompareObjectSelection listPartitionsNode = sourceObj.getChild(listPartitionsIndex);
            if (listPartitionsNode.hasChildsWithChangeStatus()) {
                CSSBListPartitionOracle cssbListPartitionOracle = new CSSBListPartitionOracle();
                cssbListPartitionOracle.updateListPartitions(oldbuffer, sourceObj, listPartitionsNode,
                        storageDesign, prettyPrint);
            }
        }
        // Runs after the table-level statements, so supplemental logging and external-table DDL
        // come last for this table.
        processPhysicalproperties(oldbuffer, object, prettyPrint);

    }

    /**
     * A Table counts as a materialized query table when it has non-empty user-defined SQL or its
     * own flag is set. A TableProxyOracle counts when it has a snapshot, and any other object is
     * false.
     */
    public static boolean isMaterializedQueryTable(ModelIdObjectSelection sel) {
        ModelIDObject mo = sel.getObject();
        if (mo instanceof Table) {
            String sql = ((Table) mo).getUserDefinedSQL();
            return (sql != null && !sql.isEmpty()) || ((Table) mo).isMaterializedQueryTable();
        } else if (mo instanceof TableProxyOracle) {
            return (((TableProxyOracle) mo).getSnapshot() != null);
        }
        return false;
    }

    /**
     * Writes one "ALTER INDEX name REBUILD" per index of the proxy. Names are formatted with the
     * storage design's long-name DDL rule, and no newline is written before each statement.
     */
    private void addRebuildIndexes(StringBuffer oldbuffer, TableProxyOracle tp, boolean prettyPrint) {
        StorageDesignOracle sd = (StorageDesignOracle) tp.getStorageDesign();
        for (Iterator it = tp.getIndexes().iterator(); it.hasNext(); ) {
            IndexProxyOracle ip = (IndexProxyOracle) it.next();
            String name = sd.getFormatedLongNameDDL(ip);
            appendStringWithSpace(oldbuffer, "ALTER");
            appendStringWithSpace(oldbuffer, "INDEX");
            appendStringWithSpace(oldbuffer, name);
            appendStringWithSpace(oldbuffer, "REBUILD");
            appendLineFinisher(oldbuffer, prettyPrint);
        }
    }

    /**
     * @param buffer
     * @param segment
     * @param prettyPrint
     * @param tableSpace
     * @param logging
     * @param propList      - include tags from propList only
     * @param storageDesign
     */
    public static void addStorage(StringBuffer buffer, SegmentOracle segment, boolean prettyPrint,
                                  TableSpaceOracle tableSpace, String logging, List propList, StorageDesignOracle storageDesign) {
        // Settings come from the design of the given storage design, so this static helper needs
        // no instance state.
        Settings settings = storageDesign.getDesign().getSettings();
        // With storage DDL switched off, nothing is written at all, not even the STORAGE keyword.
        if (settings.isIncludeStorageInDDL()) {
            appendNewLine(buffer, prettyPrint, 1);
            appendStringWithSpace(buffer, "STORAGE");
            appendStringWithSpace(buffer, '(');
            appendNewLine(buffer, prettyPrint, 2);
            boolean props = false;
            // INITIAL and NEXT are only written for positive values, so an initial extent of 0
            // leaves INITIAL out. The clauses after them are written whatever their value is.
            if (segment.getSCInitialExtent() > 0 && settings.isIncludeInitialExtentInDDL() && (propList == null || propList.contains("INITIAL"))) {
                appendStringWithSpace(buffer, "INITIAL");
                appendStringWithSpace(buffer, segment.getSCInitialExtent());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            if (segment.getSCNextExtent() > 0 && settings.isIncludeNextExtentInDDL() && (propList == null || propList.contains("NEXT"))) {
                appendStringWithSpace(buffer, "NEXT");
                appendStringWithSpace(buffer, segment.getSCNextExtent());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            // Each tag check is skipped when propList is null; otherwise the clause needs its
            // exact tag, such as "PCTINCREASE", in the list.
            if (settings.isIncludePctIncreaseInDDL() && (propList == null || propList.contains("PCTINCREASE"))) {
                appendStringWithSpace(buffer, "PCTINCREASE");
                appendStringWithSpace(buffer, segment.getSCPctIncrease());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            if (settings.isIncludeMinExtentsInDDL() && (propList == null || propList.contains("MINEXTENTS"))) {
                appendStringWithSpace(buffer, "MINEXTENTS");
                appendStringWithSpace(buffer, segment.getSCMinExtents());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            if (settings.isIncludeMaxExtentsInDDL() && (propList == null || propList.contains("MAXEXTENTS"))) {
                appendStringWithSpace(buffer, "MAXEXTENTS");
                appendStringWithSpace(buffer, segment.getSCMaxExtents());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            if (settings.isIncludeFreeListsInDDL() && (propList == null || propList.contains("FREELISTS"))) {
                appendStringWithSpace(buffer, "FREELISTS");
                appendStringWithSpace(buffer, segment.getSCFreeLists());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            if (settings.isIncludeFreeListGroupsInDDL() && (propList == null || propList.contains("FREELISTGROUPS"))) {
                // The tag is "FREELISTGROUPS", but the DDL is written as the two words FREELIST
                // GROUPS.
                appendStringWithSpace(buffer, "FREELIST");
                appendStringWithSpace(buffer, "GROUPS");
                appendStringWithSpace(buffer, segment.getSCFreelistGroups());
                appendNewLine(buffer, prettyPrint, 2);
                props = true;
            }
            // When no clause qualifies, the output is still "STORAGE ( )" with nothing between the
            // parentheses.
            appendStringWithSpace(buffer, ')');
        }
    }

    /**
     * checks if <code>object</code> can be handled by this CreateScriptStringBuilder
     *
     * @param object an object
     * @return true if the object can be handled
     */
    @Override
    public boolean canHandle(Object object) {
        // The argument is cast to CompareObjectSelection without a check, so other argument types
        // throw instead of returning false.
        if (((CompareObjectSelection) object).getObject() instanceof Table) {
            return true;
        }
        return false;
    }

    /**
     * Gets the source proxy again and sets the shared storageDesign field again, which
     * addExternalTable reads. The target proxy is only available when the physical comparator is a
     * TableComparatorOracle.
     */
    void processPhysicalproperties(StringBuffer oldbuffer, Object object, boolean prettyPrint) {
        CompareObjectSelection sourceObj = (CompareObjectSelection) object;
        if (sourceObj.isModified()) {
            Table table = (Table) sourceObj.getObject();
            Design design = table.getDesign();
            RDBMSSite site = table.getSelectedRDBMSSite();
            storageDesign = (StorageDesignOraclev10g) design.getStorageDesign(site, table);
            TableProxyOraclev10g stp = (TableProxyOraclev10g) storageDesign.getTableProxySet().getProxy(table.getObjectID());
            PropertiesComparator pc = sourceObj.getPropertiesComparator().getPhysicalPropertiesComparator();
            PropertyHolder ph = (PropertyHolder) pc.getPropertyHolderByName(TableComparatorOracle.SUPPLEMENTAL_GROUPS);
            TableProxyOraclev10g ttp = null;
            if (pc instanceof TableComparatorOracle) {
                ttp = (TableProxyOraclev10g) ((TableComparatorOracle) pc).getTargetTableProxy();
            }
            // Log groups are handled before ID keys, and both need a target proxy to diff against;
            // the external-table step runs in either case.
            if (ph.isSelected() && ttp != null) {
                processLogGroups(oldbuffer, sourceObj, stp, ttp, prettyPrint);
            }
            ph = (PropertyHolder) pc.getPropertyHolderByName(TableComparatorOracle.SUPPLEMENTAL_ID_KEYS);
            if (ph.isSelected() && ttp != null) {
                processLogIdKeys(oldbuffer, sourceObj, stp, ttp, prettyPrint);
            }
            addExternalTable(oldbuffer, sourceObj, stp, prettyPrint);
        }
    }

    /**
     * The map acts only as a set of selected external-table properties. The values written come
     * from the stp proxy, not from the holders, and a selected holder with a null left value
     * counts as absent because map.get returns null.
     */
    public void addExternalTable(StringBuffer oldbuffer, CompareObjectSelection obj, TableProxyOraclev10g stp, boolean prettyPrint) {
        Map map = new HashMap();
        for (Iterator it = obj.getPropertiesComparator().getPhysicalPropertiesList().iterator(); it.hasNext(); ) {
            EngPropertyHolder ph = (EngPropertyHolder) it.next();
            if (ph.isSelected()) {
                if (ph.getName().equals(TableComparatorOracle.ACCESS_PARAMS)) {
                    map.put(TableComparatorOracle.ACCESS_PARAMS, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.DEFAULT_DIR)) {
                    map.put(TableComparatorOracle.DEFAULT_DIR, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.REJECT_LIMIT)) {
                    map.put(TableComparatorOracle.REJECT_LIMIT, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.OPAQUE_FORMAT_SPEC)) {
                    map.put(TableComparatorOracle.OPAQUE_FORMAT_SPEC, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.LOCATIONS)) {
                    map.put(TableComparatorOracle.LOCATIONS, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.PROJECT_COLUMN)) {
                    map.put(TableComparatorOracle.PROJECT_COLUMN, ph.getLeftValue());
                } else if (ph.getName().equals(TableComparatorOracle.CLOB_SUBQUERY)) {
                    map.put(TableComparatorOracle.CLOB_SUBQUERY, ph.getLeftValue());
                }
            }
        }
        if (!map.isEmpty()) {
            getFormattedTableName(obj, storageDesign);
            // All the selected clauses go into one ALTER TABLE statement, in a fixed order: access
            // parameters, DEFAULT DIRECTORY, REJECT LIMIT, PROJECT COLUMN, then locations.
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "ALTER");
            appendStringWithSpace(oldbuffer, "TABLE");
            appendStringWithSpace(oldbuffer, getFormattedTableName(obj, storageDesign));
            appendNewLine(oldbuffer, prettyPrint, 1);
            boolean newline = false;
            // Only one access-parameter form is written. With ACCESS_PARAMS selected, a non-empty
            // opaque spec "x" gives "ACCESS PARAMETERS ( x )" and the CLOB subquery is ignored;
            // only when the spec is empty is the subquery written, without parentheses.
            if (map.get(TableComparatorOracle.ACCESS_PARAMS) != null) {
                String opac = stp.getOpaqueFormatSpec();
                if (opac != null && !opac.isEmpty()) {
                    appendStringWithSpace(oldbuffer, "ACCESS");
                    appendStringWithSpace(oldbuffer, "PARAMETERS");
                    appendStringWithSpace(oldbuffer, '(');
                    appendNewLine(oldbuffer, prettyPrint, 1);
                    appendStringWithSpace(oldbuffer, opac.trim());
                    appendStringWithSpace(oldbuffer, ')');
                    newline = true;
                } else {
                    String clob = stp.getClobSubquery();
                    if (clob != null && !clob.isEmpty()) {
                        appendStringWithSpace(oldbuffer, "ACCESS");
                        appendStringWithSpace(oldbuffer, "PARAMETERS");
                        appendNewLine(oldbuffer, prettyPrint, 1);
                        appendStringWithSpace(oldbuffer, clob.trim());
                        newline = true;
                    }
                }
            } else if (map.get(TableComparatorOracle.OPAQUE_FORMAT_SPEC) != null) {
                String opac = stp.getOpaqueFormatSpec();
                if (opac != null && !opac.isEmpty()) {
                    appendStringWithSpace(oldbuffer, "ACCESS");
                    appendStringWithSpace(oldbuffer, "PARAMETERS");
                    appendStringWithSpace(oldbuffer, '(');
                    appendNewLine(oldbuffer, prettyPrint, 1);
                    appendStringWithSpace(oldbuffer, opac.trim());
                    appendStringWithSpace(oldbuffer, ')');
                    newline = true;
                }
            } else if (map.get(TableComparatorOracle.CLOB_SUBQUERY) != null) {
                String clob = stp.getClobSubquery();
                if (clob != null && !clob.isEmpty()) {
                    appendStringWithSpace(oldbuffer, "ACCESS");
                    appendStringWithSpace(oldbuffer, "PARAMETERS");
                    appendNewLine(oldbuffer, prettyPrint, 1);
                    appendStringWithSpace(oldbuffer, clob.trim());
                    newline = true;
                }
            }
            // Each flag check breaks the line only after a clause was actually written and then
            // resets the flag, so skipped clauses leave no empty lines.
            if (newline) {
                appendNewLine(oldbuffer, prettyPrint, 1);
                newline = false;
            }
            if (map.get(TableComparatorOracle.DEFAULT_DIR) != null) {
                appendStringWithSpace(oldbuffer, "DEFAULT");
                appendStringWithSpace(oldbuffer, "DIRECTORY");
                appendStringWithSpace(oldbuffer, stp.getDefaultDirName());
                newline = true;
            }
            if (newline) {
                appendNewLine(oldbuffer, prettyPrint, 1);
                newline = false;
            }
            if (map.get(TableComparatorOracle.REJECT_LIMIT) != null) {
                appendStringWithSpace(oldbuffer, "REJECT");
                appendStringWithSpace(oldbuffer, "LIMIT");
                appendStringWithSpace(oldbuffer, stp.getRejectLimit());
                newline = true;
            }
            if (newline) {
                appendNewLine(oldbuffer, prettyPrint, 1);
                newline = false;
            }
            if (map.get(TableComparatorOracle.PROJECT_COLUMN) != null) {
                String pr = stp.getProjectColumn();
                // Only ALL or REFERENCED, in any case, writes PROJECT COLUMN; any other value,
                // null included, writes nothing.
                if (TableProxyOracle.ALL.equalsIgnoreCase(pr) || TableProxyOracle.REFERENCED.equalsIgnoreCase(pr)) {
                    appendStringWithSpace(oldbuffer, "PROJECT COLUMN");
                    appendStringWithSpace(oldbuffer, pr);
                    newline = true;
                }
            }
            if (newline) {
                appendNewLine(oldbuffer, prettyPrint, 1);
                newline = false;
            }
            if (map.get(TableComparatorOracle.LOCATIONS) != null) {
                // newline is always false at this point because of the reset just above, so
                // appendLocations is never asked to add a leading break.
                SSBTableOraclev10g.appendLocations(oldbuffer, stp, prettyPrint, newline);
                newline = false;
            }
            appendLineFinisher(oldbuffer, prettyPrint);
        }
    }

    /**
     * Shorthand that includes the DROP statement.
     */
    public static void processLogIdKeys(StringBuffer oldbuffer, CompareObjectSelection sourceObj, TableProxyOraclev10g stp, TableProxyOraclev10g ttp,
                                        boolean prettyPrint) {
        processLogIdKeys(oldbuffer, sourceObj, stp, ttp, prettyPrint, true);
    }

    /**
     * Compares four flags (PK, UK, FK, ALL) between the source proxy stp and the target proxy ttp.
     * When a flag differs, a flag true only on the target joins dkeys to be dropped, and one true
     * only on the source joins keys to be added, comma-separated in that fixed order.
     */
    public static void processLogIdKeys(StringBuffer oldbuffer, CompareObjectSelection sourceObj, TableProxyOraclev10g stp, TableProxyOraclev10g ttp,
                                        boolean prettyPrint, boolean includDrop) {
        String keys = "";
        String dkeys = "";
        boolean sf = stp.getSupplementalLogPK();
        boolean tf = ttp.getSupplementalLogPK();
        // Example: source PK and FK on, target only UK on, gives keys "PRIMARY KEY,FOREIGN KEY"
        // and dkeys "UNIQUE". Matching flags add nothing to either list.
        if (sf != tf) {
            if (tf) {
                dkeys = "PRIMARY KEY";
            }
            if (sf) {
                keys = "PRIMARY KEY";
            }
        }
        sf = stp.getSupplementalLogUK();
        tf = ttp.getSupplementalLogUK();
        if (sf != tf) {
            if (tf) {
                if (dkeys.isEmpty()) {
                    dkeys = "UNIQUE";
                } else {
                    dkeys = dkeys + ",UNIQUE";
                }
            }
            if (sf) {
                if (keys.isEmpty()) {
                    keys = "UNIQUE";
                } else {
                    keys = keys + ",UNIQUE";
                }
            }
        }
        sf = stp.getSupplementalLogFK();
        tf = ttp.getSupplementalLogFK();
        if (sf != tf) {
            if (tf) {
                if (dkeys.isEmpty()) {
                    dkeys = "FOREIGN KEY";
                } else {
                    dkeys = dkeys + ",FOREIGN KEY";
                }
            }
            if (sf) {
                if (keys.isEmpty()) {
                    keys = "FOREIGN KEY";
                } else {
                    keys = keys + ",FOREIGN KEY";
                }
            }
        }
        sf = stp.getSupplementalLogALL();
        tf = ttp.getSupplementalLogALL();
        if (sf != tf) {
            if (tf) {
                if (dkeys.isEmpty()) {
                    dkeys = "ALL";
                } else {
                    dkeys = dkeys + ",ALL";
                }
            }
            if (sf) {
                if (keys.isEmpty()) {
                    keys = "ALL";
                } else {
                    keys = keys + ",ALL";
                }
            }
        }
        // The DROP is written before the ADD. With includDrop false, target-only keys are left in
        // place and only additions are written.
        if (!dkeys.isEmpty() && includDrop) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "ALTER TABLE " + getFormattedTableName(sourceObj, stp.getStorageDesign()) + " DROP SUPPLEMENTAL LOG DATA (");
            appendStringWithSpace(oldbuffer, dkeys);
            appendStringWithSpace(oldbuffer, ") COLUMNS");
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendLineFinisher(oldbuffer, prettyPrint);
        }
        if (!keys.isEmpty()) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "ALTER TABLE " + getFormattedTableName(sourceObj, stp.getStorageDesign()) + " ADD SUPPLEMENTAL LOG DATA (");
            appendStringWithSpace(oldbuffer, keys);
            appendStringWithSpace(oldbuffer, ") COLUMNS");
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendLineFinisher(oldbuffer, prettyPrint);
        }
    }

    public static void processLogGroups(StringBuffer oldbuffer, CompareObjectSelection sourceObj, TableProxyOraclev10g stp, TableProxyOraclev10g ttp,
                                        boolean prettyPrint) {
        processLogGroups(oldbuffer, sourceObj, stp, ttp, prettyPrint, true);
    }

    /**
     * Matches log groups by name. A source group missing from the target is created, an equivalent
     * pair is left alone, and a pair that differs is dropped and created again. Target groups left
     * unmatched in tcopy are dropped too.
     */
    public static void processLogGroups(StringBuffer oldbuffer, CompareObjectSelection sourceObj, TableProxyOraclev10g stp, TableProxyOraclev10g ttp,
                                        boolean prettyPrint, boolean includDrop) {
        List<SupplementalLogGroup> drop = new ArrayList<SupplementalLogGroup>();
        List<SupplementalLogGroup> create = new ArrayList<SupplementalLogGroup>();
        List<SupplementalLogGroup> slogs = stp.getLoggingGroups();
        List<SupplementalLogGroup> tlogs = ttp.getLoggingGroups();
        // Removing matched groups from a copy leaves the proxy's own list unchanged while it
        // collects the target-only groups.
        List<SupplementalLogGroup> tcopy = new ArrayList<SupplementalLogGroup>(tlogs);
        for (SupplementalLogGroup sg : slogs) {
            SupplementalLogGroup gr = SupplementalLogGroup.getByName(tlogs, sg.getName());
            if (gr == null) {
                create.add(sg);
                continue;
            }
            // Example: source {A, B'} and target {B, C}, where B' is a changed B. The output is
            // DROP B, DROP C, ADD A, ADD B'.
            if (gr.equivelentTo(sg)) {
                tcopy.remove(gr);
                continue;
            } else {
                create.add(sg);
                // The source group is added to drop, which works because it has the same name as
                // the target group the DROP statement must remove.
                drop.add(sg);
                tcopy.remove(gr);
            }
        }
        // Drops come before creates, so a changed group is removed before it is added again under
        // the same name. With includDrop false, changed groups are still added, with no drop
        // before them.
        if (includDrop) {
            drop.addAll(tcopy);
            for (SupplementalLogGroup sg : drop) {
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendStringWithSpace(oldbuffer, "ALTER");
                appendStringWithSpace(oldbuffer, "TABLE");
                appendStringWithSpace(oldbuffer, getFormattedTableName(sourceObj, stp.getStorageDesign()));
                appendStringWithSpace(oldbuffer, "DROP SUPPLEMENTAL LOG GROUP");
                appendStringWithSpace(oldbuffer, stp.getStorageDesign().getFormatedName(sg.getName()));
                appendNewLine(oldbuffer, prettyPrint, 0);
                appendLineFinisher(oldbuffer, prettyPrint);
            }
        }
        for (SupplementalLogGroup sg : create) {
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendStringWithSpace(oldbuffer, "ALTER");
            appendStringWithSpace(oldbuffer, "TABLE");
            appendStringWithSpace(oldbuffer, getFormattedTableName(sourceObj, stp.getStorageDesign()));
            appendStringWithSpace(oldbuffer, "ADD SUPPLEMENTAL LOG GROUP");
            appendStringWithSpace(oldbuffer, stp.getStorageDesign().getFormatedName(sg.getName()));
            appendStringWithSpace(oldbuffer, sg.getColumnsDDLPresentation());
            // ALWAYS is written only when the group's condition equals the ALWAYS constant
            // exactly; any other condition writes nothing after the columns.
            if (TableProxyOraclev10g.ALWAYS.equals(sg.getCondition())) {
                appendStringWithSpace(oldbuffer, TableProxyOraclev10g.ALWAYS);
            }
            appendNewLine(oldbuffer, prettyPrint, 0);
            appendLineFinisher(oldbuffer, prettyPrint);
        }
    }

}
