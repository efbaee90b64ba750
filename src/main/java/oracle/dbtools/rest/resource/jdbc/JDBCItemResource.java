package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes the first row of a query as one JSON item (columns by their lower-case names), with a link
 * to its parent collection and one to the resource the item filter finds it stands for. Links are
 * relative to the root the request was mapped to (its context and servlet paths). The ignored
 * columns are left out, and the key columns unless they are included. A query without rows is a
 * missing item.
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

		/**
		 * An item is changed through the resources of the handlers that do so; this one only reads
		 * it.
		 */
		public Builder editable(boolean editable) {
			return this;
		}

		/**
		 * An item has no labels to translate: it is named by its columns.
		 */
		public Builder resourceBundle(String bundle) {
			return this;
		}

		/**
		 * The item links to its description through its item filter.
		 */
		public Builder hasMetadata(boolean hasMetadata) {
			return this;
		}

		public Builder ignoreFields(Set<String> fields) {
			this.ignored = JDBCCollectionResource.lowerCase(fields);
			return this;
		}

		public Builder includeKeyFields(boolean include) {
			this.includeKeyFields = include;
			return this;
		}

		public Builder keyFields(Set<String> fields) {
			this.keyFields = JDBCCollectionResource.lowerCase(fields);
			return this;
		}

		public JDBCItemResource build() {
			// Ignored columns, and key columns when they are not included, are merged into one set
			// of lower-case names to leave out.
			final Set<String> left = new HashSet<>(ignored);
			if (!includeKeyFields) {
				left.addAll(keyFields);
			}
			return new JDBCItemResource(json, filter, parent, left);
		}

		private final JSONStreams json;
		private ItemFilter filter;
		private Set<String> ignored = Collections.emptySet();
		private boolean includeKeyFields = true;
		private Set<String> keyFields = Collections.emptySet();
		private String parent;
	}

	JDBCItemResource(JSONStreams json, ItemFilter filter, String parent, Set<String> left) {
		this.json = json;
		this.filter = filter;
		this.parent = parent;
		this.left = left;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs)
			throws IOException, SQLException {
		// Only the first row is written; any further rows are not read.
		if (!rs.next()) {
			throw new JDBCItemDoesNotExistException();
		}
		// The filter sees the cursor on the first row, before any column of it is read here.
		final String concrete = filter == null ? null : filter.concrete(rs);
		final String root = request.getRequestURL().toString();
		final UriRequest uri = UriRequest.uriRequest(request);
		// Cutting the path info off the request URL leaves the root. Example: a URL ending in
		// /root/emp/7 with path info /emp/7 gives a base ending in /root/.
		final String base = root.substring(0, root.length() - uri.getRawPathInfo().length()) + "/";
		response.setContentType(ContentTypes.JSON.mediaType());
		final JSONWriter out = json.jsonWriter(response.getWriter());
		out.startObject();
		final ResultSetMetaData columns = rs.getMetaData();
		for (int i = 1; i <= columns.getColumnCount(); i++) {
			// Labels are lowered before the lookup because the set of columns left out holds
			// lower-case names.
			if (left.contains(columns.getColumnLabel(i).toLowerCase(Locale.ROOT))) {
				continue;
			}
			final Object value = rs.getObject(i);
			out.propertyName(columns.getColumnLabel(i).toLowerCase(Locale.ROOT));
			// Numbers are written as JSON numbers; any other value as its string form, and null as
			// JSON null.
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

	/**
	 * A null href adds no link at all.
	 */
	private static void link(JSONWriter out, String rel, String href, String base) {
		if (href != null) {
			// A relative href lands under the root, while one starting with / replaces the base's
			// whole path, as URI resolution does.
			out.startObject().property("rel", rel).property("href", java.net.URI.create(base).resolve(href).toString())
					.endObject();
		}
	}

	private final JSONStreams json;
	private final ItemFilter filter;
	/** the columns left out, in lower case */
	private final Set<String> left;
	private final String parent;
}
