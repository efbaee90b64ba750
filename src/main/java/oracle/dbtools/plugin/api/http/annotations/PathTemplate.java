package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One path template of a {@link Dispatches} servlet: literal segments, {@code :param}, {@code :param*} (the rest of the path), a trailing {@code /} for a collection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface PathTemplate {
	/**
	 * @return the template, with or without a leading {@code /}
	 */
	String value();

	/**
	 * @return the name the servlet knows the template by
	 */
	String name() default "";

	/**
	 * @return the methods allowed, empty for any
	 */
	String[] methods() default {};

	// How the collection at this template is paged. The default NONE leaves it unpaged.
	oracle.dbtools.plugin.api.pagination.PaginationStrategy pagination() default oracle.dbtools.plugin.api.pagination.PaginationStrategy.NONE;

	/**
	 * @return true when more specific templates of other servlets may take requests this one matches
	 */
	boolean overlaps() default false;

	/**
	 * @return the privilege a user needs, empty for none
	 */
	String requiresPrivilege() default "";

	/**
	 * @return the content types of request bodies accepted, empty for any
	 */
	String[] accepts() default {};

	// SECURE limits this template to HTTPS. ANY, the default, also allows plain HTTP.
	oracle.dbtools.plugin.api.security.annotations.TransportPolicy transport() default oracle.dbtools.plugin.api.security.annotations.TransportPolicy.ANY;
}
