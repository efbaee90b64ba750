package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * Holds a connection that data types work through.
 */
public interface DataTypeConnectionWrapper<C extends Connection> {
}
