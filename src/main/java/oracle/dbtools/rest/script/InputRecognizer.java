package oracle.dbtools.rest.script;

import oracle.dbtools.rest.script.model.Script;

/**
 * Reads a request body into a {@link Script}.
 */
public interface InputRecognizer {
	/**
	 * @return the script the body holds
	 */
	Script getScript();
}
