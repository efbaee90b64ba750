package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection helpers.
 */
public final class Collections {

	private Collections() {
	}

	/**
	 * @return a read-only copy of the list, empty for null
	 */
	public static <T> List<T> unmodifiableList(List<? extends T> list) {
		// The list is copied first, so later changes to the argument do not show through.
		return list == null ? java.util.Collections.emptyList()
				: java.util.Collections.unmodifiableList(new ArrayList<>(list));
	}
}
