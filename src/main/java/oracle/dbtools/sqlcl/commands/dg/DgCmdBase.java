/*
 * Shared base for Data Guard command handlers. It checks that the session connection can be used,
 * sends an XML control document through DgDBUtils.doControl, and turns the reply into a DgStatus
 * holding a severity and a dmonError code. When the reply is an operation table, each row is
 * carried out here: the session may be moved to another member, or an instance may be started or
 * shut down over its own SYSDBA connection built from the row's connect string. Subclasses share
 * scriptCtx and sqlConn, and a REDIRECT row replaces sqlConn, so later sends go to the new member.
 */
package oracle.dbtools.sqlcl.commands.dg;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.raptor.utils.oerr.Oerr;
import oracle.dbtools.raptor.utils.oerr.OerrException;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.pool.OracleDataSource;

public abstract class DgCmdBase {
	protected static final Logger	LOGGER = Logger.getLogger(DgCmdBase.class.getName());
	/**
	 * Provides the output stream, the connection Properties under "cli.conn.props" and the
	 * current-connection slot; connect() writes into those same Properties.
	 */
	protected ScriptRunnerContext	scriptCtx = null;
	protected Connection				sqlConn = null;

	public DgCmdBase(ScriptRunnerContext scriptCtx, Connection sqlConn) {
		this.scriptCtx = scriptCtx;
		this.sqlConn = sqlConn;
	}

	protected void printException(Exception ex) {
		LOGGER.log(Level.INFO, ex.getMessage(), ex);
	}

	protected void printOraError(int err) {
		scriptCtx.write(this.getORAMessage(err, Messages.getString("DGCmd.ERROR")) + "\n");
	}

	protected void printOraError(int err, String arg1) {
		// The formatted ORA text is itself used as the format pattern, so arg1 fills its %s
		// placeholder.
		scriptCtx.write(String.format(this.getORAMessage(err, Messages.getString("DGCmd.ERROR")) + "\n", arg1));
	}

	protected void printOraWarn(int err) {
		scriptCtx.write(this.getORAMessage(err, Messages.getString("DGCmd.WARNING")) + "\n");
	}
	
	/**
	 * Builds "LEVEL: ORA-n: text", or "ORA-n: text" when level is null, from the first line of the
	 * oerr output.
	 */
	protected String getORAMessage(int err, String level) {
		String errMsg = null;
		String prefix = "";
		
		if (level != null) {
			prefix = String.format("%s: ", level);
		}
		
		try {
			Oerr oerr = new Oerr();
			String errOut = oerr.oerr("ora", String.format("%d", err));
			
			// The limit of 2 separates only the first line; anything after it is not parsed.
			String[] lines = errOut.split("[\n\r]", 2);
			
			if (lines.length > 0) {
				// Skips the text before the first quote, then captures greedily up to a quote that
				// ends the line; for a line like `N, 00000, "some text"` the group is "some text".
				Matcher m = Pattern.compile("[^\"]+\"(.*)\"\\s*$", Pattern.DOTALL).matcher(lines[0]);
				
				if (m.matches()) {
					errMsg = DgUtils.trimQuotes(m.group(1));
				}
			}
			
			// If the line does not match, the bare code stands in as the text, giving "ORA-n:
			// ORA-n".
			if (errMsg == null) {
				LOGGER.warning("Error message parse error: " + errOut);
				errMsg = String.format("ORA-%d", err);
			}
		}
		catch (OerrException oe) {
			// When the oerr lookup fails, only these two codes have bundled texts; all others fall
			// back to the bare code.
			if (err == 16897) {
				errMsg = Messages.getString("DGCmd.ORA-16897");
			}
			else if (err == 16898) {
				errMsg = Messages.getString("DGCmd.ORA-16898");
			}
			else {
				errMsg = String.format("ORA-%d", err);
			}
		}
		
		return String.format("%sORA-%d: %s", prefix, err, errMsg);
	}

	public void printResult(DgResult result, String successMessage) {
		// The success message is printed only for severity 0 or 16502 with a non-null message; in
		// every other case the result's own error message is printed if it is non-empty.
		if ((result.severity == 0 || result.severity == 16502) && successMessage != null) {
			scriptCtx.write(successMessage + "\n");
		}
		else {
			String errMsg = result.getErrorMessage();
			if (errMsg != null && errMsg.length() > 0) {
				scriptCtx.write(errMsg + "\n");
			}
		}
	}
	
	/**
	 * Runs the checks in order: connection present, SYSDBA or SYSDG logon, a readable version no
	 * lower than the minimum, an Oracle JDBC connection. The first failure writes one message and
	 * returns false.
	 */
	protected boolean checkConnection() {
		if (sqlConn == null) {
			scriptCtx.write(Messages.getString("DGCmd.CONNERR"));
			return false;
		}

		// Check connection role (SYSDBA or SYSDG)
		String priv;
		Properties props = (Properties) scriptCtx.getProperty("cli.conn.props");
		// A missing internal_logon property is null and fails both comparisons. connect()
		// overwrites this property whenever a role is given, so after connectSCI it holds SYSDBA.
		priv = props.getProperty("internal_logon");
		if (!"sysdba".equalsIgnoreCase(priv) && !"sysdg".equalsIgnoreCase(priv)) {
			scriptCtx.write(Messages.getString("DGCmd.PRIVERR"));
			LOGGER.info("priv: " + priv);
			return false;
		}

		// Check connection DB version
		DgDBVersion dbVersion = getDBVersion();
		if (dbVersion == null) {
			scriptCtx.write(Messages.getString("DGCmd.VERSIONERR"));
			return false;
		}
		if (dbVersion.lessThan(DgConstants.MIN_COMPATIBLE_VERSION)) {
			LOGGER.info(String.format("DB Version: %d.%d",
							dbVersion.majorVersion, dbVersion.minorVersion));
			scriptCtx.write(Messages.getString("DGCmd.VERSIONERR"));
			return false;
		}
		if (!(sqlConn instanceof OracleConnection)) {
			scriptCtx.write(Messages.getString("DGCmd.NOTORACLE"));
			return false;
		}
		return true;
	}

	/**
	 * Flush failures are only logged, so output problems never interrupt a command.
	 */
	protected void ctxFlush() {
		try {
			scriptCtx.getOutputStream().flush();
		}
		catch (IOException e) {
			LOGGER.warning(e.getLocalizedMessage());
		}
	}

	protected DgDBVersion getDBVersion() {
		// A null result is reported by checkConnection as a version error.
		if (sqlConn != null)
			return DgDBUtils.getVersion(sqlConn);
		return null;
	}
	
	/**
	 * A null reply or a root element of unknown type gives severity 16501. A DgResult with
	 * severity 0 or 16502, or with error 16805, counts as success with dmonError 0; any other
	 * result keeps its error number and prints the failure line. An operation table is handed to
	 * handleOpTable.
	 */
	protected DgStatus sendAnalyz(DgConfig dgConfig, String indoc, String context) {
		DgStatus out = new DgStatus();
		String outdoc = DgDBUtils.doControl(sqlConn, indoc, context);
		int dmonError = 0;
		if (outdoc != null) {
			out.severity = 0;
			DgXmlObject obj = DgXmlObject.create(outdoc);
			LOGGER.info("root name: " + obj.getName());
			if (obj instanceof DgResult) {
				DgResult result = (DgResult)obj;
				out = new DgStatus();
				if (result.severity == 0 || result.severity == 16502 || result.errNum == 16805) {
					out.dmonError = 0;
				}
				else {
					out.dmonError = result.errNum;
					this.printFailed();
				}
			}
			else if (obj instanceof DgOpTable) {
				out = this.handleOpTable(dgConfig, (DgOpTable)obj);
			}
			else {
				LOGGER.info("Unknown type of outdoc: " + outdoc);
				out.severity = 16501;
			}
		}
		else {
			out.severity = 16501;
		}
		LOGGER.info(String.format("out: severity=%d, dmonError=%d\n",
						out.severity, out.dmonError));
		return out;
	}
	
	/**
	 * Each row is read as [operation, object id, connect string]. Severity becomes 16501 on any
	 * failing row and stays there, while dmonError ends as the code of the last REDIRECT (16523),
	 * STARTUP (16570) or SHUTDOWN (16631) row processed. Any exception, such as a non-numeric id
	 * or a short row, ends the loop with severity 16501. A null table gives an all-zero status.
	 */
	protected DgStatus handleOpTable(DgConfig config, DgOpTable optable) {
		DgStatus out = new DgStatus();
		out.dmonError = 0;
		out.severity = 0;
		
		if (optable == null) {
			return out;
		}
		
		try {
			for (List<String> tr : optable.trList) {
				String op = tr.get(0);
				int objid = Integer.valueOf(tr.get(1));
				String connstr = tr.get(2);
				DgConfigMember memberCfg;
				DgConfigInst inst;
				boolean ret;
				String dbun = null;
				
				// objectId analyze
				final int	memID = DgUtils.extractMemberId(objid);
				final int	instID = DgUtils.extractInstanceId(objid);

				// Member
				memberCfg = config.getMember(memID);
				if (memberCfg == null) {
					LOGGER.warning("member ID mismatch");
					out.severity = 16501;
				}
				
        if (op.equalsIgnoreCase("OPENING")) {
          // OPENING only announces the member name; nothing is run.
          scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17009"), memberCfg.name));
          ctxFlush();
        }
        else
				  
				if (op.equalsIgnoreCase("REDIRECT")) {
					// A redirect happens only when the member has a dgbcid; without one the row
					// just flushes output and leaves dmonError unchanged.
					if (memberCfg.dgbcid != null) {
						// Connect using connect str provided above
						scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16939"), memberCfg.name));
						scriptCtx.write(Messages.getString("DGCmd.16940"));
						LOGGER.info(String.format(
										"connecting to %d.%d using '%s'",
										memID, instID, connstr));
						Connection newConn; 
						// With a null role the stored internal_logon is kept, and prelim is false,
						// so this is a full session.
						newConn = connect(connstr, null, false);
						if (newConn != null) {
							// On success the connect identifier, the context's current connection
							// and this object's sqlConn all switch to the new member, so later
							// sends go there.
							scriptCtx.getMap().put(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString(), connstr);
							scriptCtx.setCurrentConnection(newConn);
							sqlConn = newConn;
						}
						else {
								scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.CONNERR2"), memberCfg.name, connstr));
								out.severity = 16501;
						}
						// 16523 is set even when connecting failed; in that case severity 16501
						// tells the caller.
						out.dmonError = 16523;
					}
					ctxFlush();
				}
				else if (op.equalsIgnoreCase("STARTUP")
						|| op.equalsIgnoreCase("STARTUP MOUNT")) {
					inst = memberCfg.getInst(instID);
					if (inst == null) {
						LOGGER.warning("instance ID mismatch");
						out.severity = 16501;
					}
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16908"), inst.name, memberCfg.name));
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16932"), inst.name));
					ctxFlush();
					// "STARTUP" opens the database after mounting it; "STARTUP MOUNT" stops once
					// it is mounted.
					boolean open = false;
					if (op.equalsIgnoreCase("STARTUP")) {
						open = true;
					}
					ret = startup(connstr, open);
					if (!ret) {
						out.severity = 16501;
					}
					out.dmonError = 16570;
					ctxFlush();
				}
				else if (op.equalsIgnoreCase("SHUTDOWN")
						|| op.equalsIgnoreCase("SHUTDOWN ABORT")) {
					inst = memberCfg.getInst(instID);
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16907"), inst.name, memberCfg.name));
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16914"), inst.name));
					ctxFlush();
					// The abort flag also chooses a preliminary connection in shutdown().
					if (op.equalsIgnoreCase("SHUTDOWN ABORT")) {
						ret = shutdown(connstr, true);
					}
					else {
						ret = shutdown(connstr, false);
					}
					if (!ret) {
						out.severity = 16501;
					}
					out.dmonError = 16631;
					ctxFlush();
				}
				else {
					LOGGER.warning(String.format("Unknown operation: %s", op));
					out.severity = 16501;
				}
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			out.severity = 16501;
    }
		LOGGER.info(String.format("out: severity=%d, dmonError=%d\n",
						out.severity, out.dmonError));
		return out;
	}

	protected void printFailed() {
		scriptCtx.write(Messages.getString("DGCmd.FAILED"));
	}
	
	/**
	 * Phase one retries a preliminary SYSDBA connection and OracleConnection.startup until it
	 * succeeds or 60 seconds pass. Phase two mounts, and optionally opens, over a normal SYSDBA
	 * connection. Once the instance has started, the method returns true even if the mount
	 * connection could not be made; then only the mount error is written.
	 */
	private boolean startup(String sciConnStr, boolean open) {
		Statement		stmt = null;
		String stmt_mount = "alter database mount";
		String stmt_open  = "alter database open";
		int ret = -1;
		boolean started = false;
		final int	TIMEOUT = 60;
		Connection dgConn1 = null;
		Connection dgConn2 = null;		
		try {
			// Guard against the case it just takes some time for the instance to spawn
			final Instant t0 = Instant.now();
			int interval = 1;
			while (!started) {
				// The preliminary connection from the previous try is closed before a new one is
				// opened.
				if (dgConn1 != null) {
					try {
						dgConn1.close();
					}
					catch (Exception e) {
					}
				}
				dgConn1 = connectSCI(sciConnStr, true);
				
				if (dgConn1 != null) {
				    try {
				    	LOGGER.info("starting up the instance ...");
				    	final OracleConnection oConn = (OracleConnection) dgConn1;
				    	oConn.startup(OracleConnection.DatabaseStartupMode.NO_RESTRICTION);
						scriptCtx.write(Messages.getString("DGCmd.703"));
						ctxFlush();
						started = true;
					}
					catch (Exception ex) {
						printException(ex);
					}
			    }

				if (started) {
					// Skips the timeout and sleep; the while condition then ends the loop.
					continue;
				}
			    Duration timeElapsed = Duration.between(t0, Instant.now());
			    if (timeElapsed.getSeconds() >= TIMEOUT) {
					LOGGER.info("Timeout");
					break;
				}
			    // The waits go 1, 2, 3, 4, 5 seconds, then 6 each time. Ignoring connect time, the
			    // 60-second check trips after 13 waits totalling 63 seconds.
			    TimeUnit.SECONDS.sleep(interval);
			    if (interval < 6) {
			    	interval++;
			    }
				LOGGER.info("retrying connecting ...");
			}
			
			if (started) {
				dgConn2 = connectSCI(sciConnStr, false);
				if (dgConn2 != null) {
					LOGGER.info("mounting the instance ...");
			        stmt = dgConn2.createStatement();
			        // Mount and open run on the same statement, and open is attempted only when
			        // the mount update returned a non-negative count.
			        ret = stmt.executeUpdate(stmt_mount);
			        if (ret >= 0) {
						scriptCtx.write(Messages.getString("DGCmd.705"));
						ctxFlush();
						if (open) {
					        ret = stmt.executeUpdate(stmt_open);
					        if (ret >= 0) {
								scriptCtx.write(Messages.getString("DGCmd.706"));
					        }
						}
			        }
				}
				else {
					scriptCtx.write(Messages.getString("DGCmd.ERR_MOUNT"));
				}
				ctxFlush();
				return true;
			}
			else {
				scriptCtx.write(Messages.getString("DGCmd.ERR_STARTUP"));
				return false;
			}
		}
		catch (SQLException ex) {
			// SQL errors are shown to the user; other exceptions are only logged.
			scriptCtx.write(ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return false;
		}
		finally {
			// Both connections and the statement are released however the method exits.
			if (dgConn1 != null) {
				try {
					dgConn1.close();
				}
				catch (Exception e) {
				}
			}
			if (dgConn2 != null) {
				try {
					dgConn2.close();
				}
				catch (Exception e) {
				}
			}
			DgDBUtils.cleanup(stmt, null);
		}
	}
	
	/**
	 * An abort runs over a preliminary connection. Otherwise the JDBC shutdown sequence is
	 * followed in order: shutdown IMMEDIATE, close the database, dismount it, then shutdown FINAL,
	 * with progress written after each step.
	 */
	private boolean shutdown(String connStr, boolean abort) {
		Connection dgConn = null;
		try {
			dgConn = connectSCI(connStr, abort);
			if (dgConn != null) {
				LOGGER.info("shutting down instance ...");
				final OracleConnection oConn = (OracleConnection) dgConn;
				if (abort) {
					oConn.shutdown(OracleConnection.DatabaseShutdownMode.ABORT);
				}
				else {
					DBUtil db = DBUtil.getInstance(dgConn);
					oConn.shutdown(OracleConnection.DatabaseShutdownMode.IMMEDIATE);
					db.execute("alter database close normal");
                    scriptCtx.write(Messages.getString("DGCmd.708"));
					ctxFlush();
					db.execute("alter database dismount");
					scriptCtx.write(Messages.getString("DGCmd.707"));
					ctxFlush();
					oConn.shutdown(OracleConnection.DatabaseShutdownMode.FINAL);
				}
                scriptCtx.write(Messages.getString("DGCmd.704"));
				ctxFlush();
				return true;
			}
			else {
				// Connection failures return false with no message here; connect() has already
				// logged them.
				return false;
			}
		}
		catch (SQLException ex) {
			scriptCtx.write(ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return false;
		}
		finally {
			if (dgConn != null) {
				try {
					dgConn.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private String getPassword() {
		Properties props = (Properties) scriptCtx.getProperty("cli.conn.props");
		return props.getProperty("password");
	}
	
	private Connection connectSCI(String connStr, boolean prelim) throws SQLException {
		return connect(connStr, "SYSDBA", prelim);
	}
	
	private Connection connect(String connStr, String role, boolean prelim) throws SQLException {
		String url = "jdbc:oracle:thin:@";
		String connectData = null;
		ArrayList<TCPTNSEntry> myTNSEntries = TNSHelper.getTNSEntries();
		
		if (myTNSEntries != null) {
			for (TCPTNSEntry entry : myTNSEntries) {
				if (entry.getName().equalsIgnoreCase(connStr)) {
					connectData = entry.getSpecUrl();
					break;
				}
			}
		}
		if (connectData != null) {
			url = url + connectData;
		}
		else {
			url = url + connStr;
		}
		
		final ScriptRunnerContext ctx = this.scriptCtx;
		final Properties props = (Properties) this.scriptCtx.getProperty("cli.conn.props");
		
		if (role != null) {
			// A null role leaves the existing internal_logon untouched.
			props.setProperty("internal_logon", role);
		}
		if (prelim) {
			// prelim_auth is written on both paths, so a true left by an earlier preliminary
			// connect is reset for a normal one.
			props.setProperty("prelim_auth", "true");
		}
		else {
			props.setProperty("prelim_auth", "false");
		}
		
		LOGGER.info ("connStr:        " + connStr);
		LOGGER.info ("url:            " + url);
		LOGGER.info ("user:           " + props.getProperty("user"));
		LOGGER.info ("password:       " + "********");
		LOGGER.info ("internal_logon: " + props.getProperty("internal_logon"));
		LOGGER.info ("prelim_auth:    " + props.getProperty("prelim_auth"));
		
		OracleDataSource datasource;
		try {
			datasource = new OracleDataSource();
			datasource.setURL(url);
			datasource.setConnectionProperties (props);
			return datasource.getConnection();
		}
		catch (Exception ex) {
			LOGGER.log(Level.INFO, ex.getMessage(), ex);
			return null;
		}
	}
}
