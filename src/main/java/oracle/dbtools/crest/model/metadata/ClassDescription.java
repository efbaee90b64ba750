package oracle.dbtools.crest.model.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * How objects of one class are kept in a design's XML: the tag of the object, its properties (an
 * attribute of the object's tag or a tag of its own) and its collections (a tag holding a tag
 * for each item), with the methods that read and set them. Read from a {@code class} element of
 * the metadata (see {@link MetaDataManager}).
 */
public class ClassDescription {

	private final String xmlName;

	/**
	 * properties keeps the order of the entries, and propertiesByXMLName finds one by name. Every
	 * addition must go into both.
	 */
	private final List<PropertyDescription> properties = new ArrayList<PropertyDescription>();

	private final Map<String, PropertyDescription> propertiesByXMLName = new LinkedHashMap<String, PropertyDescription>();

	private final Map<String, CollectionDescription> collections = new LinkedHashMap<String, CollectionDescription>();

	/** Whether the object keeps named string properties of its own (a {@code PropertyMap}). */
	public boolean isPropertyMap;

	/** Called when the object's tag closes. */
	public Method afterInit;

	/** Called after {@link #afterInit}. */
	public Method afterInitExt;

	/**
	 * @param element the class element: attributes {@code name} (the class), {@code xmlName},
	 *        {@code propertyMap}, {@code afterInit}; {@code property} and {@code collection}
	 *        elements
	 */
	public ClassDescription(Class clazz, Element element) {
		// getAttribute gives an empty string for a missing attribute, so a missing or empty
		// xmlName falls back to the class's simple name.
		this.xmlName = attribute(element, "xmlName", clazz.getSimpleName()); //$NON-NLS-1$
		// Only the text true, in any case, turns this on. Anything else, including a missing
		// attribute, leaves it off.
		this.isPropertyMap = Boolean.parseBoolean(element.getAttribute("propertyMap")); //$NON-NLS-1$
		// Null when the attribute is missing or the class has no public method of that name
		// without parameters.
		this.afterInit = method(clazz, element.getAttribute("afterInit"), 0); //$NON-NLS-1$
		this.afterInitExt = method(clazz, element.getAttribute("afterInitExt"), 0); //$NON-NLS-1$
		NodeList nodes = element.getChildNodes();
		// Children are read in document order, and both maps are linked, so iteration keeps that
		// order. A later entry with the same xmlName replaces the earlier one in the map, but the
		// property list keeps both.
		for (int i = 0; i < nodes.getLength(); i++) {
			// Skips text, comments and other non-element nodes, such as the whitespace between
			// tags.
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) nodes.item(i);
			if ("property".equals(child.getTagName())) { //$NON-NLS-1$
				PropertyDescription pd = new PropertyDescription(clazz, child);
				properties.add(pd);
				propertiesByXMLName.put(pd.xmlName, pd);
			} else if ("collection".equals(child.getTagName())) { //$NON-NLS-1$
				CollectionDescription cold = new CollectionDescription(clazz, child);
				collections.put(cold.xmlName, cold);
			}
		}
	}

	/**
	 * Takes over the properties and collections of the description of a superclass that this one
	 * does not describe itself.
	 */
	void inherit(ClassDescription superDescription) {
		// Own entries win. A superclass property is added only when no property of this class has
		// its xmlName, and it goes after this class's own properties.
		for (PropertyDescription pd : superDescription.properties) {
			if (!propertiesByXMLName.containsKey(pd.xmlName)) {
				properties.add(pd);
				propertiesByXMLName.put(pd.xmlName, pd);
			}
		}
		for (CollectionDescription cold : superDescription.collections.values()) {
			collections.putIfAbsent(cold.xmlName, cold);
		}
		// Once either description is a property map, this one is.
		isPropertyMap |= superDescription.isPropertyMap;
		// Own hooks win. The superclass's hooks are used only where this class names none.
		if (afterInit == null) {
			afterInit = superDescription.afterInit;
		}
		if (afterInitExt == null) {
			afterInitExt = superDescription.afterInitExt;
		}
	}

	/**
	 * @return the tag of the object
	 */
	public String getXmlName() {
		return xmlName;
	}

	public List<PropertyDescription> getPropertiesList() {
		// Returns the live list, so a caller's changes change this description.
		return properties;
	}

	/**
	 * @return the property kept under that tag or attribute, null for none
	 */
	public PropertyDescription getPropertyDescriptionByXMLName(String name) {
		return propertiesByXMLName.get(name);
	}

	/**
	 * @return the collection kept under that tag, null for none
	 */
	public CollectionDescription getCollectionDescriptionByName(String name) {
		return collections.get(name);
	}

	private static String attribute(Element element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		// A missing attribute and an empty one are treated alike.
		return value.isEmpty() ? defaultValue : value;
	}

	/**
	 * @return the public method of that name with that many parameters, null for none
	 */
	static Method method(Class clazz, String name, int parameters) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		// getMethods includes inherited public methods and has no fixed order. When overloads have
		// the same parameter count, which one is picked is not defined.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == parameters) {
				return m;
			}
		}
		return null;
	}

	private static String capitalized(String name) {
		// The name must not be empty. charAt(0) throws StringIndexOutOfBoundsException on an empty
		// name.
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Turns the text of a property into its value and back.
	 */
	public interface PropertyTranslator {

		Object translateFromString(String value);

		String translateToString(Object value);
	}

	/**
	 * The translators of the plain kinds of values: text, Boolean, whole and decimal numbers.
	 */
	static PropertyTranslator translatorFor(String type) {
		// Types without a plain translator, such as ref, refs, object, rectangle, propertyMap or
		// an unknown type, get null.
		switch (type) {
		case "string": //$NON-NLS-1$
			return new Plain(value -> value);
		case "boolean": //$NON-NLS-1$
			// Gives true only for the text true, in any case. The text is not trimmed, so " true"
			// gives false.
			return new Plain(Boolean::valueOf);
		case "int": //$NON-NLS-1$
			// Empty text reads as zero, and other text is trimmed first. For example, " 7 " gives
			// 7 and "" gives 0, but "  " is not empty and throws NumberFormatException.
			return new Plain(value -> value.isEmpty() ? 0 : Integer.valueOf(value.trim()));
		case "long": //$NON-NLS-1$
			return new Plain(value -> value.isEmpty() ? 0L : Long.valueOf(value.trim()));
		case "double": //$NON-NLS-1$
			return new Plain(value -> value.isEmpty() ? 0d : Double.valueOf(value.trim()));
		case "short": //$NON-NLS-1$
			return new Plain(value -> value.isEmpty() ? (short) 0 : Short.valueOf(value.trim()));
		default:
			return null;
		}
	}

	private static class Plain implements PropertyTranslator {

		private final java.util.function.Function<String, Object> parse;

		Plain(java.util.function.Function<String, Object> parse) {
			this.parse = parse;
		}

		public Object translateFromString(String value) {
			// Null passes through in both directions and never reaches the parser.
			return value == null ? null : parse.apply(value);
		}

		public String translateToString(Object value) {
			return value == null ? null : value.toString();
		}
	}

	/**
	 * A property of the object: attributes {@code name}, {@code xmlName} (the name), {@code type}
	 * ({@code string}, {@code boolean}, {@code int}, {@code long}, {@code double}, {@code short};
	 * {@code ref} for the ID of another object, {@code refs} for a list of them, {@code object}
	 * for an object of its own, {@code rectangle}, {@code propertyMap}), {@code getter},
	 * {@code setter} (by default get/is and set followed by the name), {@code default},
	 * {@code create} (makes the object or the property map).
	 */
	public static class PropertyDescription {

		public final String name;

		public final String xmlName;

		public final String type;

		public Method getter;

		public Method setter;

		public Method createProperty;

		public Method createPMap;

		public Method removeProperty;

		public PropertyTranslator propertyTranslator;

		public PropertyDescription relatedProperty;

		public String relatedValue;

		public String defaultValue = ""; //$NON-NLS-1$

		public boolean isID;

		public boolean isListOfRefs;

		public boolean isRectangle;

		public boolean isPropertyMap;

		public boolean isMap;

		public String pmItemName = "property"; //$NON-NLS-1$

		public String pmKeyName = "name"; //$NON-NLS-1$

		public String pmValueName = "value"; //$NON-NLS-1$

		PropertyDescription(Class clazz, Element element) {
			name = element.getAttribute("name"); //$NON-NLS-1$
			// xmlName and type fall back to the name and to string when their attributes are
			// missing or empty.
			xmlName = attribute(element, "xmlName", name); //$NON-NLS-1$
			type = attribute(element, "type", "string"); //$NON-NLS-1$ //$NON-NLS-2$
			defaultValue = element.getAttribute("default"); //$NON-NLS-1$
			isID = "ref".equals(type); //$NON-NLS-1$
			isListOfRefs = "refs".equals(type); //$NON-NLS-1$
			isRectangle = "rectangle".equals(type); //$NON-NLS-1$
			isPropertyMap = "propertyMap".equals(type); //$NON-NLS-1$
			propertyTranslator = translatorFor(type);
			// The getter is looked up in order: the getter attribute, then get plus the name, then
			// is plus the name. For example, tableSpace tries getTableSpace and then isTableSpace.
			getter = method(clazz, element.getAttribute("getter"), 0); //$NON-NLS-1$
			if (getter == null) {
				getter = method(clazz, "get" + capitalized(name), 0); //$NON-NLS-1$
			}
			if (getter == null) {
				getter = method(clazz, "is" + capitalized(name), 0); //$NON-NLS-1$
			}
			// A setter attribute replaces set plus the name; it is not tried first with that as a
			// fallback. The setter is null when no one-argument method of that name exists.
			setter = method(clazz, attribute(element, "setter", "set" + capitalized(name)), 1); //$NON-NLS-1$ //$NON-NLS-2$
			// The one create attribute fills createPMap for propertyMap properties and
			// createProperty for all others, never both.
			if (isPropertyMap) {
				createPMap = method(clazz, element.getAttribute("create"), 0); //$NON-NLS-1$
			} else {
				createProperty = method(clazz, element.getAttribute("create"), 0); //$NON-NLS-1$
			}
			removeProperty = method(clazz, element.getAttribute("remove"), 0); //$NON-NLS-1$
		}

		/**
		 * @return whether the property holds an object of its own
		 */
		public boolean isContainedClass() {
			return "object".equals(type); //$NON-NLS-1$
		}

		public boolean isStringClass() {
			return "string".equals(type); //$NON-NLS-1$
		}
	}

	/**
	 * A collection of the object: attributes {@code xmlName}, {@code itemXmlName},
	 * {@code itemClass}, {@code getter} (the collection), {@code createItem}, {@code addItem},
	 * {@code removeItem}, {@code getItemByID}, {@code moveMethod}, {@code applyList},
	 * {@code itemIsRef} (the items are IDs of objects held elsewhere, as the text of each item's
	 * tag or, with {@code refsXMLName}, as a space-separated list), {@code nativeList} (the getter
	 * gives a list that may be changed), {@code orderTheList}.
	 */
	public static class CollectionDescription {

		public final String xmlName;

		public final String itemXmlName;

		public final String itemClassName;

		public Method getter;

		public Method createItem;

		public Method addItem;

		public Method removeItem;

		public Method getItemByID;

		public Method moveMethod;

		public Method applyList;

		public boolean itemIsRef;

		public boolean listOfRefs;

		public String refsXMLName;

		public boolean nativeList;

		public boolean orderTheList;

		public boolean isProxyitem;

		public boolean isMapItem;

		public boolean isPhysicalModelItem;

		public boolean isObjectViewItem;

		public boolean isTVDiagramItem;

		public boolean isTVConnectorItem;

		public boolean isIDObjectSet;

		CollectionDescription(Class clazz, Element element) {
			xmlName = element.getAttribute("xmlName"); //$NON-NLS-1$
			itemXmlName = element.getAttribute("itemXmlName"); //$NON-NLS-1$
			itemClassName = element.getAttribute("itemClass"); //$NON-NLS-1$
			getter = method(clazz, element.getAttribute("getter"), 0); //$NON-NLS-1$
			// Expected parameter counts: createItem 0; addItem, removeItem, getItemByID and
			// applyList 1; moveMethod 2. A method with another count is not found and stays null.
			createItem = method(clazz, element.getAttribute("createItem"), 0); //$NON-NLS-1$
			addItem = method(clazz, element.getAttribute("addItem"), 1); //$NON-NLS-1$
			removeItem = method(clazz, element.getAttribute("removeItem"), 1); //$NON-NLS-1$
			getItemByID = method(clazz, element.getAttribute("getItemByID"), 1); //$NON-NLS-1$
			moveMethod = method(clazz, element.getAttribute("moveMethod"), 2); //$NON-NLS-1$
			applyList = method(clazz, element.getAttribute("applyList"), 1); //$NON-NLS-1$
			itemIsRef = Boolean.parseBoolean(element.getAttribute("itemIsRef")); //$NON-NLS-1$
			refsXMLName = element.getAttribute("refsXMLName"); //$NON-NLS-1$
			// Refs go into one list only when the items are refs and refsXMLName is given.
			// Otherwise each ref has an item tag of its own.
			listOfRefs = itemIsRef && !refsXMLName.isEmpty();
			nativeList = Boolean.parseBoolean(element.getAttribute("nativeList")); //$NON-NLS-1$
			orderTheList = Boolean.parseBoolean(element.getAttribute("orderTheList")); //$NON-NLS-1$
			isProxyitem = Boolean.parseBoolean(element.getAttribute("proxyItem")); //$NON-NLS-1$
			isMapItem = Boolean.parseBoolean(element.getAttribute("mapItem")); //$NON-NLS-1$
			isPhysicalModelItem = Boolean.parseBoolean(element.getAttribute("physicalModelItem")); //$NON-NLS-1$
		}
	}
}
