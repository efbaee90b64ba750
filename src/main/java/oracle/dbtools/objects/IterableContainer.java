package oracle.dbtools.objects;

/**
 * A sequence of values in an object graph.
 */
public interface IterableContainer extends ContainerNode {
	/**
	 * Elements are typed Object because each may be a scalar or another container.
	 */
	Iterable<Object> elements();
}
