package liquibase.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.raptor.liquibase.exception.PropertyNotFoundException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The state of the LIQUIBASE command and the library calls: the parameters of the running action,
 * the export arguments handed on to the application export, the errors collected, the script
 * context that output goes to, and whether the action log table must still be made. One instance
 * serves every action ({@link SqlclConfigWrapper#SQLCL_CONFIG}); {@link #resetAllParms()} clears it
 * between commands.
 */
public class SqlclConfig {

	/** The parameters an action reads, with their values before any option sets them. */
	private static final String[][] DEFAULTS = { { "command", null }, { "changelog", null }, { "context", null },
			{ "label", null }, { "tag", "" }, { "count", null }, { "date", "" }, { "type", "" }, { "name", "" },
			{ "filename", null }, { "ddl", null }, { "object", null }, { "filter", null }, { "dir", null },
			{ "url", null }, { "user", null }, { "password", null }, { "dbChangeLogTable", null },
			{ "action", "none" }, { "isSqlCl", "false" }, { "help", "false" }, { "sql", "false" },
			{ "emit_schema", "false" }, { "silent", "false" }, { "report", "true" }, { "debug", "false" },
			{ "enable", "true" }, { "privs", "true" }, { "synonyms", "false" }, { "grants", "false" },
			{ "log", "false" }, { "fail", "false" }, { "replace", "false" }, { "runonchange", "false" },
			{ "runalways", "false" }, { "split", "false" } };

	private final HashMap<String, String> lbParms = new HashMap<String, String>();

	private final ArrayList<String> apexParms = new ArrayList<String>();

	private final List<String> errors = new ArrayList<String>();

	private ScriptRunnerContext context;

	private boolean createActionTable;

	public SqlclConfig() {
		resetAllParms();
	}

	/** Puts every parameter back to its default and drops the export arguments. */
	public void resetAllParms() {
		lbParms.clear();
		for (String[] parm : DEFAULTS) {
			lbParms.put(parm[0], parm[1]);
		}
		apexParms.clear();
	}

	public String getLbParameter(String name) {
		return lbParms.get(name);
	}

	/**
	 * @throws PropertyNotFoundException for a name that is not a parameter of the actions
	 */
	public void setLbParameter(String name, String value) throws PropertyNotFoundException {
		if (!lbParms.containsKey(name)) {
			throw new PropertyNotFoundException("Unknown Liquibase parameter: " + name);
		}
		lbParms.put(name, value);
	}

	/** @return the parameters, by name (the map itself: the generators read and add to it) */
	public HashMap<String, String> getLbParms() {
		return lbParms;
	}

	public void addApexParameter(String parm) {
		apexParms.add(parm);
	}

	public ArrayList<String> getApexParms() {
		return apexParms;
	}

	public void addError(String error) {
		errors.add(error);
	}

	public List<String> getAllErrors() {
		return errors;
	}

	public void resetErrorList() {
		errors.clear();
	}

	/** @return the context output goes to; a context of its own when none was set (library calls) */
	public ScriptRunnerContext getContext() {
		if (context == null) {
			context = new ScriptRunnerContext();
		}
		return context;
	}

	/** @return this configuration */
	public SqlclConfig setContext(ScriptRunnerContext context) {
		this.context = context;
		return this;
	}

	public boolean getCreateActionTable() {
		return createActionTable;
	}

	public void setCreateActionTable(boolean createActionTable) {
		this.createActionTable = createActionTable;
	}

	/** @return the name (without extension) of the changelog that includes the generated ones */
	public String getControllerFileName() {
		return "controller";
	}

	/** @return the file a diff is written to: a changelog, or (with a report) a text */
	public String getDiffFileName(boolean changelog) {
		return changelog ? "diffResult.xml" : "diffResult.txt";
	}

	/** @return the key of the error summary in the results of diff */
	public String getLogFileName() {
		return "liquibase.log";
	}

	/** @return the key of the text meant for the screen in the results of the generators */
	public String getScreenFileName() {
		return "screen";
	}
}
