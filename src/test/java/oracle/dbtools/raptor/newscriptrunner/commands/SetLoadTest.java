/*
 * Runs SET LOAD and SET LOADFORMAT followed by the matching SHOW command through Scripts, and
 * checks that SHOW prints each option as its name and value on its own line and that bad values
 * and unknown options are reported.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SET LOAD / SHOW LOAD and SET LOADFORMAT / SHOW LOADFORMAT through the script engine.
 */
class SetLoadTest {

	@Test
	void setAndShowLoad(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			// Three options set in one command; after SHOW, many is refused as a batch_rows value
			// and nosuch as an option name.
			String out = scripts.run("set load batch_rows 200 errors unlimited truncate on\nshow load\n"
					+ "set load batch_rows many\nset load nosuch 1\n");
			assertTrue(out.contains("batch_rows 200\n"), out);
			assertTrue(out.contains("errors unlimited\n"), out);
			assertTrue(out.contains("truncate on\n"), out);
			assertTrue(out.contains("Invalid value batch_rows many"), out);
			assertTrue(out.contains("Invalid option nosuch"), out);
		}
	}

	@Test
	void quotedMapColumnNames(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			// Quoted names paired with = inside parentheses must come back from SHOW with their
			// quotes kept.
			String out = scripts.run("set load map_column_names (\"A\"=\"X\",\"B\"=\"Y\")\nshow load\n");
			assertTrue(out.contains("\"A\"=\"X\"") && out.contains("\"B\"=\"Y\""), out);
		}
	}

	@Test
	void setAndShowLoadFormat(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			String out = scripts.run("set loadformat delimiter | column_names off skip_rows 2\nshow loadformat\n"
					+ "set loadformat nosuch\n");
			assertTrue(out.contains("delimiter |\n"), out);
			assertTrue(out.contains("column_names off\n"), out);
			assertTrue(out.contains("skip_rows 2\n"), out);
			assertTrue(out.contains("Invalid option nosuch"), out);
		}
	}

	@Test
	void enclosuresAsTwoWords(@TempDir Path folder) throws Exception {
		try (Scripts scripts = new Scripts(folder)) {
			// The enclosures are given as two words split by a space; SHOW prints them joined, and
			// the delimiter after them is still set.
			String out = scripts.run("set loadformat enclosures ( ) delimiter |\nshow loadformat\n");
			assertTrue(out.contains("enclosures ()\n"), out);
			assertTrue(out.contains("delimiter |\n"), out);
		}
	}
}
