/*
 * Pair is an immutable pair of values that may be null; equality and hash depend only on the two
 * members.
 */
package oracle.dbtools.common.util;

import java.util.Objects;

/**
 * Two values; equal when both members are equal.
 */
public final class Pair<A, B> {

	private Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> pair(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public A first() {
		return first;
	}

	public B second() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Type arguments play no part: any two Pairs with equal members are equal, and pair(null,
		// null) equals another pair(null, null).
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		// Built from the same two members as equals, so equal pairs give equal hashes.
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}

	private final A first;
	private final B second;
}
