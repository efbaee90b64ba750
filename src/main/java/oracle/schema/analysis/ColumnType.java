package oracle.schema.analysis;

/**
 * What a column holds, as the scan of its values finds it.
 */
public enum ColumnType {
	/** no value at all */
	EMPTY,
	/** whole numbers named as keys (…ID, …KEY, …CODE, …NO): identifiers, not amounts */
	KEY,
	/** numbers to add up */
	NUMBER,
	/** dates and times */
	DATE,
	/** any other text */
	TEXT;

	/**
	 * Only NUMBER counts. KEY columns are numeric too, but they are never summed.
	 */
	public boolean isMeasure() {
		return this == NUMBER;
	}
}
