package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET PAUSE {ON|OFF|text}: with pause on, the output stops before each page until the user presses
 * Enter. The setting is the context's property {@link #PAUSE}: the text shown (empty for ON), or
 * null when off.
 */
public final class SetPause {

	public static final String PAUSE = "script.runner.setpause"; //$NON-NLS-1$

	private SetPause() {
	}

	/** With pause on, writes the pause text straight to the output and waits for a line of input. */
	public static void directWriteOut(ScriptRunnerContext ctx, Writer out) throws IOException {
		// A null context is treated the same as pause off.
		Object text = ctx == null ? null : ctx.getProperty(PAUSE);
		if (text == null) {
			return;
		}
		out.write(text.toString());
		// Flushed so the text shows before the read blocks.
		out.flush();
		// The line read is discarded; leaving the reader open keeps System.in open.
		new BufferedReader(new InputStreamReader(System.in)).readLine();
	}
}
