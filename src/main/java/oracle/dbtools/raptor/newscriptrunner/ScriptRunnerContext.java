package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.query.Bind;

/**
 * The state of a script run, kept from statement to statement: connections, output, settings,
 * substitution and bind variables, and the properties that the engine and the commands share.
 * <p>
 * Properties the engine sets after each statement: {@code sqldev.error} (Boolean: the statement
 * failed), {@code sqldev.last.err.message} and {@code sqldev.last.err.message.forsqlcode} (the
 * error's message), {@code sqldev.last.err.code} (Integer: the vendor code);
 * {@code script.runner.autocommit.errorFlag} (Boolean) for the autocommit watcher.
 */
public class ScriptRunnerContext {

	/** Value of {@code script.runner.autocommit.setting}: commit after each change. */
	public static final Long AUTOCOMMITON = -1L;
	/** Value of {@code script.runner.autocommit.setting}: no commits of the engine's own. */
	public static final Long AUTOCOMMITOFF = -2L;

	/**
	 * Keys of the property map that the engine writes after each statement; a reader that spells a
	 * key differently gets null.
	 */
	public static final String ERROR = "sqldev.error"; //$NON-NLS-1$
	public static final String ERROR_MESSAGE = "sqldev.last.err.message"; //$NON-NLS-1$
	public static final String ERROR_MESSAGE_FOR_SQLCODE = "sqldev.last.err.message.forsqlcode"; //$NON-NLS-1$
	public static final String ERROR_CODE = "sqldev.last.err.code"; //$NON-NLS-1$
	/** Property: the working folder of the run (CD), that relative file names are taken from. */
	public static final String CD = "script.runner.cd"; //$NON-NLS-1$

	/** The predefined substitution variables, by their names in {@link #getMap()}. */
	public enum SqlplusVariable {
		/** the privilege the session connected with (AS SYSDBA, ...) */
		_PRIVILEGE,
		/** the connect identifier the session connected with */
		_CONNECT_IDENTIFIER
	}

	/**
	 * One context per thread, so the message lookups of a statement see the connection of their
	 * own run.
	 */
	private static final ThreadLocal<ScriptRunnerContext> CURRENT = new ThreadLocal<>();
	/**
	 * Shared by every context and every run. It is volatile so a change made on one thread is seen
	 * by the next write on another. The default is UTF-8.
	 */
	private static volatile String outputEncoding = "UTF-8"; //$NON-NLS-1$

	/**
	 * Plain HashMaps, not synchronized: concurrent writers need locking from outside.
	 */
	private final Map<String, Object> properties = new HashMap<>();
	/**
	 * Not final: setMap swaps in the caller's own map, so later changes made through either
	 * reference are shared.
	 */
	private Map<String, String> map = new HashMap<>();
	private final Map<String, String> columnMap = new HashMap<>();
	private Map<String, Bind> varMap = new HashMap<>();
	private Map<String, List<DataValue>> batchVarMap = new HashMap<>();
	private Connection currentConnection;
	private Connection baseConnection;
	private WrapListenBufferOutputStream out;
	private boolean verify = true;
	private boolean substitutionOn = true;
	private boolean jsonOutput;
	private boolean exited;
	private boolean consumerRunning;
	private int sqlError;
	/**
	 * 1 is the starting value of SET FEEDBACK; see getFeedback for 0 and -2.
	 */
	private int feedback = 1;
	private int[] dmlResult;
	private RunnerRestrictedLevel.Level restrictedLevel = RunnerRestrictedLevel.Level.NONE;
	private Map<String, String> ddlOptions;
	private int autoprint;

	/**
	 * Both autocommit properties exist from the start, with autocommit off and a counter of 0, so
	 * readers never get null.
	 */
	public ScriptRunnerContext() {
		properties.put("script.runner.autocommit.setting", AUTOCOMMITOFF); //$NON-NLS-1$
		properties.put("script.runner.autocommit.counter", 0L); //$NON-NLS-1$
	}

	/** @return the context of the statement running on this thread, or null */
	public static ScriptRunnerContext getCurrentContext() {
		return CURRENT.get();
	}

	static void setCurrentContext(ScriptRunnerContext ctx) {
		if (ctx == null) {
			// remove, not set(null), drops this thread's entry so a reused thread holds no
			// finished run.
			CURRENT.remove();
		} else {
			CURRENT.set(ctx);
		}
	}

	/** Sets the character set of the text written, for every run. */
	public static void setOutputEncoding(String encoding) {
		outputEncoding = encoding;
	}

	public static String getOutputEncoding() {
		return outputEncoding;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void putProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	/** @return the columns whose last value sets a substitution variable: column name to variable name */
	public Map<String, String> getColumnMap() {
		return columnMap;
	}

	/**
	 * Sets the substitution variable of each column in {@link #getColumnMap()} to that column's value
	 * (null values: the variable is removed). The names and values start at index 1.
	 */
	public void updateColumn(String[] names, String[] values, Object[] rawValues) {
		// Index 0 is skipped, so names and values must line up from 1. Names are upper-cased with
		// Locale.ROOT so the lookup matches upper-case keys under any default locale.
		for (int i = 1; i < names.length; i++) {
			String variable = columnMap.get(names[i].toUpperCase(java.util.Locale.ROOT));
			// A null values array removes every mapped variable.
			if (variable != null && (values == null || values[i] == null)) {
				map.remove(variable);
			} else if (variable != null) {
				map.put(variable, values[i]);
			}
		}
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/** @return the substitution variables, by upper-case name (script arguments by number) */
	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	/** @return the bind variables, by upper-case name */
	public Map<String, Bind> getVarMap() {
		return varMap;
	}

	public void setVarMap(Map<String, Bind> varMap) {
		this.varMap = varMap;
	}

	/** @return the bind values of a batch, by name: one list entry for each run of the statement */
	public Map<String, List<DataValue>> getBatchVarMap() {
		return batchVarMap;
	}

	public void setBatchVarMap(Map<String, List<DataValue>> batchVarMap) {
		this.batchVarMap = batchVarMap;
	}

	public Connection getCurrentConnection() {
		return currentConnection;
	}

	public void setCurrentConnection(Connection conn) {
		this.currentConnection = conn;
	}

	public Connection getBaseConnection() {
		return baseConnection;
	}

	public void setBaseConnection(Connection conn) {
		this.baseConnection = conn;
	}

	/** @return the output of the run (a {@link JSONWrapBufferedOutputStream} for JSON output) */
	public WrapListenBufferOutputStream getOutputStream() {
		return out;
	}

	/**
	 * Makes the output of the run: the stream itself when it is already one, else the stream
	 * wrapped (for JSON output in a {@link JSONWrapBufferedOutputStream}).
	 */
	public void setOutputStreamWrapper(BufferedOutputStream bos) {
		// A stream that is already the right kind is kept. Under JSON output, a plain listening
		// stream is wrapped once more in the JSON kind.
		if (bos instanceof WrapListenBufferOutputStream && (!jsonOutput || bos instanceof JSONWrapBufferedOutputStream)) {
			out = (WrapListenBufferOutputStream) bos;
		} else if (jsonOutput) {
			out = new JSONWrapBufferedOutputStream(bos, this);
		} else {
			out = new WrapListenBufferOutputStream(bos, this);
		}
	}

	/** Writes text to the output, in the output encoding. */
	public void write(String text) {
		// With no output stream yet, or no text, nothing is written and no error is raised.
		if (out == null || text == null) {
			return;
		}
		try {
			// An unknown encoding name makes Charset.forName throw an unchecked exception here. A
			// failed write is only logged, and the run goes on.
			out.write(text.getBytes(Charset.forName(outputEncoding)));
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
		}
	}

	public boolean isVerify() {
		return verify;
	}

	/** SET VERIFY: show each line before and after substitution. */
	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public boolean isSubstitutionOn() {
		return substitutionOn;
	}

	/** SET DEFINE: replace {@code &name} in statements. */
	public void setSubstitutionOn(boolean substitutionOn) {
		this.substitutionOn = substitutionOn;
	}

	/** SET SCAN, the older name of SET DEFINE. */
	public void setScanOn(boolean scanOn) {
		setSubstitutionOn(scanOn);
	}

	public boolean isJSONOutput() {
		return jsonOutput;
	}

	/** The caller writes JSON: set it before {@link #setOutputStreamWrapper(BufferedOutputStream)}. */
	public void setJSONOutput(boolean jsonOutput) {
		this.jsonOutput = jsonOutput;
	}

	public RunnerRestrictedLevel.Level getRestrictedLevel() {
		return restrictedLevel;
	}

	public void setRestrictedLevel(RunnerRestrictedLevel.Level level) {
		this.restrictedLevel = level;
	}

	/** Marks a run whose output a program reads (no console). */
	public void consumerRuning(boolean running) {
		this.consumerRunning = running;
	}

	public boolean isConsumerRuning() {
		return consumerRunning;
	}

	/** @return true once EXIT ran, or an error ended the run (WHENEVER SQLERROR EXIT) */
	public boolean getExited() {
		return exited;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
	}

	/** WHENEVER SQLERROR: 0 continues after an error; any other value ends the run (EXIT). */
	public void setSqlError(int sqlError) {
		this.sqlError = sqlError;
	}

	public int getSqlError() {
		return sqlError;
	}

	/** @return SET FEEDBACK: 0 for OFF, -2 for ONLY (no success messages) */
	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}

	/** @return the update counts of the last statement (one per statement of a batch), or null */
	public int[] getDMLResult() {
		return dmlResult;
	}

	public void setDMLResult(int[] dmlResult) {
		this.dmlResult = dmlResult;
	}

	/** @return true when "sqlplus.classic.mode" is on: no notes beyond the classic ones */
	public boolean isSQLPlusClassic() {
		// Only Boolean.TRUE counts; the string "true" does not.
		return Boolean.TRUE.equals(properties.get("sqlplus.classic.mode")); //$NON-NLS-1$
	}

	/**
	 * @return the file name, when relative, after the working folder of the run (the property
	 *         {@value #CD}, else the process's): {@code prependCD("")} is the folder and a separator
	 */
	public String prependCD(String file) {
		String name = file == null ? "" : file;
		// The empty name skips the absolute test, so it gets the folder and a separator.
		if (!name.isEmpty() && new File(name).isAbsolute()) {
			return name;
		}
		Object cd = properties.get(CD);
		String folder = cd != null ? cd.toString() : System.getProperty("user.dir"); //$NON-NLS-1$
		// No separator is doubled: "/tmp" or "/tmp/" with "a.sql" both give "/tmp/a.sql".
		return folder.endsWith(File.separator) ? folder + name : folder + File.separator + name;
	}

	/** @return the options of the generated DDL (SET DDL), by upper-case name; null when none was set */
	public Map<String, String> getDDLOptions() {
		return ddlOptions;
	}

	/** Sets an option of the generated DDL (SET DDL name value). */
	public void setDDLOptions(String name, String value) {
		// Created on the first option, so getDDLOptions stays null until then.
		if (ddlOptions == null) {
			ddlOptions = new HashMap<>();
		}
		ddlOptions.put(name, value);
	}

	/** SET AUTOPRINT: print bind variables after each PL/SQL block (non-zero) or not (0). */
	public void set_autoprint(int autoprint) {
		this.autoprint = autoprint;
	}

	/** Property: Boolean, whether commands are echoed (SET ECHO). */
	public static final String ECHO = "script.runner.echo"; //$NON-NLS-1$

	/** Wraps what is spooled to a file (a filter over the spool's stream). */
	public interface SpoolFilterProvider {
		OutputStream getFilterOutputStream(ScriptRunnerContext ctx, OutputStream out);
	}

	private SpoolFilterProvider spoolFilterProvider;

	public SpoolFilterProvider getSpoolFilterProvider() {
		return spoolFilterProvider;
	}

	public void setSpoolFilterProvider(SpoolFilterProvider provider) {
		this.spoolFilterProvider = provider;
	}

	public boolean isEchoOn() {
		return Boolean.TRUE.equals(properties.get(ECHO));
	}

	/** @return true: the engine runs one script, with no nested @ scripts */
	public boolean getTopLevel() {
		return true;
	}

	/** @return false: the script is not read from the console */
	public boolean isStdin() {
		return false;
	}

	public String getPrompt() {
		return "SQL> "; //$NON-NLS-1$
	}

	/** @return the folder of the user's settings: the working folder */
	public String getSettingsDir() {
		String folder = prependCD(""); //$NON-NLS-1$
		// Drops the separator that prependCD("") ends with: "/home/u/" gives "/home/u". A
		// one-character folder such as "/" is kept whole.
		return folder.length() > 1 ? folder.substring(0, folder.length() - 1) : folder;
	}

	/** @return the encoding files are written in */
	public String getEncoding() {
		return getOutputEncoding();
	}

	/** @return the line terminator of files written */
	public String getStringTerminator() {
		return System.lineSeparator();
	}

	/** @return the privilege the session connected with (the variable of that name), or "" */
	public String getPrivilege(String name) {
		// Looked up by the name as given, not upper-cased.
		String value = map.get(name);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/** @return the connect identifier the session connected with (the variable of that name), or null */
	public String getConnectionID(String name) {
		return map.get(name);
	}
}
