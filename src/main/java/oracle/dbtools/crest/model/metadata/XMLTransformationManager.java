package oracle.dbtools.crest.model.metadata;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns model objects into the name-value maps that their XML is written from (and that an undo
 * keeps of a removed object).
 */
public class XMLTransformationManager extends MDTransformationManager {

	/**
	 * One shared instance serves every caller.
	 */
	private static final XMLTransformationManager INSTANCE = new XMLTransformationManager();

	public static XMLTransformationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param object the object
	 * @param map the map to fill, a new one when null
	 * @param prefix put before each property's name, none when null
	 * @return the object's properties (each public getter without parameters of a plain value:
	 *         text, number, Boolean or character) by name, with its class under "class"
	 */
	@Override
	public Map transformFromObjectToMap(Object object, Map map, String prefix) throws Exception {
		Map result = map == null ? new TreeMap() : map;
		String p = prefix == null ? "" : prefix;
		// Put in on its own, because getClass returns a Class, which the type test below skips.
		// With prefix "t." the key is "t.class".
		result.put(p + "class", object.getClass().getName()); //$NON-NLS-1$
		for (Method m : object.getClass().getMethods()) {
			String name = m.getName();
			int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0; //$NON-NLS-1$ //$NON-NLS-2$
			// A method named just "get" or "is" leaves no property name, so it is skipped, as are
			// getters with parameters and static ones.
			if (start == 0 || name.length() == start || m.getParameterCount() > 0 || Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?> type = m.getReturnType();
			if (type == String.class || type.isPrimitive() && type != void.class || Number.class.isAssignableFrom(type)
					|| type == Boolean.class || type == Character.class) {
				Object value = m.invoke(object);
				if (value != null) {
					// Only the first letter is lowered: getObjectID gives "objectID" and isDirty
					// gives "dirty". Null results put nothing. When getX and isX both exist, the
					// one later in getMethods order wins, and that order is not fixed.
					result.put(p + Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), value);
				}
			}
		}
		return result;
	}
}
