package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.ObjectListener;
import oracle.dbtools.crest.model.SensitiveType;
import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.design.constraint.AVT;
import oracle.dbtools.crest.model.design.constraint.CheckConstraint;
import oracle.dbtools.crest.model.design.constraint.ConstraintEnumeration;
import oracle.dbtools.crest.model.design.constraint.GenericConstraint;
import oracle.dbtools.crest.model.design.datatypes.Datatype;
import oracle.dbtools.crest.model.design.datatypes.DistinctType;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.relational.FKContainer;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Base class for contained objects that can use a domain, a logical data type, a distinct type,
 * a structured type or a collection type for their data type specification. The object listens
 * for changes of the used domain, logical data type and distinct type.
 */
public abstract class ContainedObjectWithDomain extends ContainedObject
    implements ObjectListener
{
/** Type constant for domain use. */
public static final short DOMAIN = 0;
/** Type constant for logical data type use. */
public static final short LOGICAL_TYPE = 1;
/** Type constant for distinct data type use. */
public static final short DISTINCT_TYPE = 2;
/** Type constant for structured type use. */
public static final short STRUCTURED_TYPE = 3;
/** Type constant for collection type use. */
public static final short COLLECTION_TYPE = 4;

/** Static constant indicating the value none for the type substitution. */
public static final String SUBST_NONE = "NONE"; //$NON-NLS-1$
/** Static constant indicating the value all for the type substitution. */
public static final String SUBST_ALL = "ALL"; //$NON-NLS-1$
/** Static constant indicating the value restricted for the type substitution. */
public static final String SUBST_RESTRICTED = "RESTRICTED"; //$NON-NLS-1$
/** Static array with all substitution options (for GUIs). */
public static final String[] SUBST_OPTIONS = {SUBST_NONE,SUBST_ALL,SUBST_RESTRICTED};

/** Type used for this object. One of the static type constants defined for this class. */
private short use = LOGICAL_TYPE;

private boolean reference = false;

/** Reference to domain. Can be null. */
private Domain domain;
/** 
	Reference to used logical data type. Holds the logical type of the domain
	when the domain is used.
*/
private LogicalDatatype logicalDatatype = null;
/** Reference to distinct type. Can be null. */
private DistinctType distinctType = null;

private boolean allowSubtypeSubstitution = true;

/** Parameters for data type. */
private Map parameters = new TreeMap();

private boolean restrictedTypeSubstitution = false;
private List permittedSubTypes = new ArrayList();

/** Flag indicating if this object uses the default value from the domain. */
private boolean usesDefault = false;
/** Default value. */
private String defaultValue;

/** Separated check constraint in the domain constraint. */
private String separatedCheckConstraint = "";

/** Separated range constraint in the domain constraint. */
private String separatedRangeConstraint = "";

/** Separated list of values in the domain constraint. */
private String separatedValueConstraint = "";

/** Separated  list of like pattern Strings in the domain constraint. */
private String separatedLikeConstraint = "";

/** The sensitive type of this object. */
private SensitiveType sensitiveType;
private String sensitiveTypeDesc;

protected String nativeDataType;

/**
 * Create empty object.
 * @param designPart Container for this object.
 */
public ContainedObjectWithDomain(DesignPart designPart) {
	super(designPart);
}

/**
 * Sets the domain attribute of the object.
 * @param domain Domain for this object. Can also be set to null.
 */
public void setDomain(Domain domain) {
	// Setting the same instance does nothing, so no listener is added twice and no event fires.
	if (this.domain == domain) return;
	if (this.domain != null) {
		this.domain.removeObjectListener(this);
	}
	this.domain = domain;
	if (domain != null) {
		// While the domain is used, the logical type follows the domain so that getLogicalDatatype
		// and the stored field agree.
		if (use == DOMAIN && logicalDatatype != domain.getLogicalDatatype()) {
			logicalDatatype = domain.getLogicalDatatype();
		}
		// The domain named "Unknown" is never listened to, so changes to it are not passed on to
		// this object.
		if (!"Unknown".equalsIgnoreCase(domain.getName())) {
			domain.addObjectListener(this);
		} 
		// The shared event constant has its affected object set only for the time of the firing
		// and is reset afterwards, because it is reused by every caller.
		ObjectChangeEvent event_ = ObjectChangeEvent.DOMAIN_CHANGED;
		event_.setAffected(domain);
		fireChange(event_);
		event_.setAffected(null);
	} else if (getUse() == DOMAIN) {
		setUse(LOGICAL_TYPE);
	} else { // there is no domain but use is different than domain
		logicalDatatype = null;
	}
}

/**
 * Returns the domain for this attribute. If no domain is set or the domain is not used, the
 * default domain of the design is returned.
 * @return The domain.
 */
public Domain getDomain() {
	// Rule: while the domain is not used or not set, the field is overwritten with the design's
	// default domain. The getter therefore changes state, and an earlier domain is lost when use
	// is not DOMAIN.
	if (domain == null || use != DOMAIN) {
		domain = getDesign().getDomainSet().getDefaultDomain();
	}
	return domain;
}

/**
 * Get actual data type depending on used design objects. In case of a domain or a distinct type is
 * used the type is derived from this type using the defined name parameters (like size,
 * precision).
 * @return The current defined data type.
 */
public Datatype getDataType() {
	// Types that are not set fall back to the default domain's type, except for the logical type,
	// which goes through getDataType(String) for the selected RDBMS.
	Datatype type = null;
	if (use == DOMAIN && getDomain() != null) {
		type = getDomain().getDataType();
	} else if (use == LOGICAL_TYPE) {
		String rdbmsName = getSelectedRDBMSType().toString();
		type = (MDDataType) getDataType(rdbmsName);
	} else if (use == DISTINCT_TYPE) {
		if (distinctType == null) { // no distinct type selected
			type = getDesign().getDomainSet().getDefaultDomain().getDataType();
		} else {
			type = distinctType;
		}	
	} else if (use == STRUCTURED_TYPE) {
		if (getStructuredType() == null) {
			// no type and no domain
			type = getDesign().getDomainSet().getDefaultDomain().getDataType();
		} else {
			type = getStructuredType();
		}
	} else if (use == COLLECTION_TYPE) {
		if (getCollectionType() == null) {
			// no type and no domain
			type = getDesign().getDomainSet().getDefaultDomain().getDataType();
		} else {
			type = getCollectionType();
		}
	} else {
		type = getPreferences().getDefaultType(getDesign());
	}
	return type;
}

/**
 * Builds the type for the given RDBMS from the parameters, filling missing values from the logical
 * type defaults for that RDBMS. A size of null, "" or "0" takes the default size, and a default
 * size of null, "" or "0" leaves the map unchanged. Precision and scale take their defaults only
 * when null or "". The parameters map itself is never changed; a copy is passed on. Example:
 * parameters {size="0"} with default size "20" give size "20".
 */
public static MDDataType getDataTypeWithDefaults(LogicalDatatype lt, Map parameters, String rdbmsName) {
	Map defaultValues = lt.getDefaultValues();
	Map defaults = (Map) defaultValues.get(rdbmsName);
	String defSize = "";
	String defPrecision = "";
	String defScale = "";
	if (defaults != null) {
		defPrecision = (String) defaults.get("precision_default_value");
		defSize = (String) defaults.get("size_default_value");
		defScale = (String) defaults.get("scale_default_value");
	}
	String precision = (String) parameters.get("precision");
	String size = (String) parameters.get("size");
	String scale = (String) parameters.get("scale");
	TreeMap nMap = new TreeMap();
	nMap.putAll(parameters);
	// Size is treated differently from precision and scale: a zero size counts as unset, but a
	// zero precision or scale is kept.
	if (size == null || "0".equals(size) || "".equals(size)) {
		if (defSize == null || "0".equals(defSize) || "".equals(defSize)) {
			// nothing to change
		} else {
			// put defSize
			nMap.put("size", defSize);
		}
	} else {
		nMap.put("size", size);
	}
	if (defPrecision != null && "".equals(defPrecision) == false &&
	 (precision == null || "".equals(precision))) {
		// put defPrecision
		nMap.put("precision", defPrecision);
	}
	if (defScale != null && "".equals(defScale) == false &&
	 (scale == null || "".equals(scale))) {
		// put defScale
		nMap.put("scale", defScale);
	}
	MDDataType type = lt.createDataType(rdbmsName, nMap);
	return type;
}

/**
 * Returns a Hive type name for this object. "String" is returned when no type is selected, when an
 * exception occurs, or when the use value is not handled.
 */
public String getDataTypePresentationForHive()
{
	// The logical type is resolved against the Oracle 12c RDBMS before it is turned into a Hive
	// type.
	RDBMSType rdbmsType = StorageDesignOraclev12c.RDBMS_TYPE;
	String rdbmsName = rdbmsType.getName();
	String type = "String";
	try {
		LogicalDatatype lt =  getLogicalDatatype();
		if (getUse() == DISTINCT_TYPE) {
			if (getDistinctType() == null) {// no distinct type selected
				return type; 
			}
			// For a distinct type its own logical type replaces the one of this object, and this
			// object's parameters are used with it.
			if (distinctType != null) {
				lt =  distinctType.getLogicalDataType();
 			}
		} 
		if (getUse() == DOMAIN)	{
			if (getDomain() == null) { // not domain selected
				return type;
				}
			// The domain's size, precision and scale are put into a map as strings, so a missing
			// value may be written as its string form instead of being left out.
			Map parameters = new TreeMap();
			parameters.put("size", "" + getDomain().getDataTypeSize());
			parameters.put("precision", "" + getDomain().getDataTypePrecision());
			parameters.put("scale", "" + getDomain().getDataTypeScale());
			lt = getDomain().getLogicalDatatype();
			type = lt.getDataTypeForHive(parameters);
			// A direct Hive mapping of the logical type wins; only without one is the Oracle type
			// text converted.
			if (type != null) {
				return type;
				}
			type = getDomain().getDataType(rdbmsName).toString();
			type = lt.transformOracleTypeToHive(type);			
		} 
		else if (getUse() == LOGICAL_TYPE || getUse() == DISTINCT_TYPE)
		{
			if (lt == null) { // not lt selected
				return type;
				}
			type = lt.getDataTypeForHive(parameters);
			if (type != null) {
				return type;
				}
			type = getDataTypeWithDefaults(lt, parameters, rdbmsName).toString();
			type = lt.transformOracleTypeToHive(type);
		} 
		else if (getUse() == STRUCTURED_TYPE) {
			if (getStructuredType() == null) {
				return type;
			}
			return getStructuredType().getDataTypePresentationForHive();
		}
		else if (getUse() == COLLECTION_TYPE) {
			if (getCollectionType() == null) {
				// no type and no domain
				return type;
			} 
			return getCollectionType().getDataTypePresentationForHive();
		}
		else
		{
			if ("String".equalsIgnoreCase(type)) {
				return type;
			}
		}
	} catch (Exception e) {
		Logger.error(e); 
	}
	return type;
}

/**
 * Get actual data type depending on used design objects. In case of a domain or a distinct type is
 * used the type is derived from this type using the defined name parameters (like size,
 * precision).
 * @param rdbmsName The RDBMS that shall be used for data type creation.
 * @return The current defined data type.
 */
public Datatype getDataType(String rdbmsName) {
	if (getUse() == DOMAIN) {
		if (getDomain() == null) { // not domain selected
			return getPreferences().getDefaultType(getDesign());
		} else {
			return getDomain().getDataType(rdbmsName);	
		}		
	} else if (getUse() == LOGICAL_TYPE) {
		// A missing logical type is replaced for good by the design's "unknown" logical type, so
		// this getter changes state the first time it runs.
		if (this.logicalDatatype == null) {
			// fall back to the unknown logical type
			this.logicalDatatype = 
			(getDesign().getLogicalDatatypeSet().getByName("unknown", false)); 
		}
		LogicalDatatype lt =  getLogicalDatatype();
		return getDataTypeWithDefaults(lt,parameters,rdbmsName);
	} else if (getUse() == DISTINCT_TYPE) {
		if (getDistinctType() == null) { // no distinct type selected
			return getPreferences().getDefaultType(getDesign());
		} else if (distinctType != null && rdbmsName.startsWith("Oracle")) { 
			LogicalDatatype logicalDatatype = distinctType.getLogicalDataType();
			if (logicalDatatype != null) { 
				Map dtParams = (Map) new TreeMap();
				String dtSize = distinctType.getSize();
				// Size "" or "0" and a precision or scale of 0 count as unset and are left out, so
				// the logical type's defaults can apply.
				if ((dtSize != null) && (dtSize.length() > 0) && (!dtSize.equals("0"))) {
					dtParams.put("size", dtSize);
				}
				int dtPrecision = distinctType.getPrecision();
				if (dtPrecision != 0) {
					dtParams.put("precision", String.valueOf(dtPrecision));
				}
				int dtScale = distinctType.getScale();
				if (dtScale != 0) {
					dtParams.put("scale", String.valueOf(dtScale));
				}
				MDDataType type = logicalDatatype.createDataType(rdbmsName, dtParams);
				return type;
			}
		} 
		return distinctType;
	} else if (getUse() == STRUCTURED_TYPE) {
		if (getStructuredType() == null) {
			// no type and no domain
			return getPreferences().getDefaultType(getDesign());
		} else {
			return getStructuredType();
		}
	} else if (getUse() == COLLECTION_TYPE) {
		if (getCollectionType() == null) {
			// no type and no domain
			return getPreferences().getDefaultType(getDesign());
		} else {
			return getCollectionType();
		}
	} else {
		// Only reached for a use value outside the constants, which setUse rejects.
		return null;
	}
}

/**
 * Returns a string with the value of the data type for the given rdbms containing all defined
 * parameters.
 * @return The data type.
 */
public String getDatatypeString(String rdbmsName) {
    // A native data type that is not empty and not "unknown" overrides every derived type.
    String nt = getNativeDataType();
	if ( nt != null && !nt.isEmpty() && !"unknown".equalsIgnoreCase(nt) )
	{
		return nt;
	}
	
    String dtype = "";
	Datatype type = getDataType(rdbmsName);
	if (type == null) {
		dtype = getPreferences().getDefaultType(getDesign()).getName();
	} else {
		StringBuffer buff = new StringBuffer();
		// DB2/UDB writes a reference as "REF (type)"; other RDBMS write "REF type".
		if (rdbmsName.indexOf("DB2/UDB") > -1) {
			if (use == STRUCTURED_TYPE && isReference()) {
				buff.append("REF (");
				buff.append(type.toString()).append(')');
			} else {
				buff.append(type.toString());
			}
		} else {
			if (use == STRUCTURED_TYPE && isReference()) {
				buff.append("REF ");
			}
			buff.append(type.toString());
		}
		dtype = buff.toString();
	}
	return dtype;
}

/**
 * Returns the design-level type text; an empty string is returned when the selected type is
 * missing.
 */
public String getGenericDatatypeString() {
	if (getUse() == DOMAIN) {
		Domain domain = getDomain();
		if (domain != null) {
			return domain.getName();
		} 
	} else if (getUse() == LOGICAL_TYPE) {
		LogicalDatatype logDatatype = getLogicalDatatype();
		String logDatatypeName = logDatatype.toString();
		String rdbmsName = getSelectedRDBMSType().toString();
		MDDataType type = logDatatype.createDataType(rdbmsName, parameters);
		if (type == null) {
			return logDatatypeName;
		} else {
			// Interval types keep the text of the created type, because their parameters belong
			// inside the name.
			if (logDatatypeName.startsWith("INTERVAL")) {
				return type.toString();
			}
			StringBuffer logical = new StringBuffer(logDatatypeName);
			// Size wins over precision. Scale is shown when it is not 0 or when the precision is
			// "*". Example: precision 10 and scale 2 give "NAME (10, 2)".
			if (type.hasSize() && !"".equals(getSize())) {
				logical.append(' ');
				logical.append('(').append(getSize()).append(')');
			} else if (type.hasPrecision() && type.getPrecision() > 0) {
				logical.append(' ');
				logical.append('(').append(type.getPrecisionStr());
				if (type.hasScale() && (type.getScale() != 0 || "*".equals(type.getPrecisionStr()))) {
					logical.append(',').append(' ').append(type.getScale());
				}
				logical.append(')');
			}			
			return logical.toString();
		}
	} else if (getUse() == DISTINCT_TYPE) {
		if (getDistinctType() != null) {
			return getDistinctType().getName();
		}
	} else if (getUse() == STRUCTURED_TYPE) {
		if (getStructuredType() != null) {
			if (isReference()) {
				return "REF " + getStructuredType().getName();
			} else {
				return getStructuredType().getName();	
			}			
		}
	} else if (getUse() == COLLECTION_TYPE) {
		if (getCollectionType() != null) {
			return getCollectionType().getName();
		}
	}
	return "";
}

/**
 * Returns the defined logical datatype.
 * @return The logical datatype. In case a domain is used or no 
 * logical type is set the logical type of the
 * domain is returned.
 */
public LogicalDatatype getLogicalDatatype() {
	if (getUse() == DOMAIN && getDomain() != null) {
		return getDomain().getLogicalDatatype();
	}
	// Without an own logical type the domain's type is returned, which is the default domain when
	// the domain is not used.
	if (logicalDatatype == null) {
		return getDomain().getLogicalDatatype(); //not created yet
	} 
    return logicalDatatype;
}

public void setLogicalDatatype(LogicalDatatype logicalType) {
	// Passing null removes the listener from the old type, but no change event is fired.
	if (logicalDatatype == logicalType) return;
    if (logicalDatatype != null) {
		logicalDatatype.removeObjectListener(this);	
    } 
    logicalDatatype = logicalType;
	if (logicalType != null) { //set to new value
		logicalType.addObjectListener(this);
		ObjectChangeEvent event_ = ObjectChangeEvent.LOGICALDATATYPE_CHANGED;
		// The event carries the domain, not the logical type, as its affected object.
		event_.setAffected(domain);
		fireChange(event_);
		event_.setAffected(null);
	} 

}

public Map getParameters() {
	return parameters;
}

public void setParameters(Map parameters) {
	this.parameters = parameters;
}

public String getPrecision() {
	if (use == DOMAIN && getDomain() != null) {
		return getDomain().getPrecision();
	}
	return getDataTypeParameter("precision"); //$NON-NLS-1$
}

public String getScale() {
	if (use == DOMAIN && getDomain() != null) {
		return getDomain().getScale();
	}
	return getDataTypeParameter("scale"); //$NON-NLS-1$
}

@Override
public String getSize() {
	if (use == DOMAIN && getDomain() != null) {
		return getDomain().getSize();
	}
	return getDataTypeParameter("size"); //$NON-NLS-1$
}

/**
 * A null or empty value removes the key, so getDataTypeParameter then returns "".
 */
public void setDataTypeParameter(String key, String value) {
	if (value == null || "".equals(value)) { //$NON-NLS-1$
		parameters.remove(key);
	} else {
		parameters.put(key, value);		
	}
}

/**
 * The size may hold units after a space, e.g. "20 BYTE" gives "20" here and "BYTE" from getUnits.
 */
public String getSizeOnly() {
	String size = getSize();
	String[] parts = size.split(" ");
	if (parts.length > 0) {
		return parts[0];
	}
	return "";
}

public String getUnits() {
	String size = getSize();
	String[] parts = size.split(" ");
	// Units are only returned when the size has exactly two space-separated parts.
	if (parts.length == 2) {
		return parts[1];
	} 
	return "";
}

public String getDataTypeParameter(String key) {
	Object value = parameters.get(key);
	if (value == null) {
		value = "";//$NON-NLS-1$
	}
	return (String) value;
}

public ContainerWithKeyObject getContainerWithKeyObject() {
	return (ContainerWithKeyObject) getContainer();
}

public boolean isPKElement() {
	ContainerWithKeyObject cont = getContainerWithKeyObject();
 	return cont != null && cont.getPK() != null &&
 		cont.getPK().contains(this);
}

@Override
public void changed(DesignObject object, ObjectChangeEvent event) {
	// When the used distinct type is removed, its logical type and parameters are copied here
	// first, then the object switches to the logical type. The event is passed on in every case.
	Object obj = event.getAffected();
	if (obj instanceof DistinctType) {
		if (event == ObjectChangeEvent.OBJECT_REMOVED) {
			((DistinctType) obj).copyLogicalTypeAndParamsTo(this);
			setDirty(true);
			setUse(LOGICAL_TYPE);
			setDistinctType(null);
		}		
	}
	fireChange(event);
}

/**
* Set the value that indicates if the default value of the domain
* shall be used for this attribute.
*/
public void setUsesDefaultValue(boolean value) {
	boolean old_value = usesDefault;
	usesDefault = value;
	if (old_value != value) {
		fireChange(ObjectChangeEvent.USE_DEFAULT_CHANGED);
	}
}

/**
 * Returns the value that indicates if the default value of the domain
 * shall be used for this object.
 * @return <code>true</code>, if the default value of the domain used 
 * by this object shall be used, <code>false</code> else.
*/
public boolean getUsesDefaultValue() {
	return usesDefault;
}

/**
 * Sets the default value. If the domain is used and the value equals the default
 * value of the domain, the own default value is cleared.
 * @param value The default value.
 */
public void setDefaultValue(String value) {
	// A default equal to the domain's default is stored as null, so the domain's value is
	// inherited and follows later changes.
	if (value != null && !"".equals(value) && domain != null 
		&& use == DOMAIN) {
		String domDef = domain.getDefaultValue();
		if (domDef != null && domDef.equals(value)) {
			defaultValue = null;
			return;
		}
	}
	defaultValue = value;
}

/**
* Returns the value of the default value property. For a connected attribute the default value
* of the domain will be returned if the default value is not set for the attribute.
* @return The string.
*/
public String getDefaultValue() {
	String result = defaultValue;
	if (result == null || "".equals(result)) {
		if (domain != null && use == DOMAIN) {
			result = domain.getDefaultValue();
			if (result == null) {
				result = ""; //$NON-NLS-1$
			}
			return result;
		}
		return ""; //$NON-NLS-1$
	}
	return defaultValue;
}

/**
* Returns the list of values defined for this object. If the constraints
* of the domain are used, the list of values of the domain is returned,
* otherwise the own list of values.
*/
@Override
public ConstraintEnumeration getValueList() {
	if (getUseDomainConstraints()) {
		return getDomain().getValueList();
	} else {
		return super.getValueList();
	}
}

/**
 * Returns the position of the object in the PK. Defined for convenience 
 * @return The position - beginning with 0 - or -1, if this object is no PK element.
 */
public int getPositionInPK() {
	if (getContainerWithKeyObject() != null && getContainerWithKeyObject().hasPK()) {
		return getContainerWithKeyObject().getPK().getIndexOf(this);
	} else {
		return -1;
	}
}

/**
 * If set to <code>true</code> the constraints defined for the 
 * domain shall be used for this object.
 *<br/>
 * Note: As long as the domain is not used, the return value
 * will always be <code>false</code>.
 * @return <code>true</code> or <code>false</code>.
*/
@Override
public boolean getUseDomainConstraints() {
    // Domain constraints only apply while the domain is used, whatever flag the superclass holds.
    return use == DOMAIN && super.getUseDomainConstraints();
}

/**
 * Can be set to <code>false</code> to indicate that instead of the constraints
 * of the domain the own constraints shall be used.
 * @param value <code>True</code> or <code>false</code>.
*/
@Override
public void setUseDomainConstraints(boolean value) {
    super.setUseDomainConstraints(value);
}

/**
 * The distinct type used as type for this object.
 * @return The distinct type or <code>null</code> if it was not set before.
 */
public DistinctType getDistinctType() {
	return distinctType;
}

public void setDistinctType(DistinctType distinctType) {
	// The listener is removed only when the type changes. When the same type is set again,
	// addObjectListener below may still be called once more.
	if (this.distinctType != distinctType && this.distinctType != null) {
		this.distinctType.removeObjectListener(this);		
	} 
	this.distinctType = distinctType;
	if (this.distinctType != null) {
		ContainerObject container = getContainer();
		// Backup containers do not listen to distinct types, so their copies are not changed by
		// events.
		if (container != null && !container.isBackup()) {
			this.distinctType.addObjectListener(this);
		}
	}
}

/**
 * Returns the use attribute <code>DOMAIN</code>, <code>LOGICAL_TYPE</code>,
 * <code>DISTINCT_TYPE</code>, <code>STRUCTURED_TYPE</code>, <code>COLLECTION_TYPE</code>;
 * @return The use attribute.
 */
public short getUse() {
	// A removed distinct type is replaced here by its logical type, so any call to getUse can
	// change the state.
	if (use == DISTINCT_TYPE) {
		// a check if the distinct type is still ok
		DistinctType dt = getDistinctType();
		if (dt != null && dt.isRemoved()) { // deleted
			use = LOGICAL_TYPE;
			dt.copyLogicalTypeAndParamsTo(this);
		}
	}
	return use;
}

/**
 * Sets the use attribute to <code>DOMAIN</code>, <code>LOGICAL_TYPE</code>,
 * <code>DISTINCT_TYPE</code>, <code>STRUCTURED_TYPE</code>, <code>COLLECTION_TYPE</code>;
 * Sets the attribute only if the attribute use is set to either DOMAIN or LOGICAL_TYPE
 * or DISTINCT_TYPE or STRUCTURED_TYPE or COLLECTION_TYPE. In other cases no update is 
 * executed because preconditions reject this value.
 * @param use The integer with the use type.
 */
public void setUse(short use) {
	// Values outside DOMAIN to COLLECTION_TYPE are ignored without an error.
	if (use >= DOMAIN && use <= COLLECTION_TYPE) {
		this.use = use;
	}
}

/**
 * @return Returns the reference.
 */
public boolean isReference() {
	return reference;
}

/**
 * Returns <code>true</code> if the isReference property is set and the 
 * data type of this object is a structured type that is equal to the specified
 * structured type or to one of its parent types.
 * @param type The structured type reference for which shall be tested that this object
 * is a reference.
 * @return <code>true</code> or <code>false</code>.
 */
public boolean isRefToStructuredType(StructuredType type) {
	Object obj = getDataType();
	if(reference && obj != null && obj instanceof StructuredType) {
	  // Walks up the parent chain of the given type, so a reference to a supertype also matches.
	  for (StructuredType st = type; st != null; st = st.getParentType()) {
		if (st == obj) {
			return true;
		}
	  }
	}
	return false;
}

/**
 * Returns <code>true</code> if the isReference property is set and the 
 * data type of this object is the specified structured type.
 * @param type The structured type reference for which shall be tested that this object
 * is a reference.
 * @return <code>true</code> or <code>false</code>.
 */
public boolean isExactRefToStructuredType(StructuredType type) {
	Object obj = getDataType();
	if(reference && obj != null && obj instanceof StructuredType && obj == type) {
		return true;
	}
	return false;
}

/**
 * @param reference The reference to set.
 */
public void setReference(boolean reference) {
	this.reference = reference;
}

/**
 * @return Returns the allowSubtypeSubstitution.
 */
public boolean isAllowSubtypeSubstitution() {
	return allowSubtypeSubstitution;
}

@Override
public void setStructuredType(StructuredType structuredType) {
	StructuredType old = getStructuredType();
	super.setStructuredType(structuredType);
	// A changed structured type drops the nested objects. Clearing the type resets substitution to
	// allowed.
	if (structuredType != old) {
		removeNestedObjects();
		if (structuredType == null) {
			setAllowSubtypeSubstitution(true);
		}
	}
}

/**
 * @param allowSubtypeSubstitution The allowSubtypeSubstitution to set.
 */
public void setAllowSubtypeSubstitution(boolean allowSubtypeSubstitution) {
	this.allowSubtypeSubstitution = allowSubtypeSubstitution;
}

/**
 * Returns true, if some of the object keys is set to unique.
 * @see oracle.dbtools.crest.model.design.ContainedObject#isUnique()
 */
@Override
public boolean isUnique() {
	if (getContainerWithKeyObject() != null) {
		Iterator it = getContainerWithKeyObject().getKeySet().iterator();
		while (it.hasNext()) {
			KeyObject key = (KeyObject) it.next();
			if (key.isUnique() && key.contains(this)) {
				return true;
			}
		}
	}
	return false;
}

/**
 * @return Returns the restrictedTypeSubstitution.
 */
public boolean isRestrictedTypeSubstitution() {
	return restrictedTypeSubstitution;
}

/**
 * @param restrictedTypeSubstitution The restrictedTypeSubstitution to set.
 */
public void setRestrictedTypeSubstitution(boolean restrictedTypeSubstitution) {
	this.restrictedTypeSubstitution = restrictedTypeSubstitution;
}

/**
 * @return Returns the permittedSubTypes.
 */
public List getPermittedSubTypes() {
	// Entries whose object ID no longer resolves in the design are removed from the stored list. A
	// copy is iterated so the list can be changed safely.
	Object[] objs = permittedSubTypes.toArray();
	for (int i=0; i<objs.length; i++) {
		DesignObject dobj = (DesignObject)objs[i];
		if (getDesign().getDesignObject(dobj.getObjectID())==null) {
			permittedSubTypes.remove(dobj);
		}
	}
	return permittedSubTypes;
}

/**
 * Copy all data type parameter values to this object from another object.
 * @param co The object from which the parameters shall be copied.
 */
public void copyParametersFrom(ContainedObjectWithDomain co) {
	// The own parameters are cleared first; null values from the source are skipped.
	parameters.clear();
	Map map = co.getParameters();
	Iterator it = map.keySet().iterator();
	while (it.hasNext()) {
		Object key = it.next();
		Object value = map.get(key);
		if (value != null) {
			parameters.put(key, value);
		}
	}
}

/** 
	Returns true if some value based data constraint is defined for this object.
	The constraint can be defined in the domain or in the object directly.
	@return True, if some data constraint is defined
	for this object.
*/
public boolean hasConstraintsDefined() {
	if (getUseDomainConstraints()) {
		Domain domain = getDomain();
		if (domain == null) {
			return false;
		} else if (domain.getCheck() != null && !domain.getCheck().isEmpty()) {
			return true;
		} else if (domain.getValueList() != null && !domain.getValueList().isEmpty()) {
			return true;
		} else if (!domain.getAVTs().isEmpty()) {
			return true;
		}
	} else {
		if (getCheck() != null && !getCheck().isEmpty()) {
			return true;
		} else if (getValueList() != null && !getValueList().isEmpty()) {
			return true;
		} else if (!getAVTs().isEmpty()) {
			return true;
		}
	}
	return false;
}

/** 
	Returns true if some value based data constraint is defined for this object in a form
	that it can be processed during DDL generation.
	The constraint can be defined in the domain or in the object directly.
	@return True, if some data constraint is defined
	for this object.
*/
public boolean hasConstraintsDefinedForDDL() {
	// genv is always true here, so the value list and AVTs always count.
	boolean genv = true;
	if (getUseDomainConstraints()) {
		Domain domain = getDomain();
		if (domain == null) {
			return false;
		} else if (domain.getCheck() != null && !domain.getCheck().isEmpty()) {
			return true;
		} else if (domain.getValueList() != null && !domain.getValueList().isEmpty() && genv) {
			return true;
		} else if (!domain.getAVTs().isEmpty() && genv) {
			return true;
		}
	} else {
		if (getCheck() != null && !getCheck().isEmpty()) {
			return true;
		} else if (getValueList() != null && !getValueList().isEmpty() && genv) {
			return true;
		} else if (!getAVTs().isEmpty() && genv) {
			return true;
		}
	}
	return false;
}

/** 
	Returns a textual description of the constraints defined for this class.
	Returns an empty String if no constraints are defined. The constraints 
	are analyzed in this order:
	<ol>
	<li>Check/Function constraint.</li>
	<li>AVTs (domain values).</li>
	<li>Values of a list of values.</li>
	</ol>
	The names of the entity attributes will be substituted by the present name of these attributes.
	@return The string with the check and the subtype discriminators.
*/
public String getConstraintsText() {
	return getConstraintsText(getName());
}

/**
 * Creates the check constraint string for the parameter entity which is here the name of the
 * parameter. This text can be inserted into DDL as a check constraint.
 * @param name The name of the entity that shall be subsituted for the attribute name.
 * @return The check string.
 */
public String getConstraintsText(String name) {
	// Pieces are joined with OR in the order check, AVTs, value list. Example: check "X > 0" and
	// values A, B give "X > 0 OR X IN ('A', 'B')" for a character type.
	boolean genv = true;
	StringBuffer sb = new StringBuffer();
	CheckConstraint check = getCheck();
	boolean first = true;
	if (check != null && !check.isEmpty()) {
		// The check text is taken for the RDBMS type of the selected site.
		RDBMSType type = getDesignPart().getSelectedRDBMSSite().getType();
		String constrText = check.getImplementation(type);
		if (!constrText.trim().equalsIgnoreCase("")) {
		// literal replacement, names may contain '$'
		constrText = constrText.replace("%COLUMN%", name);
		constrText = constrText.replace("%column%", name);
		sb.append(constrText).append(' ');
		first = false;
		}
	}
	
	if (!getAVTs().isEmpty() && genv) {
		if (first) {
			first = false;
		} else {
			sb.append("OR").append(' ');
		}
		appendAVTs(sb, name);
	}
	
	ConstraintEnumeration valueList = getValueList();
	if (valueList != null && !valueList.isEmpty() && genv) {
		if (first) {
			first = false;
		} else {
			sb.append("OR").append(' ');
		}
		appendStringEnumeration(sb, name);
	}
	return sb.toString().trim();
}

/**
 * If the domain of the entity contains ranges of values they will be added to the constraint
 * string.
 * @param sb The constraint string.
 * @param name The name of the entity that shall be substituted for the attribute name.
 */
public void appendAVTs(StringBuffer sb, String name) {
	// Character types are those whose type name contains CHAR or CLOB; only their values are
	// quoted.
	String dtName = getDataType().getName().toUpperCase();
	boolean characterType = dtName.indexOf("CHAR") > -1 || dtName.indexOf("CLOB") > -1;
	Iterator it = getAVTs().iterator();
	boolean more = false;
	while (it.hasNext()) {
		AVT avt = (AVT) it.next();
		if (more) {
			sb.append("OR").append(' ');
		}
		sb.append(name).append(' ');
		String end = avt.getEndValue();
		// An empty end value gives an equality test instead of BETWEEN, e.g. "X = 5" rather than
		// "X BETWEEN 5 AND ...".
		if (!"".equals(end)) {
			sb.append("BETWEEN").append(' ');
			appendString(sb, avt.getBeginValue(), characterType);
			sb.append(' ').append("AND").append(' ');
			appendString(sb, end, characterType);
		} else {
			sb.append("=").append(' ');				
			appendString(sb, avt.getBeginValue(), characterType);
		}
		sb.append(' ');
		if (!more) {
			more = true;
		}
	}
}

/**
 * Adds the IN- or the LIKE expressions for the list of values of enum constraint of the entity to
 * the general check constraint string.
 * @param sb The total check constraint.
 * @param name The name of the entity that shall be substituted for the attribute name.
 */
public void appendStringEnumeration(StringBuffer sb, String name) {
	StringBuffer sbIn = new StringBuffer();
	StringBuffer sbLike = new StringBuffer();
	String dtName = getDataType().getName().toUpperCase();
	boolean characterType = dtName.indexOf("CHAR") > -1 || dtName.indexOf("CLOB") > -1;
	Map valuesDescriptionMap = getValueList().getValuesDescriptionMap();
	Iterator itConstraint = getValueIterator();
	while (itConstraint.hasNext()) {
		String value = (String) itConstraint.next();
		String valueDesc = (String) valuesDescriptionMap.get(value);
		// Values whose description starts with LIKE become LIKE patterns; all others go into a
		// single IN list. Both groups are joined with OR.
		if (valueDesc != null && valueDesc.startsWith("LIKE")) {
			if (sbLike.length() > 0) {
				sbLike.append(' ').append("OR").append(' ');
			}
			sbLike.append(name).append(' ').append("LIKE").append(' ');
			appendString(sbLike, value, characterType);
		} else {
			if (sbIn.length() == 0) {
				sbIn.append(name).append(' ').append("IN").append(' ').append("(");
			} else {
				sbIn.append(',').append(' ');
			}
			appendString(sbIn, value, characterType);
		}
	}
	if (sbIn.length() > 0) {
		sbIn.append(")");
		sb.append(sbIn);
	}
	if (sbIn.length() > 0 && sbLike.length() > 0) {
		sb.append(' ').append("OR").append(' ');
	}
	if (sbLike.length() > 0) {
		sb.append(sbLike);
	}
}

/**
 * Adds the string value of an abstract type object (range or enum) to the constrain string
 * (includes quotes for character based types when needed).
 * @param sb The beginning of the constraint string.
 * @param value The value that shall be added.
 * @param characterType If <code>true</code> the type of the using entity is a character based
 * type.
 */
private void appendString(StringBuffer sb, String value, boolean characterType) {
	// A value is quoted only when it neither starts nor ends with a quote, so a half-quoted value
	// is left as it is.
	if (characterType && !value.startsWith("'") && !value.endsWith("'")) {
		sb.append('\'').append(value).append('\'');
	} else {
		sb.append(value);
	}
}

/** 
	Formats a value for defining a discriminator value check constraint.
	The value will be enclosed in '' if the data type is character based
	and the value is not already quoted. 
	@param value The value that shall be embedded as a corresponding fixed
	string into the discriminator check constraint.
*/
public String formatDiscriminatorValue(String value) {
	String dtName = getDataType().getName().toUpperCase();
	boolean characterType = dtName.indexOf("CHAR") > -1 || dtName.indexOf("CLOB") > -1;
	if (characterType && !value.startsWith("'") && !value.endsWith("'")) {
		return "'" + value + "'";
	}
	return value;		
}

/**
 * Return the extracted check constraints of the total domain constraints that are not AVTs or enum
 * constraints with multiple values.
 * @return The check constraint texts.
 */
public String getSeparatedCheckConstraint() {
	return separatedCheckConstraint;
}

/**
 * Returns extracted range constraint.
 * @return The range constraint.
 */
public String getSeparatedRangeConstraint() {
	return separatedRangeConstraint;
}

/**
 * Returns extracted value constraint.
 * @return The value constraint.
 */
public String getSeparatedValueConstraint() {
	return separatedValueConstraint;
}

/**
 * Returns extracted like constraint.
 * @return The like constraint.
 */
public String getSeparatedLikeConstraint() {
	return separatedLikeConstraint;
}

/**
 * This methods extracts the discriminator values from the constraint text of a subtype and returns
 * these parts of the subtype constraint that specify the subtype.
 * @param text The total check constraint text.
 * @return <code>true</code> if a discriminating check constraint has been found.
 */
public boolean setSeparatedConstraints(String text) {
	/*
	The text is split at OR. BETWEEN, IN and LIKE expressions on this object without NOT
	are moved to the range, value and like constraints; all other parts stay in the
	check constraint.
	*/
	separatedCheckConstraint = "";
	separatedRangeConstraint = "";
	separatedValueConstraint = "";
	separatedLikeConstraint = "";
	StringBuffer checkBuffer = new StringBuffer();
	// Blank text gives false, with every separated field already reset to "".
	if ("".equals(text.trim())) {
		return false;
	}
	String checkText = text;
	String objName = getName();
	boolean atEnd = false;
	while (!atEnd) {
		String checkOr = Token.getStringBeforeToken(checkText, "OR");
		if ("".equals(checkOr)) {
			checkOr = checkText;
			atEnd = true;
		}
		// Only a leading bracket is stripped, so a part like "(X IN (1,2))" is reduced to its
		// inner text before the keywords are searched.
		if (checkOr.startsWith("(")) {
			checkOr = Token.getValBetweenBrackets(checkOr);
		}
		// here the elements of the check will be analyzed
		boolean used = false;
		// Any NOT in the part keeps it in the check constraint, because a negated BETWEEN, IN or
		// LIKE cannot be stored as a positive range, value or like list.
		boolean hasNot = Token.hasToken(checkOr, "NOT");
		String checkBetween = Token.getStringBeforeToken(checkOr, "BETWEEN");
		String checkIn = Token.getStringBeforeToken(checkOr, "IN");
		String checkLike = Token.getStringBeforeToken(checkOr, "LIKE");
		// BETWEEN is tested before IN and LIKE, so a part holding several of these keywords is
		// only treated as a range.
		if (!"".equals(checkBetween) && !hasNot) {
			// The left side must equal this object's name ignoring case; expressions on other
			// columns stay in the check constraint.
			if (objName.equalsIgnoreCase(checkBetween.trim())) {
				String checkRange = parseRangeConstraint(checkOr);
				if (!"".equals(checkRange)) {
					separatedRangeConstraint = separatedRangeConstraint.concat(checkRange);
					used = true;
				}
			}
		} else if (!"".equals(checkIn) && !hasNot) {
			if (objName.equalsIgnoreCase(checkIn.trim())) {
				String checkValue = parseValueConstraint(checkOr);
				if (!"".equals(checkValue)) {
					if (!"".equals(separatedValueConstraint)) {
						separatedValueConstraint = separatedValueConstraint.concat(String.valueOf(','));
					}
					separatedValueConstraint = separatedValueConstraint.concat(checkValue);
					used = true;
				}
			}
		} else if (!"".equals(checkLike) && !hasNot) {
			if (objName.equalsIgnoreCase(checkLike.trim())) {
				String checkValue = parseLikeConstraint(checkOr);
				if (!"".equals(checkValue)) {
					if (!"".equals(separatedLikeConstraint)) {
						separatedLikeConstraint = separatedLikeConstraint.concat(String.valueOf(','));
					}
					separatedLikeConstraint = separatedLikeConstraint.concat(checkValue);
					used = true;
				}
			}
		}
		// Parts that were not moved are joined again with OR, keeping their original order.
		if (!used) {
			if (checkBuffer.length() > 0) {
				checkBuffer.append(' ').append("OR").append(' ');
			}
			checkBuffer.append(checkOr);
		}
		if (!atEnd) {
			checkText = Token.getStringAfterToken(checkText, "OR");
		}
	}
	separatedCheckConstraint = checkBuffer.toString();
	// parseRangeConstraint ends every range with a comma, so the trailing one is cut here; e.g.
	// "5,15,20,30," becomes "5,15,20,30".
	if (separatedRangeConstraint.endsWith(String.valueOf(','))) {
		separatedRangeConstraint = separatedRangeConstraint.substring(0, separatedRangeConstraint.length() - 1);
	}
	// The result is true only when at least one range, value or like part was found, even if a
	// check remainder exists.
	if ("".equals(separatedRangeConstraint) && "".equals(separatedValueConstraint) && "".equals(separatedLikeConstraint)) {
		return false;
	}
	return true;
}

/**
 * Generate text of format for example: 5,15 . This text is the range of a check constraint -
 * everything after the BETWEEN keyword.
 * @param text The whole constraint text.
 * @return The range constraint text.
 */
private String parseRangeConstraint(String text) {
	StringBuffer buf = new StringBuffer();
	String range = Token.getStringAfterToken(text, "BETWEEN");
	String rangeFrom = Token.getStringBeforeToken(range, "AND");
	String rangeTo = Token.getStringAfterToken(range, "AND");
	if ("".equals(rangeTo)) {
		rangeTo = rangeFrom;
	}
	buf.append(rangeFrom).append(',');
	buf.append(rangeTo).append(',');
	return buf.toString();
}

/**
 * @param text The total check text.
 * @return The whole text between the brackets after the IN keyword.
 */
private String parseValueConstraint(String text) {
	String valueList = Token.getStringAfterToken(text, "IN");
	return Token.getValBetweenBrackets(valueList);
}

/**
 * @param text The check text.
 * @return The LIKE pattern.
 */
private String parseLikeConstraint(String text) {
	return Token.getStringAfterToken(text, "LIKE");
}

@Override
public Object translateIdToObject(String propertyName, String id) {
	// A design-wide ID lookup comes first; the set for the property name is only searched when it
	// fails.
	Object object = null;
	object = getDesign().getDesignObject(id);
	if (object != null) return object;
	if ("domain".equalsIgnoreCase(propertyName)) {
		// A domain ID is tried as its own ID, then as an imported ID, then as a remote object ID.
		object = getDesign().getDomainSet().getObjectByID(id);
		if (object == null) {
			object = getDesign().getDomainSet().getObjectByImportedID(id);
		}
		if (object == null) {
			object = getDesign().getDomainSet().getObjectByRemoteObjectID(id);
		}
	} else if ("logicalDatatype".equalsIgnoreCase(propertyName)) {
		object = getDesign().getLogicalDatatypeSet().getObjectByID(id);
	} else if ("distinctType".equalsIgnoreCase(propertyName)) {
		object = getDesign().getDataTypesDesign().getDistinctTypeSet().getObjectByID(id);
	} else if ("maskTemplate".equalsIgnoreCase(propertyName) ||
		"sensitiveType".equalsIgnoreCase(propertyName)) {
	}
	if (object != null) return object;
	return super.translateIdToObject(propertyName, id);
}

/**
 * Sets the domain property <emph>size</emph>.
 * @param x Sets the domain property <emph>size</emph>.
 */
public void setDataTypeSize(String x) {
	setDataTypeParameter("size", x);
}

/**
 * Returns the value for the domain property <emph>size</emph>.
 * @return The value for the domain property <emph>size</emph>.
 */
public String getDataTypeSize() {
	return getDataTypeParameter("size");
}

/**
 * Sets the domain property <emph>precision</emph>.
 * @param x Sets the domain property <emph>precision</emph>.
 */
public void setDataTypePrecision(String x) {
	setDataTypeParameter("precision", x);
}

/**
 * Returns the value for the domain property <emph>precision</emph>.
 * @return The value for the domain property <emph>precision</emph>.
 */
public String getDataTypePrecision() {
	return getDataTypeParameter("precision");
}

/**
 * Sets the domain property <emph>scale</emph>.
 * @param x Sets the domain property <emph>scale</emph>.
 */
public void setDataTypeScale(String x) {
	setDataTypeParameter("scale", x);
}

/**
 * Returns the value for the domain property <emph>scale</emph>.
 * @return The value for the domain property <emph>scale</emph>.
 */
public String getDataTypeScale() {
	return getDataTypeParameter("scale");
}

public ConstraintEnumeration getOwnValueList() {
	if (getUseDomainConstraints()) {
		return null;
	} else {
		return super.getValueList();
	}
}

public void setOwnValueList(ConstraintEnumeration valueList) {
	if (getUseDomainConstraints()) {
		super.setValueList(null);
	} else if (valueList != null && valueList.isEmpty()) {
		super.setValueList(null);
	} else {
		super.setValueList(valueList);
	}
}

public void clearOwnValueList() {
	super.setValueList(null);
}

/**
 * Returns an iterator over all list of values.
 * @return The iterator.
 */
public Iterator getValueIterator() {
	return getValues().iterator();
}

/**
 * Set of constraint values.
 * @return The value set.
 */
public Set getValues() {
	if (getUseDomainConstraints()) {
		return getDomain().getValues();
	} 
	ConstraintEnumeration constraintEnumeration = getValueList();
	if (constraintEnumeration != null) {
		Set valueSet = constraintEnumeration.getValues();
		// Numeric logical types return two or more values sorted by number in a new set; other
		// types return the stored set.
		if (valueSet.size() > 1) {
			LogicalDatatype logicalDatatype = getLogicalDatatype();
			if (logicalDatatype != null && logicalDatatype.isNumeric()) {
				TreeSet sortedSet = new TreeSet(new ValueComparator());
				sortedSet.addAll(valueSet);
				return sortedSet;
			}
		}
		return valueSet;
	} else {
		return new TreeSet();
	}
}

/**
 * Values that cannot be parsed as numbers are compared as strings. Mixing both kinds can make the
 * ordering inconsistent.
 */
private class ValueComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		try {
			double d1 = Double.parseDouble((String) o1);
			double d2 = Double.parseDouble((String) o2);
			if (d1 > d2) {
				return 1;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return ((String) o1).compareTo((String) o2);
		}
	}
}

public CheckConstraint getOwnCheck() {
	if (getUseDomainConstraints()) {
		return null;
	} else {
		return super.getCheck();
	}
}

public void setOwnCheck(CheckConstraint check) {
	if (getUseDomainConstraints()) {
		super.setCheck(null);
	} else if (check != null && check.isEmpty()) {
		super.setCheck(null);
	} else {
		super.setCheck(check);
	}
}

public void clearOwnCheckConstraint() {
	super.setCheck(null);
}

public ConstraintEnumeration createConstraintEnumeration() {
	ConstraintEnumeration ce = new ConstraintEnumeration();
	ce.setDesign(getDesign());
	return ce;
}

public CheckConstraint createCheckConstraint() {
	CheckConstraint cc = new CheckConstraint();
	cc.setDesign(getDesign());
	return cc;
}

/**
 * Check for identical data type usage.
 * @param co Another object to check.
 * @return <code>true</code> if the two objects use the same data type 
 * (same name and same parameters).
 */
public boolean hasEqulaDataType(ContainedObjectWithDomain co) {
	String rdbmsName = getSelectedRDBMSType().toString();
	String dtype = getDatatypeString(rdbmsName);
	String co_dtype = co.getDatatypeString(rdbmsName);
	if(!dtype.equalsIgnoreCase(co_dtype))
		return false;
	return true;
}

/**
 * Check for same data type name.
 * @param co Another object to check.
 * @return <code>true</code> if the two objects use the same data type 
 * (only the names will be compared).
 */
public boolean hasSimilarDataType(ContainedObjectWithDomain co) {
	String rdbmsName = getSelectedRDBMSType().toString();
	String dtype = getDatatypeString(rdbmsName);
	String co_dtype = co.getDatatypeString(rdbmsName);
	// Only the text before the first "(" is compared, e.g. "VARCHAR2 (20)" and "VARCHAR2 (30)"
	// count as similar.
	int ind = dtype.indexOf('(');
	if(ind > 0) {
		dtype = dtype.substring(0, ind);
	}
	ind = co_dtype.indexOf('(');
	if(ind > 0) {
		co_dtype = co_dtype.substring(0, ind);
	}
	if(!dtype.equalsIgnoreCase(co_dtype))
		return false;
	return true;
}

public SensitiveType getSensitiveType() {
	return sensitiveType;
}

public void setSensitiveType(SensitiveType sensitiveType) {
	this.sensitiveType = sensitiveType;
}

public String getSensitiveTypeDescription() {
	return sensitiveTypeDesc;
}

public void setSensitiveTypeDescription(String sensitiveTypeDesc) {
	this.sensitiveTypeDesc = sensitiveTypeDesc;
}

/**
 * Return the abbreviation for the type of the data type used for this object: "Dom" for domain,
 * "LT" for logical type, "DT" for distinct type, "ST" for structured type, "CT" for collection type.
 * @return The type abbreviation.
 */
public String getDataTypeKind() {
	String result = "";
	Datatype dt = getDataType();
	if (dt != null) {
		if (getUse() == DOMAIN) {
			result = "Dom";
		} else if (getUse() == LOGICAL_TYPE) {
			result = "LT";
		} else if (getUse() == STRUCTURED_TYPE) {
			result = "ST";			
		} else if (getUse() == COLLECTION_TYPE) {
			result = "CT";			
		} else if (getUse() == DISTINCT_TYPE) {
			result = "DT";			
		}
	}
	return result;
}

/**
 * Returns the string of parameters used with the data type separated with , in the order size,
 * precision, scale. If the parameter size is not set only the , is returned. The same is valid for
 * precision and scale.
 * @return The parameter string.
 */
public String getOwnDataTypeParameters() {
	String result = "";
	String size = (String) parameters.get("size");
	String precision = (String) parameters.get("precision");
	String scale = (String) parameters.get("scale");
	if (size != null && !"".equals(size)) {
		result = result + size;
	} 
	// Always holds two commas, e.g. size 20 and scale 2 give "20,,2".
	result = result + ",";
	if (precision != null && !"".equals(precision)) {
		result = result + precision;
	}
	result = result + ",";
	if (scale != null && !"".equals(scale)) {
		result = result + scale;
	} 
	return result;
}

/**
 * Set the parameters of the data type associated directly.
 * @param params The parameters in the order size, precision, scale separated with , , each part
 * can be an empty string or a number.
 */
public void setOwnDataTypeParameters(String params) {
	// Input without a comma is ignored. Empty parts remove their parameter, so "20,," sets size
	// and clears precision and scale.
	if (params.indexOf(',') > -1) {
		String[] parts = params.split(",", -1);
		for (int i = 0; i < parts.length; i++) {
			if (!"".equals(parts[i])) {
				if (i == 0) {
					parameters.put("size", parts[i]);
				} else if (i == 1) {
					parameters.put("precision", parts[i]);
				} else if (i == 2) {
					parameters.put("scale", parts[i]);
				}
			} else {
				if (i == 0) {
					parameters.remove("size");
				} else if (i == 1) {
					parameters.remove("precision");
				} else if (i == 2) {
					parameters.remove("scale");
				}
			}
		}
	}
}

/**
 * Indicates whether this object is part of a FK of the given container that has not been
 * resolved yet.
 * @param container The container for which the FK mapping shall be checked.
 * @return Returns true, if the parameter container is involved in a FK that has not yet been
 * resolved. This implementation always returns false.
 */
public boolean isPartOfUnresolvedFK(FKContainer container) {
	return false;
}

/**
 * Sets the given condition as check constraint of this object for the RDBMS of the storage
 * design and the generic constraint. An empty condition clears the existing check constraint.
 * @param condition The total check condition.
 */
@Override
public void setCheckConstraintValue(String condition) {
	String checkPart = condition;
	
	if (!"".equals(checkPart)) {
		CheckConstraint cconstraint = getCheck();
		if (cconstraint == null) {
			cconstraint = new CheckConstraint();
		}
		
		// Oracle 11g is used when the relational design has no storage design. The design part
		// must be a RelationalDesign here.
		RDBMSType rdbmsType = StorageDesignOraclev11g.RDBMS_TYPE;
		
		if (((RelationalDesign)getDesignPart()).getStorageDesign() != null ) {
				rdbmsType = ((RelationalDesign)getDesignPart()).getStorageDesign().getRDBMSType();
		}
		
		cconstraint.add(rdbmsType, checkPart);
		cconstraint.add(GenericConstraint.getStaticInstance(), checkPart);
		// A non-empty condition switches to the object's own constraints. An empty one only clears
		// the properties of the existing check.
		setUseDomainConstraints(false);
		setCheck(cconstraint);
	} else {
		CheckConstraint cconstraint = getCheck();
		if (cconstraint != null) {
			cconstraint.clearProperties();
		}
	}
}

/**
 * Returns the combined check constraint value for this object.
 * 
 * @return The check constraint value for this object.
 */
public String getCheckConstraintValue() {
	return getConstraintsText();
}

public String getNativeDataType() {
	return nativeDataType;
}

public void setNativeDataType(String nativeDataType) {
	this.nativeDataType = nativeDataType;
}

}
