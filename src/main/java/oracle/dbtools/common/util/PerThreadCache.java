/*
 * Memoizes a factory per thread. When the PerThread holder is set up, get looks the key up in the
 * current thread's map, calls the factory on a miss and stores a non-null result; otherwise it
 * calls the factory on every call. setup prepares the holder, and each setupThread call installs a
 * new map, so a thread sees only the values added since its own setup.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache per-thread (each threads object(s) are only ever visible to itself)
 * 
 */
public class PerThreadCache<K, V> implements oracle.dbtools.common.util.PerThreadable {

    public PerThreadCache(Transform<K, V> factory) {
        super();
        this.factory = factory;
    }

    /**
     * Implemented by objects to dispose
     */
    public interface Cached {
        void dispose();
    }

    public V get(K key) {
        V value = null;
        if (cache.isSetup()) {
            DisposableMap<K, V> cache = this.cache.get();
            value = cache.get(key);
            // A null result is not stored, so the factory is tried again for that key on the next
            // call.
            if (null == value) {
                value = factory.apply(key);
                if (value != null) {
                    cache.put(key, value);
                }
            }
        }
        else {
            // no cache set up, so a fresh value is created on every call
            value = factory.apply(key);
        }
        return value;
    }

    @Override
    public boolean isSetup() {
        return cache.isSetup();
    }

    @Override
    public void setup() {
        cache.setup();
        LOG.finest("Setup PerThreadCache("+factory+")");
    }

    @Override
    public void setupThread() {
        // needs to be one per thread so it only contains what was added while this thread was set up
        cache.setupThread(disposable(newMap()));
        LOG.finest("Setup thread for  PerThreadCache("+factory+")");
    }

    @Override
    public void teardown() {
        cache.teardown();
    }

    @Override
    public void teardownThread() {
        cache.teardownThread();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PerThreadCache [factory=");
        builder.append(factory);
        builder.append(", cache=");
        builder.append(cache);
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return a new {@link Map} implementation for the cache
     */
    protected Map<K, V> newMap() {
        // Called once per setupThread, so overriding it changes the map type used by every
        // thread's cache.
        return new HashMap<K, V>();
    }

    private DisposableMap<K,V> disposable(Map<K,V> target) {
        return new DisposableMap<K, V>(target);
    }

    private final PerThread<DisposableMap<K, V>> cache = new PerThread<DisposableMap<K, V>>();

    private static final class DisposableMap<K, V> implements Closeable {
        private DisposableMap(Map<K, V> target) {
            super();
            this.target = target;
        }
        @Override
        public void close() throws IOException {
            // Calls dispose on each value that implements Cached before clearing; other values are
            // just dropped, leaving the map empty afterwards.
            for (K key: target.keySet()) {
                V value = target.get(key);
                if (value instanceof Cached) {
                    ((Cached) value).dispose();
                }
            }
            target.clear();
        }
        public V get(Object key) {
            return target.get(key);
        }
        public V put(K key, V value) {
            return target.put(key, value);
        }
        private final Map<K, V> target;

    }

    private final Transform<K, V> factory;

    private static final Log LOG = Log.get(PerThreadCache.class);
}
