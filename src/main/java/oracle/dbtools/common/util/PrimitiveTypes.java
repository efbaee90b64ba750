package oracle.dbtools.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Conversions between text and the primitive (boxed) types, strings and enums.
 */
public final class PrimitiveTypes {

	private PrimitiveTypes() {
	}

	/**
	 * @return true if value is null, a boxed primitive, a character sequence or an enum constant.
	 */
	public static boolean isPrimitive(Object value) {
		// A char[] is not counted here, although string and valueOf handle it.
		return value == null || value instanceof CharSequence || value instanceof Number
				|| value instanceof Boolean || value instanceof Character || value instanceof Enum;
	}

	/**
	 * @return The text form of the value; null for null. A char[] gives its characters.
	 */
	public static String string(Object value) {
		if (value == null) {
			return null;
		}
		// toString on a char[] gives identity text, not its characters.
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		return value.toString();
	}

	/**
	 * Convert text to the given type (a primitive or boxed type, String, enum, BigDecimal,
	 * BigInteger, Path).
	 *
	 * @return The converted value; null when text is null
	 * @throws IllegalArgumentException when the text does not convert to the type
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T valueOf(CharSequence text, Class<T> type) {
		if (text == null) {
			return null;
		}
		final String s = text.toString();
		// Primitive types map to their wrappers, so int.class and Integer.class convert alike.
		final Class<?> t = wrapper(type);
		// Numbers, booleans, enums and big numbers read trimmed text. String, Character, Path and
		// char[] take it as given, so " x" is not a single character.
		final String v = s.trim();
		final Object result;
		if (t == String.class || t == CharSequence.class || t == Object.class) {
			result = s;
		} else if (t == Boolean.class) {
			// This never fails: anything but "true", in any case, gives false.
			result = Boolean.valueOf(v);
		} else if (t == Integer.class) {
			// NumberFormatException is an IllegalArgumentException, so parse failures match the
			// documented throw.
			result = Integer.valueOf(v);
		} else if (t == Long.class) {
			result = Long.valueOf(v);
		} else if (t == Short.class) {
			result = Short.valueOf(v);
		} else if (t == Byte.class) {
			result = Byte.valueOf(v);
		} else if (t == Double.class) {
			result = Double.valueOf(v);
		} else if (t == Float.class) {
			result = Float.valueOf(v);
		} else if (t == Character.class) {
			if (s.length() != 1) {
				throw new IllegalArgumentException("Not a single character: " + s);
			}
			result = s.charAt(0);
		} else if (t == BigDecimal.class) {
			result = new BigDecimal(v);
		} else if (t == BigInteger.class) {
			result = new BigInteger(v);
		} else if (t == Path.class) {
			result = Paths.get(s);
		} else if (t == char[].class) {
			result = s.toCharArray();
		} else if (t.isEnum()) {
			// The name must match a constant exactly, case included, or IllegalArgumentException
			// follows.
			result = Enum.valueOf((Class<Enum>) t, v);
		} else {
			throw new IllegalArgumentException("Cannot convert text to: " + type.getName());
		}
		return (T) result;
	}

	/**
	 * Convert a value to the given type: a number to another number type (a JSON number to long,
	 * for example), anything else through its text (see {@link #valueOf(CharSequence, Class)}).
	 *
	 * @return The converted value; null when value is null, the value itself when it is of the
	 *         type already
	 * @throws IllegalArgumentException when the value does not convert to the type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T valueOf(Object value, Class<T> type) {
		final Class<?> t = wrapper(type);
		if (value == null || t.isInstance(value)) {
			return (T) value;
		}
		// Narrowing truncates and wraps silently: 3.9 to Integer gives 3, and 300 to Byte gives
		// 44. BigDecimal and BigInteger are left to the text route, so Double 0.1 becomes
		// BigDecimal 0.1.
		if (value instanceof Number && Number.class.isAssignableFrom(t) && t != BigDecimal.class
				&& t != BigInteger.class) {
			final Number n = (Number) value;
			final Object result = t == Integer.class ? (Object) n.intValue()
					: t == Long.class ? (Object) n.longValue()
							: t == Short.class ? (Object) n.shortValue()
									: t == Byte.class ? (Object) n.byteValue()
											: t == Double.class ? (Object) n.doubleValue() : (Object) n.floatValue();
			return (T) result;
		}
		// Everything else goes through its text, e.g. Boolean.TRUE to String gives "true".
		return valueOf(string(value), type);
	}

	private static Class<?> wrapper(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		} else if (type == char.class) {
			return Character.class;
		}
		return type;
	}
}
