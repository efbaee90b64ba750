package oracle.dbtools.raptor.utils;

/**
 * An entry of a tnsnames.ora file: its alias and its connect descriptor.
 */
public class TCPTNSEntry {

	private final String name;

	/**
	 * TNSHelper passes the descriptor with all whitespace removed.
	 */
	private final String spec;

	public TCPTNSEntry(String name, String spec) {
		this.name = name;
		this.spec = spec;
	}

	/** @return the alias */
	public String getName() {
		return name;
	}

	/** @return the connect descriptor, as it goes after "@" in a thin URL */
	public String getSpecUrl() {
		return spec;
	}

	/** @return the thin-driver URL of the entry */
	public String getJDBCUrl() {
		// For example, spec "(DESCRIPTION=(ADDRESS=...))" gives
		// "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=...))".
		return "jdbc:oracle:thin:@" + spec; //$NON-NLS-1$
	}
}
