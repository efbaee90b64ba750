/*
 * Defines a read-only map contract. Every mutator inherited from Map is deprecated and declared to
 * throw UnsupportedOperationException, so callers who need a changed map call modify() to get a
 * Builder, edit it, and call build() to get an ImmutableMap.
 */
package oracle.dbtools.common.immutables;

import java.util.Comparator;
import java.util.Map;

import oracle.dbtools.common.util.HasOrdering;
import oracle.dbtools.common.util.HasSize;
import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.Lookup;
import oracle.dbtools.common.util.Ordering;

/** An immutable map. */
public interface ImmutableMap<K,V> extends Map<K,V>, KeyedLookup<K,V>, HasOrdering<K>, Immutable {
  /**
   * Entries keep the map's read-only rule, so an entry obtained from entrySet() cannot change a
   * value.
   */
  public interface ImmutableEntry<K,V> extends Map.Entry<K, V> {
    @Deprecated
    @Override
    V setValue(V value) throws UnsupportedOperationException;
  }

  @Override
  public default boolean isEmpty() {
    // Emptiness is derived from size() alone, so implementations only need to supply size(); a
    // size of 0 gives true.
    return 0 == size();
  }

  @Deprecated
  @Override
  public void clear() throws UnsupportedOperationException;

  @Override
  public ImmutableSet<Entry<K, V>> entrySet();

  @Override
  public ImmutableSet<K> keySet();

  /**
   * The returned builder takes the changes that the deprecated mutators refuse.
   */
  public Builder<K,V> modify();

  @Deprecated
  @Override
  public V put(K key, V value) throws UnsupportedOperationException;

  @Deprecated
  @Override
  public void putAll(Map<? extends K, ? extends V> m) throws UnsupportedOperationException;

  @Deprecated
  @Override
  public V remove(Object key) throws UnsupportedOperationException;

  @Override
  public ImmutableCollection<V> values();

  public interface Builder<K,V> extends Immutable.Builder<ImmutableMap<K,V>>, HasOrdering.Builder<K>, HasSize, Lookup<V> {
    public ImmutableMap.Builder<K,V> add(K key, V value);

    public ImmutableMap.Builder<K,V> add(KeyedLookup<? extends K, ? extends V> map);

    public ImmutableMap.Builder<K,V> add(ImmutableMap<? extends K, ? extends V> map);

    public ImmutableMap.Builder<K,V> add(Map<? extends K, ? extends V> map);

    public boolean containsKey(Object key);

    @Override
    public ImmutableMap<K,V> build();

    public ImmutableMap.Builder<K,V> clear();

    @Override
    public ImmutableMap.Builder<K,V> comparator(Comparator<? super K> comparator);

    @Override
    public ImmutableMap.Builder<K,V> ordering(Ordering ordering);

    /**
     * Unlike Map.remove, this returns the builder rather than the old value, so calls can be
     * chained.
     */
    public ImmutableMap.Builder<K,V> remove(Object key);
  }
}
