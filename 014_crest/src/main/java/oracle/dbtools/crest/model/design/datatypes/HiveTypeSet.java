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
			String hive = type.getDataTypePresentationForHive().replace('<', '(').replace('>', ')')
					.toLowerCase(Locale.ROOT);
			if (hive.equals(definition)) {
				return type;
			}
		}
		return null;
	}
}
