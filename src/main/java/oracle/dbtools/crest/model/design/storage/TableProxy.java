/*
 * Builds the storage-side view of one relational table: on construction it creates three child
 * collections (columns, indexes and integrity indexes), fills the first two from the storage
 * design's proxy sets, and then listens to the design's index proxy set to keep the index
 * collection current. Lookups such as primary key name, index proxies and columns by id or name
 * are resolved through the wrapped Table and the owning StorageDesign. Schema lookups take a
 * different path depending on whether the storage design is open or loading. Only the columns and
 * indexes collections are exposed as tree children.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIDObjectSet;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.RelationalObjectProxySetListener;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;

public class TableProxy extends RelationalContainerProxy
        implements RelationalObjectProxySetListener, StorageObjectListener {

    /**
     * Shared static event instance; clearEvents resets its affected object.
     */
    public static final ObjectChangeEvent TABLESPACE_CHANGED = new ObjectChangeEvent("Tablespace changed"); //$NON-NLS-1$

    /**
     * Defaults to true, so the primary key is generated unless setGeneratePK(false) is called.
     */
    private boolean generatePK = true;
    private boolean commentChanged = false;
    private boolean commentInRDBMSChanged = false;

    /**
     * Each collection has this proxy as its parent, and member proxies are re-parented onto the
     * collection that holds them.
     */
    protected StorageObjectCollection columns;
    protected StorageObjectCollection indexes;
    protected StorageObjectCollection integrityIndexes;

    public static String NONE = "None";
    public static String BACKUP_RENAME = "Rename";
    public static String BACKUP_UNLOAD = "Unload";
    public static String BACKUP_UNLOAD_PARTITION = "Unload per partition";

    // restore
    public static String RESTORE = "Restore";
    /**
     * New instances start with the restore option and the rename backup option.
     */
    private String restoreOption = RESTORE;
    private String backupOption = BACKUP_RENAME;

    public static final String NAME_SUBSTITUTION_TYPE = "Table";

    /**
     * Constructor for TableProxy.
     * 
     * @param table
     * @param physicalDesign
     */
    public TableProxy(Table table, StorageDesign physicalDesign) {
        // The collections must exist before the add*FromDesign calls, because those calls set them
        // as parents and add to them. The set listener is registered only after the initial fill,
        // so existing indexes are not delivered twice.
        super(table, physicalDesign);

        this.integrityIndexes = new StorageObjectCollection();
        this.integrityIndexes.setParent(this);
        this.integrityIndexes.setName(Messages.getString("TableProxy.IntegrityIndexes")); //$NON-NLS-1$

        this.columns = new StorageObjectCollection();
        this.columns.setParent(this);
        this.columns.setName(Messages.getString("TableProxy.Columns")); //$NON-NLS-1$
        this.indexes = new StorageObjectCollection();
        this.indexes.setParent(this);
        this.indexes.setName(Messages.getString("TableProxy.Indexes")); //$NON-NLS-1$
        addColumnProxyFromDesign(physicalDesign.getColumnProxySet());
        addIndexProxyFromDesign(physicalDesign.getIndexProxySet());

        // Design listener to hear of new indexes.
        physicalDesign.getIndexProxySet().addSetListener(this);
    }

    /**
     * Constructor for TableProxy.
     * 
     * @param base
     * @param id
     * @param longName
     * @param physicalDesign
     */
    public TableProxy(Design base, String id, String longName, StorageDesign physicalDesign) {
        // Same set-up as the other constructor, except the collection names are fixed English
        // strings instead of localized messages.
        super(base, id, longName, physicalDesign);

        this.integrityIndexes = new StorageObjectCollection();
        this.integrityIndexes.setParent(this);
        this.integrityIndexes.setName("Integrity Indexes"); //$NON-NLS-1$
        this.columns = new StorageObjectCollection();
        this.columns.setParent(this);
        this.columns.setName("Columns"); //$NON-NLS-1$
        this.indexes = new StorageObjectCollection();
        this.indexes.setParent(this);
        this.indexes.setName("Indexes"); //$NON-NLS-1$
        addColumnProxyFromDesign(physicalDesign.getColumnProxySet());
        addIndexProxyFromDesign(physicalDesign.getIndexProxySet());
        physicalDesign.getIndexProxySet().addSetListener(this);
    }

    public String getObjectTypeName() {
        return "Table"; //$NON-NLS-1$
    }

    public boolean isTable() {
        return true;
    }

    public String getPKName() {
        // Returns "" when there is no table or no primary key. For an Oracle storage design, the
        // PK proxy's name takes precedence over the logical key's name.
        Table table = (Table) getObject();
        if (table != null) {
            KeyObject pk = table.getPK();
            if (pk != null) {
                StorageDesign design = getStorageDesign();
                if (design instanceof StorageDesignOracle) {
                    IndexProxy pkProxy =
                            (IndexProxy) ((StorageDesignOracle) design).getPKProxySet().getProxy(pk.getObjectID());
                    if (pkProxy != null) {
                        return pkProxy.getName();
                    }
                }
                return pk.getName();
            }
        }
        return ""; //$NON-NLS-1$
    }

    public void setPKName(String pkName) {

    }

    public String toString() {
        return super.toString();
    }

    public IndexProxy[] getIndexProxies() {
        // Assumes the wrapped object is a Table. Keys without a proxy in the design's index proxy
        // set are skipped, so the result can be shorter than getKeys().
        DesignObject object = getObject();
        KeyObject[] keys = ((Table) object).getKeys();
        List list = new ArrayList();
        for (int i = 0; i < keys.length; i++) {
            IndexProxy ip = (IndexProxy) getStorageDesign().getIndexProxySet().getProxy(keys[i].getObjectID());
            if (ip != null) {
                list.add(ip);
            }
        }
        return (IndexProxy[]) list.toArray(new IndexProxy[] {});
    }

    public ColumnProxy[] getColumnProxies() {
        return super.getColumnProxies();
    }

    public ColumnProxy getColumnProxy(String id) {
        // The id is trimmed first, so " 42 " and "42" find the same proxy. A null id throws.
        return super.getColumnProxy(id.trim());
    }

    public ColumnProxy[] getColumnAndNestedColumnProxies() {

        // Keeps the container's element order, top-level and nested. A slot is null when the
        // design has no proxy for that element, so callers must skip nulls.
        ContainedObject[] columns = ((ContainerObject) this.getObject()).getElementsAndNestedElements();
        ColumnProxy[] array = new ColumnProxy[columns.length];
        for (int i = 0; i < columns.length; i++) {
            array[i] = super.getColumnProxy(columns[i].getObjectID());

        }
        return array;
    }

    /**
     * @param value whether the primary key is generated
     */
    public void setGeneratePK(boolean value) {
        this.generatePK = value;
    }

    /**
     * @return Returns the generatePK.
     */
    public boolean getGeneratePK() {
        return generatePK;
    }

    public void changed(RelationalObjectProxySet source, ModelObjectSetEvent event) {

        // Type 1 events add a non-FK index proxy whose key-object container is this table. Type 0
        // events remove the affected proxy only if this table's collection already holds it.
        if (event.isType(1)) {
            if (event.getAffected() instanceof IndexProxy) {
                IndexProxy ip = (IndexProxy) event.getAffected();
                if (!((Index) ip.getObject()).isFK()
                        && (this.getObject() == ((Index) ip.getObject()).getContainerWithKeyObject())) {
                    ip.setParent(indexes);
                    indexes.add(ip);
                }
            }
        } else if (event.isType(0)) {
            if (event.getAffected() instanceof IndexProxy) {
                IndexProxy ip = (IndexProxy) event.getAffected();
                if (indexes.contains(ip)) {
                    indexes.remove(event.getAffected());
                }
            }
        }
    }

    protected void addColumnProxyFromDesign(RelationalObjectProxySet columnProxySet) {
        // The set argument is used only for its storage design. Top-level columns are added first,
        // then nested ones, and only objects that really are ColumnProxy are taken.
        Table table = (Table) this.getObject();
        StorageDesign design = columnProxySet.getStorageDesign();
        for (Iterator it = table.getElementsCollection().iterator(); it.hasNext();) {
            Column column = (Column) it.next();
            Object obj = design.getStorageObject(column.getObjectID());
            if (obj instanceof ColumnProxy) {
                ColumnProxy cp = (ColumnProxy) obj;
                cp.setParent(columns);
                columns.addWithoutCheck(cp);
                // The back-reference is set only when empty, so the first table proxy to claim a
                // column keeps it.
                if (cp.getTableProxyR() == null) {
                    cp.setTableProxyW(this);
                }
            }
        }
        for (Iterator it = table.getNestedElements().iterator(); it.hasNext();) {
            Column column = (Column) it.next();
            Object obj = design.getStorageObject(column.getObjectID());
            if (obj instanceof ColumnProxy) {
                ColumnProxy cp = (ColumnProxy) obj;
                cp.setParent(columns);
                columns.addWithoutCheck(cp);
                if (cp.getTableProxyR() == null) {
                    cp.setTableProxyW(this);
                }
            }
        }
    }

    ColumnProxy getAndRemoveColumnProxy(List columns, Column column) {
        // Scans from the end so that removing by index cannot shift an unvisited entry. It removes
        // and returns the first match found that way, or null if the column is absent.
        for (int i = columns.size() - 1; i > -1; i--) {
            ColumnProxy cp = (ColumnProxy) columns.get(i);
            if (cp.getObject() == column) {
                columns.remove(i);
                return cp;
            }
        }
        return null;
    }

    protected void addIndexProxyFromDesign(RelationalObjectProxySet indexProxySet) {

        for (Iterator it = indexProxySet.iterator(); it.hasNext();) {
            IndexProxy ip = (IndexProxy) it.next();
            Index index = (Index) ip.getObject();
            Table table = (Table) this.getObject();

            // Only plain indexes of this table, not PK/FK/Unique ones.
            if (!index.isFK() && !index.isPK() && !index.isUnique() && table == index.getContainerWithKeyObject()) {
                ip.addObjectListener(this);
                ip.setParent(this.indexes);
                indexes.addWithoutCheck(ip);
            }
        }
    }

    protected void addIndexProxyWithoutCheck(IndexProxy ind) {
        // Skips the collection's add check, so the caller must avoid duplicates.
        ind.setParent(this.indexes);
        indexes.addWithoutCheck(ind);
    }

    public int getNumberOfChildren() {
        // The integrity index collection is not a tree child; only columns (0) and indexes (1)
        // are.
        return 2;
    }

    public ModelObject getChild(int index) {
        switch (index) {
        case 0:
            return this.columns;
        case 1:
            return this.indexes;
        }
        // Any index other than 0 or 1 yields null.
        return null;
    }

    public Object getChildPlain(int index) {
        return getChild(index);
    }

    public int getIndexForChild(ModelObject modelObject) {
        if (modelObject == columns) {
            return 0;
        }
        if (modelObject == indexes) {
            return 1;
        }
        // Matching is by identity; an equal but different collection gives -1.
        return -1;
    }

    public int getIndexForChild(Object plainObject) {
        if (plainObject == columns) {
            return 0;
        }
        if (plainObject == indexes) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    public void changed(StorageObject source, ObjectChangeEvent event) {

    }

    /**
     * @return Returns whether the comment changed.
     */
    public boolean isCommentChanged() {
        return commentChanged;
    }

    /**
     * @param commentChanged
     *            The commentChanged to set.
     */
    public void setCommentChanged(boolean commentChanged) {
        this.commentChanged = commentChanged;
    }

    /**
     * @return Returns whether the comment in RDBMS changed.
     */
    public boolean isCommentInRDBMSChanged() {
        return commentInRDBMSChanged;
    }

    /**
     * @param commentInRDBMSChanged
     *            The commentInRDBMSChanged to set.
     */
    public void setCommentInRDBMSChanged(boolean commentInRDBMSChanged) {
        this.commentInRDBMSChanged = commentInRDBMSChanged;
    }

    public ColumnProxy getColumnProxyByName(String name) {
        // a dotted name may refer to a nested column
        ColumnProxy[] columns =
                (name.indexOf('.') > -1) ? getColumnAndNestedColumnProxies() : getColumnProxies();
        for (int i = 0; i < columns.length; i++) {
            ColumnProxy cpo = columns[i];
            if (cpo != null && name.equalsIgnoreCase(cpo.getName())) {
                return cpo;
            }
        }
        return null;
    }

    public StorageObject getUserSchema() {
        // Always null here, which makes the schema lookups below fall through to the table's
        // schema object.
        return null;
    }

    public void setUserSchema(String name) {
    }

    public StorageObjectCollection getIndexes() {
        return indexes;
    }

    public boolean isUnload() {
        return false;
    }

    public boolean isUnloadPerPartition() {
        return false;
    }

    public String getRestoreOption() {
        return restoreOption;
    }

    public void setRestoreOption(String restoreOption) {
        this.restoreOption = restoreOption;
    }

    public String getBackupOption() {
        return backupOption;
    }

    public void setBackupOption(String backupOption) {
        this.backupOption = backupOption;
    }

    public void addObject(StorageObject sto) {
        // The checked add is used here, and only for columns whose key-object container is this
        // proxy's table. Other storage objects are ignored.
        if (sto instanceof ColumnProxy) {
            ColumnProxy cp = ((ColumnProxy) sto);
            if (this.getObject() == ((Column) cp.getObject()).getContainerWithKeyObject()) {
                cp.setParent(columns);
                columns.add(sto);
            }
        }
    }

    public void removeObject(StorageObject sto) {
        if (sto instanceof ColumnProxy) {
            // Non-column objects are ignored. The proxy's parent is left unchanged.
            columns.remove(sto);
        }
    }

    public List getSAC_StorageObjects() {
        return Collections.EMPTY_LIST;
    }

    /**
     * Returns the columns sorted by object id.
     */
    public List getColumnsSortedByID() {
        // An empty collection returns the shared immutable empty list. Otherwise a new list,
        // sorted by object id, is returned that callers may change.
        if (columns.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        List list = new ArrayList();
        columns.addAllElementsTo(list);
        Collections.sort(list, ModelIDObjectSet.OBJECT_ID_COMPARATOR);
        return list;
    }
    
    public StorageObjectCollection getColumns() {
        return this.columns;
    }

    public StorageObjectCollection getTriggers() {
        return null;
    }

    public String getSchemaImplementationName() {
        // Open design: user schema name, else the design's implementation name for the table's
        // schema. Closed design: the logical schema name. In every other case it returns "".
        if (getStorageDesign().isOpen()) {
            StorageObject so = getUserSchema();
            if (so != null) {
                return so.getName();
            }
            ContainerObject co = (ContainerObject) getObject();
            if (co != null) {
                SchemaObject schemaObject = co.getSchemaObject();
                if (schemaObject != null) {
                    return getStorageDesign().getSchemaImplementationNane(schemaObject);
                }
            }
        } else {
            ContainerObject co = (ContainerObject) getObject();
            if (co != null) {
                SchemaObject schemaObject = co.getSchemaObject();
                if (schemaObject != null) {
                    return schemaObject.getName();
                }
            }
        }
        return ""; //$NON-NLS-1$
    }

    public ModelIDObject getSchemaImplementingObject() {
        // When the design is neither open nor loading, the logical schema object is returned.
        // Otherwise the result is the user schema if set, else the design's user-schema entry for
        // that schema object, else null.
        if (!getStorageDesign().isOpen() && !getStorageDesign().isLoading()) {
            ContainerObject co = (ContainerObject) getObject();
            if (co != null) {
                return co.getSchemaObject();
            }
        }  else {
            StorageObject so = getUserSchema();
            if (so != null) {
                return so;
            }
            ContainerObject co = (ContainerObject) getObject();
            if (co != null) {
                SchemaObject schemaObject = co.getSchemaObject();
                if (schemaObject != null) {
                    return getStorageDesign().getUserSchemaSet().getBySchemaObject(schemaObject);
                }
            }
        }
        return null;
    }

    public static void clearEvents() {
        // Clears the static event's affected object, which all instances share.
        TABLESPACE_CHANGED.setAffected(null);
    }

    public String getNameSubstitutionType() {
        return NAME_SUBSTITUTION_TYPE;
    }
    
    public Table getTable() {
    	// Returns null instead of throwing when the wrapped object is absent or not a Table.
    	DesignObject table = getObject();
    	if (table != null && table instanceof Table) {
    		return (Table)table;
    	}
    	return null;
    }
}
