/*
 * Holds one resource module as an immutable value built through its Builder: the reader fills it
 * from XML, the writer turns it back into XML, and the delegate uses it to place and serve its
 * templates. The delegate builds each template's path from the API's base path, a slash and
 * uriPrefix. It skips every template of a module that is not published.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A resource module: its name, URI prefix, page size, pre-dispatch hook, the origins allowed to
 * call it, whether it is published, and its templates.
 */
public final class XMLResourceModule {

	private XMLResourceModule(Builder b) {
		this.name = b.name;
		this.uriPrefix = b.uriPrefix;
		this.pageSize = b.pageSize;
		this.preHook = b.preHook;
		// The builder's lists are copied, so reusing the builder after build() leaves this module
		// unchanged.
		this.originsAllowed = Collections.unmodifiableList(new ArrayList<>(b.originsAllowed));
		this.published = b.published;
		this.templates = Collections.unmodifiableList(new ArrayList<>(b.templates));
	}

	public String name() {
		return name;
	}

	public String uriPrefix() {
		return uriPrefix;
	}

	/**
	 * -1 when none was given. The delegate uses it only when it is above zero and the handler
	 * gives no page size of its own: handler -1 with module 50 gives 50, and handler -1 with
	 * module 0 gives the default 25.
	 */
	public int pageSize() {
		return pageSize;
	}

	public String preHook() {
		return preHook;
	}

	public List<String> originsAllowed() {
		return originsAllowed;
	}

	public boolean published() {
		return published;
	}

	public List<XMLResourceTemplate> templates() {
		return templates;
	}

	public static final class Builder {
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder uriPrefix(String uriPrefix) {
			this.uriPrefix = uriPrefix;
			return this;
		}

		public Builder pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public Builder preHook(String preHook) {
			this.preHook = preHook;
			return this;
		}

		public Builder originsAllowed(String... origins) {
			this.originsAllowed = origins == null ? Collections.emptyList() : Arrays.asList(origins);
			return this;
		}

		public Builder published(boolean published) {
			this.published = published;
			return this;
		}

		public Builder add(Collection<XMLResourceTemplate> templates) {
			this.templates.addAll(templates);
			return this;
		}

		public XMLResourceModule build() {
			return new XMLResourceModule(this);
		}

		private String name;
		private List<String> originsAllowed = Collections.emptyList();
		private int pageSize = -1;
		private String preHook;
		/**
		 * A module is published unless told otherwise; the reader clears this only for the
		 * attribute value false.
		 */
		private boolean published = true;
		private final List<XMLResourceTemplate> templates = new ArrayList<>();
		private String uriPrefix;
	}

	private final String name;
	private final List<String> originsAllowed;
	private final int pageSize;
	private final String preHook;
	private final boolean published;
	private final List<XMLResourceTemplate> templates;
	private final String uriPrefix;
}
