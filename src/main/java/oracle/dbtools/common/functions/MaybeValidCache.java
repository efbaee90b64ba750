/*
 * Caches MaybeValid results per key in a Guava cache whose ticker reads the configured clock. On a
 * miss, get runs the caller's loader through MaybeValidImpl with the cache's not-present error
 * types and retry interval. A NOT_PRESENT result is thrown out of the Guava loader so it is never
 * stored, and get unwraps it back into the returned value. INVALID results are stored, and get
 * evicts and reloads them while shouldRetry allows and the retry count stays under MAX_RETRIES.
 * Removals, including those retries and close, reach the listener as RemovalEvents when one is
 * set.
 */
package oracle.dbtools.common.functions;

import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;

import java.time.Clock;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.timing.Clocks;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;

public class MaybeValidCache<K, V> implements AutoCloseable {

    public static interface RemovalListener<K, V> {

        void onRemoval(RemovalEvent<K, V> e);

    }

    public static class RemovalEvent<K, V> implements HasValidity<V> {

        private final K key;

        private final MaybeValid<V> value;

        public RemovalEvent(K key, MaybeValid<V> value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Throwable error() {
            return value.error();
        }

        @Override
        public V get() throws Exception {
            return value.get();
        }

        /**
         * Wraps any exception from get in an IllegalStateException, including the
         * IllegalStateException MaybeValidImpl throws for a value that is not valid.
         */
        public V getUnchecked() {
            try {
                return get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public K key() {
            return key;
        }

        @Override
        public String toString() {
            return "RemovalEvent [key=" + key + ", value=" + value + "]";
        }

        @Override
        public Validity validity() {
            return value.validity();
        }

        public MaybeValid<V> value() {
            return value;
        }

    }

    public static class Builder {

        private Clock clock;

        /**
         * Ordered and duplicate-free; the cache copies it at build time, so types added to the
         * builder afterwards do not reach caches already built.
         */
        private final Set<Class<?>> notPresentErrorTypes = new LinkedHashSet<>();

        private RemovalListener<?, ?> onRemoval;

        /**
         * Left null unless retryAfter is called; a null interval lets every INVALID entry be
         * retried on each get.
         */
        private TimeDuration retryInterval;

        Builder(Clock clock) {
            Objects.requireNonNull(clock);
            this.clock = clock;
        }

        public <K, V> MaybeValidCache<K, V> build() {
            return new MaybeValidCache<K, V>(clock, retryInterval, notPresentErrorTypes, onRemoval);
        }

        public Builder clock(Clock clock) {
            this.clock = clock;
            return this;
        }

        public Builder notPresentIndicatedBy(Class<?>... errorTypes) {
            return notPresentIndicatedBy(Iterables.iterable(errorTypes));
        }

        public Builder notPresentIndicatedBy(Iterable<Class<?>> errorTypes) {
            Iterables.add(notPresentErrorTypes, errorTypes);
            return this;
        }

        public Builder onRemoval(RemovalListener<?, ?> onRemoval) {
            this.onRemoval = onRemoval;
            return this;
        }

        public Builder retryAfter(TimeDuration retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

    }

    /**
     * Runs on a cache miss inside Guava's get; failures of the wrapped loader do not escape here,
     * because MaybeValidImpl.load catches every Throwable from the supplier and records it as
     * INVALID or NOT_PRESENT.
     */
    private final class MaybeValidCacheLoader<T> implements Callable<MaybeValidImpl<T>> {

        private final Callable<T> loader;

        @SuppressWarnings({ "rawtypes", "unchecked" })
        private MaybeValidCacheLoader(Callable<T> loader) {
            this.loader = loader;
        }

        @Override
        public MaybeValidImpl<T> call() throws Exception {
            final MaybeValidImpl<T> loaded =
                    MaybeValidImpl.loader(clock, Functions.checked(loader)).notPresentIndicatedBy(notPresentErrorTypes).retryAfter(retryInterval)
                            .load();
            // Throwing keeps Guava from storing the entry, so the next get for this key calls the
            // loader again.
            if (Validity.NOT_PRESENT == loaded.validity()) {
                // Will be transformed back when evaluating the cache
                throw new NotPresentException(loaded);
            } else {
                return loaded;
            }
        }

    }

    /**
     * Bridges Guava removal notifications to the cache's own listener type; with no listener set
     * it does nothing.
     */
    private static final class RemovalListenerAdaptor<K, V> implements com.google.common.cache.RemovalListener<K, MaybeValid<V>> {

        private final RemovalListener<?, ?> onRemoval;

        private RemovalListenerAdaptor(RemovalListener<?, ?> onRemoval) {
            this.onRemoval = onRemoval;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRemoval(RemovalNotification<K, MaybeValid<V>> notification) {
            if (onRemoval != null) {
                final K key = notification.getKey();
                final MaybeValid<V> value = notification.getValue();
                final RemovalEvent<K, V> e = new RemovalEvent<>(key, value);
                final RemovalListener<K, V> typed = (RemovalListener<K, V>) onRemoval;
                typed.onRemoval(e);
            }
        }

    }

    /**
     * Feeds the configured clock's millisecond reading to Guava as the ticker, so cache timing
     * follows the same clock as the loaded values.
     */
    private static final class TimingClockTicker extends Ticker {

        private final Clock clock;

        private TimingClockTicker(Clock clock) {
            this.clock = clock;
        }

        @Override
        public long read() {
            return clock.millis();
        }

    }

    public static Builder builder(Clock clock) {
        return new Builder(clock);
    }

    public static Builder builder(TimingClock clock) {
        return builder(Clocks.asClock(clock));
    }

    private final Cache<K, MaybeValid<V>> cache;

    private final transient Clock clock;

    private final Set<Class<?>> notPresentErrorTypes;

    private final TimeDuration retryInterval;

    /**
     * Bounds reloads of an INVALID entry within one get: with counters 0, 1 and 2 allowed to
     * reload, one call runs the loader at most four times.
     */
    private static final int MAX_RETRIES = 3;

    @SuppressWarnings("unchecked")
    private MaybeValidCache(Clock clock, TimeDuration retryInterval, Set<Class<?>> notPresentErrorTypes, RemovalListener<?, ?> onRemoval) {
        super();
        this.clock = clock;
        this.retryInterval = retryInterval;
        this.notPresentErrorTypes = new LinkedHashSet<>(notPresentErrorTypes);
        this.cache =
                CacheBuilder.newBuilder().ticker(new TimingClockTicker(clock)).removalListener(new RemovalListenerAdaptor<K, V>(onRemoval))
                        .<K, MaybeValid<V>> build();
    }

    /**
     * A read-only view backed by the cache, so it reflects later loads and removals; cached
     * returns a copy of the entries in iteration order instead.
     */
    public Map<K, MaybeValid<V>> asMap() {
        return Collections.unmodifiableMap(cache.asMap());
    }

    public Set<Map.Entry<K, MaybeValid<V>>> cached() {
        final Set<Map.Entry<K, MaybeValid<V>>> snapshot = new LinkedHashSet<>(cache.asMap().entrySet());
        return snapshot;
    }

    @Override
    public void close() {
        // invalidateAll notifies the removal listener for each entry; cleanUp then runs any
        // maintenance Guava has pending.
        cache.invalidateAll();
        cache.cleanUp();
    }

    public MaybeValid<V> get(K key, Callable<V> loader) {
        return get(key, loader, 0);
    }

    // Invalid entries that are due for a retry are evicted and reloaded, at most MAX_RETRIES times
    private MaybeValid<V> get(K key, Callable<V> loader, int retryCounter) {
        Objects.requireNonNull(key);
        try {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            final MaybeValidImpl<V> value = (MaybeValidImpl<V>) ((Cache) cache).get(key, new MaybeValidCacheLoader<>(loader));
            switch (value.validity()) {
            case INVALID:
                // Trace for a loader that keeps failing with no retry interval: the first load is
                // INVALID at counter 0, it is evicted and reloaded at counters 1, 2 and 3, and at
                // 3 the fourth INVALID value is returned.
                if (value.shouldRetry() && retryCounter < MAX_RETRIES) {
                    // Invalidating first forces Guava to call the loader again instead of
                    // returning the stored entry; the listener receives the evicted value.
                    cache.invalidate(key);
                    return get(key, loader, retryCounter + 1);
                } else {
                    return value;
                }
            // Not-present results are thrown by the loader and never stored, so one here means the
            // cache holds a value it did not load.
            case NOT_PRESENT:
                throw new IllegalStateException();
            default:
                return value;
            }
        } catch (ExecutionException e) {
            // Guava reports a checked exception from the loader as the cause of
            // ExecutionException; a NotPresentException cause carries the NOT_PRESENT value, which
            // is returned without being cached.
            final Throwable cause = e.getCause();
            if (cause instanceof NotPresentException) {
                final NotPresentException npe = (NotPresentException) cause;
                @SuppressWarnings("unchecked")
                final MaybeValid<V> value = (MaybeValid<V>) npe.value();
                return value;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Looks up without loading and returns null when the key has no entry, including after a
     * NOT_PRESENT load, since those are never stored.
     */
    public MaybeValid<V> getIfPresent(Object key) {
        return ((Cache<Object, MaybeValid<V>>) cache).getIfPresent(key);
    }

    /**
     * Returns the entry as it stood just before removal, or null if there was none; when present,
     * the removal listener also receives it.
     */
    public MaybeValid<V> invalidate(K key) {
        Objects.requireNonNull(key);
        final MaybeValidImpl<V> existing = (MaybeValidImpl<V>) cache.getIfPresent(key);
        cache.invalidate(key);
        return existing;
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("MaybeValidCache [notPresentErrorTypes=");
        b.append(notPresentErrorTypes);
        b.append(", retryInterval=");
        b.append(retryInterval);
        b.append(", cache=");
        b.append(cache.asMap());
        b.append("]");
        return b.toString();
    }

}
