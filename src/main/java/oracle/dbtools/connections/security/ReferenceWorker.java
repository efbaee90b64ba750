package oracle.dbtools.connections.security;

import oracle.dbtools.connections.ReferencePair;

/**
 * Keeps a connection's secret values in a reference in a protected form (handed in by the
 * program that stores the references).
 */
public interface ReferenceWorker {

    /** @return the protected pair of the value, or null when it cannot be kept */
    ReferencePair<?> encrypt(String name, char[] value, String connectionName);
}
