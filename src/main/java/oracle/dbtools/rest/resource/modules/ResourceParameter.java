package oracle.dbtools.rest.resource.modules;

/**
 * A parameter of a resource handler.
 */
public interface ResourceParameter {

	/**
	 * How a parameter's type is named: by the database's type names ({@code VARCHAR2},
	 * {@code NUMBER}, ...) or by the module's own ({@code STRING}, {@code INT}, ...).
	 */
	enum TypeSystem {
		/**
		 * Decides how a parameter's type name is mapped to a database type.
		 */
		DATABASE, MODULE
	}
}
