package oracle.dbtools.common.stmt;

/**
 * The type of a parameter named in a statement's text but never declared.
 */
public final class UnknownParameterType {
	/**
	 * Never instantiated; the class is used only as a type token.
	 */
	private UnknownParameterType() {
	}
}
