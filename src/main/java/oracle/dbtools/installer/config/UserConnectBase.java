/*
 * Obtains and checks an administrative Oracle database connection for the installer, in one of two
 * ways: a username and password, either prompted or taken from install parameters, or a local
 * OS-authenticated bequeath connection as SYSDBA. validateUserConnect resolves the URL and the
 * connection factory type, then loops through login attempts under separate password and user
 * retry limits. It hands each new connection to isValidLoginUser, which accepts a CDB$ROOT session
 * only when it is SYS with SYSDBA. The install-parameter map is the shared state: a successful
 * login writes the credentials, URL, factory type and db.version into it, and the failure paths
 * set "installer" to "skip". The host, port, service name and domain helpers read further values
 * from the database into the same map.
 */
package oracle.dbtools.installer.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public abstract class UserConnectBase {
	private static final Log LOG = Log.get(UserConnectBase.class);
	/**
	 * Oracle error codes compared against SQLException.getErrorCode() in the retry logic: 1017
	 * counts as a password failure, while 1031 and 1403 count against the user counter.
	 */
	private static final int INSUFFICIENT_PRIVILEGES = 1031;
	private static final int INVALID_USERNAME_PASSWORD = 1017;
    /**
     * The login loop keeps running only while both counters are at most these values. With a limit
     * of 2, a third consecutive invalid password is no longer retried and ends in an
     * InstallerException.
     */
    private static final int MAX_INVALID_PW_ALLOWED = 2;
    private static final int MAX_INVALID_USR_ALLOWED = 4;
	private static final int NO_DATA_FOUND = 1403;
	/**
	 * Positional binds in order: 1 db_name, 2 is_root, 3 pdbname, 4 in_pdbname (the only input), 5
	 * con_name, 6 user_name. The pdbname lookup runs only in the CDB root, and its NO_DATA_FOUND
	 * is swallowed, so an unknown PDB name leaves output 3 null instead of failing.
	 */
	private static final String GET_CDB_PDB_INFO_SQL =
			"declare\n" +
			"l_is_cdb  VARCHAR2(10) := 'NO';\n" +
			"is_root   VARCHAR2(10) := 'false';\n" +
			"db_name   VARCHAR2(30) := '';\n" +
			"con_name  VARCHAR2(30) := '';\n" +
			"user_name VARCHAR2(30) := '';\n" +
			"pdbname   VARCHAR2(30) := '';\n" + 
			"begin\n" +
			"    select cdb, name into l_is_cdb, :db_name from v$database;\n" +
			"    if (l_is_cdb = 'YES') and (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then\n" +
			"      :is_root := 'true';\n" +
			"      begin\n" +
			"        select name into :pdbname from v$containers where name = :in_pdbname ;\n" +		
			"      exception\n" +
			"      when NO_DATA_FOUND then\n" +
			"         null;\n" + 
			"      end;\n" +
			"    end if;\n" +
			"    :con_name := sys_context('USERENV','CON_NAME');\n" +
			"    :user_name := sys_context('USERENV','SESSION_USER');\n" +
			"end;\n";
	
	/**
	 * The SELECT INTO raises NO_DATA_FOUND when the session lacks SYSDBA, and hasSysDBAPrivilege
	 * turns that into false.
	 */
	private static final String GET_SYSDBA_PRIV_SQL =
			"declare\n" +
			"sysdba_priv varchar2(25);\n" +
			"begin\n" +
			"  select privilege into :sysdba_priv from sys.session_privs where privilege = 'SYSDBA';" +
			"end;\n";
	
	/**
	 * The regexes pull the HOST and PORT values out of a listener address such as
	 * (ADDRESS=(PROTOCOL=TCP)(HOST=dbhost)(PORT=1521)), giving dbhost and 1521. The service name
	 * comes from v$parameter.
	 */
	private static final String GET_HOST_PORT_SERVICENAME = "SELECT   regexp_replace(value,'^.*?\\(HOST=([^)]+)\\).*?$','\\1') host,"
			+ "   regexp_replace(value,'^.*?\\(PORT=([0-9]+?)\\).*?$','\\1') port,"
			+ "   (select value from v$parameter where name like '%service_name%') service_name "
			+ " FROM v$listener_network " + " WHERE type = 'LOCAL LISTENER' AND value LIKE '%TCP)%'";

	/**
	 * Positional binds in order: 1 is_root, 2 cdbname, 3 session user, 4 isSysDba, 5 version.
	 * Before release 12 the root and CDB name outputs are never assigned, so they come back null.
	 */
	protected static final String CDB_ROOT_USER_INFO =
		"declare \n"+
	    "l_is_root  VARCHAR2(30)  := 'FALSE';\n"+
	    "l_isSysDba VARCHAR2(30)  := 'FALSE';\n"+
	    "l_user     VARCHAR2(255) := '';\n"+
	    "l_cdbname  VARCHAR2(255) := '';\n"+
	    "l_count    PLS_INTEGER   := 0;\n"+
	    "l_version  VARCHAR2(10)  := '';\n"+
	    "begin \n"+
	    "  if (SYS.DBMS_DB_VERSION.VERSION >= 12) then \n"+
	    "     if (sys_context('USERENV','CON_NAME') = 'CDB$ROOT') then \n"+
	    "        :l_is_root := 'TRUE'; \n"+
	    "     end if; \n"+
	    "     :l_cdbname := SYS_CONTEXT('USERENV', 'CDB_NAME');\n"+
	    "  end if; \n"+
	    "  :l_user     := SYS_CONTEXT('USERENV', 'SESSION_USER');\n"+
	    "  select count(*) into l_count from sys.session_privs where privilege = 'SYSDBA';\n"+
	    "  if (l_count > 0) then \n"+
	    "     :l_isSysDba := 'TRUE';\n"+
	    "  end if;\n"+
	    " :l_version := to_char(SYS.DBMS_DB_VERSION.VERSION); \n"+
	    "end; \n";
	
	/**
	 * Same query as GET_HOST_PORT_SERVICENAME, limited to con_id 1, the root container's listener
	 * entries.
	 */
	private static final String CDB_HOST_PORT_SRVCNAME = "SELECT   regexp_replace(value,'^.*?\\(HOST=([^)]+)\\).*?$','\\1') host,"
			+ "   regexp_replace(value,'^.*?\\(PORT=([0-9]+?)\\).*?$','\\1') port,"
			+ "   (select value from v$parameter where name like '%service_name%') service_name "
			+ " FROM v$listener_network " + " WHERE type = 'LOCAL LISTENER' AND value LIKE '%TCP)%' AND con_id = 1";

	/**
	 * Replacement user name that checkUsername returns for a plain SYS, so the driver logs on with
	 * SYSDBA.
	 */
	private static final String SYS = "SYS AS SYSDBA";
	
	private static final Setting PROMPT_ADMIN_USER = Setting.setting("PROMPT_ADMIN_USERNAME", null, null);
	/**
	 * The password prompt is shared by every instance, whatever user prompt is configured, and is
	 * given the entered user name.
	 */
	private static final Setting PROMPT_PASSWORD = Setting.setting("PROMPT_DB_PASSWORD", null, null, true);

	private final Setting userPrompt;
	private final String userKey;
	private final String passwordKey;
	private final String infoKey;
	
	public UserConnectBase(){
		userKey = "sys.user";
		passwordKey = "sys.password";
		userPrompt = PROMPT_ADMIN_USER;
		infoKey = "INFO_ADMIN_LOGIN";
	}
	
	/**
	 * Lets a subclass log in a different user. The two keys name the installParams entries read in
	 * silent mode and written after success, userPrompt asks for the user name, and infoKey names
	 * the message printed before the first attempt.
	 */
	public UserConnectBase(String userKey, String passwordKey, Setting userPrompt, String infoKey){
        this.userKey = userKey;
        this.passwordKey = passwordKey;
        this.userPrompt = userPrompt;
        this.infoKey = infoKey;
    }

	/**
	 * validate if the users logon to the database is valid and return the connect that is being used with the users name and password.
	 * @param console
	 * @param installParams
	 * @param conf
	 * @param stayConnected
	 * @return Connection
	 * @throws InstallerException
	 */
	protected Connection validateUserConnect(Console console, Map<String, String> installParams, Configuration conf, boolean stayConnected)
		throws InstallerException {
		boolean silentMode = InstallParams.isSilentMode(installParams);
		// Fails fast in silent mode when the user or password entry is missing and prompting is
		// not allowed, or in interactive mode when there is no console.
		validateRequiredParameters(console, installParams);

		Connection conn = null;
		try {
			// count failed attempts against the retry limits.
            int totalInvalidPwd = 0;
            int totalInvalidUsr = 0;
			boolean connected = false;
			String url = null;

			// A Configuration takes precedence; otherwise an explicit db.url parameter wins over a
			// URL built from the other install parameters.
			if (conf != null) {
				url = UserConnect.getDBUrl(conf);
			} else {
				url = installParams.get("db.url");
                if(url == null) url = UserConnect.getDBUrl(installParams);
			}
			if (url == null) {
				throw new InstallerException("Error cannot get the database url.  The url is null.");
			}
			LOG.fine("Url is : " + url);
			ConnectionFactoryType connFactType = null;
			if (conf != null) {
				connFactType = ConnectionFactoryType.connectionFactoryType(conf);
			} else {
				// An explicit moniker is upper-cased to match the enum constant name. For an
				// unknown moniker valueOf throws IllegalArgumentException, which the outer catch
				// wraps in an InstallerException.
				String moniker = installParams.get("conn.factory.type");
                if (!NullOrEmpty.nullOrEmpty(moniker)) {
                    connFactType = ConnectionFactoryType.valueOf(moniker.toUpperCase());
                } else {
				connFactType = UserConnect.getConnectionFactoryType(installParams);
                }
			}
			if (connFactType == null) {
				throw new InstallerException(
						"Error cannot get the connection factory type.  The connection factory type is null.");
			}
			LOG.fine("Connection factory type is : " + connFactType.moniker());
			Class<?> factoryType = connFactType.factoryType();
			Properties props = new Properties();

			LOG.console(SetupMessages.getString(getInfoKey()) + "\n");
			String username = null;
			String password = null;
            boolean promptMissingParam = SetupUtils.promptForMissingParam(installParams, getUserKey(), getPasswordKey());
            // Each iteration is one login attempt. The password counter is raised only while it
            // stays within its limit, so password failures end through the thrown exception.
            // Refusals by isValidLoginUser in interactive mode raise the user counter without a
            // check and end the loop once it passes 4.
            while (!connected && totalInvalidPwd <= MAX_INVALID_PW_ALLOWED &&  totalInvalidUsr <= MAX_INVALID_USR_ALLOWED ) {
                // Interactive runs, or silent runs allowed to prompt, ask for new credentials on
                // every attempt; any other silent run reuses the same parameters each time.
                if(!silentMode || promptMissingParam) {
				    username = checkUsername(userPrompt.prompt(console));
				    password = PROMPT_PASSWORD.prompt(console, username);
                } else {
                    username = checkUsername(installParams.get(getUserKey()));
                    password = installParams.get(getPasswordKey());
                }
				String connUsername = null;
				String errMsg = null;
				try {
					connUsername = username;
					// A stored password beginning with @ is decoded by getPassword before use,
					// while the raw value stays in password for storage later.
					String connPassword = getPassword(password);
					LOG.console(SetupMessages.format("DB_CONN_USER_URL", connUsername, url));
					ConnectionFactory connFactory = ConnectionFactory.builder().factoryType(factoryType)
							.user(connUsername, connPassword).url(url).properties(props).build();

					conn = connFactory.getConnection();
					//test for select * from sys.session_privs where privilege = 'SYSDBA', otherwise we do not have sysdba privileges
					if (isValidLoginUser(console, conn, installParams)) {
						connected = true;
						// The password is stored in the @-prefixed form produced by
						// Passwords.goingOut, which getPassword reverses on a later run. A value
						// that already has the prefix is kept as it is, so it is not encoded
						// twice.
						if (!password.startsWith("@")) {
							password = "@" + Passwords.goingOut(password);
						}

						// Saving the accepted values lets later steps reuse them without
						// prompting; connUsername may be the rewritten SYS AS SYSDBA form.
						installParams.put(getPasswordKey(), password);
						installParams.put(getUserKey(), connUsername);
						installParams.put("db.url", url);
						installParams.put("conn.factory.type", connFactType.moniker());
					} else {
                        if (silentMode) {
                            installParams.put("installer", "skip");
                        } else {
                            totalInvalidUsr++;
                        }
					}
				} catch (SQLException se) {
					/*
					 * check for invalid username/password. According to doc
					 * neither username nor password is validated separately,
					 * but your implementation may be different. Maybe the
					 * exception is different, or maybe the exception
					 * optionally contains more information
					 */
					boolean tryAgain = false;
                    // Only runs that can prompt for new credentials are retried; in silent mode
                    // without prompting, every SQLException falls through to the failure branch
                    // below.
                    if(!silentMode || promptMissingParam) {
                    int errCode = 0;
                    // Walks the chained exceptions and stops at the first recognised code. If none
                    // matches, errCode holds the code of the last exception in the chain.
                    for (SQLException sqlEx = se; sqlEx != null; sqlEx = sqlEx.getNextException()) {
						errCode = sqlEx.getErrorCode();
                        if(errCode == INVALID_USERNAME_PASSWORD || errCode == INSUFFICIENT_PRIVILEGES || errCode == NO_DATA_FOUND){
							break;
						}
					}

					// Example: the first and second bad passwords raise the counter to 1 and 2 and
					// retry. On the third, 2 + 1 exceeds 2, so no branch matches and the attempt
					// fails for good.
					if (errCode == INVALID_USERNAME_PASSWORD && totalInvalidPwd + 1 <= MAX_INVALID_PW_ALLOWED ) {
						errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
						console.printf("%s ", errMsg);
                        totalInvalidPwd++;
						tryAgain = true;
                        }  else if (errCode == INSUFFICIENT_PRIVILEGES || errCode == NO_DATA_FOUND && totalInvalidUsr + 1 <= MAX_INVALID_USR_ALLOWED ) {
						tryAgain = true;
						errMsg = se.getMessage() + SetupMessages.getString("TRY_AGAIN");
						console.printf("%s ", errMsg);
                        totalInvalidUsr++;
					}
                    }
                    // An unrecognised error, or a reached limit, ends the whole call: the
                    // connection is closed, the install is marked skipped and the SQLException is
                    // wrapped.
                    if (!tryAgain) {
						errMsg = SetupMessages.format("ERR_CONN_FAILED", connUsername, url, se.getMessage());
						LOG.warning(errMsg);
						Closeables.close(conn);
						installParams.put("installer", "skip");
						throw new InstallerException(se);
					}
				}
			}
            // Reached when the loop ends without a connection and no earlier step has already
            // marked the install as skipped.
            if (!connected && NullOrEmpty.nullOrEmpty(installParams.get("installer"))) {
                // the while loop skipped due total count reached
                installParams.put("installer", "skip");
                if (totalInvalidPwd > MAX_INVALID_PW_ALLOWED) {
                    LOG.info(SetupMessages.getString("MAX_RETRY_PASSWD_ALLOWED"));
                } else if (totalInvalidUsr > MAX_INVALID_USR_ALLOWED) {
                    LOG.info(SetupMessages.getString("MAX_RETRY_USER_ALLOWED"));
                }
                LOG.warning(SetupMessages.getString("CANNOT_CONNECT_DB"));
            }
		} catch (Exception e) {
			// This catch also receives the InstallerException thrown above or by isValidLoginUser.
			// It is rethrown unchanged after the install is marked skipped and the connection
			// closed, while other exceptions, such as a bad factory moniker, are logged and
			// wrapped.
			installParams.put("installer", "skip");
			Closeables.close(conn);
			if (e instanceof InstallerException) {
				throw (InstallerException) e;
			} 
			LOG.warning(e.getMessage());
			throw new InstallerException(e);
		} finally {
			// When stayConnected is false the connection is closed here, so the returned reference
			// is usable only when the caller asked to stay connected.
			if (!stayConnected) {
				Closeables.close(conn);
			}
		}
		return conn;
	}

/**
 * Moves a session that landed in CDB$ROOT into the pluggable database named by db.servicename.
 * Nothing happens before release 12 or when there is no service name.
 */
private void verifyBequeathConnection(Connection conn, Map<String, String> installParams) throws SQLException {
	if (CdbPdbSetup.getDBVersion(conn)>=12) {
		String serviceName = installParams.get("db.servicename");
		if (NullOrEmpty.nullOrEmpty(serviceName)) {
			return; 
		}
		// Example: the service name pdb1.dom becomes PDB1.DOM and then PDB1, which is the name
		// compared against v$containers.
		String pdbName = serviceName.toUpperCase();
		if (pdbName.contains(".")) {
		pdbName= pdbName.substring(0,pdbName.indexOf("."));
		}
		boolean isRoot = false;
		try (OracleCallableStatement callStmt = (OracleCallableStatement) conn
				.prepareCall(GET_CDB_PDB_INFO_SQL)) {
			callStmt.registerOutParameter(1, Types.VARCHAR);
			callStmt.registerOutParameter(2, Types.VARCHAR);
			callStmt.registerOutParameter(3, Types.VARCHAR);
			callStmt.setString(4, pdbName);
			callStmt.registerOutParameter(5, Types.VARCHAR);
			callStmt.registerOutParameter(6, Types.VARCHAR);

			callStmt.execute();
			String dbName = callStmt.getString(1);
			// is_root comes back as the string true or false, so parseBoolean gives the flag
			// directly.
			isRoot = Boolean.parseBoolean(callStmt.getString(2));
			String out_pdbName = callStmt.getString(3);
		
			// The session switches only if it is in the root, the requested name differs from the
			// database name, and the container lookup found that name; otherwise it stays where it
			// is.
			if (isRoot) {
				if (!pdbName.equalsIgnoreCase(dbName)) {
					if (!NullOrEmpty.nullOrEmpty(out_pdbName)) {
						if (out_pdbName.toUpperCase().equals(pdbName)) {
							// switch to the pluggable database
							try (Statement stmt = ((OracleConnection) conn).createStatement()) {
								// The container name is used as v$containers returned it.
								// use.pdbname records the container now in use for later steps.
								stmt.executeUpdate("ALTER SESSION SET CONTAINER = \"" + out_pdbName + "\"");
								installParams.put("use.pdbname", out_pdbName);
							}
						} 
					} 
				} 
			}
		} catch (SQLException e) {
			throw e;
		}
	}
}

	/**
	 * validate a beqeath connection is able to connect as sysdba
	 * @param console
	 * @param installParams
	 * @param stayConnected
	 * @return Connection of a beqeath connection
	 */
	protected Connection validateBequeathConnect(Console console, Map<String, String> installParams, boolean stayConnected) {

		// Records whether the session was confirmed as SYSDBA; together with stayConnected this
		// decides in the finally block whether the connection stays open.
		boolean connectedAsSys = false;
		Properties props = new Properties();
		Connection conn = null;

		try {
			// internal_logon=sysdba with the OCI URL jdbc:oracle:oci8:@ opens a local connection
			// authenticated by the operating system, with no user name or password.
			props.put("internal_logon", "sysdba");
			conn = DriverManager.getConnection("jdbc:oracle:oci8:@", props);
			//If database is pluggable and the service name matches a pdb, switch to that.
			verifyBequeathConnection(conn, installParams);
			if (hasSysDBAPrivilege(conn)) {
				connectedAsSys= true;
			} else {
					// A session without SYSDBA is not usable. The install is marked skipped, but
					// no exception is thrown and the caller only sees a null return.
					installParams.put("installer", "skip");

				// bequeath connection succeeded however did not get sysdba privileges
				String errMsg = SetupMessages.getString("ERR_INVALID_SYSDBA_USER_OS_AUTH") + "\n";
				LOG.warning(errMsg);
			}
		} catch (SQLException e) {
			// cannot connect to a local bequeath connection
			LOG.warning(SetupMessages.format("ERR_BEQUEATH_CONN_FAILED", e.getMessage()));
			installParams.put("installer", "skip");
		} finally {
			// Every outcome other than a confirmed SYSDBA session that should stay open closes the
			// connection, and the return below then yields null.
			if (!connectedAsSys || !stayConnected) {
				Closeables.close(conn);
				conn = null;
			}
		}

		return (connectedAsSys && stayConnected) ? conn : null;
	}

	/**
	 * Reads root, user, SYSDBA and version in one PL/SQL call. The session is accepted unless it
	 * sits in CDB$ROOT as someone other than SYS with SYSDBA. In silent mode that refusal throws
	 * InstallerException; interactively it prints a hint and returns false, so the caller can
	 * prompt again.
	 */
	protected boolean isValidLoginUser(Console console, Connection conn, Map<String, String> installParams)  throws SQLException {

		//connected to the database.
		//check if database is in current container
		boolean isRoot = false;
		boolean isSysDba = false;
		String sessUser = null;
		String dbVersion = null;
		try (OracleCallableStatement callStmt = (OracleCallableStatement) conn
				.prepareCall(CDB_ROOT_USER_INFO)) {

			callStmt.registerOutParameter(1,java.sql.Types.VARCHAR); // l_is_root
			callStmt.registerOutParameter(2,java.sql.Types.VARCHAR); // l_cdbname
			callStmt.registerOutParameter(3,java.sql.Types.VARCHAR); // session_user
			callStmt.registerOutParameter(4,java.sql.Types.VARCHAR); // is_SysDba
			callStmt.registerOutParameter(5,java.sql.Types.VARCHAR); // dbVersion

			callStmt.execute();
			// The block writes TRUE or FALSE, and parseBoolean ignores case. A null output from a
			// pre-12 database reads as false, so the session is treated as not being in the root.
			isRoot = Boolean.parseBoolean(callStmt.getString(1));
			sessUser = callStmt.getString(3);
			isSysDba = Boolean.parseBoolean(callStmt.getString(4));
			dbVersion = callStmt.getString(5);
		} 

		boolean isValid = false;
		//check if database is in current container
		if (isRoot) {
			//using CDB$ROOT so only allow if SYS as SYSDBA
			if ("SYS".equalsIgnoreCase(sessUser) && isSysDba) {
				isValid = true;
			} else {
				String msg = SetupMessages.getString("INFO_CDB_SYS_LOGIN") + "\n";
				 if(InstallParams.isSilentMode(installParams)) {
           installParams.put("installer", "skip");
           throw new InstallerException(msg);
          } else {        
           console.printf("%s ", msg);
				}
			}
		} else {
			isValid = true;
		}

		if (isValid) {
			// save database version in install params
			installParams.put("db.version", dbVersion);
			return true;
		}
		return false;
	}

  /**
   * Acts only for an atp service type connected at the CDB root, and only when
   * db.serviceNameSuffix is already present. It then fills db.hostname, db.port and db.servicename
   * for bequeath connections, and refreshes the suffix from db_domain.
   */
  protected void setHostPortSrvcDomainName(Connection conn, Map<String, String> installParams) throws Exception {
    if (!"atp".equals(installParams.get("service.type"))) {
        return;
    }
    if (!"true".equals(installParams.get("cdb.root"))) {
        return;
    }
    if (!installParams.containsKey("db.serviceNameSuffix")) {
        return;
    }
   
    // Boolean.valueOf returns false for null or any value other than true, so a missing
    // bequeath.connect means a normal connection.
    boolean isBeqConn = Boolean.valueOf(installParams.get("bequeath.connect"));
    if (isBeqConn) {
    	// get (host, port, servicename)
    	String sql = "true".equals(installParams.get("cdb.root"))
    			? CDB_HOST_PORT_SRVCNAME
    			: GET_HOST_PORT_SERVICENAME;
    	getDbHostPortSrvcName(conn, installParams, sql);
    }
    //get db_domain
    getDbDomainSuffix(conn, installParams);
  }
  
  /**
   * Only the first row is used, and with no rows nothing is written. A row with any empty value
   * throws instead of storing partial data.
   */
  private void getDbHostPortSrvcName(Connection conn, Map<String, String> installParams, String sql) throws Exception {
  	String host= null;
  	String port= null;
  	String srvcName= null;
    try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
      if (rs.next()) {
        host= rs.getString(1);
        port= rs.getString(2);
        srvcName= rs.getString(3);
        if (NullOrEmpty.nullOrEmpty(host) || NullOrEmpty.nullOrEmpty(port) || NullOrEmpty.nullOrEmpty(srvcName)) {
          throw new Exception(SetupMessages.format("ERR_HOSTPORTSRVNAME_MISSING", host, port, srvcName));
        } else {
        	installParams.put("db.hostname", host); 
        	installParams.put("db.port", port);
        	installParams.put("db.servicename", srvcName);
        	
        }
      }
    } catch (Exception e) {
      throw e;
    }
  }

  /**
   * A null or empty db_domain leaves the existing db.serviceNameSuffix untouched; any other value
   * overwrites it.
   */
  protected void getDbDomainSuffix(Connection conn, Map<String, String> installParams) throws SQLException {
    String dbDomain = null;
    try (PreparedStatement stmt = conn.prepareStatement("select value from v$parameter where lower(name)='db_domain'"); ResultSet rs = stmt.executeQuery()) {
      if (rs.next()) {
         dbDomain= rs.getString(1);
         if (!NullOrEmpty.nullOrEmpty(dbDomain) ) {
        	 installParams.put("db.serviceNameSuffix", dbDomain);
         }
      }
    }
  }
    /**
	 * determine if the bequeath connection connected as sysdba
	 * @param conn
	 * @return 
	 * @throws SQLException
	 */
	private boolean hasSysDBAPrivilege(Connection conn) throws SQLException {

		// Without SYSDBA the query raises NO_DATA_FOUND. The catch logs any SQLException at fine
		// level and the method returns false, so errors never propagate from here.
		try (OracleCallableStatement callStmt = (OracleCallableStatement) conn
				.prepareCall(GET_SYSDBA_PRIV_SQL)) {

			callStmt.registerOutParameter(1, Types.VARCHAR); // sysdba_priv
			callStmt.execute();

			String sysDbaPriv = callStmt.getString(1);
			if (!NullOrEmpty.nullOrEmpty(sysDbaPriv) && sysDbaPriv.equals("SYSDBA")) {
				return true;
			}
		} catch (SQLException e) {
     LOG.fine(e);    
		}
		return false;
	}

	/**
	 * If the password is encrypted use @ decrypt the password.  If it is encrypted @ will be an the start of password.
	 * @param value
	 * @return password 
	 */
	private String getPassword(String value) {
		// Example: for @abc the @ is stripped and abc is passed to Passwords.comingIn; null, or a
		// value without the prefix, is returned as it is.
		if (value != null && value.startsWith("@")) {
			value = value.substring(1);
			value = Passwords.comingIn(value);
		}
		return value;
	}

	/**
	 * Map the username SYS to SYS AS SYSDBA
	 * @param user
	 * @return username
	 */
	private String checkUsername(String user) {
		// Example: sys, Sys and " SYS " all become SYS AS SYSDBA. Other names, including SYSTEM,
		// pass through untrimmed, and null or empty input is returned unchanged.
		if (!NullOrEmpty.nullOrEmpty(user)) {
			if ("SYS".equals(user.trim().toUpperCase())) {
				return SYS;
			} 
		}
		return user;
	}

	private String getUserKey() {
		return userKey;
	}

	private String getPasswordKey() {
		return passwordKey;
	}

	private String getInfoKey() {
		return infoKey;
	}


	private void validateRequiredParameters(Console console, Map<String, String> installParams)
			throws InstallerException {
		// check for required fields in silent mode
        boolean promptMissingParam = SetupUtils.promptForMissingParam(installParams, getUserKey(), getPasswordKey());
        if (InstallParams.isSilentMode(installParams)) {
            if (!promptMissingParam) {
                // Collects the missing keys. With the default keys and both values absent the
                // message gets "sys.user sys.password"; with only the password absent it starts
                // with a space.
                StringBuilder sb = new StringBuilder(10);
                if (NullOrEmpty.nullOrEmpty(installParams.get(getUserKey()))) {
                    sb.append(getUserKey());
                }

                if (NullOrEmpty.nullOrEmpty(installParams.get(getPasswordKey()))) {
                    sb.append(" ").append(getPasswordKey());
                }

                if (sb.length() > 0) {
                    throw new InstallerException(SetupMessages.format("ERR_MISSING_PARAM", sb.toString()));
                }
            }
		} else {
			// Interactive mode needs a console for the prompts in the login loop.
			if (console == null) {
				throw new InstallerException(SetupMessages.getString("ERR_NO_CONSOLE"));
			}
		}
	}
}
