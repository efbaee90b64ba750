package oracle.dbtools.rest.script.model;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

/**
 * One statement of a request as the script engine parsed it, with its place in the request.
 */
public interface SQLCmd {

	/**
	 * The statement as the script engine parsed it.
	 */
	ISQLCommand getSQLCommand();

	/**
	 * @return the statement's number in its request, from 1
	 */
	int getStmtCount();
}
