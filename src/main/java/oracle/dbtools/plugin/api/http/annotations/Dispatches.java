package oracle.dbtools.plugin.api.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mounts a servlet at the path templates it lists, under the context path (or its group's base path, see {@link BelongsTo}).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Dispatches {
	/**
	 * Every template listed mounts the same servlet. Each template carries its own methods,
	 * privilege and paging.
	 */
	PathTemplate[] value();
}
