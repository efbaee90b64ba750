/*
 * Runs SQLcl's Liquibase commands (rollback, update, changelog generation, diff, documentation,
 * status, locks, tags, checksum clearing and validation) against a JDBC connection, reading its
 * options by name from the shared SQLcl Liquibase configuration. Actions that read a changelog
 * build their Liquibase object through the four-argument getLiquibase, which turns the changelog
 * path into file-system roots, prepares the lock service, clears the shared error list and can
 * create the action log table. Each action then checks the "isSqlCl" parameter: when it is true,
 * output or a confirmation goes through the script runner context and the method returns null;
 * otherwise the text or map is returned. Most actions wrap any exception that is not already a
 * ProcessFailedException in one carrying the calling method's name. The report and log helpers
 * send messages to the Liquibase UI and collect errors in the configuration for reportErrors to
 * summarise.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import liquibase.CatalogAndSchema;
import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.RuntimeEnvironment;
import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.ChangeLogIterator;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.filter.ChangeSetFilter;
import liquibase.changelog.filter.ContextChangeSetFilter;
import liquibase.changelog.filter.DbmsChangeSetFilter;
import liquibase.changelog.filter.IgnoreChangeSetFilter;
import liquibase.changelog.filter.LabelChangeSetFilter;
import liquibase.changelog.filter.ShouldRunChangeSetFilter;
import liquibase.changelog.visitor.OracleSkippedChangeVisitor;
import liquibase.changelog.visitor.RollbackSkippedChangeVisitor;
import liquibase.configuration.SqlclConfig;
import liquibase.configuration.SqlclConfigWrapper;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.exception.DatabaseException;
import liquibase.lockservice.DatabaseChangeLogLock;
import liquibase.lockservice.LockService;
import liquibase.lockservice.LockServiceFactory;
import liquibase.logging.LogMessageFilter;
import liquibase.logging.LogService;
import liquibase.logging.core.BufferedLogService;
import liquibase.logging.core.CompositeLogService;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.structure.core.Data;
import liquibase.util.LiquibaseUtil;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.exception.ProcessFailedException;
import oracle.dbtools.raptor.liquibase.exception.PropertyNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.LiquibaseFileUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;
import oracle.dbtools.util.Service;

/**
 * The LiquibaseActions Class.
 * 
 * All actions supported by sqlcl - liquibase
 * 
 */
public class LiquibaseActions {

	/**
	 * A java.util.logging filter that lets a record through only when the wrapped LogMessageFilter
	 * would leave its message unchanged, so a record whose text the filter would rewrite is
	 * dropped, not logged in altered form.
	 */
	public static class SecureLogFilter implements Filter {

		private final LogMessageFilter filter;

		public SecureLogFilter(LogMessageFilter filter) {
			super();
			this.filter = filter;
		}

		@Override
		public boolean isLoggable(LogRecord record) {
			// For example, if the filter would mask part of a message, the filtered and original
			// strings differ and isLoggable returns false.
			final String filteredMessage = filter.filterMessage(record.getMessage());
			return filteredMessage.equals(record.getMessage());
		}
	}

	public static final String ACTION_NAME = "action";
	
	// Liquibase Actions
	public static final String LB_ROLLBACK_ACTION = "rollback";
	public static final String LB_UPDATE_ACTION = "update";
	public static final String LB_NONE_ACTION = "none";
	

	/***************************************       
	 * Rollback Main Action                    *
	 ***************************************/

	/**
	 * Do the work for the rollback command
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws Exception
	 */
	public static String doRollbackWork(Connection conn, StringWriter writer) throws Exception {
		// Flow: the action-table check, then the Liquibase object, then count, date and tag are
		// read, the skipped-change visitor runs over the filtered changesets, and the one rollback
		// overload that matches the supplied selector is called; with a writer, the writer
		// overloads send the rollback SQL to it.
		StringBuilder sb = new StringBuilder();
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		
		// Sets the configuration flag before getLiquibase runs, because the three-argument
		// getLiquibase passes log as true and so runs the action log table manager.
		validate_action_table(conn);

		
		try {
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"), 
					getContext().prependCD(""));
			Database database = liquibase.getDatabase();

			// Dates are read as month/day/year, so "03/15/2021" parses to 15 March 2021;
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year and is not rejected.
			SimpleDateFormat dtFmt = new SimpleDateFormat("MM/dd/yyyy");
			String mydate = getLbParameter("date");
			int count = 0;
			Date date = null;
			String tag = getLbParameter("tag");

			try {
				// A missing or non-numeric count becomes 0, which means "not given"; a negative
				// count is not 0, so it passes the first check below, adds nothing to parm and,
				// with no date or tag, ends in the "Don't know how to apply rollback" error.
				count = Integer.parseInt(getLbParameter("count"));
			} catch (Exception ex) {
				count = 0;
			}
			try {
				// A missing or unparseable date leaves date null, which the checks below treat as
				// not given.
				date = dtFmt.parse(mydate);

			} catch (Exception ex) {
				date = null;
			}

            final DatabaseChangeLog changeLog = liquibase.getDatabaseChangeLog();
            final ChangeLogIterator changeLogIterator = getStandardChangelogIterator( new Contexts(getLbParameter("context")),
            		new LabelExpression(getLbParameter("label")), changeLog, database );
            
            // ADD DB Changes Data Collector Listener
    		BufferedLogService bufferLog = new BufferedLogService();
    		// The buffered log service is wrapped in a composite so it can act as the log service
    		// for the scoped call below.
    		CompositeLogService compositeLogService = new CompositeLogService(true, bufferLog);
    		
            // Scope.child installs the composite log service only while the lambda runs; the
            // iterator hands each changeset that passes the standard filters to the rollback
            // skipped-change visitor.
            Scope.child(Scope.Attr.logService.name(), compositeLogService, () -> changeLogIterator.run(new RollbackSkippedChangeVisitor (database),
                    new RuntimeEnvironment(database, new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")))));
            
			// These parameter checks run after the visitor pass above, so that pass has already
			// happened when a missing or conflicting selector is rejected.
			if (date == null && count == 0 && "".equals(tag)) {
				throw new ProcessFailedException(new InvalidParameterException("ERROR: count or date must be supplied"),
				Thread.currentThread().getStackTrace()[1].getMethodName());
			}

			// parm counts how many selectors were supplied; for example, count "3" together with
			// tag "v1" gives 2 and the error below.
			int parm = 0;

			if (date != null)
				parm++;
			if (count > 0)
				parm++;
			if (!"".equals(tag))
				parm++;

			if (parm > 1) {
				throw new ProcessFailedException(new InvalidParameterException(
				"ERROR: either count,date or tag must be supplied only one "),
				Thread.currentThread().getStackTrace()[1].getMethodName());
			}

			// The order count, date, tag decides which overload runs, although the check above
			// already allows only one of them.
			if (count > 0) {
				if (writer == null) {
					liquibase.rollback(count, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")));
				} else {
					liquibase.rollback(count, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")), writer);
				}
			} else if (date != null) {
				if (writer == null) {
					liquibase.rollback(date, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")));
				} else {
					liquibase.rollback(date, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")), writer);
				}
			} else if (!"".equals(tag)) {
				if (writer == null) {
					liquibase.rollback(tag, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")));
				} else {
					liquibase.rollback(tag, new Contexts(getLbParameter("context")),
							new LabelExpression(getLbParameter("label")), writer);
				}

			} else {
				throw new ProcessFailedException(new InvalidParameterException(
						"ERROR: Don't know how to apply rollback "),
						Thread.currentThread().getStackTrace()[1].getMethodName());
			}

			if (writer != null) {
				 // Appending a StringWriter appends its toString, which is the text Liquibase
				 // wrote to it.
				 sb.append(writer);
			}

			if (isSqlCl) {
                getContext().write(sb.toString());
                return null;
			}
			else {
				return sb.toString();
			}
			
			
		} catch (Exception e) {
			// Exceptions leave this method unchanged, so callers can receive raw Liquibase or SQL
			// exceptions and not a ProcessFailedException.
			throw e;
		}
	}

	/***************************************       
	 * Update Main Action                      *
	 ***************************************/

	/**
	 * Do the work for the update command
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws Exception
	 */
	public static String doUpdateWork(Connection conn, StringWriter writer) throws Exception {
		// Same shape as the rollback action: the action-table check, the Liquibase object, the
		// OracleSkippedChangeVisitor pass over the filtered changesets, then update with or
		// without a tag and with or without a writer.
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		StringBuilder sb = new StringBuilder();
		
		validate_action_table(conn);

		try {
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"), 
					getContext().prependCD(""));
			Database database = liquibase.getDatabase();

			DatabaseChangeLog changeLog = liquibase.getDatabaseChangeLog();
            ChangeLogIterator changeLogIterator = getStandardChangelogIterator(
            		new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")), changeLog, database );

            
            // The deployment id is generated first so getDeploymentId returns it and the visitor
            // below records changes under that same id.
            ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).generateDeploymentId();
            String dep_id = ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database).getDeploymentId();
			// Get db changes
            BufferedLogService bufferLog = new BufferedLogService();
    		CompositeLogService compositeLogService = new CompositeLogService(true, bufferLog);
    		
            // As in the rollback action, the composite log service is the logging service only for
            // the duration of the iterator run.
            Scope.child(Scope.Attr.logService.name(), compositeLogService,
                    () -> changeLogIterator.run(new OracleSkippedChangeVisitor(dep_id, database), new RuntimeEnvironment(database,
                            new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")))));
			
			// An empty tag selects the plain update; any other value selects the tag overload,
			// which applies changesets up to that tag.
			if(writer == null) {
				if ("".equals(getLbParameter("tag"))) {
					liquibase.update(new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")));
				} else {
					liquibase.update(getLbParameter("tag"), new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")));
				}
			}
			else {
				if ("".equals(getLbParameter("tag"))) {
					liquibase.update(new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")), writer);
				} else {
					liquibase.update(getLbParameter("tag"), new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")), writer);
				}
				// Only the writer path adds text to sb, so without a writer the method returns or
				// writes an empty string.
				sb.append(writer + "\n");
			}
			
			if (isSqlCl) {
                getContext().write(sb.toString());
                return null;
			}
			else {
				return sb.toString();
			}
			
		} catch (Exception e) {
			throw e;
		}
	}

	/***************************************       
	 * Apex Object MainAction                  *
	 ***************************************/

	/**
	 * Do the work for the liquibase apex changelog generation
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static HashMap<String, String> genApexObjectChangelogsWork(Connection conn) throws ProcessFailedException {

		// The generator builds a map of APEX changelogs from all current parameters; outside SQLcl
		// the map is returned, otherwise the generator writes it through the context and the
		// method returns null.
		SchemaGenerator gen = new SchemaGenerator(conn);
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		StringBuilder sb = new StringBuilder();
		

		try {
			HashMap<String, String> logs = gen.getApexChangeLogs(getAllLbParameters(), sb);
			if (!isSqlCl) {
				return logs;
			}
			gen.writeChangeLogMap(logs, getContext());
			return null;
			
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}

	}

	/***************************************       
	 * Control File Action                     *
	 ***************************************/

	/**
	 * Do the work for the liquibase generate control file command
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static String genControlFileWork(Connection conn) throws ProcessFailedException {
		// Outside SQLcl the method returns the master changelog text; in SQLcl it writes the file
		// to a path in the working directory that does not yet exist.
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		SchemaGenerator gen = new SchemaGenerator(conn);
		// The literal is lowercased, so a controller name of "controller" gives "controller.xml".
		String fileName = SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getControllerFileName() + ".XML".toLowerCase();
		
		try {
			String cwd = FileUtils.getCWD(getContext());
			Path path = Paths.get(cwd + "/" + fileName);
			int i = 1;
			String newFile = null;
			// Each pass inserts the counter before every dot of the base name, so "controller.xml"
			// becomes "controller1.xml", then "controller2.xml", until a free path is found; the
			// counter always applies to the base name, not the previous candidate.
			while (Files.exists(path)) {
				newFile = fileName.replace(".", i + ".");
				i++;
				path = Paths.get(cwd + "/" + newFile);
			}

			gen.getMasterLog();

			if (isSqlCl) {
				// Only the file name part of the chosen path goes into the confirmation message,
				// not the directory.
				gen.writeMasterLog(path);
				getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), path.getFileName().toString()));
				return null;
			}
			else {
				return gen.getMasterLog();
			}
			
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}

	}


	/***************************************       
	 * DB Doc Action                           *
	 ***************************************/

	/**
	 * Do the work for the liquibase dbdoc command
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static String genDbDocWork(Connection conn) throws ProcessFailedException {
		
		try {
			
			// log is false here, so building the Liquibase object does not run the action log
			// table manager.
			boolean isSqlCl = getBoolenParameter("isSqlCl");
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"), 
					getContext().prependCD(""), false);
		
			String dir = getLbParameter("dir");
			// A dir of "." becomes the working directory; a dir with a leading "." is resolved against it.
			if(".".equalsIgnoreCase(dir)) {
				dir = FileUtils.getCWD(getContext());
			} else if(dir.startsWith(".")) {
				// The relative dir is joined to the working directory and normalized, so "./x"
				// and "../x" both resolve from there.
				dir = Paths.get(FileUtils.getCWD(getContext()), dir).normalize().toString();
			}
			
			// Documentation goes to the resolved directory, and the message below reports that
			// resolved path, not the raw parameter.
			liquibase.generateDocumentation(dir, new Contexts(getLbParameter("context")), new LabelExpression(getLbParameter("label")));
			StringBuilder sb = new StringBuilder();
			sb.append(MessageFormat.format(Messages.getString("LB_DBDOC_DONE"), dir));
			
			if (isSqlCl) {
				getContext().write(sb.toString());
				return null;
			}
			else {
				return sb.toString();
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}


	/***************************************       
	 * Database Object Changelog Action        *
	 ***************************************/

	/**
	 * Do the work for the liquibase database object changelog generation
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static String genDbObjectChangelogWork (Connection conn) throws ProcessFailedException {
		// Outside SQLcl the generator returns the changelog text; in SQLcl the name is normalised,
		// a free file name is chosen, and both are stored as parameters before the file is
		// written.
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		String name;

		// A quoted name keeps its case through handleMixedCase; an unquoted one is uppercased, so
		// emp becomes EMP.
		if(getLbParameter("name").contains("\""))  {
			name = Service.handleMixedCase(getLbParameter("name"), true);
		} else {
			name = getLbParameter("name").toUpperCase();
		}

		// PACKAGE is rewritten in the shared configuration to PACKAGE_SPEC, so both the generator
		// and the file name below see the new type.
		if("PACKAGE".equals(getLbParameter("type").toUpperCase())) {
			try {
				setLbParameter("type", "PACKAGE_SPEC");
			} catch (Exception e) {
				if( e instanceof ProcessFailedException ) {
					throw (ProcessFailedException)e;
				}
				throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
			}
		}
		
		SchemaGenerator gen = new SchemaGenerator(conn);
		
		if (!isSqlCl) {
			return gen.getChangeLog(getAllLbParameters());
		}
		
		// For name EMP and type TABLE the first candidate is "emp_table.xml"; a package named PKG
		// gives "pkg_package_spec.xml".
		String fName = (name + "_" + getLbParameter("type") + ".xml").toLowerCase();
		String fileName = fName;
		int count = 1;
		File file = new File(getContext().prependCD(FileUtils.decodeIfFile(fName)));

		while (file.exists()) {
			// Existing files push the counter in before ".xml", giving "emp_table1.xml",
			// "emp_table2.xml" and so on, each checked relative to the current directory via
			// prependCD.
			fileName = fName.replace(".xml", count++ + ".xml");
			file = new File(getContext().prependCD(FileUtils.decodeIfFile(fileName)));
		}

		try {
			// Both values are written into the shared parameters because writeChangeLog reads
			// everything through getAllLbParameters.
			setLbParameter("name", name);
			setLbParameter("filename", fileName);
			gen.writeChangeLog(getAllLbParameters());
			getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), fileName));
			return null;
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/***************************************       
	 * Database Schema Changelog Action        *
	 ***************************************/

	/**
	 * Do the work for the liquibase schema export
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static HashMap<String, String> genDbSchemaWork(Connection conn) throws ProcessFailedException {

		// Delegates fully to the generator; unlike the other generators it does not check isSqlCl
		// here.
		SchemaGenerator gen = new SchemaGenerator(conn);
		try {
			return gen.doSchemaExport();
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/***************************************       
	 * Diff Action                             *
	 ***************************************/

	/**
	 * Do the work for the liquibase diff command
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static HashMap<String,String> genDiffWork(Connection conn) throws ProcessFailedException {
		
		// Compares the caller's connection (source) with a second connection opened from the url,
		// user and password parameters (destination), then writes or returns either a text report
		// or a changelog, plus an error summary.
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		StringBuilder sbLog = new StringBuilder();
		StringBuilder sbDiff = new StringBuilder();
		String difName = null;
		JdbcConnection c = null;


		try {

			// The url parameter is appended to the Oracle thin driver prefix, so "host:1521/svc"
			// gives "jdbc:oracle:thin:@host:1521/svc".
			c = new JdbcConnection(
					(DriverManager.getConnection("jdbc:oracle:thin:@" + getLbParameter("url"),
							getLbParameter("user"), getLbParameter("password"))));

			// With a null changelog, getLiquibase builds a Liquibase with no changelog; it still
			// clears the shared error list, so the summary below holds only errors from this diff.
			Liquibase liquibase = getLiquibase(c, null, null, false);
			Database database = liquibase.getDatabase();

			Database source = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(conn));
			Database dest = liquibase.getDatabase();

			DiffResult diff = liquibase.diff(source, dest, CompareControl.STANDARD);

			// The "report" flag picks a readable diff report; without it the diff is turned into a
			// changelog, each with its own configured file name.
			if (getBoolenParameter("report")) {
				if (isSqlCl) {
					difName = LiquibaseFileUtils.writeFile(getContext(),
							SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getDiffFileName(false),
							LiquibaseStringUtils.diffToString(diff));
					
					getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), difName));
				}
				else {
					sbDiff.append(LiquibaseStringUtils.diffToString(diff));
				}
			} else {
				if (isSqlCl) {
					difName = LiquibaseFileUtils.writeFile(getContext(),
							SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getDiffFileName(true),
							LiquibaseStringUtils.diffToChangeLog(diff));
					
					 getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), difName));
				}
				else {
					sbDiff.append(LiquibaseStringUtils.diffToChangeLog(diff));
				}
			}
			
			// The error summary is only built when the compare database is Oracle; otherwise the
			// log entry in the returned map is an empty string.
			if (database instanceof OracleDatabase) {
				List<String> errors = getAllErrors();
				sbLog.append("######## ERROR SUMMARY ##################\n");
				sbLog.append("Errors encountered:" + errors.size() + "\n\n");
				for (String error : errors)
					sbLog.append(error + "\n");
				if (getBoolenParameter("log") && errors.size() > 0) {
					// The error file name is the changelog parameter, "-ERRORS-", the current
					// epoch milliseconds and ".log", placed in the current directory via
					// prependCD.
					String fileName = getLbParameter("changelog") + "-ERRORS-" + new Date().getTime() + ".log";
					Writer fileWriter = new FileWriter(getContext().prependCD("") + fileName);
					fileWriter.write("######## ERROR SUMMARY ##################\n");
					fileWriter.write("Errors encountered:" + errors.size() + "\n\n");
					for (String error : errors)
						fileWriter.write(error + "\n");
					fileWriter.close();
				}	
			}
			
			HashMap<String, String> returnMap =  new HashMap<String, String>();
			returnMap.put(SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue().getLogFileName() , sbLog.toString());
			// Outside SQLcl difName stays null, so the diff text is stored under a null key, which
			// HashMap permits; in SQLcl the diff went to a file and this entry holds an empty
			// string.
			returnMap.put(difName, sbDiff.toString());
			
			return returnMap;
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			// The compare connection is closed whether the diff succeeded or failed; the caller's
			// connection is left open.
			if (c != null) {
				try {
					c.close();
				} catch (DatabaseException ex) {
					// The compare connection is no longer needed; nothing more to do here.
				}
			}
		}
	}

	/***************************************       
	 * ORDS Action                             *
	 ***************************************/

	/**
	 * Do the work for the liquibase ORDS changelog generation
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static String genOrdsObjectChangelogWork(Connection conn) throws ProcessFailedException, PropertyNotFoundException {
		// Outside SQLcl the generator returns the ORDS changelog text; in SQLcl a free file name
		// is chosen, stored as the filename parameter, and the generator writes the file.
		boolean isSqlCl = getBoolenParameter("isSqlCl");
		
		SchemaGenerator gen = new SchemaGenerator(conn);
		
		String fileName = null;

		if (!isSqlCl) {
			return gen.getOrdsChangeLog(getAllLbParameters());
		}
		
		// A name of "HR" gives the base "ords-rest_hr"; no name gives "ords-rest_schema".
		if(getLbParameter("name") != null && !"".equals(getLbParameter("name"))) {
			fileName = ("ords-rest_" + getLbParameter("name")).toLowerCase();
		} else {
			fileName = "ords-rest_schema".toLowerCase();
		}
		
		int count = 1;
		String baseName = fileName;
		// The first check adds ".xml" to the base; if "ords-rest_hr.xml" exists, the loop tries
		// "ords-rest_hr1.xml", "ords-rest_hr2.xml" and so on.
		File file = new File(getContext().prependCD(FileUtils.decodeIfFile(fileName + ".xml")));

		while (file.exists()) {
			fileName = (baseName + count++ + ".xml").toLowerCase();
			file = new File(getContext().prependCD(FileUtils.decodeIfFile(fileName)));
		}
		// Taking the name from the File gives the ".xml" suffix even when the first candidate was
		// free, and drops the directory that prependCD added.
		fileName = file.getName();

		try {
			
			setLbParameter("filename", fileName);
			gen.writeOrdsChangeLog(getAllLbParameters());
			getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), fileName));
			return null;
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/***************************************       
	 * Table Data Action                       *
	 ***************************************/

	/**
	 * Do the work for the liquibase table data changelog generation
	 * 
	 * @param conn The db connection to use for the liquibase action
	 * 
	 * @throws ProcessFailedException
	 */
	public static String genTableDataWork(Connection conn) throws ProcessFailedException {
		
		// Builds a data-only changelog of the default schema, filtered by the object and filter
		// parameters, and writes it to "data.xml" or returns it.
		StandardObjectChangeFilter.FilterType type = null;
		StandardObjectChangeFilter filter = null;
		
		boolean isSqlCl = getBoolenParameter("isSqlCl");

		try{
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), null, null, false);
			Database database = liquibase.getDatabase();
	
			CatalogAndSchema catalogAndSchema = new CatalogAndSchema(database.getDefaultCatalogName(), database.getDefaultSchemaName());
	
			DiffOutputControl diffOutputControl = new DiffOutputControl(false,false,false,null);
			// With an object pattern, filter "exclude" (any case) excludes the matching objects
			// and any other filter value includes them; the pattern is uppercased first.
			if(getLbParameter("object") != null){
				if(getLbParameter("filter") != null && "exclude".equalsIgnoreCase(getLbParameter("filter"))){
					type = StandardObjectChangeFilter.FilterType.EXCLUDE;
				}  else {
					type = StandardObjectChangeFilter.FilterType.INCLUDE;
				}
				String tableNamesPattern = getLbParameter("object").toUpperCase();
				filter = new StandardObjectChangeFilter(type, tableNamesPattern);
			} else {
				// In this branch object is already null, so the check fails only when a filter is
				// given without an object; with neither, the changelog tracking tables are
				// excluded.
				if(getLbParameter("filter") != null || getLbParameter("object") != null){
					throw new ProcessFailedException(null, "Invalid Parameters");
				} else {
					type = StandardObjectChangeFilter.FilterType.EXCLUDE;
					String tableNamesPattern = "DATABASECHANGELOG_ACTIONS,DATABASECHANGELOGLOCK,DATABASECHANGELOG";
					filter = new StandardObjectChangeFilter(type, "DATABASECHANGELOG_ACTIONS,DATABASECHANGELOGLOCK,DATABASECHANGELOG");
				}
			}
			diffOutputControl.setObjectChangeFilter(filter);
					
			DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffOutputControl);
		
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			PrintStream printStream = new PrintStream(out, true, "UTF-8");
			// Passing Data.class limits the generated changes to table data; the PrintStream
			// encodes the output as UTF-8 into the byte buffer.
			liquibase.generateChangeLog(catalogAndSchema, diffToChangeLog, printStream, Data.class );
			// Closing the stream flushes it before the buffer is decoded with the same UTF-8
			// encoding.
			printStream.close();
			if (isSqlCl) {
				LiquibaseFileUtils.writeFile(getContext(), "data.xml", out.toString("UTF-8"));
				getContext().write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), "data.xml"));
				return null;
			}
			else {
				return out.toString("UTF-8");
			}
		} catch ( Exception e){
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}


	/***************************************       
	 * Get Apex Parameters                     *
	 ***************************************/
	/**
	 * Get all the apex parameters related to an apex action
	 * 
	 * @return
	 */
	public static ArrayList<String> getAllApexParameters() {
		// Delegates to the current configuration, so the list comes from whatever configuration
		// SQLCL_CONFIG currently holds.
		return getConfig().getApexParms();
	}
	
	/**************************************
	 *  Get All Errors                    *
	 **************************************/
	/**
	 * Get all error messages
	 * 
	 * @return
	 */
	public static List<String> getAllErrors() {
		// Errors collected by report since the last resetErrors, which getLiquibase calls.
		return getConfig().getAllErrors();

	}

	/**************************************
	 *  Get All Liquibase Params          *
	 **************************************/
	/**
	 * Get a map of all parameters
	 * 
	 * @return
	 */
	public static HashMap<String, String> getAllLbParameters() {
		return getConfig().getLbParms();
	}

	/**
	 * Get a Boolean Parameter
	 * 
	 * @return
	 */
	public static boolean getBoolenParameter(String name) {
		// Boolean.parseBoolean returns true only for "true" in any case; a missing parameter
		// (null) or any other value gives false.
		return Boolean.parseBoolean(getLbParameter(name));
	}
	
	/**
	 * Get the current SQLcl liquibase configuration
	 * 
	 * @return
	 */
	public static SqlclConfig getConfig() {
		// Every accessor in this class goes through this call, so all actions share one parameter
		// set, context and error list.
		return SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
	}

	/**
	 * Get context from SQLcl
	 * @return context
	 */
	public static ScriptRunnerContext getContext() {
		return getConfig().getContext();
	}

	/**************************************
	 *  Get Liquibase Param               *
	 **************************************/
	/**
	 * Get a parameter using the name as a lookup key
	 * 
	 * @return 
	 */
	public static String getLbParameter(String name) {
		// Values set with setLbParameter, including those that actions rewrite such as type, name
		// and filename, are seen here by later calls.
		return getConfig().getLbParameter(name);
	}

	/**
	 * Common utility to format the current liquibase version
	 * 
	 * @return a formatted String of the version
	 * 
	 * @throws ProcessFailedException
	 */
	public static String getLbVersion() throws ProcessFailedException {
		StringBuilder sb = new StringBuilder();
		// Combines the Liquibase library build version with the extension version from the message
		// bundle, each on its own line and followed by a blank line.
		sb.append("\nLiquibase version:   " + LiquibaseUtil.getBuildVersion());

		sb.append("\nExtension Version:   " + Messages.getString("SQLclVersion.VERSION"));
		sb.append("\n\n");

		return sb.toString();
	}

	/**
	 * A minimal Liquibase with an empty changelog path and no resource accessor; unlike the
	 * four-argument form it does not change autocommit, prepare the lock service or clear errors,
	 * and it serves the lock and tag actions.
	 */
	public static Liquibase getLiquibase(final JdbcConnection conn) throws Exception {
		return new Liquibase("", (ResourceAccessor) null, DatabaseFactory.getInstance().findCorrectDatabaseImplementation(conn));
	}
	/**************************************
	 * Get Liquibase Object               *
	 **************************************/
	/**
	 * Common utility to create a new liquibase object
	 * @param conn
	 * 
	 * @return Liquibase
	 * 
	 * @throws Exception
	 */
	public static Liquibase getLiquibase(final JdbcConnection conn, String changelog, String cwd) throws Exception {
		// Delegates with log set to true, so callers of this form also create the action log
		// table.
		return getLiquibase(conn, changelog, cwd, true);
	}

	/**
	 * Common utility to create a new liquibase object
	 * 
	 * @param conn
	 * 
	 * @return Liquibase
	 * 
	 * @throws Exception
	 */
	public static Liquibase getLiquibase(final JdbcConnection conn, String changelog, String cwd, boolean log)
			throws Exception {
		// Turns off autocommit on the connection, resolves the changelog into search roots and a
		// bare file name, applies a custom changelog table name, prepares the lock service, clears
		// errors and optionally creates the action log table.
		try {
			ArrayList<File> list = new ArrayList<File>();

			conn.setAutoCommit(false);
			Liquibase liquibase = null;
			Database database = null;

			if (changelog != null) {
				changelog = LiquibaseStringUtils.trim(changelog);

				Path filePath;
				
				// handle ../
				if (changelog.startsWith("../")) {
					// Only the first "../" is stripped and the path is rebuilt from the
					// parent of the working directory, so one level up is handled; a second "../"
					// stays in the remaining name as is.
					changelog = changelog.replaceFirst("../", "");
					// For "../a/log.xml" the name becomes "a/log.xml", the working directory's
					// parent is taken and "a/log.xml" is appended to it.
					filePath = Paths.get(Paths.get(getContext().prependCD("")).normalize().getParent() + File.separator + changelog);
				} else {
					// An absolute path is only normalised; a relative one is first placed under
					// the current directory by prependCD.
					if (Paths.get(changelog).isAbsolute()) {
						filePath = Paths.get(changelog).normalize();
					} else {
						filePath = Paths.get(getContext().prependCD(changelog)).normalize();
					}
				}
				
				// The path's root and its parent directory become the accessor's search roots and
				// only the bare file name goes to Liquibase, so "/home/u/lb/controller.xml" gives
				// roots "/" and "/home/u/lb" and the name "controller.xml".
				if(filePath != null && filePath.getRoot() != null) {
					list.add(filePath.getRoot().toFile());
				}


				if(filePath != null && filePath.getParent() != null) {
					list.add(filePath.getParent().toFile());

				}

				// When the path has neither root nor parent, the process working directory "." is
				// the only search root.
				if (list.size() == 0) {
					list.add(Paths.get(".").toFile());
				}
				
				String fileName = filePath.getFileName().toString();
				
				File[] mypaths = new File[list.size()];
				list.toArray(mypaths);
				
				
				liquibase = new Liquibase(fileName, new FileSystemResourceAccessor(mypaths), conn);
				database = liquibase.getDatabase();
				
				// A custom table name also renames the lock table by appending "LOCK", so "MYLOG"
				// pairs with "MYLOGLOCK", as the default DATABASECHANGELOG pairs with
				// DATABASECHANGELOGLOCK.
				if(getLbParameter("dbChangeLogTable") != null && !"".equals(getLbParameter("dbChangeLogTable"))) {
				
					database.setDatabaseChangeLogTableName(getLbParameter("dbChangeLogTable"));
				
					database.setDatabaseChangeLogLockTableName(database.getDatabaseChangeLogTableName() + "LOCK");
				
				}
			} else {
				liquibase = new Liquibase(null, null, conn);
				database = liquibase.getDatabase();
			}


			// The lock service is prepared for this database before any action runs against it.
			LockService lockService = LockServiceFactory.getInstance().getLockService(database);
			lockService.init();
			
			// Clearing the shared error list here means getAllErrors and reportErrors reflect only
			// the action that built this object.
			resetErrors();

			// Create table for action logging
			if (log) {
				ActionLogTableManager tm = new ActionLogTableManager(database);
				tm.createUpdateLogTable();
			}

			// Reports the changeset count, such as "-- Loaded 12 changeSets", to the UI and logs
			// it at fine level.
			if (liquibase.getDatabaseChangeLog() != null && liquibase.getDatabaseChangeLog().getChangeSets() != null) {
				report("-- Loaded " + liquibase.getDatabaseChangeLog().getChangeSets().size() + " changeSets",
						LiquibaseActions.class);
			}
			return liquibase;
		} catch (Exception e) {
			throw e;
		}
	}

	/**************************************
	 * liquibase changelog sync           *
	 **************************************/
	public static String lbChangeLogSyncWork(Connection conn) throws ProcessFailedException {
		// Marks changesets as already run without executing them, all of them or up to the given
		// tag, with an empty Contexts and so no context filter.
		try {
			StringWriter sw = new StringWriter();
			boolean isSqlCl = getBoolenParameter("isSqlCl");
			
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"), getContext().prependCD("").concat(getLbVersion()), false);
			if ("".equals(getLbParameter("tag"))) {
				liquibase.changeLogSync(new Contexts(), new LabelExpression(getLbParameter("label")));
			} else {
				liquibase.changeLogSync(getLbParameter("tag"), new Contexts(), new LabelExpression(getLbParameter("label")));
			}
			
			if (isSqlCl) {
				getContext().write(sw.toString());
				getContext().write(Messages.getString("LB_OPERATION_SUCCESS"));
				return null;
			}
			else {
				return sw.toString() + "\n -- " + Messages.getString("LB_OPERATION_SUCCESS");
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**************************************
	 * clears the checksums               *
	 **************************************/
	public static String lbClearCheckSumsWork(Connection conn) throws ProcessFailedException {
		try {
			 boolean isSqlCl = getBoolenParameter("isSqlCl");
				
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"),
					getContext().prependCD(""), false);
			// Clears the stored checksums so Liquibase computes them again on the next run.
			liquibase.clearCheckSums();
			if (isSqlCl) {
				getContext().write(MessageFormat.format(Messages.getString("LB_CHECK_SUCCESS"), getLbParameter("changelog")));
				return null;
			}
			else {
				return MessageFormat.format(Messages.getString("LB_CHECK_SUCCESS"), getLbParameter("changelog"));
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**************************************
	 * Lists the current database locks   *
	 **************************************/
	public static String lbListLocksWork(Connection conn) throws ProcessFailedException {
		// Needs no changelog; each lock is printed as its id and holder separated by tabs, or a
		// "no locks" message when the array is empty.
		try {
			boolean isSqlCl = getBoolenParameter("isSqlCl");

			Liquibase liquibase = getLiquibase(new JdbcConnection(conn));
			DatabaseChangeLogLock[] locks = liquibase.listLocks();
			StringBuilder sb = new StringBuilder();
			if (locks.length > 0) {
				sb.append("\nID\t\tUSER\n");
				for (DatabaseChangeLogLock lock : locks) {

					sb.append(lock.getId() + "\t\t" + lock.getLockedBy() + "\n");
				}
			} else {
				sb.append(Messages.getString("LB_NO_LOCKS"));
			}
			
			if (isSqlCl) {
                getContext().write(sb.toString());
				return null;
			}
			else {
				return sb.toString();
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**************************************
	 * Release locks on the database      *
	 **************************************/
	public static String lbReleaseLocksWork(Connection conn) throws ProcessFailedException {

		boolean isSqlCl = getBoolenParameter("isSqlCl");

		try {
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn));
			// Releases the changelog lock regardless of which session holds it; the message uses
			// the changelog parameter, though none is loaded here.
			liquibase.forceReleaseLocks();
			
			if (isSqlCl) {
                getContext().write(MessageFormat.format(Messages.getString("LB_LOCK_SUCCESS"), getLbParameter("changelog")));
				return null;
			}
			else {
				return MessageFormat.format(Messages.getString("LB_LOCK_SUCCESS"), getLbParameter("changelog"));
			}

		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		
	}

	/**************************************
	 * liquibase status                   *
	 **************************************/
	public static String lbStatusWork(Connection conn) throws ProcessFailedException {
		try {
			boolean isSqlCl = getBoolenParameter("isSqlCl");

			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"),
					getContext().prependCD(""), false);
			StringWriter sw = new StringWriter();
			// The first argument asks for the verbose report, listing each changeset that has not
			// been run, filtered by the context parameter.
			liquibase.reportStatus(true, getLbParameter("context"), sw);
	
			
			if (isSqlCl) {
				getContext().write(sw.toString());
				return null;
			}
			else {
				return sw.toString();
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**************************************
	 * Check if a tag exists              *
	 **************************************/
	public static String lbTagExistsWork(Connection conn) throws ProcessFailedException {
		
		boolean isSqlCl = getBoolenParameter("isSqlCl");

		
		try {
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn));
			// The message key depends only on whether the tag is present; in SQLcl both outcomes
			// return null, so callers cannot tell them apart by the return value.
			boolean tagExists = liquibase.tagExists(getLbParameter("tag"));

			if (isSqlCl) {
				if (tagExists) {
					getContext().write(MessageFormat.format(Messages.getString("LB_TAGCHECK_SUCCESS"), getLbParameter("tag")));
					return null;
				}
				else {
					getContext().write(MessageFormat.format(Messages.getString("LB_TAGCHECK_FAIL"), getLbParameter("tag")));
					return null;
				}
			}
			else {
				if (tagExists) {
					return MessageFormat.format(Messages.getString("LB_TAGCHECK_SUCCESS"), getLbParameter("tag"));
				}
				else {
					return MessageFormat.format(Messages.getString("LB_TAGCHECK_FAIL"), getLbParameter("tag"));
				}
			}		
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**************************************
	 * Liquibase tag                      *
	 **************************************/
	public static String lbTagWork(Connection conn) throws ProcessFailedException {
		
		boolean isSqlCl = getBoolenParameter("isSqlCl");

		
		try {
			Liquibase liquibase = getLiquibase(new JdbcConnection(conn));
			// Records the tag against the database's current changelog state; the success message
			// is produced only if tag does not throw.
			liquibase.tag(getLbParameter("tag"));

			if (isSqlCl) {
				getContext().write(MessageFormat.format(Messages.getString("LB_TAG_SUCCESS"), getLbParameter("tag")));
				return null;
			}
			else {
				return MessageFormat.format(Messages.getString("LB_TAG_SUCCESS"), getLbParameter("tag"));
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		
	}

	/**************************************
	 * Validates a changelog file         *
	 **************************************/
	public static String lbValidateWork(Connection conn) throws ProcessFailedException {
		
		try {
			boolean isSqlCl = getBoolenParameter("isSqlCl");

			Liquibase liquibase = getLiquibase(new JdbcConnection(conn), getLbParameter("changelog"),
					getContext().prependCD(""), false);

			// validate throws when the changelog is invalid, so the "file valid" message is
			// reached only for a valid changelog.
			liquibase.validate();
			
			if (isSqlCl) {
				getContext().write(MessageFormat.format(Messages.getString("LB_FILE_VALID"), getLbParameter("changelog")));
				return null;
			}
			else {
				return MessageFormat.format(Messages.getString("LB_FILE_VALID"), getLbParameter("changelog"));
			}
		} catch (Exception e) {
			if( e instanceof ProcessFailedException ) {
				throw (ProcessFailedException)e;
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
		
	}

	/***************************************
	 * Logging related operations and      *
	 * Error Handling stuff              *
	 **************************************/
	/**
	 * Add exception to the error list, report and log the error
	 * 
	 * @param e
	 * @param clazz
	 * 
	 */
	public static void log(Exception e, Class<?> clazz) {
		// Same as report with an empty file label: the error is logged, added to the shared list
		// and sent to the UI.
		report(e, clazz, "");

	}

	/**
	 * Log a message, and report it when debugging is enabled
	 * 
	 * @param msg
	 * @param clazz
	 */
	// This is just a log message
	public static void log(String msg, Class<?> clazz) {
		// A plain message is logged at fine level and shown only when the debug parameter is true.
		Scope.getCurrentScope().getLog(clazz).fine(msg);
		reportIfDebug(msg);

	}

	/**
	 * Add exception to the error list, report and log the error
	 * 
	 * @param e
	 * @param clazz
	 */
	public static void report(Exception e, Class<?> clazz) {
		report(e, clazz, "");
	}

	/**
	 * Add exception to the error list, report and log the error
	 * 
	 * @param e
	 * @param clazz
	 * @param file
	 */
	public static void report(Exception e, Class<?> clazz, String file) {

			// The stored entry is the file label, a dashed separator and the root-cause text, so
			// reportErrors can show which file each error came from.
			Scope.getCurrentScope().getLog(clazz).fine(exceptionToString(e).toString());
			SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue()
			.addError(file + "\n---------\n" + exceptionToString(e));
			report(exceptionToString(e).toString());
	}

	/**
	 * Report a message and log it
	 * 
	 * @param msg
	 */
	public static void report(String msg, Class<?> clazz) {
		// Logs at fine level for the given class, then always sends the message to the UI.
		Scope.getCurrentScope().getLog(clazz).fine(msg);
		report(msg);
	}

	/**
	 * Report the list of all error messages, print them to the screen and write to a log file
	 */
	public static void reportErrors() {
		// Builds one summary with each error framed by dashed lines, sends it to the UI and writes
		// it to the error log; a failure while writing is passed to log, which adds it to the
		// error list after the summary was built.
		if (getAllErrors().size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("\n######## ERROR SUMMARY ##################\n");
			sb.append("Errors encountered:" + getAllErrors().size() + "\n\n");
			for (String error : getAllErrors()) {
				sb.append("----------------------------\n");
				sb.append(error + "\n");
				sb.append("----------------------------\n\n");
			}
			report(sb.toString());
			try {
				LiquibaseFileUtils.writeErrorLog(sb.toString());
			} catch (Exception e) {
				log(e, LiquibaseActions.class);
			}
		} else {
			report("No Errors Encountered");
		}
	}

	/**
	 * Reset the list of errors
	 * 
	 */
	public static void resetErrors() {
		// Clears the error list held by the current configuration, which getLiquibase does at the
		// start of each action.
		getConfig().resetErrorList();
	}

	/***************************************
	 * Various Utilities to get/set config *
	 * variables                           *
	 **************************************/
	public static void setContext(ScriptRunnerContext ctx) {
		// The context must be set before any action, since file names, output and prependCD all
		// come from it.
		getConfig().setContext(ctx);
	}

	/**
	 * Writes into the shared configuration, so the change is seen by every later getLbParameter
	 * and getAllLbParameters call.
	 */
	public static void setLbParameter(String name, String value) throws PropertyNotFoundException, ProcessFailedException {
		getConfig().setLbParameter(name, value);
	}
	

	
	/***************************************             
	 *                  MISC UTILS         *
	 **************************************/

	private static String exceptionToString(Exception e) {
		// Walks to the innermost cause, so a ProcessFailedException wrapping a SQLException yields
		// the SQLException's message, followed by "\r\n" and, only with debug on, that cause's
		// stack trace.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		while (e.getCause() != null) {
			e = (Exception) e.getCause();
		}

		pw.print(e.getMessage() + "\r\n");

		if (getBoolenParameter("debug"))
			e.printStackTrace(pw);
		return sw.toString();
	}
	
	
	private static ChangeLogIterator getStandardChangelogIterator(Contexts contexts,LabelExpression labelExpression,
                                                                 DatabaseChangeLog changeLog, Database database) throws DatabaseException {
        // ShouldRunChangeSetFilter keeps changesets that still need running according to the
        // changelog table; the context, label, dbms and ignore filters then narrow them by the
        // given contexts, labels, database type and ignore flag.
        return new ChangeLogIterator(changeLog, new ChangeSetFilter[] { new ShouldRunChangeSetFilter(database, true),
                new ContextChangeSetFilter(contexts), new LabelChangeSetFilter(labelExpression), new DbmsChangeSetFilter(database),
                new IgnoreChangeSetFilter() });
    }


	/**
	 * private method to report a message to sqlcl
	 * 
	 * @param msg
	 */
	private static void report(String msg) {
		// Sends straight to the UI of the current Liquibase scope with no logging.
		Scope.getCurrentScope().getUI().sendMessage(msg);
	}

	/**
	 * private method to report a message to sqlcl when debugging is enabled
	 * 
	 * @param msg
	 */
	private static void reportIfDebug(String msg) {
		if (getBoolenParameter("debug")) {
			Scope.getCurrentScope().getUI().sendMessage(msg);
		}
	}
	
	
	/**
	 * private method to check whether the action table exists in the schema,
	 * 		and flag it for creation if it does not
	 * 
	 * 
	 * @param conn
	 */
	
	private static void validate_action_table(Connection conn){
		DBUtil dbUtil = DBUtil.getInstance(conn);
		// Counts tables named DATABASECHANGELOG_ACTIONS in the connected user's schema; "0" sets
		// the create flag, while a null result or a non-zero count leaves the flag as it was.
		String tab_exists =dbUtil.executeReturnOneCol("select count(*) from user_tables where table_name='DATABASECHANGELOG_ACTIONS'");
		if(tab_exists!=null&&Integer.parseInt(tab_exists) == 0){
			getConfig().setCreateActionTable(true);
		}
								    	
	}
}
