package oracle.dbtools.sqlcl.commands.dg;

/**
 * A database version, major and minor.
 */
public class DgDBVersion {
	public final int majorVersion;

	public final int minorVersion;

	public DgDBVersion(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/** @return true when this version is older than the other */
	public boolean lessThan(DgDBVersion other) {
		return majorVersion < other.majorVersion
				|| (majorVersion == other.majorVersion && minorVersion < other.minorVersion);
	}
}
