package oracle.dbtools.objects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the {@link SerializationPolicy} of a bean type's properties, or of one property method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Serialize {
	// Runtime retention lets the policy be read by reflection. On a method it applies to that
	// property only.
	SerializationPolicy value();
}
