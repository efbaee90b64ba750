package oracle.dbtools.connections;

/**
 * One named value of a connection reference.
 */
public interface ReferencePair<T> {

    String getName();

    /**
     * The value may be null, as with a StringReferencePair whose value is not kept.
     */
    T getValue();
}
