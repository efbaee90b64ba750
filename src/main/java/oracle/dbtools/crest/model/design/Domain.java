/*
 * Models a domain: a named logical datatype with size, precision and scale parameters, plus a
 * check constraint, a value list and AVTs, stored in a domain file. Physical types are built
 * lazily for each RDBMS name from the logical type and the parameters, then cached in dataTypes.
 * Changing a parameter or the logical type clears that cache, so the next getDataType call
 * rebuilds it. The domain listens to its logical type and to each physical type it has been given,
 * and turns physical type changes into DATATYPE_SIZEINFO_CHANGED. The file name decides where the
 * domain is stored and whether it belongs to the system design.
 */
package oracle.dbtools.crest.model.design;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.crest.imports.domains.DomainPropertiesComparator;
import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.datatype.DataTypeListener;
import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;

/**
 * This class is basic implementation of domain. Domain is type with these characteristics:
 * <ul>
 *  <li>has logical type
 *  <li>has associated physical type
 *  <li>has constraints
 *  <li>has name & comments
 * </ul>
 * Domain has it's logical type and physical type modifiers (size, precision, scale).
 *
 * @see ConstrainedObject
 * @see MDDataType
 */
public class Domain extends DesignObject implements DataTypeListener, ObjectListener, ConstrainedObject
{
    // Events
    public final static ObjectChangeEvent CONSTRAINT_CHANGED;
    public final static ObjectChangeEvent DATATYPE_CHANGED;
    public final static ObjectChangeEvent LOGICALTYPE_CHANGED;
    public final static ObjectChangeEvent DATATYPE_SIZEINFO_CHANGED;
    public final static ObjectChangeEvent FILENAME_CHANGED;

    /**
     * The events are static, so every Domain instance fires the same five event objects;
     * clearEvents resets the affected object on each of them.
     */
    static
    {
        CONSTRAINT_CHANGED = new ObjectChangeEvent(Messages.getString("Domain.ConstraintChanged")); //$NON-NLS-1$
        DATATYPE_CHANGED = new ObjectChangeEvent(Messages.getString("Domain.DatatypeChanged")); //$NON-NLS-1$
        LOGICALTYPE_CHANGED = new ObjectChangeEvent(Messages.getString("Domain.LogicalDatatypeChanged")); //$NON-NLS-1$
        DATATYPE_SIZEINFO_CHANGED = new ObjectChangeEvent(Messages.getString("Domain.DatatypeSizePrecisionScaleChanged")); //$NON-NLS-1$
        FILENAME_CHANGED = new ObjectChangeEvent(Messages.getString("Domain.DomainFilenameChanged")); //$NON-NLS-1$
    }

    // Domain
    public final static String TYPE_NAME = "Domain"; //$NON-NLS-1$
    /**
     * setFileName, getOwnerDesignName and getStorageName compare the file name against this value
     * to mark a domain that lives in the system types file.
     */
    public final static String DEFAULT_FILE = "defaultdomains";
    
    private String fileName;
    private LogicalDatatype logicalType;
    /**
     * Maps a parameter name such as "size", "precision" or "scale" to a non-empty string, because
     * setDataTypeParameter removes the key instead of storing null or "". Being a TreeMap, it
     * returns the keys in sorted order.
     */
    private Map parameters = new TreeMap();
    /**
     * Cache of physical types keyed by RDBMS name. Entries are either derived in getDataType or
     * set explicitly, and any parameter or logical type change clears the whole map, explicit
     * entries included.
     */
    private Map dataTypes = new TreeMap();
    private CheckConstraint check;
    private ConstraintEnumeration valueList;
    private String defaultValue;
    private String unitOfMeasure;
    /**
     * Created as a TreeSet in setDefaultValues, so AVTs are kept in their natural order; getAVTs
     * may return a differently ordered copy instead.
     */
    private Set avts;
    private int avtSortOrder = 0;

    private String synonym;
    private String dimension = ""; //$NON-NLS-1$
    private boolean readonly = false;
    private boolean persisted;
    private SensitiveType sensitiveType;
    private String sensitiveTypeDesc;

    /**
     * Default constructor.
     * @param parent design containing domain
     */
    public Domain(DesignPart parent)
    {
        super(parent);
        // Runs after super so the comment and the other defaults are applied to an object the
        // parent already knows.
        setDefaultValues();
    }

    public void setDefaultValues()
    {
    	synonym="";
        // A new domain starts in the default file, so isDefault is true and getOwnerDesignName
        // reports the system design until setFileName gives it another file.
        fileName = DEFAULT_FILE; //$NON-NLS-1$
        logicalType = null;
        check = null;
        // Only the AVT set is replaced here; parameters and dataTypes keep their contents.
        avts = new TreeSet();
        valueList = null;
        setComment(""); //$NON-NLS-1$
    }

    /**
     * Return type name that is appropriate for this object
     *
     * @return object type name
     */
    public String getObjectTypeName()
    {
        return TYPE_NAME;
    }

    /**
     * Get current physical type.
     * Physical type is not defined in domain and it can depends on access method (like ANSI SQL, Oracle, SQL Server).
     * Physical type here means data definition for database storage.
     *
     * @return current physical type
     */
    public MDDataType getDataType()
    {
        // Uses the design's currently selected RDBMS type as the cache key.
        return getDataType(getSelectedRDBMSType().toString());
    }

    /**
     * Get current physical type for specific database dialect.
     * Physical type is not defined in domain and it can depends on access method (like ANSI SQL, Oracle, SQL Server).
     * Physical type here means data definition for database storage.
     *
     * @param rdbmsName database dialect
     *
     * @return current physical type
     */
    public MDDataType getDataType(String rdbmsName)
    {
        // On the first request for a dialect the type is derived from the logical type and the
        // parameters, and the result is cached even when it is null.
        if (! dataTypes.containsKey(rdbmsName))
        {
            MDDataType type;
            type = ContainedObjectWithDomain.getDataTypeWithDefaults(getLogicalDatatype(), parameters, rdbmsName);
            dataTypes.put(rdbmsName, type);
        }

        // fall back when not declare unknown data type
        if (dataTypes.get(rdbmsName) == null && getDesign() != null)
            dataTypes.put(rdbmsName, getDesign().getDTFactoryInstance(rdbmsName).createStringEncodedType("UNKNOWN"));//$NON-NLS-1$
        
        return (MDDataType)dataTypes.get(rdbmsName);
    }

    /**
     * Set current physical type.
     * Physical type is not defined in domain and it can depends on access method (like ANSI SQL, Oracle, SQL Server).
     * Physical type here means data definition for database storage.
     *
     * @param physicalType physical type to be set
     */
    public void setDataType(MDDataType physicalType)
    {
        setDataType(getSelectedRDBMSType().toString(), physicalType);
    }

    /**
     * Set physical type for specific database dialect.
     * Physical type is not defined in domain and it can depends on access method (like ANSI SQL, Oracle, SQL Server).
     * Physical type here means data definition for database storage.
     *
     * @param rdbmsName database dialect
     * @param physicalType physical type to be set
     */
    public void setDataType(String rdbmsName, MDDataType physicalType)
    {
        // Setting the same instance returns without firing an event. Otherwise the previous type
        // stops notifying this domain, so only the current type can trigger
        // DATATYPE_SIZEINFO_CHANGED.
        if (dataTypes.containsKey(rdbmsName))
            if (dataTypes.get(rdbmsName) == physicalType) 
                return;
            else
                ((MDDataType)dataTypes.get(rdbmsName)).removeDataTypeListener(this);
        
        dataTypes.put(rdbmsName, physicalType);
        // physicalType must be non-null, since it is registered as a listener source here.
        physicalType.addDataTypeListener(this);
        fireChange(DATATYPE_CHANGED);
    }

    public void setDataTypeParameter(String key, String value)
    {
        // A null or empty value removes the parameter and clears all cached physical types, even
        // when the key was absent.
        if (value == null || "".equals(value)) //$NON-NLS-1$
        {
            parameters.remove(key);
            dataTypes.clear();
        }
        else
        {
            String old = (String)parameters.get(key);
            // Only a new or different value is stored and clears the cache; for example, setting
            // size to "10" twice clears dataTypes once.
            if (old == null || (old != null && ! old.equals(value)) ) 
            {
                parameters.put(key, value);
                dataTypes.clear();
            }
        }
    }

    public String getDataTypeParameter(String key)
    {
        Object value = parameters.get(key);

        // A missing parameter reads as "", so callers never see null.
        if (value == null)
            value = ""; //$NON-NLS-1$
        
        return (String)value;
    }

    public String getSize()
    {
        return getDataTypeParameter("size"); //$NON-NLS-1$
    }

    public String getPrecision()
    {
        return getDataTypeParameter("precision"); //$NON-NLS-1$
    }

    public String getScale()
    {
        return getDataTypeParameter("scale"); //$NON-NLS-1$
    }

    public Iterator getDataTypeParameterNames()
    {
        return parameters.keySet().iterator();
    }


    public void setLogicalDatatype(LogicalDatatype logicalType)
    {
        // Compares by identity. The old type is detached and the cache cleared, but
        // LOGICALTYPE_CHANGED fires only when the new type is non-null.
        if (this.logicalType != logicalType)
        {
            dataTypes.clear();

            if (this.logicalType != null) this.logicalType.removeObjectListener(this);

            this.logicalType = logicalType;

            if (logicalType != null)
            {
                logicalType.addObjectListener(this);
                fireChange(LOGICALTYPE_CHANGED);
            }
        }
    }

    public LogicalDatatype getLogicalDatatype()
    {
        // Lazily takes the design's default type and stores it without registering as a listener
        // or clearing the cache; this needs a non-null design.
        if (logicalType == null)
            logicalType = getDesign().getLogicalDatatypeSet().getDefaultType();

        return logicalType;
    }

    public LogicalDatatype[] getAvailableLogicalDatatypes()
    {
        return (LogicalDatatype[])getDesign().getLogicalDatatypeSet().toArray();
    }

    public String[] getRequiredParametersNames()
    {
        return getLogicalDatatype().getRequiredParameters();
    }

    /**
     * Joins the required parameter names with "; ", so {"size","precision"} gives "size;
     * precision".
     */
    public String getRequiredParametersRepresentation()
    {
        StringBuffer buffer = new StringBuffer();
        String[] array = getRequiredParametersNames();
        for (int i = 0; i < array.length; ++ i)
        {
            if (i != 0) buffer.append("; "); //$NON-NLS-1$
            buffer.append(array[i]);
        }
        return buffer.toString();
    }

    public String getUnits()
    {
        String size = getSize();
        // Splits the size on one space: "20 CHAR" gives "CHAR", while "20", or any value with more
        // than one space, gives "".
        String[] parts_n = size.split(" "); //$NON-NLS-1$
        if (parts_n.length == 2)
            return parts_n[1];
        
        return ""; //$NON-NLS-1$
    }

    // support for system types & domains
    public void setFileName(String fileNameNoExtension) 
    {
        // Only a real change is applied and fires FILENAME_CHANGED; moving to DEFAULT_FILE also
        // hands ownership to the system design.
        if (! fileName.equals(fileNameNoExtension))
        {
            fileName = fileNameNoExtension;
            if (DEFAULT_FILE.equals(fileNameNoExtension))
                setOwnerDesignName(Design.getSystemDesignName());

            fireChange(FILENAME_CHANGED);
        }
    }

    public String getFileName() 
    {
        return fileName;
    }

    public String getOwnerDesignName()
    {
        // Domains in the default file report the system design whatever owner name is stored.
        if (DEFAULT_FILE.equals(getFileName()))
            return Design.getSystemDesignName();
        
        return super.getOwnerDesignName();
    }
    
    /**
     * Used to listen to changes of other objects.
     */
    public void changed(DesignObject object, ObjectChangeEvent event)
    {
    }

    /**
     * Used to listen to changes related to {@link MDDataType MDDataType}.
     */
    public void changed(MDDataType type)
    {
        // Any change on a physical type this domain listens to is reported as a
        // size/precision/scale change.
        fireChange(DATATYPE_SIZEINFO_CHANGED);
    }

    /**
     * Return prefix for identifiers identifying domains, taken from the
     * "domain id prefix" preference.
     *
     * @return (String) prefix associated with domain
     */
    public String getIDPrefix()
    {
        return getPreference("domain id prefix"); //$NON-NLS-1$
    }

    public boolean isDesignLevelAccessibleObject()
    {
        return true;
    }

    public int getNumberOfChildren()
    {
        return 0;
    }

    public oracle.dbtools.crest.model.ModelObject getChild(int index)
    {
        return null;
    }

    public int getIndexForChild(oracle.dbtools.crest.model.ModelObject child)
    {
        return -1;
    }

    public boolean isLeaf()
    {
        return true;
    }

    public Object getParent()
    {
        // The reported parent is the design's domain set, not the DesignPart passed to the
        // constructor.
        return getDesign().getDomainSet();
    }

    public String getSynonym() 
    {
        return synonym;
    }

    public void setSynonym(String synonym) 
    {
        // Fires NAME_CHANGED only when the synonym really changes.
        if (! this.synonym.equals(synonym))
        {
            this.synonym = synonym;
            fireChange(ObjectChangeEvent.NAME_CHANGED);
        }
    }

    public String getDimension()
    {
        return dimension;
    }

    public void setDimension(String dimension)
    {
        // A null dimension is always assigned and fires NAME_CHANGED; an equal non-null value
        // returns without an event.
        if (dimension != null && dimension.equals(this.dimension))
		{
			return;
		}
		this.dimension = dimension;
        fireChange(ObjectChangeEvent.NAME_CHANGED);
    }

    public void addAVT(AVT avt)
    {
        if (! avts.contains(avt))
            avts.add(avt);
    }

    public Set getAVTs()
    {
        // With more than one AVT and a numeric logical type, a new TreeSet ordered by numeric
        // begin value is returned. Changes to that copy do not reach avts; in every other case the
        // live set is returned.
        if (avts.size() > 1)
        {
            LogicalDatatype logicalDatatype = getLogicalDatatype();
            if (logicalDatatype != null && logicalDatatype.isNumeric())
            {
                TreeSet sortedSet = new TreeSet(new AVTNumberComparator());
                sortedSet.addAll(avts);
                return sortedSet;
            }
        }
        return avts;
    }

    /**
     * Parses both begin values as doubles and falls back to String.compareTo when either parse
     * fails. For example, "9" sorts before "10" numerically. Because TreeSet drops elements that
     * compare as 0, AVTs such as "1" and "1.0" collapse into one entry in the sorted copy.
     */
    private class AVTNumberComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            try
            {
                double d1 = Double.parseDouble(((AVT)o1).getBeginValue());
                double d2 = Double.parseDouble(((AVT)o2).getBeginValue());

                if(d1 > d2)
                    return 1;
                else if(d1 < d2)
                    return -1;
                else
                    return 0;
            }
            catch (Exception e)
            {
                return ((AVT)o1).getBeginValue().compareTo(((AVT)o2).getBeginValue());
            }
        }
    }

    public void removeAVT(AVT avt)
    {
        // AVTs are matched by their TreeSet ordering, not by identity.
        if (avts.contains(avt))
            avts.remove(avt);
    }

    public void clearAVTs()
    {
        avts.clear();
    }

    public String getAVTString()
    {
        return "View"; //$NON-NLS-1$
    }

    public ConstraintEnumeration getValueList()
    {
        return valueList;
    }

    public void setValueList(ConstraintEnumeration valueList)
    {
        this.valueList = valueList;
    }

    public Iterator getValueIterator()
    {
        return getValues().iterator();
    }

    /**
     * Works like getAVTs: a numeric logical type with more than one value gives a sorted copy, and
     * no value list gives a new empty TreeSet on each call.
     */
    public Set getValues()
    {
        ConstraintEnumeration constraintEnumeration = getValueList();

        if (constraintEnumeration != null)
        {
            Set valueSet = constraintEnumeration.getValues();
            
            if (valueSet.size() > 1)
            {
                LogicalDatatype logicalDatatype = getLogicalDatatype();
                if (logicalDatatype != null && logicalDatatype.isNumeric())
                {
                    TreeSet sortedSet = new TreeSet(new ValueComparator());
                    sortedSet.addAll(valueSet);
                    return sortedSet;
                }
            }
            return valueSet;
        }
        else 
            return new TreeSet();
    }

    /**
     * Compares the values as doubles and falls back to string order, so "2" precedes "10" here,
     * although plain string order would put "10" first.
     */
    private class ValueComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            try
            {
                double d1 = Double.parseDouble((String)o1);
                double d2 = Double.parseDouble((String)o2);

                if(d1 > d2)
                    return 1;
                else if(d1 < d2)
                    return -1;
                else
                    return 0;
            }
            catch (Exception e)
            {
                return ((String)o1).compareTo((String)o2);
            }
        }
    }

    public CheckConstraint getCheck()
    {
        return check;
    }

    public void setCheck(CheckConstraint check)
    {
        // Compares by identity and fires CONSTRAINT_CHANGED only on a change;
        // clearCheckConstraint, by contrast, nulls the field without any event.
        if (this.check != check)
        {
            this.check = check;
            fireChange(CONSTRAINT_CHANGED);
        }
    }

    public void setDefaultValue(String value)
    {
        defaultValue = value;
    }

    public String getDefaultValue()
    {
        String result = defaultValue;
        
        // A null default value reads as "".
        if (result == null)
            return ""; //$NON-NLS-1$
        else
            return defaultValue;
    }

    public void setUnitOfMeasure(String unitOfMeasure)
    {
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getUnitOfMeasure()
    {
        if (unitOfMeasure == null)
            return ""; //$NON-NLS-1$
        
        return unitOfMeasure;
    }
    
    /**
     * Create temporary object carrying the remote object ID of this domain.
     *
     * @return new temporary domain
     */
    public DesignObject getTempObject()
    {
        // The temporary domain is created under the logical design and carries only the remote
        // object ID; all other fields keep their defaults.
        Domain newDomain = new Domain(getDesign().getLogicalDesign());
        newDomain.setRemoteObjectID(getRemoteObjectID());
        return newDomain;
    }

    public void showPropertyDialog()
    {
    }

    /**
     * Copy data of this object.
     *
     * @param desObject copy
     */
    public void copy(DesignObject desObject, Map copyMap, boolean remoteObject)
    {
        // A remote copy transfers the same properties as copyTo except the file name, so the
        // target keeps its own storage file.
        if (remoteObject)
        {
            Domain domain = (Domain)desObject;
            domain.setName(getName());
            domain.setSynonym(getSynonym());
            domain.setLogicalDatatype(getLogicalDatatype());
            domain.setComment(getComment());
            // Copying an empty parameter removes that key in the target instead of storing "".
            domain.setDataTypeParameter("precision",getDataTypeParameter("precision"));
            domain.setDataTypeParameter("scale", getDataTypeParameter("scale"));
            domain.setDataTypeParameter("size", getDataTypeParameter("size"));
            DomainPropertiesComparator.copyCheckConstrant(this, domain);
            DomainPropertiesComparator.copyLOVConstrant(this, domain);
            DomainPropertiesComparator.copyRangeConstrant(this, domain);
            domain.setSensitiveType(getSensitiveType());
            
        } else
            copyTo((Domain)desObject);
    }

    /**
     * Copy data of this object.
     *
     * @param domain domain
     */
    public void copyTo(Domain domain)
    {
        // Each setter on the target fires its own change events, and the sensitive type is passed
        // by reference.
        domain.setName(getName());
        domain.setSynonym(getSynonym());
        domain.setLogicalDatatype(getLogicalDatatype());
        domain.setComment(getComment());
        domain.setFileName(getFileName());
        domain.setDataTypeParameter("precision",getDataTypeParameter("precision"));
        domain.setDataTypeParameter("scale", getDataTypeParameter("scale"));
        domain.setDataTypeParameter("size", getDataTypeParameter("size"));
        DomainPropertiesComparator.copyCheckConstrant(this, domain);
        DomainPropertiesComparator.copyLOVConstrant(this, domain);
        DomainPropertiesComparator.copyRangeConstrant(this, domain);
        domain.setSensitiveType(getSensitiveType());
   }

    /**
     * Set dirty.
     *
     * @param dirty set if object was modified
     */
    public void setDirty(boolean dirty)
    {
        // Only a true value stamps the change time and propagates dirtiness to the design; false
        // clears just this object's flag.
        this.dirty = dirty;
        
		if (dirty)
			getChange().setTimeNow();
        
        if (dirty)
            getDesign().setDirty(dirty);
    }

    public String getLogicalRepresentationName(boolean useLogicaltype)
    {
        String name = getName();

        if (! useLogicaltype)
            return name;
        
        // Builds the text from the logical type name. For a type NUMERIC, size "20" gives
        // "NUMERIC(20)"; with no size, precision "10" and scale "2" give "NUMERIC(10,2)"; scale
        // "0" gives "NUMERIC(10)". Size, precision or scale equal to "0" count as absent.
        if (getLogicalDatatype() != null)
        {
            name = getLogicalDatatype().getName();
            String size = getDataTypeParameter("size"); //$NON-NLS-1$
            if (size != null && !"".equals(size) && !"0".equals(size)) //$NON-NLS-1$ //$NON-NLS-2$
                return name + "(" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            
            size = getDataTypeParameter("precision"); //$NON-NLS-1$
            
            if (size != null && !"".equals(size) && !"0".equals(size)) //$NON-NLS-1$ //$NON-NLS-2$
            {
                String scale = getDataTypeParameter("scale"); //$NON-NLS-1$
                
                if (scale != null && !"".equals(scale) && !"0".equals(scale)) //$NON-NLS-1$ //$NON-NLS-2$
                    return name + "(" + size + "," + scale + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                else
                    return name + "(" + size + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return name;
    }

    public int getAVTSortOrder()
    {
        return avtSortOrder;
    }

    public void setAVTSortOrder(int sortOrder)
    {
        this.avtSortOrder = sortOrder;
    }

    public boolean isDefault()
    {
        // Compares the file name with the default file name ignoring case.
        return "defaultdomains".equalsIgnoreCase(fileName);
    }

	public boolean isReadOnly()
	{
		return readonly;
    }

    public void setReadOnly(boolean readonly)
    {
        this.readonly = readonly;
    }

    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    public void setDataTypeSize(String value)
    {
        setDataTypeParameter("size", value);
    }

    public String getDataTypeSize()
    {
        return getDataTypeParameter("size");
    }

    public void setDataTypePrecision(String value)
    {
        setDataTypeParameter("precision", value);
    }

    public String getDataTypePrecision()
    {
        return getDataTypeParameter("precision");
    }

    public void setDataTypeScale(String value)
    {
        setDataTypeParameter("scale", value);
    }

    public String getDataTypeScale()
    {
        return getDataTypeParameter("scale");
    }

    public ConstraintEnumeration createConstraintEnumeration()
    {
        // The new enumeration is bound to this domain's design but not attached; setValueList must
        // be called to use it.
        ConstraintEnumeration ce = new ConstraintEnumeration();
        ce.setDesign(getDesign());
        return ce;
    }

    public CheckConstraint createCheckConstraint()
    {
        // The new check constraint is not attached; call setCheck, which also fires
        // CONSTRAINT_CHANGED.
        CheckConstraint cc = new CheckConstraint();
        cc.setDesign(getDesign());
        return cc;
    }
    
    public void clearCheckConstraint() {
        check = null;
    }
    
    public void clearValueList() {
        valueList = null;
    }
    
    public AVT createAVT() {
        // The AVT is only created; addAVT or applyAVTList puts it in the domain.
        return new AVT();
    }
    
    public List getAVTList() {
        List list = new ArrayList();
        
        // Follows getAVTs, so the list is in numeric order for numeric logical types.
        Iterator it = getAVTs().iterator();
        while (it.hasNext()) {
            AVT avt = (AVT) it.next();
            list.add(avt);
        }
        
        return list;
    }
    
    public void applyAVTList(List avtList) {
        // Replaces the contents while keeping the same TreeSet, so the natural ordering and
        // duplicate removal apply to the new list.
        avts.clear();
        avts.addAll(avtList);
    }

    public static void clearEvents()
    {
        CONSTRAINT_CHANGED.setAffected(null);
        DATATYPE_CHANGED.setAffected(null);
        LOGICALTYPE_CHANGED.setAffected(null);
        DATATYPE_SIZEINFO_CHANGED.setAffected(null);
        FILENAME_CHANGED.setAffected(null);
    }

    public SensitiveType getSensitiveType()
    {
        return this.sensitiveType;
    }

    public void setSensitiveType(SensitiveType sensitiveType)
    {
        this.sensitiveType = sensitiveType;
    }
    
    public Object translateIdToObject(String propertyName, String id)
    {
        Object object = null;
        
        // A design-wide ID lookup comes first; the sensitive type set is searched only for the
        // property "sensitiveType" (ignoring case), and anything else goes to the parent class.
        object = getDesign().getDesignObject(id);
        if (object != null)
            return object;

    	if ("sensitiveType".equalsIgnoreCase(propertyName)) {
            object =  getDesign().getSensitiveTypeSet().getObjectByID(id);
    	}
    	
    	if (object != null) {
            return object;
    	}
        
        return super.translateIdToObject(propertyName, id);
    }

    public String getSensitiveTypeDescription()
    {
        return this.sensitiveTypeDesc;
    }

    public void setSensitiveTypeDescription(String sensitiveTypeDesc)
    {
        this.sensitiveTypeDesc = sensitiveTypeDesc;
    }

    public void clearDataTypesMap() {
        // Forces getDataType to rebuild each dialect's type on its next call.
        dataTypes.clear();
    }

    public Map getParametersMap() {
        // Returns the live map; edits made through it do not clear dataTypes the way
        // setDataTypeParameter does.
        return parameters;
    }

    @Override
    public String getStorageName() {
        try {
            if (getFileName().equalsIgnoreCase("defaultdomains")) {
                String domainsFile = new File(getDesign().getDefaultSystemTypesPath(), "/" + this.getFileName() + ".xml").getCanonicalPath();//$NON-NLS-1$
                return domainsFile;
            } else {
                String domainsFile = new File(getDesign().getStoragePath(), "/domains/" + this.getFileName() + ".xml").getCanonicalPath();//$NON-NLS-1$
                return domainsFile;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
