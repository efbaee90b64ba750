package oracle.dbtools.connections;

/**
 * Names of the properties a connection is described by.
 */
public interface ConnectionConstants {
    /**
     * These strings are the property names under which connection values are stored and written
     * into references.
     */
    String HOSTNAME_CLASS_REFTYPE = "hostname";
    String PORT_CLASS_REFTYPE = "port";
    String USER_CLASS_REFTYPE = "user";
    String PASSWORD_CLASS_REFTYPE = "password";
}
