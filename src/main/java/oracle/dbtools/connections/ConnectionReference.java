/*
 * Collects a class name and its named values in a builder, and freezes a copy of them into an
 * immutable reference. Later builder changes never reach a reference already built.
 */
package oracle.dbtools.connections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a connection is made from, kept to make it again: the class that makes it and its named
 * values.
 */
public final class ConnectionReference {

    private final String className;
    private final List<ReferencePair<?>> values;

    private ConnectionReference(String className, List<ReferencePair<?>> values) {
        this.className = className;
        // Callers of getValues cannot add or remove pairs.
        this.values = Collections.unmodifiableList(values);
    }

    public String getClassName() {
        return className;
    }

    public List<ReferencePair<?>> getValues() {
        return values;
    }

    public static class ReferenceBuilder {
        private final String className;
        private final List<ReferencePair<?>> values = new ArrayList<>();

        public ReferenceBuilder(String className) {
            this.className = className;
        }

        /**
         * Pairs keep insertion order; a name added twice stays twice.
         */
        public ReferenceBuilder addValue(ReferencePair<?> value) {
            values.add(value);
            return this;
        }

        public ConnectionReference build() {
            // The copy keeps later addValue calls from changing this reference.
            return new ConnectionReference(className, new ArrayList<>(values));
        }
    }
}
