package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Ready-made {@link Translatable}s.
 */
public final class Translatables {

	private Translatables() {
	}

	/**
	 * @return the text as it is, in every locale (such as a message from the database)
	 */
	public static Translatable notTranslatable(String text) {
		// The locale is ignored, and null text stays null.
		return locale -> text;
	}
}
