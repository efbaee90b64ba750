package oracle.dbtools.common.util;

/**
 * Maps a value of one type to a value of another.
 */
public interface Transform<A, B> {
	/**
	 * This is the only abstract method, so a lambda can implement it.
	 */
	B apply(A x);
}
