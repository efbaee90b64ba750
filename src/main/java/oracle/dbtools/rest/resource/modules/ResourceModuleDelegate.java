package oracle.dbtools.rest.resource.modules;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.versioning.APIDescription;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.JDBCChosenResource;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceHandler;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModule;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceParameter;
import oracle.dbtools.rest.resource.modules.xml.XMLResourceTemplate;

/**
 * Serves the services of the published modules of module files, as the services of a schema's
 * modules are served: each module below the base path of the API that lists its file, a request
 * matched against the templates (the most specific pattern, then the highest priority, wins), the
 * template's handler for the request's method run, after the pre-dispatch hook, by the generator
 * of its source type.
 */
public final class ResourceModuleDelegate extends HttpServletBase {

	/** the rows on a page when neither the handler nor its module says */
	private static final long DEFAULT_PAGE_SIZE = 25;

	private ResourceModuleDelegate(List<Service> services, JDBCDispatchHooks hooks, ResourceGenerators generators) {
		this.services = services;
		this.hooks = hooks;
		this.generators = generators;
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A request without path info is treated as the root path.
		final String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		// Services are in build() order, so the first match is the most specific pattern with the
		// highest priority.
		for (Service service : services) {
			final RoutePatternMatch match = service.pattern.matches(path);
			if (match != null) {
				serve(service, match, request, response);
				return;
			}
		}
		throw new NotFoundException();
	}

	private void serve(Service service, RoutePatternMatch match, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// When several handlers share a method, the last one wins.
		XMLResourceHandler handler = null;
		final List<String> methods = new ArrayList<>();
		for (XMLResourceHandler h : service.template.handlers()) {
			// A handler without a method serves GET.
			final String method = h.method() == null ? "GET" : h.method().toUpperCase(Locale.ROOT);
			methods.add(method);
			if (method.equalsIgnoreCase(request.getMethod())) {
				handler = h;
			}
		}
		if (handler == null) {
			// The 405 lists every method of the template, duplicates included.
			throw new MethodNotAllowedException(methods.toArray(new String[0]));
		}
		// the pre-dispatch hook may answer or refuse the request itself
		final HttpServletRequest hooked = hooks.hook().before(this, request, response);
		if (hooked == null) {
			return;
		}
		// A handler without a source type is served as a JSON collection.
		final String sourceType = NullOrEmpty.nullOrEmpty(handler.type()) ? "json/collection" : handler.type();
		// A handler's 0 counts and turns paging off; a negative one defers to the module, whose 0
		// or less defers to 25. For example, handler -1 and module 0 give 25.
		final long pageSize = handler.pageSize() >= 0 ? handler.pageSize()
				: service.module.pageSize() > 0 ? service.module.pageSize() : DEFAULT_PAGE_SIZE;
		// The generator's strategy is asked for only when there is a page size.
		final PaginationStrategy strategy = pageSize > 0 ? generators.pagination(sourceType) : PaginationStrategy.NONE;
		final PaginationMetadata pagination = strategy == PaginationStrategy.NONE ? PaginationMetadata.NOT_PAGINATED
				: PaginationMetadata.of(strategy, pageSize);
		// Set on the request the hook gave back, since that is the one the generator receives.
		hooked.setAttribute(JDBCChosenResource.ATTRIBUTE,
				new JDBCChosenResource(service.pattern, match.parameters(), null, pagination, false));
		final ResourceGeneratorMetadata.Builder metadata = generators.builder().pattern(service.pattern)
				.pagination(pagination).content(handler.content()).etag(service.template.etag()).sourceType(sourceType)
				.allowedOrigins(service.module.originsAllowed().toArray(new String[0]));
		// Each parameter's type name, in either type system, is mapped to a database type.
		for (XMLResourceParameter p : handler.parameters()) {
			metadata.add(ResourceGeneratorParameterImpl.builder().name(p.name()).aliasing(p.aliasing()).kind(p.kind())
					.access(p.access()).type(ResourceGeneratorParameter.Kind.databaseType(
							ResourceGeneratorParameter.Kind.databaseTypeName(p.type(), p.typeSystem())))
					.build());
		}
		generators.generate(sourceType, metadata.build(), hooked, response);
	}

	/**
	 * Reads module files into a delegate.
	 */
	public static final class Builder {
		public Builder(XMLResourceModuleSet.Dependencies modules, DispatchableServletDependencies dispatchable) {
			this.modules = modules;
			this.dispatchable = dispatchable;
		}

		/**
		 * Reads the modules of a file that an API lists (null for one that no API lists); the
		 * stream is read to its end.
		 */
		public Builder add(APIDescription api, InputStream in) throws IOException {
			// An unpublished module is still read, but it adds no services.
			final XMLResourceModule module = modules.modules().read(in);
			if (module.published()) {
				// Any doubled slash from this join is collapsed by servicePattern.
				final String basePath = dispatchable.basePath(api) + "/" + module.uriPrefix();
				for (XMLResourceTemplate template : module.templates()) {
					services.add(new Service(module, template, modules.routes().servicePattern(basePath, template.pattern())));
				}
			}
			return this;
		}

		public ResourceModuleDelegate build() {
			// A copy, so the builder can keep adding after build().
			final List<Service> sorted = new ArrayList<>(services);
			// List.sort is stable, so services that tie on pattern and priority keep the order
			// they were added in.
			sorted.sort(Comparator.comparing((Service s) -> s.pattern).thenComparing(s -> -s.template.priority()));
			return new ResourceModuleDelegate(sorted, modules.hooks(), modules.generators());
		}

		private final DispatchableServletDependencies dispatchable;
		private final XMLResourceModuleSet.Dependencies modules;
		private final List<Service> services = new ArrayList<>();
	}

	/**
	 * A template of a module, at its pattern.
	 */
	private static final class Service {
		Service(XMLResourceModule module, XMLResourceTemplate template, RoutePattern pattern) {
			this.module = module;
			this.template = template;
			this.pattern = pattern;
		}

		final XMLResourceModule module;
		final RoutePattern pattern;
		final XMLResourceTemplate template;
	}

	private final ResourceGenerators generators;
	private final JDBCDispatchHooks hooks;
	private final List<Service> services;

	private static final long serialVersionUID = 1L;
}
