package oracle.dbtools.crest.model.design.storage;

/**
 * The physical (storage) model of a relational design for one database type.
 */
public class StorageDesign {

	/**
	 * @return whether the name holds a character that a name without quotes cannot: one other
	 *         than a letter, a digit, '_', '$' or '#'
	 */
	public static boolean hasForbiddenCharsOracle(String name) {
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
				return true;
			}
		}
		return false;
	}
}
