package oracle.dbtools.connections;

/**
 * A connection source that can be kept as a {@link ConnectionReference}.
 */
public interface ConnectionReferenceable {

    /**
     * The returned reference records the class and the named values needed to make the source
     * again.
     */
    ConnectionReference getReference();
}
