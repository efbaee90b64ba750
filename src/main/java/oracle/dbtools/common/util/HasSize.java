package oracle.dbtools.common.util;

/**
 * Something that counts its members.
 */
public interface HasSize {
	int size();

	/**
	 * Implementers need only size(); empty means exactly size() == 0.
	 */
	default boolean isEmpty() {
		return size() == 0;
	}
}
