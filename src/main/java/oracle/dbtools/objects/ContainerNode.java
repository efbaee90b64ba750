package oracle.dbtools.objects;

import oracle.dbtools.common.util.HasSize;

/**
 * A node of an object graph that holds other values.
 */
public interface ContainerNode extends HasSize {
	/**
	 * ITERABLE means the node is an IterableContainer, and MAP means it is a MapContainer.
	 */
	ContainerType type();
}
