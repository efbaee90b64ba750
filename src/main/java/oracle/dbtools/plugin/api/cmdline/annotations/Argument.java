package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * A positional argument of a command. An array type takes all remaining arguments; another one
 * must be given unless it is optional.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Argument {
	// The value reaches CommandProvider.execute under this name.
	String name();

	// The type the argument's text is converted to before execute sees it.
	Class<?> type() default String.class;

	TranslatableText description();

	// This does not apply to an array type, which takes whatever arguments remain.
	boolean optional() default false;
}
