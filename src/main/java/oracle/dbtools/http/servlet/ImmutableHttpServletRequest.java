package oracle.dbtools.http.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request handed to a servlet. {@link #modify()} gives a copy with more attributes, leaving this
 * request as it is; everything else is the request's own.
 */
public class ImmutableHttpServletRequest extends HttpServletRequestWrapper {

	/**
	 * @return the request, wrapped unless it is one already
	 */
	public static ImmutableHttpServletRequest of(HttpServletRequest request) {
		// A request that is one already is returned as is, so repeated calls do not stack
		// wrappers.
		return request instanceof ImmutableHttpServletRequest ? (ImmutableHttpServletRequest) request
				: new ImmutableHttpServletRequest(request, Collections.emptyMap());
	}

	private ImmutableHttpServletRequest(HttpServletRequest request, Map<String, Object> attributes) {
		super(request);
		this.attributes = attributes;
	}

	/**
	 * Builds a copy of a request with more attributes.
	 */
	public static final class Builder {
		private Builder(ImmutableHttpServletRequest request) {
			this.request = request;
		}

		public Builder addAttribute(String name, Object value) {
			// A later value for the same name replaces an earlier one. A null value is kept and
			// hides the wrapped request's value for that name.
			attributes.put(name, value);
			return this;
		}

		public ImmutableHttpServletRequest build() {
			// The copy wraps this request, so its attributes sit on top of every earlier layer,
			// and lookups fall through the layers in turn.
			return new ImmutableHttpServletRequest(request, Collections.unmodifiableMap(attributes));
		}

		private final Map<String, Object> attributes = new LinkedHashMap<>();
		private final ImmutableHttpServletRequest request;
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public Object getAttribute(String name) {
		// setAttribute still reaches the wrapped request, but a name held in this layer keeps
		// shadowing that value.
		return attributes.containsKey(name) ? attributes.get(name) : super.getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		// This layer's names come first, and a name found in both appears once.
		Set<String> names = new LinkedHashSet<>(attributes.keySet());
		names.addAll(Collections.list(super.getAttributeNames()));
		return Collections.enumeration(names);
	}

	private final Map<String, Object> attributes;
}
