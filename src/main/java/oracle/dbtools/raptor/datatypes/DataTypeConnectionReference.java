package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * Refers to the connection that a connection provider hands out.
 */
public interface DataTypeConnectionReference<C extends Connection> {
}
