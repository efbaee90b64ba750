/*
 * Standalone entry point that loads the Oracle JDBC driver and opens a connection with fixed
 * credentials. It runs a one-row query through ScriptExecutor to set up the session, then runs a
 * schema export with SchemaGenerator. Each failing step prints a message and stack trace to
 * standard output and ends main early.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.BufferedOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

/**
 * Runs a schema export against a test connection
 */
public class SchemaGeneratorTest {
	public static void main(String[] argv) {
		Connection connection;
		try {
			// Load the Oracle Database driver
			Class.forName("oracle.jdbc.driver.OracleDriver");
			connection = null;
		} catch (ClassNotFoundException e) {
			System.out.println("Where is your Oracle JDBC Driver?");
			e.printStackTrace();
			return;
		}

		try {
			// Open a connection

			String dbURL = "jdbc:oracle:thin:@(DESCRIPTION=  (ADDRESS= (PROTOCOL = TCP)(HOST = db-host.example)(PORT = 1521))  (CONNECT_DATA=(SERVICE_NAME=pdb1)))";
			String strUserID = "hr";
			String strPassword = "<password>";
			// DriverManager throws SQLException rather than returning null on failure, so reaching
			// the null check below with a connection is the normal path.
			connection = DriverManager.getConnection(dbURL, strUserID,
					strPassword);
		} catch (SQLException e) {
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			return;
		}

		if (connection != null) {
			ScriptExecutor runner = new ScriptExecutor(connection);
			// Queries dual so the statement returns exactly one row; its output is only a marker
			// that the session works before the export starts.
			runner.setStmt("select 'setting up context' as INFO from dual");
			runner.setOut(new BufferedOutputStream(System.out));
			runner.run();

			System.out.println("END Context setup");
			System.out
					.println("----------------------------------------------------------------------------------------");
			HashMap<String,String> _parms = new HashMap<String,String>();
            _parms.clear();			
			_parms.put("emit_schema", "false");
			_parms.put("silent", "false");
			_parms.put("report", "true");
			_parms.put("debug", "false");
			_parms.put("enable", "true");
			_parms.put("privs", "true");
			_parms.put("synonyms", "false");
			_parms.put("grants", "false");
			_parms.put("log", "false");
			_parms.put("fail", "false");
			_parms.put("replace", "false");
			_parms.put("runonchange", "false");
			_parms.put("runalways", "false");
			_parms.put("help", "");
			_parms.put("changelog", "");
			_parms.put("type", "");
			_parms.put("name", "");
			_parms.put("label", "");
			_parms.put("context", "");
			_parms.put("count", "");
			_parms.put("url", "");
			_parms.put("user", "");
			_parms.put("password", "");
			_parms.put("filename", "");
			
			try {
							 
				// The export is given only the connection. Any exception it throws is printed
				// rather than rethrown, so main still returns normally.
				SchemaGenerator gen = new SchemaGenerator(connection);
				gen.doSchemaExport();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Failed to make connection!");
		}
	}
}
