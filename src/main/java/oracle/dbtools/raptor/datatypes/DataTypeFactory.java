package oracle.dbtools.raptor.datatypes;

import java.util.Map;

/**
 * Root of the data type framework: makes type metadata.
 */
public final class DataTypeFactory {

	/**
	 * Private: the only instance is INSTANCE, reached through getInstance.
	 */
	private DataTypeFactory() {
	}

	/**
	 * @return The metadata of the type that the attributes describe
	 */
	public TypeMetadata getTypeMetadata(Map<TypeMetadata.Attribute, Object> attributes) {
		return new TypeMetadata(attributes);
	}

	public static DataTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Built when the class loads, so getInstance needs no locking.
	 */
	private static final DataTypeFactory INSTANCE = new DataTypeFactory();
}
