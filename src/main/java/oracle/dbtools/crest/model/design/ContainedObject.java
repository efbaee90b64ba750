package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.crest.model.LongNameObject;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.NameValidator;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.constraint.GenericConstraint;
import oracle.dbtools.crest.model.design.datatypes.CollectionType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.CollectionTypeProxy;
import oracle.dbtools.crest.model.design.storage.CollectionTypeProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;

/**
 * Class <code>ContainedObject</code> is the parent of objects that are contained in an instance of <code>ContainerObject</code>.
 * This class also serves as a parent class for non-normalized structured objects such as <code>NestedColumn</code> and
 * <code>StructuredTypeProperty</code>
 *
 * @see DesignObject
 * @see ContainerObject
 * @see LongNameObject
 * @see ObjectListener
 */
public abstract class ContainedObject extends DesignObject implements LongNameObject, ObjectListener
{
	// The parent object
	private ContainerObject container;

	// Field indicating whether nulls are allowed
	private boolean nullAllowed = true;

	// Field indicating whether the instances of this object must be unique
	private boolean unique = false;

	// Constraint name, only applicable to primary keys and unique constraints
	private String constraintName;

	// Boolean value indicating whether to use the application domain constraints, default is true
	protected boolean useDomainConstraints = true;

	// Check constraint for this object
	private CheckConstraint check;

	// ValueList
	private ConstraintEnumeration valueList;

	// AVTs
	private Set avts = new TreeSet();

	// Constraint notes
	private String constraintNotes = "";

	// constraint comment
	private String constraintComment = "";

	// constraint comment in RDBMS
	private String constraintCommentInRDBMS = "";

    // JavaBeans standard for structured attributes/properties
    private StructuredType structuredType = null;
    private CollectionType collectionType = null;

    private String structuredTypeLongName;
    private String collectionTypeLongName;
	
	// Constants
	public static final String NLS_TYPE_MANUAL = Messages.getString("ContainedObject.Manual"); //$NON-NLS-1$
	public static final String NLS_TYPE_SYSTEM = Messages.getString("ContainedObject.System"); //$NON-NLS-1$
	public static final String NLS_TYPE_DERIVED = Messages.getString("ContainedObject.Derived"); //$NON-NLS-1$
	public static final String NLS_TYPE_AGGREGATE = Messages.getString("ContainedObject.Aggregate"); //$NON-NLS-1$
	public static final String[] SOURCE_TYPE_STATES_DISPLAY ={
		"",  //$NON-NLS-1$
		NLS_TYPE_MANUAL, 
		NLS_TYPE_SYSTEM ,
		NLS_TYPE_DERIVED,
		NLS_TYPE_AGGREGATE
		};
	
	public static final String TYPE_MANUAL = "Manual"; //$NON-NLS-1$
	public static final String TYPE_SYSTEM = "System"; //$NON-NLS-1$
	public static final String TYPE_DERIVED = "Derived"; //$NON-NLS-1$
	public static final String TYPE_AGGREGATE = "Aggregate"; //$NON-NLS-1$
	/**
	 * Parallel to SOURCE_TYPE_STATES_DISPLAY by index, so index 0 is the empty state in both
	 * arrays.
	 */
	public static final String[] SOURCE_TYPE_STATES_INTERNAL ={
		"",  //$NON-NLS-1$
		TYPE_MANUAL, 
		TYPE_SYSTEM ,
		TYPE_DERIVED,
		TYPE_AGGREGATE	};
	
	private static Set sourceTypeSet = null;
	private String sourceType = "";  //$NON-NLS-1$
	private String formulaDesc = ""; //$NON-NLS-1$	
	private StringBuffer buffer = new StringBuffer();
	private String synonym = ""; //$NON-NLS-1$
	private String structAttributeID = ""; //$NON-NLS-1$

	private boolean oid =false;
	
	protected String scopeId = null;

    // nested object list
    private List nestedObjects = new ArrayList();
    // parent object used if this prop is part of structure
    private ContainedObject parentObject;
    private int avtSortOrder = 0;
    private String referedAttribute;

    /**
     * Constructor param instance of <code>DesignPart</code>.
     * @param designPart
     */
    public ContainedObject(DesignPart	designPart)
	{
		super(designPart);
	}
	
	/**
	 * Set the container.
	 * 
	 * @param container	Container implementation
	 */
	public void setContainer( final ContainerObject container )
	{
		if( this.isWriteable() )
		{
			this.container = container;
	        // set backup flag according to container
            if(container != null) {
                // With a null container the backup flag keeps its previous value.
                this.setBackup(container.isBackup());
            }
		}
	}
	
	/**
	 * Return the parent object that contains this implementation.
	 * 
	 * @return	Parent <code>ContainerObject</code> implementation
	 */
	public ContainerObject getContainer()
	{
		return container;
	}

	/**
	 * Check whether this object belongs to the given container.
	 * 
	 * @param container	the container that this object should belong to
	 * @return true if container is a parent of this object
	 */	
	public boolean belongsTo(final ContainerObject container)
	{
		return getContainer() == container;
	}
	
	/**
	 * Set the flag to indicate whether null values are allowed.
	 * 
	 * @param allowed
	 */
	public void setNullsAllowed( final boolean allowed )
	{
        // Compares against the stored flag, not getNullsAllowed, and fires only on a real change.
        // Allowing nulls also clears unique.
        if (this.isWriteable() && allowed != this.nullAllowed) {
        	this.nullAllowed = allowed;
		    if( allowed )
			    this.unique = false;
		    this.fireChange(ObjectChangeEvent.NULLS_ALLOWED_CHANGED);
        }
	}
	
	/**
	 * Return a flag indicating whether null values are allowed.
	 * 
	 * @return	<code>true</code> or <code>false</code>
	 */
	public boolean getNullsAllowed()
	{
	    // An identity column always reports that nulls are not allowed, whatever the stored flag
	    // holds. isMandatory follows from this.
	    if (this instanceof Column && ((Column)this).isIdentityColumn()) {
            return false;
        }
		return nullAllowed;
	}
	
	/**
	 * Set the flag to indicate whether values must be unique.
	 * 
	 * @param unique
	 */
	public void setUnique( final boolean unique )
	{
		if( this.isWriteable() )
			this.unique = unique;
	}
	
	/**
	 * Return the constraint name (only applicable to unique constraints and primary keys).
	 * 
	 * @return	Constraint name
	 */
	public String getConstraintName()
	{
		// Never returns null.
		if( this.constraintName != null )
			return this.constraintName;
		else
			return ""; //$NON-NLS-1$
	}
	
	/**
	 * Set the constraint name.
	 * 
	 * @param name
	 */
	public void setConstraintName( final String name )
	{
		if( this.isWriteable() )
			this.constraintName = name;
	}
	
	/**
	 * Return whether to use the domain constraints.
	 * 
	 * @return	<code>true</code> or <code>false</code>
	 */
	public boolean getUseDomainConstraints()
	{
		return this.useDomainConstraints;
	}
	
	/**
	 * Set whether to use the domain constraints.
	 * 
	 * @param value
	 */
	public void setUseDomainConstraints( final boolean value )
	{
		if( this.isWriteable() && this.useDomainConstraints != value )
		{
			this.useDomainConstraints = value;
			this.fireChange(ObjectChangeEvent.ATTRIBUTE_DOMAIN_CHANGED);
		}
	}
	
	/**
	 * Return the check constraint.
	 * 
	 * @return	Check constraint implementation
	 */
	public CheckConstraint getCheck()
	{
		return this.check;
	}
	
	/**
	 * Set the check constraint.
	 * 
	 * @param check
	 */
	public void setCheck( final CheckConstraint check )
	{
		if( this.isWriteable() )
		{
			this.check = check;
			// Ties the check constraint to this object's design.
			if( this.check != null )
				this.check.setDesign(getDesign());
		}
	}
	
	/**
	 * Add an attribute value template.
	 * 
	 * @param avt
	 */
	public void addAVT( final AVT avt )
	{
		if (!this.avts.contains(avt) ) {
			this.avts.add(avt);
		}
	}
	
	/**
	 * Return all the AVTs, sorted numerically when the logical datatype is numeric.
	 * 
	 * @return	<code>Set</code> of AVTs
	 */
		public Set getAVTs() {
		// Returns a new numerically sorted copy only when there are at least two AVTs and the
		// logical datatype is numeric. In every other case the live internal set is returned, and
		// changes to it affect this object.
		if (avts.size() > 1) {
				if (this instanceof ContainedObjectWithDomain) {
				LogicalDatatype logicalDatatype = ((ContainedObjectWithDomain)this).getLogicalDatatype();
				if (logicalDatatype != null) {
					if (logicalDatatype.isNumeric()) {
						TreeSet sortedSet = new TreeSet(new AVTNumberComparator());
						sortedSet.addAll(avts);
						return sortedSet;

					}
				}
			}
		}
		return avts;
	}
	
	/**
	 * Compares begin values as numbers. If either value fails to parse, both are compared as
	 * strings instead. "1" and "1.0" compare equal, so a TreeSet built with this comparator keeps
	 * only one of them.
	 */
	private class AVTNumberComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			try {
				double val1 = Double.parseDouble(((AVT)o1).getBeginValue());
				double val2 = Double.parseDouble(((AVT)o2).getBeginValue());
				if (val1 > val2) return 1;
				if (val1 < val2) return -1;
				return 0;
			} catch (Exception e) {
				return ((AVT)o1).getBeginValue().compareTo(((AVT)o2).getBeginValue());
			}
		}
	}
	
	/**
	 * Remove an attribute value template.
	 * 
	 * @param avt
	 */
	public void removeAVT( final AVT avt )
	{
		if (this.avts.contains(avt))
			this.avts.remove(avt);
	}
	
	/**
	 * Remove all the attribute value templates.
	 */
	public void clearAVTs()
	{
		this.avts.clear();
	}
	
	/**
	 * Return the value list.
	 * 
	 * @return	<code>ConstraintEnumeration</code> instance
	 */
	public ConstraintEnumeration getValueList()
	{
		return valueList;
	}
	
	/**
	 * Set the value list.
	 * 
	 * @param valueList	<code>ConstraintEnumeration</code> instance
	 */
	public void setValueList( final ConstraintEnumeration valueList )
	{
		this.valueList = valueList;
		if( this.valueList != null )
			this.valueList.setDesign(getDesign());
	}
	
	/**
	 * Set the constraint notes.
	 * 
	 * @param notes
	 */
	public void setConstraintNotes( final String notes )
	{
		if( this.isWriteable() )
		{
			// A null value is stored as "".
			if( notes != null )
				this.constraintNotes = notes;
			else
				this.constraintNotes = ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Return the constraint notes.
	 * 
	 * @return
	 */
	public String getConstraintNotes()
	{
		return this.constraintNotes;
	}
	
	
	/**
	 * Set the constraint comment.
	 * 
	 * @param comment
	 */
	public void setConstraintComment( final String comment )
	{
		if( this.isWriteable() )
		{
			if( comment != null )
				this.constraintComment = comment;
			else
				this.constraintComment = ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Return the constraint comment.
	 * 
	 * @return
	 */
	public String getConstraintComment()
	{
		return this.constraintComment;
	}

	/**
	 * Set the constraint comment in RDBMS.
	 * 
	 * @param comment
	 */
	public void setConstraintCommentInRDBMS( final String comment )
	{
		// Stores the value only when the plain constraint comment is non-null and is not the text
		// "null" in any case.
		if(this.constraintComment != null && !"null".equalsIgnoreCase(this.constraintComment) )
		{
				this.constraintCommentInRDBMS = comment;
		}
	}
	

	/**
	 * Return the constraint comment in RDBMS.
	 * 
	 * @return
	 */
	public String getConstraintCommentInRDBMS()
	{
		String result = this.constraintCommentInRDBMS;
		// Callers never receive null.
		result = (result == null?"":result);
		
		return result;
	}
	
	/**
	 * Return the value for unique.
	 * @return	<code>true</code> or <code>false</code>
	 */
	public boolean isUnique()
	{
		return this.unique;
	}
	
	/**
	 * Return the long name.
	 * 
	 * @return	<code>String</code> instance
	 */
	public String getLongName()
	{
		// The per-instance buffer is reset on every call. The container part is fully evaluated to
		// a String before it is appended: container "EMP" and name "ID" give "EMP.ID".
		this.buffer.setLength(0);
		if( this.container != null )
		{
			this.buffer.append(this.container.getLongName());
			this.buffer.append('.');
		}
		this.buffer.append(getName());
		return this.buffer.toString();
	}

	/**
	 * With false, the container's getName is used in place of its long name.
	 */
	public String getLongName(boolean includeContainerSchema)
	{
		if (includeContainerSchema) {
			return getLongName();
		}
		
		this.buffer.setLength(0);
		if( this.container != null )
		{
			this.buffer.append(this.container.getName());
			this.buffer.append('.');
		}
		this.buffer.append(getName());
		return this.buffer.toString();
		
	}

	
	  /**
     * Definition of abstract method
     * @return
     */
    public boolean isDesignLevelAccessibleObject()
    {
        return true;
    }
    
    public boolean isReadOnly() {
        // A read-only container makes every contained object read-only, whatever its own state.
        if (getContainer() != null && getContainer().isReadOnly()) {
            return true;
        }
        return super.isReadOnly();
    }
	
	/**
	 * This should be overriden for objects that should have FK as parent but have some other container (NestedTables).
	 */
	public boolean isFKElement() {
		return false;
	}

	public boolean isContainedObject() {
		return true;
	}

	
	/**
	 * Method should be overridden by objects which are auto-generated (exist only in runtime).
	 * @return
	 */
	public ContainedObject getDelegateElement() {
		return null;
	}
	
	/**
	 * Get index in the container (along the same type of objects, e.g. columns)
	 */
	public int getIndex() {
		if (getContainer() != null) {
			return getContainer().getIndexOf(this);
		} 
		// With no container, getPositionInContainerOneBased returns 0.
		return -1;
	}
	
	/**
	 * Get position in the container (along the same type of objects, e.g. columns).Position is one-based (first attribute/column has position 1)
	 */
	public int getPositionInContainerOneBased() {
		return getIndex() + 1;
	}
	 
	/**
	 * Move our object to the given index of parent container.
	 * 
	 * @param index
	 */
	public void moveToIndex(int index) {
		if (getContainer() != null) {
			getContainer().moveToIndex(this, index);
		}
	}
	
	public Object getParent() {
		if (getContainer() != null) {
			return getContainer();
		}
		
		return super.getParent();
	}
	
	/**
	 * The order matters: detach from the parent, remove the children, then clear parentObject.
	 * While the children are being removed, getName still carries the parent prefix.
	 */
	public void remove() {
	    // remove from parent
	    if (parentObject != null) {
	        parentObject.removeNestedObject(this);	        
	    }
	    
	    // remove all nested contained objects
	    this.removeNestedObjects();
	    parentObject = null;
		// Read before super.remove(). If remove() is reached again while a removal is already
		// under way, the container is not asked a second time to drop this object.
		boolean firstTime = !getIsBeingRemoved();
        super.remove();
		if ( firstTime && (getContainer()!=null ))
			this.getContainer().remove(this);
	}
    
    /**
     * Remove all nested objects.
     */
    public void removeNestedObjects() {
        // Snapshot first, because a child's remove() calls removeNestedObject on this object when
        // this is its parent, which would otherwise change the list while it is being walked.
        Object[] nest = nestedObjects.toArray();
        for (int i = 0; i < nest.length; i++) {
            ContainedObject cob = (ContainedObject) nest[i];
            cob.remove();
        }
    }

	/**
	 * Re-applies the full name through setName, which strips the parent prefix again. For parent
	 * "ADDR", the name "ADDR.STREET" stays stored as "STREET".
	 */
	public void changed(DesignObject object, ObjectChangeEvent event)
	{
		if( event.isType(ObjectChangeEvent.NAME_CHANGED) )
			this.setName(getName());
	}
	
	
	public String getSynonym() {
		return synonym;
	}
	public void setSynonym(String synonym) {
		
		// NAME_CHANGED fires only when the synonym text actually changes.
		if( ! this.synonym.equals(synonym) )
		{
			this.synonym = synonym;
			fireChange(ObjectChangeEvent.NAME_CHANGED);
		} 		
	}
	

	/**
	 * The lookup set is built once, on first use, and shared by all instances.
	 */
	private boolean checkSourceType(String value){
		if (sourceTypeSet==null){
			sourceTypeSet = new HashSet();
			sourceTypeSet.addAll( Arrays.asList(SOURCE_TYPE_STATES_INTERNAL));
		}
		return sourceTypeSet.contains(value);
	}
	
	public String getFormulaDesc() {
		return this.formulaDesc;
	}
	public void setFormulaDesc(String formulaDesc) {
		if( formulaDesc != null && formulaDesc.equals(this.formulaDesc))
		{
			// unchanged value, nothing to do
		}
		else
		{
			this.formulaDesc = formulaDesc;
		}	
	}
	
	public String getSourceType() {
		return this.sourceType;
	}
	/**
	 * Only values from SOURCE_TYPE_STATES_INTERNAL are stored. Display strings, null and unknown
	 * text are ignored, while "" is accepted.
	 */
	public void setSourceType(String sourceType) {
		if( sourceType != null && sourceType.equals(this.sourceType))
		{	
			// unchanged value, nothing to do
		}
		else
		{
			if (checkSourceType(sourceType))
			{
				this.sourceType = sourceType;	
			}
		}
	}
	
	public String getStructAttributeID() {
		return this.structAttributeID;
	}
	public void setStructAttributeID(String structAttributeID) {
		if(structAttributeID != null) {
			this.structAttributeID = structAttributeID;
		} else {
			this.structAttributeID = "";
		}
	}

	public boolean isOid() {
		return oid;
	}

	public void setOid(boolean oid) {
		this.oid = oid;
	}

	public String getScopeId()
	{
		return scopeId;
	}

	public void setScopeId(String scopeId)
	{
		this.scopeId = scopeId;
	}
	
	public ContainerObject getScope() {
		if (scopeId==null)return null;
		// Resolved from the design on every call, and the result is cast to ContainerObject.
		return (ContainerObject)getDesign().getDesignObject(scopeId);
	}

	/**
	 * @return structured type
	 */
	public StructuredType getStructuredType()
	{
		return structuredType;
	}

	/**
	 * @param structuredType
	 */
	public void setStructuredType(StructuredType structuredType)
	{
		this.structuredType = structuredType;
	}

	/**
	 * Get structured type long name from proxy or own
	 */
	public String getStructuredTypeLongName() {
		StructuredType structuredType = getStructuredType();
		if (structuredType != null) {
			StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
			if (sd != null) {
				StructuredTypeProxySet stpSet = sd.getStructuredTypeProxySet();
				if (stpSet != null) {
	                // search and return proxy
    	            StructuredTypeProxy stp = (StructuredTypeProxy) stpSet.getProxy(structuredType.getObjectID());
        	        if (stp != null) {
            	        return stp.getLongName();
                	} 
            	}
         	}
  	      	// proxy not found - return object long name
    	    return structuredType.getName();
		}
		// Reached only when no type is set, so an unresolved name set earlier is handed back
		// unchanged.
		return structuredTypeLongName;
	}

	/**
	 * Set structured type by found in connected StorageDesign
	 */
	public void setStructuredTypeLongName(String longName) {
	    // Splits at the first dot: "HR.ADDR_T" gives owner "HR" and name "ADDR_T", while "A.B.C"
	    // gives "A" and "B.C". A dotted name resolves through the storage design's proxies, and a
	    // plain name is looked up in the data types design.
	    StructuredType structuredType = null;
		if (longName != null && !longName.isEmpty()) {
	        this.structuredTypeLongName = longName;
		    int ind = longName.indexOf('.');
		    if (ind > -1) {
		        String user = longName.substring(0, ind);
		        String name = longName.substring(ind + 1);
                // resolve long name by proxy from connected StorageDesign
                StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
    	        if (sd != null) {
            		StructuredTypeProxySet stpSet = sd.getStructuredTypeProxySet();
    	            if (stpSet != null) {
    	                StructuredTypeProxy stp = stpSet.getBySchemaAndName(user, name);
    	                if (stp != null) {
    	                    structuredType = stp.getStructuredType();
    	                }
    	            }
    	        }
    	    } else {
		        // assume it is object name and resolve by DataTypesDesign
    	        structuredType = getDesign().getDataTypesDesign().getStructuredTypeSet().getByName(longName);
    	    }
    	} else {
    		this.structuredTypeLongName = null;
    	}
        // Always called, so an unresolved name clears any previously set type. The raw long name
        // is still kept for getStructuredTypeLongName.
        this.setStructuredType(structuredType);
	}
	
	public ContainedObject getParentObject()
    {
        return parentObject;
    }

    public void setParentObject(ContainedObject parentObject)
    {
        // A no-op when the parent is unchanged. Otherwise it unregisters from the old parent's
        // nested list before registering with the new one.
        if (this.parentObject != parentObject) {
            if (this.parentObject != null) {
                // remove from previous parent
                this.parentObject.removeNestedObject(this);
            }
            // The parent must be assigned before setName below, because setName strips the new
            // parent's prefix. A stored "ADDR.STREET" moved under "ADDR" becomes "STREET".
            this.parentObject = parentObject;
            if (this.parentObject != null) {
                // change parent
                this.parentObject.addNestedObject(this);
                // update name (remove prefixes if needed)
                setName(getShortName());
            }
        }
    }
    
    /**
     * Add a nested object
     * 
     * @param nested
     */
    public void addNestedObject(ContainedObject nested)
    {
        if (!nestedObjects.contains(nested)) {
            nestedObjects.add(nested);
        }
    }
    
    /**
     * Remove a nested object
     * 
     * @param nested
     */
    public void removeNestedObject(ContainedObject nested)
    {
        nestedObjects.remove(nested);
    }
    
    /**
     * Does it represent a simple attribute (no substructure) ?
     * 
     * @return
     */
    public boolean isAtomic()
    {
        return getStructuredType() == null;
    }
    
    /**
     * Is it part of structure?
     * 
     * @return
     */
    public boolean isNested()
    {
        return parentObject != null;
    }
    
    /**
     * Set object name. Removes the prefix of the parent (which defines the
     * structure) if present
     * 
     * @param name
     */
    public boolean setName(String name)
    {
        // Strips everything up to the last occurrence of the parent's full name plus a dot. With
        // parent "CUST.ADDR", both "CUST.ADDR.STREET" and "X.CUST.ADDR.STREET" store "STREET", so
        // this round-trips with getName.
        if (parentObject != null) {
            String pnameDot = parentObject.getName() + '.';
            int ind = name.lastIndexOf(pnameDot);
            if (ind > -1) {
                name = name.substring(ind + pnameDot.length());
            }
        }
        return super.setName(name);
    }

    /**
     * Return name. Adds the prefix of the parent (which defines the
     * structure) if needed
     */
    public String getName()
    {
        // Builds the name recursively up the parent chain. A stored "STREET" under "ADDR" under
        // "CUST" reads as "CUST.ADDR.STREET".
        String name = super.getName();
        if (parentObject != null) {
            name = parentObject.getName() + '.' + name;
        }
        return name;
    }
    
    /**
     * Each segment is quoted on its own when forced, already quoted, or invalid for the validator.
     * For example, parent ADDR and child "my col" give ADDR."my col".
     */
    public String getFormatedName(NameValidator sd, boolean quoted) {
        String fname = super.getName();
        if (quoted || getNameHasQuotes() || !sd.isValidName(fname)) {
            fname = '"' + fname + '"';
        }
        if (parentObject != null) {
            fname = parentObject.getFormatedName(sd, quoted) + '.' + fname;
        }
        return fname;
    }

    /**
     * Return real short name (without structure prefixes)
     * 
     * @return
     */
    public String getShortName()
    {
        // Applies the same prefix stripping as setName to the stored name, without changing it.
        String name = super.getName();
        if (parentObject != null) {
            String pnameDot = parentObject.getName() + '.';
            int ind = name.lastIndexOf(pnameDot);
            if (ind > -1) {
                name = name.substring(ind + pnameDot.length());
            }
        }
        return name;
    }

    /**
     * @return
     */
    public CollectionType getCollectionType()
    {
        return collectionType;
    }

    /**
     * @param collectionType
     */
    public void setCollectionType(CollectionType collectionType)
    {
        this.collectionType = collectionType;
    }

    /**
     * Get collection type long name from proxy or own
     */
    public String getCollectionTypeLongName() {
        CollectionType collType = getCollectionType();
        if (collType != null) {
            StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
            if (sd != null) {
                CollectionTypeProxySet ctpSet = sd.getCollectionTypeProxySet();
                if (ctpSet != null) {
                    // search and return proxy
                    CollectionTypeProxy ctp = (CollectionTypeProxy) ctpSet.getProxy(collType.getObjectID());
                    if (ctp != null) {
                        return ctp.getLongName();
                    } 
                }
            }
            // proxy not found - return object long name
            return collType.getName();
        }
        // Returns the stored raw name when no collection type is resolved.
        return collectionTypeLongName;
    }

    /**
     * Set collection type by found in connected StorageDesign
     */
    public void setCollectionTypeLongName(String longName) {
        // Same resolution rules as setStructuredTypeLongName, using collection type proxies and
        // sets.
        CollectionType collType = null;
        if (longName != null && !longName.isEmpty()) {
            this.collectionTypeLongName = longName;
            int ind = longName.indexOf('.');
            if (ind > -1) {
                // resolve long name by proxy from connected StorageDesign
                String user = longName.substring(0, ind);
                String name = longName.substring(ind + 1);
                StorageDesign sd = getDesign().getRelationalDesign().getStorageDesign();
                if (sd != null) {
                    CollectionTypeProxySet ctpSet = sd.getCollectionTypeProxySet();
                    if (ctpSet != null) {
                        CollectionTypeProxy ctp = ctpSet.getByOwnerAndName(user, name);
                        if (ctp != null) {
                            collType = ctp.getCollectionType();
                        }
                    }
                }
            } else {
                collType = getDesign().getDataTypesDesign().getCollectionTypeSet().getByName(longName);
            }
        } else {
            this.collectionTypeLongName = null;
        }
        this.setCollectionType(collType);
    }

    /**
     * Returns an empty string by default
     */
    public String getSize() {
        return "";
    }
    
    /**
     * Extended functionality - set also container dirty status
     */
    public void setDirty(boolean dirty) {
        // Only a dirty state is pushed up to the container. Clearing dirty here never clears the
        // container.
        super.setDirty(dirty);
        if (dirty && getContainer() != null) {
            getContainer().setDirty(dirty);
        }
    }
    
    /*
     * Get AVT sorting order
     */
    public int getAVTSortOrder()
    {
        return avtSortOrder;
    }
    
    /*
     * Set AVT sorting order (component controlled).
     */
    public void setAVTSortOrder(int sortOrder)
    {
        this.avtSortOrder = sortOrder;
    }

    /**
     * @return the nestedObjects
     */
    public List getNestedObjects()
    {
        return nestedObjects;
    }

    public Object translateIdToObject(String tag, String id)
    {
        // lookup structured types in design
        Object object = null;
        // Tags match case-insensitively. If the id is not found, lookup falls back to the
        // superclass.
        if ("structuredType".equalsIgnoreCase(tag)) {
            object = this.getDesign().getDataTypesDesign().getStructuredTypeSet().getObjectByID(id);
        } else if ("collectionType".equalsIgnoreCase(tag)) {
            object = this.getDesign().getDataTypesDesign().getCollectionTypeSet().getObjectByID(id);
        } 
        if (object != null) {
            return object;
        }
        // try to process in DesignObject
        return super.translateIdToObject(tag, id);
    }

    public AVT createAVT()
    {
        return new AVT();
    }  

    /*
     * Create a list of array elements from the AVT set
     */
    public List getAVTList()
    {
        List list = new ArrayList();
        // Goes through getAVTs, so the list comes out in numeric order when that ordering applies.
        for (Iterator it = this.getAVTs().iterator(); it.hasNext();) {
            AVT avt = (AVT) it.next();
            list.add(avt);
        }
        return list;
    }
    
    /*
     * Set values in the internal AVT set according to the values in the input list
     */
    public void applyAVTList(List avtList)
    {
        // Replaces the whole set. The internal TreeSet has no comparator, so list elements must be
        // mutually comparable and duplicates collapse.
        this.avts.clear();
        this.avts.addAll(avtList);
    }
    
	@Override
	public void setObjectID(String id) {
		// The old id is read before the superclass replaces it. The first assignment registers
		// this object in the container's local id map, and a later change to a different non-null
		// id remaps it.
		String oldID = getObjectID();
		super.setObjectID(id);
		ContainerObject container = this.getContainer();
		if (container != null && oldID == null) {
			container.putInLocalIDMap(id, this);
        } 
		if (container != null && id != null && oldID != null && !id.equals(oldID)) {
			container.updateLocalObjectId(oldID, id);
        } 
	}

	/**
	 * @return the referedAttribute
	 */
	public String getReferedAttribute() {
		return referedAttribute;
	}

	/**
	 * @param referedAttribute the referedAttribute to set
	 */
	public void setReferedAttribute(String referedAttribute) {
		this.referedAttribute = referedAttribute;
	}
	
	/**
	 * Sets whether this is mandatory constraint ("NOT NULL"), or optional (nulls allowed).
	 */
	public void setMandatory(boolean mandatory){
		// Passing false also clears unique through setNullsAllowed(true).
		setNullsAllowed(!mandatory);
	}
	
	/**
	 * Returns true if this is mandatory constraint ("NOT NULL"), false if it is optional (nulls allowed).
	 */
	public boolean isMandatory(){
		return !getNullsAllowed();
	}
	
	public boolean isRemoteObject() {
		if (getContainer() != null) {
			return getContainer().isRemoteObject();
        }
		return false;
	}

	public boolean isInOptionalFK() {
		return false;
	}
	
	public boolean isSurrogateColumn(){
		return false;
	}
	
	public void setCheckConstraintValue(String condition){
		
		String checkPart = condition;

		// add the condition to the existing check constraint (or a new one) and stop using domain constraints
		if (! "".equals(checkPart) ){
            CheckConstraint cconstraint = getCheck();
            if (cconstraint == null) {
            	cconstraint = new CheckConstraint();
            }
            cconstraint.add(GenericConstraint.getStaticInstance(), checkPart);
            setUseDomainConstraints(false);
            setCheck(cconstraint);
		}
	}
}
