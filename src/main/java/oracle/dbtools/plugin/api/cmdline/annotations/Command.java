package oracle.dbtools.plugin.api.cmdline.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Declares a command of the command line: its name, help text, options and positional arguments.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Command {
	String name();

	TranslatableText description();

	/**
	 * Values of these options are converted to their declared types, unlike options added in
	 * CommandProvider.options, which arrive as text.
	 */
	Option[] options() default {};

	/**
	 * Positional values are matched in the order listed here.
	 */
	Argument[] arguments() default {};
}
