/*
 * Models an Oracle synonym inside a storage design: the user that owns it, a YES/NO public flag,
 * the user and name of the object it points to, a database link, and the ID of the storage object
 * it refers to. Each synonym also keeps a collection of the synonyms that refer to it, so synonyms
 * can chain. initStorageObjects fills that collection from the design's synonym set.
 * createSynonym, addSynonym and removeSynonym then keep it in step. On removal, or through the
 * add/remove helpers at the end, a synonym finds its referred object by ID and adds or removes
 * itself from that object's synonym collection, choosing the call by the object's concrete type.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ModelObjectSet;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StorageObjectCollection;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * Abstract base for Oracle synonyms; names of non-public synonyms are qualified by the owner's
 * long name.
 */
public abstract class SynonymOracle extends AbstractStorageObjectOracle implements OwnedObjectOracle
{
 
	/**
	 * Owning user; when set, it takes precedence over the plain userName text in getUserName.
	 */
	private UserOracle user = null;
	private String userName = "";
	
	/**
	 * Holds only values accepted by ConstantsOracle.checkYesNo; any case of "NO" makes getLongName
	 * and allowName prefix the owner.
	 */
	private String isPublic = "NO";
	
	/**
	 * Owner of the target object; like user, it overrides objectUserName when present.
	 */
	private UserOracle objectUser = null;
	private String objectUserName = "";
	
	private String object = "";
	
	private boolean objNameHasQuotes = false;
	private String dbLink = "";
	
	/**
	 * ID of the object this synonym points to; an empty string means none, and the remove and
	 * add/remove helpers then skip the lookup.
	 */
	private String refferedObjectID = "";
	
	/**
	 * Synonyms that point at this synonym; it is the only child this object exposes in the tree.
	 */
	protected StorageObjectCollection synonyms = new StorageObjectCollection();
	
	
	public static final String TYPE_NAME = "Synonym";


	
	public SynonymOracle() {
	super();
		
		// This collection has no storage object set yet; initStorageObjects replaces it with one
		// bound to the design.
		synonyms.setParent( this );
		synonyms.setName( Messages.getString("StorageDesignOracle.Synonyms") );
		synonyms.setClassForParent( SynonymOracle.class );
	}
	
	public void initStorageObjects ( StorageDesignOracle storageDesign )
	{
		// A fresh collection replaces the current one, so synonyms added to the old collection are
		// dropped before the design's set is scanned.
		synonyms = new StorageObjectCollection();
		synonyms.setStorageObjectSet( storageDesign.getSynonymSet() );
		synonyms.setParent( this );
		synonyms.setName( Messages.getString("StorageDesignOracle.Synonyms") );
		synonyms.setClassForParent( SynonymOracle.class );
		
		// Must run after the collection is rebuilt, because matching synonyms are reparented to it
		// and added to it.
		addSynonymsFromDesign ( storageDesign.getSynonymSet() );
		
	}
	

	public String getIDPrefix() {
		return "Synonym";
	}

	public String getObjectTypeName() {
		return TYPE_NAME;
	}

    /**
     * @return the user
     */
    public UserOracle getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(UserOracle user) {
    	this.user = user;
    	// Fires NAME_CHANGED rather than a data-field change, because getLongName includes the
    	// owner's long name for non-public synonyms.
    	fireChange(ObjectChangeEvent.NAME_CHANGED);
    }
    
    
    

    /**
     * Get the name of the synonym's user.
     * @return           the name of the synonym's user.
     */
    public String getUserName() {
    
        UserOracle user = getUser();
        if ( user != null ) return user.getName();
        return userName;
    
    }
    
    
    /**
     * Set the name of the synonym's user.
     * @param name       the name of the synonym's user.
     */
    public void setUserName( String name )
    {
    	// The text is kept even when no user has that name, so getUserName can fall back to it; a
    	// match also goes through setUser and so fires its event.
    	userName = name;
        
    	ModelObject user = getStorageDesignOracle().getUserSet().getByName( name );
        if ( user != null ) setUser( (UserOracle) user );
    }


    /**
     * Set public value
     * @param value
     */
    public void setPublic(String value) {
    	// Values rejected by checkYesNo are ignored silently, with no event fired.
    	if(ConstantsOracle.checkYesNo(value)) {
    		this.isPublic = value;
    		fireDataFieldChange();
    	}
    }

    /**
     * Get public value
     * @return  YES or NO
     */
    public String getPublic() {
    	return isPublic;
    }
    
	/**
	 * @return the objectUser
	 */
	public UserOracle getObjectUser() {
		return objectUser;
	}

	/**
	 * @param objectUser the objectUser to set
	 */
	public void setObjectUser(UserOracle objectUser) {
		this.objectUser = objectUser;
		fireDataFieldChange();
	}

    /**
     * Get the name of the user that containing the object referenced by this synonym.
     * @return           		the name of the user that containing the object referenced by this synonym.
     */
    public String getObjectUserName() {
    
        UserOracle objectUser = getObjectUser();
        if ( objectUser != null ) return objectUser.getName();
        return objectUserName;
    
    }
    
    /**
     * Set the name of the user that containing the object referenced by this synonym.
     * @param name       the name of the user that containing the object referenced by this synonym.
     */
    public void setObjectUserName( String name )
    {
    	
    	// Stored first so getObjectUserName can return it when no user of that name exists in the
    	// design.
    	objectUserName = name;
        
    	ModelObject objectUser = getStorageDesignOracle().getUserSet().getByName( name );
        // A found user is set through setObjectUser, which fires a data-field change.
        if ( objectUser != null ) setObjectUser( (UserOracle) objectUser );
    }
    
    /**
     * @return the object
     */
    public String getObject() {
        return object;
    }
    
    /**
     * @param object the object to set
     */
    public void setObject(String object) {
        this.object = object;
    }

	/**
	 * @return the objNameHasQuotes
	 */
	public boolean getObjNameHasQuotes() {
		return objNameHasQuotes;
	}

	/**
	 * @param objNameHasQuotes the objNameHasQuotes to set
	 */
	public void setObjNameHasQuotes(boolean objNameHasQuotes) {
		this.objNameHasQuotes = objNameHasQuotes;
	}

	/**
     * @return the dbLink
     */
    public String getDBLink() {
        return dbLink;
    }
    
    /**
     * @param dbLink the dbLink to set
     */
    public void setDBLink(String dbLink) {
        this.dbLink = dbLink;
    }


	/**
	 * Overrides to adds owner (user) name to the synonym name.
	 */
	public String getLongName() {
		// Example: if the owner's long name is HR and the name is EMP_SYN, the result is
		// "HR.EMP_SYN". A public synonym, or one with no user, uses the inherited long name.
		if ( getUser() != null && "NO".equalsIgnoreCase( isPublic ) ) {
			
			return new StringBuffer( getUser().getLongName() ).append( '.' ).append( getName() ).toString();
		}
		
		return super.getLongName();
	}

	
	/**
	 * Overrides to check name duplication taking into account owner (user) name.
	 */
	public boolean allowName( String name, boolean isLongName ) {
		
		//If storageDesignOracle is loading, name is always allowed!
		if( getStorageDesign() != null && getStorageDesign().isLoading() ) return true;
		
		// With no containing set there is nothing to clash with, so any name is allowed.
		ModelObjectSet objectSet = getObjectSet();
		if ( objectSet == null ) return true;
		
		// A short name is qualified the same way getLongName does, so it is compared against long
		// names. Example: "EMP_SYN" owned by HR becomes "HR.EMP_SYN", while a name passed as long
		// is used unchanged.
		if ( !isLongName && getUser() != null && "NO".equalsIgnoreCase( isPublic ) ) {
			
			name = new StringBuilder( getUser().getLongName() ).append( '.' ).append( name ).toString();
		}
		
		// The name is allowed only when the set reports no existing long name matching it for this
		// object.
		return !objectSet.containsLongName( this, name );
	}

	public void setReferredObjectID (String refferedObjectID)
	{
		this.refferedObjectID = refferedObjectID;
	}
	
	public String getReferredObjectID()
	{
		return this.refferedObjectID;
	}
	
	/**
	 * Index 0 is the synonyms collection; getChild and both getIndexForChild overloads use the
	 * same numbering.
	 */
	public int getNumberOfChildren() {
		return 1;
	}

	public ModelObject getChild(int index) {
		switch (index) {
		case 0:
			return synonyms;
		}
		// Any index other than 0 has no child.
		return null;
	}

	public int getIndexForChild (ModelObject child)
	{
		// Matches by identity, so an equal but different collection gives -1.
		if (child == synonyms)
			return 0;
		return -1;
	}
	
	public int getIndexForChild(Object child) {
		if (child == synonyms)
			return 0;
		return -1;
	}
	
	public boolean isLeaf() {
		return false;
	}
	
	
	public void remove( boolean force )
	{
		// Removes this object from the model first, then detaches it from the collection of the
		// object it refers to.
		super.remove( force );
		
		if (this.refferedObjectID.length()>0)
		{
			// If the lookup gives null or a type not listed below, every instanceof test fails and
			// nothing is detached.
			StorageObject referredObject = getStorageDesign().getStorageObject(this.refferedObjectID);
			if (referredObject instanceof SynonymOracle)
			{
				((SynonymOracle)referredObject).removeSynonym(this);	
			}
			else
				if (referredObject instanceof FunctionOracle )
				{
					((FunctionOracle)referredObject).removeSynonym(this);
				}
				else
					if (referredObject instanceof PackageOracle )
					{
						((PackageOracle)referredObject).removeSynonym(this);
					}
					else
						if (referredObject instanceof TableProxyOracle )
						{
							((TableProxyOracle)referredObject).removeSynonym(this);
						}
						else
							if (referredObject instanceof TableViewProxyOracle )
							{
								((TableViewProxyOracle)referredObject).removeSynonym(this);
							}
							else
								if (referredObject instanceof SequenceOracle )
								{
									((SequenceOracle)referredObject).removeSynonym(this);
								}
								else
									if (referredObject instanceof StoredProcedureOracle )
									{
										((StoredProcedureOracle)referredObject).removeSynonym(this);
									}
									else
										if (referredObject instanceof SnapshotOracle )
										{
											((SnapshotOracle)referredObject).removeSynonym(this);
										}
										else
											if (referredObject instanceof StructuredTypeProxyOracle )
											{
												((StructuredTypeProxyOracle)referredObject).removeSynonym(this);
											}
											else
												if (referredObject instanceof CollectionTypeProxyOracle )
												{
													((CollectionTypeProxyOracle)referredObject).removeSynonym(this);
												}
		}
	}
	
	public StorageObjectCollection getSynonyms()
	{
		return this.synonyms;
	}
	
	public SynonymOracle createSynonym()
	{
		// The new element refers back to this synonym by ID and gets this synonym as its PAC
		// element, so later removal can find this object.
		SynonymOracle syn = (SynonymOracle)this.synonyms.createElement( null );
		syn.setReferredObjectID(getObjectID());
		syn.setPAC_Element(this);
		return syn;
	}
	
	public void removeSynonym(SynonymOracle syn)
	{
		this.synonyms.remove(syn);
		// Marks this synonym dirty because its child collection changed.
		setDirty( true );
	}
	
	public void addSynonym(SynonymOracle syn)
	{
		this.synonyms.add(syn);
		// Also marks this synonym dirty; the collection's add is not checked for duplicates here.
		setDirty(true);
	}
	
	
	public void addSynonymsFromDesign( StorageObjectSet set )
	{
		// Scans the whole design set, adopting each synonym whose referred ID equals this object's
		// ID, ignoring case.
		Iterator it =set.iterator();
		while (it.hasNext())
		{
			SynonymOracle syn = (SynonymOracle)it.next();
			if ( syn.getReferredObjectID().equalsIgnoreCase( getObjectID() ))
			{
				// Reparented before being added, so the child's parent is this collection rather
				// than its previous one.
				syn.setParent(synonyms);
				this.synonyms.add(syn);
			}
		}
	}
	
	public void fillReferedObjectID() 
	{
	}
	

	
	public void addSynonymToReferredObjectsSynonymSet()
	{
		// An empty referred ID means the synonym points at nothing, so no lookup is done.
		if (getReferredObjectID().length()>0)
		{
			StorageObject referredSO = getStorageDesign().getStorageObject(getReferredObjectID());


			// The first matching type decides which addSynonym is called; a null or unlisted
			// referred object is left unchanged.
			if (referredSO instanceof TableProxyOracle)
			{
				((TableProxyOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof TableViewProxyOracle)
			{
				((TableViewProxyOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof PackageOracle)
			{
				((PackageOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof SnapshotOracle)
			{
				((SnapshotOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof StructuredTypeProxyOracle)
			{
				((StructuredTypeProxyOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof CollectionTypeProxyOracle)
			{
				((CollectionTypeProxyOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof StoredProcedureOracle)
			{
				((StoredProcedureOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof SynonymOracle)
			{
				((SynonymOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof SequenceOracle)
			{
				((SequenceOracle)referredSO).addSynonym(this);
			}
			else
			if (referredSO instanceof FunctionOracle)
			{
				((FunctionOracle)referredSO).addSynonym(this);
			}
		}
		
		
	}
	
	public void removeSynonymFromReferredObjectsSynonymSet()
	{
		// Reverses addSynonymToReferredObjectsSynonymSet and does not remove this object from the
		// model itself.
		if (getReferredObjectID().length()>0)
		{
			StorageObject referredSO = getStorageDesign().getStorageObject(getReferredObjectID());

			// The same type checks as the add helper, each calling removeSynonym, which also marks
			// the referred object dirty when it is a synonym.
			if (referredSO instanceof TableProxyOracle)
			{
				((TableProxyOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof TableViewProxyOracle)
			{
				((TableViewProxyOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof PackageOracle)
			{
				((PackageOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof SnapshotOracle)
			{
				((SnapshotOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof StructuredTypeProxyOracle)
			{
				((StructuredTypeProxyOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof CollectionTypeProxyOracle)
			{
				((CollectionTypeProxyOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof StoredProcedureOracle)
			{
				((StoredProcedureOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof SynonymOracle)
			{
				((SynonymOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof SequenceOracle)
			{
				((SequenceOracle)referredSO).removeSynonym(this);
			}
			else
			if (referredSO instanceof FunctionOracle)
			{
				((FunctionOracle)referredSO).removeSynonym(this);
			}
		}
		
	}

}
