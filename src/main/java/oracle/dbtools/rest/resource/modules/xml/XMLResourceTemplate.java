/*
 * Holds one module template as an immutable value made by a Builder that collects handlers across
 * any number of add calls. Build takes a snapshot of them into an unmodifiable list, so handlers
 * added to the builder later do not reach templates already built.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A template of a module: its URI pattern, priority, entity tag (null for none, empty for a hash
 * of the content, else a query) and handlers.
 */
public final class XMLResourceTemplate {

	private XMLResourceTemplate(Builder b) {
		this.pattern = b.pattern;
		// Priority is 0 when the builder's priority was never set, because it is an int field.
		this.priority = b.priority;
		this.etag = b.etag;
		// Copying before wrapping detaches the list from the builder; callers of handlers() cannot
		// change it.
		this.handlers = Collections.unmodifiableList(new ArrayList<>(b.handlers));
	}

	public String pattern() {
		return pattern;
	}

	public int priority() {
		return priority;
	}

	public String etag() {
		return etag;
	}

	public List<XMLResourceHandler> handlers() {
		return handlers;
	}

	public static final class Builder {
		public Builder pattern(String pattern) {
			this.pattern = pattern;
			return this;
		}

		public Builder priority(int priority) {
			this.priority = priority;
			return this;
		}

		public Builder etag(String etag) {
			this.etag = etag;
			return this;
		}

		/**
		 * Appends in order and keeps duplicates; a null collection makes addAll throw
		 * NullPointerException.
		 */
		public Builder add(Collection<XMLResourceHandler> handlers) {
			this.handlers.addAll(handlers);
			return this;
		}

		public XMLResourceTemplate build() {
			return new XMLResourceTemplate(this);
		}

		private String etag;
		private final List<XMLResourceHandler> handlers = new ArrayList<>();
		private String pattern;
		private int priority;
	}

	private final String etag;
	private final List<XMLResourceHandler> handlers;
	private final String pattern;
	private final int priority;
}
