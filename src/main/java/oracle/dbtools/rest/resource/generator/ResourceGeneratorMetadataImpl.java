/*
 * Holds the values a resource generator serves a request from, fixed once built. BuilderImpl
 * gathers them through chained setters and starts from text content of an empty string, no paging,
 * no origins and no parameters. build passes the builder to the protected constructor, which
 * copies its values. builder(metadata) starts a builder from another metadata's values so one of
 * them can be changed, as XMLResourceUtility does with the content. describedBy and resourceBundle
 * are always null here, whatever the builder held.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

/**
 * The metadata of a resource, made by its builder; not paged unless the builder is told.
 */
public class ResourceGeneratorMetadataImpl implements ResourceGeneratorMetadata {

	/**
	 * The parameter list is copied into an unmodifiable list, so parameters added to the builder
	 * after build, or a second build from the same builder, leave this metadata as it was.
	 */
	protected ResourceGeneratorMetadataImpl(BuilderImpl b) {
		this.content = b.content;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(b.parameters));
		this.pagination = b.pagination;
		this.pattern = b.pattern;
		this.editable = b.editable;
		this.etag = b.etag;
		this.sourceType = b.sourceType;
		this.allowedOrigins = b.allowedOrigins;
	}

	public static Builder builder() {
		return new BuilderImpl();
	}

	/**
	 * @return a builder holding the metadata's values
	 */
	public static BuilderImpl builder(ResourceGeneratorMetadata metadata) {
		// Origins pass through an array, so the builder's list is not the source's list;
		// describedBy and resourceBundle are not carried over, and a null pagination becomes
		// NOT_PAGINATED in the setter.
		final BuilderImpl builder = new BuilderImpl().content(metadata.content()).pagination(metadata.pagination())
				.pattern(metadata.pattern()).editable(metadata.editable()).etag(metadata.etag())
				.sourceType(metadata.sourceType()).allowedOrigins(metadata.allowedOrigins().toArray(new String[0]));
		// Parameters are added one by one to the builder's own list rather than sharing the
		// source's list.
		metadata.parameters().forEach(builder::add);
		return builder;
	}

	/**
	 * @return text content
	 */
	public static ResourceHandlerContent text(String text) {
		// Text content has no XML document: xml() returns null, and toString gives the text
		// itself.
		return new ResourceHandlerContent() {
			@Override
			public ContentKind contentKind() {
				return ContentKind.TEXT;
			}

			@Override
			public String text() {
				return text;
			}

			@Override
			public Document xml() {
				return null;
			}

			@Override
			public String toString() {
				return text;
			}
		};
	}

	@Override
	public ResourceHandlerContent content() {
		return content;
	}

	@Override
	public List<ResourceGeneratorParameter> parameters() {
		return parameters;
	}

	@Override
	public PaginationMetadata pagination() {
		return pagination;
	}

	@Override
	public RoutePattern pattern() {
		return pattern;
	}

	@Override
	public boolean editable() {
		return editable;
	}

	@Override
	public String describedBy() {
		return null;
	}

	@Override
	public String resourceBundle() {
		return null;
	}

	@Override
	public String etag() {
		return etag;
	}

	@Override
	public String sourceType() {
		return sourceType;
	}

	@Override
	public List<String> allowedOrigins() {
		return allowedOrigins;
	}

	public static class BuilderImpl implements Builder {
		@Override
		public BuilderImpl content(String text) {
			this.content = text(text);
			return this;
		}

		@Override
		public BuilderImpl content(ResourceHandlerContent content) {
			this.content = content;
			return this;
		}

		@Override
		public BuilderImpl add(ResourceGeneratorParameter parameter) {
			parameters.add(parameter);
			return this;
		}

		@Override
		public BuilderImpl pagination(PaginationMetadata pagination) {
			// Null means not paged, so pagination() of built metadata is never null, the field's
			// default being NOT_PAGINATED too.
			this.pagination = pagination == null ? PaginationMetadata.NOT_PAGINATED : pagination;
			return this;
		}

		@Override
		public BuilderImpl pattern(RoutePattern pattern) {
			this.pattern = pattern;
			return this;
		}

		@Override
		public BuilderImpl editable(boolean editable) {
			this.editable = editable;
			return this;
		}

		@Override
		public BuilderImpl etag(String etag) {
			this.etag = etag;
			return this;
		}

		@Override
		public BuilderImpl sourceType(String sourceType) {
			this.sourceType = sourceType;
			return this;
		}

		@Override
		public BuilderImpl allowedOrigins(String... origins) {
			// Null origins give an empty list; otherwise the list is a fixed-size view of the
			// array passed in.
			this.allowedOrigins = origins == null ? Collections.emptyList() : Arrays.asList(origins);
			return this;
		}

		@Override
		public ResourceGeneratorMetadata build() {
			return new ResourceGeneratorMetadataImpl(this);
		}

		protected List<String> allowedOrigins = Collections.emptyList();
		/**
		 * Default content is text of an empty string, so content() is null only when
		 * content(ResourceHandlerContent) was given null.
		 */
		protected ResourceHandlerContent content = text("");
		protected boolean editable;
		protected String etag;
		protected PaginationMetadata pagination = PaginationMetadata.NOT_PAGINATED;
		protected final List<ResourceGeneratorParameter> parameters = new ArrayList<>();
		protected RoutePattern pattern;
		protected String sourceType;
	}

	private final List<String> allowedOrigins;
	private final ResourceHandlerContent content;
	private final boolean editable;
	private final String etag;
	private final PaginationMetadata pagination;
	private final List<ResourceGeneratorParameter> parameters;
	private final RoutePattern pattern;
	private final String sourceType;
}
