package oracle.dbtools.crest.util.string;

import java.util.Comparator;

/**
 * Orders objects by their text ({@code toString()}).
 */
public class ToStringComparator implements Comparator<Object> {

	@Override
	public int compare(Object one, Object two) {
		// null compares as the text "null".
		return String.valueOf(one).compareTo(String.valueOf(two));
	}
}
