package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text with {@code {name}} placeholders, such as {@code {status}.html}. A name is made of letters,
 * digits and {@code _ . - + ? *}; braces around anything else (such as CSS rules) are plain text.
 */
public final class Template {

	public Template(String text) {
		this.text = text;
		List<String> names = new ArrayList<>();
		Matcher m = PLACEHOLDER.matcher(text);
		// Duplicates collapse to their first position, so "{a}{b}{a}" gives parameters [a, b].
		while (m.find()) {
			names.add(m.group(1));
		}
		this.parameters = Collections.unmodifiableList(new ArrayList<>(new LinkedHashSet<>(names)));
	}

	/**
	 * @return the text with every placeholder replaced by its value; a placeholder without a value
	 *         stays as written
	 */
	public String encode(Map<String, String> values) {
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			String value = values.get(m.group(1));
			// quoteReplacement keeps "$" and "\" in values literal. An unknown placeholder is put
			// back exactly as matched, braces included.
			m.appendReplacement(b, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(b);
		return b.toString();
	}

	/**
	 * @return the text with the placeholder replaced by the value
	 */
	public String encode(String name, String value) {
		return encode(Collections.singletonMap(name, value));
	}

	/**
	 * @return the placeholder names, in order of first appearance
	 */
	public Iterable<String> parameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return text;
	}

	private final List<String> parameters;
	private final String text;

	/**
	 * The trailing '-' in the class is literal. At least one character is needed, so "{}" and "{
	 * color: red }" stay plain text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_.+?*-]+)\\}");
}
