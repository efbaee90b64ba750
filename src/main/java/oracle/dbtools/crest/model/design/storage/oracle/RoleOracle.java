package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A database role in a storage design of the maker's database.
 */
public class RoleOracle extends AbstractStorageObjectOracle {

	/**
	 * All text settings start empty rather than null, so callers can compare or append without a
	 * null check.
	 */
	private String authType = "";
	private String identified = "";
	private boolean isNullInstance = false;
	private String pack = "";
	private String privileges = "";
	private String privilegesWithAdminOption = "";
	private String roles = "";
	private String rolesWithAdminOption = "";
	private String schema = "";
	private boolean storableNullInstance = false;

	public RoleOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	/** The ways a role is identified, as DDL writes them after IDENTIFIED. */
	private static final String[] AUTH_TYPES = { "BY PASSWORD", "EXTERNALLY", "GLOBALLY", "USING PACKAGE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	/**
	 * This returns the one shared array, not a copy, so callers must not write into it or every
	 * later caller sees the change.
	 */
	public static String[] getAuthTypes() {
		return AUTH_TYPES;
	}

	public void setIdentified(String identified) {
		this.identified = identified;
	}

	public void setIsNullInstance(boolean isNullInstance) {
		this.isNullInstance = isNullInstance;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	/**
	 * Adds an item (one dictionary row's) to the list, separated by ", ".
	 */
	public void setPrivileges(String item) {
		// Despite the set- name, each call appends through addItem instead of replacing, so the
		// list only grows. The matching getter returns the joined text.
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

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public void setStorableNullInstance(boolean storableNullInstance) {
		this.storableNullInstance = storableNullInstance;
	}
}
