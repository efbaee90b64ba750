package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * One statement of a script, as {@link ScriptParser} splits it: a SQL statement, a PL/SQL block
 * or a command line, with its kind, its text and its place in the script.
 */
public interface ISQLCommand {

	SQLCommand.StmtType getStmtType();

	SQLCommand.StmtSubType getStmtSubType();

	SQLCommand.StmtResultType getResultsType();

	/** @return false for what the engine does not send to the database (comments, blank lines) */
	boolean isExecutable();

	/** @return the level from which a restricted runner refuses the statement */
	Restricted.Level getRestrictedLevel();

	/** @return the text as written, without its terminator (";" or a "/" line) */
	String getSQLOrig();

	/**
	 * In SQLCommand this also resets getSql and getModifiedSQL from the new text, so it must come
	 * before setSql or setModifiedSQL.
	 */
	void setSQLOrig(String sql);

	/** @return the text the command listeners read: the original text, trimmed */
	String getSql();

	void setSql(String sql);

	/** @return the text that runs: the original one after substitution and bind rewrites */
	String getModifiedSQL();

	void setModifiedSQL(String sql);

	/** @return the lowered, trimmed {@link #getSql()} */
	String getLoweredTrimmedSQL();

	/** @return the lowered {@link #getSql()} without any white space */
	String getLoweredTrimmedNoWhitespaceSQL();

	/** @return the terminator that ended the statement: ";", "/" or "" (end of script, a command line) */
	String getStatementTerminator();

	/** @return the line of the script the statement starts on, from 1 */
	int getStartLine();

	/** @return the last line of the statement's text, from 1 */
	int getEndLine();

	/** @return the statements of a batch, run together with one execution, or null */
	List<String> getBatchStatements();

	void setBatchStatements(List<String> statements);

	/**
	 * @return a value the parser noted: for SET and SPOOL lines "prop_file_string" (the value
	 *         text) and "prop_status_boolean" (false for OFF or no value)
	 */
	Object getProperty(String name);

	/**
	 * A property that was never set reads as null, the same as one set to null.
	 */
	void setProperty(String name, Object value);
}
