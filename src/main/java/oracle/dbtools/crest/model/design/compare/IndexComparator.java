/*
 * Compares a source index with a target index, where either side may be null, and builds the
 * property rows used to merge them: schema, status, function expression, columns and bitmap flag.
 * When both storage designs are given, it also picks an Oracle physical comparator and, if either
 * side has a segment or tablespace, a storage template comparator. copySelectedProperties writes
 * the selected rows into the target index. presetColumnsOrder rebuilds the columns row from the
 * compare-tree selection, so at table level the left column order follows the chosen nodes.
 */
package oracle.dbtools.crest.model.design.compare;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.compare.storage.StoragePropertiesComparator;
import oracle.dbtools.crest.model.design.compare.storage.oracle.IndexComparatorOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.PKUKComparatorOracle;
import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;
import oracle.dbtools.crest.swingui.editor.storage.oracle.Messages;
import oracle.dbtools.crest.util.logging.Logger;

public class IndexComparator extends PropertiesComparator {
    /**
     * Left side of the comparison; null means the index exists only on the target side, which
     * makes hasToBeDrop return true.
     */
    private Index sourceIndex;
    /**
     * Right side of the comparison and the object that copySelectedProperties changes; null means
     * the index exists only on the source side.
     */
    private Index targetIndex;
    /**
     * Passed to MergingModels.haveIdenticalColumnsAndSortType when the two column lists are
     * compared.
     */
    private Map objectsMap;
    /**
     * Chooses between the PK/UK and plain Oracle physical comparators.
     */
    private boolean isPKorUK;
    /**
     * Either storage design may be null; then no physical or template comparator is built, and the
     * schema lookup falls back to the storage design of the index's relational design part.
     */
    private StorageDesign sourceSD;
    private StorageDesign targetSD;
    
    /**
     * Message-bundle text that is used both as a row name and as a label.
     */
    public static String BITMAP_INDEX = Messages.getString("IndexPropertyDialogOracle.BitmapIndex");
    public IndexComparator(Index index, Index key, Map objectsMap, boolean isPKorUK,
            StorageDesign sourceSD, StorageDesign targetSD) {
        super(index, key);
        sourceIndex = index;
        targetIndex = key;
        this.objectsMap = objectsMap;
        this.isPKorUK = isPKorUK;
        this.sourceSD = sourceSD;
        this.targetSD = targetSD;
        // The init steps defined in this class read the index and storage-design fields, so those
        // fields are assigned first.
        initPropertiesList();
        initDynamicProperties();
        initStoragePropertiesList();
        initPropertiesFilterList();
        initStoragePropertiesFilterList();
        initPhysicalPropertiesComparator();
        updateStoragePropertiesExcludeFlag();
    }
    
    /**
     * Initialize physical properties comparator
     */
    private void initPhysicalPropertiesComparator() {
        // If either storage design is missing, no physical comparator is set at all, not even
        // null.
        if (sourceSD != null && targetSD != null) {
            IndexProxy sourceIndexProxy = null;
            if (sourceIndex != null)
                sourceIndexProxy = (IndexProxy) sourceSD.getStorageObject(sourceIndex.getObjectID());
            IndexProxy targetIndexProxy = null;
            if (targetIndex != null)
                targetIndexProxy = (IndexProxy) targetSD.getStorageObject(targetIndex.getObjectID());
            StoragePropertiesComparator physicalComparator = null;
            // The source proxy decides the comparator type; the target proxy is used only when the
            // index has no source proxy. If neither proxy is an IndexProxyOracle, including when
            // both are null, the comparator is set to null.
            IndexProxy indexProxy = sourceIndexProxy != null ? sourceIndexProxy : targetIndexProxy;
            if (indexProxy instanceof IndexProxyOracle) {
                if (isPKorUK)
                    physicalComparator = new PKUKComparatorOracle(sourceIndexProxy, targetIndexProxy);
                else
                    physicalComparator = new IndexComparatorOracle(sourceIndexProxy, targetIndexProxy); 
            }
            setPhysicalPropertiesComparator(physicalComparator);
        }
    }
        
    protected void initPropertiesList() {

        initNameProperty();
        initSchemaProperty();
        initCommentsAndNotes();

        // Each row shows an empty string for a missing side. The exclusion check comes first, and
        // a row is marked modified and selected only when both sides exist and differ.
        EngPropertyHolder ph = new PropertyHolder(INDEX_STATUS);
        ph.setLeftValue(sourceIndex != null ? sourceIndex.getIndexState() : "");
        ph.setRightValue(targetIndex != null ? targetIndex.getIndexState() : "");
        if (isExcludedFromComparison(INDEX_STATUS))
            ph.setExcluded(true);
        else if (targetIndex != null && sourceIndex != null &&
                !targetIndex.getIndexState().equals(sourceIndex.getIndexState())) { 
            ph.setModified(true);
            ph.setSelected(true);
        }
        propertiesList.add(ph);
        ph = new PropertyHolder(INDEX_FUNCTION_EXPRESSION);
        ph.setLeftValue(sourceIndex != null ? sourceIndex.getIndexExpression() : "");
        ph.setRightValue(targetIndex != null ? targetIndex.getIndexExpression() : "");
        if (isExcludedFromComparison(INDEX_FUNCTION_EXPRESSION))
            ph.setExcluded(true);
        else if (targetIndex != null && sourceIndex != null && 
                !isEqualClearLine(targetIndex.getIndexExpression(), sourceIndex.getIndexExpression())) {
            ph.setModified(true);
            ph.setSelected(true);
        }
        propertiesList.add(ph);
        ph = new PropertyHolder(COLUMNS);
        ph.setLeftValue(sourceIndex != null ? getElementsToString(sourceIndex) : "");
        ph.setRightValue(targetIndex != null ? getElementsToString(targetIndex) : "");
        if (isExcludedFromComparison(COLUMNS))
            ph.setExcluded(true);
        else if (targetIndex != null && sourceIndex != null && 
                !MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, false)) {
            ph.setModified(true);
            ph.setSelected(true);
            ph.setEditable(false);
        }
        propertiesList.add(ph);
        
        ph = new PropertyHolder(BITMAP_INDEX);
        ph.setLeftValue(sourceIndex != null ? String.valueOf(sourceIndex.isBitmapIndex()) : "");
        ph.setRightValue(targetIndex != null ? String.valueOf(targetIndex.isBitmapIndex()) : "");
        if (isExcludedFromComparison(BITMAP_INDEX))
            ph.setExcluded(true);
        else if (targetIndex != null && sourceIndex != null && 
                !ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
            ph.setDDLHolder(true);
            ph.setModified(true);
            ph.setSelected(true);
            ph.setEditable(false);
        }
        propertiesList.add(ph);
    }
   
    protected void initSchemaProperty() {
        EngPropertyHolder ph = new PropertyHolder(SCHEMA);
        // Both values start empty, and PK or unique indexes keep an empty schema on their side.
        String sSchema = "";
        String tSchema = "";
        if (sourceIndex != null) {
            StorageDesign sd = sourceSD;
            // Without a given storage design, the one belonging to the index's relational design
            // part is used.
            if (sd == null) {
                RelationalDesign rd = (RelationalDesign) sourceIndex.getDesignPart();
                sd = rd.getStorageDesign();
            }
            if (!sourceIndex.isPK() && !sourceIndex.isUnique()) {
                // The schema is taken from the prefix of the storage object's long name
                if (sd.isOpen()) {
                    IndexProxy ip = (IndexProxy)sd.getStorageObject(sourceIndex.getObjectID());
                    if (ip != null) {
                        String lname = ip.getLongName();
                        String name = ip.getName();
                        // The schema is the text before the name, minus the separator. For
                        // example, long name "HR.EMP_IDX" with name "EMP_IDX" gives ind 3 and the
                        // substring (0,2), which is "HR". If ind is 0 or -1, nothing is taken.
                        int ind = lname.indexOf(name);
                        if (ind > 0)
                            sSchema = lname.substring(0,ind - 1);
                    }
                }
                // Used when the storage design is closed, has no proxy, or gives no prefix.
                if (sSchema.isEmpty())
                    sSchema = sourceIndex.getSchema();
            }
        }
        if (targetIndex != null) {
            StorageDesign sd = targetSD;
            if (sd == null) {
                RelationalDesign rd = (RelationalDesign) targetIndex.getDesignPart();
                sd = rd.getStorageDesign();
            }
            if (!targetIndex.isPK() && !targetIndex.isUnique()) {
                // The target side follows the same rules as the source side.
                if (sd.isOpen()) {
                    IndexProxy ip = (IndexProxy)sd.getStorageObject(targetIndex.getObjectID());
                    if (ip != null) {
                        String lname = ip.getLongName();
                        String name = ip.getName();
                        int ind = lname.indexOf(name);
                        if (ind > 0)
                            tSchema = lname.substring(0,ind - 1);
                    }
                }
                if (tSchema.isEmpty())
                    tSchema = targetIndex.getSchema();
            }
        }
        ph.setLeftValue(sSchema);
        ph.setRightValue(tSchema);
        // caseSensitive decides between equals and equalsIgnoreCase. A difference is always marked
        // modified; useSchema decides whether the row is also selected or is filtered instead.
        if (isExcludedFromComparison(SCHEMA)) {
            ph.setExcluded(true);
        } else if (caseSensitive) {
            if (!ph.getLeftValue().equals(ph.getRightValue())) {
                ph.setModified(true);
                if (useSchema)
                    ph.setSelected(true);
                else
                    ph.setFiltered(true);
            }
        } else if (!ph.getLeftValue().equalsIgnoreCase(ph.getRightValue())) {
            ph.setModified(true);
            if (useSchema)
                ph.setSelected(true);
            else
                ph.setFiltered(true);
        }
        propertiesList.add(ph);
    }

    protected void initStoragePropertiesList() {
        // instanceof is false for null, so this needs both storage designs to be Oracle ones.
        if (sourceSD instanceof StorageDesignOracle && 
                targetSD instanceof StorageDesignOracle) {
            IndexProxyOracle sourceIndexProxy = null;
            IndexProxyOracle targetIndexProxy = null;
            SegmentOracle sourceSegment = null;
            SegmentOracle targetSegment = null;
            TableSpaceOracle sourceTableSpace = null;
            TableSpaceOracle targetTableSpace = null;
            Method templateSetter = null;
            Method tableSpaceSetter = null;
            boolean needTemplateComparator = false;
            if (sourceIndex != null) {
                sourceIndexProxy = (IndexProxyOracle)sourceSD.getStorageObject(sourceIndex.getObjectID());
                if (sourceIndexProxy != null) {
                    try {
                        // PK and unique proxies store their segment as an index segment; every
                        // other proxy uses its plain segment. The setter that matches each getter
                        // is looked up by reflection and handed to the template comparator.
                        if (sourceIndexProxy instanceof PKProxyOracle) {
                            sourceSegment = ((PKProxyOracle) sourceIndexProxy).getIndexSegment();
                            templateSetter = 
                                PKProxyOracle.class.getMethod("setIndexSegment", SegmentOracle.class);
                        } else if (sourceIndexProxy instanceof UniqueOracle) {
                            sourceSegment = ((UniqueOracle) sourceIndexProxy).getIndexSegment();
                            templateSetter = 
                                UniqueOracle.class.getMethod("setIndexSegment", SegmentOracle.class);
                        } else {
                            sourceSegment = sourceIndexProxy.getSegment();
                            templateSetter = 
                                IndexProxyOracle.class.getMethod("setSegment", SegmentOracle.class);
                        }
                        sourceTableSpace = sourceIndexProxy.getTableSpace();
                        tableSpaceSetter = 
                            IndexProxyOracle.class.getMethod("setTableSpace", TableSpaceOracle.class);
                        if (sourceTableSpace != null || sourceSegment != null)
                            needTemplateComparator = true;
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
            // No setters are looked up for the target, so when the source proxy is missing the
            // template comparator receives null setters.
            if (targetIndex != null) {
                targetIndexProxy = (IndexProxyOracle)targetSD.getStorageObject(targetIndex.getObjectID());
                if (targetIndexProxy != null) {
                    if (targetIndexProxy instanceof PKProxyOracle) {
                        targetSegment = ((PKProxyOracle) targetIndexProxy).getIndexSegment();
                    } else if (targetIndexProxy instanceof UniqueOracle) {
                        targetSegment = ((UniqueOracle) targetIndexProxy).getIndexSegment();
                    } else
                        targetSegment = targetIndexProxy.getSegment();
                    targetTableSpace = targetIndexProxy.getTableSpace();
                    if (targetTableSpace != null || targetSegment != null)
                        needTemplateComparator = true;
                }
            }
            // The template comparator is built if either side has a segment or a tablespace, and
            // it is filtered with the storage filter list straight away.
            if (needTemplateComparator) {
                templateComparator =
                    new StorageTemplateComparator(sourceIndexProxy, targetIndexProxy, sourceSegment,
                                                targetSegment, sourceTableSpace, targetTableSpace,
                                                templateSetter, tableSpaceSetter);
                templateComparator.filterStoragePropertiesList(getStoragePropertiesFilterList());
            }
        }
    }

    /**
     * PK and unique keys list only column names joined by "; ". Other indexes add a space and the
     * trimmed sort order, with ASC shown as empty. For example, A ASC and B DESC give "A ; B
     * DESC".
     */
    private String getElementsToString(Index keyObject) {
        StringBuffer sb = new StringBuffer();
        Iterator it = keyObject.getElementsCollection().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Column co = (Column) it.next();
            if (keyObject.isPK() || keyObject.isUnique()) {
                if (first) {
                    sb.append(co.getName());
                    first = false;
                } else {
                    sb.append("; ").append(co.getName());
                }
            } else {
                if (first) {
                    String sort = keyObject.getColumnSortOrder(co).trim();
                    if("ASC".equalsIgnoreCase(sort)) {
                        sort ="";
                    }
                    sb.append(co.getName()).append(" ").append(sort);
                    first = false;
                } else {
                    String sort =  keyObject.getColumnSortOrder(co).trim();
                    if("ASC".equalsIgnoreCase(sort)) {
                        sort ="";
                    }
                    sb.append("; ").append(co.getName()).append(" ").append(sort);
                }
            }
        }
        return sb.toString();
    }

    public void copySelectedProperties() {
        // The generic left-to-right copy runs first; then the index-specific rows (schema, status,
        // columns) are applied to the target objects.
        copyPropertiesFromLeftToRight();
        copyPropertiesFromIndexToKey();
    }
    
    private void copyPropertiesFromIndexToKey() {
        // Index-specific changes need both indexes, so nothing is done for a one-sided comparison.
        if (targetIndex == null || sourceIndex == null)
            return;
        Iterator it = propertiesList.iterator();
        while (it.hasNext()) {
            EngPropertyHolder ph = (EngPropertyHolder) it.next();
            if (ph.isSelected()) {
                if (ph.getName().equals(SCHEMA)) {
                    if (sourceIndex != null && targetIndex != null)
                        setSchemaObject(sourceIndex, targetIndex);
                } else if (ph.getName().equals(INDEX_STATUS)) {
                    targetIndex.setIndexState(sourceIndex.getIndexState());
                } else if (ph.getName().equals(COLUMNS)) {
                    // Selecting the columns row replaces the target's column list instead of
                    // copying the displayed string.
                    MergingModels.synchronizeColumnsFromIndexToKey(sourceIndex, targetIndex);
                }
            }
        }
    }
    
    /**
     * A null source schema clears the target's schema. Otherwise the target design's schema set is
     * searched by object ID and then by name; if neither matches, the target keeps its current
     * schema.
     */
    private void setSchemaObject(Index source, Index target) {
        SchemaObject s_sch = source.getSchemaObject();
        if (s_sch == null) {
            target.setSchemaObject(null);
        } else {         
            SchemaObject t_sch = (SchemaObject) ((RelationalDesign)
                                target.getDesignPart()).getSchemaObjectSet().getObjectByID(s_sch.getObjectID());
            if (t_sch == null)
                t_sch = (SchemaObject) ((RelationalDesign)
                                target.getDesignPart()).getSchemaObjectSet().getByName(s_sch.getName());
            if (t_sch != null) {
                target.setSchemaObject(t_sch);
            }
        }
    }
    
    /**
     * Long names are used for display, and a missing side shows as an empty string.
     */
    public String getLeftName() {
        return (sourceIndex != null) ? sourceIndex.getLongName() : "";
    }

    public String getRightName() {
        return (targetIndex != null) ? targetIndex.getLongName() : "";
    }
    
    protected boolean hasToBeRename() {
        // With no source index, a rename is always reported.
        if (sourceIndex == null) return true;
        return super.hasToBeRename();
    }
    
    protected boolean hasToBeDrop() {
        // When only the target index exists, a drop is reported without asking the superclass.
        if (sourceIndex == null && targetIndex != null) return true;
        return super.hasToBeDrop();
    }

    /**
     * Presets columns order
     */
    public void presetColumnsOrder() {
        EngPropertyHolder ph = getPropertyHolderByName(COLUMNS);
        // The later else belongs to the left-selection check, not to this null check, so a missing
        // columns row leaves everything unchanged.
        if (ph != null) 
            if (getLeftSelectionObject() != null) {
            //  this is table level
            ph.setRightValue(targetIndex != null ? getElementsToString(targetIndex) : "");
            CompareObjectSelection[] nodes;
            if (sourceIndex != null) {
                // At table level, the left value is built from the selected column nodes in the
                // index's element order. Unlike the right value, it shows sort orders as returned,
                // without trimming and without blanking ASC.
                nodes = getColumnNodes(sourceIndex, getTableNode());
                ph.setLeftValue(getElementsToString(sourceIndex, nodes));
            } else {
                ph.setLeftValue("");
            }
            if (targetIndex != null && sourceIndex != null) {
                if (!MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, 
                                                                   objectsMap, false)) {
                    ph.setModified(true);
                    ph.setSelected(true);
                } else {
                    ph.setModified(false);
                    ph.setSelected(false);
                }
                ph.setEditable(false);
            }
        } else {
                ph.setLeftValue(sourceIndex != null ? getElementsToString(sourceIndex) : "");
                ph.setRightValue(targetIndex != null ? getElementsToString(targetIndex) : "");
                if (targetIndex != null && sourceIndex != null && 
                        !MergingModels.haveIdenticalColumnsAndSortType(sourceIndex, targetIndex, objectsMap, false)) {
                    ph.setModified(true);
                    ph.setSelected(true);
                    ph.setEditable(false);
                }
            }
    }

    /**
     * Get index column nodes
     * @param index
     * @param tableNode
     * @return list of column nodes
     */
    private CompareObjectSelection[] getColumnNodes(Index index, CompareObjectSelection tableNode) {
        List templist = new ArrayList();
        // The first child of the table node is taken to be the columns container.
        CompareObjectSelection columns = tableNode.getChild(0);
        int nod_number = columns.getNumberOfChildren();
        for (int i = 0; i < nod_number; i++) {  
            CompareObjectSelection cnode = columns.getChild(i);
            // Nodes with status 3 are skipped; nodes with status 2 are kept only if selected;
            // every other status is kept.
            if (cnode.getStatus() != 3) {
                if ((cnode.isSelected() && cnode.getStatus() == 2) || 
                        cnode.getStatus() != 2) {
                        templist.add(cnode);
                }
            }
        }        
        List list = new ArrayList();
        ContainedObject[] cos = index.getElements();
        // The result follows the index's element order and leaves out elements that have no
        // surviving node.
        for (int i = 0; i < cos.length; i++) {  
            CompareObjectSelection node = getNode(templist, cos[i]);
            if (node != null)
                list.add(node);
        }
        return (CompareObjectSelection[]) list.toArray(new CompareObjectSelection[0]);
    }
    
    /**
     * @param list the list of nodes for search
     * @param tofind object we need to find
     * @return node from the list or null
     */
    private CompareObjectSelection getNode(List list, ModelIDObject tofind) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            CompareObjectSelection node = (CompareObjectSelection) it.next();
            // Nodes are matched by object identity, not by equals.
            if (node.getObject() == tofind)
                return node;
        }
        return null;
    }
    
    /**
     * Each sort order is appended exactly as getColumnSortOrder returns it, unlike the
     * single-argument variant, which trims it and blanks ASC.
     */
    private String getElementsToString(Index keyObject, CompareObjectSelection[] nodes) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < nodes.length; i++) {  
            ContainedObject co = (ContainedObject) nodes[i].getObject();
            if (keyObject.isPK() || keyObject.isUnique()) {
                if (first) {
                    sb.append(co.getName());
                    first = false;
                } else {
                    sb.append("; ").append(co.getName());
                }
            } else {
                if (first) {
                    sb.append(co.getName()).append(" ").append(keyObject.getColumnSortOrder(co));
                    first = false;
                } else {
                    sb.append("; ").append(co.getName()).append(" ").append(keyObject.getColumnSortOrder(co));
                }
            }
        }
        return sb.toString();
    }

    private CompareObjectSelection getTableNode() {
        // The table node is the grandparent of the left selection object; with no left selection
        // there is no table node.
        if (getLeftSelectionObject() != null) {
            return getLeftSelectionObject().
                                            getParent().getParent();
        } else 
            return null;
    }
}
