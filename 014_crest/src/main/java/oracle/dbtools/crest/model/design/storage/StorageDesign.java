package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * The physical (storage) model of a relational design for one database type.
 */
public class StorageDesign {

	private final RDBMSType rdbmsType;

	private final Map<String, ModelIDObject> storageObjects = new HashMap<String, ModelIDObject>();

	public StorageDesign(RDBMSType rdbmsType) {
		this.rdbmsType = rdbmsType;
	}

	public RDBMSType getRDBMSType() {
		return rdbmsType;
	}

	/**
	 * Keeps the storage object of the model object with that ID.
	 */
	public void putStorageObject(String id, ModelIDObject object) {
		storageObjects.put(id, object);
	}

	/**
	 * @return the storage object of the model object with that ID, null for none
	 */
	public ModelIDObject getStorageObject(String id) {
		return storageObjects.get(id);
	}

	/**
	 * Forgets the storage object.
	 */
	public void unregisterModelIDObject(ModelIDObject object) {
		storageObjects.values().remove(object);
	}

	/**
	 * Stands for a storage design that could not be made; tells why.
	 */
	public static class NullStorageDesign extends StorageDesign {

		private final String name;

		private final List<String> message = new ArrayList<String>();

		public NullStorageDesign(String name, RDBMSType rdbmsType) {
			super(rdbmsType);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public List<String> getMessage() {
			return message;
		}
	}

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
