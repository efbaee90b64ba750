package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.rest.script.model.SQLCmd;
import oracle.dbtools.rest.script.model.SQLProcess;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.SQLResult;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * Writes the response of a script as {@link SQLExecutor} runs it: events for the script, each
 * process and each statement with its result.
 */
public interface SQLResponseWriter {

	/**
	 * @return the stream the response goes to; flushing it sends what is written so far
	 */
	OutputStream getOut() throws IOException;

	/**
	 * Called once before any process. endScript is called once after all of them.
	 */
	void startScript(Script script) throws IOException;

	void endScript(Script script) throws IOException;

	/**
	 * Called around each process of the script.
	 */
	void startSQLProcess() throws IOException;

	void endSQLProcess() throws IOException;

	/**
	 * Called before the statement runs, with the path chosen for it. endSQLCmd follows even when
	 * this call or the run throws.
	 */
	void startSQLCmd(SQLCmd sqlCmd, SQLRequest sqlReq, SQLProcess sqlProcess, ScriptRunnerContext context,
			SQLExecutor.ExecutionType executionType) throws IOException;

	/**
	 * @param result the statement's result, null when it could not be run
	 */
	void endSQLCmd(SQLCmd sqlCmd, SQLResult result, SQLRequest sqlReq, ScriptRunnerContext context,
			HttpServletRequest request, SQLExecutor.ExecutionType executionType) throws IOException;
}
