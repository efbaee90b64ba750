package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A command that watches every statement (before and after it runs) and handles the statements of
 * its own sub type, for example SET AUTOCOMMIT, which commits after the changes that follow it.
 * Register it with {@code CommandRegistry.addForAllStmtsListener}.
 */
public abstract class AForAllStmtsCommand extends CommandListener {

	/**
	 * Fixed at construction. handleEvent passes only statements of this sub type to doHandleCmd.
	 */
	private final SQLCommand.StmtSubType cmdStmtSubType;
	private boolean cmdOn;

	protected AForAllStmtsCommand(SQLCommand.StmtSubType cmdStmtSubType) {
		this.cmdStmtSubType = cmdStmtSubType;
	}

	/** @return the sub type of the statements this command handles */
	public SQLCommand.StmtSubType getCmdStmtSubType() {
		return cmdStmtSubType;
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		doBeginWatcher(conn, ctx, cmd);
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Statements of other sub types are not handled here, but the watchers still see them
		// through beginEvent and endEvent.
		if (cmd.getStmtSubType() != cmdStmtSubType) {
			return false;
		}
		// cmdOn is set before the handler runs and stays true even when doHandleCmd returns false;
		// nothing in this class clears it.
		setCmdOn(true);
		return doHandleCmd(conn, ctx, cmd);
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		doEndWatcher(conn, ctx, cmd);
	}

	/** Called before every statement. */
	protected void doBeginWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/** Called after every statement. */
	protected void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/** @return true when the command's own statement was handled */
	protected abstract boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** @return true once a statement of the command's own ran in this script */
	public boolean isCmdOn() {
		return cmdOn;
	}

	public void setCmdOn(boolean cmdOn) {
		this.cmdOn = cmdOn;
	}

	/**
	 * Notes a setting's value before the command changes it, for {@link #writeShowMode}.
	 *
	 * @param oldValue the value shown for the setting now
	 * @param name the setting's name
	 * @param property the context property holding it
	 */
	protected void setProperties(ISQLCommand cmd, ScriptRunnerContext ctx, String oldValue, String name, String property) {
		// The three values are stored on the command itself, so writeShowMode has to be given the
		// same cmd object.
		cmd.setProperty("showmode.name", name); //$NON-NLS-1$
		cmd.setProperty("showmode.old", oldValue); //$NON-NLS-1$
		cmd.setProperty("showmode.property", property); //$NON-NLS-1$
	}

	/** With SET SHOWMODE ON, writes the setting's old and new value. */
	protected void writeShowMode(ISQLCommand cmd, ScriptRunnerContext ctx, String newValue) {
		// Only a Boolean TRUE property turns output on; a missing property or the string "true"
		// writes nothing.
		if (Boolean.TRUE.equals(ctx.getProperty("script.runner.showmode"))) { //$NON-NLS-1$
			// Example: name autocommit, old OFF and new IMMEDIATE write "old: autocommit OFF" and
			// then "new: autocommit IMMEDIATE".
			ctx.write("old: " + cmd.getProperty("showmode.name") + " " + cmd.getProperty("showmode.old") + "\n" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ "new: " + cmd.getProperty("showmode.name") + " " + newValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
