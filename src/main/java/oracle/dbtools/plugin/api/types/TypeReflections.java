/*
 * Holds a read-only list of classes in the order given; of copies the argument array first, so
 * later changes to the caller's array do not show.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of classes.
 */
public final class TypeReflections implements Iterable<Class<?>> {

	public static TypeReflections of(Class<?>... types) {
		return new TypeReflections(Arrays.asList(types.clone()));
	}

	private TypeReflections(List<Class<?>> types) {
		// Iterators from this list refuse remove.
		this.types = Collections.unmodifiableList(types);
	}

	@Override
	public Iterator<Class<?>> iterator() {
		return types.iterator();
	}

	private final List<Class<?>> types;
}
