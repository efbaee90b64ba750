/*
 * Fills application, workspace and page rows as SYS, then runs the apex export command through
 * Scripts, whose working folder is the test folder, and checks both the files written there and
 * the printed text. exportsApplication covers a single-file export without the date, a split
 * export whose install script lists one page, an unknown application, an unknown option, an export
 * by workspace and a run at restricted level R4. listsApplications checks the list printed for a
 * workspace.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;

/**
 * APEX EXPORT through the script engine, exporting from the stand-in's application tables.
 */
class ApexCmdTest {

	@Test
	void exportsApplication(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder); Statement stmt = scripts.sys.createStatement()) {
			stmt.execute("insert into apex_release values ('23.2.0')");
			stmt.execute("insert into apex_workspaces values (1001, 'DEV')");
			stmt.execute("insert into apex_applications (application_id, application_name, workspace_id, workspace)"
					+ " values (100, 'Orders', 1001, 'DEV')");
			stmt.execute("insert into apex_application_pages (application_id, page_id, page_name) values (100, 1, 'Home')");
			// One script of four commands: a single file f100.sql without the export date, a split
			// export of page 1 under folder f100, an application id with no rows, and the unknown
			// option -appid.
			String out = scripts.run("apex export -applicationid 100 -skipExportDate\n"
					+ "apex export -applicationid 100 -split -expComponents PAGE:1\n"
					+ "apex export -applicationid 7\napex export -appid 100\n");
			String f100 = Files.readString(folder.resolve("f100.sql"));
			assertTrue(f100.contains("wwv_flow_imp.create_flow(p_id => 100, p_name => 'Orders');"), f100);
			assertTrue(f100.contains("prompt --application/pages/page_00001"), f100);
			// -skipExportDate keeps the date line out of f100.sql, while the split export's
			// install.sql carries today's date.
			assertFalse(f100.contains("-- Exported"), f100);
			// install.sql names the page file by a path relative to itself, with page 1 padded to
			// five digits.
			assertEquals("set define off verify off feedback off\n-- Exported " + java.time.LocalDate.now()
					+ "\n@@application/pages/page_00001.sql\n", Files.readString(folder.resolve("f100/install.sql")));
			assertTrue(out.contains("Exporting Application 100"), out);
			assertTrue(out.contains("Application 7 not found"), out);
			assertTrue(out.contains("ERROR: Unknown parameter -appid"), out);
			// the workspace's applications, by the ids read from the database
			Files.delete(folder.resolve("f100.sql"));
			// Export by workspace must write f100.sql again, finding application 100 through
			// workspace 1001.
			scripts.run("apex export -workspaceid 1001\n");
			assertTrue(Files.exists(folder.resolve("f100.sql")));
			// At level R4 the same export prints no Exporting line.
			assertFalse(scripts.run("apex export -applicationid 100\n", RunnerRestrictedLevel.Level.R4)
					.contains("Exporting"));
		}
	}

	@Test
	void listsApplications(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder); Statement stmt = scripts.sys.createStatement()) {
			stmt.execute("insert into apex_release values ('23.2.0')");
			stmt.execute("insert into apex_applications (application_id, application_name, workspace_id, workspace)"
					+ " values (100, 'Orders', 1001, 'DEV')");
			String out = scripts.run("apex export -workspaceid 1001 -list\n");
			// A dashed rule over three columns, then a row with id 100 and name Orders.
			assertTrue(out.matches("(?s).*\n-+ -+ -+\n.* 100 +Orders\n.*"), out);
		}
	}
}
