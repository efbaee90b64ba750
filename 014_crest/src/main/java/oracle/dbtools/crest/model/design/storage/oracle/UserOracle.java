package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.relational.SchemaObject;

/**
 * A database user of a storage design, with the relational model's schema it implements.
 */
public class UserOracle extends AbstractStorageObjectOracle {

	public UserOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private SchemaObject schemaObject;

	public SchemaObject getSchemaObject() {
		return schemaObject;
	}

	public void setSchemaObject(SchemaObject schemaObject) {
		this.schemaObject = schemaObject;
	}

	private String authType = "";
	public void setAuthType(String authType) {
		this.authType = authType;
	}

	private TableSpaceOracle defTableSpace;
	public void setDefTableSpace(TableSpaceOracle defTableSpace) {
		this.defTableSpace = defTableSpace;
	}

	private String externalName = "";
	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	private String privileges = "";
	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	private String privilegesWithAdminOption = "";
	public void setPrivilegesWithAdminOption(String privilegesWithAdminOption) {
		this.privilegesWithAdminOption = privilegesWithAdminOption;
	}

	private String profile = "";
	public void setProfile(String profile) {
		this.profile = profile;
	}

	private String roles = "";
	public void setRoles(String roles) {
		this.roles = roles;
	}

	private String rolesWithAdminOption = "";
	public void setRolesWithAdminOption(String rolesWithAdminOption) {
		this.rolesWithAdminOption = rolesWithAdminOption;
	}

	private TemporaryTablespaceOracle tempTableSpace;
	public void setTempTableSpace(TemporaryTablespaceOracle tempTableSpace) {
		this.tempTableSpace = tempTableSpace;
	}
}
