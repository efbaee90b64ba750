package oracle.dbtools.sqlcl.commands.dg;

/**
 * The outcome of a request to the broker: the severity of the reply (0 for success, 16501 for a
 * failed request) and the broker's error number.
 */
public class DgStatus {
	public int severity;

	public int dmonError;
}
