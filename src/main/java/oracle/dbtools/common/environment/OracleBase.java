package oracle.dbtools.common.environment;

import java.nio.file.Path;

/**
 * The database's base folder (ORACLE_BASE), below which it keeps its data and job files.
 */
public final class OracleBase {

	/**
	 * The path is kept as given; it is neither resolved nor checked to exist.
	 */
	public OracleBase(Path path) {
		this.path = path;
	}

	public Path path() {
		return path;
	}

	private final Path path;
}
