package oracle.dbtools.crest.model.design;

import java.util.ArrayList;

/**
 * The keys and indexes of a container.
 */
public class KeyObjectSet<T extends DesignObject> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the key of that name, null for none
	 */
	public T getByName(String name) {
		for (T key : this) {
			if (key.getName().equals(name)) {
				return key;
			}
		}
		return null;
	}
}
