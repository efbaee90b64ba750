package oracle.dbtools.rest.resource.generator;

import java.util.List;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

/**
 * What a resource generator serves a request from: the handler's source and its parameters, the
 * template it answers, its paging and entity tag.
 */
public interface ResourceGeneratorMetadata {

	ResourceHandlerContent content();

	/**
	 * The parameters in the order they were added to the builder.
	 */
	List<ResourceGeneratorParameter> parameters();

	PaginationMetadata pagination();

	/**
	 * @return the template's pattern, null for a resource not defined by a module
	 */
	RoutePattern pattern();

	boolean editable();

	/**
	 * @return the location of the resource's description, null for none
	 */
	String describedBy();

	/**
	 * @return the name of the bundle translating the resource's labels, null for none
	 */
	String resourceBundle();

	/**
	 * @return null for no entity tag, empty for a hash of the content, else a query
	 */
	String etag();

	String sourceType();

	List<String> allowedOrigins();

	/**
	 * Every setter returns the builder for chaining, and a later call replaces an earlier one. The
	 * exception is add, which appends.
	 */
	interface Builder {
		Builder content(String text);

		Builder content(ResourceHandlerContent content);

		Builder add(ResourceGeneratorParameter parameter);

		Builder pagination(PaginationMetadata pagination);

		Builder pattern(RoutePattern pattern);

		Builder editable(boolean editable);

		Builder etag(String etag);

		Builder sourceType(String sourceType);

		/**
		 * The origins in the order given.
		 */
		Builder allowedOrigins(String... origins);

		ResourceGeneratorMetadata build();
	}
}
