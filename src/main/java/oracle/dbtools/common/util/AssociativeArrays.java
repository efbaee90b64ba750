/*
 * Offers static factories and implementations for read-only key/value views called associative
 * arrays. A view can wrap a map, layer a child over a parent, be the shared empty instance, or be
 * a versioned holder whose contents are swapped atomically. Base builds equality, hashing,
 * printing and put on top of each subclass's get and iterator. Put never changes the receiver; it
 * returns a new merged view. Builder collects entries into an insertion-ordered or sorted map and
 * wraps that map. Static helpers compare, diff and dump arrays, and convert them to and from
 * Properties and Map.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import oracle.dbtools.common.UnrecoverableException;

public abstract class AssociativeArrays {
    
    /**
     * Exposes the overriding layer of a merged view so that unmerge can drop the parent and return
     * only the child's entries.
     */
    public static interface MergedArray<K, V> {
        
        public AssociativeArray<K, V> child();
        
    }
    
    /**
     * Default behaviour expressed through iterator and get alone; concrete subclasses supply get,
     * iterator and size.
     */
    public static abstract class Base<K, V extends Object> implements AssociativeArray<K, V> {
        
        @Override
        public Comparator<? super K> comparator() {
            // A null comparator means the view is not ordered by a comparator; FromMap and Merged
            // override this.
            return null;
        }
        
        /**
         * Delegates to the static equals, which walks both key sequences in lockstep, so arrays
         * with the same entries in different iteration orders are not equal.
         */
        public boolean equals(AssociativeArray<K, V> other) {
            return AssociativeArrays.equals(this, other);
        }
        
        @Override
        public boolean equals(Object obj) {
            boolean result;
            // Any other type, including null, fails the instanceof test and compares unequal.
            if (obj instanceof AssociativeArray) {
                @SuppressWarnings("unchecked")
                AssociativeArray<K, V> other = (AssociativeArray<K, V>)obj;
                result = equals(other);
            }
            else
                result = false;
            return result;
        }
        
        @Override
        public int hashCode() {
            // Sums the key and value hash codes, so the result does not depend on iteration order;
            // a null value adds nothing, e.g. a=null hashes to "a".hashCode().
            int h = 0;
            for (Iterator<K > i = iterator(); i.hasNext(); ) {
                K key = i.next();
                h += key.hashCode();
                V value = get(key);
                if (value != null) {
                    h += value.hashCode();
                }
            }
            return h;
        }
        
        @Override
        public boolean isEmpty() {
            // Tests only whether the iterator yields a first key, so it never calls size().
            return !iterator().hasNext();
        }
        
        @Override
        public Ordering ordering() {
            return Ordering.UNSPECIFIED;
        }
        
        @Override
        public AssociativeArray<K, V> put(AssociativeArray<K, V> values) {
            // Returns a new Merged view with the given values as child and this as parent; this
            // array is unchanged, and a key whose child value is null still shows this array's
            // value.
            return merge(values, this);
        }
        
        @Override
        public AssociativeArray<K, V> put(K key, V value) {
            // Wraps the single entry in a one-entry map and reuses put(AssociativeArray); a null
            // value therefore does not hide an existing value for the key.
            Map<K, V> values = new HashMap<K, V>();
            values.put(key, value);
            return put(fromMap(values));
        }
        
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("{");
            // Renders entries in iteration order as key=value joined by ", ", e.g. {a=1, b=null}.
            b.append(Iterables.join(Iterables.transform(this, new Transform<K, String>() {
                @Override
                public String apply(K key) {
                    StringBuilder b = new StringBuilder();
                    V value = Base.this.get(key);
                    b.append(key);
                    b.append("=");
                    b.append(value);
                    return b.toString();
                }
            }), ", "));
            b.append("}");
            return b.toString();
        }
        
    }
    
    /**
     * A mutable collector whose build wraps its live map, so later add, remove or clear calls are
     * visible through arrays already built from it.
     */
    public static class Builder<K, V extends Object> implements AssociativeArrayBuilder<Builder<K, V>, K, V> {
        
        private Builder() {
        }
        
        @Override
        public Builder<K, V> add(AssociativeArray<K, V> values) {
            // Copies each entry in the source's iteration order; an existing key keeps its
            // position and takes the new value.
            for (K key : values) {
                V value = values.get(key);
                add(key, value);
            }
            return this;
        }
        
        @Override
        public Builder<K, V> add(K key, V value) {
            values.put(key, value);
            return this;
        }
        
        @Override
        public AssociativeArray<K, V> build() {
            // fromMap does not copy, so the returned array reads this builder's current map.
            return fromMap(values);
        }
        
        @Override
        public Builder<K, V> clear() {
            values.clear();
            return this;
        }
        
        @Override
        public V get(Object key) {
            return values.get(key);
        }
        
        @Override
        public boolean isEmpty() {
            return values.isEmpty();
        }
        
        @Override
        public Iterator<K> iterator() {
            return values.keySet().iterator();
        }
        
        @Override
        public Builder<K, V> naturalSortOrder() {
            // A TreeMap given a null comparator uses the keys' natural ordering, so every key must
            // be Comparable with the others or putAll throws ClassCastException.
            return sortOrder(null);
        }
        
        @Override
        public Builder<K, V> remove(Object key) {
            values.remove(key);
            return this;
        }
        
        @Override
        public Builder<K, V> sortOrder(Comparator<? super K> comparator) {
            // The entries move into a new TreeMap and the old map is then cleared, so arrays built
            // before this call see no entries afterwards.
            Map<K, V> old = values;
            Map<K, V> sorted = new TreeMap<K, V>(comparator);
            sorted.putAll(old);
            values = sorted;
            old.clear();
            return this;
        }
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Builder [values=");
            builder.append(values);
            builder.append("]");
            return builder.toString();
        }
        
        /**
         * Starts insertion-ordered so that built arrays report Ordering.INSERTION until a sort
         * order is chosen.
         */
        private Map<K, V> values = new LinkedHashMap<K, V>();
    }
    
    /**
     * The shared array with no entries; it stores nothing, so one instance serves every key and
     * value type.
     */
    private static class Empty extends Base<Object, Object> {
        
        @Override
        public Object get(Object key) {
            return null;
        }
        
        @Override
        public Iterator<Object> iterator() {
            return Iterators.empty();
        }
        
        @Override
        public int size() {
            return 0;
        }
        
    }
    
    private static final class FromMap<K, V extends Object> extends Base<K, V> {
        
        /**
         * Derives ordering from the map's runtime type: a SortedMap gives SORTED and its
         * comparator (null for natural order), a LinkedHashMap gives INSERTION, and anything else
         * gives UNSPECIFIED.
         */
        private FromMap(Map<K, V> map) {
            this.map = map;
            if (map instanceof SortedMap) {
                ordering = Ordering.SORTED;
                this.comparator = ((SortedMap<K, V>)map).comparator();
            }
            else if (map instanceof LinkedHashMap) {
                ordering = Ordering.INSERTION;
                this.comparator = null;
            }
            else {
                ordering = Ordering.UNSPECIFIED;
                this.comparator = null;
            }
        }
        
        @Override
        public Comparator<? super K> comparator() {
            return comparator;
        }
        
        @Override
        public V get(Object key) {
            return map.get(key);
        }
        
        @Override
        public Iterator<K> iterator() {
            return map.keySet().iterator();
        }
        
        @Override
        public Ordering ordering() {
            return ordering;
        }
        
        @Override
        public int size() {
            return map.size();
        }
        
        private final Comparator<? super K> comparator;
        
        private final Map<K, V> map;
        
        private final Ordering ordering;
        
    }
    
    /**
     * Transform that maps each key to its value in the given array.
     */
    private static final class KeyToValue<K, V extends Object> implements Transform<K, V> {
        
        @Override
        public V apply(K key) {
            return values.get(key);
        }
        
        private KeyToValue(AssociativeArray<K, V> values) {
            this.values = values;
        }
        
        private final AssociativeArray<K, V> values;
    }
    
    /**
     * Layers a child over a parent; the child's non-null values win, and ordering and comparator
     * follow the parent.
     */
    private static class Merged<K, V extends Object> extends Base<K, V> implements MergedArray<K, V> {
        
        @Override
        public AssociativeArray<K, V> child() {
            return child;
        }
        
        @Override
        public Comparator<? super K> comparator() {
            return parent.comparator();
        }
        
        @Override
        public V get(Object key) {
            // A null from the child falls back to the parent, so a child cannot hide a parent
            // entry by mapping it to null.
            V value = child.get(key);
            if (value == null && parent != null) {
                value = parent.get(key);
            }
            return value;
        }
        
        @Override
        public Iterator<K> iterator() {
            if (parent == null)
                return child.iterator();
            Set<K> keys;
            // Builds the key union with the parent first: parent {a,b} and child {b,c} iterate as
            // a, b, c in insertion order, or by the parent's comparator when SORTED.
            if (Ordering.SORTED == ordering())
                keys = new TreeSet<K>(comparator());
            else
                keys = new LinkedHashSet<K>();
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            return keys.iterator();
        }
        
        @Override
        public Ordering ordering() {
            return parent.ordering();
        }
        
        @Override
        public int size() {
            // Rebuilds the same union set on every call, so size costs time proportional to the
            // number of keys in both layers.
            if (parent == null)
                return child.size();
            Set<K> keys;
            if (Ordering.SORTED == ordering())
                keys = new TreeSet<K>(comparator());
            else
                keys = new LinkedHashSet<K>();
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            return keys.size();
        }
        
        private Merged(AssociativeArray<K, V> child, AssociativeArray<K, V> parent) {
            this.child = child;
            this.parent = parent;
        }
        
        private final AssociativeArray<K, V> child;
        
        private final AssociativeArray<K, V> parent;
        
    }
    
    /**
     * Holds the current contents in an AtomicReference. Each read goes to whatever snapshot is
     * current at that moment, so separate get and iterator calls may see different versions.
     */
    private static final class Versioned<K, V extends Object> extends Base<K, V> implements VersionedAssociativeArray<K, V> {
        
        @Override
        public V get(Object key) {
            return version.get().get(key);
        }
        
        @Override
        public Iterator<K> iterator() {
            return version.get().iterator();
        }
        
        @Override
        public int size() {
            return version.get().size();
        }
        
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Versioned [version=");
            // The snapshot's identity hash stands for the version, which lets two printouts show
            // whether the contents were replaced.
            builder.append(System.identityHashCode(version.get()));
            builder.append(", ");
            builder.append(super.toString());
            builder.append("]");
            return builder.toString();
        }
        
        @Override
        public VersionedAssociativeArray.VersionedBuilder<K, V> versionBuilder() {
            return new VersioningBuilder();
        }
        
        /**
         * Edits a copy of the version current at its creation and publishes it only if no other
         * builder has replaced that version in the meantime.
         */
        private final class VersioningBuilder implements VersionedAssociativeArray.VersionedBuilder<K, V> {
            
            @Override
            public Versioned<K, V>.VersioningBuilder add(AssociativeArray<K, V> values) {
                this.values.add(values);
                return this;
            }
            
            @Override
            public Versioned<K, V>.VersioningBuilder add(K key, V value) {
                values.add(key, value);
                return this;
            }
            
            @Override
            public VersionedAssociativeArray<K, V> build() {
                // Throws ConcurrentModificationException if another build has published since this
                // builder started; on success it returns the outer array, not a new one.
                publish(expectedVersion, values.build());
                return Versioned.this;
            }
            
            @Override
            public Versioned<K, V>.VersioningBuilder clear() {
                values.clear();
                return this;
            }
            
            @Override
            public V get(Object key) {
                return values.get(key);
            }
            
            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }
            
            @Override
            public Iterator<K> iterator() {
                return values.iterator();
            }
            
            @Override
            public Versioned<K, V>.VersioningBuilder naturalSortOrder() {
                values.naturalSortOrder();
                return this;
            }
            
            @Override
            public Versioned<K, V>.VersioningBuilder remove(Object key) {
                values.remove(key);
                return this;
            }
            
            @Override
            public Versioned<K, V>.VersioningBuilder sortOrder(Comparator<? super K> comparator) {
                values.sortOrder(comparator);
                return this;
            }
            
            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("VersioningBuilder [expectedVersion=");
                builder.append(System.identityHashCode(expectedVersion));
                builder.append(", values=");
                builder.append(values);
                builder.append("]");
                return builder.toString();
            }
            
            private VersioningBuilder() {
                // Captures the snapshot once and copies all of its entries into a fresh Builder,
                // so edits start from the current contents.
                expectedVersion = version.get();
                values = builder();
                values.add(expectedVersion);
            }
            
            private final AssociativeArray<K, V> expectedVersion;
            
            private final Builder<K, V> values;
        }
        
        // Installs the new version only if no other builder has published since this one started.
        private void publish(AssociativeArray<K, V> expectedVersion, AssociativeArray<K, V> newVersion) throws ConcurrentModificationException {
            boolean published = version.compareAndSet(expectedVersion, newVersion);
            if (!published) {
                throw new java.util.ConcurrentModificationException();
            }
        }
        
        /**
         * Starts at the shared empty instance; compareAndSet compares snapshots by identity, not
         * by equals.
         */
        private final AtomicReference<AssociativeArray<K, V>> version = new AtomicReference<AssociativeArray<K, V>>(AssociativeArrays.<K, V>empty());
        
    }
    
    /**
     * Takes alternating keys and values: asArray("a","1","b","2") gives {a=1, b=2}. An odd count
     * makes ++i run past the end and throw ArrayIndexOutOfBoundsException. A repeated key keeps
     * its first position and its last value.
     */
    public static <E> AssociativeArray<E, E> asArray(E... valuePairs) {
        Map<E, E> map = new LinkedHashMap<E, E>();
        for (int i = 0; i < valuePairs.length; i++) {
            E key = valuePairs[i];
            E value = valuePairs[++i];
            map.put(key, value);
        }
        return fromMap(map);
    }
    
    /**
     * Keys and values are converted with toString, and the entries keep the order in which the
     * Properties entry set yields them.
     */
    public static AssociativeArray<String, String> asArray(Properties props) {
        Builder<String, String> b = AssociativeArrays.builder();
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String key = entry.getKey().toString();
            Object v = entry.getValue();
            String value = v == null ? null : v.toString();
            b.add(key, value);
        }
        return b.build();
    }
    
    public static Properties asProperties(AssociativeArray<?, ?> assocArray) {
        SortedProperties props = new SortedProperties();
        for (Object key : assocArray) {
            props.put(key, assocArray.get(key));
        }
        return props;
    }
    
    public static <K, V extends Object> Builder<K, V> builder() {
        return new Builder<K, V>();
    }
    
    /**
     * Keeps the child entries that differ from the parent: parent {a=1,b=2} and child
     * {a=1,b=3,c=4} give {b=3,c=4}. Keys found only in the parent are not reported.
     */
    public static <K, V extends Object> AssociativeArray<K, V> difference(AssociativeArray<K, V> parent, AssociativeArray<K, V> child) {
        AssociativeArrayBuilder<?, K, V> diff = builder();
        for (K key : child) {
            V value = child.get(key);
            V parentValue = parent.get(key);
            // A null value in the child matches only a null value in the parent.
            if (value == null ? parentValue != null : !value.equals(parentValue)) {
                diff.add(key, value);
            }
        }
        return diff.build();
    }
    
    /**
     * True when every key of array2 maps to an equal value in array1. A null in array2 matches a
     * missing key in array1, since get returns null for both, and two null arrays count as
     * contained.
     */
    public static <K, V extends Object> boolean contains(AssociativeArray<K, V> array1, AssociativeArray<K, V> array2) {
        if (array1 == null) {
            return array2 == null;
        }
        if (array2 == null) {
            return false;
        }
        for (Iterator<K > i2 = array2.iterator(); i2.hasNext(); ) {
            K key2 = i2.next();
            V value1 = array1.get(key2);
            V value2 = array2.get(key2);
            if (value2 == null) {
                if (value1 != null) {
                    return false;
                }
            }
            else if (!value2.equals(value1)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * An unchecked cast of the same instance; nothing is copied or checked.
     */
    public static AssociativeArray<Object, Object> detype(AssociativeArray<?, ?> target) {
        @SuppressWarnings("unchecked")
        AssociativeArray<Object, Object> detyped = (AssociativeArray)target;
        return detyped;
    }
    
    /**
     * Writes one key=value line per entry and writes nothing for an empty array; an IOException
     * from out is rethrown as an unrecoverable exception.
     */
    public static <K, V extends Object> void dump(AssociativeArray<K, V> assocArray, Appendable out) {
        Iterator<K > keys = assocArray.iterator();
        if (!keys.hasNext())
            return;
        try {
            while (keys.hasNext()) {
                K key = keys.next();
                V value = assocArray.get(key);
                out.append(key.toString());
                out.append('=');
                out.append(value == null ? "null" : value.toString());
                out.append("\n");
            }
        }
        catch (IOException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }
    
    @SuppressWarnings("unchecked")
    public static <K, V extends Object> AssociativeArray<K, V> empty() {
        // The cast holds for any type parameters because the instance stores no keys or values.
        return (AssociativeArray<K, V>)EMPTY;
    }
    
    /**
     * Equal only when both arrays yield equal keys in the same order with equal or both-null
     * values; an extra key on either side returns false.
     */
    public static <K, V extends Object> boolean equals(AssociativeArray<K, V> array1, AssociativeArray<K, V> array2) {
        if (array1 == null) {
            return array2 == null;
        }
        if (array2 == null) {
            return false;
        }
        Iterator<K > iterator1 = array1.iterator();
        Iterator<K > iterator2 = array2.iterator();
        while (iterator1.hasNext()) {
            if (!iterator2.hasNext())
                return false;
            K key1 = iterator1.next();
            K key2 = iterator2.next();
            if (!key1.equals(key2)) {
                return false;
            }
            V value1 = array1.get(key1);
            V value2 = array2.get(key2);
            if (value1 == null) {
                if (value2 != null) {
                    return false;
                }
            }
            else if (!value1.equals(value2)) {
                return false;
            }
        }
        if (iterator2.hasNext())
            return false;
        return true;
    }
    
    /**
     * Wraps the map without copying, so later changes to the map show through the array.
     */
    public static <K, V extends Object> AssociativeArray<K, V> fromMap(Map<K, V> map) {
        return new FromMap<K, V>(map);
    }
    
    /**
     * Note the argument order, child first: the child's non-null values override the parent's.
     */
    public static <K, V extends Object> AssociativeArray<K, V> merge(AssociativeArray<K, V> child, AssociativeArray<K, V> parent) {
        return new Merged<K, V>(child, parent);
    }
    
    public static <K, V extends Object> AssociativeArray<K, V> sensitive(AssociativeArray<K, V> target, V substitute, Selector<K> isSensitive) {
        return new SensitiveAssociativeArray<K, V>(target, substitute, isSensitive);
    }
    
    /**
     * Takes a snapshot: later changes to the array are not reflected, and every mutator of the
     * result throws UnsupportedOperationException.
     */
    public static <K, V extends Object> Map<K, V> toMap(AssociativeArray<K, V> array) {
        return new ToMap<K, V>(array);
    }
    
    @SuppressWarnings("unchecked")
    public static <K, V extends Object> AssociativeArray<K, V> unmerge(AssociativeArray<K, V> values) {
        // Removes one layer only; if the child is itself merged, it is returned as it is.
        if (values instanceof MergedArray) {
            MergedArray<K, V> merged = (MergedArray<K, V>)values;
            return merged.child();
        }
        return values;
    }
    
    public static <K, V extends Object> Iterable<V> values(AssociativeArray<K, V> values) {
        // Copies the values into a new list in key iteration order, so repeated values and nulls
        // are kept.
        List<V> vals = new ArrayList<V>(values.size());
        for (K key : values) {
            vals.add(values.get(key));
        }
        return vals;
    }
    
    public static <K, V extends Object> VersionedAssociativeArray<K, V> versioned() {
        return new Versioned<K, V>();
    }
    
    private AssociativeArrays() {
    }
    
    private static final Empty EMPTY = new Empty();
    
    /**
     * A Map facade that forwards every call to an unmodifiable copy built in the constructor.
     */
    private static final class ToMap<K, V> implements Map<K, V> {
        
        @Override
        public void clear() {
            target.clear();
        }
        
        @Override
        public boolean containsKey(Object key) {
            return target.containsKey(key);
        }
        
        @Override
        public boolean containsValue(Object value) {
            return target.containsValue(value);
        }
        
        @Override
        public Set<Map.Entry<K, V>> entrySet() {
            return target.entrySet();
        }
        
        @Override
        public boolean equals(Object obj) {
            return target.equals(obj);
        }
        
        @Override
        public V get(Object key) {
            return target.get(key);
        }
        
        @Override
        public int hashCode() {
            return target.hashCode();
        }
        
        @Override
        public boolean isEmpty() {
            return target.isEmpty();
        }
        
        @Override
        public Set<K> keySet() {
            return target.keySet();
        }
        
        @Override
        public V put(K key, V value) {
            return target.put(key, value);
        }
        
        @Override
        public void putAll(Map<? extends K, ? extends V> m) {
            target.putAll(m);
        }
        
        @Override
        public V remove(Object key) {
            return target.remove(key);
        }
        
        @Override
        public int size() {
            return target.size();
        }
        
        @Override
        public String toString() {
            return target.toString();
        }
        
        @Override
        public Collection<V> values() {
            return target.values();
        }
        
        ToMap(AssociativeArray<K, V> array) {
            // A LinkedHashMap keeps the array's iteration order in the copy.
            Map<K, V> target = new LinkedHashMap<K, V>();
            for (K key : array) {
                V value = array.get(key);
                target.put(key, value);
            }
            this.target = java.util.Collections.unmodifiableMap(target);
        }
        
        private final Map<K, V> target;
    }
}
