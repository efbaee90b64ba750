/*
 * Serves paginated JSON collections from a database query that a subclass supplies. For each GET,
 * the pagination helper derives the page state and bind parameters from the request. The subclass
 * query is then bound and executed. The collection resource writes the rows as JSON. All of this
 * runs inside an execution timing that is stopped even on failure.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

public abstract class CatalogServletBase extends HttpServlet {
    private final PaginationMetadata collectionPaging;
    
    private final JDBCCollectionResource collectionResource;
    
    private final JDBCPagination pagination;
    
    private final ExecutionTimer timer;

    private static final long serialVersionUID = 8026265467537155071L;
    
    protected CatalogServletBase(ExecutionTimer timer, JDBCPagination pagination, PaginationMetadata collecitonPaging, JDBCCollectionResource collectionResource) {
        this.timer = timer;
        this.pagination = pagination;
        this.collectionPaging = collecitonPaging;
        this.collectionResource = collectionResource;
    }
    
    /**
     * Called once per GET; the returned query is closed together with its result set by
     * try-with-resources in doGet.
     */
    protected abstract BindableQuery collectionQuery() throws SQLException;
    
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Started before pagination so that failures in parsing paging parameters are also timed;
        // the finally block always stops it.
        ExecutionTiming timing = timer.start();
        
        try {
            // The state drives the generated page, while params supply the bind values, for
            // example offset and limit, consumed by the query.
            PaginationState state = pagination.startPagination(req, collectionPaging);
            Map<String, Object> params = pagination.paginationParameters(collectionPaging, req);
            
            try (BindableQuery query = collectionQuery();
                 ResultSet rs = query.bind(params).executeQuery() ) {
                // Set before generate writes any body, since the content type cannot change once
                // the response is committed.
                resp.setContentType(ContentTypes.JSON.mediaType());
                collectionResource.generate(req, resp, rs, state);
            } catch (SQLException e) {
                // Database errors become servlet response exceptions instead of leaking raw
                // SQLException.
                throw JDBCServletResponseExceptions.handle(e);
            }
        } finally {
            timing.stop();
        }
    }
}
