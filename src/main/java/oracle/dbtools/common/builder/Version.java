package oracle.dbtools.common.builder;

/**
 * The number of a builder's state: it goes up with each change, so a built instance can be
 * told apart from a changed state.
 */
public final class Version {

	private Version(long number) {
		this.number = number;
	}

	static Version initial() {
		return new Version(0);
	}

	Version next() {
		// Versions never change, so the version a builder saved at build time stays valid for
		// comparison.
		return new Version(number + 1);
	}

	public long number() {
		return number;
	}

	@Override
	public boolean equals(Object obj) {
		// Two versions are equal when their numbers are equal.
		return obj instanceof Version && ((Version) obj).number == number;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(number);
	}

	@Override
	public String toString() {
		return "v" + number;
	}

	private final long number;
}
