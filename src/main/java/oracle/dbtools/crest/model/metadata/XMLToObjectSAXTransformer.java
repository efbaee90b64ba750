/*
 * Rebuilds an in-memory model object from XML by running a SAX parse and applying values through
 * reflective calls that ClassDescription metadata describes. transformToObject sets up a PContext
 * for the root object and pushes it. startElement and endElement then hand each tag to
 * processStart and processEnd, which set attributes, enter nested objects or collection items by
 * pushing a new PContext on ctxStack, and leave them on the closing class tag by popping. Each
 * collection's old items are copied when its tag opens and reconciled with the gathered new items
 * when it closes. Element text builds up in one shared buffer that is reset at every start tag.
 */
package oracle.dbtools.crest.model.metadata;

import java.awt.Rectangle;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.ModelIDObjectSet;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.util.logging.Logger;
import oracle.dbtools.crest.util.propertymap.PropertyMap;
import oracle.dbtools.crest.util.propertymap.PropertyMapWrapper;
import oracle.dbtools.crest.util.string.StringUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLToObjectSAXTransformer extends DefaultHandler implements MDXMLConstants {
    protected ClassDescription classDescription;

    protected Class objectClass;

    protected MetaDataManager metaDataManager;

    protected MDTransformationManager transformationManager;

    public static boolean includeID = true;

    public static boolean includeLoggingProps = true;

    public static boolean SKP_DEFAULTS = true;

    public static boolean SKP_CLASS_NAME = false;

    private static final Logger LOGGER = new Logger(XMLToObjectSAXTransformer.class);

    /**
     * Qualified names of the open elements, pushed in startElement and popped in endElement.
     */
    private Stack stack = new Stack();

    /**
     * Saved contexts of enclosing objects; a nested object or collection item pushes the current
     * context here and its closing class tag pops it back.
     */
    private Stack ctxStack = new Stack();

    /**
     * Buffer for character data, reset at each start tag and read at the end tag by getText.
     */
    CharArrayWriter text = new CharArrayWriter();

    /**
     * Context of the object whose tags are being read; every processStart and processEnd step
     * works on it.
     */
    private PContext curCtx;

    /**
     * Set by transformToObject so that the first tag carrying a class attribute, the root element,
     * is consumed without entering a nested context.
     */
    private boolean initial = false;

    /**
     * Created lazily by getSAXParser and reused for later parses by this instance.
     */
    SAXParser saxParser = null;

    public XMLToObjectSAXTransformer(MetaDataManager metaDataManager) {
        this.metaDataManager = metaDataManager;
    }

    public static void main(String[] args) {
    }

    /**
     * Sets a property for the object.
     */
    public void setProperty(Object object, String value, ClassDescription.PropertyDescription pd) {
        // Converts the string through a property translator or the object's id translator, then
        // calls the setter reflectively; any failure is logged and not rethrown.
        Method method = pd.setter;
        if (method != null) {
            Object obj = null;
            try {
                if (pd.propertyTranslator != null) {
                    // translate value using a property translator
                    obj = pd.propertyTranslator.translateFromString(value);
                } else if (object instanceof ID_ObjectPropertyTranslator) {
                    // translate value using an object translator
                    obj = ((ID_ObjectPropertyTranslator) object).translateIdToObject(pd.name, value);
                }
                // When neither translator applies, obj is still null, so the setter is called with
                // null instead of the raw string.
                method.invoke(object, obj);
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for setter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for setter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for setter", e);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            // With no setter, the value is stored under the property name only if the object is a
            // PropertyMap; otherwise it is dropped.
            if (object instanceof PropertyMap) {
                ((PropertyMap) object).setProperty(pd.name, value);
            }
        }
    }

    /**
     * Sets the related property for the object.
     */
    public static void setRelatedProperty(Object object, ClassDescription.PropertyDescription pd) {
        // Writes the fixed relatedValue string held on the description, not any value from the
        // parsed input, into the related property.
        if (pd.relatedProperty != null) {
            Method method = pd.relatedProperty.setter;
            if (method != null) {
                try {
                    Object obj = null;
                    if (pd.relatedProperty.propertyTranslator != null) {
                        // translate value using a property translator
                        obj = pd.relatedProperty.propertyTranslator.translateFromString(pd.relatedValue);
                    }
                    // Without a translator the related setter receives null. Unlike setProperty,
                    // this method catches only the three reflection exceptions, so a translator's
                    // runtime exception reaches the caller.
                    method.invoke(object, obj);
                } catch (IllegalAccessException e) {
                    LOGGER.error("No access rights for setter method", e);
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Illegal argument for setter", e);
                } catch (InvocationTargetException e) {
                    LOGGER.error("Invocation error for setter", e);
                }
            }
        }
    }

    /**
     * Gets the value of a property of the object.
     */
    public String getProperty(Object object, ClassDescription.PropertyDescription pd) {
        // Reads the value through the getter and turns it into a string with the property
        // translator or the object's id translator; with no setter-side getter it falls back to a
        // PropertyMap lookup by name.
        Method method = pd.getter;
        if (method != null) {
            String id = null;
            try {
                Object result = method.invoke(object);
                if (pd.propertyTranslator != null) {
                    // translate value using a property translator
                    return pd.propertyTranslator.translateToString(result);
                } else if (object instanceof ID_ObjectPropertyTranslator) {
                    // translate value using an id - object translator
                    id = ((ID_ObjectPropertyTranslator) object).translateObjectToID(pd.name, result);
                    return id;
                }
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for getter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for getter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for getter", e);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            if (object instanceof PropertyMap) {
                return ((PropertyMap) object).getProperty(pd.name);
            }
        }
        // Reached when a getter exists but no translator applies, when an exception was logged, or
        // when the object without getter is not a PropertyMap.
        return null;
    }

    /**
     * Gets the object for a property
     */
    public static Object getObjectForProperty(Object composite, ClassDescription.PropertyDescription pd) {
        // Returns the raw getter value with no translation. processStart uses it to find an
        // existing nested object or property map before creating one; null means no getter, a
        // failed call or an unset value.
        Method method = pd.getter;
        if (method != null) {
            try {
                Object result = method.invoke(composite);
                return result;
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for getter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for getter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for getter", e);
            }
        }
        return null;
    }

    /**
     * Sets an object for a property
     */
    public void setObjectForProperty(Object composite, ClassDescription.PropertyDescription pd, Object property) {
        // Stores an object as-is through the setter; used for rectangles and for property maps
        // created while reading. Exceptions are logged only.
        Method method = pd.setter;
        if (method != null) {
            try {
                method.invoke(composite, property);
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for getter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for getter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for getter", e);
            }
        }
    }

    /**
     * Returns a collection object using a collection description object.
     */
    public static Object getCollection(Object composite, ClassDescription.CollectionDescription cold) {
        // Returns the raw collection object; callers then test whether it is a Collection,
        // ElementSet, ModelIDObjectSet or List.
        Method method = cold.getter;
        if (method != null) {
            try {
                Object result = method.invoke(composite);
                return result;
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for getter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for getter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for getter", e);
            }
        }
        return null;
    }

    /**
     * Creates a new object using a method. The result (i.e. the new object) of the method is returned.
     * 
     * @param container
     *            the object the method is invoked on
     * @param method
     *            the method to be used
     * @return the new object
     */
    Object createObject(Object container, Method method) {
        // Calls a no-argument factory method on the container; a null container or method, or a
        // failed call, yields null.
        if (container != null) {
            if (method != null) {
                try {
                    return method.invoke(container, (Object[]) null);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Creates an item of a collection by invoking the given method without parameters on the container.
     * 
     * @param container
     *            the container of the created item
     * @param method
     *            the method to be used for the creation of the item
     * @return the created item.
     */
    Object createItem(Object container, Method method) {
        // Called by getOrCreateObject as the last way to obtain an item once lookup and
        // translation found nothing.
        if (container != null) {
            if (method != null) {
                try {
                    return method.invoke(container, (Object[]) null);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Applies a list of items to a collection using the applyList method (if defined)
     * 
     * @param container
     *            the container which has to be changed
     * @param method
     *            the method to be used to apply the list
     * @param list
     *            list with items
     */
    void applyList(Object container, Method method, List list) {
        // Hands the whole collected list to the container in one call, replacing item-by-item
        // reconciliation.
        if (container != null) {
            if (method != null) {
                try {
                    method.invoke(container, list);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Moves a contained object to position pos in the container.
     * 
     * @param container
     *            the collection of which the contained object had to be moved
     * @param method
     *            the method used move the object
     * @param contained
     *            the object which had to be moved
     * @param pos
     *            final position the object had to be moved to
     */
    void moveContained(Object container, Method method, Object contained, Integer pos) {
        // The target index is passed boxed as an Integer; nothing happens when the item is null.
        if (container != null) {
            if (method != null) {
                if (contained != null) {
                    try {
                        method.invoke(container, contained, pos);
                    } catch (IllegalArgumentException e) {
                        Logger.error(e);
                    } catch (IllegalAccessException e) {
                        Logger.error(e);
                    } catch (InvocationTargetException e) {
                        Logger.error(e);
                    }
                }
            }
        }
    }

    /**
     * Gets an object using a given id by invoking the given method on the container.
     * 
     * @param container
     *            the object's container
     * @param method
     *            the lookup method
     * @param id
     *            id of the object
     * @return the object
     */
    Object getItemByID(Object container, Method method, String id) {
        // Looks an item up by its id string on the container; null if the lookup cannot run or
        // fails.
        if (container != null) {
            if (method != null) {
                try {
                    return method.invoke(container, id);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
        return null;
    }

    /**
     * Removes one item through the collection's remove method; errors are logged only.
     */
    void removeItem(Object container, Method method, Object item) {
        if (container != null) {
            if (method != null) {
                try {
                    method.invoke(container, item);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Adds one item through the collection's add method; called as soon as an item is read, before
     * its children are parsed.
     */
    void addItem(Object container, Method method, Object item) {
        if (container != null) {
            if (method != null) {
                try {
                    method.invoke(container, item);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Calls the no-argument remove method that resets a property, such as a nested object, on the
     * container.
     */
    void removeProperty(Object container, Method method) {
        if (container != null) {
            if (method != null) {
                try {
                    method.invoke(container, (Object[]) null);
                } catch (IllegalArgumentException e) {
                    Logger.error(e);
                } catch (IllegalAccessException e) {
                    Logger.error(e);
                } catch (InvocationTargetException e) {
                    Logger.error(e);
                }
            }
        }
    }

    public ClassDescription getClassDescription() {
        return classDescription;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public MetaDataManager getMetaDataManager() {
        return metaDataManager;
    }

    public MDTransformationManager getTransformationManager() {
        return transformationManager;
    }

    /**
     * Resets a property of the object to its default.
     */
    public void setDefaultProperty(Object object, ClassDescription.PropertyDescription pd) {
        // Picks a reset strategy in a fixed order: a contained class is removed, a property map or
        // map is cleared in place when the object has that type, and any other property gets its
        // default value.
        if (pd.isContainedClass()) {
            // reset nested object
            removeProperty(object, pd.removeProperty);
        } else if (pd.isPropertyMap) {
            if (object instanceof PropertyMap) {
                PropertyMap pmap = (PropertyMap) object;
                pmap.clearProperties();
            } else {
                removeProperty(object, pd.removeProperty);
            }
        } else if (pd.isMap) {
            if (object instanceof Map) {
                Map pmap = (Map) object;
                pmap.clear();
            } else {
                removeProperty(object, pd.removeProperty);
            }
        } else {
            // A non-empty default goes through setProperty, so it passes the same translator as
            // values read from XML.
            if (!"".equals(pd.defaultValue)) {
                setProperty(object, pd.defaultValue, pd);
            } else {
                // remove property only if it has currently a String value
                if (pd.isStringClass()) {
                    String prop = null;
                    try {
                        prop = getProperty(object, pd);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // With an empty default, only string properties are touched and only when they
                    // currently hold text; for example, a current value "ABC" is set to "", while
                    // null or "" leaves the object unchanged.
                    if ((prop != null) && !"".equals(prop)) {
                        setProperty(object, "", pd);
                    }
                }
            }
        }
    }

    /**
     * Gets a list of objects from a collection object. A Collection is returned as it is; the elements of an ElementSet are copied into a new list,
     * which is sorted by object id for proxy items. All other cases: return null
     */
    public Collection getObjectList(Object sourceCol, ClassDescription.CollectionDescription cold) {
        // A Collection is returned live, not copied, so changes to the result change the source.
        if (sourceCol instanceof Collection) {
            return (Collection) sourceCol;
        } else if (sourceCol instanceof ElementSet) {
            List list = new ArrayList();
            ((ElementSet) sourceCol).addAllElementsTo(list);
            // Proxy items are sorted by object id, which gives a stable order independent of the
            // set's internal order.
            if (cold.isProxyitem) {
                Collections.sort(list, ModelIDObjectSet.OBJECT_ID_COMPARATOR);
            }

            return list;
        }

        return null;
    }

    /**
     * Invokes a method of the object.
     */
    public void invokeMethod(Object object, Method method) {
        // Used for the afterInit hooks; a null method means the class has no hook and nothing is
        // called.
        if (method != null) {
            try {
                method.invoke(object);
            } catch (IllegalAccessException e) {
                LOGGER.error("No access rights for getter method", e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("Illegal argument for getter", e);
            } catch (InvocationTargetException e) {
                LOGGER.error("Invocation error for getter", e);
            }
        }
    }

    public boolean canProcessCollectionItem(ClassDescription.CollectionDescription cold) {
        // An item can be processed if the description gives some way to obtain it: a create
        // method, a reference, or one of the proxy, view, diagram, connector or physical model
        // kinds. Map items are refused even then.
        if ((cold.createItem != null) || cold.itemIsRef || cold.isProxyitem || cold.isObjectViewItem || cold.isTVDiagramItem || cold.isTVConnectorItem
                || cold.isPhysicalModelItem) {
            // collections with map items are not processed
            if (cold.isMapItem) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike getObjectList, any value that is neither a Collection nor a ModelIDObjectSet,
     * including null, gives an empty iterator, so callers need no null check.
     */
    public static Iterator getObjectsIterator(Object object, ClassDescription.CollectionDescription cold) {
        Object sourceCol = getCollection(object, cold);
        if (sourceCol instanceof Collection) {
            return ((Collection) sourceCol).iterator();
        } else if (sourceCol instanceof ModelIDObjectSet) {
            return ((ModelIDObjectSet) sourceCol).iterator();
        } else {
            return Collections.EMPTY_LIST.iterator();
        }
    }

    /**
     * Returns the first element with the given tagname or null.
     */
    protected Element getFirstElementByTagName(String tag, Element element) {
        // The DOM search covers all descendants in document order, so the first match may sit
        // deeper than a direct child.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() > 0) {
            Element elem = (Element) nodes.item(0);
            return elem;
        }
        return null;
    }

    /**
     * Removes the old items missing from the new list and brings the collection into the order of the new list.
     */
    void orderAndClearList(Object container, ClassDescription.CollectionDescription cold, List oldElements, List elements) {
        // Reconciles a non-reference collection when its tag closes: old items absent from the new
        // list are removed, then the survivors are put in file order. Proxy collections are left
        // as they are.
        if (cold.isProxyitem) {
            return;
            // for proxy items no operation required
        }

        // remove items not contained in the new list any longer
        Iterator it = oldElements.iterator();
        // Membership uses List.contains, that is equals, on the parsed objects.
        while (it.hasNext()) {
            Object obj = it.next();
            if (!elements.contains(obj)) {
                // remove old item from collection
                if (cold.removeItem != null) {
                    // A dedicated remove method wins; failing that, a ModelIDObject removes
                    // itself, except for references and PermissionsOracle items, which are only
                    // dropped from the list.
                    removeItem(container, cold.removeItem, obj);
                } else if (obj instanceof ModelIDObject && (!cold.itemIsRef) && !(obj instanceof PermissionsOracle)) {
                    ((ModelIDObject) obj).remove();
                }
            }
        }

        // Reordering uses the first mechanism the description offers: applyList, then a move
        // method, then rewriting a native list.
        if (cold.applyList != null) {
            applyList(container, cold.applyList, elements);
        } else if (cold.moveMethod != null) {
            // reorder list using moveContained method
            for (int i = 0; i < elements.size(); i++) {
                Object obj = elements.get(i);
                // Each item is moved to its index in file order; for new items [A, B, C], A goes
                // to 0, B to 1 and C to 2.
                moveContained(container, cold.moveMethod, obj, Integer.valueOf(i));
            }
        } else {
            // A native list is rewritten only when ordering is requested; it is cleared and
            // refilled with the new items.
            if (cold.nativeList && cold.orderTheList) {
                Object obj = getCollection(container, cold);
                if (obj instanceof List) {
                    List target = (List) obj;
                    target.clear();
                    target.addAll(elements);
                }
            } else if (cold.isIDObjectSet) {
            }
        }
    }

    /**
     * Takes the snapshot of a collection's current items when its tag opens. The copy keeps the
     * snapshot fixed while items are added during the parse. An empty or unrecognised collection
     * gives the shared immutable EMPTY_LIST, which callers must not modify.
     */
    List getListWithElements(Object container, ClassDescription.CollectionDescription cold) {
        Object col = getCollection(container, cold);
        if (col != null) {
            if (col instanceof Collection) {
                Collection collection = (Collection) col;
                if (collection.size() > 0) {
                    List list = new ArrayList();
                    list.addAll(collection);
                    return list;
                }
            } else if (col instanceof ElementSet) {
                ElementSet idset = (ElementSet) col;
                if (idset.size() > 0) {
                    List list = new ArrayList();
                    idset.addAllElementsTo(list);
                    return list;
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Linear scan by object id over the old-item snapshot; the scan stops and returns null at the
     * first element that is not a ModelIDObject.
     */
    Object getItemByID(List oldItems, String id, ClassDescription.CollectionDescription cold) {
        Iterator it = oldItems.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (!(obj instanceof ModelIDObject)) {
                return null;
            }

            if (((ModelIDObject) obj).getObjectID().equals(id)) {
                return obj;
            }
        }
        return null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The text buffer is reset only here, so at an end tag it holds what was written since the
        // latest start tag, which for a leaf element is exactly its own text.
        stack.push(qName);
        text.reset();
        processStart(uri, localName, qName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // processEnd runs before the pop, while the element's name is still on the stack.
        processEnd(uri, localName, qName);
        stack.pop();
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // A parser may deliver one element's text in several chunks, so they are appended rather
        // than replaced.
        text.write(ch, start, length);
    }

    public String getText() {
        // Surrounding whitespace from indentation is dropped, so a value consisting only of
        // whitespace becomes "".
        return text.toString().trim();
    }

    // Override the DefaultHandler methods that handle errors to ensure that parsing
    // stops as soon as a parse exception is encountered.
    @Override
    public void error(SAXParseException e) throws SAXException {
        // Just pass the exception up to the parser, which will stop.
        throw e;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        // Just pass the exception up to the parser, which will stop.
        throw e;
    }

    void processStart(String uri, String locName, String qName, Attributes attributes) {
        getMetaDataManager();
        // Tag and attribute names pass through MetaDataManager.getTagForCode before any
        // comparison, so descriptions are matched on the translated names.
        String localName = MetaDataManager.getTagForCode(locName);
        int l = attributes.getLength();
        Map map = new HashMap();
        String className = null;
        String itemClass = null;
        // class and itemClass are kept apart; every other attribute is decoded and stored under
        // its translated name for setProperties and the item logic.
        for (int i = 0; i < l; i++) {
            String cname = attributes.getLocalName(i);
            getMetaDataManager();
            String name = MetaDataManager.getTagForCode(cname);
            String value = attributes.getValue(i);
            if ("class".equals(name)) {
                className = value;
            } else if ("itemClass".equals(name)) {
                itemClass = value;
            } else {
                value = StringUtilities.decodeAttributeValue(value);
                map.put(name, value);
            }
        }

        // A tag opens a collection only if the current class describes one by that name.
        ClassDescription.CollectionDescription cold = curCtx.cd.getCollectionDescriptionByName(localName);

        // A collection is taken up only when none is open in this context, so tags inside an open
        // collection cannot replace it.
        if ((cold != null) && (curCtx.cold == null)) {
            curCtx.cold = cold;
            if (itemClass != null) {
                curCtx.itemClass = itemClass;
            } else {
                curCtx.itemClass = cold.itemClassName;
            }
            curCtx.itemTag = cold.itemXmlName;
            curCtx.itemIsRef = cold.itemIsRef;
            curCtx.colTag = localName;
            // Snapshot of the items held before reading; processEnd compares it with newItems to
            // decide removals.
            curCtx.oldItems = getListWithElements(curCtx.obj, cold);
            curCtx.newItems = new ArrayList();
            // Reference collections gather id strings here and resolve them when the collection
            // tag closes.
            if (cold.itemIsRef) {
                curCtx.refs = new ArrayList();
            }
        } else if (cold != null) {
            int k = 0;
            k++;
        }

        // Marks entry into the object's own propertyMap block, which enables the property branch
        // below until the matching end tag.
        if (curCtx.cd.isPropertyMap && (curCtx.obj instanceof PropertyMap) && "propertyMap".equals(localName)) {
            curCtx.inClassPM = true;
        }

        // Tags equal to classTag carry the object's own attributes; for the root this is the class
        // description's XML name.
        if (localName.equals(curCtx.classTag)) {
            // initial tag embracing the object => read properties
            setProperties(curCtx.obj, map, curCtx.cd);
        } else if (curCtx.cd.isPropertyMap && (curCtx.obj instanceof PropertyMap) && curCtx.inClassPM && "property".equals(localName)) {
            // read properties for PropertyMap
            String name = (String) map.get("name");
            // A property tag without a name is skipped; a missing value is stored as "".
            if (name != null) {
                String value = (String) map.get("value");
                if (value == null) {
                    value = "";
                }
                ((PropertyMap) curCtx.obj).setProperty(name, value);
            }
        }

        // A class attribute outside an open collection marks a nested object held in a property of
        // the current object.
        if ((className != null) && (curCtx.cold == null)) {
            /*
             * only child-tags
             */
            if (initial) {
                // The root element is the first such tag and is already the current context, so it
                // only clears the flag.
                initial = false;
            } else {
                if (!localName.equals(curCtx.classTag)) {
                    // ignore tags other than those belonging to the nested class
                    ClassDescription.PropertyDescription pd = curCtx.cd.getPropertyDescriptionByXMLName(localName);
                    if (pd != null) {
                        // check class & get nested object
                        Object nested = getObjectForProperty(curCtx.obj, pd);
                        // An existing nested object is reused; otherwise createProperty makes one,
                        // and if neither works the tag's children stay in the parent context.
                        if (nested == null) {
                            if (pd.createProperty != null) {
                                nested = createObject(curCtx.obj, pd.createProperty);
                            }
                        }

                        if (nested != null) {
                            // push CTX
                            ClassDescription cd = getMetaDataManager().getClassDescription(nested.getClass().getName());
                            // A context is entered only when the nested object's runtime class has
                            // a description; otherwise its child tags are read against the parent.
                            if (cd != null) {
                                ctxStack.push(curCtx);
                                // create another ctx and enter a new object
                                curCtx = new PContext();
                                curCtx.obj = nested;
                                curCtx.cd = cd;
                                curCtx.classTag = localName;
                            }
                        }
                    }
                }
            }
        } else if (localName.equals(curCtx.itemTag) && (curCtx.cold != null)) {
            // Map items are collected as attribute maps, and only when an applyList method exists
            // to receive them.
            if (curCtx.cold.isMapItem) {
                if (curCtx.cold.applyList != null) {
                    processMapItem(map);
                }
            } else if (!curCtx.itemIsRef) {
                // Each item is found among existing objects or created, then added to the
                // container at once and recorded in newItems to keep file order.
                Object obj = getOrCreateObject(curCtx.obj, map, curCtx.cold, curCtx.oldItems);
                // The storage design is marked as loading until its closing tag, where processEnd
                // clears the flag and opens it.
                if (obj instanceof StorageDesign) {
                    ((StorageDesign) obj).setLoading(true);
                }
                if (obj != null) {
                    if (curCtx.cold.addItem != null) {
                        addItem(curCtx.obj, curCtx.cold.addItem, obj);
                    }
                    curCtx.newItems.add(obj);
                    ClassDescription cd = getMetaDataManager().getClassDescription(obj.getClass().getName());
                    // Items whose class has a description get their own context, ended by the
                    // item's closing tag.
                    if (cd != null) {
                        // push CTX
                        ctxStack.push(curCtx);
                        // create another ctx and enter a new object
                        curCtx = new PContext();
                        curCtx.obj = obj;
                        curCtx.cd = cd;
                        curCtx.classTag = localName;
                        // classTag was just set to localName, so this test holds and the item's
                        // attributes are applied at once.
                        if (localName.equals(curCtx.classTag)) {
                            // initial tag embracing the object => read properties
                            setProperties(curCtx.obj, map, curCtx.cd);
                        }
                    }
                }
            } else {
                // Reference lists carry ids in one attribute split on single spaces, so "A B C"
                // gives A, B and C; two spaces in a row give an empty id.
                if (curCtx.cold.listOfRefs) {
                    // collection of refs
                    String refs = (String) map.get(curCtx.cold.refsXMLName);
                    if (refs != null && !"".equals(refs)) {
                        String[] ids = refs.split(" ");
                        for (int i = 0; i < ids.length; i++) {
                            // refs can still be null here when the collection was not opened as a
                            // reference collection.
                            if (curCtx.refs == null) {
                                curCtx.refs = new ArrayList();
                            }
                            curCtx.refs.add(ids[i]);
                        }
                    }
                }
            }
        } else if (curCtx.cold != null && curCtx.cold.listOfRefs) {
            // collection of refs
            String refs = (String) map.get(curCtx.cold.refsXMLName);
            if (refs != null && !"".equals(refs)) {
                String[] ids = refs.split(" ");
                for (int i = 0; i < ids.length; i++) {
                    if (curCtx.refs == null) {
                        curCtx.refs = new ArrayList();
                    }
                    curCtx.refs.add(ids[i]);
                }
            }
        } else {
            // Any other tag is a property of the current object or an entry of a property map
            // being read.
            ClassDescription.PropertyDescription pd = curCtx.cd.getPropertyDescriptionByXMLName(localName);
            if (pd != null) {
                // property of curCtx.obj
                if (pd.isRectangle) {
                    // read rectangle sub tags
                    processRectangle(map, curCtx.obj, pd);
                } else if (pd.isPropertyMap) {
                    // prepare for a set of property/value pairs
                    curCtx.pd = pd;
                    // An existing property map is cleared and refilled; a newly created one is
                    // attached to the object only at the property's end tag.
                    Object obj = getObjectForProperty(curCtx.obj, pd);
                    boolean created = false;
                    if (obj == null) {
                        obj = createObject(curCtx.obj, pd.createPMap);
                        created = true;
                    }
                    if (obj instanceof PropertyMap) {
                        PropertyMap pm = (PropertyMap) obj;
                        if (!created) {
                            pm.clearProperties();
                        }
                        curCtx.propMW = pm;
                        curCtx.inPropMW = true;
                        if (created) {
                            curCtx.propMWcreated = true;
                        }
                    }
                }

            } else if (curCtx.inPropMW && curCtx.propMW != null && curCtx.pd != null && localName.equals(curCtx.pd.pmItemName) && (curCtx.propMW instanceof PropertyMap)) {
                // read properties for PropertyMapWrapper
                String name = (String) map.get(curCtx.pd.pmKeyName);
                if (name != null) {
                    String value = (String) map.get(curCtx.pd.pmValueName);
                    if (value == null) {
                        value = "";
                    }
                    ((PropertyMap) curCtx.propMW).setProperty(name, value);
                }
            }
        }
    }

    /**
     * Registers a copy of the attribute map as a new item; the collected maps are applied with applyList when the collection ends.
     * 
     * @param map
     *            attributes of the map item
     */
    private void processMapItem(Map map) {
        Map nmap = new HashMap(map);
        curCtx.newItems.add(nmap);
    }

    /**
     * Finishes whatever the end tag closes, in priority order: the current object, the open
     * collection, a collection item, or a simple property read from the element text.
     */
    void processEnd(String uri, String locName, String qName) {
        getMetaDataManager();
        String localName = MetaDataManager.getTagForCode(locName);

        String value = getText();
        if (value == null) {
            value = "";
        } else if (!"".equals(value)) {
            // Non-empty text is decoded the same way as attribute values.
            value = StringUtilities.decodeAttributeValue(value);
        }

        // Leaving the propertyMap block stops property tags from being read as map entries.
        if (curCtx.cd.isPropertyMap && (curCtx.obj instanceof PropertyMap) && "propertyMap".equals(localName)) {
            curCtx.inClassPM = false;
        }

        // Closing the current object runs its pending tasks and afterInit hooks, ends storage
        // design loading, marks it completely loaded and restores the enclosing context. For the
        // root, the popped context is the one transformToObject pushed.
        if (curCtx.classTag.equals(localName)) {
            if (curCtx.obj instanceof DesignPart) {
                ((DesignPart) curCtx.obj).executeTasks();
            }
            // closing tag of the current object => finish its initialization
            invokeMethod(curCtx.obj, curCtx.cd.afterInit);
            invokeMethod(curCtx.obj, curCtx.cd.afterInitExt);
            if (curCtx.obj instanceof StorageDesign) {
                ((StorageDesign) curCtx.obj).setLoading(false);
                ((StorageDesign) curCtx.obj).setOpen(true);
            }
            if (curCtx.obj instanceof ModelIDObject) {
                ((ModelIDObject) curCtx.obj).setLoadedCompletely(true);
            }
            // pop context
            curCtx = (PContext) ctxStack.pop();
        } else if (localName.equals(curCtx.colTag)) {
            // Reference ids are resolved into objects here, so the steps below see objects, not
            // strings.
            if (curCtx.cold.itemIsRef) {
                processCollectionWithRefs(curCtx.obj, curCtx.refs, curCtx.cold, curCtx.newItems);
            } else {
                if (curCtx.cold.isMapItem && curCtx.cold.applyList != null) {
                    applyList(curCtx.obj, curCtx.cold.applyList, curCtx.newItems);
                }
            }
            // Non-map collections are either reconciled with the old items or passed in full to
            // applyList.
            if (!curCtx.cold.isMapItem) {
                if (curCtx.cold.applyList == null) {
                    orderAndClearList(curCtx.obj, curCtx.cold, curCtx.oldItems, curCtx.newItems);
                } else {
                    applyList(curCtx.obj, curCtx.cold.applyList, curCtx.newItems);
                }
            }

            // Clearing the collection state lets a later collection tag in the same context open.
            curCtx.colTag = null;
            curCtx.cold = null;
            curCtx.itemTag = null;
        } else if (localName.equals(curCtx.itemTag)) {
            // A reference item may give its id as element text, for example an item tag containing
            // ID1.
            if (curCtx.cold.itemIsRef) {
                // collection of refs
                if (!"".equals(value)) {
                    curCtx.refs.add(value);
                }
            }
        } else {
            ClassDescription.PropertyDescription pd = curCtx.cd.getPropertyDescriptionByXMLName(localName);
            if (pd != null) {
                // At the end of a property map, a map created during reading is attached through
                // the setter, and the property-map state is reset.
                if (pd.isPropertyMap && curCtx.inPropMW) {
                    if (curCtx.propMWcreated) {
                        setObjectForProperty(curCtx.obj, pd, curCtx.propMW);
                    }
                    curCtx.pd = null;
                    curCtx.propMW = null;
                    curCtx.inPropMW = false;
                    curCtx.propMWcreated = false;
                } else if (!pd.isRectangle) {
                    // simple properties use property translators too
                    if (pd.isID || pd.isListOfRefs) {
                        if ((curCtx.obj instanceof ModelIDObject)) {
                            value = ((ModelIDObject) curCtx.obj).replaceIDsInValue(value);
                        }
                    }
                    // Rectangles are skipped because processStart already set them from
                    // attributes.
                    setProperty(curCtx.obj, value, pd);
                }
            }
        }
    }

    /**
     * @param container
     * @param idslist
     *            - list of strings -> IDREF
     * @param cold
     *            - collection description
     * @param newItems
     *            - receives the resolved objects
     */
    private void processCollectionWithRefs(Object container, List idslist, ClassDescription.CollectionDescription cold, List newItems) {
        // A list can only be appended to directly when it is native and has no add method.
        List target = null;
        if (cold.nativeList && (cold.addItem == null)) {
            Object obj = getCollection(container, cold);
            if (obj instanceof List) {
                target = (List) obj;
            }
        }
        Iterator it = idslist.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            // Ids are first looked up on the container. Only ids not found there are translated,
            // and only translated objects are added to the container; found objects already belong
            // to it.
            Object object = getItemByID(container, cold.getItemByID, id);
            if (object == null) {
                if (container instanceof ID_ObjectPropertyTranslator) {
                    object = ((ID_ObjectPropertyTranslator) container).translateIdToObject(cold.xmlName, id);

                    if (object != null) {
                        if (cold.addItem != null) {
                            addItem(container, cold.addItem, object);
                        } else {
                            if (cold.nativeList && target != null) {
                                target.add(object);
                            }
                        }
                    }
                }
            }

            // Resolved objects are collected in id order; ids that resolve to nothing are dropped.
            if (object != null) {
                newItems.add(object);
            }
        }
    }

    /**
     * Loops over the described properties, not the map, so unknown attributes are ignored and
     * absent attributes leave current values as they are.
     */
    void setProperties(Object object, Map map, ClassDescription cd) {
        Iterator<ClassDescription.PropertyDescription> it = cd.getPropertiesList().iterator();
        while (it.hasNext()) {
            ClassDescription.PropertyDescription pd = it.next();
            String pname = pd.xmlName;
            String value = (String) map.get(pname);
            if (value != null) {
                setProperty(object, value, pd);
            }
        }
    }

    /**
     * Reads the file as UTF-8; if the file is missing or the reader cannot be made, the error is
     * logged and nothing is parsed.
     */
    public void transformToObject(Object object, File file, boolean processExternals, List excludeProps) {
        InputSource inputSource = null;
        InputStreamReader isr = null;
        try {
            InputStream is = new FileInputStream(file);
            try {
                isr = new InputStreamReader(is, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            }

            if (isr != null) {
                inputSource = new InputSource(isr);
            }
        } catch (FileNotFoundException e) {
            Logger.error(e);
        }

        if (inputSource != null) {
            transformToObject(object, inputSource, processExternals, excludeProps);
        }
    }

    /**
     * Builds the parser once with namespace awareness, with external general and parameter
     * entities and external DTD loading switched off. A feature the factory rejects is logged and
     * the parser is still created.
     */
    private SAXParser getSAXParser() {
        if (saxParser == null) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // the handler reads local names, which a parser gives only when namespace aware
            spf.setNamespaceAware(true);
            try {
                // do not resolve external entities or DTDs
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException | SAXException e) {
                Logger.error(e);
            }
            try {
                saxParser = spf.newSAXParser();
            } catch (ParserConfigurationException e) {
                Logger.error(e);
            } catch (SAXException e) {
                Logger.error(e);
            }
        }
        // Null when creation failed, which makes transformToObject return without parsing.
        return saxParser;
    }

    /**
     * Parses into an existing object; parse and I/O errors are logged, and the object keeps
     * whatever was applied before the error.
     */
    public void transformToObject(Object object, InputSource inputSource, boolean processExternals, List excludeProps) {
        SAXParser sp = getSAXParser();
        if (sp != null) {
            try {
                // A fresh root context starts each parse, with classTag set to the root class's
                // XML name.
                curCtx = new PContext();
                curCtx.obj = object;
                ClassDescription cd = getMetaDataManager().getClassDescription(object.getClass().getName());
                curCtx.cd = cd;
                curCtx.classTag = cd.getXmlName();
                initial = true;
                // The root context is also pushed so that popping at the root's closing tag gives
                // back a context instead of an empty stack.
                ctxStack.push(curCtx);
                sp.parse(inputSource, this);
            } catch (SAXException e) {
                Logger.error(e);
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Finds an item by id before creating one, so repeated loads update existing objects.
     */
    private Object getOrCreateObject(Object container, Map map, ClassDescription.CollectionDescription cold, List oldItems) {
        // Physical model items in a relational design resolve to a storage design for a site
        // rather than a generic item.
        if (cold.isPhysicalModelItem && (container instanceof RelationalDesign)) {
            return getOrCreateStorageDesign((RelationalDesign) container, map, cold);
        }
        String id = getID(map);

        Object object = null;
        // Lookup order: the collection's own method, then the design for design objects or parts,
        // then the storage design, then the old-item snapshot.
        if (id != null) {
            if (cold.getItemByID != null) {
                object = getItemByID(container, cold.getItemByID, id);
            } else {
                if (container instanceof DesignObject || container instanceof DesignPart) {
                    object = ((ModelIDObject) container).getDesign().getDesignObject(id);
                } else {
                    if (container instanceof StorageObject) {
                        object = ((StorageObject) container).getStorageDesign().getStorageObject(id);
                    } else {
                        if (container instanceof StorageDesign) {
                            object = ((StorageDesign) container).getStorageObject(id);
                        } else {
                            object = getItemByID(oldItems, id, cold);
                        }
                    }
                }
            }
        }
        if (object == null) {
            // Proxies are always produced by the container's translator with no collection name,
            // and the id may be null here.
            if (cold.isProxyitem) {
                if (container instanceof ID_ObjectPropertyTranslator) {
                    // create by default uses ID (no cold)
                    object = ((ID_ObjectPropertyTranslator) container).translateIdToObject(null, id);
                }
            } else {
                // The translator is tried only when the collection has no lookup method;
                // createItem is the final fallback.
                if (cold.getItemByID == null && container instanceof ID_ObjectPropertyTranslator) {
                    object = ((ID_ObjectPropertyTranslator) container).translateIdToObject(cold.itemXmlName, id);
                }
                if (object == null) {
                    object = createItem(container, cold.createItem);
                }
            }
        }
        // The user of an Oracle table proxy is cleared on every item obtained here.
        if (object instanceof TableProxyOracle) {
            ((TableProxyOracle) object).setUser(null);
        }
        // keep the id read from the file unless merging
        if (!XMLToObjectTransformer.checkShouldMerge && object instanceof ModelIDObject && id != null) {
            ((ModelIDObject) object).setObjectID(id);
        }
        return object;
    }

    private Object getOrCreateStorageDesign(RelationalDesign rd, Map map, ClassDescription.CollectionDescription cold) {
        // Finds the site by siteID, or registers a new site with the name, type and id from the
        // attributes.
        String siteID = (String) map.get("siteID");
        RDBMSSite site = rd.getDesign().getRDBMSSiteSet().getByObjectID(siteID);
        if (site == null) {
            String siteType = (String) map.get("siteType");
            String siteName = (String) map.get("siteName");
            site = rd.getDesign().getRDBMSSiteSet().createSite(siteName, rd.getDesign());
            // Index 9 is used when siteType is missing or not a number.
            int type = 9;
            try {
                type = Integer.parseInt(siteType);
            } catch (Exception e) {
            }
            RDBMSType rdbmsType = Design.getDefaultRDBMSTypeSet().get(type);
            site.setType(rdbmsType);
            site.setObjectID(siteID);
            site.setPathID(rd.getDesign().getRDBMSSiteSet().nextIndex());
        }
        if (site != null) {
            // Existence is checked before getStorageDesign is called, so the flag reflects the
            // state before that call.
            boolean exists = rd.getStorageDesignFactory().existStorageDesign(site);
            StorageDesign stoDes = rd.getStorageDesign(site);
            if (stoDes != null) {
                stoDes.setTempModel(false);
                // The design is opened only if it existed before and the overall design is not
                // new.
                if ((exists) && (!rd.getDesign().isNewDesign())) {
                    stoDes.openStorageDesign();
                }
            }
            return stoDes;
        }
        return null;
    }

    private void processRectangle(Map map, Object object, ClassDescription.PropertyDescription pd) {
        // Width and height default to 20 and x and y to 0. Parsing stops at the first bad value
        // and keeps the ones already read; for example, x "5", y "7" and no width give (5, 7, 20,
        // 20).
        String xs = (String) map.get("x");
        String ys = (String) map.get("y");
        String ws = (String) map.get("width");
        String hs = (String) map.get("height");
        int x = 0;
        int y = 0;
        int w = 20;
        int h = 20;
        try {
            x = Integer.valueOf(xs);
            y = Integer.valueOf(ys);
            w = Integer.valueOf(ws);
            h = Integer.valueOf(hs);
        } catch (Exception e) {
            LOGGER.warn(e.getMessage(), e);
        }
        Rectangle rect = new Rectangle(x, y, w, h);
        setObjectForProperty(object, pd, rect);
    }

    /**
     * Tries id, then objectID when id is empty, then IDREF when objectID is empty. An empty id
     * with objectID absent returns null; an empty objectID with IDREF absent returns null; an
     * empty IDREF returns null.
     */
    private String getID(Map map) {
        String id = (String) map.get("id");
        if ((id == null) || "".equals(id)) {
            id = (String) map.get("objectID");
            if (id != null && "".equals(id)) {
                id = (String) map.get("IDREF");
                if (id != null && "".equals(id)) {
                    return null;
                }
            }
        }
        return id;
    }

    /**
     * Parsing state for one object: what it is, how it is described, which collection or property
     * map is open, and which tag closes it.
     */
    class PContext {
        Object obj;

        ClassDescription cd;

        /**
         * Property description of the property map being filled; cleared at that property's end
         * tag.
         */
        ClassDescription.PropertyDescription pd;

        /**
         * Collection currently open in this object; null outside any collection.
         */
        ClassDescription.CollectionDescription cold;

        String tag;

        Map processedprops = new HashMap();

        boolean isProp;

        boolean itemIsRef;

        /**
         * Tag whose end closes this context and returns to the enclosing one.
         */
        String classTag;

        /**
         * Tag of the open collection, matched in processEnd to finish it.
         */
        String colTag;

        String itemTag;

        String itemClass;

        /**
         * Items held before reading, compared with newItems at the collection's end.
         */
        List oldItems;

        /**
         * Items or attribute maps gathered from the file, in file order.
         */
        List newItems;

        List points;

        /**
         * Id strings collected for a reference collection before they are resolved.
         */
        List refs;

        /**
         * Property map being filled between its property's start and end tags.
         */
        Object propMW;

        boolean inPropMW;

        boolean inClassPM;

        /**
         * True when the map was created during reading and must be attached to the object at the
         * end tag.
         */
        boolean propMWcreated;
    }

}
