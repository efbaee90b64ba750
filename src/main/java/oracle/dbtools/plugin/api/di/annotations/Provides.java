package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class (or a static field) as a provider for the dependency injection container. Without
 * values the class provides itself and all its supertypes and interfaces; with values it provides
 * exactly those types.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Provides {
	/**
	 * @return the types provided, empty for the class and all its supertypes
	 */
	Class<?>[] value() default {};
}
