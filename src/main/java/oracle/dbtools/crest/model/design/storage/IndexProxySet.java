/*
 * Keeps a set of index proxies in step with the physical design's global index set, leaving out
 * primary-key and unique indexes. setDesign detaches this set from the old global set, then
 * attaches it as a listener and loads the current indexes that are neither primary-key nor unique.
 * After that, changed() adds or removes members as the global set fires events, calling fireUpdate
 * after each change. unregisterFromDesignObjectSet drops the listener without touching the design.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;

public abstract class IndexProxySet extends RelationalObjectProxySet implements ModelObjectSetListener {


    public IndexProxySet(StorageDesign storageDesign) {
        super(storageDesign);

    }


    @Override
    public void setDesign(Design design) {
        // The listener is removed before super.setDesign and added after it, so it is detached
        // from the set reached before the switch and attached to the one reached after it; a null
        // design leaves no listener registered.
        if (getDesign() != null) {
            getPhysicalModelObjectSet().removeSetListener(this);
        }
        super.setDesign(design);
        if (design != null) {
            getPhysicalModelObjectSet().addSetListener(this);
            // The cast needs the global set's toArray to return an array whose runtime type is
            // Index[]; otherwise it throws ClassCastException.
            add((Index[])getPhysicalModelObjectSet().toArray());
        }
    }

    protected ModelObjectSet getPhysicalModelObjectSet() {
        return getStorageDesign().getPhysicalDesign().getGlobalIndexSet();
    }

    protected void add(Index[] array) {
        for(int i = 0; i < array.length; i++) {
            Index ind = array[i];
            if (ind.isPK() || ind.isUnique()){
                continue;
            }
            add(ind);
        }
    }

    public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
        if (event.isAdded()) {
            Index ind = (Index) event.getAffected();
            if (ind.isPK() || ind.isUnique()){
                return;
            }
            add(ind);
            fireUpdate();
        } else if (event.isRemoved()) {
            Index ind = (Index) event.getAffected();
            // Removal events for indexes not held here, such as the skipped primary-key or unique
            // ones, are ignored and fire no update.
            if (this.containsId(ind.getObjectID())){
                remove((Index) event.getAffected());
                fireUpdate();
            }
        }

    }

    public java.util.List getIndexList() {
        return getObjectList();
    }
    public IndexProxy getByName(String name) {
        for (Iterator iter  = this.iterator(); iter.hasNext();) {
            IndexProxy tableProxy = (IndexProxy)iter.next();
            if ( name.equals(tableProxy.getName())) {
                return tableProxy;
            }
        }
        return null;
    }
    /**
     * Both the index name and the table name must match exactly; any exception during the scan,
     * such as a null name or table, is swallowed and yields null.
     */
    public IndexProxy getByNameAndTableName(String name, String table) {
        try {
            for (Iterator iter  = this.iterator(); iter.hasNext();) {
                IndexProxy tableProxy = (IndexProxy)iter.next();
                if ( name.equals(tableProxy.getName()) ) {
                    if(table.equals( tableProxy.getTableName() ))
                    	return tableProxy;
                }
            }
        } catch(Exception e) {}
        return null;
    }

    protected void unregisterFromDesignObjectSet() {
        getPhysicalModelObjectSet().removeSetListener(this);
    }
}
