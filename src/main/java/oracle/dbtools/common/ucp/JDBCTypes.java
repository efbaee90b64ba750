package oracle.dbtools.common.ucp;

import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * Tests and casts of JDBC objects that may wrap the type of interest (pooled connections wrap
 * the driver's connection).
 */
public final class JDBCTypes {

	private JDBCTypes() {
	}

	/**
	 * @return true when the object is, or wraps, the type
	 */
	public static boolean isInstanceOf(Class<?> type, Wrapper target) {
		// Null is neither an instance nor a wrapper of anything.
		if (target == null) {
			return false;
		}
		// A direct instance is answered without asking the wrapper chain.
		if (type.isInstance(target)) {
			return true;
		}
		try {
			// A failure to tell counts as not wrapping, so callers never see SQLException.
			return target.isWrapperFor(type);
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * @return The object as the type, unwrapping it when needed
	 * @throws IllegalArgumentException when it neither is nor wraps the type
	 */
	public static <T> T downcast(Wrapper target, Class<T> type) {
		if (type.isInstance(target)) {
			return type.cast(target);
		}
		try {
			// The SQLException is kept as the cause; the message is the type name.
			return target.unwrap(type);
		} catch (SQLException e) {
			throw new IllegalArgumentException(type.getName(), e);
		}
	}

	/**
	 * Same as {@link #downcast(Wrapper, Class)}.
	 */
	public static <T> T unwrap(Wrapper target, Class<T> type) {
		return downcast(target, type);
	}
}
