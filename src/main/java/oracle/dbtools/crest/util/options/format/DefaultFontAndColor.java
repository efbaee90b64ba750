package oracle.dbtools.crest.util.options.format;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.EditableFonts;

/**
 * The default fonts and colors of one kind of diagram object (a label, the relationship
 * attributes): each font object of {@link EditableFonts} in a plain dialog font unless set.
 */
public class DefaultFontAndColor implements EditableFonts {

	private final String objectType;

	private final List<FontObject> fonts = new ArrayList<FontObject>();

	public DefaultFontAndColor(String objectType) {
		this.objectType = objectType;
		// One entry per font object name, in this order, each a new Dialog plain 10 point font.
		for (String name : new String[] { FO_TITLE, FO_COLUMN, FO_KEY, FO_TEXT, FO_ATTRIBUTE }) {
			fonts.add(new FontObject(name, new Font(Font.DIALOG, Font.PLAIN, 10)));
		}
	}

	public String getObjectType() {
		return objectType;
	}

	public FontObject getFontObject(String name) {
		for (FontObject font : fonts) {
			// Linear search returning the first match; an unknown or null name gives null.
			if (font.getName().equals(name)) {
				return font;
			}
		}
		return null;
	}

	public List getEditableFonts() {
		// The live list, so changes made through it change these defaults.
		return fonts;
	}
}
