package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * An option {@code --name [value]} of a command. Without an argument the option's value is
 * {@link Boolean#TRUE}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Option {
	// The name as written after the two dashes.
	String name();

	Class<?> type() default String.class;

	// When false, the option takes no value and is given as Boolean.TRUE.
	boolean hasArgument() default true;

	TranslatableText description();
}
