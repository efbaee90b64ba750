/*
 * Hands out a new, empty HyperlinkSet builder on each call.
 */
package oracle.dbtools.common.hyperlinks;

/**
 * Factory of {@link HyperlinkSet}s.
 */
public final class Hyperlinks {

	private Hyperlinks() {
	}

	public static HyperlinkSet.Builder setBuilder() {
		return new HyperlinkSet.Builder();
	}
}
