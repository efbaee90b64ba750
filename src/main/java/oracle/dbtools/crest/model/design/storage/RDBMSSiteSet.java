/*
 * Holds the RDBMS sites of a design together with repository bookkeeping: object IDs, check-out
 * state, and dirty and load flags. Sites are found by linear scans on type, object ID, short ID,
 * path number or name. Each site added is linked back to this set, so its setters can raise the
 * dirty flag and it can draw path numbers from nextIndex. A cached array of the sites is cleared
 * on add and rebuilt on removal. copyAllToSet and syncNonDefaultWith copy sites between sets by
 * object ID while raising the path counter past every path number copied.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.persistence.db.RepositoryObject;
import oracle.dbtools.crest.util.string.StringUtilities;

public class RDBMSSiteSet extends AbstractRDBMSSet implements RepositoryObject {

    /**
     * An empty typed array passed to toArray, so the result has runtime type RDBMSSite[] and can
     * be cast.
     */
    public static final Object[] PROTO_ARRAY =
        new RDBMSSite[0];

    /**
     * Cached snapshot of the sites; null means it is rebuilt on the next toSiteArray call.
     */
    private RDBMSSite[] array = null;

    private String repositoryOID = null;
    private String repositoryOVID = null;

    private boolean checkedOut = false;
    private boolean checkedOutByMe = false;
    private String checkedOutBy = "";

    private boolean dirty = false;
    private boolean loadFromRepository = false;

    private RepositoryObject pac_Element;
    
    /**
     * Highest path number handed out or recorded so far; nextIndex and updateMaxIndex keep it at
     * or above every known path number.
     */
    private int maxIndex = 0;

    private Design design;

    /**
     * @param design
     */
    public RDBMSSiteSet(Design design) {
        super();
        this.design = design;
    }

    public void add(RDBMSSite object) {
        basicAdd(object);
        // Clearing the cache makes the next toSiteArray include the new site; linking the site
        // lets its setters mark this set dirty and lets getPathID draw numbers here.
        array = null;
        object.setRDBMSSiteSet(this);
        setDirty(true);
    }

    public void remove(RDBMSSite object) {
        getValueSet().remove(object);
        array = (RDBMSSite[])getValueSet().toArray(PROTO_ARRAY);
        setDirty(true);
    }

    public void removeAll(Collection<RDBMSSite> value) {
        int size = getValueSet().size();
        getValueSet().removeAll(value);
        array = (RDBMSSite[])getValueSet().toArray(PROTO_ARRAY);
        // Marks the set dirty only when the removal actually shrank it.
        if (size != getValueSet().size()) {
            setDirty(true);
        }
    }

    public void removeAll() {
        getValueSet().clear();
        array = (RDBMSSite[])getValueSet().toArray(PROTO_ARRAY);
        setDirty(true);
    }

    public RDBMSSite[] toSiteArray() {
        if (array == null) {
            array = (RDBMSSite[])getValueSet().toArray(PROTO_ARRAY);
        }
        return array;
    }

    public Object[] toArray() {
        return toSiteArray();
    }

    public RDBMSType getDefaultType() {
        return Design.getDefaultRDBMSTypeSet().get(RDBMSTypeSet.TYPE_ORACLE_11);
    }

    public RDBMSSite createSite(String name, RDBMSType type, Design design) {
        RDBMSSite site = new RDBMSSite(name, design);
        site.setType(type);
        add(site);
        return site;
    }

    public RDBMSSite createSite(String name, Design design) {
        return createSite(name, getDefaultType(), design);
    }

    public RDBMSSite get(RDBMSType type) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            // Types are compared by identity, so only the same RDBMSType instance matches, not an
            // equal copy.
            if (site.getType() == type) {
                return site;
            }
        }
        return null;
    }

    public RDBMSSite getByObjectID(String objectID) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            // Matching ignores case; a site with a null objectID throws NullPointerException here.
            if (site.getObjectID().equalsIgnoreCase(objectID)) {
                return site;
            }
        }
        return null;
    }
    public RDBMSSite getByPathIDString(String pathID) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            // getPathIDString assigns a path number to any site that still has 0, so this lookup
            // can change the sites it passes.
            if (site.getPathIDString().equalsIgnoreCase(pathID)) {
                return site;
            }
        }
        return null;
    }
    public RDBMSSite getByShortObjectIDString(String id) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            if (site.getShortObjectID().equalsIgnoreCase(id)) {
                return site;
            }
        }
        return null;
    }
    public RDBMSSite getByName(String name) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            if (site.getName().equalsIgnoreCase(name)) {
                return site;
            }
        }
        return null;
    }

    public boolean canBedeleted() {
        return false;
    }

    public String getCheckedOutBy() {
        return checkedOutBy;
    }

    public String getRepositoryOID() {
        return repositoryOID;
    }

    public String getRepositoryOVID() {
        return repositoryOVID;
    }

    public boolean isCheckedOut() {
        return checkedOut;
    }

    public boolean isCheckedOutByMe() {
        return checkedOutByMe;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setCheckedOut(boolean flag) {
        checkedOut = flag;
    }

    public void setCheckedOutBy(String owner) {
        checkedOutBy = owner;
    }

    public void setCheckedOutByMe(boolean flag) {
        checkedOutByMe = flag;
    }

    public void setDirty(boolean flag) {
        dirty = flag;
    }

    public void setRepositoryOID(String OID) {
        repositoryOID = OID;
    }

    public void setRepositoryOVID(String OVID) {
        repositoryOVID = OVID;
    }

    public String getName() {
        return "RDBMSSiteSet";
    }

    public boolean isLoadFromRepository() {
        return loadFromRepository;
    }

    public void setLoadFromRepository(boolean flag) {
        loadFromRepository = flag;
    }

    public RepositoryObject getPAC_Element() {
        return pac_Element;
    }

    public boolean isPAC_Element() {
        return true;
    }

    public void setPAC_Element(RepositoryObject object) {
        if (!isPAC_Element()) {
            pac_Element = object;
        }
    }

    /**
     * @param index
     */
    public void updateMaxIndex(int index) {
        maxIndex = Math.max(maxIndex, index);
    }

    public int nextIndex() {
        // Pre-increment returns the new maximum, e.g. a maximum of 5 becomes 6 and 6 is returned.
        return ++maxIndex;
    }

    /**
     * @param types
     */
    public List getRDBMSSitesForTypes(List types) {
        // The result is grouped in the order of the given types; a type listed twice adds its
        // sites twice.
        List out = new ArrayList();
        for (Iterator iter = types.iterator(); iter.hasNext();) {
            RDBMSType type = (RDBMSType)iter.next();
            for (Iterator iterator = iterator(); iterator.hasNext();) {
                RDBMSSite site = (RDBMSSite)iterator.next();
                if (site.getType() == type) {
                    out.add(site);
                }
            }
        }
        return out;
    }

    public Design getDesign() {
        return design;
    }

    public RDBMSSite getDefaultRDBMSSite() {
        String siteID = null;
        if (StringUtilities.isNotEmpty(siteID)) {
            RDBMSSite selectedRDBMSSite = getByObjectID(siteID);
            if (selectedRDBMSSite != null) {
                return selectedRDBMSSite;
            }
        }
        // Returns the first site whose type is that very Oracle 12c type instance, or null if
        // there is none.
        return get(StorageDesignOraclev12c.RDBMS_TYPE);
    }

    /**
     * @param set
     */
    public void copyAllToSet(RDBMSSiteSet set) {
        for (Iterator iter = iterator(); iter.hasNext();) {
            RDBMSSite site = (RDBMSSite)iter.next();
            // The copy keeps the source objectID; once added, getPathID on a copy still at 0 draws
            // a number from the target set, and updateMaxIndex keeps the target's counter at least
            // that high.
            RDBMSSite nsite = new RDBMSSite(site);
            set.add(nsite);
            set.updateMaxIndex(nsite.getPathID());
        }

    }

	public void syncNonDefaultWith(RDBMSSiteSet source) {
		// The loop walks the array taken before any removal, because remove replaces the cached
		// array rather than changing this one.
		RDBMSSite[] sites = toSiteArray();
		for (RDBMSSite site: sites) {
			// Default sites are never deleted, created or updated by this sync.
			if (!site.isDefault()) {
				RDBMSSite ss = source.getByObjectID(site.getObjectID());
				if (ss == null) {
					// delete
					remove(site);
				}
			}
		}
		sites = source.toSiteArray();
		for (RDBMSSite site: sites) {
			if (!site.isDefault()) {
				// A site that is found takes the source's field values through copyTo, which
				// writes fields directly and so does not mark this set dirty; a missing site is
				// added as a copy, and add does mark the set dirty.
				RDBMSSite ss = getByObjectID(site.getObjectID());
				if (ss == null) {
					// create
					ss = new RDBMSSite(site);
					add(ss);
				} else {
					// update
					site.copyTo(ss);
				}
				// Raises the counter so later nextIndex calls skip every path number taken from
				// the source.
				updateMaxIndex(ss.getPathID());
			}
		}
	}
    
}
