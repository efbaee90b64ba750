package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.jdbc.writer.JSONAbstractWriterPlugin;
import oracle.dbtools.rest.resource.jdbc.writer.JSONDefaultWriter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Writes the rows of a query's page as JSON:
 * {@code {"items": [...], "hasMore": b, "limit": n, "offset": n, "count": n, "links": [...]}}, with
 * links to this page, the first and, when there are more rows, the next page.
 */
@Provides
public class LegacyQueryResource {

	@Inject
	public LegacyQueryResource(JSONStreams json, JDBCPagination pagination, ResourceIdentifiers ids) {
		this.json = json;
		this.pagination = pagination;
		this.ids = ids;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs,
			PaginationState state) throws IOException, SQLException {
		// All the work is the collection resource's; this class adds only the static helpers
		// below.
		new JDBCCollectionResource.Builder(json, pagination, ids).build().generate(request, response, rs, state);
	}

	/**
	 * @return a writer of rows for the request: the paging column left out, hyperlinks resolved
	 *         against the request's URI
	 */
	static JSONDefaultWriter writer(HttpServletRequest request, JSONWriter out, JDBCPagination pagination) {
		// A new writer for each call, since the hyperlink resolver captures this request.
		return new JSONDefaultWriter(new JSONAbstractWriterPlugin.Context(out,
				new JSONAbstractWriterPlugin.Dependencies(pagination::ignore,
						location -> UriRequest.uriRequest(request).resolveLocation(location))));
	}

	static void link(JSONWriter out, String rel, String href) {
		// Writes one element of a links array; the caller must already have opened the array.
		out.startObject().property("rel", rel).property("href", href).endObject();
	}

	/**
	 * @return the request's URI, with the page's offset and limit in place of its paging parameters
	 *         (as it is for a negative offset)
	 */
	static String page(HttpServletRequest request, long offset, long limit) {
		// The URL carries no query string, so every parameter kept is appended again below.
		final StringBuilder uri = new StringBuilder(request.getRequestURL());
		char separator = '?';
		for (String name : request.getParameterMap().keySet()) {
			// With a negative offset nothing is skipped and no paging is added, which gives back
			// the request's own parameters.
			if (offset >= 0 && ("offset".equals(name) || "limit".equals(name) || "page".equals(name))) {
				continue;
			}
			// A repeated parameter keeps each of its values in order, for example a=1&a=2.
			for (String value : request.getParameterValues(name)) {
				uri.append(separator).append(encode(name)).append('=').append(encode(value));
				separator = '&';
			}
		}
		if (offset >= 0) {
			// For example, offset 25 and limit 25 on /emp?q=x give /emp?q=x&offset=25&limit=25.
			uri.append(separator).append("offset=").append(offset).append("&limit=").append(limit);
		}
		return uri.toString();
	}

	private static String encode(String text) {
		// Form encoding: a space becomes '+' and non-ASCII text becomes UTF-8 percent escapes.
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private final ResourceIdentifiers ids;
	private final JSONStreams json;
	private final JDBCPagination pagination;
}
