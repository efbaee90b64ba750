package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.relational.SchemaObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A database user of a storage design, with the relational model's schema it implements.
 */
public class UserOracle extends AbstractStorageObjectOracle {

	/**
	 * The text fields start as empty strings rather than null, and the four list fields are built
	 * up from that empty start by addItem.
	 */
	private String authType = "";
	/**
	 * Both tablespace references stay null until set.
	 */
	private TableSpaceOracle defTableSpace;
	private String externalName = "";
	private String privileges = "";
	private String privilegesWithAdminOption = "";
	private String profile = "";
	private String roles = "";
	private String rolesWithAdminOption = "";
	private TemporaryTablespaceOracle tempTableSpace;

	public UserOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Matched by identity in UserSetOracle.getBySchemaObject, so the same SchemaObject instance
	 * must be set here for the lookup to find this user.
	 */
	private SchemaObject schemaObject;

	public SchemaObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(SchemaObject schemaObject) {
		this.schemaObject = schemaObject;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public void setDefTableSpace(TableSpaceOracle defTableSpace) {
		this.defTableSpace = defTableSpace;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivileges(String item) {
		// The new value is built from the current one, so each call adds to the list instead of
		// replacing it.
		this.privileges = addItem(privileges, item);
	}

	public String getPrivileges() {
		return privileges;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivilegesWithAdminOption(String item) {
		this.privilegesWithAdminOption = addItem(privilegesWithAdminOption, item);
	}

	public String getPrivilegesWithAdminOption() {
		return privilegesWithAdminOption;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setRoles(String item) {
		this.roles = addItem(roles, item);
	}

	public String getRoles() {
		return roles;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setRolesWithAdminOption(String item) {
		this.rolesWithAdminOption = addItem(rolesWithAdminOption, item);
	}

	public String getRolesWithAdminOption() {
		return rolesWithAdminOption;
	}

	public void setTempTableSpace(TemporaryTablespaceOracle tempTableSpace) {
		this.tempTableSpace = tempTableSpace;
	}
}
