package oracle.dbtools.crest.model.design;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies a naming standard to the keys, constraints and indexes of one kind of container.
 *
 * @param <T> the kind of container
 */
public abstract class AbstractApplyNamingStandards<T> {

	/**
	 * Case is ignored, and the text may hold no comma or parenthesis.
	 */
	private static final Pattern SUBSTR = Pattern
			.compile("(?i)SUBSTR\\(\\s*([^,()]*?)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)"); //$NON-NLS-1$

	/**
	 * Renames the keys, constraints and indexes of the container.
	 */
	public abstract void apply(T container);

	/**
	 * Replaces each clause {@code SUBSTR(text, begin, end)} of a name by the characters begin to
	 * end (counted from 1, end included) of the text.
	 */
	protected static String process_SUBSTR_Clause(String name) {
		Matcher m = SUBSTR.matcher(name);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String text = m.group(1);
			// Example: SUBSTR(ABCDEF, 2, 4) gives BCD. A begin below 1 counts as 1, and an end
			// past the text is cut to its length.
			int begin = Math.max(1, Integer.parseInt(m.group(2)));
			int end = Math.min(text.length(), Integer.parseInt(m.group(3)));
			// quoteReplacement stops a $ or \ in the text from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(begin > end ? "" : text.substring(begin - 1, end)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
