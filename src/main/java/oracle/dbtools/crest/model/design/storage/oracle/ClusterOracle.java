/*
 * Models a cluster's storage settings (owner, size and unit, tablespace, segment, hash keys and
 * expression, degree and YES/NO flags) and acts as a tree node with two children: a collection of
 * cluster indexes and a collection of cluster columns. The design constructor binds both
 * collections to the design-wide cluster index and column sets, registers as a listener on those
 * sets, and seeds the collections from the entries already present. Membership follows one rule
 * throughout: an element belongs here exactly when its getCluster() returns this instance. The
 * rule is re-applied when an element is added to or removed from a set, and when an element
 * reports a change. Setters validate their input and notify through fireDataFieldChange, or
 * through NAME_CHANGED for the owner.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ModelObjectSetEvent;
import oracle.dbtools.crest.model.ModelObjectSetListener;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectListener;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;

public abstract class ClusterOracle extends AbstractStorageObjectOracle implements ModelObjectSetListener, StorageObjectListener, OwnedObjectOracle {

    /**
     * The only accepted measure units, the empty string and "K"; measureUnit starts as the empty
     * one.
     */
    private static final String[] UNITS = {"", "K"};
    /**
     * A fixed-size list view over UNITS, returned by getMeasureUnitValues.
     */
    private static List measureUnitList = Arrays.asList(UNITS);
    private UserOracle user = null;
    private int size = 0;
    /**
     * Built lazily by checkUnit and shared by all instances.
     */
    private static Set unitSet = null;
    private String measureUnit = UNITS[0];
    private TableSpaceOracle tableSpace = null;
    private SegmentOracle segment = null;
    private String indexed = "YES";
    private String singleTable = "NO";
    private int hashKeys = 0;
    private String hashExpression = "";
    private String parallel = "NO";
    private int degree = 0;
    private String cache = "NO";
    private String rowDependency = "NO";

    /**
     * Child 0 of this node, filled only with indexes whose cluster is this instance.
     */
    StorageObjectCollection aindexes;// indexes contained by this cluster
    /**
     * Child 1 of this node, under the same membership rule.
     */
    StorageObjectCollection columns;// columns contained by this cluster

    public static final String TYPE_NAME = "Cluster";

    /**
     * Leaves both collections null, so the child, list, create and clear methods depend on the
     * StorageDesign constructor having run.
     */
    public ClusterOracle() {
    }

    /**
     * The design is cast to StorageDesignOracle, so any other design type fails here. Both
     * collections name setCluster as their set method and ClusterOracle as the parent class.
     */
    public ClusterOracle(StorageDesign storageDesign) {
        setStorageDesign(storageDesign);
        columns = new StorageObjectCollection(((StorageDesignOracle)storageDesign).getClusterColumnSet());
        aindexes = new StorageObjectCollection(((StorageDesignOracle)storageDesign).getClusterIndexSet());
        columns.setParent(this);
        columns.setName(Messages.getString("TableProxy.Columns"));
        columns.setSetMethod("setCluster");
        columns.setClassForParent(ClusterOracle.class);
        aindexes.setParent(this);
        aindexes.setName(Messages.getString("TableProxy.Indexes"));
        aindexes.setSetMethod("setCluster");
        aindexes.setClassForParent(ClusterOracle.class);
        // The index collection is limited to one element.
        aindexes.setAllowedNumberOfElements(1);
        ((StorageDesignOracle)storageDesign).getClusterIndexSet().addSetListener(this);
        ((StorageDesignOracle)storageDesign).getClusterColumnSet().addSetListener(this);
        // The listeners are registered before seeding, so set events are received from this point
        // on; these two calls then pick up the entries that already exist.
        addIndFromDesign(((StorageDesignOracle)storageDesign).getClusterIndexSet());
        addColumnFromDesign(((StorageDesignOracle)storageDesign).getClusterColumnSet());
    }

    @Override
    public String getIDPrefix() {
        return "CL"; //$NON-NLS-1$
    }
    
    public String getObjectTypeName() {
    	return TYPE_NAME;
    }
    
    public UserOracle getUser() {
    	return user;
    }
    
    public void setUser(UserOracle user) {
    	this.user = user;
    	// NAME_CHANGED because getLongName and allowName both depend on the owner.
    	fireChange(ObjectChangeEvent.NAME_CHANGED);
    }
    public int getSize() {
        return size;
    }
    
    public void setSize(int size) {
        this.size = size;
        fireDataFieldChange();
    }
    
    public static String[] getUnitChoices() {
        return UNITS;
    }
    
    protected boolean checkUnit(String value) {
        // Fills the set on first use; for example "K" passes and "M" fails, so setMeasureUnit("M")
        // keeps the old unit and fires nothing.
        if (unitSet == null) {
            unitSet = new HashSet();
            unitSet.addAll(Arrays.asList(getUnitChoices()));
        }
        return unitSet.contains(value);
    }
    
    public void setMeasureUnit(String value) {
        if (checkUnit(value)) {
            measureUnit = value;
            fireDataFieldChange();
        }
    }
    
    public String getMeasureUnit() {
        return measureUnit;
    }
    
    public TableSpaceOracle getTableSpace() {
        return tableSpace;
    }
    
    public void setTableSpace(TableSpaceOracle tableSpace) {
        // Identity comparison; reassigning the same tablespace fires no event.
        if (this.tableSpace != tableSpace) {
        	this.tableSpace = tableSpace;
        	fireDataFieldChange();
        }
    }
    
    public SegmentOracle getSegment() {
        return segment;
    }
    
    public void setSegment(SegmentOracle segment) {
        this.segment = segment;
        fireDataFieldChange();
    }
    
    public void setIndexed(String value) {
        // Values failing checkYesNo are ignored without an event, and the same holds for the other
        // flag setters.
        if (ConstantsOracle.checkYesNo(value)) {
        	indexed = value;
        	fireDataFieldChange();
        }	
    }
    
    public String getIndexed() {
        return indexed;
    }
    
    public void setSingleTable(String value) {
        if (ConstantsOracle.checkYesNo(value)) {
        	singleTable = value;
        	fireDataFieldChange();
        }	
    }
    
    public String getSingleTable() {
        return singleTable;
    }
    
    public int getHashKeys() {
        return hashKeys;
    }
    
    public void setHashKeys(int hashKeys) {
        this.hashKeys = hashKeys;
        fireDataFieldChange();
    }
    
    public String getHashExpression() {
        return hashExpression;
    }
    
    public void setHashExpression(String hashExpression) {
        this.hashExpression = hashExpression;
        fireDataFieldChange();
    }
    
    public void setParallel(String value) {
        if (ConstantsOracle.checkYesNo(value)) {
        	parallel = value;
        	fireDataFieldChange();
        }	
    }
    
    public String getParallel() {
        return parallel;
    }
    
    public int getDegree() {
        return degree;
    }
    
    public void setDegree(int degree) {
        this.degree = degree;
        fireDataFieldChange();
    }
    
    public void setCache(String value) {
        if (ConstantsOracle.checkYesNo(value)) {
        	cache = value;
        	fireDataFieldChange();
        }
    }
    
    public String getCache() {
        return cache;
    }
    
    public void setRowDependency(String rowDependency) {
        if (ConstantsOracle.checkYesNo(rowDependency)) {
        	this.rowDependency = rowDependency;
        	fireDataFieldChange();
        }
    }
    
    public String getRowDependency() {
        return rowDependency;
    }
    
    public static List getMeasureUnitValues() {
        return measureUnitList;
    }
    public String getLongName() {
    	// Owner long name "HR" and name "C1" give "HR.C1"; otherwise the superclass long name is
    	// used.
    	if (getUser() != null && !"".equals(getUser().getLongName())) {
    	    return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
    	}
    	return super.getLongName();
    }
    
    @Override
    public boolean allowName(String name, boolean isLongName) {
    	// Accepts any name while loading or without an object set; otherwise a short name is
    	// qualified with the owner's long name before the duplicate lookup.
    	if (getStorageDesign() != null && getStorageDesign().isLoading()) {
    		return true;
    	}
    	ModelObjectSet objectSet = getObjectSet();
    	if (objectSet == null) {
    		return true;
    	}
    	if (!isLongName && getUser() != null) {
    		name = getUser().getLongName() + "." + name;
    	}
    	return !objectSet.containsLongName(this, name);
    }

	@Override
	public int getMaxNameLength() {
		// Designs of the 12cR2 type allow names of 128 characters; every other design allows 30.
		return (getStorageDesign() instanceof StorageDesignOraclev12cR2)?128:30;
	}

    @Override
    public int getNumberOfChildren() {
        // The fixed layout is indexes at 0 and columns at 1; getChild returns null and
        // getIndexForChild returns -1 for anything else.
        return 2;
    }

    @Override
    public ModelObject getChild(int index) {
        switch (index) {
            case 0:
                return aindexes;
            case 1:
                return columns;
        }
        return null;
    }

    @Override
    public Object getChildPlain(int index) {
        return getChild(index);
    }

    @Override
    public int getIndexForChild(ModelObject child) {
        // Matches by identity against the two collection instances, not by equality.
        if (child == aindexes) {
            return 0;
        } else if (child == columns) {
            return 1;
        }
        return -1;
    }

    @Override
    public int getIndexForChild(Object child) {
        if (child == aindexes) {
            return 0;
        } else if (child == columns) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public void clearChildren() {
        // Empties both child collections.
        aindexes.removeAll();
        columns.removeAll();
    }


    // process the change in the object set which contains all other objects
    // (event type 1 is an addition, type 0 a removal)
    @Override
    public void changed(ModelObjectSet set, ModelObjectSetEvent event) {
        if (event.isType(1)) {
            if (event.getAffected() instanceof ClusterColumnOracle) {
                ClusterColumnOracle col = (ClusterColumnOracle) event.getAffected();
                // The listener is attached to every added column, not only those of this cluster,
                // so a later move to this cluster is still noticed.
                col.addObjectListener(this);
                if (col.getCluster() != null && col.getCluster() == this) {
                    // The contains check prevents a duplicate entry when the same column is
                    // reported again.
                    if (!columns.contains(col)) {
                        col.setParent(columns);
                        columns.add(col);
                    }
                } else {
                    // A column that points elsewhere, or at no cluster, must not stay listed here.
                    columns.remove(col);
                }
            } else if(event.getAffected() instanceof ClusterIndexOracle) {
                ClusterIndexOracle ci = (ClusterIndexOracle) event.getAffected();
                ci.addObjectListener(this);
                if (ci.getCluster() != null && ci.getCluster() == this) {
                    if (!aindexes.contains(ci)) {
                        ci.setParent(aindexes);
                        aindexes.add(ci);
                    }
                } else {
                    aindexes.remove(ci);
                }
            }
        } else if (event.isType(0)) {
            // On removal the element is dropped from whichever collection matches its type,
            // whatever its cluster.
            if (event.getAffected() instanceof ClusterColumnOracle) {
                ClusterColumnOracle col = (ClusterColumnOracle) event.getAffected();
                columns.remove(col);
            } 
            if (event.getAffected() instanceof ClusterIndexOracle) {
                ClusterIndexOracle ci = (ClusterIndexOracle) event.getAffected();
                aindexes.remove(ci);
            } 
        }
    }

    // process the change of an individual index or column

    @Override
    public void changed(StorageObject object, ObjectChangeEvent event) {
        // Re-applies the membership rule when an element reports a change. For example, if an
        // index moves from cluster A to cluster B, A, which also listens to it, removes the index,
        // and B adds it.
        if (event.getAffected() instanceof ClusterIndexOracle) {
            ClusterIndexOracle ci = (ClusterIndexOracle) event.getAffected();
            if (ci.getCluster() != null && ci.getCluster() == this) {
                if (!aindexes.contains(ci)) {
                    ci.setParent(aindexes);
                    aindexes.add(ci);
                }
            } else {
                aindexes.remove(ci);
            }
        } else if (event.getAffected() instanceof ClusterColumnOracle) {
            ClusterColumnOracle col = (ClusterColumnOracle) event.getAffected();
            if (col.getCluster() != null && col.getCluster() == this) {
                if (!columns.contains(col)) {
                    col.setParent(columns);
                    columns.add(col);
                }
            } else {
                columns.remove(col);
            }
        }
    }

    /**
     * Every entry in the set is cast to ClusterIndexOracle and gets this cluster as a listener,
     * including indexes of other clusters. Unlike the event handlers, there is no contains check
     * before add.
     */
    public void addIndFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            ClusterIndexOracle ind = (ClusterIndexOracle) it.next();
            ind.addObjectListener(this);
            if (ind.getCluster() != null && ind.getCluster() == this) {
                ind.setParent(aindexes);
                aindexes.add(ind);
            } else {
                aindexes.remove(ind);
            }
        }
    }

    public void addColumnFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            // Despite the name ind, this holds a cluster column; the rest mirrors
            // addIndFromDesign.
            ClusterColumnOracle ind = (ClusterColumnOracle) it.next();
            ind.addObjectListener(this);
            if (ind.getCluster() != null && ind.getCluster() == this) {
                ind.setParent(columns);
                columns.add(ind);
            } else {
                columns.remove(ind);
            }
        }
    }

    public List getColumns() {
        // Returns a new list, so changing it does not alter the collection.
        List list = new ArrayList();
        columns.addAllElementsTo(list);
        return list;
    }

    public List getIndexes() {
        List list = new ArrayList();
        aindexes.addAllElementsTo(list);
        return list;
    }

    public StorageObjectCollection getColumnsCollection() {
        return columns;
    }

    public StorageObjectCollection getIndexesCollection() {
        return aindexes;
    }

    public ClusterColumnOracle createColumn() {
        // Returns null when the collection has no backing set; otherwise the collection creates
        // the element.
        if (columns.getStorageObjectSet() != null) {
            return (ClusterColumnOracle) columns.createElement(null);
        }
        return null;
    }

    public ClusterIndexOracle createIndex() {
        if (aindexes.getStorageObjectSet() != null) {
            return (ClusterIndexOracle) aindexes.createElement(null);
        }
        return null;
    }


    public void clearNoneMergableStructure() {
        // Only the columns are cleared; the indexes are left to clearMergableStructure.
        columns.removeAll();
    }

    public void clearMergableStructure(Map reverseMap) {
        // A null map leaves everything unchanged. Otherwise each index whose object ID has no
        // entry in reverseMap is removed, e.g. with indexes A and B and a map holding only A, only
        // B is removed.
        if (reverseMap != null) {
            Iterator it = aindexes.iterator();
            while (it.hasNext()) {
                StorageObject st = (StorageObject) it.next();
                if (reverseMap.get(st.getObjectID()) == null) {
                    st.remove(true);
                }
            }
        }
    }

}
