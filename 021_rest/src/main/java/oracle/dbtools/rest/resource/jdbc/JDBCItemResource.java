package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes the first row of a query as one JSON item (columns by their lower-case names), with a link
 * to its parent collection and one to the resource the item filter finds it stands for. Links are
 * relative to the root the request was mapped to (its context and servlet paths). A query without
 * rows is a missing item.
 */
public class JDBCItemResource {

	/**
	 * Finds the resource that a row stands for.
	 */
	public interface ItemFilter {
		/**
		 * @return the path of the row's resource, relative to the root; null when there is none
		 */
		String concrete(ResultSet row) throws SQLException;
	}

	public static class Builder {
		Builder(JSONStreams json) {
			this.json = json;
		}

		public Builder itemFilter(ItemFilter filter) {
			this.filter = filter;
			return this;
		}

		public Builder parent(String parent) {
			this.parent = parent;
			return this;
		}

		public JDBCItemResource build() {
			return new JDBCItemResource(json, filter, parent);
		}

		private final JSONStreams json;
		private ItemFilter filter;
		private String parent;
	}

	JDBCItemResource(JSONStreams json, ItemFilter filter, String parent) {
		this.json = json;
		this.filter = filter;
		this.parent = parent;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs)
			throws IOException, SQLException {
		if (!rs.next()) {
			throw new JDBCItemDoesNotExistException();
		}
		final String concrete = filter == null ? null : filter.concrete(rs);
		final String root = request.getRequestURL().toString();
		final UriRequest uri = UriRequest.uriRequest(request);
		final String base = root.substring(0, root.length() - uri.getRawPathInfo().length()) + "/";
		response.setContentType(ContentTypes.JSON.mediaType());
		final JSONWriter out = json.jsonWriter(response.getWriter());
		out.startObject();
		final ResultSetMetaData columns = rs.getMetaData();
		for (int i = 1; i <= columns.getColumnCount(); i++) {
			final Object value = rs.getObject(i);
			out.propertyName(columns.getColumnLabel(i).toLowerCase());
			if (value instanceof Number) {
				out.value((Number) value);
			} else {
				out.value(value == null ? null : value.toString());
			}
		}
		out.propertyName("links").startArray();
		link(out, "collection", parent, base);
		link(out, "describes", concrete, base);
		out.endArray().endObject().flush();
	}

	private static void link(JSONWriter out, String rel, String href, String base) {
		if (href != null) {
			out.startObject().property("rel", rel).property("href", java.net.URI.create(base).resolve(href).toString())
					.endObject();
		}
	}

	private final JSONStreams json;
	private final ItemFilter filter;
	private final String parent;
}
