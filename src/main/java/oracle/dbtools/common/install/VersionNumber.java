/*
 * Holds a version as an array of numbers and orders versions number by number, treating a missing
 * number as 0, so equals and hashCode agree with compareTo.
 */
package oracle.dbtools.common.install;

import java.util.Arrays;

/**
 * A version made of numbers, such as {@code 23.4.0}, ordered number by number; a missing number
 * counts as 0.
 */
public final class VersionNumber implements Comparable<VersionNumber> {

	VersionNumber(int[] numbers) {
		this.numbers = numbers;
	}

	@Override
	public int compareTo(VersionNumber other) {
		// The loop runs to the longer length and pads the shorter with 0. For 23.4 against 23.4.1,
		// index 2 gives 0 against 1, so 23.4 is lower; 23.4 against 23.4.0 returns 0.
		for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
			int a = i < numbers.length ? numbers[i] : 0;
			int b = i < other.numbers.length ? other.numbers[i] : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof VersionNumber && compareTo((VersionNumber) other) == 0;
	}

	@Override
	public int hashCode() {
		int end = numbers.length;
		// Trailing zeros are dropped so that 23.4 and 23.4.0, which compare equal, also hash
		// alike.
		while (end > 0 && numbers[end - 1] == 0) {
			end--;
		}
		return Arrays.hashCode(Arrays.copyOf(numbers, end));
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (int n : numbers) {
			b.append(b.length() == 0 ? "" : ".").append(n);
		}
		return b.toString();
	}

	private final int[] numbers;
}
