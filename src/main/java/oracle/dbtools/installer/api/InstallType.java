package oracle.dbtools.installer.api;

/**
 * The kind of installer run that an {@link InstallationProvider} contributes to.
 */
public enum InstallType {
	/** A new installation: schema and configuration. */
	INSTALL
}
