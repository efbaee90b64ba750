/*
 * Models the storage settings of an index on a cluster: its owner, its cluster, tablespace,
 * segment, compression, degree and a group of YES/NO flags. Most setters check their value and
 * then call fireDataFieldChange; setUser calls fireChange with NAME_CHANGED instead, because the
 * long name is built from the owner. ClusterOracle registers itself as an object listener on every
 * index in its design and uses getCluster() to decide which cluster lists the index. Name checks
 * qualify short names with the owner's long name, so uniqueness is tested per owner.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;

public abstract class ClusterIndexOracle extends AbstractStorageObjectOracle implements OwnedObjectOracle {

    /**
     * Owner of the index; its long name prefixes getLongName and the names tested in allowName.
     */
    private UserOracle user = null;
    private ClusterOracle cluster = null;
    private TableSpaceOracle tableSpace = null;
    /**
     * Holds a value that passes ConstantsOracle.checkYesNo, or the empty string.
     */
    private String logging = "YES";
    private SegmentOracle segment = null;
    private int compress = 0;
    private String parallel = "NO";
    /**
     * Either the text of a positive integer or the empty string, as enforced by setDegree.
     */
    private String degree = "";
    private String reverse = "NO";
    private String computeStatistics = "NO";
    private String online = "NO";
    public static final String TYPE_NAME = "ClIndex";
    public static final String OLD_TYPE_NAME = "ClusterIndex";

    public ClusterIndexOracle() {
    }

    @Override
    public String getIDPrefix() {
        return "CI"; //$NON-NLS-1$
    }
    
    public String getObjectTypeName() {
    	return TYPE_NAME;
    }
    
    public String getOldObjectTypeName() {
    	return OLD_TYPE_NAME;
    }
    
    public UserOracle getUser() {
    	return user;
    }
    
    public void setUser(UserOracle user) {
    	this.user = user;
    	// NAME_CHANGED rather than a data field change, because getLongName depends on the owner.
    	fireChange(ObjectChangeEvent.NAME_CHANGED);
    }
    
    public ClusterOracle getCluster() {
        return cluster;
    }
    
    public void setCluster(ClusterOracle cluster) {
        this.cluster = cluster;
        // The cluster is also recorded as the PAC element; there is no equality check, so
        // reassigning the same cluster still fires a change.
        this.setPAC_Element(cluster);
        fireDataFieldChange();
    }
    
    
    public String getClusterUser() {
        // Returns "" when there is no cluster or the cluster has no owner.
        if(this.cluster != null && this.cluster.getUser() != null)
            return this.cluster.getUser().getName();
        return "";
    }
    
    public TableSpaceOracle getTableSpace() {
        return tableSpace;
    }
    
    public void setTableSpace(TableSpaceOracle tableSpace) {
        // Compares by identity, so passing the current instance fires no event.
        if (this.tableSpace != tableSpace) {
        	this.tableSpace = tableSpace;
        	fireDataFieldChange();
        }
    }
    
    public void setLogging(String value) {
        // Setting the current value fires nothing; any other value must pass checkYesNo or be
        // empty, else it is dropped without an event.
        if (!logging.equals(value)) {
        	if (ConstantsOracle.checkYesNo(value) || "".equals(value)){
        		logging = value;
        		fireDataFieldChange();
        	}
        }
    }
    
    public String getLogging() {
        return logging;
    }
    
    public SegmentOracle getSegment() {
        return segment;
    }
    
    public void setSegment(SegmentOracle segment) {
        this.segment = segment;
        fireDataFieldChange();
    }
    
    public int getCompress() {
        return compress;
    }
    
    public void setCompress(int compress) {
        this.compress = compress;
    }
    
    public void setParallel(String value) {
        // Values rejected by checkYesNo are ignored silently; an accepted value fires a change
        // even if it equals the current one.
        if (ConstantsOracle.checkYesNo(value)){
        	parallel = value;
        	fireDataFieldChange();
        }
    }
    
    public String getParallel() {
        return parallel;
    }
    
    public void setReverse(String value) {
        if (ConstantsOracle.checkYesNo(value)){
        	reverse = value;
        	fireDataFieldChange();
        }
    }
    
    public String getReverse() {
        return reverse;
    }
    
    public void setComputeStatistics(String value) {
        if (ConstantsOracle.checkYesNo(value)){
        	computeStatistics = value;
        	fireDataFieldChange();
        }
    }
    
    public String getComputeStatistics() {
        return computeStatistics;
    }
    
    public void setOnline(String value) {
        if (ConstantsOracle.checkYesNo(value)){
        	online = value;
        	fireDataFieldChange();
        }
    }
    
    public String getOnline() {
        return online;
    }
    
    public void showPropertyDialog() {
    }

    
    public String getLongName() {
    	// With owner long name "HR" and name "CI1" this returns "HR.CI1"; with no owner, or an
    	// empty owner long name, the superclass form is used.
    	if (getUser() != null && !"".equals(getUser().getLongName())) {
    	    return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
    	}
    	return super.getLongName();
    }
    
    @Override
    public boolean allowName(String name, boolean isLongName) {
    	// While the design is loading, every name is accepted so that duplicate checks don't
    	// reject objects as they are read in; with no object set there is nothing to clash with.
    	if (getStorageDesign() != null && getStorageDesign().isLoading()) {
    		return true;
    	}
    	ModelObjectSet objectSet = getObjectSet();
    	if (objectSet == null) {
    		return true;
    	}
    	// A short name is qualified first, e.g. "IDX" with owner "HR" is looked up as "HR.IDX".
    	if (!isLongName && getUser() != null) {
    		name = getUser().getLongName() + "." + name;
    	}
    	return !objectSet.containsLongName(this, name);
    }
    
    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        // "4" is kept, while "0", "-2" and "abc" all become "". A null value fails the
        // empty-string test, and Integer.parseInt(null) throws NumberFormatException, so it also
        // ends as "". The change event fires on every path.
        if (!"".equalsIgnoreCase(degree)){
            try{
                int intVal = Integer.parseInt(degree);
                if (intVal > 0)
                    this.degree = degree;
                else {
                    this.degree = "";            
                }
            }catch(NumberFormatException e){
                // may be it's just letter
                this.degree =  "";            
            }
        }else {
            this.degree =  "";            
        }
        
        fireDataFieldChange();
    }

}
