/*
 * Abstract value that is valid, not present or invalid, plus static factories that build one
 * through MaybeValidImpl's loader. valid and invalid wrap a fixed value or exception in a supplier
 * and load it at once, so the state and created instant are set by that single call against the
 * given clock. The TimingClock overload converts its clock with Clocks.asClock first.
 */
package oracle.dbtools.common.functions;

import java.time.Clock;
import java.time.Instant;
import java.util.function.Function;

import oracle.dbtools.common.timing.Clocks;
import oracle.dbtools.common.timing.TimingClock;

public abstract class MaybeValid<T> implements HasValidity<T> {

    /**
     * The loader has no not-present error types, so the result is INVALID with e as its error.
     */
    public static <T> MaybeValid<T> invalid(Clock clock, Class<T> type, Exception e) {
        return MaybeValid.loader(clock, new ExplicitlyInvalidValue<T>(e)).load();
    }

    public static <T> Loader<T> loader(Clock clock, CheckedSupplier<T> supplier) {
        return MaybeValidImpl.loader(clock, supplier);
    }

    public static <T> Loader<T> loader(TimingClock clock, CheckedSupplier<T> supplier) {
        return MaybeValidImpl.loader(Clocks.asClock(clock), supplier);
    }

    /**
     * A null value makes the supplier return null, which loading records as NOT_PRESENT rather
     * than VALID.
     */
    public static <T> MaybeValid<T> valid(Clock clock, T value) {
        return MaybeValid.loader(clock, new ExplicitlyValidValue<T>(value)).load();
    }

    public interface Loader<T> {

        MaybeValid<T> load();

        Loader<T> notPresentIndicatedBy(Iterable<Class<?>> errorTypes);

    }

    public abstract Instant created();

    @Override
    public abstract T get();

    public abstract MaybeValid<T> invalid(Exception e);

    public abstract <R> MaybeValid<R> transform(Function<T, R> transform);

    private static final class ExplicitlyInvalidValue<T> implements CheckedSupplier<T> {

        private final Exception error;

        private ExplicitlyInvalidValue(Exception error) {
            this.error = error;
        }

        @Override
        public T get() throws Exception {
            throw error;
        }

    }

    private static final class ExplicitlyValidValue<T> implements CheckedSupplier<T> {

        private final T value;

        private ExplicitlyValidValue(T value) {
            this.value = value;
        }

        @Override
        public T get() {
            return value;
        }

    }

}
