package oracle.dbtools.objects;

/**
 * When a bean property is part of the bean's serialized form.
 */
public enum SerializationPolicy {
	/** Always, null values included. */
	ALWAYS,
	/** Only when the value is not null. */
	NON_NULL,
	/** Never. */
	NEVER
}
