/*
 * Models a scheduler object whose values are held as strings in a sorted property map, and whose
 * shape comes from per-subclass tables: an ordered property list, data types, defaults,
 * excluded-from-compare keys and name properties. The constructor calls the four init hooks, which
 * subclasses override to fill those tables. Subclass field initializers have not yet run at that
 * point, so the hooks may only touch the tables declared here. toJSONString walks propsList in
 * order and then each collection descriptor, recursing into child objects. The name helpers wrap
 * an identifier in double quotes when isValidName rejects it, and join owner and name with a dot.
 */
package oracle.dbtools.crest.model.scheduling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.util.propertymap.PropertyMap;
import oracle.dbtools.crest.util.string.StringUtilities;

public abstract class SchedulerObject implements PropertyMap, SchedulerConstants {
	/**
	 * Keys are matched case-sensitively by the map itself. Only getProperty adds lower- and
	 * upper-case fallbacks; hasProperty and removeProperty use the exact key.
	 */
	private Map<String, Object> properties = new TreeMap<String, Object>();
	protected List<String> propsList = new ArrayList<String>();
	protected Map<String, String> dataTypes = new HashMap<>();
	protected Map<String, String> defaults = new HashMap<>();
	protected Map<String, String> excludeFromCompare = new HashMap<>();
	protected Map<String, String> names = new HashMap<>();

	/**
	 * The hooks run in this fixed order on every construction, filling propsList, dataTypes,
	 * defaults and names.
	 */
	public SchedulerObject() {
		initPropsList();
		initDataTypes();
		initdefaults();
		initNames();
	}

	@Override
	public void setProperty(String key, String value) {
		// A null key is ignored. A null value deletes the entry, so setProperty never stores null.
		if (key != null) {
			if (value == null)
				properties.remove(key);
			else
				properties.put(key, value);
		}
	}

	@Override
	public String getProperty(String key) {
		if (key != null) {
			String value = (String) properties.get(key);
			// The fallbacks mean a value stored under "owner" is still found by
			// getProperty("OWNER"), though hasProperty("OWNER") would return false.
			if (value == null)
				value = (String) properties.get(key.toLowerCase());
			if (value == null)
				value = (String) properties.get(key.toUpperCase());
			return value;
		}
		return null;
	}

	@Override
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}

	@Override
	public boolean hasProperty(String key, String value) {
		// The key must be present exactly as given. The value is then compared with getProperty,
		// so a null value matches only a stored null, which setProperty never creates.
		return properties.containsKey(key)
				&& (getProperty(key) == null && value == null || value != null && value.equals(getProperty(key)));
	}

	@Override
	public void removeProperty(String key) {
		properties.remove(key);
	}

	@Override
	public void clearProperties() {
		properties.clear();
	}

	@Override
	public Iterator getPropertyNames() {
		return properties.keySet().iterator();
	}

	public Collection getPropertyNamesCollection() {
		// A read-only view over the live key set, so it reflects later changes to the properties.
		return Collections.unmodifiableSet(properties.keySet());
	}

	public static void main(String[] args) {
	}

	/**
	 * Returns the live list rather than a copy; it drives JSON output order and copyProperties.
	 */
	public List<String> getPropsList() {
		return propsList;
	}

	/**
	 * Left empty here; subclasses override it to declare their properties.
	 */
	public void initPropsList() {

	}

	public void initDataTypes() {

	}

	public void initdefaults() {

	}

	public void initNames()
	{
		
	}
	@Override
	public String toString() {
		return toJSONString();
	}

	public String toJSONString() {
		return toJSONString(true);
	}

	/**
	 * Every value is written as a JSON string, NUMBER and BOOLEAN types included, with keys
	 * lowercased. For example, with OWNER=HR and PROGRAM_NAME unset, excludeNulls=true gives
	 * {\n"owner":"HR"\n}, while false adds ,\n"program_name":null.
	 */
	public String toJSONString(boolean excludeNulls) {
		String res = "{";
		boolean first = true;
		for (String prop : propsList) {
			String value = getProperty(prop);
			if (value == null) {
				if (!excludeNulls) {
					// One first flag is shared by properties and collections, so a comma goes only
					// between emitted entries, never before the first.
					if (!first)
						res += ",";
					else
						first = false;
					res += "\n\"" + prop.toLowerCase() + "\":";
					res += "null";
				}
				continue;
			} else if (!first)
				res += ",";
			else
				first = false;
			res += "\n\"" + prop.toLowerCase() + "\":";
			res += "\"" + StringUtilities.encodeAttributeValueJSON(value) + "\"";
		}

		for (CollectionDescriptor cd : getCollectionDescriptors()) {
			List<SchedulerObject> list = cd.coll.getCollection();
			String name = cd.name;
			// A collection is skipped when its name is empty or its list is null or empty. The
			// name is written as given, not lowercased or escaped.
			if (name != null && !name.isEmpty() && list != null && list.size() > 0) {
				if (!first)
					res += ",";
				else
					first = false;
				res += "\n\"" + name + "\":[\n";
				boolean ofirst = true;
				for (SchedulerObject obj : list) {
					if (!ofirst) {
						res += ",";
					} else
						ofirst = false;
					// Each child renders itself recursively with the same excludeNulls setting.
					res += obj.toJSONString(excludeNulls);
				}
				res += "\n]";
			}
		}

		res += "\n}";
		return res;
	}

	/**
	 * A null name throws NullPointerException in startsWithNumber. A name is rejected if it starts
	 * with a digit, '_', '$' or '#', contains '@' or a forbidden character, or is a reserved word.
	 */
	public static boolean isValidName(String name) {

		if (startsWithNumber(name)) // Name should not start with a number.
			return false;

		if (StorageDesign.hasForbiddenCharsOracle(name))
			return false;

		if (name.indexOf('_') == 0)
			return false;

		if (name.indexOf('$') == 0)
			return false;

		if (name.indexOf('#') == 0)
			return false;

		if (name.indexOf('@') > -1)
			return false;

		if (ReservedWordsOracle.isReservedWord(name))
			return false;

		return true;
	}

	public static boolean startsWithNumber(String name) {
		// Only the ASCII digits 0-9 are checked.
		String[] NUMBERS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
		for (int i = 0; i < NUMBERS.length; i++) {
			if (name.startsWith(NUMBERS[i])) {
				return true;
			}
		}
		return false;
	}

	public static String getFormatedSimpleName(String name) {
		// A name already wrapped in quotes is returned unchanged. Otherwise an invalid name is
		// quoted, e.g. 1ABC becomes "1ABC" with quotes, while a valid name is returned bare.
		if (name.startsWith("\"") && name.endsWith("\""))
			return name;
		if (!isValidName(name)) {
			return "\"" + name + "\"";
		}
		return name;
	}

	public String getOwner() {
		return getProperty("OWNER");
	}

	public abstract String getName();

	/**
	 * Only looks up the defaults table; defaults are never written into the properties
	 * automatically.
	 */
	public String getDefaultValue(String propName) {
		return defaults.get(propName);
	}

	/**
	 * Returns null when the name is empty. For example, OWNER=HR and name 1JOB give HR."1JOB".
	 */
	public String getNameFormatted() {
		String name = getName();
		if (name == null || name.isEmpty())
			return null;
		String res = "";
		String owner = getOwner();
		if (owner != null && !owner.isEmpty()) {
			res = getFormatedSimpleName(owner) + ".";
		}
		res += getFormatedSimpleName(name);
		return res;
	}

	/**
	 * Tries the exact key, then the upper-cased key, and returns "" rather than null when neither
	 * is mapped.
	 */
	public String getPropertyDataType(String propName) {
		String type = dataTypes.get(propName);
		if (type == null) {
			type = dataTypes.get(propName.toUpperCase());
			if (type == null) {
				type = "";
			}
		}
		return type;
	}

	public abstract boolean isMinimumDefined();

	/**
	 * Called each time the collection is serialized, so the list can be recomputed or re-sorted on
	 * each call.
	 */
	static public interface CollectionMethod {
		public List getCollection();
	}

	static public class CollectionDescriptor {
		public String name;
		public CollectionMethod coll;
	}

	/**
	 * Copies only the keys in this object's propsList. A key unset here is removed from the
	 * target, because setProperty treats null as removal.
	 */
	public void copyProperties(SchedulerObject target) {
		for (String prop : getPropsList()) {
			target.setProperty(prop, getProperty(prop));
		}
	}

	/**
	 * No child collections by default; subclasses return one descriptor per collection.
	 */
	public List<CollectionDescriptor> getCollectionDescriptors() {
		return Collections.emptyList();
	}

	public boolean isNullOrEmpty(String propName) {
		String val = getProperty(propName);
		if (val == null)
			return true;
		return val.isEmpty();
	}

	/**
	 * Default for objects without collections; subclasses return a fresh child object for a known
	 * collection name.
	 */
	public SchedulerObject createObjectForCollection(String collName) {
		return null;
	}

	public void addObject(String collName, SchedulerObject obj) {

	}

	public void validate() {
		// do nothing;
	}

	/**
	 * Works like getNameFormatted but reads the owner and name from the given property keys. It
	 * returns null when the name property is empty, even if the owner is set.
	 */
	public String getFormattedName(String propOwner, String propName) {
		String name = getProperty(propName);
		if (name == null || name.isEmpty())
			return null;
		name = getFormatedSimpleName(name);
		String res = "";
		String owner = getProperty(propOwner);
		if (owner != null && !owner.isEmpty()) {
			res = getFormatedSimpleName(owner) + ".";
		}
		res += name;
		return res;
	}
	public boolean isPropertyExcludeFromCompare(String name)
	{
		// Any non-null mapping counts; the mapped value itself is not checked.
		return excludeFromCompare.get(name) !=null;
	}
	public boolean isNameProperty(String propertyName) {
		if (propertyName != null) {
			// The argument is upper-cased, so the names map must use upper-case keys to match.
			propertyName = propertyName.toUpperCase();
			return names.get(propertyName) != null;
		}
		return false;
	}
}
