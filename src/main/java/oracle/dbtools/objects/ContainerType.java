package oracle.dbtools.objects;

/**
 * The kinds of container in an object graph.
 */
public enum ContainerType {
	/** A sequence of values ({@link IterableContainer}). */
	ITERABLE,
	/** Values by name ({@link MapContainer}). */
	MAP
}
