package oracle.dbtools.raptor.datatypes;

/**
 * Keeps the data type factory's extensions.
 */
public interface DataTypeFactoryExtensionManager {

	/**
	 * The privileged side of the manager, handed to the extensions it builds.
	 */
	interface ExtensionManagerAccess {
	}
}
