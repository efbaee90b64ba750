/*
 * Builds immutable request mappers. Each one starts from anyPath and is changed through modify,
 * whose builder copies the mapper's values. A mapper filters by a set of lowercase hosts and by a
 * base path stored without leading or trailing slashes. Matching compares the request's path info
 * with "/" plus the base path, ignoring case, and modified rewrites the request so the matched
 * prefix joins the servlet path. The builder normalizes its input: trim strips spaces and slashes,
 * host lowercases and rejects empty or URL-like values, and compose appends segments. compareTo
 * puts host mappers before the others and longer base paths before shorter ones.
 */
package oracle.dbtools.url.mapping;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes request mappers. A mapper matches a request by the hosts it was sent to (any host when
 * none is given) and by the base path that its path (after the servlet path) starts with,
 * ignoring case. The mapped request has the base path moved from the path info to the servlet
 * path.
 */
@Provides
@ApplicationScoped
public class RequestMappers {

	/**
	 * @return a mapper of every request
	 */
	public RequestMapper anyPath() {
		// With no base path, no hosts, no user and no gateway flag, mappingCriteria is empty and
		// matches is true for every request.
		return new Mapper(null, Collections.emptySet(), null, false);
	}

	public RequestMapper host(String host) {
		// For example, host("Example.COM") gives a mapper whose hosts are {"example.com"}. A null,
		// empty or scheme-bearing host throws IllegalArgumentException from the builder.
		return anyPath().modify().host(host).build();
	}

	public RequestMapper basePath(String basePath) {
		// A blank or slash-only path trims to null, which gives a mapper of every request.
		return anyPath().modify().basePath(basePath).build();
	}

	private static final class Mapper implements RequestMapper {

		Mapper(String basePath, Set<String> hosts, String user, boolean plsqlGateway) {
			this.basePath = basePath;
			// Copies the hosts into a sorted set, so toString, equals and hashCode do not depend
			// on the order in which hosts were added.
			this.hosts = Collections.unmodifiableSet(new TreeSet<>(hosts));
			this.user = user;
			this.plsqlGateway = plsqlGateway;
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
				throws ServletException, IOException {
			// When there is no base path or the path does not match, modified returns the original
			// request unchanged.
			chain.doFilter(modified(request), response);
		}

		@Override
		public Set<String> hosts() {
			return hosts;
		}

		@Override
		public Collection<MappingCriterion> mappingCriteria() {
			// The criteria follow from which fields are set. For example, a mapper with a base
			// path and one host reports BASE_PATH and HOST.
			final Set<MappingCriterion> criteria = EnumSet.noneOf(MappingCriterion.class);
			if (basePath != null) {
				criteria.add(MappingCriterion.BASE_PATH);
			}
			if (!hosts.isEmpty()) {
				criteria.add(MappingCriterion.HOST);
			}
			if (user != null) {
				criteria.add(MappingCriterion.USER);
			}
			if (plsqlGateway) {
				criteria.add(MappingCriterion.PLSQL_GATEWAY);
			}
			return criteria;
		}

		@Override
		public boolean matches(ServletRequest request) {
			// Hosts are stored lowercase, so the server name is lowercased with the root locale
			// before the lookup. A null server name fails any host mapper.
			if (!hosts.isEmpty()
					&& (request.getServerName() == null || !hosts.contains(request.getServerName().toLowerCase(Locale.ROOT)))) {
				return false;
			}
			// The base path test is the segment-aware prefix check in rest.
			return basePath == null || rest(path(request)) != null;
		}

		@Override
		public HttpServletRequest modified(ServletRequest request) {
			final HttpServletRequest http = (HttpServletRequest) request;
			if (basePath == null) {
				return http;
			}
			final String path = path(request);
			final String rest = rest(path);
			if (rest == null) {
				return http;
			}
			// The matched prefix is the path minus its rest. For example, with servlet path "",
			// path info "/HR/emp" and base "hr", rest is "/emp" and the servlet path becomes
			// "/HR", which keeps the request's own case.
			final String servletPath = (http.getServletPath() == null ? "" : http.getServletPath())
					+ path.substring(0, path.length() - rest.length());
			return new HttpServletRequestWrapper(http) {
				@Override
				public String getServletPath() {
					return servletPath;
				}

				@Override
				public String getPathInfo() {
					// A path equal to the base path leaves an empty rest, which is reported as
					// null path info.
					return rest.isEmpty() ? null : rest;
				}
			};
		}

		@Override
		public Builder modify() {
			return new MapperBuilder(this);
		}

		/**
		 * Host mappers come first, then longer base paths.
		 */
		@Override
		public int compareTo(RequestMapper o) {
			if (o == null) {
				return 1;
			}
			// The flags are negated so that a host mapping compares lower and sorts first.
			final int hosted = Boolean.compare(!isHostMapping(), !o.isHostMapping());
			if (hosted != 0) {
				return hosted;
			}
			// The base path length is read only from mappers of this class. Any other
			// implementation counts as length zero.
			final String other = o instanceof Mapper ? ((Mapper) o).basePath : null;
			// The arguments are swapped so the longer base path sorts first. For example, "hr/emp"
			// (length 6) comes before "hr" (length 2).
			final int length = Integer.compare(other == null ? 0 : other.length(), basePath == null ? 0 : basePath.length());
			// toString breaks ties, so mappers that differ only in hosts, user or flag do not
			// compare as equal.
			return length != 0 ? length : toString().compareTo(o.toString());
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Mapper)) {
				return false;
			}
			final Mapper other = (Mapper) obj;
			return Objects.equals(basePath, other.basePath) && hosts.equals(other.hosts)
					&& Objects.equals(user, other.user) && plsqlGateway == other.plsqlGateway;
		}

		@Override
		public int hashCode() {
			return Objects.hash(basePath, hosts, user, plsqlGateway);
		}

		@Override
		public String toString() {
			return "RequestMapper [basePath=" + basePath + ", hosts=" + hosts + (user == null ? "" : ", user=" + user)
					+ (plsqlGateway ? ", plsqlGateway" : "") + "]";
		}

		private static String path(ServletRequest request) {
			final String path = ((HttpServletRequest) request).getPathInfo();
			// Missing path info counts as the empty path, which matches no base path.
			return path == null ? "" : path;
		}

		/**
		 * @return the path after the base path, null when the path does not start with it
		 */
		private String rest(String path) {
			final String base = "/" + basePath;
			if (path.length() < base.length() || !path.regionMatches(true, 0, base, 0, base.length())) {
				return null;
			}
			final String rest = path.substring(base.length());
			// The match must end at a segment boundary. For base "hr", "/hr" gives "" and "/hr/x"
			// gives "/x", but "/hrm" gives null.
			return rest.isEmpty() || rest.startsWith("/") ? rest : null;
		}

		private final String basePath;
		private final Set<String> hosts;
		private final String user;
		private final boolean plsqlGateway;
	}

	private static final class MapperBuilder implements RequestMapper.Builder {

		/**
		 * Copies the mapper's hosts into the builder's own set, so later edits change only the
		 * builder.
		 */
		MapperBuilder(Mapper mapper) {
			this.basePath = mapper.basePath;
			this.hosts.addAll(mapper.hosts);
			this.user = mapper.user;
			this.plsqlGateway = mapper.plsqlGateway;
		}

		@Override
		public RequestMapper.Builder basePath(String path) {
			// Replaces the base path. A blank path trims to null, which clears the base path.
			this.basePath = trim(path);
			return this;
		}

		@Override
		public RequestMapper build() {
			return new Mapper(basePath, hosts, user, plsqlGateway);
		}

		@Override
		public RequestMapper.Builder compose(ServletRequest request, String newMapping) {
			// Ignores the request and behaves like compose(String).
			return compose(newMapping);
		}

		/**
		 * Appends the path to the base path.
		 */
		@Override
		public RequestMapper.Builder compose(String mapping) {
			final String added = trim(mapping);
			if (added != null) {
				// For example, base "hr" composed with "/emp/" gives "hr/emp", and a null base
				// becomes just "emp". A blank mapping changes nothing.
				basePath = basePath == null ? added : basePath + "/" + added;
			}
			return this;
		}

		@Override
		public RequestMapper.Builder host(String host) {
			if (host == null || host.isEmpty() || host.contains("://")) {
				throw new IllegalArgumentException(String.valueOf(host));
			}
			hosts.add(host.toLowerCase(Locale.ROOT));
			return this;
		}

		@Override
		public RequestMapper.Builder node() {
			return this;
		}

		@Override
		public RequestMapper.Builder plsqlGateway() {
			this.plsqlGateway = true;
			return this;
		}

		@Override
		@Deprecated
		public RequestMapper.Builder regex(String regex) {
			throw new UnsupportedOperationException("regex mappings");
		}

		@Override
		public RequestMapper.Builder removeHost(String host) {
			if (host != null) {
				// Lowercased to match how host stores names. Removing an absent host does nothing.
				hosts.remove(host.toLowerCase(Locale.ROOT));
			}
			return this;
		}

		@Override
		public RequestMapper.Builder user(String user) {
			this.user = user;
			return this;
		}

		private static String trim(String path) {
			if (path == null) {
				return null;
			}
			// For example, " /hr/emp// " becomes "hr/emp", and "/" becomes null.
			String trimmed = path.trim();
			while (trimmed.startsWith("/")) {
				trimmed = trimmed.substring(1);
			}
			while (trimmed.endsWith("/")) {
				trimmed = trimmed.substring(0, trimmed.length() - 1);
			}
			return trimmed.isEmpty() ? null : trimmed;
		}

		private String basePath;
		/**
		 * Sorted and free of duplicates, because host adds names already lowercased.
		 */
		private final Set<String> hosts = new TreeSet<>();
		private String user;
		private boolean plsqlGateway;
	}
}
