package oracle.dbtools.common.immutables;

import java.util.Collection;

/**
 * A collection that never changes; its mutators throw {@link UnsupportedOperationException}.
 */
public interface ImmutableCollection<E> extends Collection<E>, Immutable {
}
