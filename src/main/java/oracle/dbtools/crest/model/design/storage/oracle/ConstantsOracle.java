package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * The checks of the values that the storage properties of the maker's database take.
 */
public class ConstantsOracle {

	/**
	 * Matching is exact and case-sensitive: "yes" or " YES" fails checkYesNo.
	 */
	public static final String YES = "YES"; //$NON-NLS-1$
	public static final String NO = "NO"; //$NON-NLS-1$

	/**
	 * @return whether the value is YES or NO
	 */
	public static boolean checkYesNo(String value) {
		return YES.equals(value) || NO.equals(value);
	}

	/**
	 * @return whether the value is a parallel clause's: YES, NO, empty or a degree (a positive
	 *         number)
	 */
	public static boolean checkParallel(String value) {
		// Null is rejected and "" accepted. A degree is trimmed before parsing, so " 4 " passes,
		// while "0", "-2", "abc" and numbers beyond int range fail.
		if (value == null) {
			return false;
		}
		if (checkYesNo(value) || value.isEmpty()) {
			return true;
		}
		try {
			return Integer.parseInt(value.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
