package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.writer.JSONAbstractWriterPlugin;
import oracle.dbtools.rest.resource.jdbc.writer.JSONDefaultWriter;

/**
 * Writes the values of a call's parameters as one JSON item, by name in lower case: all but the
 * ignored ones, and the key fields only when they are included. A result set passed out is an
 * array of its rows.
 */
public class JDBCCallableItemResource {

	public static class Builder {
		Builder(JSONStreams json) {
			this.json = json;
		}

		/**
		 * A call's item is not edited through its resource: its values are the call's.
		 */
		public Builder editable(boolean editable) {
			return this;
		}

		/**
		 * A call's item has no description of its own.
		 */
		public Builder hasMetadata(boolean hasMetadata) {
			return this;
		}

		public Builder ignoreFields(Set<String> fields) {
			this.ignored = fields;
			return this;
		}

		public Builder includeKeyFields(boolean include) {
			this.includeKeyFields = include;
			return this;
		}

		public Builder keyFields(Set<String> fields) {
			this.keyFields = fields;
			return this;
		}

		public JDBCCallableItemResource build() {
			// Key fields are left out only when they are not included; when they are included the
			// set of fields to leave out is empty.
			return new JDBCCallableItemResource(json, ignored, includeKeyFields ? Collections.emptySet() : keyFields);
		}

		private Set<String> ignored = Collections.emptySet();
		private boolean includeKeyFields = true;
		private final JSONStreams json;
		private Set<String> keyFields = Collections.emptySet();
	}

	JDBCCallableItemResource(JSONStreams json, Set<String> ignored, Set<String> keyFields) {
		this.json = json;
		this.ignored = ignored;
		this.keyFields = keyFields;
	}

	public void generate(HttpServletRequest request, HttpServletResponse response,
			JDBCResourcesProvider.CallResults results) throws IOException, SQLException {
		final Map<String, Object> item = new LinkedHashMap<>();
		// The TreeMap sorts the parameters by name, so the item's properties come out in name
		// order whatever the order of the results' map.
		for (Map.Entry<String, Object> parameter : new TreeMap<>(results.parameters()).entrySet()) {
			if (!ignored.contains(parameter.getKey()) && !keyFields.contains(parameter.getKey())) {
				Object value = parameter.getValue();
				// A Clob is passed on as its character stream rather than as the Clob itself.
				if (value instanceof Clob) {
					value = ((Clob) value).getCharacterStream();
				}
				item.put(parameter.getKey(), value);
			}
		}
		response.setContentType(ContentTypes.JSON.mediaType());
		final JSONWriter out = json.jsonWriter(response.getWriter());
		// The ignored names also reach the writer as a predicate, and locations are resolved
		// against the request URI.
		new JSONDefaultWriter(new JSONAbstractWriterPlugin.Context(out, new JSONAbstractWriterPlugin.Dependencies(
				ignored::contains, location -> UriRequest.uriRequest(request).resolveLocation(location)))).writeItem(item);
		out.flush();
	}

	private final Set<String> ignored;
	private final JSONStreams json;
	private final Set<String> keyFields;
}
