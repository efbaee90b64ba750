package oracle.dbtools.raptor.format;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** A formatter that reads the script's settings from its context. */
public interface IContextAwareFormatter {

	/**
	 * format calls this with its context before start.
	 */
	void setContext(ScriptRunnerContext ctx);
}
