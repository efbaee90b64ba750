package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a whole script (a text or a reader) through {@link ScriptParser} and {@link ScriptRunner},
 * until its end or an exit. After {@link #run()}, {@code sqldev.error} in the context is true when
 * any statement failed.
 */
public class ScriptExecutor {

	private Connection conn;
	private Reader reader;
	private String stmt;
	private BufferedOutputStream out;
	private ScriptRunnerContext ctx;

	public ScriptExecutor(Connection conn) {
		this.conn = conn;
	}

	public ScriptExecutor(Reader reader, Connection conn) {
		this.reader = reader;
		this.conn = conn;
	}

	/** Sets the script to run, instead of the reader. */
	public void setStmt(String stmt) {
		this.stmt = stmt;
	}

	/** Sets the output (when the context has none). */
	public void setOut(BufferedOutputStream out) {
		this.out = out;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public Connection getConn() {
		return conn;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return ctx;
	}

	public void setScriptRunnerContext(ScriptRunnerContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * Runs the script. A context made here (none was set) ends with the script: its listeners
	 * get their end of script.
	 */
	public void run() {
		// A context made here belongs to this run, so only it has its caches cleared at the end; a
		// context set from outside is left for its owner.
		boolean own = ctx == null;
		if (own) {
			ctx = new ScriptRunnerContext();
			ctx.setCurrentConnection(conn);
			ctx.setBaseConnection(conn);
		}
		if (ctx.getOutputStream() == null) {
			ctx.setOutputStreamWrapper(out != null ? out : new BufferedOutputStream(System.out));
		}
		ctx.putProperty("runner", this); //$NON-NLS-1$
		boolean failed = false;
		try {
			ScriptRunner runner = new ScriptRunner(conn, out, ctx);
			// A script set with setStmt takes precedence over the reader.
			ScriptParser parser = new ScriptParser(stmt != null ? new StringReader(stmt) : reader);
			// The loop stops at the end of the script or once the context is exited (EXIT,
			// WHENEVER SQLERROR EXIT, or a refusal at the script-aborting level).
			for (ISQLCommand cmd = parser.next(); cmd != null && !ctx.getExited(); cmd = parser.next()) {
				runner.run(cmd);
				// The runner resets ERROR to false before each statement, so the failures are
				// gathered here; otherwise only the last statement's outcome would survive.
				failed |= Boolean.TRUE.equals(ctx.getProperty(ScriptRunnerContext.ERROR));
			}
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
			ctx.putProperty(ScriptRunnerContext.ERROR_MESSAGE, e.getMessage());
			ctx.putProperty(ScriptRunnerContext.ERROR_MESSAGE_FOR_SQLCODE, e.getMessage());
			failed = true;
		} finally {
			// This overwrites the last statement's own flag with the gathered one, so after run()
			// ERROR is true if any statement failed.
			ctx.putProperty(ScriptRunnerContext.ERROR, failed);
			if (own) {
				CommandRegistry.clearCaches(ctx.getCurrentConnection(), ctx);
			}
			try {
				ctx.getOutputStream().flush();
			} catch (IOException e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
