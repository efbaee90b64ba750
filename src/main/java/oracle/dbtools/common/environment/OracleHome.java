package oracle.dbtools.common.environment;

/**
 * A database software installation (ORACLE_HOME), known by its name.
 */
public final class OracleHome {

	/**
	 * Only the name is kept; no file-system location is stored.
	 */
	public OracleHome(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	private final String name;
}
