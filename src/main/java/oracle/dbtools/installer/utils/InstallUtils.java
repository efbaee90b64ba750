package oracle.dbtools.installer.utils;

import java.util.Map;

/**
 * Small helpers of the installer's container steps.
 */
public final class InstallUtils {

	private InstallUtils() {
	}

	/**
	 * @return the name as a quoted identifier, such as {@code "PDB1"}, with inner quotes doubled
	 */
	public static String enquote(String name) {
		// Doubling inner quotes keeps the name a single identifier, e.g. a"b becomes "a""b".
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/**
	 * @return true unless the install type is the silent one ({@code install.simple})
	 */
	public static boolean isInteractiveMode(Map<String, String> installParams) {
		// A missing install.type counts as interactive, since null never equals install.simple.
		return !"install.simple".equals(installParams.get("install.type"));
	}
}
