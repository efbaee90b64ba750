package oracle.dbtools.common.jdbc.ora.emulator;

/**
 * Recognises the URLs of the database emulator: {@code jdbc:oracle:emulator:<service>}.
 */
public final class OracleEmulatorUrl {

	static final String PREFIX = "jdbc:oracle:emulator:";

	private OracleEmulatorUrl() {
	}

	public static boolean isValid(String url) {
		// Only the prefix is checked, so an empty service name still counts as valid.
		return url != null && url.startsWith(PREFIX);
	}
}
