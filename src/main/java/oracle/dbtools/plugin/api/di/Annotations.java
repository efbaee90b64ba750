package oracle.dbtools.plugin.api.di;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes instances of annotation types at run time, from values given by member name.
 */
@Provides
public class Annotations {

	/**
	 * Values are checked against the type's members only in build.
	 */
	public <A extends Annotation> Builder<A> create(Class<A> type) {
		return new Builder<>(type);
	}

	public static final class Builder<A extends Annotation> {
		Builder(Class<A> type) {
			this.type = type;
		}

		/**
		 * A later call for the same name replaces the earlier value. A name that is not a member
		 * is kept but never read.
		 */
		public Builder<A> property(String name, Object value) {
			values.put(name, value);
			return this;
		}

		/**
		 * @return the annotation: each member gives its value, else its default
		 * @throws IllegalStateException when a member without default has no value
		 */
		public A build() {
			final Map<String, Object> all = new HashMap<>();
			// For an annotation type, the declared methods are exactly its members.
			for (Method member : type.getDeclaredMethods()) {
				final Object value = values.containsKey(member.getName()) ? values.get(member.getName())
						: member.getDefaultValue();
				if (value == null) {
					throw new IllegalStateException(type.getName() + "." + member.getName());
				}
				all.put(member.getName(), value);
			}
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
				switch (m.getName()) {
				case "annotationType":
					return type;
				case "hashCode":
					return all.hashCode();
				case "equals":
					// A built annotation is equal only to itself.
					return proxy == args[0];
				case "toString":
					return "@" + type.getName() + all;
				default:
					final Object value = all.get(m.getName());
					// Object arrays are copied on every call, so a caller cannot change the stored
					// value. Primitive arrays are returned as stored.
					return value instanceof Object[] ? Arrays.copyOf((Object[]) value, ((Object[]) value).length) : value;
				}
			}));
		}

		private final Class<A> type;
		private final Map<String, Object> values = new HashMap<>();
	}
}
