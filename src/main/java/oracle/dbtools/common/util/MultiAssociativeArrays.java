/*
 * Builds and combines multi-valued associative arrays, where one key can hold several values.
 * Builder collects unique key/value pairs into an insertion-ordered key-to-list map plus a pair
 * set, and build wraps both in Impl. Each put, remove and replace on a Base returns a new view
 * (Merged, Removed or Replaced) that reads the arrays beneath it when queried and changes none of
 * them, so edits can be chained into layers. FromArray adapts a single-valued AssociativeArray.
 * The static write and SerializerBase stream a key count, then each key with its value count and
 * its values.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Represents data that can be looked up by key, with possibly more than one value per key
 * 
 */
public abstract class MultiAssociativeArrays {
    private MultiAssociativeArrays() { super(); }

    /**
     * Returns the argument unchanged when it is already multi-valued; otherwise wraps it in a
     * FromArray view that gives each key exactly one value.
     */
    public static <K, V> MultiAssociativeArray<K, V> array(AssociativeArray<K, V> values) {
        if (values instanceof MultiAssociativeArray) {
            return (MultiAssociativeArray<K, V>) values;
        }
        else {
            return new FromArray<K, V>(values);
        }
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<K, V>();
    }

    /**
     * All callers share the one EMPTY instance; the unchecked cast holds because EMPTY has no keys
     * or values, so nothing of the wrong type can be read from it.
     */
    public static <K, V> MultiAssociativeArray<K, V> empty() {
        return (MultiAssociativeArray<K, V>) EMPTY;
    }

    /**
     * Keys are visited in the map's own iteration order and each array in element order; a value
     * repeated within one key's array is kept once, because the builder drops duplicate pairs.
     */
    public static <K, V> MultiAssociativeArray<K, V> fromMap(Map<K, V[]> map) {
        MultiAssociativeArrays.Builder<K, V> b = builder();
        for (K key: map.keySet()) {
            V[] values = map.get(key);
            for (V value: values) {
                b.add(key, value);
            }
        }
        return b.build();
    }

    public static Serializer<String, String> stringSerializer() {
        return new StringSerializer();
    }

    /**
     * Layout: an int key count, then per key the key via writeObject, an int value count and each
     * value via writeObject; e.g. {a=[1, 2]} gives 1, a, 2, 1, 2. A SerializerBase reads this back
     * only if its readKey and readValue use readObject. The stream is flushed but not closed, so
     * the caller still owns out.
     */
    public static <K, V> void write(OutputStream out, MultiAssociativeArray<K, V> values) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(out);
        int numKeys = values.size();
        oos.writeInt(numKeys);
        for (K key: values) {
            oos.writeObject(key);
            Iterable<V> items = values.values(key);
            int size = Iterables.size(items);
            oos.writeInt(size);
            for (V item: items) {
                oos.writeObject(item);
            }
        }
        oos.flush();
    }

    /**
     * Turns each edit into a new layered view over this array; subclasses supply iteration, size
     * and the values lookups.
     */
    public static abstract class Base<K, V> extends AssociativeArrays.Base<K, V> implements MultiAssociativeArray<K, V> {

        @Override
        public V get(Object key) {
            // The first value listed for the key is returned; for a merged array that is the older
            // value, since Merged lists the parent's values before the child's.
            return Iterables.first(values(key));
        }

        @Override
        public MultiAssociativeArray<K, V> put(AssociativeArray<K, V> values) {
            // The added values become the child and this array the parent, so existing values stay
            // first: putting a=2 onto {a=[1]} gives values(a) = [1, 2] and get(a) = 1.
            return new Merged<K, V>(MultiAssociativeArrays.array(values), this);
        }

        @Override
        public MultiAssociativeArray<K, V> put(K key, V value) {
            return put(MultiAssociativeArrays.array(key, value));
        }

        @Override
        public MultiAssociativeArray<K, V> remove(K key) {
            // Gathers every value the key currently has into a one-key array and removes all those
            // pairs, so the key drops out of the resulting view; a key with no values returns this
            // unchanged.
            Iterable<V> values = values(key);
            if (NullOrEmpty.nullOrEmpty(values)) {
                return this;
            }
            MultiAssociativeArrays.Builder<K, V> b = MultiAssociativeArrays.builder();
            for (V value: values) {
                b.add(key, value);
            }
            return remove(b.build());
        }

        @Override
        public MultiAssociativeArray<K, V> remove(K key, V value) {
            return remove(MultiAssociativeArrays.array(key, value));
        }

        @Override
        public MultiAssociativeArray<K, V> remove(MultiAssociativeArray<K, V> toRemove) {
            return new Removed<K, V>(this, toRemove);
        }

        @Override
        public MultiAssociativeArray<K, V> replace(K key, V value) {
            return replace(MultiAssociativeArrays.array(key, value));
        }

        @Override
        public MultiAssociativeArray<K, V> replace(MultiAssociativeArray<K, V> toReplace) {
            // For each key present in toReplace, its values stand in for the existing ones; other
            // keys keep theirs.
            return new Replaced<K,V>(this, toReplace);
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("{");
            // one "key=[values]" entry per key
            b.append(Iterables.join(Iterables.transform(this, new Transform<K, String>() {
                @Override
                public String apply(K key) {
                    StringBuilder b = new StringBuilder();
                    Iterable<V> values = Base.this.values(key);
                    b.append(key);
                    b.append("=[");
                    b.append(Iterables.join(values, ", "));
                    b.append("]");
                    return b.toString();
                }
            }), ", "));
            b.append("}");
            return b.toString();
        }
    }

    /**
     * Mutable collector of unique key/value pairs; keys keep first-insertion order and each key's
     * list keeps the order its values were added.
     */
    public static class Builder<K, V> {
        private Builder() { super(); }

        public Builder<K, V> add(K key, V value) {
            // Add to the list of pairs
            if (values.add(Pair.pair(key, value))) {
                // If it wasn't already there, add to the by-key map as well
                List<V> values = byKey.get(key);
                if (values == null) {
                    values = new ArrayList<V>();
                    byKey.put(key, values);
                }
                values.add(value);
            }
            return this;
        }

        /**
         * Copies every pair of another array through add, so pairs already present are skipped.
         */
        public Builder<K, V> add(MultiAssociativeArray<K, V> values) {
            // collect keys
            for(K key: values) {
                Iterable<V> keyValues = values.values(key);
                for (V value: keyValues) {
                    add(key, value);
                }
            }
            return this;
        }

        public MultiAssociativeArray<K, V> build() {
            // Impl receives this builder's own map and set rather than copies, so later add,
            // remove or set calls on the builder also show in the built array.
            return new Impl<K, V>(byKey, values);
        }

        public boolean contains(K key, V value) {
            List<V> values = byKey.get(key);
            if (values == null) {
                return false;
            }
            else {
                return values.contains(value);
            }
        }

        public Builder<K, V> remove(K key) {
            // The pair set is scanned only when the key was in the map; the scan is one linear
            // pass over all pairs.
            if (byKey.remove(key) != null) {
                // got to remove from the list too now
                Iterator<Pair<K, V>> values = this.values.iterator();
                while (values.hasNext()) {
                    Pair<K, V> pair = values.next();
                    if (key.equals(pair.first())) {
                        values.remove();
                    }
                }
            }
            return this;
        }

        public Builder<K, V> set(K key, V value) {
            // Afterwards the key holds just this value, and because it was removed first it moves
            // to the end of the key order: with {a=[1], b=[2]}, set(a, 3) gives {b=[2], a=[3]}.
            return remove(key).add(key, value);
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(values);
            return builder.toString();
        }

        /**
         * Key to its values; has to hold exactly the pairs in the values set for contains,
         * iteration and lookups to agree.
         */
        private final Map<K, List<V>> byKey = new LinkedHashMap<K, List<V>>();
        /**
         * Each distinct pair once, in insertion order; its equality check is what rejects
         * duplicate adds.
         */
        private final Set<Pair<K, V>> values = new LinkedHashSet<Pair<K, V>>();
    }

    public interface Serializer<K, V> {
        MultiAssociativeArray<K, V> read(InputStream in) throws IOException, ClassNotFoundException;
        void write(OutputStream out, MultiAssociativeArray<K, V> values) throws IOException;
    }

    public static abstract class SerializerBase<K, V> implements Serializer<K, V> {
        @Override
        public MultiAssociativeArray<K, V> read(InputStream in) throws IOException, ClassNotFoundException {
            // Reads the key count, then for each key its value count and that many values, adding
            // each pair to a builder, so duplicate pairs in the stream collapse to one.
            MultiAssociativeArrays.Builder<K, V> values = builder();
            ObjectInputStream ois = new ObjectInputStream(in);
            for (int i = 0, numKeys = ois.readInt(); i < numKeys; i++) {
                K k = readKey(ois);
                for (int j = 0, size = ois.readInt(); j < size; j++) {
                    V v = readValue(ois);
                    values.add(k, v);
                }
            }
            return values.build();
        }
        @Override
        public void write(OutputStream out, MultiAssociativeArray<K, V> values) throws IOException {
            // Writes the same count, key, count, values layout that read expects; a null value
            // stops the write with a NullPointerException whose message is the key's text, before
            // writeValue sees it.
            ObjectOutputStream oos = new ObjectOutputStream(out);
            int numKeys = values.size();
            oos.writeInt(numKeys);
            for (K key: values) {
                writeKey(oos, key);
                Iterable<V> items = values.values(key);
                int size = Iterables.size(items);
                oos.writeInt(size);
                for (V item: items) {
                    if (item == null) {
                        throw new NullPointerException(key.toString());
                    }
                    writeValue(oos, item);
                }
            }
            oos.flush();
        }
        protected abstract K readKey(ObjectInputStream input) throws IOException, ClassNotFoundException;
        protected abstract V readValue(ObjectInputStream input) throws IOException, ClassNotFoundException;
        protected abstract void writeKey(ObjectOutputStream output, K key) throws IOException;
        protected abstract void writeValue(ObjectOutputStream output, V value) throws IOException;
    }

    /**
     * One-pair array used by the single key/value forms of put, remove and replace.
     */
    private static <K, V> MultiAssociativeArray<K, V> array(K key, V value) {
        return MultiAssociativeArrays.<K, V>builder().add(key, value).build();
    }

    // delegate
    private static class FromArray<K, V> extends Base<K, V> {
        private FromArray(AssociativeArray<K, V> values) {
            super();
            this.values = values;
        }
        @Override
        public V get(Object key) {
            return values.get(key);
        }
        @Override
        public Iterator<K> iterator() {
            return values.iterator();
        }
        @Override
        public int size() {
            return values.size();
        }
        @Override
        public Iterable<Pair<K, V>> values() {
            // Builds a fresh pair list on each call, one pair per key of the wrapped array.
            List<Pair<K, V>> values = new ArrayList<Pair<K,V>>();
            for (K key: this.values) {
                V value = this.values.get(key);
                values.add(Pair.pair(key, value));
            }
            return values;
        }
        @Override
        public Iterable<V> values(Object key) {
            // Always a one-element list holding whatever get returns for the key, since the
            // wrapped array keeps a single value per key.
            return java.util.Arrays.asList(get(key));
        }
        private final AssociativeArray<K, V> values;
    }

    private static class Impl<K, V> extends Base<K, V> {
        private Impl(Map<K, List<V>> byKey, Set<Pair<K, V>> values) {
            super();
            this.byKey = byKey;
            this.values = values;
        }
        @Override
        public Iterator<K> iterator() {
            return byKey.keySet().iterator();
        }
        @Override
        public int size() {
            return byKey.size();
        }
        @Override
        public Iterable<Pair<K, V>> values() {
            return values;
        }
        @Override
        public Iterable<V> values(Object key) {
            // Returns null, not an empty list, for an absent key; Replaced.values tests for that
            // null to fall back to the existing array.
            return byKey.get(key);
        }
        private final Map<K, List<V>> byKey;
        private final Set<Pair<K, V>> values;
    }

    // combine two arrays
    private static class Merged<K, V> extends Base<K, V> {
        private Merged(MultiAssociativeArray<K, V> child, MultiAssociativeArray<K, V> parent) {
            super();
            this.child = child;
            this.parent = parent;
        }
        @Override
        public V get(Object key) {
            return Iterables.first(values(key));
        }
        @Override
        public Iterator<K> iterator() {
            // unique keys
            Set<K> keys = new LinkedHashSet<K>();
            // Parent keys come first, then child keys not yet seen; size rebuilds the same set, so
            // each call costs a pass over both arrays.
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            return keys.iterator();
        }
        @Override
        public int size() {
            // unique keys
            Set<K> keys = new LinkedHashSet<K>();
            Iterables.add(keys, parent);
            Iterables.add(keys, child);
            return keys.size();
        }
        @Override
        public Iterable<Pair<K, V>> values() {
            // Union of the pairs, parent's first, with a pair present in both kept once.
            Set<Pair<K, V>> values = new LinkedHashSet<Pair<K,V>>();
            Iterables.add(values, parent.values());
            Iterables.add(values, child.values());
            return values;
        }
        @Override
        public Iterable<V> values(Object key) {
            // The key's values from both arrays, parent's first and duplicates dropped: parent [1,
            // 2] and child [2, 3] give [1, 2, 3].
            Set<V> values = new LinkedHashSet<V>();
            Iterables.add(values, parent.values(key));
            Iterables.add(values, child.values(key));
            return new ArrayList<V>(values);
        }
        private final MultiAssociativeArray<K, V> child;
        private final MultiAssociativeArray<K, V> parent;
    }

    private static class Removed<K, V> extends Base<K, V> {
        private Removed(MultiAssociativeArray<K, V> existing, MultiAssociativeArray<K, V> removed) {
            super();
            this.existing = existing;
            this.removed = removed;
        }
        @Override
        public V get(Object key) {
            return Iterables.first(values(key));
        }
        @Override
        public Iterator<K> iterator() {
            // Maps each remaining pair to its key, so a key with two remaining values is yielded
            // twice; size likewise counts remaining pairs, not keys.
            Iterator<Pair<K, V>> values = values().iterator();
            return Iterators.transform(values, new Transform<Pair<K,V>, K>() {
                @Override
                public K apply(Pair<K, V> x) {
                    return x.first();
                }
            });
        }
        @Override
        public int size() {
            return Iterables.size(values());
        }
        @Override
        public Iterable<Pair<K, V>> values() {
            Iterable<Pair<K, V>> values = removed.values();
            if (NullOrEmpty.nullOrEmpty(values)) {
                return existing.values();
            }
            // Copies the existing pairs and takes each removed pair out once, by List.remove's
            // first-match rule; removed pairs that the existing array lacks change nothing.
            List<Pair<K, V>> removed = new ArrayList<Pair<K, V>>();
            Iterables.add(removed, existing.values());
            for (Pair<K, V> pair: values) {
                removed.remove(pair);
            }
            return removed;
        }
        @Override
        public Iterable<V> values(Object key) {
            // The same per key: existing [1, 2, 3] minus removed [2] gives [1, 3]; when the
            // removal array has no values for the key, the existing values are returned directly.
            Iterable<V> values = removed.values(key);
            if (NullOrEmpty.nullOrEmpty(values)) {
                return existing.values(key);
            }
            List<V> removed = new ArrayList<V>();
            Iterables.add(removed, existing.values(key));
            for (V value: values) {
                removed.remove(value);
            }
            return removed;
        }
        private final MultiAssociativeArray<K, V> existing;
        private final MultiAssociativeArray<K, V> removed;
    }

    private static class Replaced<K, V> extends Base<K, V> {
        private Replaced(MultiAssociativeArray<K, V> existing, MultiAssociativeArray<K, V> replaced) {
            super();
            this.existing = existing;
            this.replaced = replaced;
        }
        @Override
        public V get(Object key) {
            return Iterables.first(values(key));
        }
        @Override
        public Iterator<K> iterator() {
            // unique keys
            Set<K> keys = new LinkedHashSet<K>();
            Iterables.add(keys, existing);
            Iterables.add(keys, replaced);
            return keys.iterator();
        }
        @Override
        public int size() {
            // unique keys
            Set<K> keys = new LinkedHashSet<K>();
            Iterables.add(keys, existing);
            Iterables.add(keys, replaced);
            return keys.size();
        }
        @Override
        public Iterable<Pair<K, V>> values() {
            // With no replacement pairs at all the existing pairs are returned; otherwise keys are
            // walked in existing-then-new order and each key takes its replacement values when
            // present, else its existing ones.
            Iterable<Pair<K, V>> values = replaced.values();
            if (NullOrEmpty.nullOrEmpty(values)) {
                return existing.values();
            }
            List<Pair<K, V>> replaced = new ArrayList<Pair<K, V>>();
            for (K key: this) {
                Iterable<V> replacedValues = this.replaced.values(key);
                if (replacedValues == null) {
                    replacedValues = existing.values(key);
                }
                for (V value: replacedValues) {
                    replaced.add(Pair.pair(key, value));
                }
            }
            return replaced;
        }
        @Override
        public Iterable<V> values(Object key) {
            // A non-null replacement list wins outright, even if empty; only null falls back, e.g.
            // existing a=[1, 2] with replacement a=[3] gives [3].
            Iterable<V> values = replaced.values(key);
            if (values != null) {
                return values;
            }
            return existing.values(key);
        }
        private final MultiAssociativeArray<K, V> existing;
        private final MultiAssociativeArray<K, V> replaced;
    }

    private static class StringSerializer extends SerializerBase<String, String> {
        @Override
        protected String readKey(ObjectInputStream input) throws IOException, ClassNotFoundException {
            // Keys and values travel as modified UTF-8 through writeUTF and readUTF, which limit
            // each string to 65535 encoded bytes.
            return input.readUTF();
        }
        @Override
        protected String readValue(ObjectInputStream input) throws IOException, ClassNotFoundException {
            return input.readUTF();
        }
        @Override
        protected void writeKey(ObjectOutputStream output, String key) throws IOException {
            output.writeUTF(key);
        }
        @Override
        protected void writeValue(ObjectOutputStream output, String value) throws IOException {
            output.writeUTF(value);
        }
    }

    /**
     * Built from a builder that nothing keeps a reference to, so no key or value can be added to
     * it later.
     */
    private static MultiAssociativeArray<Object, Object> EMPTY = builder().build();
}
