/*
 * Extends the plugin Pagination contract with the JDBC steps: recognising the row-number column,
 * rewriting a statement into a paged query, building its bind values, and reporting the SQL form
 * in use.
 */
package oracle.dbtools.rest.resource.pagination.jdbc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

public interface JDBCPagination extends Pagination { 
  
  boolean ignore(String name);

  Statement paginate(Statement stmt, PaginationMetadata metadata);

  Map<String, Object> paginationParameters(PaginationMetadata metadata,
                                           HttpServletRequest req);
  
  PaginationSyntax syntax();

}
