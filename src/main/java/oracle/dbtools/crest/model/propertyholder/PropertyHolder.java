package oracle.dbtools.crest.model.propertyholder;

import java.util.Map;
import java.util.TreeMap;

/**
 * A class which stores key/value pairs subject to a <code>PropertyVerifier</code>.
 * In general, not every given value will go with any given key.  If an attempt
 * is made to store a value against a key that the <code>PropertyVerifier</code>
 * does not accept, this class will prevent it.
 */
public class PropertyHolder
{
    /**
     * Shared zero-length array so toArray returns a String[] of the right size without allocating
     * a prototype on each call.
     */
    private static final String[] PROTO_STRING_ARRAY = new String[0];
    private Map keyMap = null;
    private MapEntry nullEntry = null;
    private boolean allowStructureChange = true;
    private java.util.List children = null;
    private String name = "unnamed object";
    
    /**
     * Creates a new <code>PropertyHolder</code>.
     */
    public PropertyHolder()
    {
        this.keyMap = new TreeMap();
        this.nullEntry = new MapEntry();
        // initialize() runs before allowStructureChange is assigned, while the field still holds
        // its initializer value true, so properties added inside initialize() are always stored
        // even when it returns false. Returning false only locks the structure afterwards.
        this.allowStructureChange = initialize();
    }
    
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String toString() {
        return getName();
    }
    
    public void addChild(PropertyHolder child) {
        getChildList().add(child);
    }
    
    public boolean hasChildren() {
        // A list that was created and then emptied still counts as no children, so the accessors
        // below fall back to their empty results.
        return children != null && children.size() > 0 ;
    }
    
    protected java.util.List getChildList() {
        if(this.children == null) {
            this.children = new java.util.ArrayList();
        }
        return this.children;
    }
    
    public int getNumberOfChildren() {
        if(hasChildren()) {
            return getChildList().size();
        }
        return 0;
    }
    
    public int getIndexFor(PropertyHolder child) {
        if(hasChildren()) {
            return getChildList().indexOf(child);
        }
        return -1;
    }
    
    public PropertyHolder getChild(int index) {
        if(hasChildren()) {
            // An out-of-range index throws from List.get once any child exists. It returns null
            // only when there are no children at all.
            return (PropertyHolder)getChildList().get(index);
        }
        return null;
    }
    
    
    public java.util.Iterator iteratorDirectChildren() {
        if(this.hasChildren()) {
            return getChildList().iterator();
        }
        // Returns a shared empty iterator, so a parent without children never allocates a child
        // list just to be iterated.
        return java.util.Collections.EMPTY_LIST.iterator();
    }
    
    
    /**
     * Called by the no-parameter constructor, allows descendents to add properties.
     * @return true if structure changes are allowed.
     */
    protected boolean initialize()
    {
        return true;
    }

    /**
     * Gets the value stored in the entry with the named key, if there is one.
     * If not, null is returned.
     * @param name The name of the property to get.
     * @return the value for the named property
     */
    public Object getValue(String name) {
        return getEntry(name).getValue();
    }
    
    /**
     * Sets the value stored in the entry with the named key, if there is a 
     * map entry for it, and the entry accepts the value.
     * If not, false is returned.  
     * @param name The name of the property.
     * @param value The value to set for the property.
     * @return true if the property could be set, false if it could not.
     */
    public boolean setValue(String name, Object value) {
        return getEntry(name).setValue(value);
    }
    
    
    /**
     * Gets an appropriate error message for this value and name
     * @param name The name of the property.
     * @param rejectedValue The value rejected by the property.
     * @return  An appropriate error message.
     */
    public String getErrorFor(String name, Object rejectedValue) {
        return getEntry(name).getPropertyVerifier().getErrorMessage(rejectedValue);
    }
    
    /**
     * Gets the <code>MapEntry</code> for the named property.  Returns a null
     * entry if there is no entry: that way the entry is never null, but
     * methods will fail.
     * @param name The name of the property.
     * @return The <code>MapEntry</code>.
     */
    private MapEntry getEntry(String name) {
        // TreeMap sorts by key, so a null name throws NullPointerException here rather than
        // returning nullEntry.
        MapEntry rv = (MapEntry)keyMap.get(name);
        if(rv == null) {
            // One shared entry stands in for every unknown name: reads give null, writes give
            // false, and errors come from its accept-none verifier.
            return nullEntry;
        }
        return rv;
    }  
    
    /**
     * Gets an array of all property names that have been added.
     * @return A <code>String[]</code> with all the property names.
     */
    public String[] getPropertyNamesArray() {
        // Names come back in TreeMap order, which is sorted by key rather than by order of
        // insertion.
        return (String[])keyMap.keySet().toArray(PROTO_STRING_ARRAY);
    }
    
    /**
     * Adds a property, replacing any property with that name.  Does nothing
     * if structure changes are not allowed.
     * @param name The name of the property.
     * @param defaultValue The default value of the property.
     * @param clazz The class of the property.
     */
    public void addProperty(String name, Object defaultValue, Class clazz) {
        if(allowStructureChange) {
            // The default value is stored directly and is not passed through the PVClass verifier,
            // so a default of the wrong class is kept until the first setValue.
            keyMap.put(name, new MapEntryReadWrite(new PVClass(clazz), defaultValue, clazz));
        }
    }

    
    /**
     * Adds a property, replacing any property with that name.  Does nothing
     * if structure changes are not allowed.
     * @param name The name of the property.
     * @param verifier A <code>PropertyVerifier</code> for the property - may be null to accept any value.
     * @param defaultValue The default value of the property.
     * @param clazz The class of the property.
     */
    public void addProperty(String name, PropertyVerifier verifier, Object defaultValue, Class clazz) {
        if(allowStructureChange) {
            keyMap.put(name, new MapEntryReadWrite(verifier, defaultValue, clazz));
        }
    }
    
    /**
     * Adds a property, replacing any property with that name.  Does nothing
     * if structure changes are not allowed.
     * @param name The name of the property.
     * @param verifier A <code>PropertyVerifier</code> for the property - may be null to accept any value.
     * @param defaultWrapper A <code>PropertyWrapper</code> for reading and setting values.
     * @param clazz The class of the property.
     */
    public void addProperty(String name, PropertyVerifier verifier, PropertyWrapper defaultWrapper, Class clazz) { 
        if(allowStructureChange) {
            keyMap.put(name, new MapEntryWrapped(verifier, defaultWrapper, clazz));
        }           
    }
    
    /**
     * Adds a property, replacing any property with that name.  Does nothing
     * if structure changes are not allowed.  The wrapper's verifier is used.
     * @param name The name of the property.
     * @param defaultWrapper A <code>PropertyWrapper</code> for the property.
     * @param clazz The class of the property.
     */
    public void addProperty(String name, PropertyWrapper defaultWrapper, Class clazz) {
        if(allowStructureChange) {
            // The verifier is read from the wrapper once, when the property is added. A later
            // change to the wrapper's verifier is not seen.
            keyMap.put(name, new MapEntryWrapped(defaultWrapper.getPropertyVerifier(), defaultWrapper, clazz));
        }
    }
    
 
    
    
    
    /**
     * The base <code>MapEntry</code> stands for a non-existent property:
     * it holds no value and accepts none.
     */ 
    static class MapEntry implements PropertyWrapper
    {        
        /**
         * Shared by every null entry, so the rejection message is the same for any unknown
         * property name.
         */
        private static PropertyVerifier nullverifier = PVAcceptNone.createInstance("Non existant property");
        
        /**
         * Sets the value contained in this entry and returns true if it
         * was accepted, otherwise returns false.
         * @param value The value to set.
         * @return true if the value was accepted.
         */
        public boolean setValue(Object value)
        {
            return false;
        }
        
        
        /**
         * Gets the value contained in this entry.
         * @return the value stored
         */
        public Object getValue() {
            return null;
        }

        
        public boolean acceptValue(Object aValue)
        {
            return false;
        }
        
        public Class getPropertyClass()
        {
            return Object.class;
        }
        
        public boolean hasChoices()
        {
            return false;
        }
        
        public Object[] getChoices()
        {
            return null;
        }
        
        public PropertyWrapper getPropertyWrapper()
        {
            return this;
        }
                
        public PropertyVerifier getPropertyVerifier() { 
            return nullverifier;
        }
    }
    
    /**
     * A <code>MapEntryVerified</code> stores a <code>PropertyVerifier</code> 
     * and a  <code>Class</code>, leaving the value implementation free.
     */
    abstract static class MapEntryVerified extends MapEntry
    {
        private PropertyVerifier verifier;
        private Class propertyClass;
        
        /**
         * Creates a new <code>MapEntryVerified</code>.
         * @param verifier The verifier to be used.  May be null for a verifier that
         * accepts anything.
         * @param propertyClass The class of the property.
         */
        private MapEntryVerified(PropertyVerifier verifier, Class propertyClass)
        {
            this.verifier = verifier;
            this.propertyClass = propertyClass;
        }
                
        public boolean acceptValue(Object aValue)
        {
            return getPropertyVerifier().accept(aValue);
        }
        
        public Class getPropertyClass()
        {
            return propertyClass;
        }

        public PropertyVerifier getPropertyVerifier() {
            if(verifier == null) {
                // A null verifier is resolved on every call to the shared accept-all instance,
                // which keeps acceptValue from ever dereferencing null.
                return PVAcceptAll.getInstance();
            }
            return verifier;
        }
    }    
        
   
    /**
     * A <code>MapEntry</code> stores a <code>PropertyVerifier</code> 
     * and a  <code>Class</code>, with a default value.
     */
    static class MapEntryReadWrite extends MapEntryVerified
    {
        private Object value;
        
        private MapEntryReadWrite(PropertyVerifier verifier, Object value, Class propertyClass)
        {
            super(verifier, propertyClass);
            this.value = value;
        }
        
        public boolean setValue(Object value)
        {
            if(this.acceptValue(value))
            {
                this.value = value;
                return true;
            }
            return false;
        }
                
        public Object getValue()
        {
            return this.value;
        }
    }
 
    /**
     * A <code>MapEntry</code> stores a <code>PropertyVerifier</code> 
     * and a  <code>Class</code>, with a <code>PropertyWrapper</code> that
     * reads and sets the value.
     */
    static class MapEntryWrapped extends MapEntryVerified
    {
        private PropertyWrapper wrapper;
        
        private MapEntryWrapped(PropertyVerifier verifier, PropertyWrapper wrapper, Class propertyClass)
        {
            super(verifier, propertyClass);
            this.wrapper = wrapper;       
        }
        
        public boolean setValue(Object value)
        {
            if(this.acceptValue(value))
            {
                // Passing the verifier does not guarantee the set: the wrapper can still refuse,
                // and its result is returned as-is.
                return this.wrapper.setValue(value);
            }
            return false;
        }
        

        public Object getValue()
        {
            return this.wrapper.getValue();
        }
      
        public PropertyWrapper getPropertyWrapper()
        {
            return this.wrapper;
        }
    }
}
