/*
 * Wraps a non-null Class as a lookup key; two qualifiers are equal only when they hold the same
 * Class object, and they hash as that class does.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Objects;

/**
 * Names the type of the instances that a lookup asks for.
 */
public final class TypeQualifier<T> {

	public static <T> TypeQualifier<T> provides(Class<T> type) {
		return new TypeQualifier<>(type);
	}

	private TypeQualifier(Class<T> type) {
		this.type = Objects.requireNonNull(type);
	}

	public Class<T> type() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		// Class objects are compared by identity, so one class name loaded by two class loaders
		// gives unequal qualifiers.
		return obj instanceof TypeQualifier && ((TypeQualifier<?>) obj).type == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public String toString() {
		return "provides(" + type.getName() + ")";
	}

	private final Class<T> type;
}
