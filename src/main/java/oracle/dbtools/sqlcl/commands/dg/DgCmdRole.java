/*
 * Role-change commands (switchover, failover and reinstatement of a named member), built on
 * DgCmdBase. Each one checks the connection, resolves the member name to an object id (0 reports
 * ORA-16596 and stops), reads the configuration and sends one or more DO_CONTROL documents through
 * sendAnalyz. The dmonError codes that handleOpTable sets after a redirect, startup or shutdown
 * decide whether a document is sent again and which outcome is reported. When printing a failure,
 * a nonzero severity is reported in place of the dmonError.
 */
package oracle.dbtools.sqlcl.commands.dg;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/* DGSQL role-changing SQL command handler
 * 
 */
public class DgCmdRole extends DgCmdBase {
	/**
	 * Hides the base logger, so only this class's own log calls use this name; inherited methods
	 * keep logging under DgCmdBase.
	 */
	protected static final Logger LOGGER = Logger.getLogger(DgCmdRole.class.getName());
	
	public DgCmdRole(ScriptRunnerContext scriptCtx, Connection sqlConn) {
		super(scriptCtx, sqlConn);
	}
	
	/**
	 * Runs a switchover to the named member. A positive wait first asks for session drain, sending
	 * wait_time as the time value. After that the switchover itself is sent with the session check
	 * ignored.
	 */
	public void runSwitchover(String dbun, int wait, int wait_time) {
		if (!checkConnection()) {
			return;
		}
		int objid = DgDBUtils.getObjectIdMember(this.sqlConn, dbun);
		if (objid == 0) {
			this.printOraError(16596);
			return;
		}
		try {
			int status = 0;
			DgConfig dgConfig = DgConfig.readConfig(this.sqlConn);
			// Only a positive wait triggers the drain request. The time attribute is sent even
			// when wait_time is 0, and only the message text depends on it.
			if (wait > 0) {
				if (wait_time > 0) {
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17143"),wait_time));
				}
				else {
					scriptCtx.write(Messages.getString("DGCmd.17142"));
				}
				this.ctxFlush();
				// Switchover drain
				String indoc = 	String.format("<DO_CONTROL version=\"%s\">" +
								              " <DO_MOVE type=\"Switchover\" site_id=\"%d\" level=\"session-drain\" time=\"%d\"/></DO_CONTROL>",
										      "23.1.0.0.0", objid, wait_time);
				LOGGER.info("indoc: " + indoc);
				DgStatus out = this.sendAnalyz(dgConfig, indoc, null);
				if (out.severity == 0 && out.dmonError == 16805) {
					scriptCtx.write(Messages.getString("DGCmd.17391"));
					status = 0;
				}
			}
			// Read before the switchover so that the failure message can name the member that was
			// primary.
			String old_primary=DgDBUtils.queryPrimary(this.sqlConn);
			if (status == 0) {
				String indoc = 	String.format("<DO_CONTROL version=\"%s\">" +
								              " <DO_MOVE type=\"Switchover\" site_id=\"%d\"/></DO_CONTROL>",
										      "23.1.0.0.0", objid);
				LOGGER.info("indoc: " + indoc);
				DgStatus out = this.sendAnalyz(dgConfig, indoc, "IGNORE_SESSION");
				if (out.severity == 0 && out.dmonError == 16523) {
					// Connection was redirected; retry the switchover on the new connection
					out = this.sendAnalyz(dgConfig, indoc, "IGNORE_SESSION");
				}
				// 16570 means the last table row started an instance, which is treated like a
				// plain success.
				if (out.severity == 0 && (out.dmonError == 0 || out.dmonError == 16570)) {
          scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16941"), dbun));
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17467"),"Switchover"));
				}
				else {
					scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16948"), old_primary));
					if (out.severity != 0) {
						this.printOraError(out.severity);
					}
					else if (out.dmonError != 0) {
						this.printOraError(out.dmonError);
					}
				}
			}
		}
		catch (SQLException ex) {
			this.printException(ex);
		}
	}
	
	/**
	 * Requests a failover to the member: immediate when asked, else graceful (complete).
	 */
	public void runFailover(String dbun, String fo_type) {
		if (!checkConnection()) {
			return;
		}
		int objid = DgDBUtils.getObjectIdMember(this.sqlConn, dbun);
		if (objid == 0) {
			this.printOraError(16596);
			return;
		}
		DgConfig dgConfig = DgConfig.readConfig(this.sqlConn);
		// Compares fo_type ignoring case; null or any other value asks for "graceful".
		String indoc =  String.format("<DO_CONTROL version=\"%s\">" +
                         "<DO_MOVE type=\"Failover\" site_id=\"%d\" level=\"%s\"/></DO_CONTROL>",
		                         "23.1.0.0.0", objid, "immediate".equalsIgnoreCase(fo_type) ? "immediate" : "graceful");
		scriptCtx.write(Messages.getString("DGCmd.16950"));
		this.ctxFlush();
		LOGGER.info("indoc: " + indoc);
		DgStatus out = this.sendAnalyz(dgConfig, indoc, "IGNORE_SESSION");
		// As in switchover, 16570 from a startup row counts as success.
		if (out.severity == 0 && (out.dmonError == 0 || out.dmonError == 16570)) {
			scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16944"),dbun));
		}
		else {
			scriptCtx.write(Messages.getString("DGCmd.16951"));
			if (out.severity != 0) {
				this.printOraError(out.severity);
			}
			else if (out.dmonError != 0) {
				this.printOraError(out.dmonError);
			}
		}
	}
	
	/**
	 * Sends a Reinst-Enable command with the args "manual". If the reply ended with a shutdown
	 * (16631) or startup (16570) row, the same document is sent once more and the second reply
	 * decides the message.
	 */
	public void runReinstate(String dbun) {
		if (!checkConnection()) {
			return;
		}
		int objid = DgDBUtils.getObjectIdMember(this.sqlConn, dbun);
		if (objid == 0) {
			this.printOraError(16596);
			return;
		}
		DgConfig dgConfig = DgConfig.readConfig(this.sqlConn);
		DgConfig.readConfig(this.sqlConn);
    scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16980"), dbun));
		String indoc = String.format("<DO_CONTROL version=\"%s\">" +
                                  "<DO_COMMAND type=\"Reinst-Enable\" object_id=\"%d\" args=\"%s\"/>" +                                  
                                  "</DO_CONTROL>",
                              "23.1.0.0.0", objid, "manual" /* args */);
		LOGGER.info("indoc: " + indoc);
		DgStatus out = this.sendAnalyz(dgConfig, indoc, null);
		if (out.severity == 0 && (out.dmonError == 16631 || out.dmonError == 16570)) {
			scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16982"),dbun ));
			out = this.sendAnalyz(dgConfig, indoc, null);
		}
		// The branches give three outcomes: success, the 16657 message, or failure with the error
		// code. A second reply that again has severity 0 with 16631 or 16570 matches none of them
		// and prints nothing.
		if (out.severity == 0 && out.dmonError == 0) {
      scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16984"),dbun ));
		}
		else if (out.severity == 0 && out.dmonError == 16657) {
			scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.17283"),dbun ));
		}
		else if (out.severity != 0 || (out.dmonError != 16631 && out.dmonError != 16570)){
			scriptCtx.write(MessageFormat.format(Messages.getString("DGCmd.16986"),dbun ));
			if (out.severity != 0) {
				this.printOraError(out.severity);
			}
			else if (out.dmonError != 0) {
				this.printOraError(out.dmonError);
			}
		}
	}
}
