package oracle.dbtools.connections.db;

/**
 * Finds the class loader that holds a JDBC driver (handed in by the program that hosts the
 * drivers).
 */
public interface DatabaseProviderClassLoaderFactory {

    /** @return the loader of the driver class, or null */
    ClassLoader getClassLoader(String driverClass);
}
