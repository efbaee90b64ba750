/*
 * Holds one handler of a template as an immutable value built through its Builder, which the
 * module reader fills and the module delegate reads while serving. Defaults stand for any setter
 * not called: no method, no type, empty text content, page size -1, and no acceptable types or
 * parameters. The delegate then treats a missing method as GET and a missing type as
 * json/collection.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A handler of a template: its method, source type, content, page size (-1 for none given), the
 * media types it accepts and its parameters.
 */
public final class XMLResourceHandler {

	private XMLResourceHandler(Builder b) {
		this.method = b.method;
		this.type = b.type;
		this.content = b.content;
		this.pageSize = b.pageSize;
		// Both lists are copied, so a builder changed or reused after build() leaves this handler
		// as it was.
		this.acceptable = Collections.unmodifiableList(new ArrayList<>(b.acceptable));
		this.parameters = Collections.unmodifiableList(new ArrayList<>(b.parameters));
	}

	public String method() {
		return method;
	}

	public String type() {
		return type;
	}

	public XMLResourceHandlerContent content() {
		return content;
	}

	public int pageSize() {
		return pageSize;
	}

	public Iterable<String> acceptable() {
		return acceptable;
	}

	public List<XMLResourceParameter> parameters() {
		return parameters;
	}

	public static final class Builder {
		public Builder method(String method) {
			this.method = method;
			return this;
		}

		public Builder type(String type) {
			this.type = type;
			return this;
		}

		public Builder content(String text) {
			this.content = new Content.Builder().text(text).build();
			return this;
		}

		public Builder content(XMLResourceHandlerContent content) {
			this.content = content;
			return this;
		}

		public Builder pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public Builder acceptable(String... types) {
			// A null array gives an empty list rather than null.
			this.acceptable = types == null ? Collections.emptyList() : Arrays.asList(types);
			return this;
		}

		/**
		 * Appends to what earlier calls added; duplicates are kept.
		 */
		public Builder add(Collection<XMLResourceParameter> parameters) {
			this.parameters.addAll(parameters);
			return this;
		}

		public XMLResourceHandler build() {
			return new XMLResourceHandler(this);
		}

		private List<String> acceptable = Collections.emptyList();
		private XMLResourceHandlerContent content = new Content.Builder().text("").build();
		private String method;
		/**
		 * -1 means none given: the delegate then falls back to the module's page size, and the XML
		 * writer leaves the attribute out.
		 */
		private int pageSize = -1;
		private final List<XMLResourceParameter> parameters = new ArrayList<>();
		private String type;
	}

	private final List<String> acceptable;
	private final XMLResourceHandlerContent content;
	private final String method;
	private final int pageSize;
	private final List<XMLResourceParameter> parameters;
	private final String type;
}
