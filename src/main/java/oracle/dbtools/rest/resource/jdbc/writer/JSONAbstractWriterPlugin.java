package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Writes rows as JSON objects: each column by its label in lower case; a column whose label starts
 * with {@code $} is a hyperlink instead, listed in the object's {@code links} with the rest of the
 * label as its relation ({@code $self} gives {@code "rel": "self"}).
 */
public abstract class JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

	protected JSONAbstractWriterPlugin(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Writes the row as an object.
	 */
	public void writeItem(Map<String, Object> row) throws SQLException {
		final JSONWriter json = context.getJSONWriter();
		// Links are gathered while columns are written and emitted after them, so links is always
		// the object's last property.
		final List<String[]> links = new ArrayList<>();
		json.startObject();
		for (Map.Entry<String, Object> column : row.entrySet()) {
			final Object value = column.getValue();
			if (column.getKey().startsWith("$")) {
				// A null or unsupported link value drops the link rather than writing a null href.
				if (value != null && isSupportedHyperlinkValue(value)) {
					links.add(new String[] { column.getKey().substring(1),
							context.getDependencies().location.apply(getHyperlinkValue(value)) });
				}
				// A $ column is never written as a property, even when its link is dropped.
				continue;
			}
			json.propertyName(column.getKey());
			// An unsupported value is written as null, so the property is still present.
			if (value != null && isSupportedValue(value)) {
				writeValue(value);
			} else {
				json.nullValue();
			}
		}
		// An object without links gets no links property at all.
		if (!links.isEmpty()) {
			json.propertyName("links").startArray();
			for (String[] link : links) {
				json.startObject().property("rel", link[0]).property("href", link[1]).endObject();
			}
			json.endArray();
		}
		json.endObject();
	}

	/**
	 * Where the writer writes, and what it reads rows and resolves links with.
	 */
	public static final class Context {
		public Context(JSONWriter json, Dependencies dependencies) {
			this.json = json;
			this.dependencies = dependencies;
		}

		public JSONWriter getJSONWriter() {
			return json;
		}

		public Dependencies getDependencies() {
			return dependencies;
		}

		private final Dependencies dependencies;
		private final JSONWriter json;
	}

	public static final class Dependencies {
		/**
		 * @param ignored  the columns left out of rows
		 * @param location resolves a hyperlink's value against the request
		 */
		public Dependencies(Predicate<String> ignored, UnaryOperator<String> location) {
			this.resultSets = new ResultSets(ignored);
			this.location = location;
		}

		public final UnaryOperator<String> location;
		public final ResultSets resultSets;
	}

	/**
	 * Reads the current row of a result set.
	 */
	public static final class ResultSets {
		ResultSets(Predicate<String> ignored) {
			this.ignored = ignored;
		}

		/**
		 * @return the row's values by column label in lower case (a quoted mixed-case label as it
		 *         is): a CLOB as its reader, a date as a timestamp
		 */
		public Map<String, Object> columns(ResultSet rs) throws SQLException {
			final Map<String, Object> row = new LinkedHashMap<>();
			final ResultSetMetaData md = rs.getMetaData();
			// JDBC columns are numbered from 1.
			for (int i = 1; i <= md.getColumnCount(); i++) {
				final String label = md.getColumnLabel(i);
				// The label is tested as the database gives it, before any lower-casing.
				if (ignored.test(label)) {
					continue;
				}
				Object value = rs.getObject(i);
				// A CLOB is passed on as its character stream, to be read when the value is
				// written.
				if (value instanceof Clob) {
					value = ((Clob) value).getCharacterStream();
				} else if (value instanceof java.sql.Date) {
					// The timestamp keeps the date's milliseconds, including the time of day.
					value = new java.sql.Timestamp(((java.sql.Date) value).getTime());
				} else if (value instanceof java.time.temporal.Temporal) {
					value = rs.getTimestamp(i);
				}
				// Only an all-upper-case label is lowered: EMPNO gives empno, a quoted EmpNo stays
				// EmpNo. A later column with the same key replaces the value but keeps the first
				// one's position.
				row.put(label.equals(label.toUpperCase(Locale.ROOT)) ? label.toLowerCase(Locale.ROOT) : label, value);
			}
			return row;
		}

		private final Predicate<String> ignored;
	}

	private final Context context;
}
