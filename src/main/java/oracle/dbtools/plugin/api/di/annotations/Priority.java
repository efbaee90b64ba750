package oracle.dbtools.plugin.api.di.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Orders the providers of a type: the lower value comes first and wins where one instance is
 * injected. Providers without it have priority {@link #DEFAULT}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Priority {
	// Lower values come first. For example, 500 comes before any provider without the annotation.
	int DEFAULT = 1000;

	int value();
}
