/*
 * Gives design containers a set of key objects alongside their inherited elements, and tracks
 * which key is the primary key. Keys join and leave only through add and remove, which keep the
 * key set, the design's object registry, the primary-key field and change listeners in step. The
 * key set is created lazily by the subclass and appears as one extra child after the inherited
 * children. Lookup methods pick out the primary key, unique, foreign and OID keys, or keys
 * matching given columns. It also holds a classification type ID and a list of extra
 * classification IDs, resolved through the design-level settings.
 */
package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.dbtools.crest.model.ClassificationType;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.logical.ApplyAttributesNamingStandards;
import oracle.dbtools.crest.model.design.logical.Entity;
import oracle.dbtools.crest.model.design.relational.ApplyNamingStandards;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.util.options.namingstandards.NamingStandardRule;

public abstract class ContainerWithKeyObject extends ContainerObject
{
    /**
     * Points at the key currently marked primary; set through setPK and reset to null when that
     * key is removed.
     */
    private KeyObject primaryKey = null;
    /**
     * Read directly only by getIndexForChild; every other access goes through getKeySet, so it may
     * still be null before the first such call.
     */
    private KeyObjectSet keys;

    public ContainerWithKeyObject( DesignPart designPart )
    {
        super( designPart );
    }

    abstract public KeyObject createKeyObject( String keyType );

    public KeyObject createKeyObject()
    {
        return createKeyObject( null );
    }

    public void add( KeyObject key )
    {
        boolean isPK = key.isPK(); // pk may not be set yet
        // The container, design and local ID are attached before the design registers the key, so
        // the key is fully wired when it becomes visible.
        key.setContainerObject( this );
        getKeySet().add( key );
        key.setDesign( getDesign() );
        assignLocalID( key );
        // Backup copies keep their keys out of the design's object registry.
        if (!isBackup()) {
        	getDesign().addDesignObject( key );
        }
        // Keys added while a design is loading do not mark the container dirty.
        if (!getDesign().isLoading()) {
		    setDirty( true );
        }

        // key added
        sharedEvent.setElement( key );
        sharedEvent.setType( 5 );
        fireChange( sharedEvent );
        
        // The PK flag read before attaching is replayed only after the add event, so PK-change
        // listeners see a key that is already in the set.
        if (isPK) {
        	// firing setPK event
        	key.setPK(isPK);
        }
    }

    @Override
    public void remove()
    {
        // StructuredType may be null
        StructuredType st = getBasedOnStructuredType();
        // Containers not based on a structured type have no listener to detach.
        if(st != null) {
            st.removeObjectListener( this );
        }
        // Keys go before the container itself, so each key's removal event still fires while the
        // container is intact.
        removeAllKeys();
        super.remove();
    }

    @Override
    public void clearAll() {
        removeAllKeys();
        super.clearAll();
    }

    public void removeAllKeys()
    {
        // Loops over the array from getKeys, because remove(KeyObject) changes the key set on each
        // pass.
        KeyObject[] keys = getKeys();
        for( int i = 0; i < keys.length; i++ )
        {
            remove( keys[i] );
        }
    }

    public void remove( KeyObject key )
    {
        getKeySet().remove( key );
        getDesign().removeDesignObject(key);
        // Removing the primary key leaves the container with no PK until setPK is called again.
        if( key == primaryKey )
        {
            primaryKey = null;
        }

        // The isRemoved guard keeps a key already being removed from having remove called on it a
        // second time.
        if (!key.isRemoved()) {
            key.remove();
        }
        // The container is detached only after key.remove, so the key still knows its container
        // while it removes itself.
        key.setContainerObject( null );
        // key removed
        sharedEvent.setElement( key );
        sharedEvent.setType( 4 );
        fireChange( sharedEvent );


    }

    /** find Keys with the same ConstraintColumns
     * @param contained ConstraintColumns which should be used.
     * @return KeyObject[] with all keys with the same ConstraintColumns
     */
    public KeyObject[] getKeysWith( ContainedObject[] contained )
    {
        return getKeysWith( Arrays.asList( contained ) );
    }

    /** find Keys where all ConstraintColumns are found in the collection. The found constraint can contain more, but not less columns
     * @param containedObjects collection with the ConstraintColumns
     * @return KeyObject[] with all keys with containing the constraintColumns
     */
    public KeyObject[] getKeysWith( Collection containedObjects )
    {
        // A HashSet is used, so the result has no duplicates but no defined order.
        Set set = new HashSet();
        KeyObjectSet keys = getKeySet();
        Iterator it = keys.iterator();
        int size = containedObjects.size();
        // An empty column collection matches nothing and gives an empty array rather than every
        // key.
        if( size > 0 )
        {
            while( it.hasNext() )
            {
                KeyObject key = (KeyObject) it.next();
                if( key.containsAll( containedObjects ) )
                {
                    set.add( key );
                }
            }
        }
        // The prototype array from the key set gives the result its KeyObject element type.
        return (KeyObject[]) set.toArray( keys.getProtoTypeArray() );
    }

    final public KeyObjectSet getKeySet()
    {
        // The subclass supplies the set type; it is then linked to this design and container once,
        // and the method is final so that wiring cannot be skipped.
        if( keys == null )
        {
            keys = createKeySet();
            keys.setDesign( getDesign() );
            keys.setParentContainer( this );
        }
        return keys;
    }

    abstract protected KeyObjectSet createKeySet();

    public KeyObject[] getKeys()
    {
        return (KeyObject[]) getKeySet().toArray();
    }

    abstract public KeyObject[] getKeyArrayPrototype();

    public void setPK( KeyObject key )
    {
        // Setting the same key again fires nothing.
        if( primaryKey != key )
        {
            primaryKey = key;
            // PK_CHANGED is a shared constant event, so its affected object is cleared after
            // firing to avoid leaving this key attached to it.
            ObjectChangeEvent event = ObjectChangeEvent.PK_CHANGED;
            event.setAffected( key );
            fireChange( event );
            event.setAffected( null );
        }
    }

    public KeyObject getPK()
    {
        return primaryKey;
    }

    public KeyObject getPKorUnique()
    {
        // Falls back to the first unique key in getKeys order when no PK is set, and null when
        // there is none.
        if( primaryKey != null ) return primaryKey;
        KeyObject[] keys = getKeys();
        for( int i = 0; i < keys.length; i++ )
        {
            if( keys[i].isUnique() )
            {
                return keys[i];
            }
        }
        return null;
    }

    public boolean hasPK()
    {
        return getPK() != null;
    }

    public boolean hasUnique()
    {
        KeyObject[] keys = getKeys();
        for (int i = 0; i < keys.length; i++) {
           if( keys[i].isUnique()) {
               return true;
           }
        }
        return false;
    }

    public boolean hasPKorUK_Constraint()
    {
        return hasPK() || hasUnique();
    }

    public boolean isValid()
    {
        // Valid means at least one element, a primary key, and a primary key that passes its own
        // isValidPK check.
        return size() > 0 && hasPK() && getPK().isValidPK();
    }

    public KeyObject getKeyGeneratedBy( DesignObject object )
    {
        return getKeyGeneratedBy( object.getObjectID() );
    }

    public KeyObject getKeyGeneratedBy( String generatorID )
    {
        KeyObject[] keyArray = getKeys();
        for( int i = 0; i < keyArray.length; i++ )
        {
            // generatorID must not be null, as equals is called on it; keys whose generator ID is
            // null never match.
            if( generatorID.equals( keyArray[i].getGeneratorID() ) )
            {
                return keyArray[i];
            }
        }
        return null;
    }

    public int getNumberOfKeys()
    {
        return getKeySet().size();
    }

    public int countRelationsWith( ContainerWithKeyObject other )
    {
        return 0;
    }

    public int countRelations()
    {
        return 0;
    }

    @Override
    public int getNumberOfChildren()
    {
        // The key set counts as one child after the inherited ones; with three inherited children,
        // indexes 0 to 2 go to the superclass and index 3 gives the key set.
        return super.getNumberOfChildren() + 1;
    }

    @Override
    public ModelObject getChild( int index )
    {
        if( index < super.getNumberOfChildren() )
        {
            return super.getChild( index );
        }
        else
        {
            // Every index at or past the inherited count returns the key set, not only the last
            // one.
            return getKeySet();
        }
    }

    @Override
    public int getIndexForChild( ModelObject child )
    {
        // Compares identity with the field itself, so this matches only the key set instance
        // created by getKeySet.
        if( child == keys )
        {
            // the key set follows the inherited children
            return super.getNumberOfChildren();
        }
        return super.getIndexForChild( child );
    }

    public KeyObject getKeyObject( String id )
    {
        return (KeyObject) getKeySet().getObjectByID( id );
    }

    public void setPKName(String pkName) {
        // do nothing
    }

    public String getPKName() {
        KeyObject pk = getPK();
        if(pk != null) {
            return pk.getName();
        } else {
            // An empty string, not null, stands for "no primary key".
            return "";
        }
    }
    
    public ContainedObjectWithDomain getExactRefToStructurtedType(StructuredType type, ContainerObject cont) {
		List list = new ArrayList();
		ContainedObjectWithDomain cod;
		for (Iterator it = getElementsAndNestedElementsCollection().iterator(); it
				.hasNext();) {
			cod = (ContainedObjectWithDomain) it.next();
			// OID elements are skipped; each remaining exact reference is either returned at once
			// on an exact scope match or kept as a fallback.
			if (!cod.isOid() && cod.isExactRefToStructuredType(type)) {
				if (cod.getScopeId() != null) {
					ContainerWithKeyObject scope = (ContainerWithKeyObject) getDesign().getDesignObject(cod.getScopeId());
					// An exact match needs the scope to resolve to cont itself, built from a
					// structured type, and based on the same type.
					if(scope != null && scope.isBST() && scope.getBasedOnStructuredType() == type && scope == cont) {
						// scope matches exactly
						return cod;
					}
				}
				list.add(cod);
			}
		}
		// Second choice is the first candidate with no scope; third is the first candidate of any
		// kind; with no candidates the result is null.
		for (Iterator it = list.iterator(); it.hasNext();) {
			cod = (ContainedObjectWithDomain) it.next();
			// does not have scope --> return first one
			if (cod.getScopeId() == null) {
				return cod;
			}
		}
		if (list.size() > 0) {
			// not sure what to do best, but something has to be returned
			return (ContainedObjectWithDomain) list.get(0);
		} 
		return null;
	}

    public ContainedObjectWithDomain getRefToStructurtedType(StructuredType type, ContainerObject cont) {
		List list = new ArrayList();
		ContainedObjectWithDomain cod;
		for (Iterator it = getElementsAndNestedElementsCollection().iterator(); it
				.hasNext();) {
			cod = (ContainedObjectWithDomain) it.next();
			// Same three-step choice as getExactRefToStructurtedType, but candidates pass the
			// broader isRefToStructuredType test.
			if (!cod.isOid() && cod.isRefToStructuredType(type)) {
				if (cod.getScopeId() != null) {
					ContainerWithKeyObject scope = (ContainerWithKeyObject) getDesign().getDesignObject(cod.getScopeId());
					if(scope != null && scope.isBST() && scope.getBasedOnStructuredType() == type && scope == cont) {
						// scope matches exactly
						return cod;
					}
				}
				list.add(cod);
			}
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			cod = (ContainedObjectWithDomain) it.next();
			// does not have scope --> return first one
			if (cod.getScopeId() == null) {
				return cod;
			}
		}
		if (list.size() > 0) {
			// not sure what to do best, but something has to be returned
			return (ContainedObjectWithDomain) list.get(0);
		} 
		return null;
	}
	
	public KeyObject getFirstFK() {
		KeyObject key;
		// Returns the first FK in key set iteration order, or null when the container has none.
		for(Iterator it=getKeySet().iterator(); it.hasNext();) {
			key = (KeyObject) it.next();
			if(key.isFK()) {
				return key;
			}
		}
		return null;

	}

	public void updateDeletedMappings(String oldContainerID, String recreatedID,
            String designPartID) {
		
	}

	@Override
	public void setTypeSubstitution(TypeSubstitution typeSubstitution) {
		// The old substitution is read before the superclass replaces it, so the null branch can
		// tell clearing from a no-op.
		TypeSubstitution old = getTypeSubstitution();
		super.setTypeSubstitution(typeSubstitution);
		// Adding a substitution drops the primary key; a PK is rebuilt only when a substitution
		// that existed is cleared, and setting null over null does nothing.
		if(typeSubstitution != null) {
			// substitution set --> drop pk
			KeyObject pk = getPK();
			if(pk != null) {
				pk.remove();
			}
		} else {
			if(old != null) {
				// removing substitution --> create pk
				KeyObject key = createKeyObject();
				ContainedObject co;
			    co = getOidElement();
				// create pk
				key.setPK(true);
				// Without an OID element the new PK is created with no columns.
				if(co != null) {
					key.add(co);
				}
				NamingStandardRule nsr = getDesign().getDesignLevelSettings().getNamingStandardRule();
				// The PK name follows the naming standards only for tables and entities; other
				// containers keep the key's default name.
				if (this instanceof Table) {
					key.setName(ApplyNamingStandards.createPK_Name(getName(), nsr, getDesignPart().getName(), ((Table)this).getAbbreviation()));
				} else if (this instanceof Entity) {
					key.setName(ApplyAttributesNamingStandards.createPrimaryIdentifierName(getName(), ((Entity)this).getShortName(), nsr));
				}
				// Flagging it as the OID key is what lets getOidKey find it later.
				key.setOidKey(true);
			}
		}
		
	}
    /**
     * An empty string means no classification type is set.
     */
    private String typeID = "";
	
	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String id) {
		typeID = id;
	}
	
	public ClassificationType getClassificationType() {
		// Both null and empty IDs count as unset, giving null without consulting the design
		// settings.
		if (typeID != null && !"".equals(typeID)) {
			return getDesign().getDesignLevelSettings().getClassificationTypeByID(typeID);
		}
		return null;
	}
	
	public String getClassificationTypeName() {
		ClassificationType ct = getClassificationType();
		if(ct != null) {
			return ct.getTypeName();
		}
		return "";
	}
	
	public String getDwhType() {
		if (typeID != null && !typeID.isEmpty()) {
			// IDs with no DWH mapping come back as an empty string, the same as no ID.
			String type = CLASSIFICATION_TO_DWH_TYPES.get(typeID);
			if (type != null) {
				return type;
			}
		}
		return "";
	}

	public void setDwhType(String type) {
		// A null, empty or unmapped DWH type resets the classification ID to empty, so getDwhType
		// then returns an empty string.
		if (type != null && !type.isEmpty()) {
			String ctid = DWH_TO_CLASSIFICATION_TYPES.get(type);
			if (ctid != null) {
				typeID = ctid;
				return;
			}
		}
		typeID = "";
	}
	
	public List<ClassificationType> getAdd_ClassificationTypes() {
		// IDs that the design settings cannot resolve are dropped, so the result may be shorter
		// than the ID list.
		if (getAdditionalClassificationTypes().size() > 0) {
			List<ClassificationType> list = new ArrayList<ClassificationType>();
			ClassificationType ct;
			for (String id : getAdditionalClassificationTypes()) {
				ct = getDesign().getDesignLevelSettings().getClassificationTypeByID(id);
				if(ct != null) {
					list.add(ct);
				}
			}
			return list;
		}
		// Returns the shared immutable empty list when there are no extra IDs, so callers must not
		// add to the result.
		return Collections.EMPTY_LIST;

	}
	
	public List<String> getAdd_ClassificationTypeNames() {
		List<ClassificationType> list = getAdd_ClassificationTypes();
		if (list.size() > 0) {
			List<String> res = new ArrayList<String>();
			for (ClassificationType ct : list) {
				res.add(ct.getTypeName());
			}
			return res;
		}
		// Also the immutable empty list when nothing resolved.
		return Collections.EMPTY_LIST;
	}
	
	 public boolean hasKey( KeyObject key )
     {
         return getKeySet().contains( key );
     }

	 public KeyObject getOidKey() {
		 // Only containers built from a structured type can hold an OID key; others always give
		 // null.
		 if(isBST()) {
			 for (Iterator it = getKeySet().iterator(); it.hasNext();) {
				 KeyObject key  = (KeyObject)it.next();
				 if(key.isOidKey()) {
					 return key;
				 }
			 }
		 }
		 return null;
	 }

	 private List<String> additionalClassificationTypes;
	 public List<String> getAdditionalClassificationTypes() {
			// Created on first access, so callers never get null even after the setter stores
			// null.
			if (additionalClassificationTypes == null) {
				additionalClassificationTypes = new ArrayList<String>();
			}
			return additionalClassificationTypes;
	 }

	 public void setAdditionalClassificationTypes(List<String> additionalClassificationTypes) {
			// Stores the given list itself, so later changes to the caller's list show through
			// here.
			this.additionalClassificationTypes = additionalClassificationTypes;
	 }
	 
	 public String getAdditionalClassificationTypesRefs() {
			// Joins IDs with commas and no spaces; IDs a and b give "a,b", and an empty list gives
			// "".
			if (getAdditionalClassificationTypes().size() > 0) {
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				String id;
				for (Iterator it = getAdditionalClassificationTypes().iterator(); it.hasNext();) {
					id = (String) it.next();
					if (first) {
						sb.append(id);
						first = false;
					} else {
						sb.append(',').append(id);
					}
				}
				return sb.toString();
			}
			return "";
	 }
	  
	 public void setAdditionalClassificationTypesRefs(String refs) {
			// Null leaves the list untouched; any other value replaces it entirely.
			if (refs != null) {
				getAdditionalClassificationTypes().clear();
				// String.split drops trailing empty pieces, so "a,b," gives two IDs, while ""
				// gives one empty ID.
				String[] ids = refs.split(",");
				for (int i = 0; i < ids.length; i++) {
					getAdditionalClassificationTypes().add(ids[i]);
				}
			}
	 }

	/**
	 * @return list of unique keys
	 */
	public List getUniqueKeysList() {
		List list = new ArrayList();
		Iterator it = getKeySet().iterator();
		// Unique keys are collected in key set iteration order.
		while(it.hasNext()){
			KeyObject key = (KeyObject) it.next();
			if(key.isUnique()){
				list.add(key);
			}
		}
		return list;
	}

	/**
	 * schema name is prefixed to table name
	 */
	@Override
	public String getLongName() {
		SchemaObject schemaObject = getSchemaObject();
		if (schemaObject != null) {
			// With schema HR and name EMP this gives "HR.EMP"; without a schema only the name is
			// returned.
			return schemaObject.getName() + "." + getName();
		} else {
			return getName();
		}
	}
	 /**
	 * @param cols columns of i.e. foreign key
	 * @return pk or uk whose columns match cols in the same order (names compared ignoring case)
	 */
	public KeyObject getPk_UK_forColumns(String[] cols) {
		// The primary key is tried first, then unique keys in key set order.
		KeyObject key = getPK();
		if(key != null) {
			if(key.getElementsCollection().size() == cols.length) {
				boolean found = true;
				for(int i = 0; i < cols.length; i++) {
					// Matching is by position: each column name is trimmed and compared ignoring
					// case, so " id ","Name" matches a key over ID, NAME but not one over NAME,
					// ID.
					if(!cols[i].trim().equalsIgnoreCase(key.getElement(i).getName())) {
						found = false;
						break;
					}
				}
				if(found) {
					return key;
				}
			}
		}
		for (Iterator it = getKeySet().iterator(); it.hasNext();) {
			key = (KeyObject) it.next();
			if(key.isUnique()) {
				// A differing column count rules a key out before any names are compared.
				if(key.getElementsCollection().size() == cols.length) {
					boolean found = true;
					for(int i = 0; i < cols.length; i++) {
						if(!cols[i].trim().equalsIgnoreCase(key.getElement(i).getName())) {
							found = false;
							break;
						}
					}
					if(found) {
						return key;
					}
				}
			}
		}
		return null;
	 }
}
