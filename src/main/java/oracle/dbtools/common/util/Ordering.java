package oracle.dbtools.common.util;

/**
 * The order in which a collection presents its members.
 */
public enum Ordering {
	/** By a comparator, or the natural order of the members. */
	SORTED,
	/** In the order they were added. */
	INSERTION,
	/** No order promised. */
	UNSPECIFIED
}
