package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The database users of a storage design.
 */
public class UserSetOracle extends StorageObjectSet {

	public UserSetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * @return a new user of the design, in the set
	 */
	public UserOracle createUser() {
		// Passes a null id, so this call gives the new user no object ID.
		return (UserOracle) createElement(null);
	}

	@Override
	public ModelIDObject createElement(String id) {
		// The id and parent are set before the user is added, so the returned user is already a
		// member of this set.
		UserOracle user = new UserOracle(getStorageDesign());
		user.setObjectID(id);
		user.setParent(this);
		add(user);
		return user;
	}

	@Override
	public Object[] getProtoTypeArray() {
		// An empty array that carries the element type UserOracle.
		return new UserOracle[0];
	}

	/**
	 * @return the user that implements the schema, null for none
	 */
	public UserOracle getBySchemaObject(SchemaObject schemaObject) {
		for (Iterator it = iterator(); it.hasNext();) {
			UserOracle user = (UserOracle) it.next();
			// Compares by identity, not equals. The first match wins, and a null schema matches no
			// user, not even one with no schema set.
			if (schemaObject != null && user.getSchemaObject() == schemaObject) {
				return user;
			}
		}
		return null;
	}
}
