package oracle.dbtools.crest.model.design.datatypes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The structured or collection types of a data types model, found by their definition in Hive.
 */
public class HiveTypeSet<T extends Datatype> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param definition a Hive type with round brackets in lower case, e.g. map(string,int)
	 * @return the type whose Hive definition, written that way, is the one given; null for none
	 */
	public T findByChangedHiveType(String definition) {
		for (T type : this) {
			// Angle brackets become round ones and the text is lowered with Locale.ROOT, so
			// map<STRING,INT> matches map(string,int). The definition passed in is compared as
			// given and must already be in that form.
			String hive = type.getDataTypePresentationForHive().replace('<', '(').replace('>', ')')
					.toLowerCase(Locale.ROOT);
			if (hive.equals(definition)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the type of that name, null for none
	 */
	public T getByName(String name) {
		for (T type : this) {
			// The first type of that name wins. A type whose name is null makes this throw.
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * @return the type with that object ID, null for none
	 */
	public T getObjectByID(String id) {
		for (T type : this) {
			if (type.getObjectID().equals(id)) {
				return type;
			}
		}
		return null;
	}
}
