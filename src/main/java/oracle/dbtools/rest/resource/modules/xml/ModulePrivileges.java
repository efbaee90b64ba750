package oracle.dbtools.rest.resource.modules.xml;

/**
 * Gives the privilege protecting a module.
 */
public interface ModulePrivileges {
	/**
	 * @return the name of the privilege, null for none
	 */
	String modulePrivilege(String moduleName);
}
