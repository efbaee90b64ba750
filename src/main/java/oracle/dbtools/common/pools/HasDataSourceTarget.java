package oracle.dbtools.common.pools;

/**
 * Something (such as a schema target) that stands on a {@link DataSourceTarget}.
 */
public interface HasDataSourceTarget {
	/**
	 * This is the DataSourceTarget that the object stands on.
	 */
	DataSourceTarget target();
}
