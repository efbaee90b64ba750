package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.pagination.PaginationStrategy;

/**
 * How a source type pages its results; a source type without it is not paged.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResourceGeneratorPagination {
	/**
	 * Read from the generator's class at runtime. Without this annotation, the source type is
	 * treated as PaginationStrategy.NONE.
	 */
	PaginationStrategy value();
}
