package oracle.dbtools.dbapi;

/**
 * Names the bundle {@code DBAPIMessages.properties} of the database API's messages, for
 * {@link oracle.dbtools.common.TranslatableMessage}.
 */
public final class DBAPIMessages {

	/**
	 * Never made; the class only names the message bundle.
	 */
	private DBAPIMessages() {
	}
}
