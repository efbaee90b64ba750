package oracle.dbtools.common.hyperlinks;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Links by relation, in the order they were added; one link per relation.
 */
public final class HyperlinkSet {

	public static final class Builder {
		Builder() {
		}

		/**
		 * A relation added again replaces its earlier link.
		 */
		public Builder add(String rel, URI href) {
			// Re-adding a relation keeps its first position, because LinkedHashMap.put on an
			// existing key does not reorder.
			links.put(rel, new Hyperlink(rel, href));
			return this;
		}

		public HyperlinkSet build() {
			// Copied, so adding to the builder after build leaves the built set unchanged.
			return new HyperlinkSet(new LinkedHashMap<>(links));
		}

		private final Map<String, Hyperlink> links = new LinkedHashMap<>();
	}

	private HyperlinkSet(Map<String, Hyperlink> links) {
		this.links = Collections.unmodifiableMap(links);
	}

	/**
	 * @return the links; in JSON, the set is the array of its links
	 */
	@JsonValue
	public Collection<Hyperlink> values() {
		return links.values();
	}

	private final Map<String, Hyperlink> links;
}
