package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * The handler chosen for a request: the pattern of its template, the values the request gave the
 * template's parameters, its id and paging. The request carries it as the attribute
 * {@link #ATTRIBUTE}.
 */
public final class JDBCChosenResource {

	/**
	 * The fully qualified class name is the attribute key, which keeps it apart from attributes
	 * named after other classes.
	 */
	public static final String ATTRIBUTE = JDBCChosenResource.class.getName();

	/**
	 * The values are kept as given; nothing here copies or checks them.
	 */
	public JDBCChosenResource(RoutePattern pattern, MultiMap<String, String> parameters, Number id,
			PaginationMetadata pagination, boolean editable) {
		this.pattern = pattern;
		this.parameters = parameters;
		this.id = id;
		this.pagination = pagination;
		this.editable = editable;
	}

	public RoutePattern pattern() {
		return pattern;
	}

	/**
	 * @return the values of the template's parameters, by name
	 */
	public MultiMap<String, String> parameters() {
		return parameters;
	}

	public Number id() {
		return id;
	}

	public PaginationMetadata pagination() {
		return pagination;
	}

	public boolean editable() {
		return editable;
	}

	private final boolean editable;
	private final Number id;
	private final MultiMap<String, String> parameters;
	private final PaginationMetadata pagination;
	private final RoutePattern pattern;
}
