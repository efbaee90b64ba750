package oracle.dbtools.common.tash;

import oracle.dbtools.common.util.Lookup;

/**
 * Parses templates. The syntax is the usual moustache tags: {@code {{name}}} for a value (empty
 * when missing), {@code {{#name}}...{{/name}}} for text shown when the value is set (not null,
 * false or empty), {@code {{^name}}...{{/name}}} when it is not, {@code {{> name}}} for a partial
 * template and {@code {{! comment}}}.
 */
public interface TashTemplates {

	/**
	 * @param text     The template text
	 * @param partials Where partials are found; null when there are none
	 * @throws IllegalArgumentException when the text has unbalanced sections
	 */
	TashTemplate template(String text, Lookup<TashTemplate> partials);
}
