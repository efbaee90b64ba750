package oracle.dbtools.common.jdbc.ora.emulator;

/**
 * The database emulator's URLs.
 */
public final class OracleEmulator {

	private OracleEmulator() {
	}

	/**
	 * @return the URL of the emulated database service
	 */
	public static String url(String service) {
		// The service is appended as it is, unchecked: url("x") gives jdbc:oracle:emulator:x.
		return OracleEmulatorUrl.PREFIX + service;
	}
}
