package oracle.dbtools.plugin.api.i18n.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Text held in a resource bundle: the bundle is named by {@link #type()}, the key is {@link #id()}
 * and the pattern is formatted with {@link #arguments()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface TranslatableText {
	Class<?> type();

	String id();

	// Filled into the pattern's placeholders. Left empty for a pattern that takes none.
	String[] arguments() default {};
}
