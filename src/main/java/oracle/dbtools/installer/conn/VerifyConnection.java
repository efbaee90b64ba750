/*
 * Checks that a user can log in to the database, using a console, a log, connection parameters, an
 * optional configuration, a user name, a password and an interactive flag supplied through
 * Builder. Both checks copy the connection parameters, add the resolved "db.url" and the factory
 * "conn.factory.type" moniker, and then connect through UserConnect. verifyPublicUser makes one
 * attempt and reports the outcome as a number. verifyUser can reprompt for the password in
 * interactive mode and returns the user and password that worked.
 */
package oracle.dbtools.installer.conn;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

public class VerifyConnection {
  private final CommandConsole console;
  private final Log log;
  private final Map<String, String> connParams;
  private final Configuration conf;
  private final String username;
  private final String encryptedPassword;
  private final boolean interactive;
  
  public VerifyConnection(CommandConsole console, Log log, Map<String, String> connParams, Configuration conf,
      String username, String encryptedPassword, boolean interactive) {
    this.console = console;
    this.log = log;
    this.connParams = connParams;
    this.conf = conf;
    this.username = username;
    this.encryptedPassword = encryptedPassword;
    this.interactive = interactive;
  }

  /**
   * Returns 0 when the connection opens, and closes it at once; on SQLException it returns an
   * error code instead of throwing, and other exceptions propagate. The password comes from the
   * configuration's db.password or the "user.public.password" parameter, not from the builder's
   * password.
   */
  public int verifyPublicUser() throws Exception {
    String password = (conf != null ? conf.getPassword("db.password") : connParams.get("user.public.password"));
    String dbUrl = UserConnect.getDBUrl(conf, connParams);
    String moniker = UserConnect.getConnectionFactoryType(conf, connParams).moniker();
    final Map<String, String> connectionParams = 
        Immutables.maps().builder()
        .add(connParams)
        .add("db.url", dbUrl)
        .add("conn.factory.type", moniker)
        .build();
    
    try(Connection conn = UserConnect.getConnection(conf, connectionParams, username, password)) {
      return 0;
    } catch(SQLException se) {
      String errConnMsg = se.getMessage();
      int errCode = 0;
      SQLException sqlEx = se;
      
      // Stops at the first PASSWORD_INCORRECT_ERR in the chain; otherwise errCode ends as the last
      // link's code, so a two-link chain without that code returns the second link's code.
      while(sqlEx != null) {
        errCode = sqlEx.getErrorCode();
        if(errCode == PASSWORD_INCORRECT_ERR) {
          break;
        }
        sqlEx = sqlEx.getNextException();
      }
      
      // A wrong password is returned without logging; every other code is first logged with the
      // ERR_CONN_FAILED message.
      if(errCode == PASSWORD_INCORRECT_ERR) {
        return errCode;
      } else {
        String msg = SetupMessages.format("ERR_CONN_FAILED", username, dbUrl, errConnMsg);
        log.warning(msg);
        return errCode;
      }
    }
  }

  /**
   * Returns an immutable map from userType to the user name, plus "gateway.password" for
   * "gateway.user" or "db.password" otherwise, mapped to the password that connected; connect and
   * retry failures end in InstallerException.
   */
  public Map<String, String> verifyUser(String userType) throws Exception {
    String dbUrl = UserConnect.getDBUrl(conf, connParams);
    String moniker = UserConnect.getConnectionFactoryType(conf, connParams).moniker();
    final Map<String, String> connectionParams = 
        Immutables.maps().builder()
        .add(connParams)
        .add("db.url", dbUrl)
        .add("conn.factory.type", moniker)
        .build();
    
    int totalInvalidPwd = 0, totalInvalidUsr = 0;
    boolean connected = false;
    String dbPassword = encryptedPassword;
    Prompt passwordPrompt = null;
    boolean firstTimePrompt = true;
    
    try {
      while (!connected && totalInvalidPwd <= 2 && totalInvalidUsr <= 4) {
        // The first pass always uses the builder's password; only later interactive passes prompt,
        // using the gateway wording when userType is "gateway.user".
        if(interactive && !firstTimePrompt) {
          String promptMsg = "gateway.user".equals(userType) ? "PROMPT_GATEWAY_DB_PASSWORD" : "PROMPT_DB_PASSWORD";
          
          passwordPrompt = Prompt.builder().instruction(InstallCommandLineMessages.from(promptMsg, this.username), Prompt.Type.PASSWORD).build();
          dbPassword = passwordPrompt.prompt(this.console);
        } else {
          dbPassword = encryptedPassword;
          firstTimePrompt = false;
        }

        // A null connection is thrown as InstallerException, which the SQLException handler below
        // does not catch, so there is no retry.
        try(Connection conn = UserConnect.getPrivilegeUserConnection(conf, connectionParams, username, dbPassword)) {
          if (conn == null) {
            String errMsg = SetupMessages.format("ERR_CONN_FAILED", username, connectionParams.get("db.url"), "");
            log.warning(errMsg);
            throw new InstallerException(errMsg);
          }
          
          connected = true;
          String passwordType = "gateway.user".equals(userType) ? "gateway.password" : "db.password";
          final Map<String, String> dbUserInfo = 
              Immutables.maps().builder()
              .add(userType, username)
              .add(passwordType, dbPassword)
              .build();
          return dbUserInfo;
        }catch (SQLException se) {
          boolean tryAgain = false;
          String errMsg = null;
          int errCode = 0;

          // Non-interactive runs skip this block, leaving tryAgain false, so the first
          // SQLException ends the method.
          if (interactive) {
            SQLException sqlEx = se;
            while(sqlEx != null) {
              errCode = sqlEx.getErrorCode();
              if(errCode == PASSWORD_INCORRECT_ERR || 
                errCode == DB_AUTHENTICATION_FAILURE_ERR || 
                errCode == PASSWORD_DOES_NOT_EXIST_ERR) {
                break;
              }
              
              sqlEx = sqlEx.getNextException();
            }
            
            // Example: a wrong password three times raises totalInvalidPwd to 1, then 2, with a
            // reprompt each time; the third failure fails 2+1<=2, matches neither branch and is
            // thrown.
            if ((errCode == PASSWORD_INCORRECT_ERR) && (totalInvalidPwd + 1 <= 2)) {
              errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
              totalInvalidPwd++;
              tryAgain = true;
              this.console.println(Translatables.notTranslatable(errMsg));
            } else if ((errCode == DB_AUTHENTICATION_FAILURE_ERR) || 
                       ((errCode == PASSWORD_DOES_NOT_EXIST_ERR) && (totalInvalidUsr + 1 <= 4))) {
              // DB_AUTHENTICATION_FAILURE_ERR is bounded only by the loop condition: its fifth
              // failure makes totalInvalidUsr 5, the loop ends and MAX_RETRY_USER_ALLOWED is
              // thrown, while a fifth PASSWORD_DOES_NOT_EXIST_ERR is thrown here directly.
              tryAgain = true;
              errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
              totalInvalidUsr++;
              this.console.println(Translatables.notTranslatable(errMsg));
            }
          }

          // The SQLException itself is wrapped; the formatted message goes only to the log.
          if (!tryAgain) {
            errMsg = SetupMessages.format("ERR_CONN_FAILED", username, connectionParams.get("db.url"), se.getMessage());
            log.warning(errMsg);
            throw new InstallerException(se);
          }
        }
      } 
      
      // Reached only when the loop stops on a retry bound, since a successful connect returns from
      // inside the loop.
      if (!connected) {
        log.warning(SetupMessages.getString("CANNOT_CONNECT_DB"));

        if (totalInvalidPwd > 2)
          throw new InstallerException(SetupMessages.getString("MAX_RETRY_PASSWD_ALLOWED"));
        else if (totalInvalidUsr > 4) {
          throw new InstallerException(SetupMessages.getString("MAX_RETRY_USER_ALLOWED"));
        } else
          throw new InstallerException(SetupMessages.format("ERR_CONN_FAILED", username,
              connectionParams.get("db.url"), ""));
      }
    } finally {
      dbPassword = null;
    }
    return Maps.empty();
  }
  
  private static final int PASSWORD_INCORRECT_ERR = 1017;
  private static final int DB_AUTHENTICATION_FAILURE_ERR = 1031;
  private static final int PASSWORD_DOES_NOT_EXIST_ERR = 1403;
  
  public static Builder builder(CommandConsole console, Log log) throws IOException {
    return new Builder(console, log);
  }
  
  public static class Builder {
    private final CommandConsole console;
    private final Log log;
    private Map<String, String> connParams;
    private Configuration conf;
    private String username;
    private String encryptedPassword;
    private boolean interactive;

    Builder(CommandConsole console, Log log) {
      this.console = console;
      this.log = log;
    }
    
    public VerifyConnection build() {
      return new VerifyConnection(console, log, connParams, conf, username, encryptedPassword, interactive);
    }
    
    public Builder connectionParameters(Map<String, String> connParams) {
      this.connParams = connParams;
      return this;
    }
    
    public Builder configuration(Configuration conf) {
      this.conf = conf;
      return this;
    }
    
    public Builder username(String username) {
      this.username = username;
      return this;
    }
    
    public Builder encryptedPassword(String password) {
      this.encryptedPassword = password;
      return this;
    }    
    
    public Builder interactive(boolean interactive) {
      this.interactive = interactive;
      return this;
    }
  }
}
