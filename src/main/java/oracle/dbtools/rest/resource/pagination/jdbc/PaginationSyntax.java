/*
 * Names the paged-query form for a database, chosen by from() from the JDBC driver name prefix:
 * Oracle gets ROW_NUMBER, MySQL LIMIT and PostgreSQL LIMIT with OFFSET. A null connection, a
 * missing or unknown driver name, Derby, or a SQLException while reading the metadata all yield
 * NONE.
 */
package oracle.dbtools.rest.resource.pagination.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

public enum PaginationSyntax {
	ROW_NUMBER_WITH_ORDER,
	NONE,
	LIMIT,
	LIMIT_WITH_OFFSET;
	
	public static PaginationSyntax from(Connection conn) {
	  if(conn != null) {
	    try {
	      String driverName = conn.getMetaData().getDriverName();
	      if(driverName != null) {
	        if (driverName.startsWith("Oracle JDBC")) {
	          return ROW_NUMBER_WITH_ORDER;
	        } else if (driverName.startsWith("MySQL")) {
	          return LIMIT;
	        } else if (driverName.startsWith("PostgreSQL")) {
	          return LIMIT_WITH_OFFSET;
	        } else if (driverName.startsWith("Apache Derby")) {
	          return NONE;
	        }
	      }
	    } catch (SQLException e) {
	      return NONE;
	    }
	  }
	  return NONE;
	}
}
