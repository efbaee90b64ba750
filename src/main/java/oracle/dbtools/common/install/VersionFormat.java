package oracle.dbtools.common.install;

/**
 * Reads the product's and the schema's version texts: dot-separated numbers, such as
 * {@code 23.4.0.345.1234}, of which the first three are the release ({@code 23.4.0}) and the rest
 * the build; a part that is not a number ends the version.
 */
public final class VersionFormat {

	private VersionFormat() {
	}

	/**
	 * @return true when the version {@code version} is earlier than {@code than}
	 */
	public static boolean isEarlierVersion(String version, String than) {
		return parse(version, Integer.MAX_VALUE).compareTo(parse(than, Integer.MAX_VALUE)) < 0;
	}

	/**
	 * @return the release of the version, its first three numbers
	 */
	public static VersionNumber getReleaseFormat(String version) {
		return parse(version, RELEASE_NUMBERS);
	}

	private static VersionNumber parse(String version, int max) {
		String[] parts = version.trim().split("\\.");
		int[] numbers = new int[Math.min(parts.length, max)];
		int count = 0;
		// Only parts of 1 to 9 digits are read, so each fits an int. For "23.4.0-beta" this keeps
		// 23.4. A first part that is not a number gives an empty version, which compares as all
		// zeros.
		while (count < numbers.length && parts[count].matches("\\d{1,9}")) {
			numbers[count] = Integer.parseInt(parts[count]);
			count++;
		}
		return new VersionNumber(java.util.Arrays.copyOf(numbers, count));
	}

	private static final int RELEASE_NUMBERS = 3;
}
