package oracle.dbtools.crest.model.design;

import java.awt.Font;
import java.util.List;

/**
 * An object whose fonts may be set one by one: each font object is known by its name (title,
 * column, key, text, attribute).
 */
public interface EditableFonts {

	/**
	 * These names are the ones passed to getFontObject.
	 */
	String FO_TITLE = "Title"; //$NON-NLS-1$
	String FO_COLUMN = "Column"; //$NON-NLS-1$
	String FO_KEY = "Key"; //$NON-NLS-1$
	String FO_TEXT = "Text"; //$NON-NLS-1$
	String FO_ATTRIBUTE = "Attribute"; //$NON-NLS-1$

	/**
	 * @return the font object of that name
	 */
	FontObject getFontObject(String name);

	/**
	 * @return the font objects, in a list that may be changed
	 */
	List getEditableFonts();

	/**
	 * A named font.
	 */
	class FontObject {

		private final String name;

		private final Font font;

		public FontObject(String name, Font font) {
			this.name = name;
			this.font = font;
		}

		public String getName() {
			return name;
		}

		public Font getFont() {
			return font;
		}

	}
}
