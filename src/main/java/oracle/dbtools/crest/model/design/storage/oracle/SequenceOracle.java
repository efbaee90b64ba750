/*
 * Holds a storage-level sequence's settings, its owning user, and the synonyms that refer to it.
 * Bounds, increment and cache are kept as strings, along with yes/no flags. The constructor builds
 * a synonym collection bound to the design's synonym set and moves into it each synonym whose
 * referred object ID matches this sequence; that collection is the tree's only child. Most setters
 * fire a data field change, and the yes/no setters ignore values that ConstantsOracle.checkYesNo
 * rejects. Two copy methods carry the settings into another design or another sequence, finding
 * the owner there by name or creating it. getPropertyWrapperList exposes the settings and matching
 * permissions, and adds the session flag only for a v12c design.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.PropertyNames;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.SequenceOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.propertymap.CopyInSD_RelatedObjectsWrapper;
import oracle.dbtools.crest.util.propertymap.PropertiesPropagator;
import oracle.dbtools.crest.util.propertymap.PropertyWrapper;

/**
 * This class defines a storage level database sequence
 * 
 *
 */
public abstract class SequenceOracle extends AbstractStorageObjectOracle
        implements PropertiesPropagator, OwnedObjectOracle {
    
    /**
     * When null, getLongName falls back to the superclass long name.
     */
    private UserOracle user = null;
    /**
     * Last name passed to setUserName. getUserName returns it only while no user object is set.
     */
    private String userName = "";
    
    /**
     * Numeric settings are held as text; the empty default means no value, and nothing here parses
     * or range-checks them.
     */
    private String startWith = "";
    private String incrementBy = "";
    private String maxValue = "";
    private String minValue = "";
    
    /**
     * Yes/no flags default to "NO" and change only through setters whose value passes checkYesNo.
     */
    private String cycle = "NO";
    private String noCache = "NO";
    /**
     * Cache size as text. It is set independently of the noCache flag.
     */
    private String cache = "";
    private String order = "NO";
    private String session = "NO";
    
    /**
     * Built once. Whether the session entry is included is decided by the design's type at the
     * first call.
     */
    private List propertyWrapperList = null;
    
    /**
     * Held as plain text. It fires no change event and is not part of the property list or of
     * either copy method.
     */
    private String lastNumber = "";
    
    /**
     * The object storing all the synonyms associated with the sequence
     * as its children.
     */
    protected StorageObjectCollection synonyms;

    public final static String TYPE_NAME = "Sequence";
    
    public SequenceOracle(StorageDesign storageDesign) {
        // The design must be a StorageDesignOracle because of the cast below. It is stored first,
        // and then the synonym collection is built from its synonym set.
        setStorageDesign(storageDesign);
        initStorageObjects((StorageDesignOracle)storageDesign);
    }
    
    /**
     * The collection's storage set, parent, display name and parent class are all set before any
     * existing synonyms are pulled in.
     */
    private void initStorageObjects(StorageDesignOracle storageDesign) {
        synonyms = new StorageObjectCollection();
        synonyms.setStorageObjectSet(storageDesign.getSynonymSet());
        synonyms.setParent(this);
        synonyms.setName(Messages.getString("StorageDesignOracle.Synonyms"));
        synonyms.setClassForParent(SequenceOracle.class);
        addSynonymsFromDesign(storageDesign.getSynonymSet());
    }
    
    @Override
    public String getIDPrefix() {
        return TYPE_NAME;
    }

    @Override
    public String getObjectTypeName() {
        return TYPE_NAME;
    }

    @Override
    public UserOracle getUser() {
        return user;
    }

    @Override
    public void setUser(UserOracle user) {
        // There is no same-value check, so every call fires NAME_CHANGED, even for the current
        // user.
        this.user = user;
        fireChange(ObjectChangeEvent.NAME_CHANGED);
    }
    
    public String getUserName() {
        UserOracle user = getUser();
        if (user != null) {
            return user.getName();
        }
        return userName;
    }
    
    public void setUserName(String name) {
        // The name is always stored, but the user object changes only when the design's user set
        // has a user with that name.
        userName = name;
        ModelObject user = getStorageDesignOracle().getUserSet().getByName(name);
        if (user != null) {
            setUser((UserOracle)user);
        }        
    }
    
    public String getStartWith() {
        return startWith;
    }
    
    public void setStartWith(String startWith) {
        this.startWith = startWith;
        fireDataFieldChange();
    }
    
    public String getIncrementBy() {
        return incrementBy;
    }
    
    public void setIncrementBy(String incrementBy) {
        this.incrementBy = incrementBy;
        fireDataFieldChange();
    }
    
    public String getMaxValue() {
        return maxValue;
    }
    
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
        fireDataFieldChange();
    }
    
    public String getMinValue() {
        return minValue;
    }
    
    public void setMinValue(String minValue) {
        this.minValue = minValue;
        fireDataFieldChange();
    }

    public void setCycle(String cycle) {
        // A rejected value is silently ignored and no change is fired; the same holds for
        // setNoCache, setOrder and setSession.
        if (ConstantsOracle.checkYesNo(cycle)) {
            this.cycle = cycle;
            fireDataFieldChange();
        }        
    }

    public String getCycle() {
        return cycle;
    }
    
    public String getNoCache() {
        return noCache;
    }
    
    public void setNoCache(String noCache) {
        if (ConstantsOracle.checkYesNo(noCache)) {
            this.noCache = noCache;
            fireDataFieldChange();
        }
    }
    
    public String getCache() {
        return cache;
    }
    
    public void setCache(String cache) {
        this.cache = cache;
        fireDataFieldChange();
    }
    
    public void setOrder(String order) {
        if (ConstantsOracle.checkYesNo(order)) {
            this.order = order;
            fireDataFieldChange();
        }    
    }
    
    public String getOrder() {
        return order;
    }

    public void setSession(String session) {
        // An accepted value is stored without firing a data field change.
        if (ConstantsOracle.checkYesNo(session)) {
            this.session = session;
        }    
    }
    
    public String getSession() {
        return session;
    }
    
    @Override
    public String getLongName() {
        // Example: user long name "HR" and name "SEQ1" give "HR.SEQ1". A user with an empty long
        // name counts as no user.
        if (getUser() != null && !"".equals(getUser().getLongName())) {
            return new StringBuffer(getUser().getLongName()).append('.').append(getName()).toString();
        } else {
            return super.getLongName();
        }
    }
    
    @Override
    public boolean allowName(String name, boolean isLongName) {
        if (getStorageDesign() != null && getStorageDesign().isLoading()) {
            return true;
        } 

        ModelObjectSet objectSet = getObjectSet();
        if (objectSet == null) {
            return true;
        }
        
        // A short name is qualified with the user's long name, so "SEQ1" owned by "HR" is checked
        // as "HR.SEQ1". While the design is loading, every name is accepted.
        if(!isLongName && getUser() != null) {
            name = getUser().getLongName()+"."+name;
        }

        // check only name collision
        return !objectSet.containsLongName(this, name);
    }
    
    /**
     * Builds a new list on each call with every permission in the design whose sequence is this
     * exact object.
     */
    public List getListOfPermissions(){
        List list = new ArrayList();                

        Iterator it = ((StorageDesignOracle)getStorageDesign()).getPermissionsSet().iterator();
        while(it.hasNext()){
            PermissionsOracle po = (PermissionsOracle)it.next();
            if (po.getSequence() == this) {
                list.add(po);
            }
        }
        return list;
    }
    
    /**
     * Adds user, the numeric and flag settings, session for a StorageDesignOraclev12c design only,
     * and a permissions wrapper that links entries back through setSequence and also carries user
     * and role.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List getPropertyWrapperList() {
        if (propertyWrapperList == null) {
            propertyWrapperList = new ArrayList();
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.USER_NAME,
                    this, "getUser", "setUser", UserOracle.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.START_WITH,
                    this, "getStartWith", "setStartWith", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.INCREMENT_BY,
                    this, "getIncrementBy", "setIncrementBy", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.MIN_VALUE,
                    this, "getMinValue", "setMinValue", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.MAX_VALUE,
                    this, "getMaxValue", "setMaxValue", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.CYCLE,
                    this, "getCycle", "setCycle", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.NOCACHE,
                    this, "getNoCache", "setNoCache", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.CACHE,
                    this, "getCache", "setCache", String.class) );
            propertyWrapperList.add(new PropertyWrapper( PropertyNames.ORDER,
                    this, "getOrder", "setOrder", String.class) );
            if (getStorageDesign() instanceof StorageDesignOraclev12c) {
                propertyWrapperList.add(new PropertyWrapper( PropertyNames.SESSION,
                        this, "getSession", "setSession", String.class) );
            }
            CopyInSD_RelatedObjectsWrapper pwc = new CopyInSD_RelatedObjectsWrapper(oracle.dbtools.crest.swingui.editor.storage.oracle.Messages.getString("DefaultPropertyDialogOracle.Permissions") ,
                this, "getListOfPermissions", "setSequence", SequenceOracle.class);
            pwc.addAdditionalProperty("getUser", "setUser", UserOracle.class);
            pwc.addAdditionalProperty("getRole", "setRole", RoleOracle.class);
            propertyWrapperList.add(pwc);
        }
        return propertyWrapperList;
    }

    @Override
    public void copy(StorageDesign targetDesign) {
        SequenceOraclev10g sequence = null;
        StorageObject stObject = (StorageObject) ((StorageDesignOracle)targetDesign).getSequenceSet().getByName(getName());
        if (stObject != null) {
            if (stObject.isRawObject()) {
                sequence = (SequenceOraclev10g) stObject;
            }
        }
        else {
            sequence = (SequenceOraclev10g) ((StorageDesignOracle)targetDesign).getSequenceSet().createSequence();
        }

        if (sequence != null) {
            sequence.setName(getName());
            if (getUser() != null) {
                UserOracle user = (UserOracle) ((StorageDesignOracle)targetDesign).getUserSet()
                                        .getByName(getUser().getName());
                // If the target design has no user with that name, a new user with the name is
                // created, marked raw, and assigned.
                if (user == null) {
                    UserOracle newUser = ((StorageDesignOracle)targetDesign).getUserSet().createUser();
                    newUser.setName(getUser().getName());
                    newUser.setRawObject(true);
                    sequence.setUser(newUser);
                } else {
                    sequence.setUser(user);
                }
            }
            sequence.setStartWith(getStartWith());
            sequence.setIncrementBy(getIncrementBy());
            sequence.setMaxValue(getMaxValue());
            sequence.setMinValue(getMinValue());
            sequence.setCycle(getCycle());
            sequence.setNoCache(getNoCache());
            sequence.setCache(getCache());
            sequence.setOrder(getOrder());
            sequence.setSession(getSession());
            sequence.setComment(getComment());
            // Marks the filled sequence as a full object, whether it was a raw placeholder or
            // newly created.
            sequence.setRawObject(false);
        }
    }
    
    /**
     * Copies into a given sequence, including the name-quoting flag. The owner is looked up or
     * created in the target sequence's own design, and a null target does nothing.
     */
    public void copy(SequenceOracle targetSequence) {
        if (targetSequence != null) {
            StorageDesign targetDesign = targetSequence.getStorageDesign();
            targetSequence.setName(getName());
            targetSequence.setNameHasQuotes(getNameHasQuotes());
            if (getUser() != null) {
                UserOracle user = (UserOracle) ((StorageDesignOracle)targetDesign).getUserSet()
                                        .getByName(getUser().getName());
                if (user == null) {
                    UserOracle newUser = ((StorageDesignOracle)targetDesign).getUserSet().createUser();
                    newUser.setName(getUser().getName());
                    newUser.setRawObject(true);
                    targetSequence.setUser(newUser);
                } else {
                    targetSequence.setUser(user);
                }
            }
            targetSequence.setStartWith(getStartWith());
            targetSequence.setIncrementBy(getIncrementBy());
            targetSequence.setMaxValue(getMaxValue());
            targetSequence.setMinValue(getMinValue());
            targetSequence.setCycle(getCycle());
            targetSequence.setNoCache(getNoCache());
            targetSequence.setCache(getCache());
            targetSequence.setOrder(getOrder());
            targetSequence.setSession(getSession());
            targetSequence.setComment(getComment());
            targetSequence.setRawObject(false);
        }        
    }
    
    @Override
    public int getNumberOfChildren() {
        // The synonyms collection is the only child: index 0 returns it, any other index returns
        // null, and getIndexForChild returns -1 for anything else.
        return 1;
    }

    @Override
    public ModelObject getChild(int index) {
        switch(index) {
        case 0:
            return synonyms;
        default:
            return null;
        }
    }

    @Override
    public int getIndexForChild(ModelObject child) {
        if (child == synonyms) {
            return 0;
        } else {
            return -1;
        }
    }
    
    @Override
    public int getIndexForChild(Object child) {
        if (child == synonyms) {
            return 0;
        } else {
            return -1;
        }
    }
    
    @Override
    public boolean isLeaf() {
        return false;
    }

    public StorageObjectCollection getSynonyms() {
        return synonyms;
    }
    
    /**
     * The new synonym is created through the collection and then linked back to this sequence by
     * object ID and by element reference.
     */
    public SynonymOracle createSynonym() {
        SynonymOracle syn = (SynonymOracle) synonyms.createElement(null);
        syn.setReferredObjectID(getObjectID());
        syn.setPAC_Element(this);
        return syn;
    }
    
    public void removeSynonym(SynonymOracle syn) {
        // Removing or adding a synonym marks the sequence dirty.
        synonyms.remove(syn);
        setDirty(true);
    }
    
    public void addSynonym(SynonymOracle syn) {
        synonyms.add(syn);
        setDirty(true);
    }
    
    /**
     * IDs are matched ignoring case. Each matching synonym is re-parented to this sequence's
     * collection before it is added.
     */
    public void addSynonymsFromDesign(StorageObjectSet set) {
        Iterator it = set.iterator();
        while (it.hasNext()) {
            SynonymOracle syn = (SynonymOracle) it.next();
            if (syn.getReferredObjectID().equalsIgnoreCase(getObjectID())) {
                syn.setParent(synonyms);
                synonyms.add(syn);
            }
        }
    }


    public String getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(String lastNumber) {
        // Stored without a change event.
        this.lastNumber = lastNumber;
    }
}
