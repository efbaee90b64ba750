/*
 * Handles the SQLcl DG command by matching the typed text against case-insensitive regular
 * expressions, then passing the captured names and options on. Configuration and member work goes
 * to DgCmdConfig, and failover, reinstate and switchover go to DgCmdRole. handleEvent takes the
 * subcommand from the second space-separated token, and one of that subcommand's patterns must
 * then match the whole trimmed statement. Each handler gets a fresh DgCmdConfig or DgCmdRole built
 * from the context and connection, so nothing is kept between commands. A statement that starts
 * with dg but reaches no handler ends in the syntax message and is still reported as handled.
 */
package oracle.dbtools.sqlcl.commands.dg;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class DgCommand extends CommandListener implements IHelp,
		SQLCLService {
	/**
	 * Prefix of every pattern string below. The patterns are compiled once when the class loads,
	 * so changing this field later changes getCommand but not the matching.
	 */
	public static String COMMAND = "DG";

	protected final static Logger LOGGER = Logger.getLogger(DgCommand.class.getName());

	protected final static String SHOW = "SHOW";

	protected final static String ADD = "ADD";

	protected final static String ENABLE = "ENABLE";

	protected final static String DISABLE = "DISABLE";

	protected final static String REMOVE = "REMOVE";

	protected final static String EDIT = "EDIT";

	protected final static String CREATE = "CREATE";

	protected final static String FAILOVER = "FAILOVER";

	protected final static String REINSTATE = "REINSTATE";

	protected final static String SWITCHOVER = "SWITCHOVER";

	protected final static String SET = "SET";

	protected final static String HELP = "HELP";

	/**
	 * The optional word after CONFIGURATION lands in group 2 and is either VERBOSE or a property
	 * name.
	 */
	static String showCfgStr = COMMAND + "\\s+show\\s+configuration(\\s+(\\S+))?\\s*$";

	/**
	 * Group 1 is the member kind, group 2 the member name, and group 4 an optional property name
	 * or VERBOSE.
	 */
	static String showMemStr = COMMAND + "\\s+show\\s+(database|far_sync|member)\\s+(\\S+)(\\s+(\\S+))?\\s*$";

	/**
	 * Groups are the member kind (1), the member name (2) and the connect identifier (3).
	 */
	static String addMemStr = COMMAND
			+ "\\s+ADD\\s+(database|far_sync|recovery_appliance)\\s+(\\S+)\\s+as\\s+connect\\s+identifier\\s+is\\s+(\\S+)\\s*$";

	/**
	 * Group 3 is non-null only when PRESERVE DESTINATIONS follows the name.
	 */
	static String rmMemStr = COMMAND
			+ "\\s+remove\\s+(database|far_sync|member)\\s+(\\S+)(\\s+preserve\\s+destinations)?\\s*$";

	/**
	 * (.*) takes everything after the equals sign, inner spaces included, so "SET PROPERTY A = x
	 * y" yields the value "x y".
	 */
	static String editCfgPropStr = COMMAND + "\\s+EDIT\\s+configuration\\s+set\\s+property\\s+(\\S+)\\s*=\\s*(.*)$";

	static String editMemPropStr = COMMAND
			+ "\\s+EDIT\\s+(database|far_sync|recovery_appliance|member)\\s+(\\S+)\\s+set\\s+property\\s+(\\S+)\\s*=\\s*(.*)$";

	/**
	 * Groups are the configuration name, the primary database name, its connect identifier, and an
	 * optional INCLUDE CURRENT DESTINATIONS clause in group 4.
	 */
	static String createCfgStr = COMMAND
			+ "\\s+CREATE\\s+configuration\\s+(\\S+)\\s+as\\s+primary\\s+database\\s+is\\s+(\\S+)\\s+connect\\s+identifier\\s+is\\s+(\\S+)(\\s+include\\s+current\\s+destinations)?\\s*$";

	static String removeCfgStr = COMMAND + "\\s+REMOVE\\s+configuration(\\s+preserve\\s+destinations)?\\s*$";

	static String enableCfgStr = COMMAND + "\\s+ENABLE\\s+configuration\\s*$";

	static String enableFSFOStr = COMMAND + "\\s+ENABLE\\s+fast_start\\s+failover\\s*$";

	static String enableMemberStr = COMMAND + "\\s+ENABLE\\s+(database|far_sync|recovery_appliance|member)\\s+(\\S+)\\s*$";

	static String disableCfgStr = COMMAND + "\\s+DISABLE\\s+configuration\\s*$";

	static String disableMemberStr = COMMAND + "\\s+DISABLE\\s+(database|far_sync|recovery_appliance|member)\\s+(\\S+)\\s*$";

	static String disableFSFOStr = COMMAND + "\\s+DISABLE\\s+fast_start\\s+failover\\s*$";

	/**
	 * Group 2 holds IMMEDIATE or COMPLETE, and is null when neither keyword is given.
	 */
	static String failoverStr = COMMAND + "\\s+FAILOVER\\s+to+\\s+(\\S+)\\s*(immediate|complete)?\\s*$";

	/**
	 * Group 2 is present whenever WAIT is given, and group 3 holds its optional digits; \s* lets
	 * the digits touch WAIT, as in "WAIT30".
	 */
	static String switchoverStr = COMMAND + "\\s+SWITCHOVER\\s+to+\\s+(\\S+)(\\s+wait\\s*([0-9]+)?)?\\s*$";

	static String setStr = COMMAND + "\\s+SET\\s+(\\S+)\\s+(\\S+)\\s*$";

	/**
	 * (.+) keeps everything after DATABASE, spaces included.
	 */
	static String reinstateStr = COMMAND + "\\s+REINSTATE\\s+database\\s+(.+)\\s*$";

	/**
	 * Every pattern is used with matches(), so it must cover the whole trimmed statement, not just
	 * a prefix.
	 */
	static Pattern pnShowCfg = Pattern.compile(showCfgStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnShowMem = Pattern.compile(showMemStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnAddMem = Pattern.compile(addMemStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnRemoveMem = Pattern.compile(rmMemStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnEditCfgProp = Pattern.compile(editCfgPropStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnEditMemProp = Pattern.compile(editMemPropStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnCreateCfg = Pattern.compile(createCfgStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnRemoveCfg = Pattern.compile(removeCfgStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnEnableCfg = Pattern.compile(enableCfgStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnEnableFSFO = Pattern.compile(enableFSFOStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnEnableMem = Pattern.compile(enableMemberStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnDisableCfg = Pattern.compile(disableCfgStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnDisableMem = Pattern.compile(disableMemberStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnDisableFSFO = Pattern.compile(disableFSFOStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnFailover = Pattern.compile(failoverStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnSwitchover = Pattern.compile(switchoverStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnSet = Pattern.compile(setStr, Pattern.CASE_INSENSITIVE);

	static Pattern pnReinsate = Pattern.compile(reinstateStr, Pattern.CASE_INSENSITIVE);

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void beginScript(Connection conn, ScriptRunnerContext ctx) {
		LOGGER.info("dgcommand - begin");
	}

	@Override
	public void endScript(Connection conn, ScriptRunnerContext ctx) {
		LOGGER.info("dgcommand - end");
	}

	@Override
	public String getCommand() {
		return COMMAND;
	}

	@Override
	public String getHelp() {
		// The help text comes from this resource bundle, keyed by the command name.
		String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.dg.HelpMessages";
		return HelpMessages.getString(this.getCommand(), BUNDLE_NAME);
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	/**
	 * Returns the runtime class, so a subclass registers itself rather than this class.
	 */
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		return Messages.getString("DGCmd.EXTENSIONDESCRIPTION");
	}

	@Override
	public String getExtensionName() {
		String name = "Data Guard Command";
		return name;
	}

	@Override
	public String getExtensionVersion() {
		return Messages.getString("DGCmd.VERSION");
	}

	@Override
	public boolean handleEvent(Connection sqlConn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Returning false leaves any statement that does not start with dg to other listeners.
		if (!cmd.getLoweredTrimmedSQL().startsWith(COMMAND.toLowerCase())) {
			return false;
		}

		// Matching runs on the original text, trimmed but not lowered; the pattern flags make it
		// case-insensitive while quoted names keep their case.
		String sql = cmd.getSql().trim();
		String tokens[] = sql.split(" ");
		// A bare "DG" prints the syntax message and counts as handled.
		if (tokens.length == 1) {
			ctx.write(Messages.getString("DGCmd.SYNTAX"));
			return true;
		}

		// The uppercased second token selects the case; the full statement is still matched again
		// inside the case.
		String dg_cmd = tokens[1].trim().toUpperCase();
		switch (dg_cmd) {
		case HELP:
			ctx.write(this.getHelp());
			return true;

		case SHOW: {
			Matcher mShowCfg = pnShowCfg.matcher(sql);
			Matcher mShowMem = pnShowMem.matcher(sql);
			// "DG SHOW CONFIGURATION" gives a null group 2 and runShowConfig(false); "... VERBOSE"
			// gives runShowConfig(true); "... Foo" gives runShowConfigProp("Foo").
			if (mShowCfg.matches()) {
				String prop = DgUtils.trimQuotes(mShowCfg.group(2));
				if (prop != null) {
					if (!prop.equalsIgnoreCase("verbose")) {
						new DgCmdConfig(ctx, sqlConn).runShowConfigProp(prop);
					} else {
						new DgCmdConfig(ctx, sqlConn).runShowConfig(true);
					}
				} else {
					new DgCmdConfig(ctx, sqlConn).runShowConfig(false);
				}
				return true;
			} else if (mShowMem.matches()) {
				// For "DG SHOW DATABASE boston LogXptMode", group 2 is "boston" and group 4 is
				// "LogXptMode".
				String mname = DgUtils.trimQuotes(mShowMem.group(2));
				String prop = DgUtils.trimQuotes(mShowMem.group(4));
				LOGGER.info("show database");
				// The check is on the property. "show database x verbose" therefore does not lead
				// to a property lookup and shows the member instead.
				if (prop != null && !prop.equalsIgnoreCase("verbose")) {
					new DgCmdConfig(ctx, sqlConn).runShowMemberProp(mname, prop);
				} else {
					new DgCmdConfig(ctx, sqlConn).runShowMember(mname);
				}
				return true;
			} else {
				LOGGER.info("show no matches");
			}
			// A SHOW that matches neither pattern falls out of the switch to the syntax message.
			break;
		}

		case ADD: {
			Matcher m = pnAddMem.matcher(sql);
			if (m.matches()) {
				String mtype = DgUtils.trimQuotes(m.group(1));
				String mname = DgUtils.trimQuotes(m.group(2));
				String ci = DgUtils.trimQuotes(m.group(3));
				if (mtype != null) {
					new DgCmdConfig(ctx, sqlConn).runAddMember(mname, ci, mtype);
					return true;
				}
			}
			break;
		}

		case ENABLE: {
			Matcher mCfg = pnEnableCfg.matcher(sql);
			Matcher mMem = pnEnableMem.matcher(sql);
			Matcher mFSFO = pnEnableFSFO.matcher(sql);
			// The three patterns differ in the word after ENABLE, so at most one can match and the
			// order of the checks does not change the outcome.
			if (mCfg.matches()) {
				new DgCmdConfig(ctx, sqlConn).runEnableConfig();
				return true;
			} else if (mMem.matches()) {
				String mname = DgUtils.trimQuotes(mMem.group(2));
				new DgCmdConfig(ctx, sqlConn).runEnableMember(mname);

				return true;
			} else if (mFSFO.matches()) {
				new DgCmdConfig(ctx, sqlConn).runEnableFSFO();

				return true;
			}
			break;
		}

		case DISABLE: {
			Matcher mCfg = pnDisableCfg.matcher(sql);
			Matcher mMem = pnDisableMem.matcher(sql);
			Matcher mFSFO = pnDisableFSFO.matcher(sql);
			LOGGER.info("sql: " + sql);
			if (mCfg.matches()) {
				new DgCmdConfig(ctx, sqlConn).runDisableConfig();
				return true;
			} else if (mMem.matches()) {
				String mname = DgUtils.trimQuotes(mMem.group(2));
				new DgCmdConfig(ctx, sqlConn).runDisableMember(mname);

				return true;
			} else if (mFSFO.matches()) {
				new DgCmdConfig(ctx, sqlConn).runDisableFSFO();

				return true;
			}
			break;
		}

		case REMOVE: {
			Matcher mCfg = pnRemoveCfg.matcher(sql);
			Matcher mMem = pnRemoveMem.matcher(sql);
			if (mCfg.matches()) {
				// Group 1 exists only for PRESERVE DESTINATIONS, so pdest is true just in that
				// case.
				boolean pdest = mCfg.group(1) != null;
				new DgCmdConfig(ctx, sqlConn).runRemoveConfig(pdest);
				return true;
			} else if (mMem.matches()) {
				String mname = DgUtils.trimQuotes(mMem.group(2));
				// Member removal takes this flag as 1 or 0, while configuration removal above
				// takes a boolean.
				int p_dest = (mMem.group(3) == null) ? 0 : 1;
				new DgCmdConfig(ctx, sqlConn).runRemoveMember(mname, p_dest);
				return true;
			}
			break;
		}

		case EDIT: {
			Matcher mEditCfgProp = pnEditCfgProp.matcher(sql);
			Matcher mEditMemProp = pnEditMemProp.matcher(sql);
			// The configuration form needs the word CONFIGURATION where the member form needs a
			// member kind, so the two cannot both match.
			if (mEditCfgProp.matches()) {
				String prop = DgUtils.trimQuotes(mEditCfgProp.group(1));
				String val = DgUtils.trimQuotes(mEditCfgProp.group(2));
				new DgCmdConfig(ctx, sqlConn).runEditConfigProp(prop, val);
				return true;
			} else if (mEditMemProp.matches()) {
				String mname = DgUtils.trimQuotes(mEditMemProp.group(2));
				String prop = DgUtils.trimQuotes(mEditMemProp.group(3));
				String val = DgUtils.trimQuotes(mEditMemProp.group(4));
				LOGGER.info(String.format("edit member property: '%s', '%s', '%s'", mname, prop, val));
				new DgCmdConfig(ctx, sqlConn).runEditMemberProp(mname, prop, val);
				return true;
			}
			break;
		}

		case CREATE: {
			Matcher m = pnCreateCfg.matcher(sql);
			if (m.matches()) {
				String cfgname = DgUtils.trimQuotes(m.group(1));
				String pdbun = DgUtils.trimQuotes(m.group(2));
				String pdgci = DgUtils.trimQuotes(m.group(3));
				// incl_dest is true only when INCLUDE CURRENT DESTINATIONS is present.
				boolean incl_dest = m.group(4) != null;
				new DgCmdConfig(ctx, sqlConn).runCreateConfig(cfgname, pdbun, pdgci, incl_dest);
				return true;
			}
			break;
		}

		case FAILOVER: {
			Matcher m = pnFailover.matcher(sql);
			if (m.matches()) {
				String dbun = DgUtils.trimQuotes(m.group(1));
				// fo_type comes from group 2, which is null when no IMMEDIATE or COMPLETE is
				// given.
				String fo_type = DgUtils.trimQuotes(m.group(2));
				new DgCmdRole(ctx, sqlConn).runFailover(dbun, fo_type);
				return true;
			}
			break;
		}

		case REINSTATE: {
			Matcher m = pnReinsate.matcher(sql);
			if (m.matches()) {
				String dbun = DgUtils.trimQuotes(m.group(1));
				new DgCmdRole(ctx, sqlConn).runReinstate(dbun);
				return true;
			}
			break;
		}

		case SWITCHOVER: {
			Matcher m = pnSwitchover.matcher(sql);
			if (m.matches()) {
				String dbun = DgUtils.trimQuotes(m.group(1));
				// "SWITCHOVER TO b" gives wait 0 and wait_time -1; "SWITCHOVER TO b WAIT" gives 1
				// and -1; "SWITCHOVER TO b WAIT 30" gives 1 and 30.
				int wait = (m.group(2) != null) ? 1 : 0; //wait : nowait
				int wait_time = -1;
				if (wait > 0 &&
					m.group(3) != null) {
					// Group 3 holds only digits, but a value beyond int range makes
					// Integer.valueOf throw NumberFormatException.
					wait_time = Integer.valueOf(m.group(3).trim());
				}
				new DgCmdRole(ctx, sqlConn).runSwitchover(dbun, wait, wait_time);
				return true;
			}
			break;
		}

		case SET: {
			// SET always reports the statement as handled; runSet writes nothing when its pattern
			// does not match.
			runSet(ctx, sql);
			return true;
		}

		// Calls runTest, which only logs, then lists each entry of the "cli.conn.props" properties
		// held in the context.
		case "TEST": {
			runTest(ctx, sql);

			Properties props = (Properties) ctx.getProperty("cli.conn.props");

			ctx.write("CLI_CONN_PROPS\n");
			ctx.write("ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString(): "
					+ ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString() + "\n");
			for (Object key: props.keySet()) {
				String name = key.toString();
				// Each property name is left-aligned in a 20-character column, followed by its
				// value.
				ctx.write(String.format("%-20s: %s\n", name, props.getProperty(name)));
			}

			return true;
		}

		default:
			// With assertions enabled, an unknown subcommand throws AssertionError; otherwise it
			// breaks out to the syntax message.
			assert(false);
			break;
		}

		// Every case that breaks instead of returning ends here.
		ctx.write(Messages.getString("DGCmd.SYNTAX"));
		return true;
	}

	private void runTest(ScriptRunnerContext ctx, String sql) {
		LOGGER.info("runTest()");
	}

	/**
	 * Only "SET DEBUG" does anything: ON prints the on message and any other value prints the off
	 * message. Nothing besides the context output is changed.
	 */
	private void runSet(ScriptRunnerContext ctx, String sql) {
		Matcher m = pnSet.matcher(sql);
		if (m.matches()) {
			String arg1 = DgUtils.trimQuotes(m.group(1));
			String arg2 = DgUtils.trimQuotes(m.group(2));

			if ("DEBUG".equalsIgnoreCase(arg1)) {
				if ("ON".equalsIgnoreCase(arg2)) {
					ctx.write("DG Debug mode is turned on\n");
				} else {
					ctx.write("DG Debug mode is turned off\n");
				}
			}

		}
	}
}
