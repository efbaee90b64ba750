package oracle.dbtools.crest.model.datatype;

import java.util.Locale;

import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * The standard names of data types, under which the types of every database are mapped.
 */
public class StandardDatatypeNames {

	/**
	 * @return the standard name of a data type: its name in upper case without parameters, e.g.
	 *         VARCHAR for varchar(20); null for null
	 */
	public static String getUsedDatatypeName(String name) {
		if (name == null) {
			return null;
		}
		int open = name.indexOf('(');
		// Locale.ROOT keeps the upper-casing locale-independent. " varchar2 (20)" gives VARCHAR2;
		// a name without a parenthesis is only trimmed and upper-cased.
		return (open < 0 ? name : name.substring(0, open)).trim().toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the native type of that name that the database type knows, null for none or a null
	 *         name
	 */
	public static NativeDBType getNativeDBType(RDBMSType type, String name) {
		if (type == null || name == null) {
			return null;
		}
		// The name is reduced to its standard form before the lookup.
		return type.getNativeType(getUsedDatatypeName(name));
	}
}
