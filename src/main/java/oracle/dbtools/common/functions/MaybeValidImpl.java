/*
 * Concrete MaybeValid that calls its supplier once, during construction, and keeps the outcome in
 * an immutable ValidityState: a non-null value is VALID, null is NOT_PRESENT with a
 * NoSuchElementException, and a thrown Throwable is NOT_PRESENT when its exact class is
 * registered, otherwise INVALID. Instances never change; reload, invalid and transform build new
 * instances reusing the same clock, not-present types and retry interval, as does retry when one
 * is due. LoaderImpl is the mutable builder that gathers those settings before load constructs an
 * instance.
 */
package oracle.dbtools.common.functions;

import java.time.Clock;
import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Function;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.conf.TimeDuration;

class MaybeValidImpl<T> extends MaybeValid<T> {

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("MaybeValidImpl [notPresentErrorTypes=");
        builder.append(notPresentErrorTypes);
        builder.append(", retryInterval=");
        builder.append(retryInterval);
        builder.append(", state=");
        builder.append(state);
        builder.append("]");
        return builder.toString();
    }

    private final Clock clock;

    private final Set<Class<?>> notPresentErrorTypes;

    private final TimeDuration retryInterval;

    private final ValidityState<T> state;

    private final CheckedSupplier<T> supplier;

    /**
     * Delegating here makes construction run load, so building an instance this way always calls
     * the supplier once and stamps the clock's instant.
     */
    private MaybeValidImpl(Clock clock, final CheckedSupplier<T> supplier, TimeDuration retryInterval, Collection<Class<?>> notPresentErrorTypes) {
        this(clock, supplier, retryInterval, notPresentErrorTypes, load(clock, supplier, notPresentErrorTypes));
    }

    /**
     * Takes an already computed state without calling the supplier; transform uses it to carry
     * over the original created time.
     */
    private MaybeValidImpl(Clock clock, final CheckedSupplier<T> supplier, TimeDuration retryInterval, Collection<Class<?>> notPresentErrorTypes,
            ValidityState<T> state) {
        this.clock = clock;
        this.supplier = supplier;
        this.retryInterval = retryInterval;
        this.notPresentErrorTypes = new LinkedHashSet<>(notPresentErrorTypes);
        this.state = state;
    }

    @Override
    public Instant created() {
        return state.created;
    }

    /**
     * Fails for VALID; for NOT_PRESENT from a null result it returns the NoSuchElementException
     * set by load.
     */
    @Override
    public final Throwable error() {
        if (Validity.VALID == validity()) {
            throw new IllegalStateException(validity().toString());
        } else {
            return state.error;
        }
    }

    @Override
    public final T get() {
        if (state.validity.isNotValid()) {
            throw new IllegalStateException(state.validity.toString());
        }
        return state.value;
    }

    /**
     * The result is loaded immediately from a supplier that throws reason, so it is INVALID, or
     * NOT_PRESENT if reason's exact class is registered, with the current instant as created;
     * reloading it throws the same reason again.
     */
    @Override
    public MaybeValid<T> invalid(Exception reason) {
        final CheckedSupplier<T> supplier = new CheckedSupplier<T>() {

            @Override
            public T get() throws Exception {
                throw reason;
            }

        };
        return new MaybeValidImpl<>(clock, supplier, retryInterval, notPresentErrorTypes);
    }

    /**
     * @return a modifiable loader based on this MaybeValid
     */
    public final LoaderImpl<T> modify() {
        // The loader copies the error types into its own set, so changes made through it leave
        // this instance untouched.
        return new LoaderImpl<>(clock, supplier).notPresentIndicatedBy(notPresentErrorTypes).retryAfter(retryInterval);
    }

    /**
     * Reloads the value, regardless of state.
     * 
     * @return the newly loaded value, which may be valid, not present, or invalid
     */
    public final MaybeValid<T> reload() {
        return modify().load();
    }

    /**
     * Reloads the value only if a retry is due.
     * 
     * @return this value if no retry is due, otherwise the result of reloading
     */
    public final MaybeValid<T> retry() {
        if (shouldRetry()) {
            return reload();
        } else {
            return this;
        }
    }

    /**
     * Cases: VALID never retries; NOT_PRESENT always does; INVALID does when the interval is null
     * or disabled, and otherwise only once exceeded reports the interval has passed between
     * created and the clock's current instant.
     */
    public final boolean shouldRetry() {
        return state.validity.isNotValid() && (retryInterval == null || Validity.NOT_PRESENT == state.validity || !retryInterval.enabled() || retryInterval
                .exceeded(state.created, clock.instant()));
    }

    /**
     * The new supplier chains the original supplier and transform, so reload reruns both; the
     * state is derived now from this one instead of calling the supplier.
     */
    @Override
    public <R> MaybeValid<R> transform(Function<T, R> transform) {
        final CheckedSupplier<T> originalSupplier = supplier;
        final CheckedSupplier<R> transformingSupplier = new CheckedSupplier<R>() {

            @Override
            public R get() throws Exception {
                final T existing = originalSupplier.get();
                final R value = transform.apply(existing);
                return value;
            }

        };
        final ValidityState<T> existing = this.state;
        final ValidityState<R> state;
        // For a VALID value transform runs here, so an exception from it propagates out of this
        // call rather than becoming INVALID; otherwise error and validity carry over with no
        // value.
        if (existing.validity.isValid()) {
            state = new ValidityState<>(existing.created, null, existing.validity, transform.apply(existing.value));
        } else {
            state = new ValidityState<>(existing.created, existing.error, existing.validity, null);
        }
        return new MaybeValidImpl<>(clock, transformingSupplier, retryInterval, notPresentErrorTypes, state);
    }

    @Override
    public final Validity validity() {
        return state.validity;
    }

    public static <T> LoaderImpl<T> loader(CheckedSupplier<T> supplier) {
        // Defaults to the UTC system clock.
        return loader(DEFAULT_CLOCK, supplier);
    }

    public static <T> LoaderImpl<T> loader(Clock clock, CheckedSupplier<T> supplier) {
        return new LoaderImpl<>(clock, supplier);
    }

    /**
     * Example: registering IOException does not match a thrown FileNotFoundException, because only
     * the thrown object's own class is looked up.
     */
    private static boolean isNotPresentError(Collection<Class<?>> notPresentErrorTypes, Throwable t) {
        // exact class matching
        final Class<?> errorType = t.getClass();
        return notPresentErrorTypes.contains(errorType);
    }

    private static <X> ValidityState<X> load(Clock clock, CheckedSupplier<X> supplier, Collection<Class<?>> notPresentErrorTypes) {
        // The timestamp is taken before the supplier runs, so created marks the start of the load,
        // not its end.
        final Instant now = clock.instant();
        Validity validity = Validity.VALID;
        X value = null;
        Throwable error = null;
        try {
            final X supplied = supplier.get();
            if (supplied == null) {
                validity = Validity.NOT_PRESENT;
                value = null;
                error = new NoSuchElementException();
            } else {
                validity = Validity.VALID;
                value = supplied;
                error = null;
            }
        } catch (Throwable t) {
            // Catching Throwable turns Errors as well as exceptions into a stored state instead of
            // propagating them.
            value = null;
            error = t;
            final boolean notPresent = isNotPresentError(notPresentErrorTypes, t);
            if (notPresent) {
                validity = Validity.NOT_PRESENT;
            } else {
                validity = Validity.INVALID;
            }
        }
        return new ValidityState<X>(now, error, validity, value);
    }

    private static final Clock DEFAULT_CLOCK = Clock.systemUTC();

    /**
     * Each load calls the supplier anew and the instance copies the error types, so one loader can
     * produce several independent instances; error types accumulate across notPresentIndicatedBy
     * calls and affect only later loads.
     */
    static class LoaderImpl<T> implements Loader<T> {

        private Clock clock;

        private final Set<Class<?>> notPresentErrorTypes;

        /**
         * Stays null unless retryAfter is called, which shouldRetry treats as always due for
         * INVALID values.
         */
        private TimeDuration retryInterval;

        private CheckedSupplier<T> supplier;

        LoaderImpl(Clock clock, CheckedSupplier<T> supplier) {
            super();
            this.clock = clock;
            this.supplier = supplier;
            this.notPresentErrorTypes = new LinkedHashSet<>();
        }

        public LoaderImpl<T> clock(Clock clock) {
            this.clock = clock;
            return this;
        }

        @Override
        public MaybeValidImpl<T> load() {
            return new MaybeValidImpl<>(clock, supplier, retryInterval, notPresentErrorTypes);
        }

        public LoaderImpl<T> notPresentIndicatedBy(Class<?>... errorTypes) {
            return notPresentIndicatedBy(Iterables.iterable(errorTypes));
        }

        @Override
        public LoaderImpl<T> notPresentIndicatedBy(Iterable<Class<?>> errorTypes) {
            Iterables.add(notPresentErrorTypes, errorTypes);
            return this;
        }

        public LoaderImpl<T> retryAfter(TimeDuration retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public LoaderImpl<T> supplier(CheckedSupplier<T> supplier) {
            this.supplier = supplier;
            return this;
        }

    }

    /**
     * Immutable snapshot of one load; toString omits error and value when they are null.
     */
    private static class ValidityState<S> {

        final Instant created;

        final Throwable error;

        final Validity validity;

        final S value;

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("[");
            builder.append(created);
            builder.append(", validity=");
            builder.append(validity);
            if (error != null) {
                builder.append(", error=");
                builder.append(error);
            }
            if (value != null) {
                builder.append(", value=");
                builder.append(value);
            }
            builder.append("]");
            return builder.toString();
        }

        ValidityState(Instant created, Throwable error, Validity validity, S value) {
            super();
            this.created = created;
            this.error = error;
            this.validity = validity;
            this.value = value;
        }

    }

}
