package oracle.dbtools.rest.resource.modules.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.generator.BuiltInResourceGenerators;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Serves the REST services that the schema's published modules define: a request below the
 * schema's path is matched against the templates of its modules (the most specific pattern, then
 * the highest priority, wins), the template's handler for the request's method is chosen, the
 * privileges of its module are checked, the pre-dispatch hook ({@code procedure.rest.preHook}) is
 * run, and the
 * generator of the handler's source type serves it from the handler's metadata (for an
 * {@code object/...} source type, and a {@code json/collection} or {@code json/item} whose source
 * is a name, that of the table or view its source names, or for {@code object/execute} of the
 * procedure).
 */
@Provides
@Dispatches(@PathTemplate("/*"))
public class JDBCModuleDispatcher extends HttpServlet {

	/**
	 * One row per handler of every published module; nvl lets a handler's page size fall back to
	 * its module's.
	 */
	private static final String HANDLERS = "select m.id module_id, m.uri_prefix, nvl(h.items_per_page, m.items_per_page) items_per_page, "
			+ "t.uri_template, t.priority, h.id, h.method, h.source_type from ORDS_METADATA.user_ords_modules m, "
			+ "ORDS_METADATA.user_ords_templates t, ORDS_METADATA.user_ords_handlers h "
			+ "where m.status = 'PUBLISHED' and t.module_id = m.id and h.template_id = t.id";

	private static final String MODULE_PRIVILEGES = "select privilege_name from ORDS_METADATA.user_ords_privilege_modules "
			+ "where module_id = ?";

	/** the rows on a page when neither the handler nor its module says */
	private static final long DEFAULT_PAGE_SIZE = 25;

	@Inject
	JDBCModuleDispatcher(@Optional @Named("ords") Connection conn, ResourceModulePatterns routes,
			ResourceGenerators generators, Services services) {
		this.conn = conn;
		this.routes = routes;
		this.generators = generators;
		this.services = services;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Without the named connection there are no module services, so every path is 404.
		if (conn == null) {
			throw new NotFoundException();
		}
		final String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		final List<Handler> handlers = new ArrayList<>();
		// All handlers are read and matched again on each request.
		try (PreparedStatement stmt = conn.prepareStatement(HANDLERS); ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				final RoutePattern pattern = routes.servicePattern(rs.getString("uri_prefix"), rs.getString("uri_template"));
				final RoutePatternMatch match = pattern.matches(path);
				if (match != null) {
					// A page size null in both handler and module gives 25; 0 turns paging off in
					// serve.
					handlers.add(new Handler(rs.getBigDecimal("module_id"), pattern, match, rs.getInt("priority"), rs.getString("method"),
							rs.getString("source_type"), rs.getBigDecimal("id"),
							rs.getObject("items_per_page") == null ? DEFAULT_PAGE_SIZE : rs.getLong("items_per_page")));
				}
			}
		} catch (SQLException e) {
			// a schema without the REST metadata has no services
			if (e.getErrorCode() == 942) {
				throw new NotFoundException();
			}
			throw JDBCServletResponseExceptions.handle(e);
		}
		// No matching template gives 404; a matching template without this method gives 405.
		if (handlers.isEmpty()) {
			throw new NotFoundException();
		}
		// Most specific pattern first, then highest priority.
		handlers.sort(Comparator.comparing((Handler h) -> h.pattern).thenComparing(h -> -h.priority));
		final Handler template = handlers.get(0);
		Handler handler = null;
		// Only handlers of the winning pattern and priority count; of those with the request's
		// method, the last one wins.
		for (Handler h : handlers) {
			// A handler with a null method never matches, since equalsIgnoreCase(null) is false.
			if (h.pattern.equals(template.pattern) && h.priority == template.priority
					&& request.getMethod().equalsIgnoreCase(h.method)) {
				handler = h;
			}
		}
		if (handler == null) {
			// This 405 names no allowed methods.
			throw new MethodNotAllowedException(new String[0]);
		}
		// Privileges are checked before the hook runs, so a request that fails them never reaches
		// the hook.
		protect(handler.module, request);
		// the pre-dispatch hook may answer or refuse the request itself
		final HttpServletRequest hooked = services.acquire(JDBCDispatchHooks.class).hook().before(this, request, response);
		if (hooked == null) {
			return;
		}
		serve(handler, hooked, response);
	}

	private void serve(Handler handler, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		final String sourceType = handler.sourceType;
		final long pageSize = handler.pageSize;
		final PaginationStrategy strategy = pageSize > 0 ? generators.pagination(sourceType) : PaginationStrategy.NONE;
		final JDBCChosenResource resource = new JDBCChosenResource(handler.pattern, handler.match.parameters(), handler.id,
				strategy == PaginationStrategy.NONE ? PaginationMetadata.NOT_PAGINATED
						: PaginationMetadata.of(strategy, pageSize),
				false);
		request.setAttribute(JDBCChosenResource.ATTRIBUTE, resource);
		// built once a schema's connection is known to be there
		final JDBCModuleResources resources = services.acquire(JDBCModuleResources.class);
		ResourceGeneratorMetadata metadata = resources.generatorMetadata(resource);
		// && binds tighter than ||: an object/ source type always takes this branch, and another
		// object generator does only when its text is a bare name such as hr.emp or "Emp".
		if (sourceType.startsWith("object/") || BuiltInResourceGenerators.isObjectGenerator(sourceType)
				&& metadata.content().text() != null && metadata.content().text().trim().matches("[\\w$#.\"]+")) {
			// the source of an object's handler names the object (a JSON collection's or item's
			// may be a query instead)
			try {
				// object/execute describes a procedure's call; every other type describes a table
				// or view.
				metadata = sourceType.equals("object/execute") ? JDBCCallableGeneratorMetadata.of(conn, metadata)
						: JDBCTabularGeneratorMetadata.of(conn, metadata);
			} catch (SQLException e) {
				throw JDBCServletResponseExceptions.handle(e);
			}
		}
		generators.generate(sourceType, metadata, request, response);
	}

	/**
	 * Lets the request reach a module that privileges protect only when it meets them all.
	 * 
	 * @throws oracle.dbtools.http.errors.UnauthorizedException when nobody is signed in
	 * @throws oracle.dbtools.http.errors.ForbiddenException    when the user lacks their roles
	 */
	private void protect(BigDecimal module, HttpServletRequest request) {
		// Names that give no constraint are skipped, so a module with no known privilege is open
		// to all.
		final List<AuthorizationConstraint> privileges = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(MODULE_PRIVILEGES)) {
			stmt.setBigDecimal(1, module);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					final AuthorizationConstraint privilege = services.acquire(JDBCPrivilegeConstraints.class)
							.privilege(rs.getString(1));
					if (privilege != null) {
						privileges.add(privilege);
					}
				}
			}
		} catch (SQLException e) {
			throw JDBCServletResponseExceptions.handle(e);
		}
		if (!privileges.isEmpty()) {
			// All privileges are passed at once, and the request must meet every one.
			services.acquire(AuthorizationConstraints.class).authorize(request, privileges);
		}
	}

	/**
	 * A handler of a template that matched the request.
	 */
	private static final class Handler {
		Handler(BigDecimal module, RoutePattern pattern, RoutePatternMatch match, int priority, String method,
				String sourceType, BigDecimal id, long pageSize) {
			this.module = module;
			this.pattern = pattern;
			this.match = match;
			this.priority = priority;
			this.method = method;
			this.sourceType = sourceType;
			this.id = id;
			this.pageSize = pageSize;
		}

		final BigDecimal id;
		final RoutePatternMatch match;
		final String method;
		final BigDecimal module;
		final long pageSize;
		final RoutePattern pattern;
		final int priority;
		final String sourceType;
	}

	private final Connection conn;
	private final ResourceGenerators generators;
	private final ResourceModulePatterns routes;
	private final Services services;

	private static final long serialVersionUID = 1L;
}
