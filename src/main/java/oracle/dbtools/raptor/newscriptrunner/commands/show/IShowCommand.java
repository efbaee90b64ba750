package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** A topic of SHOW: {@code SHOW alias} runs {@link #handleShow} (see {@link ShowRegistry}). */
public interface IShowCommand {

	/** @return the words after SHOW that name this topic (lower case) */
	String[] getShowAliases();

	/** @return true when the topic was shown */
	boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** @return true when the topic needs a connection */
	boolean needsDatabase();

	/** @return true when SHOW ALL shows this topic */
	boolean inShowAll();
}
