package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A database role in a storage design of the maker's database.
 */
public class RoleOracle extends AbstractStorageObjectOracle {

	public RoleOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String authType = "";
	public void setAuthType(String authType) {
		this.authType = authType;
	}

	private String authTypes = "";
	public String getAuthTypes() {
		return authTypes;
	}

	private String identified = "";
	public void setIdentified(String identified) {
		this.identified = identified;
	}

	private boolean isNullInstance = false;
	public void setIsNullInstance(boolean isNullInstance) {
		this.isNullInstance = isNullInstance;
	}

	private String pack = "";
	public void setPack(String pack) {
		this.pack = pack;
	}

	private String privileges = "";
	public void setPrivileges(String privileges) {
		this.privileges = privileges;
	}

	private String privilegesWithAdminOption = "";
	public void setPrivilegesWithAdminOption(String privilegesWithAdminOption) {
		this.privilegesWithAdminOption = privilegesWithAdminOption;
	}

	private String roles = "";
	public void setRoles(String roles) {
		this.roles = roles;
	}

	private String rolesWithAdminOption = "";
	public void setRolesWithAdminOption(String rolesWithAdminOption) {
		this.rolesWithAdminOption = rolesWithAdminOption;
	}

	private String schema = "";
	public void setSchema(String schema) {
		this.schema = schema;
	}

	private boolean storableNullInstance = false;
	public void setStorableNullInstance(boolean storableNullInstance) {
		this.storableNullInstance = storableNullInstance;
	}
}
