package oracle.dbtools.standalone;

/**
 * The server could not bind its port because another process holds it.
 */
public class PortInUseException extends Exception {

	public PortInUseException(String host, int port, Throwable cause) {
		super(StandaloneMessages.format("PORT_IN_USE", host == null ? "*" : host, Integer.toString(port)), cause);
	}

	private static final long serialVersionUID = 1L;
}
