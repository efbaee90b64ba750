package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;

/**
 * The process expected to read the secret value from stdin but it was not
 * piped or redirected.
 */
public class RedirectStdinException extends TranslatableExceptionBase {
  
  private static final long serialVersionUID = -5497332750664095467L;

  /**
   * Takes no arguments; the whole message comes from the ERROR_REDIRECT_STDIN key.
   */
  public RedirectStdinException(){
    super(JDBCPoolMessages.from("ERROR_REDIRECT_STDIN"));
  }
}
