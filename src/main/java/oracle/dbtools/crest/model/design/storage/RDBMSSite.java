/*
 * Models a named database site bound to an RDBMS type, with an object ID, a path number and flags
 * for default and design-level use. The name and type setters mark the owning RDBMSSiteSet dirty
 * when the value really changes. The path number is drawn lazily from that set, so the site must
 * be linked to a set before getPathID is called while its path number is still 0. The copy
 * constructor and copyTo move field values between sites, and the set uses them to sync its
 * contents.
 */
package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.GUID;

public class RDBMSSite extends AbstractRDBMSObject implements Comparable {
    private RDBMSType type;
    private String name;
    private boolean isDefault;
    private String objectID;
    private int pathID;
    private RDBMSSiteSet set;
    private boolean designLevel;

    /**
     * @param name
     * @param design
     */
    public RDBMSSite(String name, Design design) {
        super();
        this.isDefault = false;
        this.objectID = new GUID().toString();
        this.pathID = 0;
        this.designLevel = false;
        this.name = name;
    }

    public RDBMSSite(String name, RDBMSType type, Design design) {
        super();
        this.isDefault = false;
        this.objectID = new GUID().toString();
        this.pathID = 0;
        this.designLevel = false;
        this.name = name;
        this.type = type;
    }

    /**
     * The copy keeps the source's objectID, so both sites match in getByObjectID lookups; it does
     * not copy the owning set, which the caller links by adding the copy to a set.
     */
    public RDBMSSite(RDBMSSite site) {
        super();
        this.isDefault = false;
        this.objectID = new GUID().toString();
        this.pathID = 0;
        this.designLevel = false;
        name = site.name;
        type = site.type;
        isDefault = site.isDefault;
        objectID = site.objectID;
        pathID = site.pathID;
        designLevel = site.designLevel;
    }
    
    /**
     * @param name
     * @param rdbmsType
     * @param isDefault
     * @param objectID
     * @param pathID
     * @param designLevel
     */
    public RDBMSSite(String name, RDBMSType rdbmsType, boolean isDefault, String objectID, int pathID,
            boolean designLevel) {
        super();
        this.name = name;
        type = rdbmsType;
        this.isDefault = isDefault;
        this.objectID = objectID;
        this.pathID = pathID;
        this.designLevel = designLevel;
    }

    /**
     * @param rdbmsType the type to set
     */
    public void setType(RDBMSType rdbmsType) {
        // Only a non-null value that differs marks the set dirty; null is still assigned but
        // leaves the dirty flag as it was.
        if (rdbmsType != null) {
            if (!rdbmsType.equals(type)) {
                if (set != null) {
                    set.setDirty(true);
                }
            }
        }
        type = rdbmsType;
    }

    /**
     * @return the rdbmsType
     */
    public RDBMSType getType() {
        return type;

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;

    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        if (name != null) {
            if (!name.equals(this.name)) {
                if (set != null) {
                    set.setDirty(true);
                }
            }
        }
        this.name = name;
    }

    public String getLongName() {
        return getName();
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String id) {
        // A null or empty ID is ignored and the current ID is kept.
        if (id != null && !"".equalsIgnoreCase(id)) {
            this.objectID = id;
        }
    }

    /**
     * Keeps the text before the first hyphen and after the last one, e.g. "aaaa-bbbb-cccc" gives
     * "aaaa-cccc"; an ID with no hyphen, a null ID or an empty one is returned unchanged.
     */
    public String getShortObjectID() {
        String out = objectID;
        if (objectID != null && !"".equalsIgnoreCase(objectID)) {
            int pos = objectID.indexOf('-');
            if (pos > -1) {
                String s1 = objectID.substring(0, pos);
                pos = objectID.lastIndexOf('-');
                String s2 = objectID.substring(pos + 1);
                out = s1 + "-" + s2;
            }
        }
        return out;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getLongName();
    }

    /**
     * @return the isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * @param isDefault the isDefault to set
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * @return the pathID
     */
    public int getPathID() {
        // A path number of 0 means unassigned; the first read takes the set's next index, e.g. 4
        // when the set's highest is 3, and keeps it. With no set linked this throws
        // NullPointerException.
        if (pathID == 0) {
            pathID = set.nextIndex();
        }
        return pathID;
    }

    /**
     * @param pathID the pathID to set
     */
    public void setPathID(int pathID) {
        this.pathID = pathID;
    }

    public String getPathIDString() {
        return String.valueOf(getPathID());
    }

    /**
     * @param set
     */
    public void setRDBMSSiteSet(RDBMSSiteSet set) {
        this.set = set;

    }

    /**
     * @return the designLevel
     */
    public boolean isDesignLevel() {
        return designLevel;
    }

    /**
     * @param designLevel the designLevel to set
     */
    public void setDesignLevel(boolean designLevel) {
        this.designLevel = designLevel;
    }
    
    /**
     * @param typeID
     */
    public void setTypeID(int typeID) {
        // Looks the numeric code up among the globally registered types.
        RDBMSTypeSet rdbmsTypeSet = Design.getDefaultRDBMSTypeSet();
        RDBMSType rdbmsType = rdbmsTypeSet.get(typeID);
        if (rdbmsType == null) {
            // unknown type ID: fall back to the Oracle 12c type
            rdbmsType = StorageDesignOraclev12c.RDBMS_TYPE;
        }
        setType(rdbmsType);
    }
    
    public int getTypeID() {
        // Needs a type to be set; a null type throws NullPointerException.
        return getType().getType();
    }

    /**
     * @param site
     */
    public void copyTo(RDBMSSite site) {
        // Copies every field except objectID and the owning set, writing them directly so the
        // target's set is not marked dirty.
        site.name = name;
        site.type = type;
        site.isDefault = isDefault;
        site.pathID = pathID;
        site.designLevel = designLevel;
    }
    
}
