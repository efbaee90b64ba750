/*
 * Runs the SQL command-line "lb"/"liquibase" command: it parses the typed arguments into a shared
 * parameter configuration, then dispatches the chosen command word to the matching
 * LiquibaseActions work method on the current connection. handleEvent drives the flow: it sends
 * Liquibase UI output to the script output stream, prints a banner, calls processArgs, handles
 * help and connection checks, and then dispatches. processArgs fills the SqlclConfig held by
 * SqlclConfigWrapper.SQLCL_CONFIG, and the later steps read that same state back through
 * LiquibaseActions getters. The parameters are cleared at the start of every parse and again after
 * a dispatch, so no value carries over between commands.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import liquibase.Scope;
import liquibase.configuration.SqlclConfig;
import liquibase.configuration.SqlclConfigWrapper;
import liquibase.ui.ConsoleUIService;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.liquibase.core.LiquibaseActions;
import oracle.dbtools.raptor.liquibase.core.Messages;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.tokenizer.ArgumentTokenizer;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExport;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExportV1;
import oracle.dbtools.raptor.newscriptrunner.apex.AppNotInstalledException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;

public class LiquibaseCommand extends CommandListener implements IHelp, SQLCLService {

	/**
	 * Returned as the extension name through getExtensionName.
	 */
	final String NAME = "Liquibase Command";
	/**
	 * Liquibase core message bundle; only getBanner reads its timestamp and version formats.
	 */
	private static final ResourceBundle coreBundle = ResourceBundle.getBundle("liquibase/i18n/liquibase-core");
	/**
	 * The accepted command words, all lowercase; processArgs lowercases each non-option token
	 * before checking it here, so "UPDATE" is accepted as "update". The double-brace initializer
	 * makes an anonymous ArrayList subclass, which is why it declares its own serialVersionUID.
	 */
	private static final List<String> commands = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("genobject");
			add("genschema");
			add("gencontrolfile");
			add("update");
			add("updatesql");
			add("rollback");
			add("rollbacksql");
			add("diff");
			add("dbdoc");
			add("status");
			add("validate");
			add("changelogsync");
			add("listlocks");
			add("releaselocks");
			add("clearchecksums");
			add("help");
			add("version");
			add("data");
			add("tag");
			add("tagexists");
		}
	};
	
	/**
	 * Empty; all the work happens in handleEvent.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		// The command keyword this listener registers under.
		return "LIQUIBASE";
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}



	@Override
	public String getExtensionDescription() {
		return "Liquibase change management commands";
	}

	@Override
	public String getExtensionName() {
		return  NAME;
	}

	@Override
	public String getExtensionVersion() {
		// The extension version comes from the message resources, the same key getLbVersion prints
		// as "Extension Version".
		return Messages.getString("SQLclVersion.VERSION");
	}

	@Override
	public String getHelp() {
		return Messages.getString("LB_HELP_OVERVIEW");
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		
		// Returning false lets other listeners handle the statement. The check is a plain prefix
		// match on the lowered, trimmed text, so any statement beginning with "lb" is claimed
		// here.
		if (!cmd.getLoweredTrimmedSQL().startsWith("lb") && !cmd.getLoweredTrimmedSQL().startsWith("liquibase")) return false;
		
		// Points both the normal and the error stream of the Liquibase console UI at the script
		// runner's output, so Liquibase messages appear in the same place as the banner. The
		// PrintStream is created with autoflush on.
		ConsoleUIService service = (ConsoleUIService) Scope.getCurrentScope().getUI();
		final PrintStream stream = new PrintStream(ctx.getOutputStream(), true);
		service.setOutputStream(stream);
		service.setErrorStream(stream);
	
		Scope.getCurrentScope().getUI().sendMessage("\n");
		Scope.getCurrentScope().getUI().sendMessage("--" + getBanner() + "\n");
		
		try {
			// Parsing comes before the help, connection and command checks, because all of those
			// read the parameters that processArgs stores. Logging is switched on only after a
			// successful parse, since "-log" is itself one of those parameters.
			processArgs(cmd.getSql(), ctx);
			if (LiquibaseActions.getBoolenParameter("log"))
				LiquibaseFileUtils.enableLogging();
		} catch (Exception e) {
			// A ProcessFailedException wraps the real cause. With "-debug" both the wrapper's
			// location text and the cause's message are shown; without it only the cause's message
			// is shown. Any other exception falls back to the general help text.
			if (e instanceof ProcessFailedException) {
				
				Exception e1  = ((ProcessFailedException)e).getOriginalException();
				if (LiquibaseActions.getBoolenParameter("debug")){
					
					Scope.getCurrentScope().getUI().sendMessage(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR2"),"Location \n" + e.getMessage(),"Message \n" + e1.getMessage()));
				} else {
					Scope.getCurrentScope().getUI().sendMessage(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR"),e1.getMessage()));
				}
			} else {
				Scope.getCurrentScope().getUI().sendMessage(getHelp());
			}
			return true;
		}
		
		String _command = LiquibaseActions.getLbParameter("command");
		boolean _help = LiquibaseActions.getBoolenParameter("help");
		// Help is checked before the connection tests, so "lb update help" works even with no
		// database connection.
		if (_help){
			showHelp(conn);
			return true;
		}
		if (conn == null) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_NO_CONNECTION"));
			return true;
		}
		try {
			// isValid takes a timeout in seconds. A false result and an SQLException both produce
			// the same no-connection message.
			if (!conn.isValid(10)){
				Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_NO_CONNECTION"));
				return true;
			}
		} catch (SQLException e) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_NO_CONNECTION"));
			return true;
		}
		try{
		// Marks the run as coming from this command line before any work method runs. A failure
		// here stops the command with the generic error message.
		LiquibaseActions.setLbParameter("isSqlCl","true");
		} catch (Exception e1){
			Scope.getCurrentScope().getUI().sendMessage(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR"),e1.getMessage()));
			return true;
		}
		try {
			// genobject picks its generator from "-type": "ords" and "apex" match
			// case-insensitively, and any other or absent type falls through to database object
			// generation.
			if ("genobject".equalsIgnoreCase(_command)) {	
				if ("ords".equalsIgnoreCase(LiquibaseActions.getLbParameter("type"))){
					LiquibaseActions.genOrdsObjectChangelogWork(conn);
				} else if ("apex".equalsIgnoreCase(LiquibaseActions.getLbParameter("type"))){
					LiquibaseActions.genApexObjectChangelogsWork(conn);
				} else {
					LiquibaseActions.genDbObjectChangelogWork(conn);
				}
			} else if ("genschema".equalsIgnoreCase(_command)) {
				LiquibaseActions.genDbSchemaWork(conn);
			} else  if  ("gencontrolfile".equalsIgnoreCase(_command)){
				LiquibaseActions.genControlFileWork(conn);
			} else  if  ("update".equalsIgnoreCase(_command)){
				// "action" is set to "update" only while the work runs and is put back to "none"
				// afterwards. If doUpdateWork throws, that reset is skipped and control goes to
				// the catch below.
				LiquibaseActions.setLbParameter("action", "update");
				LiquibaseActions.doUpdateWork(conn, null);
				LiquibaseActions.setLbParameter("action", "none");
				LiquibaseActions.reportErrors();
			} else  if  ("updatesql".equalsIgnoreCase(_command)){
				LiquibaseActions.setLbParameter("action", "update");
				// Differs from update only in passing a new StringWriter instead of null, and it
				// does not call reportErrors afterwards.
				LiquibaseActions.doUpdateWork(conn, new java.io.StringWriter());
				LiquibaseActions.setLbParameter("action", "none");
			} else  if  ("rollback".equalsIgnoreCase(_command)){
				LiquibaseActions.setLbParameter("action", "rollback");
				LiquibaseActions.doRollbackWork(conn,null);
				LiquibaseActions.setLbParameter("action", "none");
				LiquibaseActions.reportErrors();
			} else  if  ("rollbacksql".equalsIgnoreCase(_command)){
				LiquibaseActions.setLbParameter("action", "rollback");
				// Like rollback but with a new StringWriter instead of null; unlike updatesql it
				// still calls reportErrors.
				LiquibaseActions.doRollbackWork(conn,new java.io.StringWriter());
				LiquibaseActions.setLbParameter("action", "none");
				LiquibaseActions.reportErrors();
			} else if ("diff".equalsIgnoreCase(_command)){
				LiquibaseActions.genDiffWork(conn);
			} else if ("dbdoc".equalsIgnoreCase(_command)){
				LiquibaseActions.genDbDocWork(conn);
			} else if  ("status".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbStatusWork(conn);
			} else if  ("tag".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbTagWork(conn);
			} else if  ("tagexists".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbTagExistsWork(conn);
			} else if  ("validate".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbValidateWork(conn);
			} else if  ("changelogsync".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbChangeLogSyncWork(conn);
			} else if  ("listlocks".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbListLocksWork(conn);
			} else if  ("releaselocks".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbReleaseLocksWork(conn);					
			} else if  ("clearchecksums".equalsIgnoreCase(_command)) {
				LiquibaseActions.lbClearCheckSumsWork(conn);
		    } else if("data".equalsIgnoreCase(_command)){
		    	LiquibaseActions.genTableDataWork(conn);
			} else if ("version".equalsIgnoreCase(_command)) {
				Scope.getCurrentScope().getUI().sendMessage(getLbVersion());
			} else {
				Scope.getCurrentScope().getUI().sendMessage(getHelp());
			}
			// Parameters are cleared on both the success path and the exception path. The early
			// returns above skip this step, but processArgs clears the configuration again at the
			// start of the next command.
			SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().resetAllParms();
		} catch (Exception e){
			LiquibaseActions.report(e,this.getClass());
			SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().resetAllParms();
		} finally {
			// Runs after every dispatch, whether the work succeeded or failed.
			LiquibaseFileUtils.cleanup();
		}
		return true;
	}

	@Override
	public boolean isSqlPlus() {
		
		// Returns false, so the command is not treated as a SQL*Plus command.
		return false;
	}

	/**
	 * Rejects a missing value and any value starting with "-". For example, "-tag -debug" fails
	 * instead of storing "-debug" as the tag. The wrapped InvalidParameterException carries the
	 * bad value in its message.
	 */
	private String checkArg(String parm) throws ProcessFailedException {
		if (parm == null || parm.startsWith("-")){
			throw new ProcessFailedException(new InvalidParameterException("Bad Arguemnt value "+ parm),"checkArg");
		}
		return parm;
	}
	
	private void printArgs(ScriptRunnerContext ctx){
		// Prints to System.out rather than to the script output stream, with the parameter
		// collection wrapped in a one-element list. It is only called when "-debug" was given.
		System.out.println(Collections.singletonList(LiquibaseActions.getAllLbParameters()));
	}
	
	@SuppressWarnings("deprecation")
	private void processArgs(String cmd, ScriptRunnerContext ctx) throws ProcessFailedException {
		SqlclConfig cfg = SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().setContext(ctx);
		// Clear before we start.
		cfg.resetAllParms();
		// Token 0 is the "lb"/"liquibase" keyword itself, which is why the loop below starts at
		// index 1.
		List<String> rawArgs = ArgumentTokenizer.tokenize(cmd, false);
		String[] _args = rawArgs.toArray(new String[0]);
		String dir;
		SimpleDateFormat dtFmt;
		String mydate;
		for (int i=1 ; i < _args.length ; i++) {
			try {
				if (_args[i].startsWith("-")) {
					if ("-id".equalsIgnoreCase(_args[i])){
						// Order matters: "-id" is accepted only once the command is already tag or
						// tagexists. "lb tag -id v1" stores tag v1, but "lb -id v1 tag" fails
						// because no command has been seen yet.
						if (!"tag".equals(cfg.getLbParameter("command")) && !"tagexists".equals(cfg.getLbParameter("command"))) {
							throw new InvalidParameterException("ERROR: Unknown parameter or bad value supplied " + _args[i]);
						}
						cfg.setLbParameter("tag", checkArg(_args[++i]));			
					} else if ("-dbChangeLogTable".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("dbChangeLogTable", checkArg(_args[++i]));	
					} else if ("-tag".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("tag", checkArg(_args[++i]));	
					} else if ("-changelog".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("changelog", checkArg(_args[++i]));
					} else if ("-sql".equalsIgnoreCase(_args[i])){
						// Switch-style options such as this one take no value and only store
						// "true" (or "false" for the -no options).
						cfg.setLbParameter("sql", "true");	
					} else if ("-filter".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("filter", checkArg(_args[++i]));	
					} else if ("-object".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("object", checkArg(_args[++i]));
					} else if ("-type".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("type", checkArg(_args[++i]));
					} else if ("-name".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("name", checkArg(_args[++i]));
					} else if ("-emit_schema".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("emit_schema", "true");			
					} else if ("-label".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("label", checkArg(_args[++i]));
					} else if ("-context".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("context",  checkArg(checkArg(_args[++i])));
					} else if ("-count".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("count", checkArg(_args[++i]));
					} else if ("-url".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("url", checkArg(_args[++i]));
					} else if ("-user".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("user", checkArg(_args[++i]));
					} else if ("-password".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("password", checkArg(_args[++i]));
					} else if ("-silent".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("silent", "true");
					} else if ("-noreport".equalsIgnoreCase(_args[i])){
						cfg.setLbParameter("report","false");
					} else if ("-debug".equalsIgnoreCase(_args[i])){
						// Debug is both a Liquibase parameter and an APEX export switch, so it
						// goes into both stores.
						cfg.setLbParameter("debug","true");
						cfg.addApexParameter("-debug");
					} else if ("-noenable".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("enable", "false");
					} else if ("-noprivs".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("privs", "false");
					} else if ("-synonyms".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("synonyms", "true");
					} else if ("-grants".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("grants", "true");
					} else if ("-log".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("log", "true");
					} else if ("-fail".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("fail", "true");
					} else if ("-replace".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("replace", "true");
					} else if ("-runonchange".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("runonchange", "true");
					} else if ("-runalways".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("runalways", "true");
					} else if ("-h".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-h");
					} else if ("-db".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-db");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-user".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-user");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-password".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-password");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-workspaceid".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-workspaceid");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-applicationid".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-applicationid");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-skipExportDate".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-skipExportDate");
					} else if ("-expPubReports".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expPubReports");
					} else if ("-expSavedReports".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expSavedReports");
					} else if ("-expIRNotif".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expIRNotif");
					} else if ("-expTranslations".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expTranslations");
					} else if ("-instance".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-instance");
					} else if ("-expWorkspace".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expWorkspace");
					} else if ("-expMinimal".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expMinimal");
					} else if ("-expFiles".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expFiles");
					} else if ("-expFeedback".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expFeedback");
					} else if ("-expTeamdevdata".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expTeamdevdata");
					} else if ("-deploymentSystem".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-deploymentSystem");
						cfg.addApexParameter(checkArg(_args[++i]));
					} else if ("-expFeedbackSince".equalsIgnoreCase(_args[i])) {
						// The value must parse with the pattern yyyyMMdd. A ParseException is
						// turned into a ProcessFailedException that names the value, and the
						// original string, not the parsed date, is forwarded to the APEX
						// parameters.
						dtFmt = new SimpleDateFormat("yyyyMMdd");
						mydate = "";
						try {
							 mydate= checkArg(_args[++i]);
							 dtFmt.parse(mydate);
								cfg.addApexParameter("-expFeedbackSince");
								cfg.addApexParameter(mydate);
						} catch(ParseException e){
							throw new ProcessFailedException(new InvalidParameterException("Bad expFeedbackSince " + mydate),"process_args");
						}
					} else if ("-expOriginalIds".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expOriginalIds");
					} else if ("-split".equalsIgnoreCase(_args[i])) {
						cfg.setLbParameter("split", "true");
						cfg.addApexParameter("-split");
					} else if ("-expNoSubscriptions".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expNoSubscriptions");
					} else if ("-expComments".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expComments");
					} else if ("-expSupportingObjects".equalsIgnoreCase(_args[i])) {
						String _expSupportingObjects = checkArg(_args[++i]);
						if (!Arrays.asList(new String[]{"Y","I","N"}).contains(_expSupportingObjects)){
							throw new ProcessFailedException(new InvalidParameterException("Bad expSupportingObjects " + _expSupportingObjects),"process_args");
						} else {
							cfg.addApexParameter("-expSupportingObjects");
							cfg.addApexParameter(_expSupportingObjects);
						}					
					} else if ("-expACLAssignments".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expACLAssignments");
					} else if ("-expLocked".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-expLocked");
					} else if ("-nochecksum".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-nochecksum");
					} else if ("-dir".equalsIgnoreCase(_args[i])) {
						// Checks explicitly for a missing value so the error names -dir. The value
						// is stored twice: checked for the APEX parameters, and unchanged as the
						// Liquibase "dir" parameter.
						if (i == _args.length -1 ){
							throw new ProcessFailedException(new InvalidParameterException("Bad -dir "),"process_args");
						}
						dir = _args[++i];
						cfg.addApexParameter("-dir");
						cfg.addApexParameter(checkArg(dir));
						cfg.setLbParameter("dir", dir);
					} else if ("-list".equalsIgnoreCase(_args[i])) {
						cfg.addApexParameter("-list");
					} else if ("-changesSince".equalsIgnoreCase(_args[i])) {
						if (i == _args.length -1 ){
							throw new ProcessFailedException(new InvalidParameterException("Bad -changesSince "),"process_args");
						} else {
							cfg.addApexParameter("-changesSince");
							cfg.addApexParameter(checkArg(_args[++i]));
						}
					} else if ("-changesBy".equalsIgnoreCase(_args[i])) {
						if (i == _args.length -1 ){
							throw new ProcessFailedException(new InvalidParameterException("Bad -changesBy "),"process_args");
						} else {
							cfg.addApexParameter("-changesBy");
							cfg.addApexParameter(checkArg(_args[++i]));
						}
					} else if ("-expComponents".equalsIgnoreCase(_args[i])){
						// All remaining arguments are taken as components
						StringBuilder _components = null;
						// Takes every remaining token as a component and joins them with "#".
						// Because the loop runs to the end of the arguments, no option after
						// -expComponents is parsed as an option. With no tokens left, the APEX
						// value is null.
						while (i < _args.length - 1) {
						    _components = (null == _components ? new StringBuilder("null") : _components).append("#").append(_args[++i]);
						}
						cfg.addApexParameter("-expComponents");
						cfg.addApexParameter((null == _components ? null : _components.toString()));
					} else {
						throw new ProcessFailedException(new InvalidParameterException("ERROR: Unknown parameter or bad value supplied " + _args[i]),"process_args");					
					}
				} else {
					// A non-option word must appear in the commands list. Each accepted word
					// overwrites the stored command, so the last command word wins.
					if (!commands.contains(_args[i].toLowerCase())) {
						throw new ProcessFailedException(new InvalidParameterException("ERROR: Unknown command supplied please check your arguments. - " + _args[i]),"processArgs");
					} else {
						// "help" as the first word stores command "help", but a later command word
						// replaces it. So "lb help update" and "lb update help" both end with
						// command update and help on, and both show the update help.
						if ("help".equalsIgnoreCase(_args[i])) {
							cfg.setLbParameter("help", "true");
							if (i == 1)
								cfg.setLbParameter("command", _args[i].toLowerCase());
						} else {
							cfg.setLbParameter("command", _args[i].toLowerCase());
						}
					}
				}
			} catch (Exception e){
				// Besides the explicit errors, this also catches the
				// ArrayIndexOutOfBoundsException raised when a value-taking option is the last
				// token, as in "lb update -changelog", and wraps it under "process_args".
				LiquibaseActions.log(e,this.getClass());
				if (e instanceof ProcessFailedException){
					throw (ProcessFailedException)e;
				} else {
					throw new ProcessFailedException(e,"process_args");
				}
			}
		}
		if (LiquibaseActions.getBoolenParameter("debug"))
			printArgs(ctx);
	}
	
	/**
	 * Chooses a help text from the parsed command, read back through LiquibaseActions. The context
	 * comes from the configuration that processArgs set up, so this must run after parsing.
	 */
	private void showHelp(Connection conn) {
		ScriptRunnerContext ctx = SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getContext();
		String _command = LiquibaseActions.getLbParameter("command");
		String _type = LiquibaseActions.getLbParameter("type");
		if ("genobject".equalsIgnoreCase(_command)) {
			// For genobject, APEX and ORDS get their own texts. An empty type shows the combined
			// help from showObjectHelp, and any other value shows the database object help plus
			// the object types list.
			if ("APEX".equalsIgnoreCase(_type)) {
				Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT_APEX"));
			} else if ("ORDS".equalsIgnoreCase(_type)){
				Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT_ORDS"));
			} else if (!"".equalsIgnoreCase(_type)) {
				Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT"));
				Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_OBJECT_TYPES"));
			} else {
				showObjectHelp(ctx, conn);
			}
		}  else if ("genschema".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENSCHEMA"));
		} else if ("gencontrolfile".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENCONTROLFILE"));
		} else if ("update".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_UPDATE"));
		} else if ("updatesql".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_UPDATESQL"));
		}  else if ("rollback".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_ROLLBACK"));
		} else if ("rollbacksql".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_ROLLBACKSQL"));
		} else if ("diff".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_DIFF"));
		} else if ("dbdoc".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_DBDOC"));
		} else if ("status".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_STATUS"));
		} else if ("version".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_VERSION"));
		} else if ("validate".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_VALIDATE"));
		} else if ("changelogsync".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_CHANGELOGSYNC"));
		} else if  ("listlocks".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_LISTLOCKS"));
		} else if  ("releaselocks".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_RELEASELOCKS"));					
		} else if  ("clearchecksums".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_CLEARCHECKSUMS"));
		} else if("data".equalsIgnoreCase(_command)){
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_DATA"));
		} else  if  ("tag".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_TAG"));
		} else  if  ("tagexists".equalsIgnoreCase(_command)) {
			Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_TAGEXISTS"));
		} else {
			Scope.getCurrentScope().getUI().sendMessage(getHelp());
		}
	}
	
	/**
	 * Prints the database object help, then the ORDS and APEX help separated by rule lines, and
	 * then the APEX exporter's usage text. The newer exporter's usage is chosen when there is no
	 * connection or newApexVersion reports true, and the older one otherwise. If APEX is not
	 * installed, AppNotInstalledException leaves out only the usage text, and the help already
	 * printed stays.
	 */
	private void showObjectHelp(ScriptRunnerContext ctx, Connection conn) {
		Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT"));
		Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_OBJECT_TYPES"));
		Scope.getCurrentScope().getUI().sendMessage("==================================================================\n\n");
		Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT_ORDS"));
	    Scope.getCurrentScope().getUI().sendMessage("==================================================================\n\n");
		Scope.getCurrentScope().getUI().sendMessage(Messages.getString("LB_HELP_GENOBJECT_APEX"));
		try {
	    	if (conn == null || SchemaGenerator.newApexVersion(conn)) {
	    		APEXExport.usage(ctx.getOutputStream());
    		} else {
	    		APEXExportV1.usage(ctx.getOutputStream());
    		}
		} catch (AppNotInstalledException e) {
			
		}
	}
	
    /**
     * Builds the banner from the current time in HH:mm:ss. The version-and-build-date part is
     * added only when both the build version and the build time are non-empty, and then the build
     * number is appended after " #".
     */
    private static String getBanner() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        String buildTimeString = LiquibaseUtil.getBuildTime();

        StringBuilder banner = new StringBuilder();
        banner.append(String.format(coreBundle.getString("starting.liquibase.at.timestamp"), dateFormat.format(calendar.getTime())));
        if (StringUtil.isNotEmpty(myVersion) && StringUtil.isNotEmpty(buildTimeString)) {
            myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();
            banner.append(String.format(coreBundle.getString("liquibase.version.builddate"), myVersion, buildTimeString));
        }
        return banner.toString();
    }
    
	/**
	 * Unlike getBanner, this does no empty check: it always prints version, build number and build
	 * time, followed by the extension version from the message resources.
	 */
	private static String getLbVersion() throws ProcessFailedException {
		String myVersion = LiquibaseUtil.getBuildVersionInfo() + " #" + LiquibaseUtil.getBuildNumber();
		String buildTimeString = LiquibaseUtil.getBuildTime();
		StringBuilder sb = new StringBuilder();
		sb.append("\nLiquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString));
		sb.append("\nExtension Version:   " + Messages.getString("SQLclVersion.VERSION"));
		sb.append("\n\n");
		return sb.toString();
	}
}
