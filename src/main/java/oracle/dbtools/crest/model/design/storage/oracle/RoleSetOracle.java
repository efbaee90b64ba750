/*
 * Collects the roles of a storage design and always creates them as RoleOraclev9i, unlike the
 * permissions set, which chooses by release.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.RoleOraclev9i;

/**
 * The Role objects of a storage design of the maker's database.
 */
public class RoleSetOracle extends StorageObjectSet {

	public RoleSetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public ModelIDObject createElement(String id) {
		RoleOraclev9i element = new RoleOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return new RoleOraclev9i[0];
	}

	/**
	 * Shortcut for createElement with a null ID. The cast is sound because createElement here
	 * always returns a RoleOraclev9i.
	 */
	public RoleOraclev9i createRole() {
		return (RoleOraclev9i) createElement(null);
	}
}
