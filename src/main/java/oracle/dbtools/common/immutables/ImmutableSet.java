package oracle.dbtools.common.immutables;

import java.util.Comparator;
import java.util.Set;

import oracle.dbtools.common.util.HasOrdering;
import oracle.dbtools.common.util.Ordering;

/** An immutable set. */
public interface ImmutableSet<E> extends Set<E>, ImmutableCollection<E> {

	/** Collects the members; insertion order unless another ordering is chosen. */
	interface Builder<E> extends Immutable.Builder<ImmutableSet<E>>, HasOrdering.Builder<E> {
		Builder<E> add(E member);

		Builder<E> add(Iterable<? extends E> members);

		/**
		 * Overridden to narrow the return types, so chained calls stay on ImmutableSet.Builder and
		 * build gives an ImmutableSet.
		 */
		@Override
		ImmutableSet<E> build();

		@Override
		Builder<E> comparator(Comparator<? super E> comparator);

		@Override
		Builder<E> ordering(Ordering ordering);
	}
}
