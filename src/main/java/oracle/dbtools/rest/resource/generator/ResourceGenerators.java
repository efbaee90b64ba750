package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The resource generators of the request's services, by source type: the {@link Named} value of
 * each {@link ResourceGenerator}.
 */
@Provides
public class ResourceGenerators {

	@Inject
	public ResourceGenerators(Services services) {
		this.services = services;
	}

	/**
	 * @return a builder of the metadata that a generator serves a request from
	 */
	public ResourceGeneratorMetadata.Builder builder() {
		return ResourceGeneratorMetadataImpl.builder();
	}

	/**
	 * Serves the request through the generator of the source type.
	 * 
	 * @throws NotFoundException when no generator serves the source type
	 */
	public void generate(String sourceType, ResourceGeneratorMetadata metadata, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// An unknown source type fails with NotFoundException before any generator sees the
		// request.
		generator(sourceType).service(metadata, request, response);
	}

	/**
	 * @return how the generator of the source type pages its results; NONE when it does not
	 */
	public PaginationStrategy pagination(String sourceType) {
		// getAnnotation reads the generator's runtime class. The annotation is not @Inherited, so
		// a subclass of a paged generator is unpaged unless annotated itself.
		final ResourceGeneratorPagination pagination = generator(sourceType).getClass()
				.getAnnotation(ResourceGeneratorPagination.class);
		return pagination == null ? PaginationStrategy.NONE : pagination.value();
	}

	private ResourceGenerator generator(String sourceType) {
		// Every generator the services provide is scanned on each call, with nothing cached.
		// Matching ignores case, and generators without @Named are passed over.
		for (ResourceGenerator generator : services.acquireAll(TypeQualifier.provides(ResourceGenerator.class), false)) {
			final Named named = generator.getClass().getAnnotation(Named.class);
			if (named != null && named.value().equalsIgnoreCase(sourceType)) {
				return generator;
			}
		}
		// Also reached for a null source type, because equalsIgnoreCase(null) is false.
		throw new NotFoundException();
	}

	private final Services services;
}
