package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * The metadata catalog of the schema at {@code metadata-catalog/}, the collection that its items
 * name: the published GET services, a page at a time, each with its name and links to its
 * description in the catalog ({@code canonical}) and to the service ({@code describes}).
 */
@Provides
@Dispatches(@PathTemplate("/metadata-catalog/"))
public class MetadataCatalogServlet extends CatalogServletBase {

	@Inject
	public MetadataCatalogServlet(@Named("ords") Connection conn, JDBCStatements jdbc, Statements stmts,
			ExecutionTimer timer, JDBCPagination pagination, JDBCCollectionResources resources) {
		// The collection and the paginated query share PAGE_SIZE and PAGING, so both agree on 25
		// rows a page.
		super(timer, pagination, PAGING, resources.collection().pageSize(PAGE_SIZE).build());
		this.conn = conn;
		this.jdbc = jdbc;
		this.catalog = pagination.paginate(stmts.query().append(CATALOG).build(), PAGING);
	}

	/**
	 * Takes the page from the request's query parameters ({@code offset}, {@code limit},
	 * {@code page}), as the module services do.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Runs before super.doGet so the paging parameters are taken from the request before the
		// collection is produced.
		JDBCResources.paginationContext(req);
		super.doGet(req, resp);
	}

	@Override
	protected BindableQuery collectionQuery() throws SQLException {
		return jdbc.query(conn, catalog);
	}

	private final Statement catalog;

	private final Connection conn;

	private final JDBCStatements jdbc;

	private static final long PAGE_SIZE = 25;

	private static final PaginationMetadata PAGING = PaginationMetadata.of(PaginationStrategy.PAGE_OFFSET, PAGE_SIZE);

	/** a service's path: its module's base path joined to its pattern, relative to the schema */
	private static final String PATH = "ltrim(regexp_replace(base_path || '/' || pattern, '/+', '/'), '/')";

	/**
	 * "$describes" adds "../" because the services sit one level above metadata-catalog/, so from
	 * there "../hr/emp/" reaches the service.
	 */
	private static final String CATALOG = "select name, " + PATH + " \"$canonical\", '../' || " + PATH
			+ " \"$describes\" from ORDS_METADATA.user_ords_services where method = 'GET' and status = 'PUBLISHED' "
			+ "order by base_path, pattern";

	private static final long serialVersionUID = 1L;
}
