package oracle.dbtools.plugin.api.i18n;

import java.util.Locale;

/**
 * Text that can be rendered in a given locale.
 */
public interface Translatable {
	/**
	 * @param locale the locale, null for the default locale
	 * @return the text in that locale
	 */
	String toString(Locale locale);
}
