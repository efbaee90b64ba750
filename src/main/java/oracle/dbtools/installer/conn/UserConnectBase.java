/*
 * Shared helpers for installer connections. getDbConnection resolves the URL, factory type and
 * password from a stored configuration or from raw parameters and opens a JDBC connection.
 * validateDbUser runs a PL/SQL block on an open connection and rejects a root-container session
 * that is not SYS with SYSDBA.
 */
package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public abstract class UserConnectBase {
  /**
   * Throws InstallerException when no URL can be built; with a configuration, its db.password is
   * used and encryptPwd is ignored, otherwise encryptPwd goes through getPassword.
   */
  protected Connection getDbConnection(Configuration conf, Map<String, String> connParams, String username, String encryptPwd, boolean checkPrivUser) throws Exception {
    String url = UserConnect.getDBUrl(conf, connParams);
    if (url == null) {
      throw new InstallerException("Cannot get the database url. The url is null.");
    }

    LOG.fine("Url is : " + url);
    ConnectionFactoryType connFactType = UserConnect.getConnectionFactoryType(conf, connParams);
    Class<?> factoryType = connFactType.factoryType();
    Properties props = new Properties();
    String password = (conf != null) ? conf.getPassword("db.password") : getPassword(encryptPwd);

    Connection conn = null;
    String connInfo = InstallCommandLineMessages.format("DB_CONN_USER_URL", username, url);
    LOG.console(connInfo);

    try {
      ConnectionFactory connFactory;
      connFactory = ConnectionFactory.builder().factoryType(factoryType).user(username, password).url(url).properties(props).build();
      conn = connFactory.getConnection();
      //Drop the password reference
      password = null;
    }catch (Exception cex) {
      // On failure the connection is closed through Closeables and the original exception is
      // rethrown unchanged.
      Closeables.close(conn);
      //Drop the password reference
      password = null;
      throw cex;
    }

    return conn;
  }

  /**
   * Reads the five VARCHAR out binds in the block's bind order: root flag, CDB name, session user,
   * SYSDBA flag, version.
   */
  protected void validateDbUser(Connection conn, Map<String, String> connParams) throws Exception {
    try (OracleCallableStatement callStmt = (OracleCallableStatement)conn.prepareCall(CDB_ROOT_USER_INFO)) {
      callStmt.registerOutParameter(1, OracleTypes.VARCHAR);
      callStmt.registerOutParameter(2, OracleTypes.VARCHAR);
      callStmt.registerOutParameter(3, OracleTypes.VARCHAR);
      callStmt.registerOutParameter(4, OracleTypes.VARCHAR);
      callStmt.registerOutParameter(5, OracleTypes.VARCHAR);
      callStmt.execute();
      // Boolean.parseBoolean gives false for null or anything other than "true" in any case, so a
      // flag is true only when the block set it to 'TRUE'.
      boolean isRoot = Boolean.parseBoolean(callStmt.getString(1));
      String cdbName = callStmt.getString(2);
      String sessUser = callStmt.getString(3);
      boolean isSysDba = Boolean.parseBoolean(callStmt.getString(4));
      String dbVersion = callStmt.getString(5);
      LOG.fine("Validating db user cdb=" + cdbName + " isRoot=" + isRoot + " sessUser=" + sessUser + " isSysDba=" + isSysDba + "dbVer=" + dbVersion);

      // Only a root-container session is checked: SYSTEM in CDB$ROOT, or SYS without SYSDBA,
      // throws InstallerException with the INFO_CDB_SYS_LOGIN text, while a PDB session passes
      // whatever its user.
      if (isRoot) {
        if (! "SYS".equalsIgnoreCase(sessUser.toUpperCase()) || ! isSysDba) {
          String msg = SetupMessages.getString("INFO_CDB_SYS_LOGIN") + "\n";
          throw new InstallerException(msg);
        } else {
          LOG.fine("Connected to Root: SYS AS SYSDBA");
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  private String getPassword(String value) {

    if (value != null && value.startsWith("@")) {
      return Passwords.comingIn(value.substring(1));
    } else {
      return value;
    }
  }

  private static final Log LOG = Log.get(UserConnectBase.class);
  
  /**
   * The placeholders appear in the order :l_is_root, :l_cdbname, :l_user, :l_isSysDba, :l_version,
   * matching the indexes read in validateDbUser; the root flag and CDB name are set only on
   * version 12 or later.
   */
  protected static final String CDB_ROOT_USER_INFO = "declare \n" 
      + "l_is_root  VARCHAR2(30)  := 'FALSE';\n"
      + "l_isSysDba VARCHAR2(30)  := 'FALSE';\n"
      + "l_user     VARCHAR2(255) := '';\n"
      + "l_cdbname  VARCHAR2(255) := '';\n"
      + "l_count    PLS_INTEGER   := 0;\n"
      + "l_version  VARCHAR2(10)  := '';\n"
      + "begin \n" 
      + "  if (SYS.DBMS_DB_VERSION.VERSION >= 12) then \n" 
      + "     if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n"
      + "        :l_is_root := 'TRUE'; \n" 
      + "     end if; \n" 
      + "     :l_cdbname := SYS_CONTEXT('USERENV', 'CDB_NAME');\n"
      + "  end if; \n" 
      + "  :l_user     := SYS_CONTEXT('USERENV', 'SESSION_USER');\n"
      + "  select count(*) into l_count from sys.session_privs where privilege = 'SYSDBA';\n"
      + "  if (l_count > 0) then \n"
      + "     :l_isSysDba := 'TRUE';\n"
      + "  end if;\n" 
      + " :l_version := to_char(SYS.DBMS_DB_VERSION.VERSION); \n" 
      + "end; \n";

  }
