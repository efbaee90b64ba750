package oracle.dbtools.common.util;

/**
 * A predicate: {@link #apply(Object)} tells whether the value is selected.
 */
public interface Selector<E> extends Transform<E, Boolean> {
}
