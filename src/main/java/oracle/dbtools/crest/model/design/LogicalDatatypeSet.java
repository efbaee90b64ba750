package oracle.dbtools.crest.model.design;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.datatype.MDDataTypeFactory;

/**
 * The logical data types of a design, each with its native type in every database type.
 */
public class LogicalDatatypeSet {

	/**
	 * Types stay in the order they were added, and duplicates are not checked, so every lookup
	 * returns the earliest match.
	 */
	private final List<LogicalDatatype> types = new ArrayList<LogicalDatatype>();

	private LogicalDatatype defaultType;

	public void add(LogicalDatatype type) {
		types.add(type);
	}

	/**
	 * @return the type taken when none is given: the one set, else the first
	 */
	public LogicalDatatype getDefaultType() {
		// The first type is returned without being stored, so it follows the list. With no types
		// and none set, the result is null.
		if (defaultType == null && !types.isEmpty()) {
			return types.get(0);
		}
		return defaultType;
	}

	public void setDefaultType(LogicalDatatype type) {
		defaultType = type;
	}

	/**
	 * @return the type of that name (ignoring case), null for none
	 */
	public LogicalDatatype getLogTypeByName(String name) {
		for (LogicalDatatype type : types) {
			// A null name matches nothing, and a type with a null name throws
			// NullPointerException.
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the type whose native type in the database type of that name is the given one (its
	 *         name before any parameters, ignoring case), null for none
	 */
	public LogicalDatatype getLogTypeByNativeType(String nativeType, String rdbmsName) {
		for (LogicalDatatype type : types) {
			Map toPhysical = type.getToPhysical();
			Object encoded = toPhysical.get(rdbmsName);
			if (encoded != null && nativeType != null
					&& MDDataTypeFactory.tokenize((String) encoded)[0].equalsIgnoreCase(nativeType)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @param caseSensitive whether the name must match in case
	 * @return the type of that name, null for none
	 */
	public LogicalDatatype getByName(String name, boolean caseSensitive) {
		for (LogicalDatatype type : types) {
			if (caseSensitive ? type.getName().equals(name) : type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the type with that object ID, null for none
	 */
	public LogicalDatatype getObjectByID(String id) {
		for (LogicalDatatype type : types) {
			// A null ID matches nothing.
			if (type.getObjectID().equals(id)) {
				return type;
			}
		}
		return null;
	}

	public Object[] toArray() {
		// The array's runtime type is LogicalDatatype[], so callers can cast it.
		return types.toArray(new LogicalDatatype[0]);
	}

	public int size() {
		return types.size();
	}
}
