/*
 * Reads the whole body as text and wraps it in a Script with one process holding one SQLRequest,
 * without splitting it into statements. The reader is consumed once in the constructor, and
 * getScript() returns that same script on every call.
 */
package oracle.dbtools.restsql.input;

import java.io.BufferedReader;
import java.io.IOException;

import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.SQLProcessImpl;
import oracle.dbtools.rest.script.model.SQLRequest;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.util.StringUtil;

/**
 * Reads an {@code application/sql} body: the whole text is one script.
 */
public class TextRecognizer implements InputRecognizer {

	public TextRecognizer(final BufferedReader reader, final SQLDependencies sqlDeps) throws IOException {
		final String text = StringUtil.toString(reader);
		script = Script.builder()
				.addSQLProcess(new SQLProcessImpl.Builder().addSQLRequest(SQLRequest.builder().sql(text).build()).build())
				.build();
	}

	@Override
	public Script getScript() {
		return script;
	}

	private final Script script;
}
