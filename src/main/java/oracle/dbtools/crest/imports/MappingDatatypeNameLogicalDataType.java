package oracle.dbtools.crest.imports;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.crest.model.datatype.NativeDBType;
import oracle.dbtools.crest.model.datatype.StandardDatatypeNames;
import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Maps the standard names of native data types to the names of the design's logical types.
 */
public class MappingDatatypeNameLogicalDataType {

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<String, String> LOGICAL_NAMES = new HashMap<String, String>();

	static {
		for (String name : new String[] { "VARCHAR", "VARCHAR2", "NVARCHAR", "NVARCHAR2", "LONGVARCHAR", "CHARACTER VARYING" }) {
			LOGICAL_NAMES.put(name, "VARCHAR");
		}
		for (String name : new String[] { "CHAR", "NCHAR", "CHARACTER" }) {
			LOGICAL_NAMES.put(name, "CHAR");
		}
		for (String name : new String[] { "NUMBER", "NUMERIC", "DECIMAL", "DOUBLE", "FLOAT", "REAL", "DOUBLE PRECISION" }) {
			LOGICAL_NAMES.put(name, "NUMERIC");
		}
		for (String name : new String[] { "INTEGER", "INT", "SMALLINT", "BIGINT", "TINYINT" }) {
			LOGICAL_NAMES.put(name, "INTEGER");
		}
		// Because these map to themselves, the result is the name from getUsedDatatypeName rather
		// than the name that was passed in.
		for (String name : new String[] { "DATE", "TIMESTAMP", "CLOB", "BLOB" }) {
			LOGICAL_NAMES.put(name, name);
		}
		LOGICAL_NAMES.put("CHARACTER LARGE OBJECT", "CLOB");
		LOGICAL_NAMES.put("BINARY LARGE OBJECT", "BLOB");
		LOGICAL_NAMES.put("TIMESTAMP WITH TIME ZONE", "TIMESTAMP");
	}

	/**
	 * @return the logical type that the database type maps the native type of that name to, null
	 *         for none
	 */
	public static LogicalDatatype getLogicalDatatype(RDBMSType type, String name) {
		NativeDBType nativeType = StandardDatatypeNames.getNativeDBType(type, name);
		// Null when the database type has no native type of that name.
		return nativeType == null ? null : nativeType.getLogicalDatatype();
	}

	/**
	 * @return the name of the logical type of a standard type name, e.g. VARCHAR for VARCHAR2; the
	 *         name itself when it is not mapped
	 */
	public static String getNameLogicalDatatype(String name) {
		// A null name returns null, and a name with no entry comes back exactly as it was passed.
		String logical = name == null ? null : LOGICAL_NAMES.get(StandardDatatypeNames.getUsedDatatypeName(name));
		return logical == null ? name : logical;
	}
}
