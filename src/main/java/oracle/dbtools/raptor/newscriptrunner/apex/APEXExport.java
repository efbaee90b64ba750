/*
 * Exports APEX applications, workspaces, workspace feedback and workspace static files from an
 * Oracle database by calling apex_export PL/SQL functions over JDBC, and can also list changes.
 * processArgs turns command-line switches into the public option fields; a connection then comes
 * from setupConnection (inside main) or from setConnection; doCapture then runs exactly one export
 * mode. Each export method builds an anonymous block through getExportStmt, binds its inputs, and
 * hands it to handle_write_or_save. That method either stores each returned Clob in _clobData or
 * writes it to disk, overwriting a file only when targetNeedsUpdate says its contents changed.
 * Messages go through write to a static stream shared by every instance, and lookup SQL is read
 * lazily from commands.xml.
 */
package oracle.dbtools.raptor.newscriptrunner.apex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.commands.ApexCmd;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.InvalidParameterException;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDriver;
import oracle.jdbc.OracleTypes;

/**
 * APEXExport: methods to export APEX. Use is as follows:
 * APEXExport apexExport = new APEXExport();
 * apexExport.main(args);
 */
public class APEXExport implements ApexExportInterface {
	// ************** COMMAND LINE PARAMS ********************
	
	public boolean _debug = false;
	/**
	 * processArgs resets each of these option fields to the default shown here before parsing, so
	 * switches from an earlier call do not carry over.
	 */
	public boolean _skipDate = false;
	public boolean _instance = false;
	public boolean _pubReports = false;
	public boolean _savedReports = false;
	public boolean _IRNotifications = false;
	public boolean _expWorkspace = false;
	public boolean _expMinimal = false;
	public boolean _expTeamdevdata = false;
	public boolean _expFeedback = false;
	public boolean _expTranslations = false;
	public boolean _expFiles = false;
	public boolean _expOriginalIds = false;
	public boolean _expLocked = false;
	public boolean _split = false;
	public boolean _expNoSubscriptions = false;
	public boolean _expComments = false;
	/**
	 * When given, this must be exactly "Y", "I" or "N"; the default empty string is bound
	 * unchanged to p_with_supporting_objects.
	 */
	public String _expSupportingObjects = "";
	public boolean _expACLAssignments = false;
	/**
	 * Bound as p_type only when checkVersionGt202 reports an APEX version above 20.2.
	 */
	public String _expType="APPLICATION_SOURCE";
	/**
	 * When true, targetNeedsUpdate compares file contents; -nochecksum clears it so every exported
	 * file is rewritten.
	 */
	public boolean _checksum = true;
	public boolean _list = false;
	/**
	 * Empty means exported names are used as relative paths; setCWD fills it only while it is
	 * still empty.
	 */
	public String _dir = "";
	/**
	 * Opened by setupConnection in file-writing mode or supplied through setConnection; every
	 * query and export call uses it.
	 */
	public Connection _gConn;


	public String _url = null;
	public String _userName = null;
	public String _password = null;
	public String _deploymentSystem = null;
	public BigDecimal _appID = null;
	public BigDecimal _workspaceID = null;
	/**
	 * The -expFeedbackSince value as parsed, kept for the debug echo; the java.sql.Date below
	 * holds the same instant for binding.
	 */
	public java.util.Date _expFeedbackSinceU = null;
	public java.sql.Date _expFeedbackSince = null;
	/**
	 * Each of these two strings is bound twice by List, at positions 2-3 and 4-5.
	 */
	public String _changesSince = "";
	public String _changesBy = "";
	/**
	 * Each name after -expComponents is appended with a leading '#', e.g. names A and B give
	 * "#A#B", which apex_string.split(?,'#') splits in ExportFile.
	 */
	public String _components = "";

	/**
	 * Filled by exec_and_save_files in insertion order, keyed by file name with any _dir prefix;
	 * no method in this class clears it, so repeated exports accumulate entries.
	 */
	public LinkedHashMap<String, Clob> _clobData = new LinkedHashMap<String, Clob>();

	
	/**
	 * Fixed at construction: true keeps Clobs in _clobData and needs a connection from
	 * setConnection; false writes files and opens its own connection.
	 */
	private boolean _noFileStoreClob = false; 
	
	private QueryXMLSupport _queries = null;
	
	/**
	 * Static, so a stream set through any instance redirects output for all of them.
	 */
	private static OutputStream _out;

	/**
	 * ================================ Method Name: usage Description: This
	 * method displays the usage syntax of the tool.
	 * ================================
	 */
	public static void usage() {
		// Prints the usage text taken from the message bundle.
		write(ApexMessages.getString("LB_APEX_NEW_USAGE"));
		
	}
	
	/**
	 * Sets the shared stream before printing, so later messages from any instance also go there.
	 */
	public static void usage(OutputStream out) {
		_out = out;
		usage();
	}

	/**
	 * Writes the text as UTF-8 followed by a newline; if writing throws IOException, the text goes
	 * to System.out instead.
	 */
	private static void write(Object o) {
		if (_out==null || o==null) {
			System.out.println(o.toString());
		} else {
			try {
				_out.write(o.toString().getBytes("UTF8"));
				_out.write("\n".getBytes("UTF8"));
			} catch (IOException e) {
				System.out.println(o.toString());
			}
		}
	
		
	}
	
	public APEXExport() {
		_noFileStoreClob = false;
	}
	
	public APEXExport(boolean noFileStoreClob) {
		_noFileStoreClob = noFileStoreClob;
	}

	/**
	 * Flags are checked in a fixed order and only the first true one runs; e.g. with both
	 * -expWorkspace and -list, only the workspaces are exported. With none set, applications are
	 * exported.
	 */
	@Override
	public void doCapture() throws Exception {
		if (_expWorkspace)
			ExportWorkspaces(_workspaceID, _expTeamdevdata, _expMinimal);
		else if (_expFeedback)
			ExpFeed(_workspaceID, _deploymentSystem, _expFeedbackSince);
		else if (_expFiles)
			ExportStaticFiles(_workspaceID);
		else if (_list)
			List(_workspaceID, _appID, _changesSince, _changesBy);
		else
			ExportFiles(_appID, _workspaceID, _userName, _components);
	}
	
	/*
	 * (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.apex.ApexExportInterface#getClobData()
	 */
	@Override
	public LinkedHashMap<String, Clob> getClobData() {
		// Returns the live map, not a copy.
		return _clobData;
	}

	public void List(BigDecimal workspaceID, BigDecimal appID, String since,
			String by) throws SQLException, IOException {
		PreparedStatement stmt;
		// With an application ID, the component-level query is bound with that ID; otherwise the
		// application-level query is bound with the workspace ID.
		if (appID != null) {
			stmt = _gConn.prepareStatement(getXMLQueries().getQuery("gStmtListCompChanges", _gConn).getSql());
			stmt.setBigDecimal(1, appID);
		} 
		else {
			stmt = _gConn.prepareStatement(getXMLQueries().getQuery("gStmtListAppChanges", _gConn).getSql());
			stmt.setBigDecimal(1, workspaceID);
		}

		// Both queries take since and by twice each, at the same positions 2 to 5.
		stmt.setString(2, since);
		stmt.setString(3, since);
		stmt.setString(4, by);
		stmt.setString(5, by);

		ResultSet result = stmt.executeQuery();

		write("Date             ID                                      Name");
		write("---------------- --------------------------------------- -----------------------");

		// Each row prints date, ID padded to 39 characters to line up with the header's dashes,
		// then name.
		while (result.next()) {
			String d = result.getString(1);
			String id = result.getString(2);
			String name = result.getString(3);

			// Rows go through write(), so they follow a stream set with setOutStream.
			write(String.format("%s %-39s %s", d, id, name));
		}

		stmt.close();
	}

	/**
	 * Order matters: options are parsed first, because the connection is built from _url,
	 * _userName and _password.
	 */
	public void main(String[] args) throws Exception {
		processArgs(args);
		
		DriverManager.registerDriver(new OracleDriver());
		setupConnection();

		doCapture();
		_gConn.close();
		
	}
	
	
	/**
	 * Resets all options, then scans args left to right; switches match case-insensitively, and a
	 * switch that takes a value reads the next element through ++i.
	 */
	@Override
	public void processArgs( String[] args) throws InvalidParameterException {
		/* initialize all option instance variables to emtpy */

		_url = null;
		_userName = null;
		_password = null;
		_workspaceID = null;
		_appID = null;
		_debug = false;
		_skipDate = false;
		_pubReports = false;
		_savedReports = false;
		_IRNotifications = false;
		_expTranslations = false;
		_instance = false;
		_expWorkspace = false;
		_expMinimal = false;
		_expFiles = false;
		_expFeedback = false;
		_expTeamdevdata = false;
		_deploymentSystem = null;
		_expFeedbackSinceU = null;
		_expFeedbackSince = null;
		_expOriginalIds = false;
		_split = false;
		_expNoSubscriptions = false;
		_expComments = false;
		_expSupportingObjects = "";
		_expACLAssignments = false;
		_expType = "APPLICATION_SOURCE";
		_expLocked = false;
		_checksum = true;
		_dir = ""; 
		_list = false;
		_changesSince = "";
		_changesBy = "";
		_components = "";


		for (int i = 0; i < args.length; i++) {
			// Usage is printed first; the exception then stops the caller from exporting.
			if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help")) {
				usage ();
				throw new InvalidParameterException("");
				
			} else if (args[i].equalsIgnoreCase("-db")) {
				_url = args[++i];
			} else if (args[i].equalsIgnoreCase("-user")) {
				_userName = args[++i];
			} else if (args[i].equalsIgnoreCase("-password")) {
				_password = args[++i];
			} else if (args[i].equalsIgnoreCase("-workspaceid")) {
				// A non-numeric ID makes the BigDecimal constructor throw NumberFormatException.
				_workspaceID = new BigDecimal(args[++i]);
			} else if (args[i].equalsIgnoreCase("-applicationid")) {
				_appID = new BigDecimal(args[++i]);
			} else if (args[i].equalsIgnoreCase("-debug")) {
				_debug = true;
			} else if (args[i].equalsIgnoreCase("-skipExportDate")) {
				_skipDate = true;
			} else if (args[i].equalsIgnoreCase("-expPubReports")) {
				_pubReports = true;
			} else if (args[i].equalsIgnoreCase("-expSavedReports")) {
				_savedReports = true;
			} else if (args[i].equalsIgnoreCase("-expIRNotif")) {
				_IRNotifications = true;
			} else if (args[i].equalsIgnoreCase("-expTranslations")) {
				_expTranslations = true;
			} else if (args[i].equalsIgnoreCase("-instance")) {
				_instance = true;
			} else if (args[i].equalsIgnoreCase("-expWorkspace")) {
				_expWorkspace = true;
			} else if (args[i].equalsIgnoreCase("-expMinimal")) {
				_expMinimal = true;
			} else if (args[i].equalsIgnoreCase("-expFiles")) {
				_expFiles = true;
			} else if (args[i].equalsIgnoreCase("-expFeedback")) {
				_expFeedback = true;
			} else if (args[i].equalsIgnoreCase("-expTeamdevdata")) {
				_expTeamdevdata = true;
			} else if (args[i].equalsIgnoreCase("-deploymentSystem")) {
				_deploymentSystem = args[++i];
			} else if (args[i].equalsIgnoreCase("-expFeedbackSince")) {
				// Accepts only the digit form year, month, day; any text the parser rejects
				// becomes an InvalidParameterException naming the value.
				SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd");

				try {
					_expFeedbackSinceU = dtFmt.parse(args[++i]);
					_expFeedbackSince = new java.sql.Date(_expFeedbackSinceU
							.getTime());
				} catch (ParseException e) {
					throw new InvalidParameterException(
							"Invalid date format: " + args[i]);
				}
			} else if (args[i].equalsIgnoreCase("-expOriginalIds")) {
				_expOriginalIds = true;

			} else if (args[i].equalsIgnoreCase("-split")) {
				_split = true;

			} else if (args[i].equalsIgnoreCase("-expNoSubscriptions")) {
				_expNoSubscriptions = true;

			} else if (args[i].equalsIgnoreCase("-expComments")) {
				_expComments = true;

			} else if (args[i].equalsIgnoreCase("-expSupportingObjects")) {
				_expSupportingObjects = args[++i];

				// The check is case-sensitive, so "y" is rejected.
				if (!Arrays.asList(new String[] { "Y", "I", "N" }).contains(
						_expSupportingObjects))
					throw new InvalidParameterException("Bad expSupportingObjects");

			} else if (args[i].equalsIgnoreCase("-expACLAssignments")) {
				_expACLAssignments = true;

			} else if (args[i].equalsIgnoreCase("-expLocked")) {
				_expLocked = true;

			} else if (args[i].equalsIgnoreCase("-nochecksum")) {
				_checksum = false;

			} else if (args[i].equalsIgnoreCase("-dir")) {
				// When -dir is the last argument, usage is printed and parsing returns at once,
				// skipping the debug echo and the final check.
				if (i == args.length - 1) {
					usage();
					return;
				} else {
					_dir = args[++i];
				}

			} else if (args[i].equalsIgnoreCase("-list")) {
				_list = true;

			} else if (args[i].equalsIgnoreCase("-changesSince")) {
				if (i == args.length - 1) {
					usage();
					return;
				} else {
					_changesSince = args[++i];
				}

			} else if (args[i].equalsIgnoreCase("-changesBy")) {
				if (i == args.length - 1) {
					usage();
					return;
				} else {
					_changesBy = args[++i];
				}

			} else if (args[i].equalsIgnoreCase("-expComponents")) {
				// all remaining arguments are component names
				for (;;) {
					// Every remaining argument is consumed, so switches placed after
					// -expComponents become component names; e.g. "-expComponents P1 -split"
					// yields "#P1#-split".
					if (++i < args.length) {
						_components += "#" + args[i];
					} else {
						break;
					}
				}
			} else if (args[i].equalsIgnoreCase("-expType")) {
					_expType = args[++i];
					
			} else {
				throw new InvalidParameterException("ERROR: Unknown parameter " + args[i]);
			}
		}
		
		// The password is masked; only whether it was given shows.
		if (_debug) {
			write("-db\t\t\t" + _url);
			write("-user\t\t" + _userName);
			write("-password\t" + (_password == null ? null : "********"));
			write("workspaceid" + _workspaceID);
			write("-applicationid\t" + _appID);
			write("-expType\t" + _expType);
			write("-debug\t\t" + _debug);
			write("-skipExportDate\t" + _skipDate);
			write("-expPubReports\t" + _pubReports);
			write("-expSavedReports\t" + _savedReports);
			write("-expIRNotif \t" + _IRNotifications);
			write("-expTranslations \t" + _expTranslations);
			write("-instance \t" + _instance);
			write("-expWorkspace \t" + _expWorkspace);
			write("-expMinimal \t" + _expMinimal);
			write("-expFiles \t" + _expFiles);
			write("-expFeedback \t" + _expFeedback);
			write("-expTeamdevdata \t" + _expTeamdevdata);
			write("-deploymentSystem \t" + _deploymentSystem);
			write("-expFeedbackSince \t" + _expFeedbackSinceU);
			write("-expOriginalIds \t" + _expOriginalIds);
			write("-split \t" + _split);
			write("-expNoSubscriptions \t" + _expNoSubscriptions);
			write("-expComments \t" + _expComments);
			write("-expSupportingObjects \t" + _expSupportingObjects);
			write("-expACLAssignments \t" + _expACLAssignments);
			write("-expLocked \t" + _expLocked);
			write("-nochecksum \t" + _checksum);
			write("-dir \t" + _dir);
			write("-list \t" + _list);
			write("-changesSince \t" + _changesSince);
			write("-changesBy \t" + _changesBy);
			write("-expComponents \t" + _components);
		}

		// Check Params
		if (_appID != null && _appID.longValue() == 0 && _workspaceID != null
				&& _workspaceID.longValue() == 0) {
			// Rejected only when both IDs are given and both are zero; a missing ID passes this
			// check.
			throw new InvalidParameterException();
		}

	}

	@Override
	public void setConnection(Connection conn) {
		_gConn = conn;
	}
		 
    /*
	 * (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.apex.ApexExportInterface#setCWD(java.lang.String)
	 * this is the current working directory
	 */
	@Override
	public void setCWD(String cwd) {
		// An explicit -dir wins; the working directory is used only while _dir is still null or
		// empty.
		if ((_dir == null || _dir.equals("")) && cwd != null) {
			_dir = cwd;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.apex.ApexExportInterface#setOutStream(java.io.OutputStream)
	 */
	@Override
	public void setOutStream(OutputStream out) {
		_out = out;
	}
	
	
	/**
	 * The blocks compare each bound string with ?='Y' to get a PL/SQL boolean, so true binds "Y"
	 * and false binds "N".
	 */
	private void bind_yn(OracleCallableStatement p_stmt, int p_pos, boolean p_val) throws SQLException {
		p_stmt.setString(p_pos, p_val ? "Y" : "N");
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns -1.
	 */
	private  void copyFile(File p_src, File p_dest) throws IOException
	{
		InputStream l_is = new FileInputStream(p_src);
		OutputStream l_os = new FileOutputStream(p_dest);
		
		byte[] l_buffer = new byte[ 4096 ];
		int l_length;
		while((l_length = l_is.read(l_buffer)) > 0) {
			l_os.write( l_buffer, 0, l_length );
		}
		
		try { if( l_is != null ) {
				l_is.close();
			}
		} catch( IOException e ) {
			// Ignore on close
		}
		
		try { if( l_os != null ) {
				l_os.close();
			}
		} catch( IOException e ) {
			// Ignore on close
		}
	}
	
	
	
	/**
	 * Output bind 1 holds a collection of records; attribute 0 is the file name and attribute 1
	 * its contents. The Clob is stored without being read.
	 */
	private void exec_and_save_files(OracleCallableStatement  p_stmt) throws SQLException, IOException {
		
		if( _debug ) {
			java.util.Date now = new java.util.Date();
			write("  Start " + now);
		}

		p_stmt.execute();
		Object[] l_result = (Object[]) (( Array ) p_stmt.getObject( 1 )).getArray();
		
		for ( Object l_tmp : l_result ) {

			Struct l_rec = (Struct) l_tmp;
			if( _debug ) {
				write("  SQLTypeName: " + l_rec.getSQLTypeName());
				write("  Attr0: " + l_rec.getAttributes()[0].toString());
			}
			
			String l_name = (String) l_rec.getAttributes()[0];
			// Any trailing slash on _dir is removed before joining, so "out/" and "f100.sql" give
			// "out/f100.sql".
			if( _dir!="" )
				l_name = _dir.replaceAll("/$","") + "/" + l_name;
			Clob l_contents = (Clob) l_rec.getAttributes()[1];
			
			// A repeated name replaces the earlier Clob but keeps its original position in the
			// map.
			_clobData.put(l_name, l_contents);

		}
		
		p_stmt.close();
		
		if( _debug ) {
			java.util.Date now = new java.util.Date();
			write("  Completed at " + now);
		}

	}
	
	/**
	 * Same record layout as exec_and_save_files, but each Clob is written to disk through a temp
	 * file, so an unchanged target is never touched.
	 */
	private void exec_and_write_files(OracleCallableStatement  p_stmt) throws SQLException, IOException {
		
		if( _debug ) {
			java.util.Date now = new java.util.Date();
			write("  Start " + now);
		}

		p_stmt.execute();
		Object[] l_result = (Object[]) (( Array ) p_stmt.getObject( 1 )).getArray();
		
		for ( Object l_tmp : l_result ) {

			Struct l_rec = (Struct) l_tmp;
			if( _debug ) {
				write("  SQLTypeName: " + l_rec.getSQLTypeName());
				write("  Attr0: " + l_rec.getAttributes()[0].toString());
			}
			
			String l_name = (String) l_rec.getAttributes()[0];
			Clob l_contents = (Clob) l_rec.getAttributes()[1];
			

			if( _dir!="" )
				l_name = _dir.replaceAll("/$","") + "/" + l_name;
			
			if( _debug ) {
				write("  " + l_name + ": Copying from clob to temp file.");
			}
			
			// The temp file is created in the default temporary directory, not next to the target.
			File l_temp = File.createTempFile("apex", ".sql");
			
			BufferedWriter l_writer  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(l_temp), "UTF-8"));
			BufferedReader l_reader = new BufferedReader( l_contents.getCharacterStream() );
			
			String l_line;
			// readLine drops line terminators and "\n" is appended, so CRLF content is written
			// with LF endings and the last line always ends with a newline.
			while( ( l_line = l_reader.readLine() ) != null )
			{
				l_line += "\n";
				l_writer.write( l_line, 0, l_line.length() );
			}
			l_reader.close();
			l_writer.close();

			if( _debug ) {
				write("  ..Temp file written, now checking for changes.");
			}
			
			// Only overwrite target when contents are changed
			File l_target = new File( l_name );
			if( targetNeedsUpdate(l_temp, l_target) ) 
			{
				// mkdirs creates the target path itself as a directory together with its parents;
				// delete then removes that empty leaf, leaving only the parent directories for
				// copyFile.
				l_target.mkdirs();
				l_target.delete();

				if( _debug ) {
					write("  Copying temp file " + l_temp.getAbsolutePath());
				}
				copyFile( l_temp, l_target );
				l_temp.delete();

				if( _debug ) {
					write("  Wrote " + l_target.length() + " bytes to " + l_target.getAbsolutePath());
				}
			} else {
				l_temp.delete();

				if( _debug ) {
					write("  File " + l_target.getAbsolutePath() + " has not changed.");
				}
			}
		}
		
		p_stmt.close();
		
		if( _debug ) {
			java.util.Date now = new java.util.Date();
			write("  Completed at " + now);
		}

	}
	

	/**
	 * A non-null, non-zero ID exports that one workspace once per row the lookup returns; null or
	 * zero exports every workspace from the feedback query, whose rows give ID then name.
	 */
	private void ExpFeed( BigDecimal p_ws_id, String p_dep_sys, java.sql.Date p_since) throws SQLException, IOException	{

		if( p_ws_id != null && p_ws_id.longValue() != 0 ) {
			String w;

			// A single workspace
			PreparedStatement stmt=_gConn.prepareStatement(getXMLQueries().getQuery("gStmtWorkspace", _gConn ).getSql() );
			stmt.setBigDecimal( 1, p_ws_id );
			ResultSet result = stmt.executeQuery();

			while( result.next() ) {
				w = result.getString( 1 );

				write("Exporting Feedback for Workspace " + p_ws_id + ":'" + w + "' ");

				ExportFeedback( p_ws_id, p_dep_sys, p_since);
			}
			result.close();
			stmt.close();
		} else {
			String w;

			// All available workspaces
			PreparedStatement stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmtWorkspacesFeedback", _gConn ).getSql() );
			ResultSet result = stmt.executeQuery();



			while( result.next() ) {

				BigDecimal wId = result.getBigDecimal( 1 );
				w = result.getString( 2 );

				write("Exporting Feedback for Workspace " + wId + ":'" + w + "' ");

				ExportFeedback( wId, p_dep_sys, p_since);
			}
			result.close();
			stmt.close();
		}
	}

	/**
	 * Bind 1 is the output collection registered by getExportStmt, so inputs start at position 2.
	 */
	private void ExportFeedback( BigDecimal p_ws_id, String p_dep_sys, java.sql.Date p_since) throws SQLException, IOException {
		OracleCallableStatement l_stmt = getExportStmt(
				"begin\n    " +
						"? := apex_export.get_feedback (\n             "+
						"p_workspace_id      => ?,\n             "+
						"p_with_date         => ?='Y',\n             "+
						"p_since             => ?,\n             "+
						"p_deployment_system => ? );\n"+
				"end;");

		// Binds
		l_stmt.setBigDecimal(2, p_ws_id ); // p_workspace_id
		// -skipExportDate is inverted here because the function's flag asks for the date.
		bind_yn(l_stmt,   3, !_skipDate);  // p_with_date 
		l_stmt.setDate( 4, p_since ); // p_since 
		l_stmt.setString( 5, p_dep_sys ); // p_deployment_system

		// Execute
		handle_write_or_save( l_stmt );
	}

	/**
	 * p_type is inserted only for APEX above 20.2, which shifts every later bind by one: p_split
	 * is 4 with it and 3 without, and p_components is 16 or 15.
	 */
	private void ExportFile(BigDecimal p_appID, boolean p_expPkgAppMapping, String p_components) throws SQLException, IOException {
		
		String p_stmt="begin\n    " +
			       "? := apex_export.get_application (\n             " +
					"p_application_id          => ?,";
					// The version query runs again before binding; both calls must agree or the
					// bind positions will not match the placeholders.
					if (checkVersionGt202(_gConn))
						 p_stmt+="\n             " +
						 "p_type                    => ?,";
					
					p_stmt+=("\n             " + 
			                "p_split                   => ?='Y',\n             " +  
			                "p_with_date               => ?='Y',\n             " +
			                "p_with_ir_public_reports  => ?='Y',\n             " +
			                "p_with_ir_private_reports => ?='Y',\n             " +
			                "p_with_ir_notifications   => ?='Y',\n             " +
			                "p_with_translations       => ?='Y',\n             " +
			                "p_with_pkg_app_mapping    => ?='Y',\n             " +
			                "p_with_original_ids       => ?='Y',\n             " +
			                "p_with_no_subscriptions   => ?='Y',\n             " +
			                "p_with_comments           => ?='Y',\n             " +
			                "p_with_supporting_objects => ?,\n             " +
			                "p_with_acl_assignments    => ?='Y',\n             " +
			                "p_components              => apex_string.split(?,'#') );\n" +
			        "end;");
		
		
			OracleCallableStatement l_stmt = getExportStmt(p_stmt);
		
			// Binds
			boolean type=false;
			l_stmt.setBigDecimal( 2, p_appID ); // p_application_id
			if (checkVersionGt202(_gConn)) {
				type=true;
				l_stmt.setString(3, _expType);
			}
			// type records whether p_type was added, so each position below is chosen to match the
			// SQL text built above.
			bind_yn(l_stmt,   type?4:3, _split            ); // p_split
			bind_yn(l_stmt,   type?5:4, !_skipDate         ); // p_with_date
			bind_yn(l_stmt,   type?6:5, _pubReports        ); // p_with_ir_public_reports
			bind_yn(l_stmt,   type?7:6, _savedReports      ); // p_with_ir_private_reports
			bind_yn(l_stmt,   type?8:7, _IRNotifications   ); // p_with_ir_notifications
			bind_yn(l_stmt,   type?9:8, _expTranslations   ); // p_with_translations
			// True for instance and whole-workspace exports, false for a single application.
			bind_yn(l_stmt,   type?10:9, p_expPkgAppMapping ); // p_with_pkg_app_mapping
			bind_yn(l_stmt,   type?11:10, _expOriginalIds   ); // p_with_original_ids
			bind_yn(l_stmt,   type?12:11, _expNoSubscriptions); // p_with_no_subscriptions
			bind_yn(l_stmt,   type?13:12, _expComments       ); // p_with_comments
			l_stmt.setString( type?14:13, _expSupportingObjects ); // p_with_supporting_objects
			bind_yn(l_stmt,   type?15:14, _expACLAssignments ); // p_with_acl_assignments
			l_stmt.setString( type?16:15, p_components          ); // p_components

			// Execute
			handle_write_or_save( l_stmt );
	}
	
	// the p_type parameter is only passed for APEX versions after 20.2
	private boolean checkVersionGt202(Connection conn) {
			// Dashes are removed before parsing; the test is strictly greater, so a version that
			// compares equal to 20.2 omits p_type.
			String version=DBUtil.getInstance(conn).executeReturnOneCol(
					getXMLQueries().getQuery("apex.version", conn )
					.getSql());
			// strip dashes from the version string before comparing
			version = version.replaceAll("-", "");
			Version source = new Version(version);
			return (source.compareTo(new Version("20.2")) > 0);
		}
		

	private void ExportFiles( BigDecimal p_app_id, BigDecimal p_ws_id, String p_user, String p_components) throws SQLException, IOException {

		// -instance takes priority over any application or workspace ID.
		if ( _instance ) {
			// All available applications

			String a;
			PreparedStatement stmt=_gConn.prepareStatement( getXMLQueries().getQuery(
					"gStmtInstance", _gConn
			).getSql() );
			ResultSet result = stmt.executeQuery();

			while( result.next() ) {
				BigDecimal a_id = result.getBigDecimal( 1 );
				a = result.getString( 2 );
				// This message goes straight to System.out, not through write, so setOutStream
				// does not redirect it.
				System.out.println("Exporting Application " +	a_id + ":'" + a + "' ");

				ExportFile(a_id, true, p_components);
			}
			result.close();
			stmt.close();
		}
		else if ( p_app_id != null && p_app_id.longValue() != 0 ) {
			// A single application

			write("Exporting Application " + p_app_id);

			ExportFile(p_app_id, false, p_components);
		}
		else {

			String a;
			// Stays zero if the read-back returns no rows, so the workspace then fails the match
			// below.
			BigDecimal securityGroupID = new BigDecimal(0);

			// All applications in a workspace

			// Check Workspace is ok

			PreparedStatement stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmtSetSGID", _gConn ).getSql()
			);
			// The workspace ID is written first and read back with a second query; export
			// continues only if the value read back equals the requested ID.
			stmt.setBigDecimal( 1, p_ws_id );
			stmt.executeUpdate();
			stmt.close();

			stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmtGetSGID", _gConn ).getSql()
			);
			ResultSet result = stmt.executeQuery();

			while( result.next() ) {
				securityGroupID = result.getBigDecimal( 1 );
			}
			result.close();
			stmt.close();

			// BigDecimal.equals also compares scale, so 10 and 10.0 do not match; a null workspace
			// ID never matches.
			if( securityGroupID.equals( p_ws_id ) ) {

				// -expLocked selects the other application query; both take the workspace ID at
				// positions 1 and 2.
				if ( ! _expLocked )
					stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmt", _gConn ).getSql()
					);
				else
					stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmt2", _gConn ).getSql()
					);
				stmt.setBigDecimal( 1, p_ws_id );
				stmt.setBigDecimal( 2, p_ws_id );
				result = stmt.executeQuery();

				while( result.next() ) {
					BigDecimal a_id = result.getBigDecimal( 1 );
					a = result.getString( 2 );

					System.out.println("Exporting Application " + a_id + ":'" + a + "' ");

					ExportFile(a_id, true, p_components);
				}
				result.close();
				stmt.close();
			}
			else {
				write("Invalid Workspace ID '" + p_ws_id);
			}
		}
	}

	/**
	 * Exports the static files of one workspace; the ID is bound as given.
	 */
	private void ExportStaticFiles( BigDecimal p_ws_id) throws SQLException, IOException {
		OracleCallableStatement l_stmt = getExportStmt(
				"begin\n    "+
						"? := apex_export.get_workspace_files (\n             "+
						"p_workspace_id          => ?,\n             "+
						"p_with_date             => ?='Y' );\n"+
				"end;");

		// Binds
		l_stmt.setBigDecimal(2, p_ws_id);    // p_workspace_id
		bind_yn(l_stmt,   3, !_skipDate);  // p_with_date

		// Execute
		handle_write_or_save( l_stmt );
	}

	/**
	 * -expMinimal is inverted into p_with_misc, so a minimal export binds "N" for it.
	 */
	private void ExportWorkspace(BigDecimal p_w_id, boolean p_expTeamDevData, boolean p_expMinimal) throws SQLException, IOException {
		OracleCallableStatement l_stmt = getExportStmt(
				"begin\n    "+
						"? := apex_export.get_workspace (\n             "+
						"p_workspace_id          => ?,\n             "+
						"p_with_team_development => ?='Y',\n             "+
						"p_with_misc             => ?='Y',\n             "+
						"p_with_date             => ?='Y' );\n"+
				"end;");

		// Binds
		l_stmt.setBigDecimal(2, p_w_id); // p_workspace_id
		bind_yn(l_stmt,   3, p_expTeamDevData); // p_with_team_development
		bind_yn(l_stmt,   4, !p_expMinimal);  // p_with_misc
		bind_yn(l_stmt,   5, !_skipDate);      // p_with_date

		// Execute
		handle_write_or_save( l_stmt );
	}

	private void ExportWorkspaces( BigDecimal p_w_id, boolean p_expTeamDevData, boolean p_expMinimal) throws SQLException, IOException	{

		// A non-null, non-zero ID exports that workspace once per lookup row; otherwise every
		// workspace row, ID then name, is exported.
		if( p_w_id != null && p_w_id.longValue() != 0 ) {
			String w;

			// A single workspace
			PreparedStatement stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmtWorkspace", _gConn ).getSql() );
			stmt.setBigDecimal( 1, p_w_id );
			ResultSet result = stmt.executeQuery();

			while( result.next() ) {
				w = result.getString( 1 );

				write("Exporting Workspace " + p_w_id + ":'" + w + "' ");

				ExportWorkspace( p_w_id, p_expTeamDevData, p_expMinimal);
			}
			result.close();
			stmt.close();
		} else {
			String w;

			// All available workspaces
			PreparedStatement stmt=_gConn.prepareStatement( getXMLQueries().getQuery("gStmtWorkspaces", _gConn ).getSql() );
			ResultSet result = stmt.executeQuery();

			while( result.next() ) {

				BigDecimal wId = result.getBigDecimal( 1 );
				w = result.getString( 2 );

				System.out.println("Exporting Workspace " + wId + ":'" + w + "' ");

				ExportWorkspace( wId, p_expTeamDevData, p_expMinimal);
			}
			result.close();
			stmt.close();
		}
	}


	// setup anonymous block and return statement
	private OracleCallableStatement getExportStmt(String p_stmt) throws SQLException {

		// In debug mode the block is echoed with every line indented two spaces.
		if( _debug ) {
			try {
				write("  " + p_stmt.replace("\n", "\n  "));
			} catch (Exception e) {}
		}

		// Every block built here must put its result in the first placeholder, since position 1 is
		// registered as the output collection.
		OracleCallableStatement l_stmt = (OracleCallableStatement) _gConn.prepareCall( p_stmt );

		// the exported files are returned as a collection in the first bind
		l_stmt.registerOutParameter( 1, OracleTypes.ARRAY, "PUBLIC.APEX_T_EXPORT_FILES"  );

		return l_stmt;
	}

	/**
	 * Synchronized so the query resource is loaded only once per instance, on first use.
	 */
	private synchronized QueryXMLSupport getXMLQueries() {
		if (_queries == null) {
		_queries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(ApexCmd.class.getClassLoader(),"oracle/dbtools/raptor/newscriptrunner/commands/commands.xml"));
		}
		return _queries;
	}


	/**
	 * The mode comes from the constructor flag, so every export in an instance either stores Clobs
	 * or writes files.
	 */
	private void handle_write_or_save( OracleCallableStatement p_stmt ) throws SQLException, IOException {
		if( _noFileStoreClob ) {
			exec_and_save_files( p_stmt );
		} else {
			exec_and_write_files( p_stmt );
		}
	}	

	/**
	 * In file mode a new thin connection is opened from _url on each call. In Clob mode a
	 * connection from setConnection is required; without one, usage is printed and nothing else is
	 * done.
	 */
	private void setupConnection() throws Exception {
		
		if( ! _noFileStoreClob ) {
			_gConn = DriverManager.getConnection("jdbc:oracle:thin:@" + _url, _userName, _password);
		} else if( _gConn == null ) {
			usage();
			return;
		}
		_gConn.setAutoCommit(true);
	}


	/*
	 * Return true if the target should be overwritten with the temp file.
	 */
	private boolean targetNeedsUpdate(File p_temp, File p_target) throws IOException {
		// Quick checks come first: checksums off, a missing target or a different byte length all
		// force a rewrite without reading either file.
		if( !_checksum
				|| !p_target.exists()
				|| p_temp.length() != p_target.length()
				) 
		{
			return true;
		}
		
		// Peform crude comparison of contents of each file // Compare each line.
		{
			BufferedReader b1 = new BufferedReader( new FileReader( p_temp   ), 32767 );
			BufferedReader b2 = new BufferedReader( new FileReader( p_target ), 32767 );
			
			String s1, s2;
			boolean l_equal = true;
			boolean l_more = true;
			// Reads both files line by line until a pair differs or the temp file ends; e.g. if
			// both end on the same read, both lines are null, l_equal stays true, and false is
			// returned.
			while( l_equal && l_more ) {
				s1 = b1.readLine();
				s2 = b2.readLine();
				
				l_more = s1 != null;
				l_equal = (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2)) ;
			}
			
			b1.close();
			b2.close();
			
			// Lengths are already equal here, so any differing line means the contents changed.
			return ! l_equal ;
		}
	}

}
