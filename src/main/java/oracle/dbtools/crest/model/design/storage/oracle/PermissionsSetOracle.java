/*
 * Collects privilege grants for a storage design and picks the element class by the design's
 * release. A StorageDesignOraclev10g gets PermissionsOraclev10g elements; any other design gets
 * PermissionsOraclev9i.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.PermissionsOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;

/**
 * The Permissions objects of a storage design of the maker's database, of its release's class.
 */
public class PermissionsSetOracle extends StorageObjectSet {

	public PermissionsSetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public ModelIDObject createElement(String id) {
		// The choice is made per call from the current storage design. Assigning the result to
		// PermissionsOraclev9i compiles only because the v10g class is a subtype of it, which is
		// also why the v9i prototype array can hold either kind.
		PermissionsOraclev9i element = getStorageDesign() instanceof StorageDesignOraclev10g
				? new PermissionsOraclev10g(getStorageDesign()) : new PermissionsOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return new PermissionsOraclev9i[0];
	}

	/**
	 * Passes a null ID through createElement. The cast holds because both branches there yield a
	 * PermissionsOraclev9i.
	 */
	public PermissionsOraclev9i createPermissions() {
		return (PermissionsOraclev9i) createElement(null);
	}
}
