package oracle.dbtools.raptor.datatypes;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * What is known of a database type: its attributes (type code, type name, Java class), as made by
 * {@link DataTypeFactory#getTypeMetadata(Map)}. Equal attributes make equal metadata.
 */
public final class TypeMetadata {

	/**
	 * The attributes of a type.
	 */
	public enum Attribute {
		/** the java.sql.Types code (Integer) */
		TYPE_CODE,
		/** the database's type name (String) */
		DATA_TYPE,
		/** the name of the Java class that values of the type take (String) */
		IMPL_CLASS
	}

	/**
	 * Copied into an EnumMap and wrapped unmodifiable, so later changes to the caller's map never
	 * reach this metadata. Its hash then stays fixed while it is a cache key in
	 * DataTypeContextImpl. A null map throws NullPointerException.
	 */
	TypeMetadata(Map<Attribute, Object> attributes) {
		final Map<Attribute, Object> copy = new EnumMap<>(Attribute.class);
		copy.putAll(attributes);
		this.attributes = Collections.unmodifiableMap(copy);
	}

	/**
	 * @return The attribute's value, null when not set
	 */
	public Object get(Attribute attribute) {
		return attributes.get(attribute);
	}

	/**
	 * @return The database's type name, null when not set
	 */
	public String get_data_type() {
		return (String) attributes.get(Attribute.DATA_TYPE);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by attributes alone, so metadata built separately from the same attributes
		// finds the same cached type.
		return obj instanceof TypeMetadata && attributes.equals(((TypeMetadata) obj).attributes);
	}

	@Override
	public int hashCode() {
		return attributes.hashCode();
	}

	@Override
	public String toString() {
		return "TypeMetadata" + attributes;
	}

	private final Map<Attribute, Object> attributes;
}
