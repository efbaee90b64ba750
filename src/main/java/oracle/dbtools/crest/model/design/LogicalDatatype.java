/*
 * Describes one logical datatype and how it maps to a physical type for each RDBMS name. put
 * stores an encoded type string per RDBMS and records its parameter names. createDataType
 * tokenizes the stored string, replaces parameter tokens with caller values and passes the result
 * to the design's factory for that RDBMS. The same map serves as the child list for tree
 * navigation, in sorted key order. Per-RDBMS default values, a file name that fires a change
 * event, and conversions to Hive type names are kept alongside.
 */
package oracle.dbtools.crest.model.design;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.crest.model.Messages;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.ObjectChangeEvent;
import oracle.dbtools.crest.model.datatype.MDDataType;
import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.util.logging.Logger;

public class LogicalDatatype extends DesignObject {
    public static final String[] UNITS = { "", "BYTE", "CHAR" };
    /**
     * Shared static event fired by setFileName on every instance; clearEvents resets its affected
     * object.
     */
    public static final ObjectChangeEvent FILENAME_CHANGED = new ObjectChangeEvent(
            Messages.getString("LogicalDatatype.DomainFilenameChanged"));
    public static final String PARAM_SCALE = "scale";
    public static final String PARAM_PRECISION = "precision";
    public static final String PARAM_SIZE = "size";

    private static final Logger LOGGER = new Logger(LogicalDatatype.class);
    private static final String[] STRING_PROTO = new String[]{};
    /**
     * Parameter names from the most recent put only; requiredParameterNames below is an array
     * cache built from this set on demand.
     */
    private Set requiredParameterNamesSet = new HashSet();
    private String[] requiredParameterNames = null;
    /**
     * TreeMap keyed by RDBMS name, so child indexes follow the sorted order of those names rather
     * than insertion order.
     */
    private Map toPhysical = new TreeMap();
    private Class javaType = String.class;
    private static final String DEFAULT_FILE = "types";
    /**
     * Setting the name back to this default also moves ownership to the system design (see
     * setFileName).
     */
    private String fileName = DEFAULT_FILE;
    private boolean readonly = false;
    /**
     * Maps an RDBMS name to that RDBMS's map of default parameter values.
     */
    private Map defaultValues=new TreeMap();

    public LogicalDatatype(DesignPart designPart) {
        super(designPart);
    }

    public String getObjectTypeName() {
        return "Logical Datatype";
    }

    /**
     * A second put for the same rdbmsName replaces the earlier encoding and rebuilds the parameter
     * set from the new one.
     */
    public void put(String rdbmsName, String stringEncodedType) {
        toPhysical.put(rdbmsName, stringEncodedType);
        addParameterNames(stringEncodedType);
    }

    protected void addParameterNames(String stringEncodedType) {
        // Token 0 is skipped by the loop below; every later token is taken as a parameter name.
        String[] tokenized = MDDataTypeFactory.tokenize(stringEncodedType);
        // The cached array is dropped only when the new encoding has at least one parameter; an
        // encoding with none empties the set but leaves an already built array in place.
        if (tokenized.length > 1) {
            this.requiredParameterNames = null;
        }
        // Clearing first means the set never holds the union across RDBMS names, only the names
        // from this call.
        requiredParameterNamesSet.clear();
        for (int i = 1; i < tokenized.length; i++) {
            requiredParameterNamesSet.add(tokenized[i]);
        }
    }

    /**
     * Parametervalues must be passed in; no default values are defined.
     *
     */
    public MDDataType createDataType(String rdbmsName, Map parameterMap) {
        // An unknown RDBMS name fails here, before any factory lookup or substitution.
        if (toPhysical.containsKey(rdbmsName) == false) {
            throw new RuntimeException("rdbmsName not known: " + rdbmsName);
        }

        MDDataTypeFactory factory = getDesign().getDTFactoryInstance(rdbmsName);
        // If the stored string tokenizes to [T, size] and the map holds size -> "20", the factory
        // receives [T, "20"]; a name absent from the map is passed on as the name itself.
        String[] params = substituteParametersByValue(
                (String) toPhysical.get(rdbmsName), parameterMap);
        return factory.createStringEncodedType(params);
    }

    public String getIDPrefix() {
        return getPreference("log datatype id prefix");
    }

    @Override
    public boolean isDesignLevelAccessibleObject() {
        return true;
    }

    public void setJavaType(Class javaClass) {
        this.javaType = javaClass;
    }

    /**
     * Any failure to load the class is logged and reported as false, and the previous javaType
     * stays in effect.
     */
    public boolean setJavaType(String javaClassName) {
        try {
            this.javaType = Class.forName(javaClassName);
            return true;
        } catch (Exception e) {
            LOGGER.error("setJavaType(String): ", e);
            return false;
        }
    }

    public Class getJavaType() {
        return javaType;
    }

    public String getJavaTypeClassName() {
        return javaType.getName();
    }

    public int getNumberOfChildren() {
        return toPhysical.size();
    }

    /**
     * Walks the sorted keys and returns the encoded string of the index-th RDBMS name; a negative
     * index or one at or past the size gives null.
     */
    public Object getChildPlain(int index) {
        Iterator it = toPhysical.keySet().iterator();
        for (int i = 0; i <= index && it.hasNext(); i++) {
            Object object = toPhysical.get(it.next());
            if (i == index) {
                return object;
            }

        }
        return null;
    }

    /**
     * Each value, an encoded type String stored by put, is compared with the child by equals.
     */
    public int getIndexForChild(Object child) {
        // Positions count in sorted key order, the first matching encoding wins if two RDBMS names
        // share it, and -1 means no match.
        Iterator it = toPhysical.keySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object object = toPhysical.get(it.next());
            if (object.equals(child)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getLongName() {
        return getName();
    }

    /**
     * Substitutes in the input parameterized type by the same-named values in
     * the parameter map. Not all parameters must be substituted by a value;
     * missing values are skipped.
     *
     * @param parameterized
     *            the type where values are to be inserted
     * @param parameterMap
     *            one value for some or all of the parameter entries in the type
     * @return the encoded type with substituted values
     */
    protected String[] substituteParametersByValue(String parameterized,
            Map parameterMap) {
        String[] parts = MDDataTypeFactory.tokenize(parameterized);
        return substituteParametersByValue(parts, parameterMap);
    }

    protected String[] substituteParametersByValue(String[] parameterized,
            Map parameterMap) {
        // The copy keeps every token without a value as written, and any token with a map entry is
        // replaced, including token 0. A value that is not a String throws ClassCastException.
        String[] result = new String[parameterized.length];
        System.arraycopy(parameterized, 0, result, 0, parameterized.length);
        for (int i = 0; i < parameterized.length; i++) {
            Object value = parameterMap.get(parameterized[i]);
            if (value != null) {
                result[i] = (String) value;
            }
        }
        return result;
    }

    public String[] getRequiredParameters() {
        // Built once from the set and then reused until addParameterNames drops it; the order
        // follows HashSet iteration, not the order in the encoding.
        if (requiredParameterNames == null) {
            requiredParameterNames = (String[]) requiredParameterNamesSet
                    .toArray(STRING_PROTO);
        }
        return requiredParameterNames;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileNameNoExtension) {
        // An unchanged name fires no event and does not touch the owner design.
        if (fileName.equals(fileNameNoExtension) == false) {
            fileName = fileNameNoExtension;
            if (DEFAULT_FILE.equals(fileNameNoExtension)) {
                setOwnerDesignName(Design.getSystemDesignName());
            }
            // Fired after both the new name and any ownership change are in place, so listeners
            // see the final state.
            fireChange(FILENAME_CHANGED);
        }
    }

    public Map getToPhysical() {
        return toPhysical;
    }

    public void showPropertyDialog() {
    };

    // Convenience methods
    public static LogicalDatatype getLogicalDatatype(Design design,
            String typeName, String typeID) {
        // Resolution order: by ID, then by name, then a fixed fallback for a few known IDs;
        // otherwise null.
        LogicalDatatype type = null;
        if (typeID != null) {
            type = (LogicalDatatype) design.getDesignObject(typeID);
        }

        // Not found by ID, so look for it by name
        if (type == null && typeName != null) {
            type = design.getLogicalDatatypeSet().getLogTypeByName(typeName);
        }

        // Find the default Domain
        if (type == null && typeID != null) {
            // These listed IDs fall back to the type named VARCHAR or CHAR; any other unresolved
            // ID leaves the result null.
            if ("LOGDT002".equals(typeID) || "LOGDT004".equals(typeID)
                    || "LOGDT012".equals(typeID)) {
                type = design.getLogicalDatatypeSet().getLogTypeByName(
                        "VARCHAR");
            } else if ("LOGDT001".equals(typeID) || "LOGDT003".equals(typeID)) {
                type = design.getLogicalDatatypeSet().getLogTypeByName("CHAR");
            }
        }
        return type;
    }

    @Override
    public boolean isReadOnly() {
        return readonly;
    }

    @Override
    public void setReadOnly(boolean readonly) {
        this.readonly = readonly;
    }

    public void addDefaults(String rdbmsName, TreeMap defaults) {
        // Replaces any defaults already stored for that RDBMS name.
        defaultValues.put(rdbmsName, defaults);
    }

    public Map getDefaultValues(){
        return defaultValues;
    }

    public void setDefaultValues(Map defaultValues ){
        // Swaps the whole map, so later addDefaults calls write into the map given here.
        this.defaultValues=defaultValues;
    }

    public Map getLTDefaultValues(){
        getDesign();
        // Selects the RDBMS whose type code equals this value in the default RDBMS set; if two
        // share a code, the one iterated last wins in the TreeMap below.
        Integer defaultRDBMStype = 9;
        TreeMap<Integer, String> typesRDBMSSites = new TreeMap<Integer, String>();
        Iterator x = Design.getDefaultRDBMSTypeSet().iterator();
        while (x.hasNext()) {
            RDBMSType rdbmsType = (RDBMSType) x.next();
            typesRDBMSSites.put(rdbmsType.getType(), rdbmsType.getName());
        }
        Map defaults = (Map) getDefaultValues().get(typesRDBMSSites.get(defaultRDBMStype));
        if (defaults == null) {
            // An immutable empty map stands in when no defaults exist, so callers always get a
            // non-null map but cannot add to it.
            defaults = Collections.emptyMap();
        }
        return defaults;
    }

    /**
     * Evaluates if given data type is suitable to be uses in primary key.
     * @param dataTypeName data type name
     * @return true if given data type can be used in primary key, false otherwise
     */
    public static boolean canBeUsedForPK(String dataTypeName) {
    	// A case-insensitive deny list: any name not listed, unknown names included, counts as
    	// usable. The argument must be non-null.
    	return !(dataTypeName.equalsIgnoreCase("BINARY") ||
    			dataTypeName.equalsIgnoreCase("BLOB") ||
    			dataTypeName.equalsIgnoreCase("CLOB") ||
    			dataTypeName.equalsIgnoreCase("NCLOB") ||
    			dataTypeName.equalsIgnoreCase("BFILE") ||
    			dataTypeName.equalsIgnoreCase("XML") ||
    			dataTypeName.equalsIgnoreCase("XMLTYPE") ||
                dataTypeName.equalsIgnoreCase("URITYPE") ||
                dataTypeName.equalsIgnoreCase("DBURITYPE") ||
                dataTypeName.equalsIgnoreCase("HTTPURITYPE") ||
                dataTypeName.equalsIgnoreCase("LONG") ||
    			dataTypeName.equalsIgnoreCase("LONG RAW") ||
    			dataTypeName.equalsIgnoreCase("XDBURITYPE") ||
                dataTypeName.equalsIgnoreCase("SYS.ANYDATA") ||
                dataTypeName.equalsIgnoreCase("SYS.ANYTYPE") ||
                dataTypeName.equalsIgnoreCase("SYS.ANYDATASET") ||
                dataTypeName.equalsIgnoreCase("ORDAudio") ||
                dataTypeName.equalsIgnoreCase("ORDDoc") ||
                dataTypeName.equalsIgnoreCase("ORDImage") ||
                dataTypeName.equalsIgnoreCase("ORDImageSignature") ||
                dataTypeName.equalsIgnoreCase("ORDSYS.ORDAudio") ||
                dataTypeName.equalsIgnoreCase("ORDSYS.ORDDoc") ||
                dataTypeName.equalsIgnoreCase("ORDSYS.ORDImage") ||
                dataTypeName.equalsIgnoreCase("ORDSYS.ORDImageSignature") ||
                dataTypeName.equalsIgnoreCase("ORDSYS.ORDVideo") ||
                dataTypeName.equalsIgnoreCase("ORDVideo") ||
                dataTypeName.equalsIgnoreCase("DATALINK") ||
                // DB2, MSS specific
                dataTypeName.equalsIgnoreCase("GRAPHIC") ||
                dataTypeName.equalsIgnoreCase("DBCLOB") ||
                dataTypeName.equalsIgnoreCase("LONG VARCHAR") ||
                dataTypeName.equalsIgnoreCase("LONG VARGRAPHIC") ||
                dataTypeName.equalsIgnoreCase("VARGRAPHIC") ||
                dataTypeName.equalsIgnoreCase("IMAGE") ||
                dataTypeName.equalsIgnoreCase("XDBURITYPE"));
    }

    public boolean isNumeric() {
        String dataTypeName = this.getName();
        // Checks this object's own name case-insensitively; every name not in the list, such as
        // NUMBER, gives false.
        return (dataTypeName.equalsIgnoreCase("BIGINT") ||
                dataTypeName.equalsIgnoreCase("BINARY_DOUBLE") ||
                dataTypeName.equalsIgnoreCase("BINARY_FLOAT") ||
                dataTypeName.equalsIgnoreCase("DECIMAL") ||
                dataTypeName.equalsIgnoreCase("DOUBLE") ||
                dataTypeName.equalsIgnoreCase("FLOAT") ||
                dataTypeName.equalsIgnoreCase("INTEGER") ||
                dataTypeName.equalsIgnoreCase("MONEY") ||
                dataTypeName.equalsIgnoreCase("NUMERIC") ||
                dataTypeName.equalsIgnoreCase("REAL") ||
                dataTypeName.equalsIgnoreCase("SMALLINT") ||
                dataTypeName.equalsIgnoreCase("SMALLMONEY") ||
                dataTypeName.equalsIgnoreCase("TINYINT"));
    }

    public boolean isHiveName(String dataTypeName) {
        // Case-insensitive membership test; getDataTypeForHive returns null for any name it
        // rejects.
        return (dataTypeName.equalsIgnoreCase("BIGINT") ||
                dataTypeName.equalsIgnoreCase("STRING")||
                dataTypeName.equalsIgnoreCase("BOOLEAN")||
                dataTypeName.equalsIgnoreCase("DECIMAL")||
                dataTypeName.equalsIgnoreCase("DOUBLE") ||
                dataTypeName.equalsIgnoreCase("FLOAT") ||
                dataTypeName.equalsIgnoreCase("INT") ||
                dataTypeName.equalsIgnoreCase("INTEGER")||
                dataTypeName.equalsIgnoreCase("VARCHAR")||
                dataTypeName.equalsIgnoreCase("CHAR")||
                dataTypeName.equalsIgnoreCase("BINARY")||
                dataTypeName.equalsIgnoreCase("SMALLINT")||
                dataTypeName.equalsIgnoreCase("TIMESTAMP")||
                dataTypeName.equalsIgnoreCase("DATE")||
                dataTypeName.equalsIgnoreCase("TINYINT"));
    }

    public static void clearEvents() {
        // Resets the affected object of the shared event so it no longer points at an earlier
        // instance.
        FILENAME_CHANGED.setAffected(null);
    }

    public String getDataTypeForHive(@SuppressWarnings("rawtypes")Map parameters) {
        String type = this.getName();
        // Numeric is renamed before the Hive check, so it is then handled as DECIMAL; other names
        // keep their original case in the result.
        if ("Numeric".equalsIgnoreCase(type)){
            type="DECIMAL";
        }
        if (isHiveName(type)){
            if(type.equalsIgnoreCase("INTEGER")){
                type = "INT";
            }
            // For name VARCHAR and size "100 CHAR", the result is VARCHAR(100); a size of max,
            // empty or missing yields plain VARCHAR.
            if(type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("CHAR")){
                String size = (String)parameters.get(PARAM_SIZE);
                if ("max".equalsIgnoreCase(size)){
                    size = null;
                }
                if (size != null && !"".equals(size)) {
                    try {
                        // replaceFirst treats its argument as a case-sensitive regex and removes
                        // only the first occurrence of each unit suffix.
                        size = size.replaceFirst(" BYTE", "");
                        size = size.replaceFirst(" CHAR", "");
                    } catch (Exception e){}
                    type = type+"("+size+")";
                }
            }else{
                if(type.equalsIgnoreCase("DECIMAL")){
                    String precision = (String)parameters.get(PARAM_PRECISION);
                    // Precision "10" with scale "2" gives DECIMAL(10,2); a scale of "0", empty or
                    // missing gives DECIMAL(10); a precision of "0", empty or missing leaves
                    // DECIMAL bare.
                    if (precision != null && !"".equals(precision) && !"0".equals(precision)) {
                        String scale = (String)parameters.get(PARAM_SCALE);
                        if (scale != null && !"".equals(scale) && !"0".equals(scale)) {
                            type = type + "("+precision+","+scale+")";
                        } else {
                            type = type + "("+precision+")";
                        }
                    }
                }
            }
            return type;
        } else {
            return null;
        }
    }

    public String transformOracleTypeToHive(String oracleBuiltinType) {
        String p1, p2;
        // Transform datatype
        String type=oracleBuiltinType;
        // The name is split at the first parenthesis only when it is past position 0, so p2 keeps
        // the length suffix verbatim, e.g. NVARCHAR2(30 CHAR) becomes VARCHAR(30 CHAR).
        int ind = type.indexOf('(');
        p1 = type;
        p2 = "";
        if(ind>0){
            p1 = type.substring(0, ind);
            p2 = type.substring(ind);
        }

        if (p1.equalsIgnoreCase("CHAR") || p1.equalsIgnoreCase("NCHAR")){
            type = "CHAR";
            type = type+p2;
        } else if (p1.equalsIgnoreCase("VARCHAR2") || p1.equalsIgnoreCase("NVARCHAR2")){
            type = "VARCHAR";
            type = type+p2;
        } else if (p1.equalsIgnoreCase("LONG RAW") || p1.equalsIgnoreCase("BLOB") ||
                   p1.equalsIgnoreCase("RAW")){
            // Only the CHAR and VARCHAR branches keep p2; every other mapping drops any length or
            // precision.
            type = "BINARY";
        } else if (p1.equalsIgnoreCase("FLOAT") || p1.equalsIgnoreCase("BINARY_FLOAT")){
            type = "FLOAT";
        } else if (p1.equalsIgnoreCase("BINARY_DOUBLE")){
            type = "DOUBLE";
        } else if (p1.equalsIgnoreCase("LONG") || p1.equalsIgnoreCase("CLOB") ||
                   p1.equalsIgnoreCase("NCLOB")) {
            type = "STRING";
        } else if (p1.equalsIgnoreCase("DATE")) {
            type = "DATE";
        } else if (p1.toUpperCase().startsWith("TIMESTAMP")) {
            type = "TIMESTAMP";
        } else {
            // Any type not listed, such as NUMBER(10,2), falls back to STRING.
            type = "STRING";
        }
            
        return type;
    }
}
