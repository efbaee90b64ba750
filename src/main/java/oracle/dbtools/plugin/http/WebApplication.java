/*
 * Builds one servlet over a dependency container and routes every request through it. create adds
 * configuration to the handed-in instances; init starts lifecycles, builds the sorted route table
 * and initialises filters, and destroy tears these down. Each request runs a Chain of the filters
 * ending in dispatch, which matches the path info, checks method, content type, transport and
 * privileges, then runs the servlet acquired from the request's services. A Dispatch object shared
 * along the chain records what was reached, so error can offer the failure to that servlet before
 * the default error response. init must run before service, since routes and filters are filled
 * there.
 */
package oracle.dbtools.plugin.http;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.http.auth.AuthorizationConstraints;
import oracle.dbtools.http.errors.ErrorResponses;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.Instances;
import oracle.dbtools.plugin.api.http.annotations.Accepts;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.security.annotations.TransportPolicy;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.plugin.api.servlet.VersionedPlugins;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The program's web application, mounted at {@code /*} of the context path. A request gets its
 * own {@link Services} (request attribute {@link Services#SERVICES_ATTRIBUTE}), passes the
 * provided {@link Filter}s in priority order (URL mapping to a database pool), and reaches the
 * {@link Dispatches} servlet whose template matches its path info most specifically. The servlet
 * is built in the request's services. {@link BelongsTo} groups are mounted at {@link #GROUPS}.
 */
public class WebApplication extends HttpServlet {

	/**
	 * Base paths of the API groups, relative to the mapped path.
	 */
	public static final Map<String, String> GROUPS;
	static {
		// Insertion order is kept, then the map is wrapped read-only; a group name not listed here
		// is mounted at /name/ by routes.
		Map<String, String> groups = new LinkedHashMap<>();
		groups.put("ords-instance-api", "/_/instance-api/stable/");
		groups.put("ords-db-api", "/_/db-api/stable/");
		GROUPS = Collections.unmodifiableMap(groups);
	}

	/**
	 * The request attribute holding the {@link RoutePatternMatch} of the dispatched request.
	 */
	public static final String MATCH_ATTRIBUTE = RoutePatternMatch.class.getName();

	/**
	 * The request attribute holding the {@link PathTemplate#name()} of the matched template.
	 */
	public static final String TEMPLATE_NAME_ATTRIBUTE = PathTemplate.class.getName() + ".name";

	/**
	 * @param instances the instances handed in by the server; the global settings and the
	 *                  configuration folder of its {@link ConfigurationContext} are added
	 */
	public static WebApplication create(Instances instances) {
		// The server's instances are copied first; the entries set below go on top of them.
		Instances.Builder all = Instances.builder().add(instances);
		Object context = instances.types().get(ConfigurationContext.class);
		// Settings are taken from the context only when the server handed in no Configuration, so
		// an explicit one wins.
		if (context instanceof ConfigurationContext && !instances.types().containsKey(Configuration.class)) {
			ConfigurationContext conf = (ConfigurationContext) context;
			// If the global settings cannot be read, a warning is logged and the application
			// starts without a Configuration; the folder is still set.
			try {
				all.set(Configuration.class, conf.globalSettings());
			} catch (IOException e) {
				log(instances).warning(e);
			}
			all.set("conf-folder", conf.folder());
		}
		return new WebApplication(Container.create(all.build()));
	}

	/**
	 * Runs before any container exists, so it uses the handed-in Log when there is one, else the
	 * fallback log.
	 */
	private static Log log(Instances instances) {
		Object log = instances.types().get(Log.class);
		return log instanceof Log ? (Log) log : oracle.dbtools.common.di.FallbackLog.log();
	}

	public WebApplication(Container container) {
		this.container = container;
	}

	@Override
	public void init() throws ServletException {
		// Set first because the startup and filter loops below report through it.
		log = container.has(Log.class) ? container.get(Log.class) : oracle.dbtools.common.di.FallbackLog.log();
		// Built once; every request then walks this same list.
		routes = routes();
		// A lifecycle whose startup throws a RuntimeException is logged and left out, so shutdown
		// is called only on those that started.
		for (Lifecycle lifecycle : container.select(TypeQualifier.provides(Lifecycle.class))) {
			try {
				lifecycle.startup();
				// Inserting at the front keeps the list in reverse start order, so destroy shuts
				// down the last started first.
				lifecycles.add(0, lifecycle);
			} catch (RuntimeException e) {
				log.severe(e);
			}
		}
		FilterConfig config = filterConfig(getServletContext());
		// Filters keep the order the container selects them in; a ServletException from a filter's
		// init ends init here and later filters are not added.
		for (Filter filter : container.select(TypeQualifier.provides(Filter.class))) {
			filter.init(config);
			filters.add(filter);
		}
	}

	@Override
	public void destroy() {
		// Filters go first, then lifecycles; a lifecycle's RuntimeException is logged as a warning
		// and the rest still shut down.
		for (Filter filter : filters) {
			filter.destroy();
		}
		for (Lifecycle lifecycle : lifecycles) {
			try {
				lifecycle.shutdown();
			} catch (RuntimeException e) {
				log.warning(e);
			}
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A fresh Services scope per request; dispatch reads it back from the signed-in request to
		// build the servlet.
		request.setAttribute(Services.SERVICES_ATTRIBUTE, Services.scope(container));
		// Shared by every Chain link, so the catch blocks know which request and servlet were
		// reached before the failure.
		Dispatch dispatch = new Dispatch();
		try {
			new Chain(dispatch, 0).doFilter(request, response);
		} catch (ServletResponseException e) {
			// Answered with the exception's own status and not logged; any other failure below is
			// logged as severe and becomes 500.
			error(dispatch, request, response, e.statusCode(), e);
		} catch (IOException | ServletException | RuntimeException e) {
			log.severe(e);
			error(dispatch, request, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e);
		}
	}

	/**
	 * The servlet's own error handling first, then the default error page.
	 */
	private void error(Dispatch dispatch, HttpServletRequest request, HttpServletResponse response, int status,
			Throwable cause) throws ServletException, IOException {
		// Uses the request the chain last recorded, the signed-in one once authorization ran; it
		// is null if the chain never reached dispatch, and then the original request is used.
		HttpServletRequest req = dispatch.request == null ? request : dispatch.request;
		// Only an HttpServletBase can take over; when its onError returns false or no servlet was
		// reached, handling falls through.
		if (dispatch.servlet instanceof HttpServletBase
				&& ((HttpServletBase) dispatch.servlet).onError(req, response, status, cause)) {
			return;
		}
		// Once the response is committed the status cannot change, so the failure is only logged.
		if (response.isCommitted()) {
			log.warning(cause);
			return;
		}
		// Drops any buffered body the servlet wrote, so the error page is not appended to partial
		// output.
		response.resetBuffer();
		container.get(ErrorResponses.class).write(req, response, status, cause);
	}

	/**
	 * The end of the filter chain: finds the template, checks the request against it and hands
	 * it to the servlet.
	 */
	private void dispatch(Dispatch dispatch, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A request to the bare mapped path has no path info and is matched as /.
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		Route route = null;
		RoutePatternMatch match = null;
		// The first match wins, so the order that routes() sorted into decides between overlapping
		// templates.
		for (Route candidate : routes) {
			match = candidate.pattern.matches(path);
			if (match != null) {
				route = candidate;
				break;
			}
		}
		if (route == null) {
			throw new NotFoundException();
		}
		// An empty list allows every method; otherwise the match is exact and case-sensitive, so
		// get does not match GET.
		String[] methods = route.template.methods();
		if (methods.length > 0 && !Arrays.asList(methods).contains(request.getMethod())) {
			throw new MethodNotAllowedException(methods);
		}
		// The template's list overrides the class-level Accepts; with neither, any content type
		// passes.
		String[] accepts = route.template.accepts().length > 0 ? route.template.accepts()
				: route.type.isAnnotationPresent(Accepts.class) ? route.type.getAnnotation(Accepts.class).value()
						: new String[0];
		// A request with no Content-Type header passes even when accepts are declared.
		if (accepts.length > 0 && request.getContentType() != null && !accepted(accepts, request.getContentType())) {
			throw new UnsupportedMediaTypeException(new Reason[0]);
		}
		// Checked before authorization, so a plain HTTP request to a SECURE template is refused
		// without signing in.
		if (route.template.transport() == TransportPolicy.SECURE && !request.isSecure()) {
			throw new ForbiddenException();
		}
		// PathTemplates and VersionedPlugins read these three attributes; they are set before
		// authorization runs.
		request.setAttribute(MATCH_ATTRIBUTE, match);
		request.setAttribute(TEMPLATE_NAME_ATTRIBUTE, route.template.name());
		request.setAttribute(VersionedPlugins.BASE_PATH_ATTRIBUTE, route.basePath);

		AuthorizationConstraints authorization = container.get(AuthorizationConstraints.class);
		List<AuthorizationConstraint> required = new ArrayList<>();
		// One constraint per privilege name; with none, authorize gets an empty list.
		for (String privilege : privileges(route, request.getMethod())) {
			required.add(authorization.privilege(privilege));
		}
		// From here on the servlet sees the request authorize returns; it is recorded at once so
		// error handling uses it too.
		HttpServletRequest signedIn = authorization.authorize(request, required);
		dispatch.request = signedIn;

		Services services = (Services) signedIn.getAttribute(Services.SERVICES_ATTRIBUTE);
		HttpServlet servlet = (HttpServlet) services.acquire(route.type);
		// Recorded before init so a failure in init or service still goes to this servlet's
		// onError.
		dispatch.servlet = servlet;
		// Initialised on every request with this application's servlet config.
		servlet.init(getServletConfig());
		servlet.service(ImmutableHttpServletRequest.of(signedIn), response);
	}

	private static boolean accepted(String[] accepts, String contentType) {
		// Parameters after ; are dropped and case ignored: Application/JSON; charset=UTF-8 gives
		// application/json.
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
		for (String accept : accepts) {
			if (accept.trim().toLowerCase(Locale.ROOT).equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the privileges of the template, of the class and of its {@code doXxx} method
	 */
	private static List<String> privileges(Route route, String method) {
		// Order is template, class, then methods; only method-level names are checked against
		// those already in the list.
		List<String> privileges = new ArrayList<>();
		if (!route.template.requiresPrivilege().isEmpty()) {
			privileges.add(route.template.requiresPrivilege());
		}
		RequiresPrivilege onClass = route.type.getAnnotation(RequiresPrivilege.class);
		if (onClass != null) {
			privileges.add(onClass.value());
		}
		// GET gives doGet and DELETE gives doDelete; the first character is kept as sent.
		String name = "do" + method.charAt(0) + method.substring(1).toLowerCase(Locale.ROOT);
		// Walks up to, but not including, HttpServlet, so an annotated doXxx in a superclass
		// counts, as does any annotated overload of that name.
		for (Class<?> c = route.type; c != null && c != HttpServlet.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				RequiresPrivilege onMethod = m.getAnnotation(RequiresPrivilege.class);
				if (onMethod != null && m.getName().equals(name) && !privileges.contains(onMethod.value())) {
					privileges.add(onMethod.value());
				}
			}
		}
		return privileges;
	}

	/**
	 * @return a route for each template of each enabled {@link Dispatches} servlet, most specific
	 *         first
	 */
	private List<Route> routes() {
		List<Route> all = new ArrayList<>();
		RoutePatterns patterns = container.get(RoutePatterns.class);
		// Classes without Dispatches, or switched off by configuration, give no routes.
		for (Class<?> type : container.classes(HttpServlet.class)) {
			Dispatches dispatches = type.getAnnotation(Dispatches.class);
			if (dispatches == null || !enabled(type)) {
				continue;
			}
			BelongsTo group = type.getAnnotation(BelongsTo.class);
			// A listed group gets its base path; any other value v gets /v/, so BelongsTo("x")
			// gives /x/.
			String basePath = group == null ? "/" : GROUPS.getOrDefault(group.value(), "/" + group.value() + "/");
			for (PathTemplate template : dispatches.value()) {
				// The leading slash is dropped so the join has one slash: /items in group
				// ords-db-api becomes /_/db-api/stable/items.
				String value = template.value().startsWith("/") ? template.value().substring(1) : template.value();
				Route route = new Route(type, template, basePath, patterns.routePattern(basePath + value));
				// When two templates compile to equal patterns the first seen is kept, so the
				// container's class order decides.
				if (all.stream().noneMatch(r -> r.pattern.equals(route.pattern))) {
					all.add(route);
				}
			}
		}
		// Sorted by RoutePattern's own ordering; dispatch depends on it to try the most specific
		// first.
		all.sort((a, b) -> a.pattern.compareTo(b.pattern));
		return all;
	}

	private boolean enabled(Class<?> type) {
		EnabledBy enabledBy = type.getAnnotation(EnabledBy.class);
		DisabledBy disabledBy = type.getAnnotation(DisabledBy.class);
		// Both annotations may be present: the class is on only when the EnabledBy flag is true
		// and the DisabledBy flag false; an absent annotation does not restrict.
		return (enabledBy == null || flag(enabledBy.value())) && (disabledBy == null || !flag(disabledBy.value()));
	}

	/**
	 * @return the boolean setting, else its declared default, else false
	 */
	private boolean flag(String name) {
		// A configured value wins over the setting's declared default; a name with neither is
		// false.
		String value = container.has(Configuration.class) ? container.get(Configuration.class).get(name) : null;
		if (value == null) {
			ConfigurationSetting setting = container.settings().get(name);
			value = setting == null || setting.defaultValue() == null ? null : setting.defaultValue().toString();
		}
		// The text is trimmed before conversion; a null value gives false without converting.
		return value != null && PrimitiveTypes.valueOf(value.trim(), Boolean.class);
	}

	private static FilterConfig filterConfig(ServletContext context) {
		// One config shared by every provided filter, named after this class and with no init
		// parameters.
		return new FilterConfig() {
			@Override
			public String getFilterName() {
				return WebApplication.class.getName();
			}

			@Override
			public ServletContext getServletContext() {
				return context;
			}

			@Override
			public String getInitParameter(String name) {
				return null;
			}

			@Override
			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		};
	}

	/**
	 * The provided filters, then the dispatch.
	 */
	private final class Chain implements FilterChain {
		/**
		 * next is the index of the filter this link calls; each link makes the following one, so a
		 * filter that never calls its chain stops the request before dispatch.
		 */
		Chain(Dispatch dispatch, int next) {
			this.dispatch = dispatch;
			this.next = next;
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
			if (next < filters.size()) {
				filters.get(next).doFilter(request, response, new Chain(dispatch, next + 1));
			} else {
				dispatch((HttpServletRequest) request, (HttpServletResponse) response);
			}
		}

		private void dispatch(HttpServletRequest request, HttpServletResponse response)
				throws IOException, ServletException {
			// Records the request as the filters left it, possibly wrapped, before authorization
			// replaces it.
			dispatch.request = request;
			WebApplication.this.dispatch(dispatch, request, response);
		}

		private final Dispatch dispatch;
		private final int next;
	}

	/**
	 * What one request reached: the request as the servlet sees it and the servlet.
	 */
	private static final class Dispatch {
		/**
		 * Both start null and are filled as the request gets further; error checks for that.
		 */
		HttpServletRequest request;
		HttpServlet servlet;
	}

	/**
	 * One template of one servlet class: the class to acquire, the template's checks, the base
	 * path for VersionedPlugins, and the compiled pattern used to match and sort.
	 */
	private static final class Route {
		Route(Class<?> type, PathTemplate template, String basePath, RoutePattern pattern) {
			this.type = type;
			this.template = template;
			this.basePath = basePath;
			this.pattern = pattern;
		}

		final Class<?> type;
		final PathTemplate template;
		final String basePath;
		final RoutePattern pattern;
	}

	private final Container container;
	/**
	 * Chain order, filled by init and read by index in Chain.
	 */
	private final List<Filter> filters = new ArrayList<>();
	/**
	 * Started lifecycles, newest first.
	 */
	private final List<Lifecycle> lifecycles = new ArrayList<>();
	private transient Log log;
	/**
	 * Null until init builds it.
	 */
	private List<Route> routes;

	private static final long serialVersionUID = 1L;
}
