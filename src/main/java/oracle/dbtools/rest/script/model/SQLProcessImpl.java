/*
 * Keeps a process's requests as an immutable snapshot made by its Builder. addSQLRequest appends
 * requests in order, build copies them into an unmodifiable list that iterator walks, and the map
 * passed to setProperties is kept as given.
 */
package oracle.dbtools.rest.script.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Basic implementation of {@link SQLProcess}: its requests in the order they were added.
 */
public class SQLProcessImpl implements SQLProcess {

	private SQLProcessImpl(Builder builder) {
		// The copy keeps later builder adds out of this process; remove through the iterator
		// throws UnsupportedOperationException.
		requests = Collections.unmodifiableList(new ArrayList<>(builder.requests));
		// A null map becomes an empty one; a given map is held by reference, so a caller's later
		// changes to it show through.
		properties = builder.properties == null ? Collections.emptyMap() : builder.properties;
	}

	@Override
	public Iterator<SQLRequest> iterator() {
		return requests.iterator();
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	public static class Builder implements SQLProcess.Builder {
		@Override
		public SQLProcess build() {
			return new SQLProcessImpl(this);
		}

		@Override
		public Builder addSQLRequest(SQLRequest sqlRequest) {
			requests.add(sqlRequest);
			return this;
		}

		@Override
		public Builder setProperties(Map<String, Object> properties) {
			this.properties = properties;
			return this;
		}

		private final List<SQLRequest> requests = new ArrayList<>();
		private Map<String, Object> properties;
	}

	private final List<SQLRequest> requests;
	private final Map<String, Object> properties;
}
