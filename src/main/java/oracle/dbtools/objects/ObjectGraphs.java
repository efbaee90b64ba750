package oracle.dbtools.objects;

/**
 * Presents Java objects as graphs of scalars and containers ({@link IterableContainer},
 * {@link MapContainer}).
 */
public interface ObjectGraphs {

	/**
	 * @return The object as a scalar or container node
	 * @throws IllegalArgumentException when the object's type has no graph form
	 */
	Object adapt(Object objectGraph);

	/**
	 * @return true when values of the type have a graph form
	 */
	boolean isLegal(Class<?> type);
}
