/*
 * Holds one relation and target pair, which Jackson writes as a JSON object with rel first and
 * href second.
 */
package oracle.dbtools.common.hyperlinks;

import java.net.URI;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * A link relation and its target, rendered in JSON as {@code {"rel": ..., "href": ...}}.
 */
@JsonPropertyOrder({ "rel", "href" })
public final class Hyperlink {

	// Package-private, so links come from HyperlinkSet.Builder.add. A null rel throws
	// NullPointerException; href is not checked.
	Hyperlink(String rel, URI href) {
		this.rel = Objects.requireNonNull(rel);
		this.href = href;
	}

	@JsonProperty("href")
	public URI href() {
		return href;
	}

	@JsonProperty("rel")
	public String rel() {
		return rel;
	}

	@Override
	public String toString() {
		return rel + "=" + href;
	}

	private final URI href;
	private final String rel;
}
