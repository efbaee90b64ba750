package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.jdbc.writer.JSONDefaultWriter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Writes the rows of a query's page as a JSON collection, as {@link LegacyQueryResource} does:
 * {@code {"items": [...], "hasMore": b, "limit": n, "offset": n, "count": n, "links": [...]}}. An
 * item leaves out the ignored columns, and its key columns unless they are included; where the
 * collection has key fields, each item links to itself (its key values, resolved against the
 * collection). The collection links to its description when it has one.
 */
public class JDBCCollectionResource {

	public static class Builder {
		Builder(JSONStreams json, JDBCPagination pagination, ResourceIdentifiers ids) {
			this.json = json;
			this.pagination = pagination;
			this.ids = ids;
		}

		/**
		 * The collection's items are changed through the resources of the handlers that do so;
		 * this one only reads them.
		 */
		public Builder editable(boolean editable) {
			return this;
		}

		/**
		 * @param size the most rows on a page when the request's page gives no limit
		 */
		public Builder pageSize(long size) {
			this.pageSize = size;
			return this;
		}

		/**
		 * @param location the location of the collection's description, null for none
		 */
		public Builder describedBy(String location) {
			this.describedBy = location;
			return this;
		}

		/**
		 * The collection has no labels to translate: its items are named by their columns.
		 */
		public Builder resourceBundle(String bundle) {
			return this;
		}

		/**
		 * Whether a description can be had is told by {@link #describedBy(String)}.
		 */
		public Builder hasMetadata(boolean hasMetadata) {
			return this;
		}

		public Builder ignoreFields(Set<String> fields) {
			this.ignored = lowerCase(fields);
			return this;
		}

		public Builder includeKeyFields(boolean include) {
			this.includeKeyFields = include;
			return this;
		}

		/**
		 * @param fields the columns that identify an item, in order
		 */
		public Builder keyFields(Set<String> fields) {
			this.keyFields = lowerCase(fields);
			return this;
		}

		public JDBCCollectionResource build() {
			return new JDBCCollectionResource(this);
		}

		private String describedBy;
		private final ResourceIdentifiers ids;
		private Set<String> ignored = Collections.emptySet();
		private boolean includeKeyFields = true;
		private final JSONStreams json;
		private Set<String> keyFields = Collections.emptySet();
		private long pageSize;
		private final JDBCPagination pagination;
	}

	/**
	 * @return the names in lower case, in their order
	 */
	static Set<String> lowerCase(Set<String> names) {
		// Null gives an empty set. The LinkedHashSet keeps the given order, which is the order of
		// key values in an item's id. Names that differ only in case collapse into one.
		return names == null ? Collections.emptySet()
				: names.stream().map(name -> name.toLowerCase(Locale.ROOT))
						.collect(Collectors.toCollection(java.util.LinkedHashSet::new));
	}

	private JDBCCollectionResource(Builder b) {
		this.b = b;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs,
			PaginationState state) throws IOException, SQLException {
		// A request limit of zero or less counts as none and falls back to the page size. Example:
		// no limit with page size 25 writes at most 25 rows.
		final long limit = state.limit() > 0 ? state.limit() : b.pageSize;
		response.setContentType(ContentTypes.JSON.mediaType());
		final JSONWriter out = b.json.jsonWriter(response.getWriter());
		final JSONDefaultWriter items = LegacyQueryResource.writer(request, out, b.pagination);
		out.startObject().propertyName("items").startArray();
		long count = 0;
		boolean more = false;
		while (rs.next()) {
			// One row past the limit is read only to learn that more exist; that row is never
			// written.
			if (count == limit) {
				more = true;
				break;
			}
			final Map<String, Object> row = items.getContext().getDependencies().resultSets.columns(rs);
			final List<Object> key = new ArrayList<>();
			// Key values are taken before the key columns are removed, so the id can still be
			// built when key fields are left out of the item.
			for (String field : b.keyFields) {
				key.add(row.get(field));
				if (!b.includeKeyFields) {
					row.remove(field);
				}
			}
			// Ignored columns are removed after the key values are read, so an ignored key column
			// still counts toward the id.
			row.keySet().removeAll(b.ignored);
			// A collection without key fields gives its items no $self.
			if (!key.isEmpty()) {
				row.put("$self", b.ids.encode(key));
			}
			items.writeItem(row);
			count++;
		}
		out.endArray();
		out.propertyName("hasMore").value(more);
		out.propertyName("limit").value(limit);
		out.propertyName("offset").value(state.offset());
		out.propertyName("count").value(count);
		out.propertyName("links").startArray();
		LegacyQueryResource.link(out, "self", LegacyQueryResource.page(request, -1, -1));
		if (b.describedBy != null) {
			LegacyQueryResource.link(out, "describedby", b.describedBy);
		}
		LegacyQueryResource.link(out, "first", LegacyQueryResource.page(request, 0, limit));
		if (state.offset() > 0) {
			// The previous offset is clamped at zero. Example: offset 10 with limit 25 links to
			// offset 0, not -15.
			LegacyQueryResource.link(out, "prev", LegacyQueryResource.page(request, Math.max(0, state.offset() - limit), limit));
		}
		if (more) {
			// Example: offset 0 with limit 25 and more rows links to offset 25.
			LegacyQueryResource.link(out, "next", LegacyQueryResource.page(request, state.offset() + limit, limit));
		}
		out.endArray().endObject().flush();
	}

	private final Builder b;
}
