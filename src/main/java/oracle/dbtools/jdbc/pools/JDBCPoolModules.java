package oracle.dbtools.jdbc.pools;

import oracle.dbtools.rest.resource.modules.xml.XMLResourceModuleSet;

/**
 * The resource modules that a pool defines itself.
 */
public interface JDBCPoolModules {
	/**
	 * JDBCPoolModulesDispatcher matches request paths against the base paths of these modules.
	 */
	XMLResourceModuleSet metadata();
}
