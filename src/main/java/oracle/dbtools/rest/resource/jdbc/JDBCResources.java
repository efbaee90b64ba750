package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Prepares a resource's SQL on the request's connection with the request's values bound: each bind
 * takes the value of the handler's parameter of that name (from its header, or the template or
 * query parameter it goes by), else of the template or query parameter of its name, else of the
 * property of that name of the JSON object the request sent, else of an
 * implicit parameter ({@code :current_user}, {@code :content_type}, {@code :body_text}, the page's
 * bounds). A query is paged as its metadata says, the page taken from the query parameters
 * {@code offset} and {@code limit}, or {@code page}.
 */
@Provides
public class JDBCResources {

	@Inject
	public JDBCResources(Connection conn, Statements stmts, JDBCStatements jdbc, JDBCPagination pagination,
			JSONObjects objects) {
		this.conn = conn;
		this.objects = objects;
		this.stmts = stmts;
		this.jdbc = jdbc;
		this.pagination = pagination;
	}

	public BindableQuery query(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException {
		// The request's page is set before the statement is paged and the paging values are bound.
		paginationContext(request);
		final Statement stmt = pagination.paginate(statement(stmts.query(), metadata), metadata.pagination());
		final Map<String, Object> values = values(stmt, metadata, request);
		// Paging values go in last, so they replace any request value bound under the same name.
		values.putAll(pagination.paginationParameters(metadata.pagination(), request));
		final BindableQuery query = jdbc.query(conn, stmt);
		query.bind(values);
		return query;
	}

	public BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException {
		final Statement stmt = statement(stmts.call(), metadata);
		final BindableCall call = jdbc.call(conn, stmt);
		// The bound values are kept for outboundParameters; the next call on this instance
		// replaces them.
		bound = values(stmt, metadata, request);
		call.bind(bound);
		return call;
	}

	/**
	 * @return the values of the last call's parameters, by name in lower case: those it gave back,
	 *         else those bound
	 */
	public JDBCResourcesProvider.CallResults outboundParameters(ResourceGeneratorMetadata metadata,
			BindableCallResults results) {
		final ImmutableMap.Builder<String, Object> values = Immutables.maps().builder();
		final Map<String, Object> all = new HashMap<>();
		// Returned values are put after the bound ones, so a name in both takes the returned
		// value.
		bound.forEach((name, value) -> all.put(name.toLowerCase(Locale.ROOT), value));
		results.forEach((name, value) -> all.put(name.toLowerCase(Locale.ROOT), value));
		all.forEach(values::add);
		final ImmutableMap<String, Object> parameters = values.build();
		return () -> parameters;
	}

	/**
	 * @return the statement of the handler's source with its binds declared
	 */
	private static Statement statement(Statement.Builder builder, ResourceGeneratorMetadata metadata) {
		final String text = metadata.content().text();
		builder.append(text);
		final Set<String> declared = new LinkedHashSet<>();
		for (ResourceGeneratorParameter p : metadata.parameters()) {
			// Each name is declared once, whatever its case. The handler's declared parameters
			// come first, and a bind in the text that is already declared is skipped.
			if (declared.add(p.name().toLowerCase())) {
				p.add(builder);
			}
		}
		for (String name : new NamedBinds(text).parameters()) {
			if (declared.add(name.toLowerCase())) {
				// An implicit parameter is declared as that parameter describes itself, and any
				// other bind by its name alone.
				if (implicit(name) != null) {
					implicit(name).asParameter().add(builder);
				} else {
					builder.parameter(name);
				}
			}
		}
		return builder.build();
	}

	private Map<String, Object> values(Statement stmt, ResourceGeneratorMetadata metadata, HttpServletRequest request) {
		final Map<String, Object> values = new HashMap<>();
		final JDBCChosenResource chosen = (JDBCChosenResource) request.getAttribute(JDBCChosenResource.ATTRIBUTE);
		for (String name : new NamedBinds(stmt.text()).parameters()) {
			// Binds that are implicit parameters get no value here, and a name seen twice is bound
			// once.
			if (values.containsKey(name) || implicit(name) != null) {
				continue;
			}
			// A bind reads the parameter of its own name unless a declared parameter of that name,
			// in any case, sends it to its alias and kind; when several match, the last one wins.
			String source = name;
			ResourceGeneratorParameter.Kind kind = ResourceGeneratorParameter.Kind.URI;
			for (ResourceGeneratorParameter p : metadata.parameters()) {
				if (p.name().equalsIgnoreCase(name)) {
					source = p.aliasing();
					kind = p.kind();
				}
			}
			// A header parameter takes the header's value, null when it is absent, and never falls
			// through to the sources below.
			if (kind == ResourceGeneratorParameter.Kind.HEADER) {
				values.put(name, request.getHeader(source));
			} else if (chosen != null && chosen.parameters().get(source) != null) {
				values.put(name, chosen.parameters().get(source));
			} else if (request.getParameter(source) != null) {
				values.put(name, request.getParameter(source));
			} else if (json(request, source) != null) {
				values.put(name, json(request, source));
			} else if ("current_user".equalsIgnoreCase(name)) {
				values.put(name, request.getUserPrincipal() == null ? null : request.getUserPrincipal().getName());
			} else if ("content_type".equalsIgnoreCase(name)) {
				values.put(name, request.getContentType());
			} else if ("body_text".equalsIgnoreCase(name)) {
				// The whole body is read as text; if the body cannot be read, including after its
				// stream was taken, the request gets a 400.
				values.put(name, body(request));
			}
		}
		return values;
	}

	/**
	 * @return the property of the JSON object the request sent, by its name or that name in lower
	 *         case; null for another body
	 */
	private Object json(HttpServletRequest request, String name) {
		final String attribute = JDBCResources.class.getName() + ".json";
		final String type = request.getContentType();
		// The JSON body is parsed at most once per request and kept in an attribute for later
		// lookups. The type check ignores case, and a charset suffix still passes startsWith.
		if (request.getAttribute(attribute) == null && type != null
				&& type.toLowerCase(Locale.ROOT).startsWith("application/json")) {
			try {
				final Object body = objects.read(request.getReader());
				// A body that is JSON but not an object is a 400.
				if (!(body instanceof JSONObject)) {
					throw new BadRequestException();
				}
				request.setAttribute(attribute, body);
			} catch (IOException e) {
				throw new BadRequestException(e);
			}
		}
		final JSONObject body = (JSONObject) request.getAttribute(attribute);
		if (body == null) {
			return null;
		}
		final Object value = body.get(name);
		// The exact name is tried first, then its lower-case form.
		return value != null ? value : body.get(name.toLowerCase(Locale.ROOT));
	}

	private static String body(HttpServletRequest request) {
		try {
			return StreamCopy.string(request.getReader());
		} catch (IOException | IllegalStateException e) {
			throw new BadRequestException(e);
		}
	}

	private static ImplicitParameter implicit(String name) {
		for (ImplicitParameter p : ImplicitParameter.values()) {
			if (p.parameterName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Gives the request the page its query parameters name, unless it has one.
	 */
	public static void paginationContext(HttpServletRequest request) {
		final String name = PaginationContext.class.getName();
		// A page the request already has is kept.
		if (request.getAttribute(name) != null) {
			return;
		}
		final long limit = number(request, "limit");
		final long offset = number(request, "offset");
		final long page = number(request, "page");
		// With none of the three given, the request gets no page at all.
		if (limit < 0 && offset < 0 && page < 0) {
			return;
		}
		// An explicit page wins. Otherwise offset 50 with limit 25 gives page 2, a limit without
		// an offset gives page 0, and an offset without a limit gives -1.
		final long pageOffset = page >= 0 ? page : offset >= 0 && limit > 0 ? offset / limit : offset < 0 ? 0 : -1;
		request.setAttribute(name, new PaginationContext() {
			@Override
			public long limit() {
				return limit;
			}

			@Override
			public long itemOffset() {
				return offset;
			}

			@Override
			public long pageOffset() {
				return pageOffset;
			}
		});
	}

	private static long number(HttpServletRequest request, String name) {
		final String value = request.getParameter(name);
		try {
			// An absent value gives -1, a negative value is raised to 0, and one that is not a
			// number is a 400. Example: " 30 " gives 30 and "-5" gives 0.
			return value == null ? -1 : Math.max(0, Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			throw new BadRequestException(e);
		}
	}

	/**
	 * This state carries over between call and outboundParameters on the same instance.
	 */
	private Map<String, Object> bound = new HashMap<>();
	private final Connection conn;
	private final JSONObjects objects;
	private final JDBCStatements jdbc;
	private final JDBCPagination pagination;
	private final Statements stmts;
}
