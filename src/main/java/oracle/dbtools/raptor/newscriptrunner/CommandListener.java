package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.Locale;

/**
 * A command of the script engine, registered in {@link CommandRegistry}. For each statement it
 * sees, the engine calls {@link #beginEvent}, then {@link #handleEvent} (true: the listener ran
 * the statement and the engine does not), then the statement runs, then {@link #endEvent}.
 */
public abstract class CommandListener {

	/** Called before the statement runs. */
	public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** @return true when the listener has handled the statement, so that the engine does not run it */
	public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** Called after the statement ran (or was handled), errors included. */
	public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** Called once, before the first statement this listener sees in the context. */
	public void beginScript(Connection conn, ScriptRunnerContext ctx) {
	}

	/** Called once when the script ends (see {@link CommandRegistry#clearCaches}). */
	public void endScript(Connection conn, ScriptRunnerContext ctx) {
	}

	/** @return the command word this listener adds to the script language, or null */
	public String getCommand() {
		// With null, getCommands leaves this listener out of the command words.
		return null;
	}

	/** @return true for a command of the classic command set, false for an added one */
	public boolean isSqlPlus() {
		return true;
	}

	/** @return true when the first word of the text is the command (letter case aside) */
	protected boolean matches(String command, String sql) {
		// Only the first word is split off. An empty text gives one empty word. Locale.ROOT keeps
		// the comparison the same in every default locale.
		String[] words = sql.trim().split("\\s+", 2); //$NON-NLS-1$
		return words[0].toLowerCase(Locale.ROOT).equals(command.toLowerCase(Locale.ROOT));
	}
}
