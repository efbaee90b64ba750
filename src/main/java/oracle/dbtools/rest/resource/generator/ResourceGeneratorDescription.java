package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Describes a source type: its label, description and an example source.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResourceGeneratorDescription {
	/**
	 * Retained at runtime so that it can be read from the generator's class.
	 */
	TranslatableText label();

	TranslatableText description();

	/**
	 * Empty when the source type has no example source.
	 */
	String example() default "";
}
