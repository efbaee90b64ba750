/*
 * A translatable exception whose message is USER_CREDENTIALS_NOT_FOUND, filled with the
 * sub-command, the username and the pool folder as a string; poolFolder must not be null.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

public class CredentialsNotFoundException extends TranslatableExceptionBase {
	private static final long serialVersionUID = 5656753312849600510L;

	CredentialsNotFoundException(String subCommand, String username, Path poolFolder) {
        super(JDBCPoolMessages.from("USER_CREDENTIALS_NOT_FOUND",subCommand,username,poolFolder.toString()));
    }
}
