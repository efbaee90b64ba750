/*
 * Immutable holder of two values, either of which may be null, with value equality so pairs can
 * act as map keys.
 */
package oracle.dbtools.util;

import java.util.Objects;

/** Two values held together. */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F first() {
        return first;
    }

    public S second() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the type parameters: the erased fields are compared with
        // Objects.equals, so a null matches only a null.
        return o instanceof Pair && Objects.equals(first, ((Pair<?, ?>) o).first) && Objects.equals(second, ((Pair<?, ?>) o).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + "," + second + ")";
    }
}
