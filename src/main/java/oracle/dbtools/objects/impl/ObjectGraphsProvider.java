/*
 * Converts arbitrary object graphs into a uniform shape of scalars, DataValue instances and
 * container nodes. adapt dispatches on runtime type: scalars, DataValues and existing
 * ContainerNodes pass through, arrays and Iterables are wrapped in IterableAdapter, and maps,
 * keyed lookups, multimaps and ImmutableBeans become MapAdapter instances. MapAdapter copies its
 * entries into an immutable string-keyed map at construction and calls adapt on every value, so a
 * nested graph is converted eagerly. IterableAdapter instead wraps its source and hands out
 * elements unconverted. Beans are first read into a sorted property map through their public
 * no-argument getters, filtered by isLegal and the Serialize annotation.
 */
package oracle.dbtools.objects.impl;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Maps;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.Unsupported;
import oracle.dbtools.objects.ContainerNode;
import oracle.dbtools.objects.ContainerType;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.IterableContainer;
import oracle.dbtools.objects.MapContainer;
import oracle.dbtools.objects.ObjectGraphs;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.datatypes.DataValue;

@Provides
public class ObjectGraphsProvider implements ObjectGraphs {
    @Inject
    public ObjectGraphsProvider(Maps maps) {
        this.maps = maps;
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.dbtools.objects.ObjectGraphs#adapt(java.lang.Object)
     */
    @Override
    public Object adapt(Object objectGraph) {
        // Order matters: a value that is a scalar, a DataValue or a ContainerNode is returned as
        // is, even if it is also Iterable or a Map; anything unmatched is rejected with its class
        // name.
        if (objectGraph == null) {
            return null;
        } else if (isScalar(objectGraph) || isDataValue(objectGraph) || (objectGraph instanceof ContainerNode)) {
            return objectGraph;
        } else if (isIterable(objectGraph)) {
            return adaptIterable(objectGraph);
        } else if (isMap(objectGraph)) {
            return adaptMap(objectGraph);
        } else {
            throw new IllegalArgumentException(objectGraph.getClass().toString());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.dbtools.objects.ObjectGraphs#isLegal(java.lang.Class)
     */
    @Override
    public boolean isLegal(Class<?> type) {
        // Checks a declared type rather than an instance; asMap uses it to drop getters whose
        // return type is not scalar, iterable or map-like.
        return isScalar(type) || isIterable(type) || isMap(type);
    }
    
    private Object adaptIterable(Object object) {
        Iterable<?> target = null;
        // Arrays are converted to a List first; an IterableContainer is returned unwrapped, so
        // adapting it again changes nothing.
        if (isArray(object)) {
            target = iterableArray(object);
        } else if (object instanceof IterableContainer) {
            return object;
        } else {
            target = (Iterable<?>) object;
        }
        return new IterableAdapter(target);
    }

    private Object adaptMap(Object object) {
        KeyedLookup<?,?> target = null;
        // Already adapted maps pass through; Map and MultiMap inputs are turned into a KeyedLookup
        // through maps.map, the MultiMap by way of multiMap.map(), before MapAdapter copies them.
        if (object instanceof MapContainer) {
            return object;
        } else if (object instanceof KeyedLookup<?,?>) {
            target = (KeyedLookup<?,?>) object;
        } else if (object instanceof Map<?,?>) {
            target = maps.map((Map<?,?>) object);
        } else if (object instanceof MultiMap<?,?>) {
            final MultiMap<?,?> multiMap = (MultiMap<?,?>) object; 
            target = maps.map(multiMap.map());
        } else if (isImmutableBean(object)) {
            // Beans skip the final MapAdapter step here, because asMap builds the adapter itself.
            return asMap((ImmutableBean) object);
        } else {
            throw new IllegalArgumentException();
        }
        return new MapAdapter(target);
    }
    
    private MapContainer asMap(ImmutableBean bean) {
        // Properties are sorted by name, so the output order does not depend on the unspecified
        // order in which getMethods reports methods.
        final ImmutableMap.Builder<String, Object> properties = maps.builder().ordering(Ordering.SORTED);
        // getMethods includes inherited public methods; each is kept only if it takes no
        // arguments, returns a legal non-void type and does not share a name with a no-argument
        // Object method such as toString.
        for (Method m : bean.getClass().getMethods()) {
            Class<?> returnType = m.getReturnType();
            if (IGNORED_METHODS.ignore(m) || !isLegal(returnType) || objectMethod(m)) {
                continue; 
            }
            // NEVER drops the getter, ALWAYS keeps it even when it returns null, and any other
            // policy keeps only non-null values; the key is the method name unchanged, so getName
            // stays getName.
            SerializationPolicy policy = serializable(m);
            if (SerializationPolicy.NEVER == policy) {
                continue;
            }
            try {
                // setAccessible allows public methods of non-public bean classes to be invoked;
                // any failure, including an exception thrown by the getter itself, is rethrown as
                // unrecoverable.
                m.setAccessible(true);
                String name = m.getName();
                Object value = m.invoke(bean);
                if (value != null || SerializationPolicy.ALWAYS == policy) {
                    properties.add(name, value);    
                }
            } catch (Throwable t) {
                throw UnrecoverableException.unrecoverable(t);
            }
        }
        // MapAdapter then adapts each property value, so nested beans and collections are
        // converted too.
        return new MapAdapter(properties.build());
    }
    
    private boolean isArray(Class<?> type) {
        return type.isArray();
    }
    
    private boolean isArray(Object object) {
        return isArray(object.getClass());
    }
    
    private boolean isImmutableBean(Class<?> type) {
        return ImmutableBean.class.isAssignableFrom(type);
    }
    
    private boolean isImmutableBean(Object instance) {
        if (instance != null) {
            return isImmutableBean(instance.getClass());
        }
        return false;
    }
    
    private boolean isIterable(Class<?> type) {
        return isArray(type) || Iterable.class.isAssignableFrom(type);
    }
    
    private boolean isIterable(Object object) {
        return (isIterable(object.getClass()));
    }
    
    private boolean isMap(Class<?> type) {
        return  Map.class.isAssignableFrom(type) ||
                KeyedLookup.class.isAssignableFrom(type) ||
                MultiMap.class.isAssignableFrom(type) ||
                isImmutableBean(type);
    }
    
    private boolean isMap(Object object) {
        return isMap(object.getClass());
    }
    
    private boolean isScalar(Class<?> type) {
        // Because && binds tighter than ||, the Character and Byte exclusions qualify only the
        // Number test: Integer and Long count as scalar, Byte does not. Readers and InputStreams
        // are treated as single values rather than traversed.
        return  CharSequence.class.isAssignableFrom(type) ||
                Number.class.isAssignableFrom(type) && !Character.class.isAssignableFrom(type) && !Byte.class.isAssignableFrom(type) ||
                Boolean.class.isAssignableFrom(type) ||
                Date.class.isAssignableFrom(type) ||
                Readable.class.isAssignableFrom(type) ||
                InputStream.class.isAssignableFrom(type);
    }

    private boolean isScalar(Object object) {
        return isScalar(object.getClass());
    }
    
    private boolean isDataValue(Object object) {
        return object instanceof DataValue;
    }
    
    private Iterable<?> iterableArray(Object object) {
        // An Object[] is wrapped directly by Arrays.asList and shares the array; a primitive array
        // is copied with boxing, so int[]{1, 2} becomes a list of Integer 1 and Integer 2.
        if (object instanceof Object[]) {
            return Arrays.asList((Object[]) object);
        }
        int length = Array.getLength(object);
        Object[] converted = new Object[length];
        for (int i = 0; i < length; ++i) {
            converted[i] = Array.get(object, i);
        }
        return Arrays.asList(converted);
    }
    
    /**
     * True when Object declares a no-argument method with the same name, such as hashCode; the
     * return type is not compared.
     */
    private boolean objectMethod(Method m) {
        try {
            Object.class.getDeclaredMethod(m.getName());
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (SecurityException e) {
            return false;
        }
    }
    
    private SerializationPolicy serializable(Method m) {
        // Defaults to ALWAYS. An annotation on the declaring class wins over one on the method,
        // and the declaring class is the type that defines the getter, which for an inherited
        // getter is a supertype rather than the bean class.
        SerializationPolicy policy = SerializationPolicy.ALWAYS;
        final Class<?> type = m.getDeclaringClass();
        Serialize serialize = type.getAnnotation(Serialize.class);
        if (serialize == null) {
            serialize = m.getAnnotation(Serialize.class);
        }
        if (serialize != null) {
            policy = serialize.value();
        }
        return policy;
    }

    /**
     * Shared across all instances, since it depends only on the methods Object declares.
     */
    private static final IgnoredMethods IGNORED_METHODS = new IgnoredMethods();
    
    private final Maps maps;
    
    /**
     * Collects the names of Object's no-argument, non-void methods, such as toString, hashCode and
     * getClass; ignore rejects any method that takes parameters, returns void or reuses one of
     * those names.
     */
    private static class IgnoredMethods {
        public IgnoredMethods() {
            for (Method m : Object.class.getDeclaredMethods()) {
                if (hasNoParameters(m) && !isVoid(m)) {
                    objectMethods.add(m.getName());
                }
            }
        }
        
        boolean ignore(Method m) {
            return !hasNoParameters(m) || isVoid(m) || objectMethods.contains(m.getName());
        }
        
        private boolean hasNoParameters(Method m) {
            return m.getParameterTypes().length == 0;
        }
        
        private boolean isVoid(Method m) {
            return void.class.equals(m.getReturnType());
        }
        
        private final List<String> objectMethods = new ArrayList<String>();
    }
    
    /**
     * Read-only pass-through over a target iterator: hasNext and next delegate, while remove goes
     * to Unsupported.unsupported and never reaches the target.
     */
    private class ContainerIterator implements Iterator<Object> {

        ContainerIterator(Iterator<?> target) {
            this.target = target;
        }
        
        @Override
        public boolean equals(Object obj) {
            return target.equals(obj);
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }
        
        @Override
        public boolean hasNext() {
            return target.hasNext();
        }

        @Override
        public Object next() {
            return target.next();
        }

        @Override
        public void remove() {
            Unsupported.unsupported();
        }

        @Override
        public String toString() {
            return target.toString();
        }

        private final Iterator<?> target;
        
    }
    
    /**
     * Each call to iterator wraps a fresh target iterator, so the elements can be traversed
     * repeatedly whenever the target allows it.
     */
    private class ElementIterable implements Iterable<Object> {

        public ElementIterable(Iterable<?> target) {
            this.target = target;
        }
        
        @Override
        public Iterator<Object> iterator() {
            return new ContainerIterator(target.iterator());
        }
        
        private final Iterable<?> target;
        
    }
    
    private class IterableAdapter implements IterableContainer {

        public IterableAdapter(Iterable<?> target) {
            this.target = target;
            // The size is counted once here, so size and isEmpty keep the construction-time count
            // while elements iterates the live target.
            size = Iterables.size(target);
        }
        
        @Override
        public Iterable<Object> elements() {
            return new ElementIterable(target);
        }

        @Override
        public boolean equals(Object obj) {
            return target.equals(obj);
        }

        @Override
        public int hashCode() {
            return target.hashCode();
        }

        @Override
        public boolean isEmpty() {
            return size <= 0;
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public String toString() {
            return target.toString();
        }
        
        @Override
        public ContainerType type() {
            return ContainerType.ITERABLE;
        }
        
        private final Iterable<?> target;
        private final int         size;
        
    }

    /**
     * Holds an immutable copy keyed by each key's toString, with every value passed through adapt;
     * for example, an entry from Integer 1 to int[]{7} is stored as "1" mapped to an
     * IterableAdapter. A null key fails at toString.
     */
    private class MapAdapter implements MapContainer {

        @SuppressWarnings("unchecked")
        public MapAdapter(KeyedLookup<?,?> target) {
            final ImmutableMap.Builder<String,Object> elements = maps.builder();
            for (Map.Entry<?,?> entry : target.entrySet()) {
                final Object key = entry.getKey();
                final Object value = entry.getValue();
                elements.add(key.toString(), adapt(value));
            }
            // The double cast only changes the static type; no conversion takes place.
            this.elements = (ImmutableMap<String,Object>) (ImmutableMap<?,?>) elements.build();
        }

        @Override
        public boolean containsKey(Object key) {
            // Lookups also stringify the key, so containsKey(1) and get(1) find an entry whose
            // original key was Integer 1.
            return elements.containsKey(key.toString());
        }
        
        @Override
        public boolean equals(Object obj) {
            return elements.equals(obj);
        }

        @Override
        public Object get(CharSequence key) {
            return elements.get(key.toString());
        }
        
        @Override
        public Object get(Object key) {
            // key.toString() is a String and so a CharSequence, which makes this call
            // get(CharSequence) rather than recursing into itself.
            return get(key.toString());
        }
        
        @Override
        public int hashCode() {
            return elements.hashCode();
        }

        @Override
        public boolean isEmpty() {
            return elements.isEmpty();
        }

        @Override
        public Set<String> keySet() {
            return elements.keySet();
        }
        
        @Override
        public Set<Map.Entry<String,Object>> entrySet() {
          return null;
        }
        

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public String toString() {
            return elements.toString();
        }

        @Override
        public ContainerType type() {
            return ContainerType.MAP;
        }
        
        private final ImmutableMap<String,Object> elements;
        
    }
}
