/*
 * Converts JSON text to plain Java values and back. read parses into a Jackson tree, and value
 * walks it recursively, producing MapObject, ArrayValue, Boolean, Long, BigInteger, BigDecimal,
 * String or null. write walks a Java value recursively and emits it through a JSONWriter, so what
 * read produced can be written again. ImmutableBean values are written by reflection over their
 * public no-argument methods, as filtered by the Serialize policy.
 */
package oracle.dbtools.json.objects;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.objects.SerializationPolicy;
import oracle.dbtools.objects.Serialize;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * {@link JSONObjects} on Jackson's tree model: objects become {@link JSONObject}, arrays {@link JSONArray} Lists,
 * whole numbers Long (BigInteger when larger), other numbers BigDecimal.
 */
@Provides
public class JSONObjectsProvider implements JSONObjects {

	@Override
	public Object read(Reader in) throws IOException {
		try {
			return value(MAPPER.readTree(in));
		} catch (JsonProcessingException e) {
			// Parse errors surface as a plain IOException carrying Jackson's message without its
			// location details.
			throw new IOException(e.getOriginalMessage(), e);
		}
	}

	private static Object value(JsonNode node) {
		// Null, JSON null and missing nodes all become Java null.
		if (node == null || node.isNull() || node.isMissingNode()) {
			return null;
		}
		if (node.isObject()) {
			Map<String, Object> properties = new LinkedHashMap<>();
			// The LinkedHashMap keeps the document's key order.
			node.fields().forEachRemaining(e -> properties.put(e.getKey(), value(e.getValue())));
			return new MapObject(properties);
		}
		if (node.isArray()) {
			ArrayValue values = new ArrayValue();
			node.forEach(e -> values.add(value(e)));
			return values;
		}
		if (node.isBoolean()) {
			return node.booleanValue();
		}
		if (node.isIntegralNumber()) {
			// For example, 9223372036854775807 fits a long and becomes a Long; 9223372036854775808
			// does not fit and becomes a BigInteger.
			return node.canConvertToLong() ? (Object) node.longValue() : node.bigIntegerValue();
		}
		if (node.isNumber()) {
			// Any non-integral number, such as 1.5, becomes a BigDecimal.
			return node.decimalValue();
		}
		// The nodes left here are text, returned as their string.
		return node.asText();
	}

	@Override
	public void write(JSONWriter out, Object value) {
		if (value == null) {
			out.nullValue();
		} else if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
			out.value(value.toString());
		} else if (value instanceof Number) {
			out.value((Number) value);
		} else if (value instanceof Boolean) {
			out.value(((Boolean) value).booleanValue());
		} else if (value instanceof Map) {
			out.startObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.propertyName(String.valueOf(e.getKey()));
				write(out, e.getValue());
			}
			out.endObject();
		} else if (value instanceof MapObject) {
			write(out, ((MapObject) value).properties);
		} else if (value instanceof Iterable) {
			out.startArray();
			for (Object element : (Iterable<?>) value) {
				write(out, element);
			}
			out.endArray();
		} else if (value.getClass().isArray()) {
			out.startArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				write(out, Array.get(value, i));
			}
			out.endArray();
		} else if (value instanceof ImmutableBean) {
			out.startObject();
			for (Method method : value.getClass().getMethods()) {
				// A @Serialize on the declaring class takes precedence over one on the method;
				// with neither, the policy is ALWAYS.
				Serialize serialize = method.getDeclaringClass().getAnnotation(Serialize.class);
				if (serialize == null) {
					serialize = method.getAnnotation(Serialize.class);
				}
				SerializationPolicy policy = serialize == null ? SerializationPolicy.ALWAYS : serialize.value();
				// Only non-static, parameterless, non-void methods not declared by Object count as
				// properties, which skips getClass and hashCode. Each property is named by the
				// method name as is, in the order getMethods returns them, which the JVM does not
				// fix.
				if (method.getParameterCount() == 0 && method.getReturnType() != void.class
						&& method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())
						&& policy != SerializationPolicy.NEVER) {
					Object property = invoke(method, value);
					// Under ALWAYS, a null result is written as JSON null; under any other policy
					// that passed the NEVER check, a null result is left out.
					if (property != null || policy == SerializationPolicy.ALWAYS) {
						out.propertyName(method.getName());
						write(out, property);
					}
				}
			}
			out.endObject();
		} else {
			// Any other type, for example a Date, is rejected with its class name as the message.
			throw new IllegalArgumentException(value.getClass().getName());
		}
	}

	/**
	 * Forces access so that public methods of non-public classes can be called. An unchecked
	 * exception thrown by the method is rethrown as is; a checked one is wrapped in
	 * IllegalStateException.
	 */
	private static Object invoke(Method method, Object bean) {
		try {
			method.setAccessible(true);
			return method.invoke(bean);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A JSON array: a List of its values.
	 */
	private static final class ArrayValue extends ArrayList<Object> implements JSONArray {
		@Override
		public Iterable<Object> values() {
			return this;
		}

		private static final long serialVersionUID = 1L;
	}

	/**
	 * One mapper serves all reads and is also offered to the injector as the ObjectMapper.
	 */
	@Provides(ObjectMapper.class)
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * A read-only view over the parsed properties; get returns null both for an absent name and
	 * for a JSON null value.
	 */
	private static final class MapObject implements JSONObject {
		MapObject(Map<String, Object> properties) {
			this.properties = properties;
		}

		@Override
		public Object get(String name) {
			return properties.get(name);
		}

		@Override
		public String toString() {
			return properties.toString();
		}

		private final Map<String, Object> properties;
	}
}
